/*
 * Shows a paged, searchable, sortable feed of community posts. It also lets the user preview a
 * post's attachments, delete a post and open the new-post screen. Every load goes through
 * getPosts, which increments page_no before sending a Volley GET. Callers set page_no to 0 to ask
 * for the first page, whose response replaces postslist and rebuilds the adapter through
 * setListview; later pages are appended. isLoading and isLastPage are shared by getPosts and the
 * scroll listener, so scrolling starts no page request while one is running or once the server's
 * total has been reached.
 */
package apps.corbelbiz.nevendo.demo.community;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import apps.corbelbiz.nevendo.demo.AppController;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.community.adapters.PostAdapter;
import apps.corbelbiz.nevendo.demo.community.lib.MyPagerPreview;
import apps.corbelbiz.nevendo.demo.community.lib.PagerIndicator;
import apps.corbelbiz.nevendo.demo.community.lib.tags.SocialView;
import apps.corbelbiz.nevendo.demo.community.models.PostAttachments;
import apps.corbelbiz.nevendo.demo.community.models.PostModel;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Overlay holding the attachment pager; while it is visible, back and img_close close it
     * instead of leaving the screen.
     */
    RelativeLayout rr_preview;
    FloatingActionButton fab_add;
    SwipeRefreshLayout swipeRefresh;

    ViewPager viewPager;
    MyPagerPreview myPagerPreview;

    /**
     * Posts shown so far across all loaded pages; page-one responses replace it and later pages
     * append to it.
     */
    ArrayList<PostModel> postslist = new ArrayList<PostModel>();
    PostAdapter adapter;
    RecyclerView recyclerView;
    AppCompatActivity _activity = this;

    SharedPreferences pref;

    /**
     * True from the start of getPosts until its success or error callback runs, so scrolling
     * cannot queue a second page request meanwhile.
     */
    boolean isLoading = false;
    boolean isLastPage = false;
    /**
     * Last page requested; getPosts increments it before each request, so 0 means the next request
     * fetches page 1.
     */
    int page_no = 0;
    /**
     * Page size kept as a string; the scroll listener parses it to decide whether a first page was
     * full enough for more pages to exist.
     */
    String pagesize = "10";
    /**
     * Total post count reported by the server, compared with postslist.size() to detect the last
     * page.
     */
    int record_count = 0;
    /**
     * Sort key sent as sort_type; the popup menu switches it between latest, oldest and the user's
     * own posts.
     */
    String sort = Utils.SORTBY.LATEST;

    AppCompatImageView img_close;
    AppCompatEditText edt_search;
    CardView card_search;
    /**
     * Set to true at the end of onCreate; the swipe-refresh handler loads posts when it is true
     * and fetches the terms otherwise.
     */
    boolean termsAgreed = false;

    /**
     * Login type read from preferences in onCreate, with "30" when none is stored, and passed to
     * every PostAdapter built.
     */
    String login_type = "30";
    /**
     * Position of the last deleted post, stored by reloadData.
     */
    int removedPos = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_activity_post);
        ((AppCompatTextView) findViewById(R.id.tvToolbarTitle)).setText(getResources().getString(R.string.community));
        ((AppCompatImageView) findViewById(R.id.ivleftIcon)).setOnClickListener(view -> finish());

        final AppCompatImageView imageView_sub = findViewById(R.id.imageView_sub);
        imageView_sub.setVisibility(View.VISIBLE);
        imageView_sub.setImageResource(R.drawable.ic_search);
        // Toggles the search card. Closing it clears the text, resets paging and reloads the
        // unfiltered list, as back does.
        imageView_sub.setOnClickListener(v -> {
            if (card_search.getVisibility() == View.VISIBLE) {
                edt_search.setText("");
                page_no = 0;
                card_search.setVisibility(View.GONE);
                getPosts();
            } else {
                card_search.setVisibility(View.VISIBLE);
            }
        });
        // Starting again at page 1 makes the response replace the current list with the results
        // for the typed search text.
        findViewById(R.id.btsearch).setOnClickListener(view -> {
            page_no = 0;
            getPosts();
        });
        final AppCompatImageView imageView = findViewById(R.id.imageView7);
        imageView.setImageResource(R.drawable.ic_more_vert);
        imageView.setOnClickListener(view -> {
            final PopupMenu popup = new PopupMenu(this, imageView);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu, popup.getMenu());


            // Ticks the menu entry that matches the current sort so the popup reflects the active
            // order.
            if (sort.equals(Utils.SORTBY.LATEST)) {
                popup.getMenu().findItem(R.id.order_latest).setChecked(true);
            } else if (sort.equals(Utils.SORTBY.OLDEST)) {
                popup.getMenu().findItem(R.id.order_oldest).setChecked(true);
            } else if (sort.equals(Utils.SORTBY.MY_POSTS)) {
                popup.getMenu().findItem(R.id.order_my_post).setChecked(true);
            }


            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.order_my_post:
                        sort = Utils.SORTBY.MY_POSTS;
                        // Each sort change empties the list and rebuilds the adapter first, so
                        // posts from the previous order never mix with the new page 1.
                        resetList();
                        getPosts();
                        return true;
                    case R.id.order_latest:
                        sort = Utils.SORTBY.LATEST;
                        resetList();
                        getPosts();
                        return true;
                    case R.id.order_oldest:
                        sort = Utils.SORTBY.OLDEST;
                        resetList();
                        getPosts();
                        return true;
                    default:
                        // Any other item falls through to the activity's own option handling.
                        return super.onOptionsItemSelected(item);
                }
            });
            popup.show();
        });

        pref = getSharedPreferences(GlobalStuffs.PREFNAME, MODE_PRIVATE);
        login_type = pref.getString(GlobalStuffs.pref_login_type, "30");

        img_close = (AppCompatImageView) findViewById(R.id.img_close);
        rr_preview = (RelativeLayout) findViewById(R.id.rr_preview);
        card_search = (CardView) findViewById(R.id.card_search);
        edt_search = findViewById(R.id.edt_search);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(false);
        fab_add = (FloatingActionButton) findViewById(R.id.fab_add);
        fab_add.setOnClickListener(this);

        // The list and add button stay hidden until the terms are settled; the lines at the end of
        // onCreate show them again.
        recyclerView.setVisibility(View.GONE);
        fab_add.setVisibility(View.GONE);
        // Users without access still see the add button, greyed out; tapping it shows the
        // registration prompt in onClick.
        if (!GlobalStuffs.validatehasAccess(pref)) {
            fab_add.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.medium_grey)));
        }

        // Builds the first, empty adapter and scroll listener so the empty view shows before any
        // data arrives.
        resetList();

        img_close.setOnClickListener(this);

        viewPager =  findViewById(R.id.view_pager);
        // Starts the preview with no attachments; setPreview replaces it with one built for the
        // tapped post.
        myPagerPreview = new MyPagerPreview(PostActivity.this,new PostAttachments[0], true,null,null);


        swipeRefresh = findViewById(R.id.swipeRefresh);

        swipeRefresh.setOnRefreshListener(() -> {
            Log.e("swipeRefresh", "setOnRefreshListener");

            swipeRefresh.setRefreshing(true);
            // Dropping the list and resetting page_no makes the refresh fetch page 1, whose
            // response rebuilds the adapter.
            postslist = new ArrayList<PostModel>();

            page_no = 0;
            if (termsAgreed) {
                getPosts();
                recyclerView.setVisibility(View.VISIBLE);
                fab_add.setVisibility(View.VISIBLE);
            } else {
                getTerms();
            }
        });


        // Marks the terms as agreed without a terms request, so the feed is shown and loaded
        // straight away.
        termsAgreed = true;
        recyclerView.setVisibility(View.VISIBLE);
        fab_add.setVisibility(View.VISIBLE);
        getPosts();


    }

    /**
     * Deletes a post on the server with the stored token ("-" if none) and on success reloads the
     * feed from page 1; the loading dialog is cancelled whether the call succeeds or fails.
     */
    private void deletePOST(PostModel model, final int pos) {
        final AlertDialog loadingBar = Utils.getLoadingBar(this);
        ApiHelper.deletePost(model.getPost_id(), pref.getString(GlobalStuffs.PREFTOKEN, "-"), (success, msg) -> {
            if (success) {
                // Clearing and rebuilding the list before reloading removes the deleted post from
                // view at once rather than after the response.
                resetList();
                reloadData(pos);
                Toast.makeText(PostActivity.this, getResources().getString(R.string.post_deleted_successfully), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(PostActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
            loadingBar.cancel();
            loadingBar.setCancelable(true);
        });

    }

    /**
     * Restarts paging at page 1 with a fresh list and records the given position before loading.
     */
    private void reloadData(int pos) {
        page_no = 0;
        postslist = new ArrayList<>();
        this.removedPos = pos;
        getPosts();
    }

    /**
     * Empties the list in place and rebuilds the adapter, which also shows the empty-state view.
     */
    private void resetList() {
        page_no = 0;
        postslist.clear();
        setListview();
    }

    /**
     * Rebuilds the adapter from postslist, wiring taps, the delete menu and mention and hashtag
     * clicks, and installs the paging scroll listener; getPosts calls it after every page-one
     * response.
     */
    private void setListview() {


        // The empty-state view reflects the list at the moment the adapter is built, not later
        // appends.
        if (postslist.size() > 0) {
            findViewById(R.id.ll_empty).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
        }
        adapter = new PostAdapter(this, postslist, new PostAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PostModel model) {

                setPreview(model);
            }

            @Override
            public void onMenuClick(PostModel model, PostAdapter.MENUITEM menuitem, int position) {
                if (menuitem == PostAdapter.MENUITEM.DELETE) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(PostActivity.this);
                    View view = getLayoutInflater().inflate(R.layout.community_layout_delete, null);
                    builder.setView(view);
                    final AlertDialog alertDialogDocs = builder.create();
                    // The dialog is dismissed before the delete call starts, so a second tap
                    // cannot send it twice.
                    view.findViewById(R.id.bt_delete).setOnClickListener(v -> {
                        alertDialogDocs.cancel();
                        deletePOST(model, position);
                    });

                    view.findViewById(R.id.bt_cancel).setOnClickListener(v -> alertDialogDocs.cancel());
                    alertDialogDocs.show();
                }
            }
        }, new OnClickListener() {
            @Override
            public void onClickMention(SocialView view, CharSequence mention) {

                // A tapped mention becomes the search text, prefixed with "@", and the feed
                // restarts from page 1 with that filter; hashtags below do the same with "#".
                card_search.setVisibility(View.VISIBLE);
                edt_search.setText("@" + mention.toString());
                reloadData(0);
            }

            @Override
            public void onClickHastag(SocialView view, CharSequence hashtag) {
                Log.e("onClickHastag", " >>" + hashtag.toString());
                card_search.setVisibility(View.VISIBLE);
                edt_search.setText("#" + hashtag.toString());
                reloadData(0);
            }
        },login_type,pref);

        adapter.setToken(pref.getString(GlobalStuffs.PREFTOKEN, "-"));
        // Passes the current last-page state to the new adapter.
        adapter.setIsLastPage(isLastPage);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemViewCacheSize(50);
        recyclerView.setDrawingCacheEnabled(true);


        // the listener of an earlier call goes, so one listener runs per scroll
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();


                // Load the next page once the end of the list is reached
                if (!isLoading && !isLastPage) {

                    // Example: with 10 items loaded, the first visible at position 6 and 4 on
                    // screen, 6 + 4 >= 10 and 10 >= 10, so page 2 is requested. A first page of
                    // fewer than 10 items never triggers another request, and a position of -1
                    // while nothing is laid out is ignored.
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount
                            && pastVisibleItems >= 0
                            && totalItemCount >= Integer.valueOf(pagesize)) {
                        getPosts();
                    }
                }
            }
        });
    }

    /**
     * Opens the overlay with a pager built from the tapped post's attachments and hides the add
     * button.
     */
    private void setPreview(PostModel model) {

        rr_preview.setVisibility(View.VISIBLE);
        fab_add.hide();
        myPagerPreview = new MyPagerPreview(this,model.getAttachments(), true,null,model);

        final PagerIndicator pagerIndicator = findViewById(R.id.pagerIndicator1);
        // The indicator is set up only when there are attachments to count; the pager always gets
        // the new adapter and starts at the first item.
        if (model.getAttachments().length > 0) {
            pagerIndicator.setDefaultSelectedIndicatorSize(7f, 7f, PagerIndicator.Unit.DP);

            viewPager.setAdapter(myPagerPreview);
            pagerIndicator.setViewPager(viewPager, model.getAttachments());
        } else {
            viewPager.setAdapter(myPagerPreview);
        }
        viewPager.setCurrentItem(0);
    }

    /**
     * Swaps in an empty pager adapter before hiding the overlay, then shows the add button again.
     */
    private void closePreview() {
        myPagerPreview = new MyPagerPreview(this,new PostAttachments[0], true,null,null);
        viewPager.setAdapter(myPagerPreview);
        rr_preview.setVisibility(View.GONE);
        fab_add.show();
        viewPager.removeAllViews();
    }

    @Override
    public void onClick(View v) {

        // Dispatches the two views that use this activity as their click listener: the preview
        // close icon and the add button.
        switch (v.getId()) {
            case R.id.img_close:
                closePreview();
                break;
            case R.id.fab_add:

                if (GlobalStuffs.validatehasAccess(pref)) {
                    Intent i = new Intent(this, PostNewActivity.class);
                    startActivity(i);
                    Anim.bottomIn(this);

                } else {

                    // Falls back to login type "10" when none is stored.
                    GlobalStuffs.AlertRegisterComplete(this, pref.getString(GlobalStuffs.pref_login_type, "10"));

                }
                break;


        }
    }

    @Override
    public void onBackPressed() {
        Log.e("rr_preview", "> " + (rr_preview.getVisibility() == View.VISIBLE));

        // Back closes the preview first, then the search card, which reloads the unfiltered list
        // from page 1, and only then leaves the screen.
        if (rr_preview.getVisibility() == View.VISIBLE) {
            closePreview();
        } else if (card_search.getVisibility() == View.VISIBLE) {
            edt_search.setText("");
            page_no = 0;
            card_search.setVisibility(View.GONE);
            getPosts();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Requests the next page for the current sort and search and merges it into postslist; the
     * error callback undoes the page increment so a retry asks for the same page.
     */
    private void getPosts() {
        isLoading = true;

        page_no++;
        //Showing refresh animation before making http call
        swipeRefresh.setRefreshing(true);

        // The post id segment is added only when CGS.__POST_ID is set, and the search text is
        // URL-encoded; the token is masked before the URL is logged.
        String urlMain = CGS.getPostUrl + ((CGS.__POST_ID == null) ? "" : (CGS.__POST_ID + "/")) + "?&token=" + (pref.getString(GlobalStuffs.PREFTOKEN, "-")) + "&sort_type=" + sort +
                "&search=" + Uri.encode(edt_search.getText().toString()) + "&page=" + page_no;
        Log.d("cat", "urlLogin" + urlMain.replace("token=" + pref.getString(GlobalStuffs.PREFTOKEN, "-"), "token=***"));

        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.GET, urlMain,
                null, (JSONObject response) -> {
            Log.d("response", " " + response);
            ArrayList<PostModel> morelist = new ArrayList<>();
            try {


                // Without a total, record_count becomes the size before this page is added, so
                // after the append the size exceeds it and paging stops.
                if (!response.isNull("total")) {
                    record_count = response.getInt("total");
                } else {
                    record_count = postslist.size();
                    adapter.setIsLastPage(true);
                }
                Gson gson = new GsonBuilder()
                        .setPrettyPrinting()
                        .create();
                // A response with no data array is parsed as a single post object.
                if (!response.isNull("data")) {
                    JSONArray jsonArray = response.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject postJson = jsonArray.getJSONObject(i);
                        PostModel post = gson.fromJson(postJson.toString(), PostModel.class);
                        morelist.add(post);
                    }
                } else {
                    PostModel post = gson.fromJson(response.toString(), PostModel.class);
                    morelist.add(post);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("pat", "erorr" + e);
            }

            // Page 1 replaces everything loaded before, such as results for an older search or
            // sort.
            if (page_no == 1) {
                postslist = new ArrayList<PostModel>();
            }
            postslist.addAll(morelist);
            isLoading = false;
            // Example: a total of 23 with pages of 10 leaves isLastPage false after 10 and 20
            // posts and makes it true once 23 are loaded.
            isLastPage = (record_count <= postslist.size());
            Log.e("isLastPage", isLastPage + "");
            adapter.setIsLastPage(isLastPage);
            adapter.notifyDataSetChanged();

            swipeRefresh.setRefreshing(false);
            Log.e("COUNT", adapter.getItemCount() + "");
            // A first page also rebuilds the adapter over the new list and refreshes the
            // empty-state view.
            if (page_no == 1) {
                setListview();
            }
        }, error -> {
            page_no--;
            isLoading = false;
            error.printStackTrace();
            Log.d("SendPatch", "error");
            try {
                Log.d("postPatch ", "error\n" + error.hashCode());
                swipeRefresh.setRefreshing(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
        // Ten-second timeout, one retry, backoff multiplier 1.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        AppController.getInstance().addToRequestQueue(postRequest, "api");
    }

    /**
     * Asks the server for the terms in the stored language; a null terms field counts as already
     * agreed, otherwise the text and its version go to the agreement dialog.
     */
    private void getTerms() {

        String urlMain = CGS.getTermsUrl + "?&token=" + (pref.getString(GlobalStuffs.PREFTOKEN, "_")) + "&language=" + (pref.getString(GlobalStuffs.PREFLANGID, "0"));
        Log.d("cat", "url" + urlMain.replace("token=" + pref.getString(GlobalStuffs.PREFTOKEN, "_"), "token=***"));

        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.GET, urlMain,
                null, response -> {
            Log.d("response", " " + response);

            try {


                if (response.getBoolean("status")) {

                    if (response.isNull("terms")) {

                        termsAgreed = true;
                        recyclerView.setVisibility(View.VISIBLE);
                        fab_add.setVisibility(View.VISIBLE);

                    } else {

                        AlertDialogTerms(response.getString("terms"), response.getInt("version"));
                    }

                } else {


                    // Errors may come under either "msg" or "message"; an invalid-token value in
                    // either goes to GlobalStuffs.InvalidToken instead of a toast.
                    if (!response.isNull("msg")) {
                        if (response.getString("msg").contentEquals(GlobalStuffs.Invalid_Token)) {
                            GlobalStuffs.InvalidToken(this);
                        } else {

                            Toast.makeText(this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                        }

                    }


                    if (!response.isNull("message")) {
                        if (response.getString("message").contentEquals(GlobalStuffs.Invalid_Token)) {
                            GlobalStuffs.InvalidToken(this);
                        } else {
                            Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    }


                }
            } catch (JSONException e) {

                e.printStackTrace();
                Log.d("pat", "erorr" + e);

            }
        }, error -> {

            // On a network error only the refresh spinner is stopped; the list stays hidden.
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }

        });
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        AppController.getInstance().addToRequestQueue(postRequest, "api");
    }

    /**
     * Shows the HTML terms in a dialog that cannot be dismissed by tapping outside: agreeing sends
     * the version to the server, cancelling closes the activity.
     */
    private void AlertDialogTerms(String terms, final int version) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getResources().getString(R.string.terms_conditions));


        alertDialog.setMessage(Html.fromHtml(terms));

        alertDialog.setPositiveButton(R.string.i_agree, (dialog, which) -> {
            dialog.dismiss();
            updateTerms(version);

        });

        alertDialog.setNegativeButton(R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
            finish();
        });

        AlertDialog alert = alertDialog.create();

        alert.show();
    }

    /**
     * Sends the agreed terms version as a JSON body in a POST to the terms URL; a true status
     * shows the list and the add button.
     */
    private void updateTerms(final int version) {

        String urlMain = CGS.getTermsUrl + "?&token=" + (pref.getString(GlobalStuffs.PREFTOKEN, "-"));
        Log.d("cat", "url" + urlMain.replace("token=" + pref.getString(GlobalStuffs.PREFTOKEN, "-"), "token=***"));
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("version", version);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, urlMain,
                jsonObject, response -> {
            Log.d("response", " " + response);

            try {


                if (response.getBoolean("status")) {

                    termsAgreed = true;
                    recyclerView.setVisibility(View.VISIBLE);
                    fab_add.setVisibility(View.VISIBLE);

                }
            } catch (JSONException e) {

                e.printStackTrace();
                Log.d("pat", "erorr" + e);

            }
        }, error -> {

        });
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        AppController.getInstance().addToRequestQueue(postRequest, "api");
    }


    /**
     * Callbacks that PostAdapter gets for taps on mentions and hashtags inside post text;
     * setListview turns each into a filtered search.
     */
    public interface OnClickListener {
        void onClickMention(SocialView view, CharSequence mention);

        void onClickHastag(SocialView view, CharSequence hashtag);
    }
}
