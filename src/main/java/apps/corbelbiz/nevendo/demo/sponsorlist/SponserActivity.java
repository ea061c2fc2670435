/*
 * Shows the event's sponsors grouped by category in a RecyclerView, loaded once from a JSON
 * endpoint. onCreate reads the guest flag from shared preferences and wires the toolbar buttons,
 * which guests cannot use. It then binds the adapter to the empty categoryList and calls getJson,
 * whose Volley callback fills that same list and refreshes the adapter. The inner DownloadImage
 * task downloads a list of image files from a base URL into GlobalStuffs.imagepath, skipping any
 * file that is already on disk.
 */
package apps.corbelbiz.nevendo.demo.sponsorlist;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.AppController;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.UserBadge;
import apps.corbelbiz.nevendo.demo.adapter.SponsorFirstAdapter;
import apps.corbelbiz.nevendo.demo.model.CategorySponsorModel;
import apps.corbelbiz.nevendo.demo.model.SponsorModel;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SponserActivity extends AppCompatActivity {


    SponsorFirstAdapter adapter;
    RecyclerView recyclerView;
    GlobalStuffs globalStuffs;
    /**
     * The adapter holds this exact list object, so getJson only appends to it; assigning a new
     * list would leave the adapter showing the old one.
     */
    ArrayList<CategorySponsorModel> categoryList = new ArrayList<>();
    SharedPreferences pref;
    /**
     * Read once in onCreate. Both the header image and the scan button check it, and when it is
     * true they show GuestAlert instead of acting.
     */
    Boolean guest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsor);

        globalStuffs=new GlobalStuffs();
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0);
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);
        AppCompatTextView appCompatTextView = findViewById(R.id.tvToolbarTitle);
        appCompatTextView.setText("Sponsors");
        AppCompatImageView appCompatImageViewleftIcon = findViewById(R.id.ivleftIcon);
        appCompatImageViewleftIcon.setOnClickListener(view -> onBackPressed());
        AppCompatImageView appCompatImgHeader = findViewById(R.id.imageView7);
        appCompatImgHeader.setOnClickListener(view -> {
            if (!guest) {
                startActivity(new Intent(SponserActivity.this, UserBadge.class)
                );
            } else {
                globalStuffs.GuestAlert(SponserActivity.this);
            }
        });
        findViewById(R.id.btScan).setOnClickListener(view -> {

            if (!guest) {
                GlobalStuffs.CaptureActivity(SponserActivity.this);
            } else {
                globalStuffs.GuestAlert(SponserActivity.this);
            }


        });
        recyclerView = findViewById(R.id.recycler_one);
        // The list is still empty here; rows appear only after the network response arrives.
        adapter = new SponsorFirstAdapter(categoryList, SponserActivity.this);
        recyclerView.setAdapter(adapter);
        // Only queues the request, so onCreate returns before any sponsor data exists.
        getJson();
        GlobalStuffs.setBannerAds("sponsor_list", SponserActivity.this);

    }


    private void getJson() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0);
        String token = pref.getString(GlobalStuffs.PrefToken, "");

        // The saved login token is sent as the token query parameter.
        String url = GlobalStuffs.domain + "sponsor_list" + "&token=" + token;
        Log.d("sponser", "getJson: " + GlobalStuffs.domain + "sponsor_list");


        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (url, null, response -> {
                    Log.d("responseee", "onResponse: " + response.toString());
                    try {
                        // Expected shape: a boolean "status"; when it is true, "info" holds
                        // categories, each with "category_name" and a "sponsors" array of objects
                        // carrying five string fields. Any missing field throws JSONException,
                        // which stops the parse partway. Categories already appended stay in the
                        // list, but notifyDataSetChanged is skipped.
                        if (response.getBoolean("status")) {
                            JSONArray categoryArray = response.getJSONArray("info");
                            for (int i = 0; i < categoryArray.length(); i++) {

                                JSONObject categoryObject = categoryArray.getJSONObject(i);
                                CategorySponsorModel categorySponsorModel = new CategorySponsorModel();
                                categorySponsorModel.setName(categoryObject.getString("category_name"));

                                JSONArray sponsorArray = categoryObject.getJSONArray("sponsors");
                                ArrayList<SponsorModel> sponsors = new ArrayList<>();
                                for (int j = 0; j < sponsorArray.length(); j++) {
                                    JSONObject sponsorObject = sponsorArray.getJSONObject(j);
                                    SponsorModel sponsorModel = new SponsorModel();
                                    sponsorModel.setId(sponsorObject.getString("sponsor_id"));
                                    sponsorModel.setSponsor_name(sponsorObject.getString("sponsor_name"));
                                    sponsorModel.setSponsor_image(sponsorObject.getString("sponsor_image"));
                                    sponsorModel.setSponsor_website(sponsorObject.getString("sponsor_website"));
                                    sponsorModel.setSponsor_date(sponsorObject.getString("sponsor_date"));
                                    sponsors.add(sponsorModel);

                                }
                                categorySponsorModel.setSponsor(sponsors);
                                // Nothing clears categoryList, so each call appends. getJson runs
                                // only from onCreate, which keeps the list free of repeats.
                                categoryList.add(categorySponsorModel);
                            }


                            adapter.notifyDataSetChanged();


                        } else {
                            // When the status is false, only the invalid-token message is acted
                            // on; any other message is ignored. A missing "msg" field throws and
                            // is caught below.
                            if (response.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                                GlobalStuffs.InvalidToken(SponserActivity.this);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }, error -> {


                });
        // The first attempt times out after 1000 ms, and up to 10 retries follow. With the default
        // multiplier of 1, Volley doubles the timeout on each retry: 2000 ms, then 4000 ms, and so
        // on.
        jsObjRequest.setRetryPolicy(
                new DefaultRetryPolicy(1000,
                        10,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Built with a base URL, then run with one list of file names; only the first list passed to
     * execute is read.
     */
    public class DownloadImage extends AsyncTask<ArrayList<String>, String, String> {

        /**
         * Set on the last loop pass, whether or not that file downloaded.
         */
        Boolean completed = false;
        String sponsor_image;

        public DownloadImage(String sponsor_image) {
            this.sponsor_image = sponsor_image;


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Checks whether the file already exists in the image folder.
         *
         * @param filename name of the image file
         * @return true if the file exists
         */

        private boolean checkFilestatus(String filename) {
            boolean isFileDownloaded;
            // Only the final name counts. A leftover ".part" file from an interrupted run does not
            // match, so that image is fetched again.
            File file = new File(GlobalStuffs.imagepath, filename);
            Log.e("check file", "status >>");
            if (file.exists()) {

                isFileDownloaded = true;
            } else {
                isFileDownloaded = false;
                Log.e("file Not found", " >>");
            }
            return isFileDownloaded;

        }

        @Override
        protected String doInBackground(ArrayList<String>... arrayLists) {

            for (int i = 0; i < arrayLists[0].size(); i++) //run loop to the images
            {
                String filename = arrayLists[0].get(i);
                Boolean isAvailable = checkFilestatus(filename);
                if (!isAvailable) //first check if photo already downloaded no need to re
                    // download
                {
                    final File myDir = new File(GlobalStuffs.imagepath);
                    try {
                        // The file name is appended to the base URL, and only spaces are encoded.
                        // For example, "logo one.png" becomes "logo%20one.png".
                        URL url = new URL((sponsor_image + filename).replace(" ", "%20"));

                        if (!myDir.exists()) {
                            myDir.mkdirs();
                        }

                        // The bytes go to "name.part" and are renamed only after the full copy.
                        // This way checkFilestatus never treats a half-written file as done.
                        File partFile = new File(myDir, filename + ".part");
                        File finalFile = new File(myDir, filename);

                        Log.e("file", filename + " ");

                        URLConnection conn = url.openConnection();
                        DataOutputStream out = new DataOutputStream((
                                new FileOutputStream(partFile)));
                        conn.getContentLength();
                        InputStream in = new BufferedInputStream(url.openStream(),
                                8192);
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        // Copies in 1024-byte chunks until read returns -1 at end of stream.
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                        out.flush();
                        out.close();
                        in.close();
                        partFile.renameTo(finalFile);

                        // Reports the list index as a string, and only for files that were
                        // actually fetched.
                        publishProgress("" + i);

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

                // True only on the final index; with an empty list the loop never runs and this
                // stays false.
                if (i == arrayLists[0].size() - 1) {
                    completed = true;
                }
            }


            return null;
        }


        @Override
        protected void onPostExecute(String s) {

            super.onPostExecute(s);


        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Parses the index string sent by publishProgress back to a number for the log.
            Log.e("onProgressUpdate ", " " + Integer.valueOf(values[0]));
        }
    }



}
