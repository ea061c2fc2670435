/*
 * Shows a paged, searchable list of exhibitors fetched by POST from
 * GlobalStuffs.exhibitor_listURL, with a category spinner filled by a second request and a bottom
 * popup that picks the sort. A new search, a category change and a sort change all run the same
 * reset: clear the shared List, cancel requests tagged "exhibitor_list", bind a fresh
 * ExhibitorsAdaptor over that List, set page_no to 0, then call getJSON. getJSON increments
 * page_no before each request and appends parsed rows to List, and the scroll listener asks for
 * the next page when the last row is on screen. The isLoading and isLastPage flags stop scrolling
 * from firing overlapping or extra requests.
 */
package apps.corbelbiz.nevendo.demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.adapter.ExhibitorsAdaptor;
import apps.corbelbiz.nevendo.demo.lib.EventButton;
import apps.corbelbiz.nevendo.demo.model.Category;
import apps.corbelbiz.nevendo.demo.model.Exhibitor;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitorListActivity extends AppCompatActivity {

    private RecyclerView listView;
    private ExhibitorsAdaptor adapter;
    /**
     * Backing list for every ExhibitorsAdaptor this activity creates; each reset clears it in
     * place instead of replacing it, so the new adapter and getJSON's appends work on the same
     * object.
     */
    ArrayList<Exhibitor> List = new ArrayList<>();
    /**
     * Categories from getCat, filled alongside categoryNames so a spinner label can be matched
     * back to its id.
     */
    ArrayList<Category> catList = new ArrayList<>();
    Spinner spinner;
    ArrayAdapter<String> dataAdapter;
    ArrayList<String> categoryNames = new ArrayList<>();
    /**
     * Sent as the category parameter; stays empty until the user picks a spinner entry whose name
     * matches a category.
     */
    String category_id = "";
    String category_id2 = "";
    LinearLayout linearLayout;
    ProgressDialog progressDialog;
    String search = "";
    EventButton btSearch;
    AppCompatEditText edt_keyword;
    PopupWindow popUp_sort;
    RelativeLayout relative_main, sort_layout;
    AppCompatTextView tvSort;

    boolean firstload = true;

    /**
     * isLoading is true from the start of getJSON until its response or error arrives; isLastPage
     * turns true once List holds at least record_count rows. Either one stops the scroll listener
     * from asking for more.
     */
    boolean isLoading = false;
    boolean isLastPage = false;
    /**
     * Number of the page last requested; getJSON increments it first, so a reset to 0 makes the
     * next request ask for page 1.
     */
    int page_no = 0;
    /**
     * Kept as a string because it goes straight into the request parameters; the scroll listener
     * parses it for its threshold.
     */
    String pagesize = "100";
    /**
     * Total rows the server reports for the current query, compared with List.size() to decide
     * whether more pages remain.
     */
    int record_count = 0;
    GlobalStuffs globalStuffs;
    SharedPreferences pref;
    Boolean guest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibitor_list);
        globalStuffs=new GlobalStuffs();
        // Without a connection Error_activity is started, but the setup below still runs, so this
        // activity stays underneath it.
        if(globalStuffs.isNetworkConnected(ExhibitorListActivity.this)){
            globalStuffs.isInternetAvailable();
        }else {
            startActivity(new Intent(ExhibitorListActivity.this, Error_activity.class));
        }
        //Prefernces
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
        // Read once here; guests get GuestAlert instead of the badge screen or the scanner.
        guest= pref.getBoolean(GlobalStuffs.Prefguest, false);
        findViewById(R.id.ivleftIcon).setOnClickListener(v -> {
            onBackPressed();
        });
        findViewById(R.id.imageView7).setOnClickListener(v -> {
            if (!guest) {
                startActivity(new Intent(ExhibitorListActivity.this, UserBadge.class));
            } else {
                globalStuffs.GuestAlert(ExhibitorListActivity.this);
            }
        });
        AppCompatTextView tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setText("Exhibitors");
        edt_keyword = (AppCompatEditText) findViewById(R.id.etKeyword);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        adapter = new ExhibitorsAdaptor(this, List);

        listView = (RecyclerView) findViewById(R.id.lvList);
        listView.setAdapter(adapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) listView.getLayoutManager();
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();
                if (!isLoading && !isLastPage) {
                    // Loads the next page when the last row is visible: for example 8 visible rows
                    // starting at position 92 in a list of 100 give 100 >= 100. The totalItemCount
                    // >= 100 check keeps a first page shorter than pagesize from triggering a
                    // second request.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount && pastVisiblesItems >= 0 && totalItemCount >= Integer.valueOf(pagesize)) {
                        getJSON();
                    }
                }
            }
        });

        findViewById(R.id.btScan).setOnClickListener(v -> {
            if (!guest) {
                GlobalStuffs.CaptureActivity(ExhibitorListActivity.this);
            } else {
                globalStuffs.GuestAlert(ExhibitorListActivity.this);
            }
        });

        tvSort = findViewById(R.id.tvSort);
        tvSort.setOnClickListener(v -> {
            showpopupsort();
        });

        btSearch = findViewById(R.id.btSearch);
        btSearch.setOnClickListener(v -> {
            // The old adapter is notified after the clear so it drops its rows before the new
            // adapter is bound; page_no goes to 0 so getJSON asks for page 1 of the new search.
            List.clear();

            search = edt_keyword.getText().toString();
            page_no = 0;
            // Cancelling the tag keeps a page from the previous query from landing in the freshly
            // cleared List.
            AppController.getInstance().cancelPendingRequests("exhibitor_list");
            adapter.notifyDataSetChanged();
            adapter = new ExhibitorsAdaptor(ExhibitorListActivity.this, List);

            listView.setAdapter(adapter);
            getJSON();
        });


        // The list and category requests run in parallel; getCat shows the progress dialog, and
        // both getCat and a successful getJSON response hide it.
        getJSON();
        getCat();
        spinner = findViewById(R.id.spinner);
        // The spinner adapter reads categoryNames directly, so getCat only has to add names and
        // call notifyDataSetChanged.
        dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categoryNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // the first selection comes from the spinner's initial layout, not from the user
                if (firstload) {
                    firstload = false;
                    return;
                }
                page_no = 0;
                AppController.getInstance().cancelPendingRequests("exhibitor_list");
                List.clear();
                // The keyword box is read again, so a typed but unsubmitted keyword also applies
                // to the category change.
                search = edt_keyword.getText().toString();
                adapter.notifyDataSetChanged();
                adapter = new ExhibitorsAdaptor(ExhibitorListActivity.this, List);

                listView.setAdapter(adapter);
                String selectedCat = spinner.getSelectedItem().toString();
                // Maps the chosen label back to its id by name; with duplicate names the last
                // match wins, and with no match category_id keeps its previous value.
                for (int ii = 0; ii < catList.size(); ii++) {
                    if (selectedCat.contentEquals(catList.get(ii).getName()))
                        category_id = catList.get(ii).getId();
                }
                getJSON();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        GlobalStuffs.setBannerAds("exhi_list", ExhibitorListActivity.this);
    }

    private void showpopupsort() {
        View popUpView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_filter_sort, null);
        popUp_sort = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popUp_sort = new PopupWindow(ExhibitorListActivity.this);
        popUp_sort.setContentView(popUpView);

        popUp_sort.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popUp_sort.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popUp_sort.setFocusable(true);
        popUp_sort.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popUp_sort.showAtLocation(popUpView, Gravity.BOTTOM, 0, 0);
        RadioGroup rg = popUpView.findViewById(R.id.radiogroup);
        RadioButton radioButton_booth1 = popUpView.findViewById(R.id.booth_rb1);
        RadioButton radioButton_booth2 = popUpView.findViewById(R.id.booth_rb2);
        RadioButton radioButton_name1 = popUpView.findViewById(R.id.name_rb1);
        RadioButton radioButton_name2 = popUpView.findViewById(R.id.name_rb2);

        // Preselects the radio button for the current GlobalStuffs.sortorder and sorttype pair.
        // This runs before the listener is attached, so it does not trigger a reload; if the pair
        // matches none of the four combinations, nothing is checked.
        if (GlobalStuffs.sortorder.contentEquals("10") && GlobalStuffs.sorttype.contentEquals("10")) {
            radioButton_booth1.setChecked(true);
        } else if (GlobalStuffs.sortorder.contentEquals("10") && GlobalStuffs.sorttype.contentEquals("20")) {
            radioButton_booth2.setChecked(true);
        } else if (GlobalStuffs.sortorder.contentEquals("20") && GlobalStuffs.sorttype.contentEquals("10")) {
            radioButton_name1.setChecked(true);
        } else if (GlobalStuffs.sortorder.contentEquals("20") && GlobalStuffs.sorttype.contentEquals("20")) {
            radioButton_name2.setChecked(true);
        }

        // Each pick resets the list like a new search and stores the pair in GlobalStuffs' static
        // fields, so the choice outlives this popup and is read by getParams on the next request.
        rg.setOnCheckedChangeListener((group, checkedId) -> {
            page_no = 0;
            AppController.getInstance().cancelPendingRequests("exhibitor_list");
            List.clear();
            adapter.notifyDataSetChanged();
            adapter = new ExhibitorsAdaptor(ExhibitorListActivity.this, List);
            listView.setAdapter(adapter);
            int selectId = group.getCheckedRadioButtonId();
            if (selectId == R.id.booth_rb1) {
                GlobalStuffs.sortorder = "10";
                GlobalStuffs.sorttype = "10";
            } else if (selectId == R.id.booth_rb2) {
                GlobalStuffs.sortorder = "10";
                GlobalStuffs.sorttype = "20";
            } else if (selectId == R.id.name_rb1) {
                GlobalStuffs.sortorder = "20";
                GlobalStuffs.sorttype = "10";
            } else if (selectId == R.id.name_rb2) {
                GlobalStuffs.sortorder = "20";
                GlobalStuffs.sorttype = "20";
            }
            getJSON();
        });
    }

    /**
     * Marks a load as running, advances page_no and POSTs the current query. Parsed rows collect
     * in a local list and join List only after parsing ends, so each response is appended in one
     * step; a response with status false adds nothing.
     */
    public void getJSON() {
        isLoading = true;
        page_no++;
        // This local pref shadows the field, and getParams reads the token from it.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE); // 0 - for private mode

        String url = GlobalStuffs.exhibitor_listURL;

        final ArrayList<Exhibitor> list = new ArrayList<>();

        Log.d("exhibitor_listURL", " " + url);

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    // response
                    Log.d("SendPatch", "respone" + response);

                    Log.d("SendPatch", "response" + response);
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        Log.d("checkPatched", "status obj" + jsonObj.getBoolean("status"));
                        if (jsonObj.getBoolean("status") == true) {
                            JSONArray dataArray = jsonObj.getJSONArray("info");

                            // Without record_count the page is treated as the last one:
                            // record_count becomes this page's row count, and after the append
                            // List.size() is at least that, so isLastPage ends up true.
                            if (!jsonObj.isNull("record_count")) {
                                record_count = jsonObj.getInt("record_count");
                            } else {
                                record_count = dataArray.length();
                                adapter.setIsLastPage(true);
                            }

                            for (int i = 0; i < dataArray.length(); i++) {

                                JSONObject dataobj = dataArray.getJSONObject(i);

                                final Exhibitor model = new Exhibitor();

                                model.setId(dataobj.getString("id"));
                                model.setName(dataobj.getString("name"));
                                model.setLogo(dataobj.getString("logo"));
                                model.setAddress(dataobj.getString("about"));
                                model.setPic(dataobj.getString("pic"));
                                model.setBooth(dataobj.getString("exhibitor_stall_no"));

                                list.add(model);

                            }
                            adapter.notifyDataSetChanged();
                            progressDialog.hide();


                        } else {
                            // Only the invalid-token message gets handling; any other failure
                            // message just ends the load.
                            if (jsonObj.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                                GlobalStuffs.InvalidToken(ExhibitorListActivity.this);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("pat", "erorr" + e);
                    }

                    // Runs after the try, so rows parsed before a JSONException are still appended
                    // and isLoading is cleared for every response, whether or not it parsed.
                    isLoading = false;
                    List.addAll(list);
                    // For example, with record_count 250 and pages of 100, List grows to 100, 200
                    // and then 250; only after the third page does isLastPage become true.
                    if (record_count > List.size()) {
                        isLastPage = false;
                    } else {
                        isLastPage = true;
                    }
                    adapter.setIsLastPage(isLastPage);
                    adapter.notifyDataSetChanged();

                },
                error -> {
                    // error
                    Log.e("DEV 1", page_no + " ");
                    // Undoes the increment from getJSON so the next scroll asks for the same page
                    // again.
                    page_no--;
                    isLoading = false;
                    Log.e("DEV 2", page_no + " ");

                    error.printStackTrace();
                    Log.d("SendPatch", "error");

                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();

                map.put("token", pref.getString(GlobalStuffs.PrefToken, ""));
                map.put("page_no", String.valueOf(page_no));
                map.put("pagesize", pagesize);
                map.put("search", search);
                map.put("category", category_id);
                map.put("business", category_id2);
                map.put("order_by", GlobalStuffs.sortorder);
                map.put("order_type", GlobalStuffs.sorttype);

                // the token is left out of the log
                Map<String, String> logged = new HashMap<String, String>(map);
                logged.remove("token");
                Log.d("params", " " + logged.toString());

                return map;
            }
        };
        // 5 s timeout per attempt, with Volley's default retry count and backoff. The tag lets a
        // new search, category or sort cancel a page still in flight.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(postRequest, "exhibitor_list");
    }

    /**
     * Fetches exhibitor categories by GET with the token in the query string and adds each one to
     * both categoryNames and catList. Every outcome (success, status false, parse failure or
     * network error) hides and dismisses the progress dialog.
     */
    public void getCat() {
        String url = GlobalStuffs.getExhibitorcategoryListURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "");
        Log.d("str", "url" + GlobalStuffs.getExhibitorcategoryListURL);
        progressDialog.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
                null,
                response -> {
                    Log.d("cat", "urlCAt" + GlobalStuffs.getExhibitorcategoryListURL + "  Cat response>>>>>>>>>>>>" + response.toString());
                    try {

                        if (response.getBoolean("status") == true) {
                            JSONArray dataArray = response.getJSONArray("info");
                            for (int i = 0; i < dataArray.length(); i++) {

                                JSONObject dataobj = dataArray.getJSONObject(i);
                                // Inserting at i keeps categoryNames and catList aligned because
                                // both start empty, and getCat is only called from onCreate.
                                categoryNames.add(i, dataobj.getString("name"));
                                final Category category = new Category();
                                category.setId(dataobj.getString("id"));
                                category.setName(dataobj.getString("name"));
                                catList.add(category);
                            }
                            dataAdapter.notifyDataSetChanged();
                            progressDialog.hide();
                            progressDialog.dismiss();
                        } else {
                            progressDialog.hide();
                            progressDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("pat", "erorr" + e);
                        progressDialog.hide();
                        progressDialog.dismiss();
                    }
                }, error -> {
            VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
            progressDialog.hide();
            progressDialog.dismiss();
        });
        // 2 s initial timeout with Volley's default single retry. A multiplier of 1.0 doubles the
        // timeout on the retry, to 4 s.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    @Override
    protected void onResume() {
        // Repeats the connection check from onCreate each time the activity comes back to the
        // foreground.
        if(globalStuffs.isNetworkConnected(ExhibitorListActivity.this)){
            globalStuffs.isInternetAvailable();
        }else {
            startActivity(new Intent(ExhibitorListActivity.this, Error_activity.class));
        }
        super.onResume();
    }
}
