/*
 * Lists the sessions for one date. The owning activity sets the date before the fragment starts.
 * onCreate builds the adaptor over List and onViewCreated attaches it to the ListView. Each
 * onResume posts the token and date, then clears and refills List in place. Responses that arrive
 * after the fragment has detached are dropped.
 */
package apps.corbelbiz.nevendo.demo;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import apps.corbelbiz.nevendo.demo.adapter.ProgramSessionAdaptor;
import apps.corbelbiz.nevendo.demo.model.ProgramSession;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sessions of one programme day, with the delegate's stars. The day must be set before the
 * fragment is created; the list is fetched again each time the page resumes.
 */
public class ProgramDetailsListFragment extends Fragment {
    private ListView listView;
    private ProgramSessionAdaptor adapter;
    /**
     * Shared with the adaptor built in onCreate. It is refilled in place, so the adaptor's
     * reference stays valid across reloads.
     */
    private ArrayList<ProgramSession> List = new ArrayList<>();
    SharedPreferences pref;
    /**
     * Kept only in this field, not in the fragment arguments. If setDate was never called, the
     * request sends "date=null".
     */
    String day;

    public void setDate(String x) {
        day = x;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = getActivity().getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0);
        // Built in onCreate, before any view exists. A recreated view reattaches the same adaptor
        // and data.
        adapter = new ProgramSessionAdaptor(getActivity(), List);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_program_details_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.lvList);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        getJSON();
    }

    public void getJSON() {
        String url = GlobalStuffs.programScheduleURL + "&token=" + pref.getString(GlobalStuffs.PrefToken, "") + "&date=" + day;
        JsonObjectRequest jsonReq = new JsonObjectRequest(Method.POST, url, null,
                response -> {
                    Log.d("cat", "urlprDet" + url + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                    // The response can arrive after the fragment has detached. Without an activity
                    // there is no context for the toast or for InvalidToken, so the response is
                    // dropped.
                    if (getActivity() == null) return;
                    try {
                        if (response.getBoolean("status")) {
                            JSONArray info = response.getJSONArray("info");
                            // Cleared just before the refill, so each resume replaces the day's
                            // rows rather than appending to them.
                            List.clear();
                            for (int i = 0; i < info.length(); i++) {
                                JSONObject sessionInfo = info.getJSONObject(i);
                                ProgramSession prog = new ProgramSession();
                                prog.setId(sessionInfo.getString("id"));
                                prog.setName(sessionInfo.getString("name"));
                                prog.setStart_time(sessionInfo.getString("start_time"));
                                prog.setEnd_time(sessionInfo.getString("end_time"));
                                prog.setDescription(sessionInfo.getString("description"));
                                prog.setVenue(sessionInfo.getString("venue"));
                                prog.setType(sessionInfo.getString("type"));
                                prog.setDate(sessionInfo.getString("date"));
                                prog.setCategory(sessionInfo.getString("category"));
                                // Favourite is stored as the server's string, with no conversion.
                                prog.setFavorite(sessionInfo.getString("favorite"));
                                List.add(prog);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            String msg = response.getString("msg");
                            if (msg.contentEquals(GlobalStuffs.Invalid_Token)) {
                                GlobalStuffs.InvalidToken(getActivity());
                            } else {
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("pat", "erorr" + e);
                    }
                },
                error -> VolleyLog.d("cat", "urlprDet Error: " + error.getMessage()));
        // The timeout starts at 2000 ms, with up to 10 retries. A multiplier of 1 doubles the
        // timeout on each retry.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(2000, 10, 1));
        AppController.getInstance().addToRequestQueue(jsonReq);
    }
}
