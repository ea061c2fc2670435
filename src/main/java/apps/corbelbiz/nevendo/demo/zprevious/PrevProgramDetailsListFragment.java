/*
 * Lists the program sessions of one day of a past event year. The host calls setDate before the
 * fragment is created. onCreate then builds the adapter over sessionList and calls getJSON, which
 * POSTs to the year's schedule URL with that date and appends one ProgramSession per returned
 * item. onViewCreated attaches the same adapter to the list, so rows fetched before or after the
 * view exists are shown.
 */
package apps.corbelbiz.nevendo.demo.zprevious;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import apps.corbelbiz.nevendo.demo.AppController;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.LoginActivity;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.adapter.ProgramSessionAdaptor;
import apps.corbelbiz.nevendo.demo.model.Category;
import apps.corbelbiz.nevendo.demo.model.ProgramSession;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrevProgramDetailsListFragment extends Fragment{
    private ListView listView;
    private ProgramSessionAdaptor adapter;
    private ProgressDialog pDialog;
    private ArrayList<ProgramSession> sessionList = new ArrayList<ProgramSession>();
    ArrayList<Category> catList = new ArrayList<>();
    ArrayList<String> ar = new ArrayList<>();

    SharedPreferences pref;
    String  day;
    /**
     * Set to true only after a response has been parsed without error.
     */
    boolean isload = false;
    GlobalStuffs globalStuffs;

    public PrevProgramDetailsListFragment() {
    }
    /**
     * Must be called before onCreate, because getJSON reads day there while building the URL.
     */
    public void setDate(String date){
        day=date;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pDialog = new ProgressDialog(getContext());
        pref = getActivity().getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0);

        // The adapter exists before the view, so a response can fill sessionList before onViewCreated
        // attaches it. Whatever has loaded by then shows at once.
        adapter = new ProgramSessionAdaptor(getActivity(), sessionList,true);
        getJSON();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_program_details_list, container, false);
        try{
            // When the layout has no llspinner, findViewById returns null. The exception that
            // follows is caught and printed, and the view is still returned.
            LinearLayout ll = rootView.findViewById(R.id.llspinner);
            ll.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
        return rootView;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.lvList);
        listView.setFastScrollEnabled(false);
        listView.setAdapter(adapter);
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    public void getJSON() {
        String baseUrl ;
        // 2019 and 2018 have their own schedule URL and token. Any other year uses the Event2017
        // ones.
        if(GlobalStuffs.checkyear == 2019){
            baseUrl = GlobalStuffs.Event2019.programScheduleURL + "&token=" + GlobalStuffs.Event2019.pretoken;
        } else if(GlobalStuffs.checkyear == 2018){
            baseUrl = GlobalStuffs.Event2018.programScheduleURL + "&token=" + GlobalStuffs.Event2018.pretoken;
        }else {
            baseUrl = GlobalStuffs.Event2017.programScheduleURL + "&token=" + GlobalStuffs.Event2017.pretoken;
        }

        // day is appended as given. If setDate was never called, string concatenation writes the
        // text null.
        String url = baseUrl + "&date=" + day;


        JsonObjectRequest jsonReq = new JsonObjectRequest(Method.POST, url, null,
                response -> {
                    // The screen may have been left while the request ran; there is nothing to
                    // show it on then.
                    if (!isAdded()) return;
                    Log.d("catssss", "urlprDet" + url + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                    try {

                        // A missing or non-boolean status throws and goes to the catch, which only
                        // dismisses the dialog.
                        Boolean status = response.getBoolean("status");
                        if (status) {
                            JSONArray info = response.getJSONArray("info");
                            // sessionList is not cleared here, so every successful response appends to
                            // the rows already present.
                            adapter.notifyDataSetInvalidated();

                            // looping through All info
                            for (int i = 0; i < info.length(); i++) {
                                ProgramSession prog = new ProgramSession();
                                JSONObject sessionInfo = info.getJSONObject(i);

                                prog.setId(sessionInfo.getString("id"));
                                prog.setName(sessionInfo.getString("name"));
                                prog.setStart_time(sessionInfo.getString("start_time"));
                                prog.setEnd_time(sessionInfo.getString("end_time"));
                                prog.setDescription(sessionInfo.getString("description"));
                                prog.setVenue(sessionInfo.getString("venue"));
                                prog.setType(sessionInfo.getString("type"));
                                // A missing key throws and ends the loop. Rows added before it
                                // stay in sessionList.
                                prog.setDate(sessionInfo.getString("date"));

                                sessionList.add(prog);


                            }

                            adapter.notifyDataSetChanged();

                            pDialog.hide();
                            pDialog.dismiss();
                            isload = true;
                        } else {

                            // On Invalid_Token the login screen is opened but this fragment is not
                            // closed, and the message is still toasted below like any other
                            // failure.
                            if (response.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                                startActivity(new Intent(getContext(), LoginActivity.class));

                            }

                            Toast.makeText(getActivity(), " " + response.getString("msg"), Toast.LENGTH_SHORT).show();
                            pDialog.hide();
                            pDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("pat", "erorr" + e);
                        pDialog.hide();
                        pDialog.dismiss();
                    }

                },
                error -> {
                    // A network failure hides the dialog and leaves sessionList as it was.
                    error.printStackTrace();
                    VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
                    pDialog.hide();
                });
        // Timeout starts at 2000 ms, with one retry. Multiplier 1 doubles the timeout on the
        // retry (2 s, then 4 s), about 6 s in the worst case.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(2000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonReq);
    }
}
