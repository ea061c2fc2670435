/*
 * Builds a filterable list of abstracts backed by two shared lists and two network calls. onCreate
 * wires the views, attaches an adapter to list and a spinner adapter to themeNames, and then
 * starts gettheme and getabstract. The search button and the spinner each store a filter in a
 * field (search or category_id), empty list and call getabstract, which reads those fields only
 * when the request builds its parameters. gettheme fills themeNames and catList in step, so that a
 * spinner label can be mapped back to its theme id. Both requests send the token stored in the
 * shared preferences.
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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.adapter.AbstractAdaptor;
import apps.corbelbiz.nevendo.demo.model.AbstractModal;
import apps.corbelbiz.nevendo.demo.model.Category;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists abstracts from the server, filtered by the search box and a theme spinner. Each answer
 * replaces the contents of list, which the adapter shares.
 */
public class AbstractActivity extends AppCompatActivity {

    /**
     * Preferences file named by GlobalStuffs.PrefName, opened with mode 0 (private); both requests
     * read the token from it.
     */
    SharedPreferences pref;
    GlobalStuffs globalStuffs;
    /**
     * Created in onCreate. Only gettheme shows it, and it is hidden by a successful answer or a
     * network error from either request.
     */
    ProgressDialog progressDialog;
    /**
     * Replaced by a new adapter over the same list on every search or spinner pick. The answer
     * handler reads this field when the answer arrives, so it notifies whichever adapter is
     * current at that moment.
     */
    AbstractAdaptor adaptor;
    RecyclerView recyclerView;
    Spinner spinner;
    /**
     * themeNames holds the spinner labels and runs parallel to catList. Index 0 is the "Theme" placeholder
     * with an empty id, and server theme i sits at index i + 1.
     */
    ArrayList<String> themeNames = new ArrayList<>();
    ArrayList<String> ar2 = new ArrayList<>();
    EditText edt_search;
    AppCompatButton btn_search;
    ArrayAdapter<String> dataAdapter;
    /**
     * Parallel to themeNames. Entry 0 is the placeholder category with id "" and name "Theme", and
     * entry i + 1 is server theme i.
     */
    ArrayList<Category> catList = new ArrayList<>();
    /**
     * search and category_id are sent as the "search" and "theme_id" parameters. pagesize and
     * st_with are fixed at "1000" and "0", so one request asks for up to 1000 rows starting at
     * offset 0.
     */
    String search = "", theme_id = "", pagesize = "1000", st_with = "0", category_id = "";

    /**
     * The same ArrayList instance is handed to every AbstractAdaptor created here, so clearing or
     * filling it changes what the current adapter shows.
     */
    ArrayList<AbstractModal> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abstract);
        TextView tv = findViewById(R.id.tvToolbarTitle);
        tv.setText("Abstract");
        findViewById(R.id.ivleftIcon).setOnClickListener(v -> onBackPressed());
        spinner = findViewById(R.id.spinner);
        edt_search = findViewById(R.id.edt_search);
        btn_search = findViewById(R.id.btn_search);
        recyclerView = findViewById(R.id.recycler);

        findViewById(R.id.imageView7).setOnClickListener(view -> startActivity(new Intent(AbstractActivity.this, UserBadge.class)));

        globalStuffs = new GlobalStuffs();
        // With no connection, the error screen is started on top of this one. Setup below still
        // runs, because starting another activity does not finish this one.
        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();
        } else {
            startActivity(new Intent(this, Error_activity.class));

        }
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);

        // Must exist before getabstract runs, because the answer handler calls
        // notifyDataSetChanged on this field.
        adaptor = new AbstractAdaptor(this, list);
        recyclerView.setAdapter(adaptor);

        // The spinner adapter wraps themeNames directly, so gettheme only needs to append to that
        // list and call notifyDataSetChanged.
        dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, themeNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);


        //search
        btn_search.setOnClickListener(view -> {
            // Emptying list first clears the old rows from the screen while the new request is in
            // flight. search is captured here and read again when Volley builds the request body.
            list.clear();
            search = edt_search.getText().toString();
            getabstract();
            // This runs before the asynchronous answer arrives, so the answer's
            // notifyDataSetChanged reaches this new adapter.
            adaptor = new AbstractAdaptor(this, list);
            recyclerView.setAdapter(adaptor);
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // On selecting a spinner item
                list.clear();
                adaptor = new AbstractAdaptor(AbstractActivity.this, list);
                recyclerView.setAdapter(adaptor);
                // Maps the selected label back to an id by name. Picking "Theme" matches the
                // placeholder and gives id "". If two themes share a name, the later one wins. A
                // label with no match leaves category_id at its previous value.
                String item = spinner.getSelectedItem().toString();
                for (int k = 0; k < catList.size(); k++) {
                    if (item.contentEquals(catList.get(k).getName())) {
                        category_id = catList.get(k).getId();
                    }
                }

                getabstract();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Both requests run concurrently and neither waits for the other. Filling the spinner
        // normally makes it report an initial selection, which clears list and fetches again; each
        // fetch cancels the one still pending.
        gettheme();
        getabstract();

        GlobalStuffs.setBannerAds("abstract", this);

        findViewById(R.id.btScan).setOnClickListener(view -> GlobalStuffs.CaptureActivity(AbstractActivity.this));
    }

    /**
     * Posts the current filters and fills list with the "info" entries. A false status is acted on
     * only when msg equals the invalid-token text. A missing field in any entry throws and stops
     * parsing at that entry.
     */
    private void getabstract() {

        String url = ST.domain + GlobalStuffs.abstractListURL;
        Log.d("abstractListURL", "getabstract: " + url);
        // Form-encoded POST; the parameters come from getParams below.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("SendPatch", "respone" + response);
                        Log.d("SendPatch", "response" + response);
                        try {
                            // getBoolean and getJSONArray throw JSONException when the key is
                            // missing, and that skips straight to the catch block.
                            JSONObject jsonObject = new JSONObject(response);
                            Log.d("checkPatched", "status obj" + jsonObject.getBoolean("status"));
                            boolean status = jsonObject.getBoolean("status");
                            if (status) {
                                JSONArray info = jsonObject.getJSONArray("info");
                                // Cleared again here so that each answer replaces the rows instead
                                // of adding to them. This matters for the first call from
                                // onCreate, which clears nothing beforehand.
                                list.clear();
                                for (int i = 0; i < info.length(); i++) {
                                    JSONObject abstractObject = info.getJSONObject(i);
                                    AbstractModal abstractModal = new AbstractModal();
                                    abstractModal.setId(abstractObject.getString("abstract_id"));
                                    abstractModal.setHeading(abstractObject.getString("abstract_heading"));
                                    abstractModal.setOrganisation(abstractObject.getString("organisation"));
                                    abstractModal.setAuthor(abstractObject.getString("author"));
                                    abstractModal.setFile(abstractObject.getString("abstract_file"));
                                    list.add(abstractModal);
                                }
                                // Notifies the adapter currently held in the field, which may
                                // differ from the one in place when the request was sent.
                                adaptor.notifyDataSetChanged();
                                progressDialog.hide();
                            } else if (jsonObject.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                                GlobalStuffs.InvalidToken(AbstractActivity.this);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("pat", "erorr" + e);
                        }
                    }
                }, e -> {
                    e.printStackTrace();
                    progressDialog.hide();
                    Toast.makeText(AbstractActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // getParams runs when Volley builds the body, so it sends the field values at that
                // moment. For example, after selecting "Theme", theme_id is sent as "".
                params.put("token", pref.getString(GlobalStuffs.PrefToken, ""));
                params.put("search", search);
                params.put("theme_id", category_id);
                params.put("pagesize", pagesize);
                params.put("st_with", st_with);
                Log.d("getParams", "getParams: " + params.toString());
                return params;
            }
        };

        // The request times out at 5000 ms, and the default single retry doubles that to 10000 ms,
        // about 15 s in all.
        int MY_SOCKET_TIMEOUT_MS = 5000;
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Cancelling by the "abstract_list" tag before queuing keeps at most one listing request
        // pending, so a stale answer cannot overwrite a newer filter's results.
        AppController.getInstance().cancelPendingRequests("abstract_list");
        AppController.getInstance().addToRequestQueue(stringRequest, "abstract_list");

    }

    /**
     * Loads the theme list once, from onCreate. themeNames and catList are never cleared here, so a second
     * call would append duplicates. The placeholder is inserted only while handling index 0, so an
     * empty "info" leaves the spinner empty. The token travels in the query string.
     */
    private void gettheme() {
        // GET request whose parameters, including the token, are all built into the URL.
        String url = ST.domain + "&type=theme_list&token=" + pref.getString(GlobalStuffs.PrefToken, "");

        progressDialog.show();
        Log.d("gettheme", "gettheme: " + url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                jsonObject -> {
                    try {

                        if (jsonObject.getBoolean("status")) {
                            JSONArray info = jsonObject.getJSONArray("info");
                            int i = 0;
                            while (i < info.length()) {
                                if (i == 0) {
                                    // add(0, ...) is only reached when i is 0, while the list is
                                    // still empty, so the placeholder takes the first slot.
                                    themeNames.add(i, "Theme");
                                    Category category = new Category();
                                    category.setId("");
                                    category.setName("Theme");
                                    catList.add(category);
                                }

                                JSONObject themeObject = info.getJSONObject(i);
                                // i + 1 steps past the placeholder at index 0, keeping themeNames aligned
                                // with catList.
                                themeNames.add(i + 1, themeObject.getString("name"));
                                Category category = new Category();
                                category.setId(themeObject.getString("id"));
                                category.setName(themeObject.getString("name"));
                                catList.add(category);

                                i++;
                            }
                            // Filling the adapter makes the spinner select its first item, which
                            // is the placeholder. That selection triggers onItemSelected and a
                            // fetch with category_id "".
                            dataAdapter.notifyDataSetChanged();

                            progressDialog.hide();
                        }

                    } catch (JSONException e) {

                        e.printStackTrace();

                    }
                },
                error -> {
                    error.printStackTrace();
                    progressDialog.hide();
                    Toast.makeText(AbstractActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
                });
        // Starts at 2000 ms and doubles once with the default single retry: 2000 then 4000 ms,
        // about 6 s in the worst case.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                2000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        // Queued with no tag, so cancelPendingRequests("abstract_list") in getabstract leaves this
        // request alone.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    @Override
    protected void onResume() {
        // Runs each time the screen returns to the foreground, so losing the connection while away
        // opens the error screen again.
        if (globalStuffs.isNetworkConnected(this)) {
            globalStuffs.isInternetAvailable();
        } else {
            startActivity(new Intent(this, Error_activity.class));

        }
        super.onResume();
    }
}
