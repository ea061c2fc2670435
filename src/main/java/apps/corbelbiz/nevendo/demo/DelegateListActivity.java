/*
 * Shows a paged, searchable list of delegates that two optional category spinners can filter.
 * onCreate reads the menu's other-data JSON to decide which spinners appear and which category ids
 * are preset. It then starts getCat to fill the spinner lists and getJSON to load the first page,
 * without waiting for one before the other. Each getJSON call advances page_no and posts the
 * current search, category_id and business values; its response appends rows to List and compares
 * record_count with List.size() to set isLastPage. A search or a later spinner change clears List,
 * resets page_no to 0, cancels pending "delegate_list" requests and installs a fresh adapter
 * before fetching again.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.adapter.DelegateAdaptor;
import apps.corbelbiz.nevendo.demo.lib.EventButton;
import apps.corbelbiz.nevendo.demo.model.Category;
import apps.corbelbiz.nevendo.demo.model.Delegate;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DelegateListActivity extends AppCompatActivity {
    GlobalStuffs globalStuffs;
    SharedPreferences pref;

    ProgressDialog progressDialog;
    /**
     * The delegates shown so far, shared by every DelegateAdaptor built here: getJSON appends each
     * page to it, and the search and spinner handlers clear it before reloading.
     */
    ArrayList<Delegate> List = new ArrayList<Delegate>();
    /**
     * Kept in step with categoryNames: index 0 is the empty-id placeholder, so a spinner
     * position indexes this list directly.
     */
    ArrayList<Category> catList = new ArrayList<Category>();
    /**
     * Business categories in the same order as businessNames, with an empty-id placeholder at
     * index 0; spinner2 selections are matched back to this list by display name, not by position.
     */
    ArrayList<Category> catList2 = new ArrayList<Category>();
    ArrayList<String> categoryNames = new ArrayList<String>();
    ArrayList<String> businessNames = new ArrayList<String>();
    private DelegateAdaptor adapter;
    /**
     * Last page requested. getJSON increments it before sending, so a reset to 0 makes the next
     * request page 1, and the error handler decrements it so the same page is requested again.
     */
    int page_no = 0;
    /**
     * Sent as the page size and also parsed by the scroll listener, which only loads more once the
     * list holds at least this many rows.
     */
    String pagesize = "50";
    String st_with = "0";
    String search = "";
    AppCompatEditText keyWord;
    EventButton btSearch;
    /**
     * Delegate category filter, sent as category_id. It starts as spinner1_value and is replaced
     * by the id at the chosen spinner position.
     */
    String category_id = "";
    /**
     * Business filter, sent as "business". It starts as spinner2_value and is replaced by the id
     * whose name matches spinner2's selection.
     */
    String category_id2 = "";
    /**
     * Passed to every DelegateAdaptor; onCreate sets at most one of chat and appoin from the
     * intent extras.
     */
    Boolean chat = false;
    Boolean appoin;
    AppCompatSpinner spinner;
    AppCompatSpinner spinner2;
    /**
     * Each flag is cleared by its spinner's first onItemSelected call, which is then ignored; only
     * later selections reload the list.
     */
    boolean sp_load1 = true;
    boolean sp_load2 = true;
    ArrayAdapter<String> dataAdapter;
    ArrayAdapter<String> dataAdapter2;
    /**
     * Parsed from the menu's other data; onCreate reads the keys spinner1, spinner2,
     * spinner1_value and spinner2_value from it.
     */
    JSONObject dataOther = new JSONObject();
    /**
     * Both default to true. False hides that spinner's layout, and both the listener and getCat's
     * section for it are then skipped.
     */
    Boolean hasSpinner1 = true;
    Boolean hasSpinner2 = true;
    String spinner1_value = "";
    String spinner2_value = "";
    String key = "";

    private RecyclerView listView;

    /**
     * Set to true at the start of getJSON and back to false when its response or error arrives;
     * while it is true the scroll listener does not start another page.
     */
    boolean isLoading = false;
    boolean isLastPage = false;
    /**
     * Total rows reported by the server. Only a successful response updates it, so a failed page
     * keeps the previous total.
     */
    int record_count = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delegate_list_new);

        TextView toolbarTitle = (TextView) findViewById(R.id.tvToolbarTitle);

        if (GlobalStuffs.menusModel != null) {
            toolbarTitle.setText(GlobalStuffs.menusModel.getMenusName());
        } else {
            toolbarTitle.setText("Delegates");
        }

        ((ImageView) findViewById(R.id.ivleftIcon)).setOnClickListener(view -> onBackPressed());
        // If both extras are present, "Appoint" is checked first and chat stays false.
        appoin = false;
        if (getIntent().hasExtra("Appoint")) {
            appoin = getIntent().getExtras().getBoolean("Appoint");
            chat = false;
        } else if (getIntent().hasExtra("chat")) {
            chat = getIntent().getExtras().getBoolean("chat");
            appoin = false;
        }
        keyWord = (AppCompatEditText) findViewById(R.id.etKeyword);
        ((ImageView) findViewById(R.id.imageView7)).setOnClickListener(v -> startActivity(new Intent(DelegateListActivity.this, UserBadge.class)));
        spinner = (AppCompatSpinner) findViewById(R.id.spinner);
        spinner2 = (AppCompatSpinner) findViewById(R.id.spinner2);
        btSearch = (EventButton) findViewById(R.id.btSearch);


        // The old adapter is told about the now-empty List before it is replaced. page_no goes to
        // 0 so getJSON asks for page 1 with the new keyword.
        btSearch.setOnClickListener(v -> {
            List.clear();
            page_no = 0;
            AppController.getInstance().cancelPendingRequests("delegate_list");
            search = keyWord.getText().toString();
            adapter.notifyDataSetChanged();
            adapter = new DelegateAdaptor(DelegateListActivity.this, List, appoin, chat);
            listView.setAdapter(adapter);
            getJSON();
        });

        globalStuffs = new GlobalStuffs();
        // Without a connection Error_activity is started, but onCreate still goes on to build the
        // screen and send its requests.
        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();
        } else {
            Intent i = new Intent(DelegateListActivity.this, Error_activity.class);
            startActivity(i);
        }

        pref = getApplicationContext().getSharedPreferences(
                GlobalStuffs.PrefName, 0);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        // The adapter exists before the first getJSON so its response has an adapter to notify.
        adapter = new DelegateAdaptor(this, List, appoin, chat);
        listView = (RecyclerView) findViewById(R.id.lvList);
        listView.setAdapter(adapter);
        // Load the next page when the end of the list is reached
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) listView
                        .getLayoutManager();
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int firstVisibleItemPosition = linearLayoutManager
                        .findFirstVisibleItemPosition();

                // Example with pagesize 50 and 50 rows loaded: the first visible row is 42 and 8
                // rows are visible, so 42 + 8 = 50 >= 50 and the next page loads. A first page
                // shorter than 50 rows never triggers this.
                if (!isLoading && !isLastPage) {
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                            && firstVisibleItemPosition >= 0
                            && totalItemCount >= Integer.valueOf(pagesize)) {
                        getJSON();
                    }
                }
            }
        });
        findViewById(R.id.btScan).setOnClickListener(v -> GlobalStuffs.CaptureActivity(DelegateListActivity.this));

        dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, categoryNames);
        dataAdapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, businessNames);
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataAdapter2
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(dataAdapter);
        spinner2.setAdapter(dataAdapter2);
        // Any parse failure is caught after the assignments that came before it. For example, if
        // "spinner2" is missing, hasSpinner1 has already been set but hasSpinner2 stays true and
        // both values stay "".
        try {
            if (GlobalStuffs.menusModel != null) {
                if (!GlobalStuffs.menusModel.getOtherData().contentEquals("")) {
                    dataOther = new JSONObject(GlobalStuffs.menusModel.getOtherData());

                    hasSpinner1 = dataOther.getBoolean("spinner1");
                    hasSpinner2 = dataOther.getBoolean("spinner2");

                    spinner1_value = dataOther.getString("spinner1_value");
                    spinner2_value = dataOther.getString("spinner2_value");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (hasSpinner1) {
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    // The first call comes from the initial selection, not the user
                    if (sp_load1) {
                        sp_load1 = false;
                    } else {
                        List.clear();
                        search = keyWord.getText().toString();
                        page_no = 0;
                        AppController.getInstance().cancelPendingRequests("delegate_list");
                        adapter.notifyDataSetChanged();
                        adapter = new DelegateAdaptor(DelegateListActivity.this, List, appoin, chat);
                        listView.setAdapter(adapter);

                        // Choosing the placeholder at position 0 gives an empty id, which sends no
                        // delegate category filter.
                        category_id = catList.get(position).getId();
                        Log.e("SAM PT", "" + catList.get(position).getId() + "<+==" + position);
                        getJSON();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } else {
            findViewById(R.id.llspinner1).setVisibility(View.GONE);
        }
        if (hasSpinner2) {
            spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    if (sp_load2) {
                        sp_load2 = false;
                    } else {
                        String selectedName = "";
                        List.clear();
                        search = keyWord.getText().toString();
                        page_no = 0;
                        AppController.getInstance().cancelPendingRequests("delegate_list");
                        adapter.notifyDataSetChanged();
                        adapter = new DelegateAdaptor(DelegateListActivity.this, List, appoin, chat);
                        listView.setAdapter(adapter);

                        selectedName = spinner2.getSelectedItem().toString();
                        Log.e("tag", catList2.size() + " " + position + " " + selectedName);
                        // Look up the business category by its displayed name
                        for (int i = 0; i < catList2.size(); i++) {
                            if (selectedName.contentEquals(catList2.get(i).getName())) {
                                // If no name matches, category_id2 keeps its previous value. If
                                // two names are equal, the later one wins.
                                category_id2 = catList2.get(i).getId();

                                Log.e("tag", category_id2 + " " + i);
                            }

                        }
                        getJSON();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } else {
            findViewById(R.id.llspinner2).setVisibility(View.GONE);
        }

        Log.e("spinner1 value", spinner1_value);
        // The presets are applied before the first requests, so page 1 is already filtered by the
        // menu's ids.
        category_id = spinner1_value;
        category_id2 = spinner2_value;


        // Both requests are queued together; the delegate list does not wait for the categories to
        // arrive.
        getCat();
        getJSON();

        GlobalStuffs.setBannerAds("delegates_list", this);
    }

    /**
     * Fetches both category lists and appends them to the spinner data together with their
     * placeholders. It is called only from onCreate, so each list is filled once. The token
     * travels in the URL query.
     */
    public void getCat() {
        String url = GlobalStuffs.categoryListURL;
        url = url + "&token=" + pref.getString(GlobalStuffs.PrefToken, "");
        Log.d("str", "url" + GlobalStuffs.categoryListURL);
        // The dialog is closed in both the success and the error listener; a JSON error inside
        // onResponse also falls through to the close.
        progressDialog.show();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("cat", "urlCAt" + GlobalStuffs.categoryListURL + "  Cat response>>>>>>>>>>>>" + response.toString());
                        try {
                            if (response.getBoolean("status")) {
                                JSONObject info = response.getJSONObject("info");
                                if (hasSpinner1) {
                                    JSONArray delegateTypes = info.getJSONArray("delegate_category");
                                    int selected = 0;
                                    // The name placeholder and an empty-id Category are added
                                    // together, keeping categoryNames and catList at the same
                                    // indices.
                                    categoryNames.add(0, "Delegate Type");
                                    Category category = new Category();
                                    category.setId("");
                                    category.setName("Delegate Type");
                                    catList.add(category);
                                    // Example: types [A with id 7, B with id 9] and spinner1_value
                                    // "9" give the names Delegate Type, A, B and selected = 2.
                                    for (int i = 0; i < delegateTypes.length(); i++) {
                                        JSONObject typeObj = delegateTypes.getJSONObject(i);
                                        categoryNames.add(i + 1, typeObj.getString("name"));

                                        Category category1 = new Category();

                                        category1.setId(typeObj.getString("id"));
                                        category1.setName(typeObj.getString("name"));

                                        catList.add(category1);
                                        // Offset by one for the placeholder. If no id matches,
                                        // selected stays 0 and the placeholder is selected.
                                        if (spinner1_value.contentEquals(category1.getId())) {
                                            selected = i + 1;
                                        }
                                    }

                                    dataAdapter.notifyDataSetChanged();
                                    // category_id is reset to the preset even if no listed id
                                    // matched it.
                                    category_id = spinner1_value;
                                    spinner.setSelection(selected);
                                }
                                if (hasSpinner2) {
                                    JSONArray businesses = info.getJSONArray("bussiness");
                                    int selected = 0;
                                    businessNames.add(0, "Business Type");
                                    Category category = new Category();
                                    category.setId("");
                                    category.setName("Business Type");
                                    catList2.add(category);
                                    for (int i = 1; i < businesses.length(); i++) {
                                        JSONObject businessObj = businesses.getJSONObject(i);

                                        businessNames.add(i, businessObj.getString("name"));


                                        Category category1 = new Category();

                                        category1.setId(businessObj.getString("id"));
                                        category1.setName(businessObj.getString("name"));
                                        if (spinner2_value.contentEquals(category1.getId())) {
                                            selected = i;
                                        }

                                        catList2.add(category1);

                                    }
                                    dataAdapter2.notifyDataSetChanged();
                                    category_id2 = spinner2_value;
                                    spinner2.setSelection(selected);
                                    Log.e("SAM PT", selected + "*******");

                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                            Log.d("pat", "erorr" + e);
                        }
                        progressDialog.hide();
                        progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                progressDialog.hide();
                progressDialog.dismiss();
            }
        });
        // 2 s timeout with Volley's default single retry, which waits 4 s.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(2000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsObjRequest, "delegate_cat");

    }

    /**
     * Requests the next page with the filters current when Volley builds the request body.
     * isLoading is set first so the scroll listener cannot start a second request meanwhile.
     */
    public void getJSON() {
        isLoading = true;
        page_no = page_no + 1;

        final SharedPreferences pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0);
        // Rows are collected here and appended to List after parsing, so a JSONException part way
        // through still appends the rows parsed before it.
        final ArrayList<Delegate> list = new ArrayList<Delegate>();
        String url = GlobalStuffs.delegateListURL;
        Log.d("url", " " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("SendPatch", "response" + response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            Log.d("checkPatched", "status obj" + jObj.getBoolean("status"));
                            if (jObj.getBoolean("status")) {
                                record_count = jObj.getInt("record_count");
                                JSONArray array = jObj.getJSONArray("info");

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject row = array.getJSONObject(i);

                                    Delegate delegate = new Delegate();

                                    delegate.setId(row.getString("delegate_id"));
                                    delegate.setName(row.getString("badge"));
                                    delegate.setDesignation(row.getString("designation"));
                                    delegate.setCompany(row.getString("company"));
                                    delegate.setImage(row.getString("img_link"));
                                    delegate.setFcmid(row.getString("fcm_user_id"));
                                    delegate.setBlock_chat(row.getString("chat"));
                                    delegate.setBlock_appointment(row.getString("appointment"));

                                    list.add(delegate);
                                }
                            } else if (jObj.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                                GlobalStuffs.InvalidToken(DelegateListActivity.this);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                            Log.d("pat", "erorr" + e);
                        }
                        progressDialog.hide();
                        isLoading = false;

                        List.addAll(list);
                        // Example: record_count is 120. After pages 1 and 2 List holds 100, so
                        // isLastPage is false; after page 3 it holds 120, so isLastPage is true.
                        if (record_count > List.size()) {
                            isLastPage = false;
                        } else {
                            isLastPage = true;
                        }
                        adapter.setIsLastPage(isLastPage);
                        adapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Undoes the increment so the next scroll asks for the same page again.
                        page_no--;
                        isLoading = false;
                        error.printStackTrace();
                        adapter.notifyDataSetChanged();
                        progressDialog.hide();
                        Log.d("SendPatch", "error");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", pref.getString(GlobalStuffs.PrefToken, ""));
                params.put("page_no", String.valueOf(page_no));
                params.put("pagesize", pagesize);
                params.put("search", search);
                params.put("category_id", category_id);
                params.put("business", category_id2);
                Map<String, String> loggedParams = new HashMap<>(params);
                loggedParams.remove("token");
                Log.d("params", " " + loggedParams.toString());
                return params;
            }
        };
        // 5 s timeout with one retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag lets a new search and onDestroy cancel pending list pages. The category
        // request has a tag of its own, so a new search leaves it running.
        AppController.getInstance().addToRequestQueue(stringRequest, "delegate_list");


    }

    /**
     * Cancels both request tags so no listener touches the adapter or dialog after the screen is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppController.getInstance().cancelPendingRequests("delegate_list");
        AppController.getInstance().cancelPendingRequests("delegate_cat");
        progressDialog.dismiss();
    }

    /**
     * The network check runs again each time the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();
        } else {
            Intent i = new Intent(DelegateListActivity.this, Error_activity.class);
            startActivity(i);
        }
        super.onResume();
    }
}
