/*
 * Builds the navigation drawer panel. Its header shows the profile photo, badge name, delegate ID
 * and app version, and below it a RecyclerView of side-menu entries is filled by AdapterDrawer.
 * Entries come from ST.getMenuesSide(), and their counts are fetched from the drawer URL with the
 * saved token each time the view is created and on each resume, then pushed into the adapter. The
 * hosting activity must call setUp to attach the DrawerLayout and toolbar toggle before openDrawer
 * or closeDrawer are used. Tapping the photo offers camera or gallery, each behind GSC permission
 * checks. The chosen image is sent to ImageCropActivity, and the header photo is redrawn from a
 * Base64 string.
 */
package apps.corbelbiz.nevendo.demo.drawer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.AppController;
import apps.corbelbiz.nevendo.demo.GSC;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.ST;
import apps.corbelbiz.nevendo.demo.lib.cropview.ImageCropActivity;
import apps.corbelbiz.nevendo.demo.model.MenuModel;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * A separate preferences file from GlobalStuffs.PrefName; here it stores only the
     * drawer-learned flag, written by saveToPreferences and read by readFromPreference.
     */
    public static final String PREF_FILE_NAME = "test_pref";
    public static final String KEY_USER_LEARNED_DRAWER = "user_learned_drawer";
    GlobalStuffs globalStuffs;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private RecyclerView list;
    private AdapterDrawer adapter;
    /**
     * Becomes true on the first drawer open and is persisted as the string "true", so it survives
     * restarts.
     */
    private boolean mUserLearnedDrawer;
    private boolean mFromSavedInstanceState;
    private View mContainer;
    private ProgressDialog pDialog;

    private TextView name, id;

    String encoded;

    ImageView dp;
    /**
     * Request code used when starting ImageCropActivity; an OK result with it redraws the header
     * photo.
     */
    private final int REQUEST_SET_PROFILE_IMAGE = 2020;

    /**
     * Shared across steps. CameraOpen sets it to a new MediaStore entry, the gallery result
     * replaces it with the picked URI, and upload hands it to the crop screen.
     */
    private Uri fileUri;

    SharedPreferences pref;
    private boolean mDrawerOpened = false;
    /**
     * "0.0" stays as the version label if the package lookup fails.
     */
    String version = "0.0", andrlink = "";
    Bitmap bitmap = null;


    AppCompatButton btupdate, btversion;
    ArrayList<MenuModel> menus_list = new ArrayList<>();

    public NavigationDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list object is kept so the adapter built in onCreateView displays it directly.
        menus_list = ST.getMenuesSide();
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Stored as a string, so it is parsed back; a missing key gives the default "false", which
        // parses to false.
        mUserLearnedDrawer = Boolean.valueOf(readFromPreference(getActivity(), KEY_USER_LEARNED_DRAWER, "false"));
        mFromSavedInstanceState = true;
        // Must be set here, because onCreateView reads badge, ID and token from it before any
        // network call.
        pref = getActivity().getSharedPreferences(GlobalStuffs.PrefName, 0);

        if (savedInstanceState != null) {
            mFromSavedInstanceState = true;
        }



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        globalStuffs = new GlobalStuffs();
        dp = (ImageView) view.findViewById(R.id.ivDP);
       view.findViewById(R.id.tvuploadPhoto).setOnClickListener(v -> {
            uploaddp();
        });
        dp.setOnClickListener(v -> {
            uploaddp();
        });
        RelativeLayout layout = view.findViewById(R.id.bg_layout_header);
        String layout_bg = ST.getDrawerBG();
        // When ST has no drawer colour, the header keeps the background set by the layout.
        if(layout_bg != null)
            layout.setBackgroundColor(ST.parseColor(layout_bg));
        Log.e("NEVENDO ", "drawer Color "+layout_bg);

        // Runs after dp is looked up at the top of this method; the decoded bitmap is drawn into
        // that view.
        setProfileImage();

        name = view.findViewById(R.id.tvName);
        // Shows "Guest" when the stored badge is empty or missing, otherwise the badge text.
        name.setText(pref.getString(GlobalStuffs.PrefBadge, "").contentEquals("") ? "Guest" : pref.getString(GlobalStuffs.PrefBadge, ""));
        id = view.findViewById(R.id.tvID);
        id.setText(pref.getString(GlobalStuffs.PrefDelegateID, ""));
        btupdate = (AppCompatButton) view.findViewById(R.id.btupdate);

        btversion = (AppCompatButton) view.findViewById(R.id.btversion);
        btversion.setText("v" + version);

        // Created before getJSON runs, because getJSON and its response handler call this dialog.
        pDialog = new ProgressDialog(getContext());

        list = (RecyclerView) view.findViewById(R.id.lvdrawerList);
        adapter = new AdapterDrawer(getActivity(), menus_list);
        list.setAdapter(adapter);


        getJSON();

        return view;
    }

    @Override
    public void onResume() {
        Log.e("DRAWER SIZE","onResume "+ menus_list.size());
        // If the menu list was empty when the view was built, it is fetched again and a fresh
        // adapter is attached, since the old adapter still holds the old empty list.
        if(menus_list.size() == 0){
            menus_list = ST.getMenuesSide();
            adapter = new AdapterDrawer(getActivity(), menus_list);
            list.setAdapter(adapter);
        }
        // onCreateView also calls getJSON, so the first display of the fragment sends two count
        // requests.
        getJSON();
        super.onResume();
    }

    /**
     * Attaches the toggle to the given DrawerLayout and toolbar; mContainer is the fragment's own
     * view, found by fragmentId, which openDrawer here uses as the drawer to open.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        mContainer = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The flag is set and saved only on the first open; later opens skip the write.
                if (!mUserLearnedDrawer) {
                    mUserLearnedDrawer = true;
                    saveToPreferences(getActivity(), KEY_USER_LEARNED_DRAWER, mUserLearnedDrawer + "");
                }
                // Lets the activity rebuild its options menu for the open or closed state.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            mDrawerLayout.openDrawer(mContainer);
        }

        // Without this registration the toggle's open and close callbacks above never run.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Uses the START edge and needs setUp to have run first, since mDrawerLayout is only assigned
     * there.
     */
    public void closeDrawer() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * commit writes synchronously and returns only after the value is stored.
     */
    public void saveToPreferences(Context context, String preferenceName, String preferenceValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(preferenceName, preferenceValue);
        editor.commit();
    }

    public String readFromPreference(Context context, String preferenceName, String defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(preferenceName, defaultValue);
    }

    /**
     * Fetches per-section counts and hands them to the adapter as six strings in a fixed order.
     */
    public void getJSON() {

        pDialog.setMessage("Loading...");

        // Unlike the survey URL, drawerURL is used without the ST.domain prefix; only the token is
        // appended.
        final String url = GlobalStuffs.drawerURL+ "&token=" + pref.getString(GlobalStuffs.PrefToken, "");
        Log.d("drawerURLdrawerURL", "getJSON: "+url);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, response -> {

            try {
                boolean status = response.getBoolean("status");

                if (status) {

                    // The exhibitor count is optional: if the key is missing, the inner catch
                    // keeps "" and that row's value shows blank.
                    String exhibitor = "";
                    try {
                        exhibitor = response.getString("exhibitor");
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    // Order must match AdapterDrawer's index mapping. A missing notifications,
                    // notes, contacts, scanned or appointments key throws here, so the outer catch
                    // runs and the adapter keeps its previous values.
                    String[] values = new String[]{response.getString("notifications"),
                            response.getString("notes"), response.getString("contacts"),
                            response.getString("scanned"), exhibitor, response.getString("appointments")};

                    // A JSON null user_type is read as 0 instead of letting getInt throw.
                    int user_type = response.isNull("user_type") ? 0 : response.getInt("user_type");
                    adapter.setValues(values);
                    adapter.notifyDataSetChanged();
                    pDialog.hide();
                } else {
                    response.getString("msg").contentEquals(GlobalStuffs.Invalid_Token);
                    pDialog.hide();

                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("pat", "erorr" + e);
            }

        }, error -> {
           // On a network error the failure is only logged; the adapter and dialog are left
           // unchanged.
           VolleyLog.d("cat", "urlEveDet Error: " + error.getMessage());
        });

        // 2000 ms per attempt, up to 10 retries, with Volley's default backoff multiplier.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                2000,
                10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }


    /**
     * Offers two sources: the positive button leads to CameraOpen and the negative button to
     * GallerySelect.
     */
    private void uploaddp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Select image");
        builder.setCancelable(true)
                .setTitle(getResources().getString(R.string.app_name_home));
        builder.setPositiveButton(
                "Camera",
                (dialog, id) -> CameraOpen());

        builder.setNegativeButton(
                "Gallery",
                (dialog, id) -> GallerySelect());

        AlertDialog alert = builder.create();
        // Button colours are set in the show callback because the dialog's buttons can only be
        // reached once it is shown.
        DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.btcolor));
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.btcolor));
            }
        };

        alert.setOnShowListener(onShowListener);
        alert.show();
    }

    private void GallerySelect() {
        // Without read access, permission is requested instead, passing false to GSC; after a
        // grant the user must tap again unless a permission callback re-enters this method.
        if (GSC.isReadStorageAllowed(getActivity())) {

            Intent intent = new Intent();
            // Show only images, no videos or anything else
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Always show the chooser (if there are multiple options available)
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), GSC.SELECT_GALLERY_IMAGE_REQUEST_CODE);
        } else {
            GSC.requestStoragePermission(false, getActivity());
        }
    }

    /**
     * Checks read, then camera, then write permission in that order. The first one missing is
     * requested and the method returns, and a grant in onRequestPermissionsResult calls this
     * method again to go on down the chain.
     */
    private void CameraOpen() {
        Log.e("CAMERAOPEN", "1");
        if (GSC.isReadStorageAllowed(getActivity())) {
            Log.e("CAMERAOPEN", "2");

            if (GSC.isCameraAllowed(getActivity())) {
                Log.e("CAMERAOPEN", "3");

                if (GSC.isWriteStorageAllowed(getActivity())) {
                    Log.e("CAMERAOPEN", "4");
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    ContentValues values = new ContentValues(1);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                    // Inserts an empty PNG entry in the shared image store so the camera app
                    // writes the full-size photo to fileUri, which the result handler then uses.
                    fileUri = getActivity().getApplication().getContentResolver()
                            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Request code 24 is the literal that the three camera branches of
                    // onActivityResult match.
                    startActivityForResult(intent, 24);
                    Log.e("uri2", " " + fileUri.toString());
                    Log.e("CAMERAOPEN", "5");
                } else {
                    Log.e("CAMERAOPEN", "6");
                    requestStorageWritePermission();
                }
            } else {
                Log.e("CAMERAOPEN", "7");
                GSC.requestCameraPermission(getActivity());
            }
        } else {
            Log.e("CAMERAOPEN", "8");
            GSC.requestStoragePermission(true, getActivity());
        }
    }

    /**
     * Goes through the fragment's own requestPermissions, so the answer arrives in this fragment's
     * onRequestPermissionsResult under CAMERA_STORAGE_WRITE_PERMISSION_CODE; below Android M
     * nothing is requested.
     */
    private void requestStorageWritePermission() {
        ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions(new String[]{
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, GSC.CAMERA_STORAGE_WRITE_PERMISSION_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("D_onActivityResult ", requestCode + " ," + resultCode + "," + data);
        // Gallery path: accepted only with an OK result and a non-null data URI, which replaces
        // fileUri before cropping.
        if (requestCode == GSC.SELECT_GALLERY_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {
            // The document selected by the user won't be returned in the intent.
            // Instead, a URI to that document will be contained in the return intent
            // provided to this method as a parameter.
            try {
                fileUri = data.getData();
                upload();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 24
                && resultCode == Activity.RESULT_OK) {
                try {
                    upload();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        } else if (requestCode == 24
                && resultCode == Activity.RESULT_CANCELED) {
            Toast.makeText(getActivity(),
                    "User cancelled capture", Toast.LENGTH_SHORT)
                    .show();
        } else if (requestCode == 24) {
            Toast.makeText(getActivity(),
                    "Failed to capture image", Toast.LENGTH_SHORT)
                    .show();
        } else if (requestCode == REQUEST_SET_PROFILE_IMAGE
                && resultCode == Activity.RESULT_OK) {
            setProfileImage();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Passes fileUri as a string extra named "uri" and starts ImageCropActivity with
     * REQUEST_SET_PROFILE_IMAGE.
     */
    private void upload() {
        Log.e("DEV upload", fileUri + " ");
        Intent cropIntent = new Intent(getActivity(), ImageCropActivity.class);
        cropIntent.putExtra("uri", fileUri.toString());
        try {
            getActivity().startActivityForResult(cropIntent, REQUEST_SET_PROFILE_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers the one-shot GlobalStuffs.base64Image and clears it after use, so later calls fall
     * back to the stored PrefDPImage string.
     */
    private void setProfileImage() {


        String img = null;
        if (GlobalStuffs.base64Image == null) {

            img = pref.getString(GlobalStuffs.PrefDPImage, "");
            Log.e("GlobalStuffs ", " base64Imageis null");
        } else {

            Log.e("GlobalStuffs ", " base64Imageis not null");
            img = GlobalStuffs.base64Image;
            GlobalStuffs.base64Image = null;
        }

        try {

            // An empty string leaves the current image in place. Data that is not valid Base64 is
            // caught below, and bytes that are not an image make decodeByteArray return null,
            // which clears the view.
            if (!img.contentEquals("")) {
                byte[] decodedString = Base64.decode(img.getBytes(), Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                dp.setImageBitmap(decodedByte);
            }
        } catch (Exception e) {
            Log.e("snap image", e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e("<><><><><", requestCode + " ");

        // Each handler checks only the first grant result. A grant re-enters CameraOpen or
        // GallerySelect to continue where it stopped, and a denial shows the same toast.
        if (requestCode == GSC.CAMERA_WRITE_STORAGE_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CameraOpen();
            } else {
                Toast.makeText(getActivity(), "Oops you just denied the permission. Please Enable Permission", Toast.LENGTH_LONG).show();

            }
        } else if (requestCode == GSC.CAMERA_STORAGE_WRITE_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CameraOpen();
            } else {
                Toast.makeText(getActivity(), "Oops you just denied the permission. Please Enable Permission", Toast.LENGTH_LONG).show();

            }
        } else if (requestCode == GSC.CAMERA_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CameraOpen();
            } else {
                Toast.makeText(getActivity(), "Oops you just denied the permission. Please Enable Permission", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == GSC.STORAGE_WRITE_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                GallerySelect();
            } else {
                Toast.makeText(getActivity(), "Oops you just denied the permission. Please Enable Permission", Toast.LENGTH_LONG).show();

            }
        }
        // Also reached for codes not matched above, which are left to the base Fragment.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


}
