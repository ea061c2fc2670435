/*
 * Shows a searchable list of delegates for the event year in GlobalStuffs.checkyear, with an
 * optional banner ad above it. onCreate wires the views, then calls getCat to fill the two filter
 * spinners and getJSON to fill delegateList; the two requests run side by side and may return in
 * either order. Every later refresh, from the search button or either spinner, follows the same
 * order: clear delegateList, read the keyword, attach a fresh DelegateAdaptor, then call getJSON.
 * search, category_id and category_id2 are shared fields read when getJSON builds its URL, so a
 * refresh always sends the latest value of all three filters together.
 */
package apps.corbelbiz.nevendo.demo.zprevious;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.AppController;
import apps.corbelbiz.nevendo.demo.Error_activity;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.UserBadge;
import apps.corbelbiz.nevendo.demo.adapter.DelegateAdaptor;
import apps.corbelbiz.nevendo.demo.barscan.CaptureActivity;
import apps.corbelbiz.nevendo.demo.lib.EventButton;
import apps.corbelbiz.nevendo.demo.lib.ScanButtonView;
import apps.corbelbiz.nevendo.demo.model.AdsClass;
import apps.corbelbiz.nevendo.demo.model.Category;
import apps.corbelbiz.nevendo.demo.model.Delegate;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists delegates for the year in GlobalStuffs.checkyear, filtered by keyword, delegate type and
 * business type. catNames and catList move in step, as do catNames2 and catList2: each spinner shows the
 * names, and the matching Category at the same position holds the id.
 */
public class PrevDelegateListActivity extends AppCompatActivity {
    /**
     * Its adapter is replaced on every refresh, so code holding the old DelegateAdaptor would see
     * a list that no longer drives the screen.
     */
    private RecyclerView listView;
    ProgressDialog progressDialog;
    /**
     * Each DelegateAdaptor is given this same list object, and getJSON adds to it and then
     * notifies the adapter, so the field must be cleared and never reassigned.
     */
    ArrayList<Delegate> delegateList = new ArrayList<>();
    ArrayList<Category> catList = new ArrayList<>();
    ArrayList<Category> catList2 = new ArrayList<>();
    ArrayList<String> catNames = new ArrayList<>();
    ArrayList<String> catNames2 = new ArrayList<>();
    /**
     * Page 0 with a page size of 1000 means one request is expected to load the whole list, which
     * is why getJSON marks the adapter's last page at once.
     */
    String page_no = "0";
    String pagesize = "1000";
    String st_with = "0";
    String search = "";
    /**
     * Empty until a Delegate Type or Business Type entry is picked; the placeholder entries carry
     * an empty id, so picking a placeholder again sends an empty filter.
     */
    String category_id = "";
    String category_id2 = "";

    ArrayAdapter<String> dataAdapter;
    ArrayAdapter<String> dataAdapter2;

    AppCompatSpinner spinner;
    AppCompatSpinner spinner2;
    SharedPreferences pref;

    /**
     * Filled from the launching Intent's extras in onCreate and false when neither extra is
     * present.
     */
    Boolean appoint;
    private DelegateAdaptor adapter;
    EventButton btSearch;
    GlobalStuffs globalStuffs;
    AppCompatEditText keyWord;
    Boolean chat = false;

    // Skip the selection callback fired when each spinner is first populated
    boolean sp_load1 = true;
    boolean sp_load2 = true;
    AppCompatImageView ivAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delegate_list_new);
        AppCompatTextView tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        // The toolbar title carries the year, e.g. checkyear 2018 gives "Delegates 2018".
        tvToolbarTitle.setText("Delegates " + GlobalStuffs.checkyear);
        ImageView ivleftIcon = findViewById(R.id.ivleftIcon);
        ivleftIcon.setOnClickListener((v) -> onBackPressed());

        if(GlobalStuffs.bannerads)
        {
            setAds();
        }


        appoint = false;
        Intent in = getIntent();

        // "Appoint" is checked first, so when both extras are present only appoint is read and chat
        // stays false.
        if (in.hasExtra("Appoint")) {

            appoint = getIntent().getExtras().getBoolean("Appoint");
            chat = false;
        } else if (in.hasExtra("chat")) {
            chat = getIntent().getExtras().getBoolean("chat");
            appoint = false;
        }

        keyWord = findViewById(R.id.etKeyword);
        ImageView iv_scan = findViewById(R.id.imageView7);
        // This icon opens UserBadge, while btScan further down opens CaptureActivity.
        iv_scan.setOnClickListener(view -> startActivity(new Intent(PrevDelegateListActivity.this,UserBadge.class)));


        spinner = findViewById(R.id.spinner);
        spinner2 = findViewById(R.id.spinner2);

        btSearch = findViewById(R.id.btSearch);
        btSearch.setOnClickListener(view -> {
            // getJSON only appends to delegateList, so the list is emptied and a fresh adapter attached
            // before each new fetch; without this, results would pile onto the previous ones.
            delegateList.clear();
            search = keyWord.getText().toString();
            adapter = new DelegateAdaptor(PrevDelegateListActivity.this, delegateList, true);
            listView.setAdapter(adapter);
            getJSON();
        });

        globalStuffs = new GlobalStuffs();
        // When there is no connection, Error_activity is started but onCreate carries on, so the
        // requests below are still queued.
        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();
        } else {
            Intent intent = new Intent(this, Error_activity.class);
            startActivity(intent);
        }

        // Within this activity the preferences are only used to log whether a token is stored;
        // request URLs take their token from the GlobalStuffs event fields instead.
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, MODE_PRIVATE);
        Log.d("token", "token present: " + !pref.getString(GlobalStuffs.PrefToken, "").isEmpty());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        // Being non-cancellable, the dialog blocks the screen until one of getCat's callbacks
        // dismisses it.
        progressDialog.setCancelable(false);

        adapter = new DelegateAdaptor(PrevDelegateListActivity.this, delegateList, true);
        listView = (RecyclerView) findViewById(R.id.lvList);
        listView.setAdapter(adapter);

        ScanButtonView btScan = findViewById(R.id.btScan);
        btScan.setOnClickListener(view -> {
            Intent intent = new Intent(PrevDelegateListActivity.this,CaptureActivity.class);
            startActivity(intent);
        });

        // The adapters wrap catNames and catNames2 directly, so getCat only has to append to those
        // lists and call notifyDataSetChanged for the spinners to update.
        dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, catNames);
        dataAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, catNames2);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(dataAdapter);
        spinner2.setAdapter(dataAdapter2);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos_p, long l) {
                // The first callback only clears the flag and fetches nothing, because onCreate
                // already issues the initial getJSON with empty filters.
                if (sp_load1) {
                    sp_load1 = false;

                } else {

                    delegateList.clear();
                    search = keyWord.getText().toString();
                    adapter = new DelegateAdaptor(PrevDelegateListActivity.this, delegateList, true);
                    listView.setAdapter(adapter);
                    // The id is found by matching the shown name against catList rather than by
                    // position; every entry is scanned and the last match wins. For example,
                    // picking "Delegate Type" matches the placeholder and sets category_id to "".
                    String selectedName = spinner.getSelectedItem().toString();
                    for (int i = 0; i < catList.size(); i++) {
                        if (selectedName.contentEquals(catList.get(i).getName())) {
                            category_id = catList.get(i).getId();
                        }
                    }

                    getJSON();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos_p, long l) {
                if (sp_load2) {
                    sp_load2 = false;

                } else {
                    delegateList.clear();
                    search = keyWord.getText().toString();
                    adapter = new DelegateAdaptor(PrevDelegateListActivity.this, delegateList, true);
                    listView.setAdapter(adapter);

                    // The same name lookup as the first spinner, against catList2, so picking
                    // "Business Type" sets category_id2 to "".
                    String selectedName = spinner2.getSelectedItem().toString();
                    Log.e("tag",catList2.size()+" " + pos_p + " "  + selectedName);

                    for (int i = 0; i < catList2.size(); i++) {

                        if (selectedName.contentEquals(catList2.get(i).getName())) {
                            category_id2 = catList2.get(i).getId();
                            Log.e("tag",category_id2 +" " + i);
                        }
                    }
                    getJSON();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // getCat runs only here. It appends to catNames and catList without clearing them, so a second
        // call would list every category twice.
        getCat();
        // Initial load with page 0, an empty search and no category filters.
        getJSON();
    }

    /**
     * Asks AppController for the ad keyed "delegates_list" and hides ivAd when there is none or
     * its image link is null or empty. Otherwise it loads the image with Glide, shows the view and
     * opens the ad's web link on tap.
     */
    private void setAds() {
        ivAd = findViewById(R.id.ivAd);
        AdsClass ads = AppController.getInstance().getAds("delegates_list",PrevDelegateListActivity.this);
        Log.d("ads", "setAds: "+ads);
        if(ads==null)
        {
            ivAd.setVisibility(View.GONE);
            return;
        } else{
            Log.e("ads asd","set " + ads.getImagelink() + " fg" + ads.getWeblink());

            if(ads.getImagelink()==null)
            {
                ivAd.setVisibility(View.GONE);
                return;

            }
        }


        if(ads.getImagelink().contentEquals("") || ads.getImagelink() == null)
        {
            Log.d("logged", "setAds: executed");
            ivAd.setVisibility(View.GONE);
        }else {
            Glide.with(this).load(ads.getImagelink()).into(ivAd);
            ivAd.setVisibility(View.VISIBLE);
            ivAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("ads ", "onClick: "+ads.getWeblink());
                    // globalStuffs is assigned later in onCreate than setAds runs, but a tap can
                    // only happen after onCreate returns, so the field is set by then.
                    if (!ads.getWeblink().contentEquals("")) {

                        globalStuffs.OpenUrl(PrevDelegateListActivity.this, ads.getWeblink());
                    }
                }
            });
        }
    }


    /**
     * Same ad lookup as setAds, but it never changes ivAd's visibility and returns quietly when no
     * ad is found.
     */
    private void setAds1() {
        ivAd = findViewById(R.id.ivAd);
        final AdsClass ads = AppController.getInstance().getAds("delegates_list",PrevDelegateListActivity.this);
        if(ads==null)
            return;
        Glide.with(this).load(ads.getImagelink()).into(ivAd);
        ivAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ads.getWeblink().equals("") && !ads.getWeblink().equals(null)) {
                    globalStuffs.OpenUrl(PrevDelegateListActivity.this, ads.getWeblink());
                }

            }
        });
    }

    /**
     * Fills both spinners from the category endpoint: year 2018 uses the Event2018 URL, and any
     * other year, including 2019, uses the Event2017 one.
     */
    public void getCat(){
        String url = "";


        if (GlobalStuffs.checkyear == 2018) {
            url = GlobalStuffs.Event2018.categoryListURL + "&token=" + GlobalStuffs.Event2018.pretoken;
        } else {
            url = GlobalStuffs.Event2017.categoryListURL + "&token=" + GlobalStuffs.Event2017.pretoken;
        }

        // "&token=" is always appended above, so lastIndexOf below never returns -1 and the
        // substring keeps everything before the token.
        // Log the URL without its token
        final String logUrl = url.substring(0, url.lastIndexOf("&token="));
        Log.d("str", "url" + logUrl);
        // Shown here and dismissed in both the success and error callbacks below.
        progressDialog.show();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, response -> {
            Log.d("cat", "urlCAt" + logUrl + "  Cat response>>>>>>>>>>>>" + response.toString());
            try {
                boolean status = response.getBoolean("status");
                if (status) {
                    JSONArray jsonArray;
                    // Starts empty so that for years other than 2018 the business loop adds
                    // nothing and the Business Type spinner holds only its placeholder.
                    JSONArray jsonArray2 = new JSONArray();

                    // For 2018 the info object nests two arrays, "delegate_category" and
                    // "bussiness"; for other years info is itself the delegate category array.
                    if (GlobalStuffs.checkyear == 2018) {
                        jsonArray = response.getJSONObject("info").getJSONArray("delegate_category");
                        jsonArray2 = response.getJSONObject("info").getJSONArray("bussiness");

                    } else {
                        jsonArray = response.getJSONArray("info");
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {

                        // The Delegate Type placeholder is added inside the loop on its first
                        // pass, so an empty category array leaves the first spinner with no
                        // entries at all. With three categories, catNames becomes [Delegate Type,
                        // A, B, C] and catList holds ids "", then the three server ids.
                        if (i == 0) {
                            catNames.add(i, "Delegate Type");
                            Category category = new Category();
                            category.setId("");
                            category.setName("Delegate Type");
                            catList.add(category);
                        }
                        JSONObject json = jsonArray.getJSONObject(i);
                        // Index i + 1 equals the list's current size only because catNames starts
                        // empty and the placeholder took slot 0.
                        catNames.add(i + 1, json.getString("name"));
                        Category category = new Category();
                        category.setId(json.getString("id"));
                        category.setName(json.getString("name"));
                        catList.add(category);

                    }

                    // Added whenever status is true, even if no business types came back.
                    catNames2.add(0, "Business Type");
                    Category category_bus = new Category();
                    category_bus.setId("");
                    category_bus.setName("Business Type");
                    catList2.add(category_bus);

                    // catNames2 slot i + 1 stays in step with catList2 because the placeholder already
                    // fills slot 0.
                    for ( int i = 0 ; i < jsonArray2.length(); i++)
                    {

                        JSONObject json = jsonArray2.getJSONObject(i);
                        catNames2.add(i + 1, json.getString("name"));
                        Category category = new Category();
                        category.setId(json.getString("id"));
                        category.setName(json.getString("name"));
                        catList2.add(category);
                    }

                    // Spinners read their names from the lists through these adapters, so without
                    // the notify they would keep showing empty lists.
                    dataAdapter.notifyDataSetChanged();
                    dataAdapter2.notifyDataSetChanged();

                }
            } catch (JSONException e) {
                // On a parse error the lists may be partly filled; the dialog is still closed by
                // the lines after the catch.
                e.printStackTrace();
                Log.d("pat", "erorr" + e);
            }
            progressDialog.hide();
            progressDialog.dismiss();
        }, error -> {
            // On a network error the spinners stay empty and only the dialog is closed.
            progressDialog.hide();
            progressDialog.dismiss();
        });

        // Adding request to request queue
        request.setRetryPolicy(new DefaultRetryPolicy(2000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Up to 2 attempts. With Volley's default backoff multiplier of 1, the timeout doubles:
        // 2000, then 4000 ms.
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Fetches delegates for checkyear (2019, 2018, otherwise 2017) and appends them to delegateList.
     * Callers must clear delegateList first.
     */
    public void getJSON() {
        String url = "";
        // Unlike getCat, this method has a separate 2019 endpoint; any year other than 2019 or
        // 2018 falls back to 2017.
        if (GlobalStuffs.checkyear == 2019) {

            url = GlobalStuffs.Event2019.delegateListURL + "&token=" + GlobalStuffs.Event2019.pretoken;

        } else if (GlobalStuffs.checkyear == 2018) {

            url = GlobalStuffs.Event2018.delegateListURL + "&token=" + GlobalStuffs.Event2018.pretoken;

        } else {
            url = GlobalStuffs.Event2017.delegateListURL + "&token=" + GlobalStuffs.Event2017.pretoken;
        }

        // The filters go in the query: a JsonObjectRequest sends no form parameters.
        url += "&page_no=" + page_no + "&pagesize=" + pagesize + "&search=" + android.net.Uri.encode(search)
                + "&category_id=" + category_id + "&business=" + category_id2;
        // Log the URL without its token
        Log.d("url", " " + url.substring(0, url.lastIndexOf("&token=")));
        // A network error only logs, leaving delegateList as the caller cleared it.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, response -> {
            Log.d("SendPatch", "response" + response);
            try {
                Boolean status = response.getBoolean("status");
                Log.d("checkPatched", "status obj" + status);

                if (status) {
                    // Each info entry must carry all six keys read below; a missing key throws
                    // JSONException, which is caught and logged further down.
                    JSONArray delegateData = response.getJSONArray("info");

                    for (int i = 0; i < delegateData.length(); i++) {
                        JSONObject jsonObject = delegateData.getJSONObject(i);
                        Delegate delegate = new Delegate();
                        delegate.setId(jsonObject.getString("delegate_id"));
                        // The shown name is taken from the "badge" field, not from a field called
                        // name.
                        delegate.setName(jsonObject.getString("badge"));
                        delegate.setDesignation(jsonObject.getString("designation"));
                        delegate.setCompany(jsonObject.getString("company"));
                        delegate.setImage(jsonObject.getString("img_link"));
                        delegate.setFcmid(jsonObject.getString("fcm_user_id"));

                        delegateList.add(delegate);
                    }
                    // one page holds the whole list, so no loading row follows it
                    adapter.setIsLastPage(true);
                    adapter.notifyDataSetChanged();
                    progressDialog.hide();

                }else {
                    // When status is false, only an invalid-token message triggers an action,
                    // handing off to GlobalStuffs.InvalidToken; any other message leaves the
                    // cleared list empty.
                    String msg = response.getString("msg");
                    if(msg.contentEquals(GlobalStuffs.Invalid_Token))
                    {
                        GlobalStuffs.InvalidToken(PrevDelegateListActivity.this);

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("pat", "erorr" + e);
            }
        }, error -> Log.d("SendPatch", "error")) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("page_no", page_no);
                params.put("pagesize", pagesize);
                params.put("search", search);
                params.put("category_id", category_id);
                params.put("business", category_id2);

                Log.d("params", " " + params.toString());

                return params;
            }
        };

        // Adding request to request queue
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Unlike getCat's request, this one is queued with the tag "api".
        AppController.getInstance().addToRequestQueue(request, "api");

    }


    @Override
    protected void onResume() {
        // Repeats the onCreate connection check on each resume, so coming back to this screen
        // while still offline opens Error_activity again; the list is not reloaded here.
        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();
        } else {
            Intent intent = new Intent(this, Error_activity.class);
            startActivity(intent);
        }
        super.onResume();
    }
}
