/*
 * Shows the home screen for an earlier event year: a grid of four menu entries, a banner slider of
 * bundled images chosen by GlobalStuffs.checkyear and, for 2018, a sponsor panel fed by a server
 * list. DownloadFullscreensList fetches the sponsors, starts one DownloadImage task per sponsor to
 * save its logo under GlobalStuffs.imagepath, and calls slider() to build slides from those file
 * paths. ShowAnimation and HideSponsors swap the sponsor panel with the home panel. The shown
 * sponsor index is written to shared preferences under Adskey, and the next onCreate reads it back
 * into GlobalStuffs.sponsors_position. DownloadBannerList fills GlobalStuffs.Event2018.bannerslist
 * and then calls setAds, which shows one ad image above the grid.
 */
package apps.corbelbiz.nevendo.demo.zprevious;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import apps.corbelbiz.nevendo.demo.AppController;
import apps.corbelbiz.nevendo.demo.Error_activity;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.UserBadge;
import apps.corbelbiz.nevendo.demo.barscan.CaptureActivity;
import apps.corbelbiz.nevendo.demo.chat.ConversationsActivity;
import apps.corbelbiz.nevendo.demo.lib.ScanButtonView;
import apps.corbelbiz.nevendo.demo.model.AdsClass;
import apps.corbelbiz.nevendo.demo.model.SponsorModel;
import apps.corbelbiz.nevendo.demo.slideimage.BaseSliderView;
import apps.corbelbiz.nevendo.demo.slideimage.DescriptionAnimation;
import apps.corbelbiz.nevendo.demo.slideimage.SliderLayout;
import apps.corbelbiz.nevendo.demo.slideimage.TextSliderView;
import apps.corbelbiz.nevendo.demo.slideimage.ViewPagerEx;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for slider clicks, touches, long clicks, page changes, grid
 * item clicks and view clicks. onCreate and slider() therefore pass this to every widget, and each
 * callback sorts the event by view id, grid label or current slide.
 */
public class PrevHomeScreenActivity extends AppCompatActivity implements BaseSliderView.OnSliderClickListener,
        ViewPagerEx.OnPageChangeListener ,BaseSliderView.OnSliderTouchListener,BaseSliderView.OnSliderLongClickListener ,AdapterView.OnItemClickListener,View.OnClickListener {

    /**
     * nav closes the screen; badge opens UserBadge for users who are not guests.
     */
    AppCompatImageView nav,badge;
    private Toolbar mToolbar;
    Bitmap sp;
    /**
     * mBannerSlider holds the bundled year banners. msponsorSlider holds sponsor logos, read from
     * the files that DownloadImage saves.
     */
    private SliderLayout mBannerSlider,msponsorSlider;
    /**
     * setAds sets this to true once AppController returns an ad, and onResume then stops calling
     * setAds. While getAds returns null it stays false, so each later resume tries again.
     */
    Boolean setad= false;
    /**
     * Keyed by slide order and read only by ShowAnimation1; HideSponsors can replace it with an
     * empty map.
     */
    TreeMap<Integer, AdsClass> sponsors = new TreeMap<>();
    /**
     * Built by slider() with one entry per sponsorModels element. Its size is the divisor in the
     * tvwebsite click handler and gives the last page index in onPageSelected, so both of them
     * need slider() to have run first.
     */
    TreeMap<Integer,File> sponsor_maps;
    /**
     * Set to the time of onCreate; HideSponsors compares it with a point fifteen minutes before
     * the moment of hiding.
     */
    Calendar fullscreenadsync;
    ProgressDialog progressDialog;
    /**
     * The two panels are toggled as a pair: ShowAnimation shows sponsors over a hidden home panel,
     * and HideSponsors does the reverse.
     */
    RelativeLayout sponsorPanel,homePanel;
    /**
     * The three request codes are matched in onRequestPermissionsResult. The start-up requests in
     * onCreate use the literal codes 5 and 2, which have no branch there, so their results lead to
     * no action.
     */
    private  int STORAGE_PERMISSION_CODE = 23;
    private int CHAT_STORAGE_PERMISSION_CODE = 34;
    private int CAMERA_PERMISSION_CODE=24;
    /**
     * Read from preferences in onCreate with a default of false; it gates the Delegates entry, the
     * scan button and the badge.
     */
    Boolean guest;
    AppCompatImageView ivAd;
    TextView tvclose,tvwebsite;
    ImageView imgfull;
    Boolean forceupdate= false;
    Boolean forceupdateguest= false;
    boolean doubleBackToExitPressedOnce = false;
    TextSliderView textSlider = new TextSliderView(this);  // sponsor_slider
    /**
     * Starts empty and is replaced by the fetched list or by the cached Event2018 list. onResume
     * shows the sponsor panel only when this list is non-empty.
     */
    ArrayList<SponsorModel> sponsorModels = new ArrayList<>();//sponsor_models
    SharedPreferences pref;
    /**
     * The last page index reported by onPageSelected; onDestroy saves it under Adskey.
     */
    int pos_sponsor=0;
    /**
     * Grid labels. onItemClick indexes this array by the clicked position and switches on the
     * label, so a renamed label must be renamed in its case as well.
     */
    String web[] = {
            "Event Details",
            "Program Schedule",
            "Speakers",
            "Delegates",
    };
    /**
     * onSliderLongClick sets this flag and the next onSliderClick on the current slide clears it,
     * so the click that ends a long press does not also close the panel.
     */
    Boolean isLongclick = false;
    /**
     * Icon resources handed to CustomGrid together with the labels.
     */
    int[] imageId = {
            R.mipmap.event_details,
            R.mipmap.program_schedules,
            R.mipmap.speakers,
            R.mipmap.deligates_lists,
            R.mipmap.exhibition,
            R.mipmap.calender,
            R.mipmap.contacts,
            R.mipmap.chat_home,
            R.mipmap.abstract_img,
            R.mipmap.video,
            R.mipmap.feedback,
            R.mipmap.award
    };

    /**
     * Replaced in the layout listeners once the container height has been measured.
     */
    CustomGrid adapter ;
    GridView grid;

    /**
     * Instance used for the helper calls isNetworkConnected, OpenUrl, OpenBrowser and GuestAlert.
     */
    GlobalStuffs globalStuffs=new GlobalStuffs();

    int adpos =-1 ;
    /**
     * Preference key for the saved sponsor position, chosen once per instance: 2018 uses the
     * Event2018 key and any other year uses the Event2017 key.
     */
    String Adskey = (GlobalStuffs.checkyear==2018)?GlobalStuffs.Event2018.Pref_fullAds_pos:GlobalStuffs.Event2017.Pref_fullAds_pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pactivity_home_screen);
        progressDialog  = new ProgressDialog(this);
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0);
        // sponsors_position is static and -1 means it has not been loaded yet. The first create
        // takes the saved index plus one: a saved 2 gives 3, and nothing saved (-1) gives 0. Later
        // instances keep the value already held.
        if(GlobalStuffs.sponsors_position==-1)
        {
            GlobalStuffs.sponsors_position = pref.getInt(Adskey,-1) + 1;
        }
        guest  =  pref.getBoolean(GlobalStuffs.Prefguest,false);
        mToolbar = (Toolbar) findViewById(R.id.toolbar1);
        setSupportActionBar(mToolbar);
        AppCompatTextView tvToolbarTitle = (AppCompatTextView) findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setText(GlobalStuffs.title);
        nav=(AppCompatImageView)findViewById(R.id.ivleftIcon);
        nav.setOnClickListener(this);
        badge=(AppCompatImageView)findViewById(R.id.imageView7);
        badge.setOnClickListener(this);

        ScanButtonView btScan =  (ScanButtonView) findViewById(R.id.btScan);
        btScan.setOnClickListener(this);


        // This first adapter gets a fixed 120 as its height argument until the container has been
        // measured.
        adapter = new CustomGrid(PrevHomeScreenActivity.this, web, imageId,120);
        grid=(GridView)findViewById(R.id.gridHome);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        final LinearLayout layout =(LinearLayout)findViewById(R.id.llgrid);
        // rebuild the grid once the container height is known
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout()
            {


                // The listener removes itself after the first pass, so the adapter is rebuilt once
                // and not on every layout.
                grid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                adapter = new CustomGrid(PrevHomeScreenActivity.this, web, imageId,layout.getMeasuredHeight());
                grid.setAdapter(adapter);

            }
        });
        mBannerSlider = (SliderLayout)findViewById(R.id.slider);
        HashMap<String, String> url_maps = new HashMap<>();
        TreeMap<Integer,Integer> map = new TreeMap<>();

        // The keys 201 to 204 only order the slides in the TreeMap and go into each slide's
        // description and "extra" bundle. 2017 gets two banners, 2018 three, and any other year
        // four.
        if(GlobalStuffs.checkyear==2017)
        { map.put(201,R.drawable.banner2017_1);

		  map.put(202,R.drawable.banner2017_2);
			
        }
        else if(GlobalStuffs.checkyear==2018 )
        {
            map.put(201,R.drawable.banner2018_1);
            map.put(202,R.drawable.banner2018_2);
            map.put(203,R.drawable.banner2018_3);


        }
        else { map.put(201,R.drawable.banner2019_1);
            map.put(202,R.drawable.banner2019_2);
            map.put(203,R.drawable.banner2019_3);
            map.put(204,R.drawable.banner2019_4);

        }

        // A TreeMap key set iterates in ascending key order, so the banners appear as 201, 202 and
        // so on.
        for( Integer name : map.keySet() ){

            TextSliderView textSliderView = new TextSliderView(this);
            textSliderView
                    .description(name)
                    .image(map.get(name))
                    .setScaleType(BaseSliderView.ScaleType.Fit);

            //add your extra information

            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putInt("extra", name);

            mBannerSlider.addSlider(textSliderView);
        }
        mBannerSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        mBannerSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);

        mBannerSlider.setCustomAnimation(new DescriptionAnimation());
        mBannerSlider.setDuration(4000);
        sponsorPanel=(RelativeLayout) findViewById(R.id.rr1);
        homePanel=(RelativeLayout) findViewById(R.id.rr2);
        msponsorSlider = (SliderLayout) findViewById(R.id.sliderSponor);
        tvwebsite=(TextView)findViewById(R.id.tvwebsite);
        // Both labels are made visible here; their clicks go to onClick, which closes the panel or
        // opens the current sponsor's website.
        tvwebsite.setVisibility(View.VISIBLE);
        tvclose = (TextView)findViewById(R.id.tvclose);
        tvclose.setVisibility(View.VISIBLE);
        tvclose.setOnClickListener(this);
        tvwebsite.setOnClickListener(this);
        // Both downloads start only for 2018. For other years the sponsor panel stays hidden,
        // because the cached-list check below is also limited to 2018.
        if(GlobalStuffs.checkyear==2018)
        {DownloadFullscreensList();
        DownloadBannerList();
    }

       // The home panel shows first; the closing block may swap it for the sponsor panel at once.
       homePanel.setVisibility(View.VISIBLE);
       sponsorPanel.setVisibility(View.GONE);
        fullscreenadsync = Calendar.getInstance();
        // Camera permission is asked at start only when it is not yet granted and no rationale is
        // due. The scan button asks again later under CAMERA_PERMISSION_CODE.
        if (ContextCompat.checkSelfPermission(PrevHomeScreenActivity.this, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(PrevHomeScreenActivity.this, Manifest.permission.CAMERA)) {
            //ask for permission
            ActivityCompat.requestPermissions(PrevHomeScreenActivity.this, new String[]{Manifest.permission.CAMERA}, 5);
        }
        if (ContextCompat.checkSelfPermission(PrevHomeScreenActivity.this, Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(PrevHomeScreenActivity.this, Manifest.permission.CALL_PHONE)) {
            //ask for permission
            ActivityCompat.requestPermissions(PrevHomeScreenActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 2);
        }

        // The default here is true, so tvspot is hidden only when Prefguest is stored as false.
        if(!pref.getBoolean(GlobalStuffs.Prefguest,true))
        {
            findViewById(R.id.tvspot).setVisibility(View.GONE);//hideAds
        }

        // The sponsor panel shows at start only for 2018 and only when a sponsor list is already
        // held from an earlier fetch; the slides are built from that list.
        if(GlobalStuffs.checkyear == 2018 && GlobalStuffs.Event2018.sponsorModels.size()>0) {
            sponsorModels = GlobalStuffs.Event2018.sponsorModels;
            slider();

            ShowAnimation();
        }
    }
    /**
     * Posts to the current year's full-screen list URL with that year's pretoken. In this class it
     * is called only when the year is 2018, so the 2017 branches do not run from here.
     */
    private void DownloadFullscreensList(){
        String url="";

        if(GlobalStuffs.checkyear==2018)
            url=GlobalStuffs.Event2018.Adsfullscreenlisturl+"&token=" +GlobalStuffs.Event2018.pretoken;
        else
            url = GlobalStuffs.Event2017.Adsfullscreenlisturl+"&token=" + GlobalStuffs.Event2017.pretoken;
        Log.d("sponsors_ad", "getjson: "+((GlobalStuffs.checkyear==2018)?GlobalStuffs.Event2018.Adsfullscreenlisturl:GlobalStuffs.Event2017.Adsfullscreenlisturl));
        // "status" true means the list is present.
        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, null,
                response -> {
                    Log.d("object", "onResponse: "+response.toString());
                    // Any JSONException skips the rest of the block. A sponsor without "web_link"
                    // therefore stops the loop, and neither the stored list nor the slides are
                    // updated from that response.
                    boolean status = false;
                    try {
                        status = response.getBoolean("status");
                    if(status)
                        {
                            JSONArray jsonArray = response.getJSONArray("info");
                            ArrayList<SponsorModel> arrayList = new ArrayList<>();


                             for(int i=0;i<jsonArray.length();i++)
                            {
                                JSONObject sponsorJson = jsonArray.getJSONObject(i);
                                SponsorModel sponsorModel = new SponsorModel();
                                sponsorModel.setSponsor_name(sponsorJson.getString("name"));
                                sponsorModel.setSponsor_image(sponsorJson.getString("img_link"));
                                sponsorModel.setSponsor_website(sponsorJson.getString("web_link"));
                                arrayList.add(sponsorModel);
                                String filename = sponsorModel.getSponsor_name();
                                String link = sponsorModel.getSponsor_image();
                               // Each logo downloads in its own AsyncTask with (name, link).
                               // slider() runs right after the loop without waiting for these
                               // tasks, and each slide refers to its file only by path.
                               new DownloadImage().execute(filename,link);
                            }
                            // The fetched list replaces the old one rather than being merged with
                            // it, so slider() rebuilds exactly the sponsors in this response.
                            sponsorModels = arrayList;
                        if(GlobalStuffs.checkyear==2018)
                            {
                                GlobalStuffs.Event2018.sponsorModels = sponsorModels;
                            }
                        else if (GlobalStuffs.checkyear==2017)
                            {
                                GlobalStuffs.Event2017.sponsorModels = sponsorModels;
                            }
                        slider();
                    }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                        }

                , error -> {
                }
        )  ;
        // Volley grows the timeout by timeout times multiplier on each retry, so 1.0 doubles it:
        // 1000, then 2000 ms. Across 2 attempts the last one allows 2000 ms.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0F));

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Rebuilds the sponsor slides from sponsorModels, starts auto cycling, and registers this
     * activity for page changes, which drive pos_sponsor and AdsCount.
     */
    private void slider() {
        // Index i maps to the file DownloadImage writes for sponsor i, under the same folder and
        // name. Key order matches sponsorModels, which tvwebsite relies on. Slides from an earlier
        // build are removed, so a fresh fetch does not list each sponsor twice.
        sponsor_maps = new TreeMap<Integer,File>();
        msponsorSlider.removeAllSliders();
        for (int i=0;i<sponsorModels.size();i++)
        {
            // The file name is the sponsor name, the same name DownloadImage saves under, so each
            // slide shows the logo saved for it.
            File file = new File(GlobalStuffs.imagepath,sponsorModels.get(i).getSponsor_name());
            sponsor_maps.put(i,file);
        }
        for( Integer name : sponsor_maps.keySet()){
            TextSliderView textSliderView = new TextSliderView(this);
            textSliderView
                    .description(name)
                    .image(sponsor_maps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(PrevHomeScreenActivity.this)
                    .setOnSliderTouchListener(this)
                    .setOnSliderLongClickListener(this);

            //add your extra information

            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putInt("extra", name);

            msponsorSlider.addSlider(textSliderView);
        }

            msponsorSlider.startAutoCycle();

        msponsorSlider.addOnPageChangeListener(PrevHomeScreenActivity.this);
        msponsorSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        msponsorSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        msponsorSlider.setDuration(2000);


    }

    /**
     * Takes params[0] as the file name and params[1] as the image URL. It skips the download when
     * a file of that name already exists; otherwise it streams the image into name.part and
     * renames the file when done. It always returns null, and onPostExecute adds nothing.
     */
    private class DownloadImage extends AsyncTask<String, Void, String> {




        /**
         * Checks only that the file exists, so a logo saved under the same name on an earlier run
         * is not fetched again, even if the server image has changed.
         */
        private boolean checkFilestatus(String name){
            Log.d("filename", "checkFilestatus: "+name);
            File f = new File(GlobalStuffs.imagepath,name);
            if(f.exists())
            {
                return true;

            }
            Log.e("file Not found"," >>");
            return false;
        }


        /**
         * Gets the folder's canonical path as the parent of a canonical child "x", then requires
         * the target's canonical path to start with it plus a separator. For example, with folder
         * /data/img, the name "../a" resolves to /data/a, which lacks the prefix "/data/img/", so
         * the result is false. The added separator keeps /data/imgX from matching /data/img.
         */
        private boolean isInsideFolder(File folder, File file) throws IOException {
            String base = new File(folder, "x").getCanonicalFile().getParent();
            String target = file.getCanonicalPath();
            return base != null && target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params ) {
            int count;

            File folder = new File(GlobalStuffs.imagepath);

            String name = params[0];
            String url = params[1];
            // An existing file ends the task before any network access.
            if(checkFilestatus(name))
                return null;
            try {

                    // Spaces become %20 so that names with spaces form a valid URL; other
                    // characters pass as given.
                    URL url2 = new URL(url.replace(" ", "%20"));
                    // Creates the image folder, with any missing parents, on first use.
                    if(!folder.exists())
                        folder.mkdirs();
                    // download into a .part file, renamed once complete
                    File temp= new File(folder,name+".part");
                    File file = new File(folder,name);
                    // The name comes from the server response, so both the final path and the
                    // .part path must resolve inside the image folder before anything is written.
                    if(!isInsideFolder(folder,file) || !isInsideFolder(folder,temp))
                        return null;
                Log.e("file",name+" ");
                    URLConnection conection = url2.openConnection();
                     int lenghtOfFile = conection.getContentLength();
                    // both streams are closed when the block ends, also when a read or write throws
                    try (DataOutputStream fos = new DataOutputStream(new FileOutputStream(temp));
                       InputStream input = new BufferedInputStream(url2.openStream(), 8192)) {
                      // Copies in 1024-byte chunks from an input stream buffered at 8192 bytes,
                      // until read returns -1 at end of stream.
                      byte data[] = new byte[1024];

                      while ((count = input.read(data)) != -1) {
                          // writing data to file
                          fos.write(data, 0, count);
                      }

                        // flushing output
                        fos.flush();
                        // closing streams
                        fos.close();
                    }
                    // The rename comes only after the copy block ends. An IOException jumps
                    // straight to the catch, so a partial download keeps its .part name and never
                    // gets the final name that checkFilestatus would take as complete.
                    temp.renameTo(file);
                } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String params) {
            super.onPostExecute(params);
        }
    }
    /**
     * Asks AppController for the "home_screen" ad and hides ivAd when there is no ad or no image
     * link. Otherwise it loads the image with Glide, opens the web link on tap, and registers a
     * layout listener so the grid is rebuilt for the height left once the ad is showing.
     */
    private void setAds() {
        ivAd = (AppCompatImageView)findViewById(R.id.ivAd);
        final AdsClass adsClass=AppController.getInstance().getAds("home_screen",this);
        Log.d("setads", "setAds: "+adsClass);
        if(adsClass==null)
        {
            ivAd.setVisibility(View.GONE);
            return;
        }
        setad=true;

        Log.e("ads asd", "set "+adsClass.getImagelink()+" fg" +adsClass.getWeblink());

        // The null check comes before contentEquals, which would throw on a null link.
        if (adsClass.getImagelink()==null)  {
            ivAd.setVisibility(View.GONE);
            return;
        }
        if(!adsClass.getImagelink().contentEquals("") && adsClass.getImagelink()!=null)
        {
            Glide.with(this)
                    .load(adsClass.getImagelink())
                    .into(ivAd);
            ivAd.setVisibility(View.VISIBLE);
            // A tap does nothing when the ad's web link is empty.
            ivAd.setOnClickListener(v -> {
                Log.d("ads ", "onClick: "+adsClass.getWeblink());
                if(!adsClass.getWeblink().contentEquals(""))
                    globalStuffs.OpenUrl(PrevHomeScreenActivity.this,adsClass.getWeblink());
            });
            final LinearLayout layout =(LinearLayout)findViewById(R.id.llgrid);
            layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout()
                {


                    grid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    adapter = new CustomGrid(PrevHomeScreenActivity.this, web, imageId,layout.getMeasuredHeight());
                    grid.setAdapter(adapter);

                }
            });


        }
        else
        {
            Log.d("logged", "setAds: executed");
            ivAd.setVisibility(View.GONE);
        }
    }


    /**
     * Only asks for storage permission. The answer arrives under CHAT_STORAGE_PERMISSION_CODE,
     * whose grant branch takes no action.
     */
    private void OpenchatWindow() {
        requestStoragePermission();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mBannerSlider.stopAutoCycle();
        msponsorSlider .stopAutoCycle();
    }

    private void requestCameraPermission() {
        // When the permission is already granted, the system answers the request at once with a
        // grant, so onRequestPermissionsResult opens CaptureActivity straight away.
        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
    }
    private void requestStoragePermission() {
        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, CHAT_STORAGE_PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //Checking the request code of our request
        if(requestCode == STORAGE_PERMISSION_CODE){
            //If permission is granted
            if(grantResults.length >0 && grantResults[0] ==PackageManager.PERMISSION_GRANTED){
            }else{
                //Displaying another toast if permission is not granted
                Toast.makeText(this,"Oops you just denied the permission",Toast.LENGTH_LONG).show();

            }
        }else if(requestCode == CAMERA_PERMISSION_CODE){
            //If permission is granted
            if(grantResults.length >0 && grantResults[0] ==PackageManager.PERMISSION_GRANTED){
                startActivity(new Intent(PrevHomeScreenActivity.this, CaptureActivity.class));
            }else{
                //Displaying another toast if permission is not granted
                Toast.makeText(this,"Oops you just denied the permission",Toast.LENGTH_LONG).show();
            }
        }else if(requestCode == CHAT_STORAGE_PERMISSION_CODE){
            //If permission is granted
            if(grantResults.length >0 && grantResults[0] ==PackageManager.PERMISSION_GRANTED){
            }else{
                //Displaying another toast if permission is not granted
                Toast.makeText(this,"Chat requires storage permission",Toast.LENGTH_LONG).show();
            }
        }else if(requestCode == 105){
            //If permission is granted
            if(grantResults.length >0 && grantResults[0] ==PackageManager.PERMISSION_GRANTED){
                startActivity(new Intent(PrevHomeScreenActivity.this,ConversationsActivity.class));
            }else{
                //Displaying another toast if permission is not granted
                Toast.makeText(this,"Chat requires storage permission",Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.w("WARN","ONRESUME");
        if(sponsorModels.size()>0) {
            ShowAnimation();
        }
        if(!globalStuffs.isNetworkConnected(this)) {
            Toast.makeText(this, "No Internet", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(PrevHomeScreenActivity.this, Error_activity.class);
            startActivity(intent);
            return;
        }

        // Only for 2018, when Event2018.bannerads is set and no ad has been set yet. The
        // DownloadBannerList response also calls setAds, so whichever of the two comes after the
        // banner list is stored can show the ad.
        if(GlobalStuffs.checkyear==2018 &&  GlobalStuffs.Event2018.bannerads&&! setad) {
            setAds();
        }
        mBannerSlider.startAutoCycle();


    }
    /**
     * homePanel becomes INVISIBLE rather than GONE, so it keeps its space while the sponsor panel
     * sponsorPanel is shown.
     */
    private void ShowAnimation()
    {
        homePanel.setVisibility(View.INVISIBLE);
        sponsorPanel.setVisibility(View.VISIBLE);
        msponsorSlider .startAutoCycle();
    }

    @Override
    protected void onDestroy() {
        Log.e("WARN","ONDESTROY "+pos_sponsor);
        pref.edit().putInt(Adskey, pos_sponsor).commit();
        super.onDestroy();
    }

    private void ShowAnimation(boolean animate)
    {
        if(animate)
        {
            int position = pref.getInt(Adskey,-1);
            position=position+1;
            Log.w("show animation", "position="+position +"1");
            msponsorSlider.setCurrentPosition(position);
        }

        msponsorSlider .startAutoCycle();

    }


    private void ShowAnimation1()
    {
        int position = pref.getInt(Adskey,-1);
        position++;
        if(position>sponsors.size())
        {
            position=0;

        }
        Log.w("show animation", "position="+position );
        for( Integer name : sponsors.keySet()){
            TextSliderView textSliderView = new TextSliderView(this);
            textSliderView
                    .description(name)
                    .image(sponsors.get(name).getImagelink())
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(PrevHomeScreenActivity.this)
                    .setOnSliderTouchListener(this)
                    .setOnSliderLongClickListener(this);

            //add your extra information

            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putInt("extra", name);
            msponsorSlider.addSlider(textSliderView);
        }
        msponsorSlider.setCurrentPosition(position);
        msponsorSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        msponsorSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        msponsorSlider.setCustomAnimation(new DescriptionAnimation());
        msponsorSlider.setDuration(2000);
        msponsorSlider.addOnPageChangeListener(this);
        msponsorSlider .stopAutoCycle();

    }
    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }
    @Override
    public void onPageSelected(int position) {
        Log.e("onPageSelected",""+position);


        pos_sponsor =position;
        // report the view count once the last sponsor is shown
        if(position==sponsor_maps.size()-1)
            AdsCount();

    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        if (slider == msponsorSlider.getCurrentSlider()){
            if(!isLongclick)
            {
                HideSponsors();
                Log.e("slider click ",""+ slider.getBundle().get("extra"));
            }
            Log.e("slider click "," isLongclick false");
            isLongclick=false;
        }
    }

    /**
     * Shows the home panel again, saves the current slide under Adskey and stops cycling. If
     * onCreate was less than fifteen minutes ago, the sponsors map is cleared: created at 10:00
     * and hidden at 10:10, the cutoff is 09:55, so it clears; hidden at 10:20, the cutoff is
     * 10:05, so the map is kept.
     */
    public void HideSponsors() {
        homePanel.setVisibility(View.VISIBLE);
        sponsorPanel.setVisibility(View.INVISIBLE);
        pref.edit().putInt(Adskey, msponsorSlider.getCurrentPosition()).commit();
        msponsorSlider.stopAutoCycle();
        Calendar calendar=Calendar.getInstance();
        calendar.add(Calendar.MINUTE, -15);
        Log.e("now",calendar.getTime()+" fullsync->" +fullscreenadsync.getTime());
        if(fullscreenadsync.getTime().after(calendar.getTime()))
        {
            sponsors= new TreeMap<>();

        }

    }

    @Override
    public void onSliderLongClick(BaseSliderView slider) {
        Log.e("onSliderLongClick","true");

        isLongclick =true;

    }
    @Override
    public void onSliderTouch(BaseSliderView slider, Boolean touching) {
        if (slider == msponsorSlider.getCurrentSlider()){
            if(!touching) {
                Log.e("onSliderTouch!", "stopAutoCycle ");
                msponsorSlider.stopAutoCycle();
            }
            else
            {
                Log.e("onSliderTouch", "startAutoCycle ");

                msponsorSlider.startAutoCycle();
            }
        }


    }

    /**
     * Uses the 2018 banner URL whatever the year. On status true it sets downloadedbanners and
     * puts each ad into bannerslist keyed by name, so an ad with a repeated name replaces the
     * earlier one. setAds runs after status false and after a JSONException too, but not on a
     * network error.
     */
    public void DownloadBannerList() {
        Log.d("aaa","AdsFetch");

        String url = GlobalStuffs.Event2018.Adslisturl+ "&token=" + GlobalStuffs.Event2018.pretoken;
        Log.d("url", "" + GlobalStuffs.Event2018.Adslisturl);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, null,
                response -> {
                    Log.i("catss", "urlprDet" + GlobalStuffs.Event2018.Adslisturl + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                    boolean status;
                    AdsClass adsClass;
                    try {
                        status = response.getBoolean("status");
                        if (status) {
                            GlobalStuffs.Event2018.downloadedbanners=true;
                            JSONArray jsonArray = response.getJSONArray("info");

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject adJson = jsonArray.getJSONObject(i);
                                   adsClass = new AdsClass();
                                   adsClass.setName(adJson.getString("name"));
                                    // Banner entries carry their image under "link", whereas the
                                    // full-screen and sponsor lists use "img_link".
                                    String imageurl=adJson.getString("link");
                                   adsClass.setImagelink(imageurl);
                                   adsClass.setWeblink(adJson.getString("web_link"));
                                    GlobalStuffs.Event2018.bannerslist.put(adJson.getString("name"),adsClass);
                                }
                        } else {
                            response.getString("msg").contentEquals(GlobalStuffs.Invalid_Token);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("pat", "erorr" + e);
                    }

                    setAds();

                }
                , error -> {
            VolleyLog.d("cat", "urlEveDet Error: "
                    + error.getMessage());
        }
        );
        // Timeout 2000 ms with one retry, doubled on it because the multiplier is 1.0.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0F));
        // Adding request to request que
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }


    /**
     * Fetches the same Adslisturl as DownloadBannerList but uses the saved PrefToken, and keys
     * each ad by its array index. An empty array clears hasfullscreenads. fullscreensadstree is
     * assigned after any parse outcome, so status false leaves it empty and a JSONException leaves
     * only the entries read before the error.
     */
    public void DownloadFullscreensList1() {
        Log.d("ads","DownloadFullscreensList");

        SharedPreferences pref=getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0);
        TreeMap<Integer,AdsClass> list1=new TreeMap<>();
        String url = GlobalStuffs.Event2018.Adslisturl+ "&token=" + pref.getString(GlobalStuffs.PrefToken, "");
        Log.d("url", "" + GlobalStuffs.Event2018.Adslisturl);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, null,
                response -> {
                    Log.i("catss", "urlprDet" + GlobalStuffs.Event2018.Adslisturl + "  urlprDe response>>>>>>>>>>>>" + response.toString());
                    boolean status;
                    AdsClass adsClass;
                    try {
                        status = response.getBoolean("status");
                        if (status) {
                            JSONArray jsonArray = response.getJSONArray("info");

                                if(jsonArray.length()==0)
                                    GlobalStuffs.Event2018.hasfullscreenads=false;

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject adJson = jsonArray.getJSONObject(i);
                                    adsClass = new AdsClass();
                                    adsClass.setName(adJson.getString("name"));
                                    adsClass.setImagelink(adJson.getString("img_link"));
                                    adsClass.setWeblink(adJson.getString("web_link"));


                                    list1.put(i,adsClass);
                                }
                                GlobalStuffs.Event2018.downloadedfullscreen=true;

                        } else {
                            response.getString("msg").contentEquals(GlobalStuffs.Invalid_Token);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("pat", "erorr" + e);
                    }

                            GlobalStuffs.fullscreensadstree = list1;
                }
                , error -> {
                    VolleyLog.d("cat", "urlEveDet Error: "
                            + error.getMessage());
                }
        );
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0F));
        // Adding request to request que
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    private void AdsCount() {
        // Posts a view count to the current year's count URL, with pretoken in the query and the
        // saved PrefToken as a form parameter. The retry policy allows one retry: 5000 ms at first
        // and 5000 + 5000 × 1 = 10000 ms on the retry. The request is queued under the "api" tag.
        String url = "";
        if(GlobalStuffs.checkyear==2018)

            url=GlobalStuffs.Event2018.AdscountURL+"&token=" +GlobalStuffs.Event2018.pretoken;
        else
            url = GlobalStuffs.Event2017.AdscountURL+"&token=" + GlobalStuffs.Event2017.pretoken;

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    // response
                    Log.d("SendPatch", "response" + response);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("SendPatch", "error>>" + e);
                    }
                },
                error -> Log.d("SendPatch", "error")
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String>  params = new HashMap<>();
                params.put("token", pref.getString(GlobalStuffs.PrefToken, "" ));
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1));
        AppController.getInstance().addToRequestQueue(postRequest,"api");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        switch (web[position])
        {
            case "Event Details":
                startActivity(new Intent(this, PrevEventDetailsActivity.class));
                break;
            case "Program Schedule":
                startActivity(new Intent(this, PrevProgramDetailsListActivity.class));
            break;
            case "Speakers":
                startActivity(new Intent(this, PrevSpeakersListActivity.class));
            break;
            case "Delegates":
                if(!guest) {
                    startActivity(new Intent(PrevHomeScreenActivity.this, PrevDelegateListActivity.class));
                }
                else
                {
                    globalStuffs.GuestAlert(PrevHomeScreenActivity.this);
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.btScan:

                if(!guest) {
                    requestCameraPermission();
                }
                else
                    {
                        globalStuffs.GuestAlert(PrevHomeScreenActivity.this);
                    }
                break;
            case R.id.imageView7:

                if(!guest) {
                    Intent intent = new Intent(this, UserBadge.class);
                    startActivity(intent);
                }
                else
                        {
                            globalStuffs.GuestAlert(PrevHomeScreenActivity.this);
                        }
                break;
            case R.id.ivleftIcon:
                finish();
                break;
            case R.id.tvclose:
                HideSponsors();
                break;
            case R.id.tvwebsite:
                // msponsorSlider.getCurrentPosition() is read at click time, so the website opened
                // is the one for the slide shown when tapped.
                int pos=msponsorSlider.getCurrentPosition();
                // The pager position can run past the list while cycling, so it is folded back
                // with modulo. For example, position 5 with 3 sponsors gives index 2. sponsor_maps
                // has one entry per sponsorModels element, so the index lines up with the website
                // list.
                if(!sponsorModels.get(pos%sponsor_maps.size()).getSponsor_website().contentEquals("")) {

                 SponsorModel model=  sponsorModels.get(pos%sponsor_maps.size());

                    globalStuffs.OpenBrowser(this,model.getSponsor_website());
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.w("WARN","ONPAUSE");
        msponsorSlider.stopAutoCycle();
        mBannerSlider.stopAutoCycle();
    }


}
