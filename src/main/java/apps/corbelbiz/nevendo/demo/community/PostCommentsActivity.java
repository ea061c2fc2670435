/*
 * Shows the comment thread of one post, or the replies under one comment, chosen by the static
 * CGS.POST_ID, COMMENT_ID and COMMENT_PAGE values. A preview of the post or parent comment sits
 * above a RecyclerView of comments. getComments fetches one page with Volley, reverses it into
 * list, works out how many comments remain and hands both to the adapter. It runs on create, on
 * swipe refresh, from the adapter's refresh callback, after a successful post, and from a timer
 * that onResume starts and onPause cancels. The reply draft's text and picked image are mirrored
 * into CGS.COMMENT_REPLY_TEXT and CGS.COMMENT_REPLY_IMAGE so that onResume can restore them, and
 * postComment sends them as a multipart request.
 */
package apps.corbelbiz.nevendo.demo.community;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import apps.corbelbiz.nevendo.demo.AppController;
import apps.corbelbiz.nevendo.demo.GS;
import apps.corbelbiz.nevendo.demo.GSC;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.UtilsFile;
import apps.corbelbiz.nevendo.demo.community.adapters.PostCommentAdapter;
import apps.corbelbiz.nevendo.demo.community.lib.MyPagerPreview;
import apps.corbelbiz.nevendo.demo.community.lib.PagerIndicator;
import apps.corbelbiz.nevendo.demo.community.lib.tags.SocialTextView;
import apps.corbelbiz.nevendo.demo.community.models.PostCommentModel;
import apps.corbelbiz.nevendo.demo.community.models.PostModel;
import apps.corbelbiz.nevendo.demo.lib.RoundCornersTransformation;
import apps.corbelbiz.nevendo.demo.lib.VolleyMultipartRequest;
import apps.corbelbiz.nevendo.demo.lib.VolleySingleton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network callbacks and UI handlers write the same package-private fields; list is replaced as a
 * whole instead of edited in place, and the adapter sees a new list only when getComments assigns
 * adapter.list.
 */
public class PostCommentsActivity extends AppCompatActivity  {


    RecyclerView recyclerView;
    /**
     * Swipe refresh and each fetch response assign a new instance here, so never hold on to an old
     * reference expecting it to update.
     */
    ArrayList<PostCommentModel> list = new ArrayList<>();

    PostCommentAdapter adapter;


    AppCompatEditText edt_reply;

    SwipeRefreshLayout swipeRefresh;

    /**
     * setTimer creates a new Timer on each onResume and onPause cancels it, so at most one timer
     * runs while the screen is in front.
     */
    Timer timer;
    /**
     * Number of comments beyond the pages loaded so far, derived from the paging fields of the
     * last response; 0 on the last page.
     */
    int count_remain = 0;
    int current_page = 1;

    /**
     * 0 means the post's top-level comments; any other value means replies under that comment,
     * added to the fetch URL and sent as comment_parent when posting.
     */
    int COMMENT_ID = 0;
    int COMMENT_PAGE = 1;
    Activity _activity = this;
    AppCompatImageView img_comment;
    AppCompatImageView img_pick;
    AppCompatImageView img_delete;
    /**
     * Set only on the camera path; getByteData reads it as the content type of the uploaded file
     * part.
     */
    String mimetype;
    /**
     * For the camera, this is the MediaStore entry the camera app writes into, which
     * onActivityResult reads back under request code 2001.
     */
    public Uri fileUri;
    /**
     * Pending attachment for the next post; a non-null value lets the post button send even when
     * the text is empty.
     */
    Bitmap bitmap;
    RelativeLayout rr_img_comment_post;
    /**
     * Corner radius passed to getRoundedCornerBitmap for the reply thumbnail.
     */
    int borders = 100;

    LinearLayout ll_preview;
    LinearLayout llbottom;
    /**
     * Defaults to "30" when the preference is missing; passed to the adapter and to the
     * registration prompt.
     */
    String login_type = "30";
    boolean profile_status = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_activity_post_comments);

        AppCompatTextView tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setText(getResources().getString(R.string.comments));
        AppCompatImageView ivleftIcon = findViewById(R.id.ivleftIcon);
        ivleftIcon.setOnClickListener(view -> onBackPressed());
        // pref must be assigned before the adapter, getComments and setCreateComment below read
        // it.
        pref = getSharedPreferences(GlobalStuffs.PREFNAME, 0);

        llbottom = findViewById(R.id.llbottom);
        img_comment = findViewById(R.id.img_comment);
        img_pick = findViewById(R.id.img_pick);
        img_delete = findViewById(R.id.img_delete);
        rr_img_comment_post = findViewById(R.id.rr_img_comment_post);
        edt_reply = findViewById(R.id.edt_reply);

        login_type = pref.getString(GlobalStuffs.pref_login_type, "30");
        profile_status = pref.getBoolean(GlobalStuffs.pref_login_profile_status, true);

        recyclerView = findViewById(R.id.recycler);

        // The adapter receives the session token, author id, login type and access flags so its
        // rows can act on their own and call back through setOnRefreshListener.
        adapter = new PostCommentAdapter(this, list, pref.getString(GlobalStuffs.PREFTOKEN, ""), GS.getAuthorID(pref),
                login_type, profile_status,pref);

        recyclerView.setAdapter(adapter);

        swipeRefresh = findViewById(R.id.swipeRefresh);
        // Only the local list is cleared here; the adapter keeps showing its old rows until the
        // response assigns adapter.list.
        swipeRefresh.setOnRefreshListener(() -> {

            swipeRefresh.setRefreshing(true);
            list = new ArrayList<>();
            getComments(CGS.POST_ID, COMMENT_ID, COMMENT_PAGE, 0);

        });

        // The thread ids are copied out of CGS before the first fetch because every later fetch
        // and post reads these fields. pos 0 targets the first row.
        COMMENT_ID = CGS.COMMENT_ID;
        COMMENT_PAGE = CGS.COMMENT_PAGE;
        getComments(CGS.POST_ID, COMMENT_ID, COMMENT_PAGE, 0);


        // The adapter passes a row position; refreshData re-fetches, and the response re-binds
        // that row with notifyItemChanged.
        adapter.setOnRefreshListener(pos -> {
            Log.e("setOnRefreshListener", " " + pos);
            refreshData(pos);
        });


        setCreateComment();

        ll_preview = findViewById(R.id.ll_preview);
        // A parent comment takes precedence over the post when both are set; if neither is set the
        // preview stays empty. Volley delivers responses on the main thread, so a fetch response
        // cannot reach setCommentDetails before ll_preview is assigned above.
        if (CGS.COMMENT_ID != 0 && CGS.COMMENT_MODEL != null) {
            setCommentDetails(CGS.COMMENT_MODEL);
        } else if (CGS.POST_ID != 0 && CGS.POST_MODEL != null) {
            setPostDetails();

        }


        // Tapping the thumbnail or the pick icon both open the camera/gallery chooser.
        img_comment.setOnClickListener(v -> showAlert());
        img_pick.setOnClickListener(v -> showAlert());
        // The CGS copy must be cleared as well, or setReplyImage in onResume would bring the
        // removed image back.
        img_delete.setOnClickListener(v -> {
            rr_img_comment_post.setVisibility(View.GONE);
            bitmap = null;
            img_comment.setImageBitmap(null);
            fileUri = null;
            CGS.COMMENT_REPLY_IMAGE = null;
        });

        // Restores a draft image left from a previous visit; onResume repeats this through
        // setReplyImage.
        if (CGS.COMMENT_REPLY_IMAGE != null)
            bitmap = CGS.COMMENT_REPLY_IMAGE;

        if (adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }


    /**
     * Builds a read-only header from CGS.POST_MODEL using the feed's row layout, hiding its action
     * row and menu. The caller checks that the model is non-null, and getAttachments() must return
     * an array here because its length is read.
     */
    private void setPostDetails() {
        PostModel m = CGS.POST_MODEL;

        LayoutInflater inflater = getLayoutInflater();

        View convertView = inflater.inflate(R.layout.row_post, null);
        SocialTextView tv_title = convertView.findViewById(R.id.tv_title);
        tv_title.setText(m.getPost_title());
        SocialTextView tv_desc = convertView.findViewById(R.id.tv_desc);

        tv_desc.setText(m.getPost_description());

        PostModel.User u = m.getAuthor();
        AppCompatTextView tv_user_name = convertView.findViewById(R.id.tv_user_name);

        tv_user_name.setText(CGS.getFarmerName(u));
        tv_user_name.setOnClickListener(v ->
                CGS.showUserDetailsDialog(u,  this));

        AppCompatTextView tv_user_sub = convertView.findViewById(R.id.tv_user_sub);
        // Date text, followed by ", " and the author's state only when the state is non-null.
        String sub = CGS.string2dateStrPost(this,m.getCreated_at()) + (u.getFarmer_state() != null ? (", " + u.getFarmer_state()) : "");
        tv_user_sub.setText(sub);

        AppCompatTextView imguser_rank = convertView.findViewById(R.id.imguser_rank);
        imguser_rank.setText(CGS.getRank(u, this));

        AppCompatImageView img_user = convertView.findViewById(R.id.img_user);
        if (u.getFarmer_image() != null) {
            Picasso.get().load(u.getFarmer_image()).into(img_user);
        } else {
            Picasso.get().load(R.drawable.pfnoimage).into(img_user);
        }

        convertView.findViewById(R.id.ll_action).setVisibility(View.GONE);
        convertView.findViewById(R.id.img_more).setVisibility(View.GONE);

        MyPagerPreview adapter = new MyPagerPreview(this, m.getAttachments(), false, null, m);

        RelativeLayout rr_attachments = convertView.findViewById(R.id.rr_attachments);
        PagerIndicator pagerIndicator = convertView.findViewById(R.id.pagerIndicator);
        ViewPager view_pager = convertView.findViewById(R.id.view_pager);

        // The attachment pager is shown only when there are attachments, but it gets the adapter
        // in both cases.
        rr_attachments.setVisibility(m.getAttachments().length > 0 ? View.VISIBLE : View.GONE);
        if (m.getAttachments().length > 0) {
            pagerIndicator.setDefaultSelectedIndicatorSize(7, 7, PagerIndicator.Unit.DP);

            view_pager.setAdapter(adapter);
            pagerIndicator.setViewPager(view_pager, m.getAttachments());
        } else {
            view_pager.setAdapter(adapter);
        }

        ll_preview.addView(convertView);
    }


    /**
     * Replaces the header with the parent comment. It is called from onCreate with
     * CGS.COMMENT_MODEL and again from each fetch response that carries "main"; removeAllViews
     * keeps repeated calls from stacking rows. The reply link, reply icon, separator, spacing and
     * menu are hidden so the header only shows the comment and its like control.
     */
    private void setCommentDetails(PostCommentModel m) {


        LayoutInflater inflater = getLayoutInflater();

        View convertView = inflater.inflate(R.layout.row_comment, null);
        AppCompatTextView tv_description = convertView.findViewById(R.id.tv_description);
        tv_description.setText(m.getComment_description());

        PostModel.User u = m.getAuthor();

        AppCompatTextView tv_user_name = convertView.findViewById(R.id.tv_user_name);

        tv_user_name.setText(CGS.getFarmerName(u));
        tv_user_name.setOnClickListener(v ->
                CGS.showUserDetailsDialog(u, this));

        AppCompatTextView tv_time = convertView.findViewById(R.id.tv_time);
        tv_time.setText(CGS.getCreatedTime(m.getCreated_at(this)));
        tv_time.setOnClickListener(v -> {
            CGS.AlertTimeDisplay(m.getCreated_at(this), PostCommentsActivity.this);
        });

        AppCompatTextView tv_like = convertView.findViewById(R.id.tv_like);
        AppCompatTextView tv_like_count = convertView.findViewById(R.id.tv_like_count);
        // The header's like control keeps its count up to date locally; the list below is not
        // refreshed by it.
        setLiked(m, tv_like, tv_like_count);

        AppCompatImageView img_comment = convertView.findViewById(R.id.img_comment);
        // A comment has at most one attachment object here; its image is loaded with rounded
        // corners and opens full size on tap.
        if (m.getAttachments() != null) {
            img_comment.setVisibility(View.VISIBLE);
            Picasso.get().load(m.getAttachments().getComment_attachment_name())
                    .transform(new RoundCornersTransformation(100, 0, true, true)).into(img_comment);
            img_comment.setOnClickListener(v -> {
                GlobalStuffs.AlertImageView(this, m.getAttachments().getComment_attachment_name());
            });
        } else {
            img_comment.setVisibility(View.GONE);
        }

        AppCompatImageView img_user = convertView.findViewById(R.id.img_user);
        if (u.getFarmer_image() != null) {
            Picasso.get().load(u.getFarmer_image()).into(img_user);
        } else {
            Picasso.get().load(R.drawable.pfnoimage).into(img_user);
        }



        convertView.findViewById(R.id.img_more).setVisibility(View.GONE);

        convertView.findViewById(R.id.tv_reply).setVisibility(View.GONE);
        convertView.findViewById(R.id.reply_icon).setVisibility(View.GONE);
        convertView.findViewById(R.id.seperator).setVisibility(View.GONE);
        convertView.findViewById(R.id.spacing).setVisibility(View.GONE);


        ll_preview.removeAllViews();
        ll_preview.addView(convertView);
    }

    /**
     * Styles the like label from is_liked and binds the tap. A tap sends action 10 when not liked
     * and 20 when liked, flips the flag and count locally without waiting for the request, then
     * calls itself again to restyle the label. Example: is_liked 0 with 5 likes sends 10, then
     * becomes is_liked 1, shows 6 and the "liked" style.
     */
    private void setLiked(PostCommentModel m, AppCompatTextView tv_like, AppCompatTextView tv_like_count) {
        if (m.getIs_liked() > 0) {
            tv_like.setText(getResources().getString(R.string.liked));
            tv_like.setTypeface(null, Typeface.BOLD);

            tv_like.setTextColor(getResources().getColor(R.color.comment_action_selected));
        } else {
            tv_like.setText(getResources().getString(R.string.like));
            tv_like.setTypeface(null, Typeface.NORMAL);

            tv_like.setTextColor(getResources().getColor(R.color.comment_action));
        }

        tv_like.setOnClickListener(v -> {
            ApiHelper.setLikeComment(m.getComment_post_id(), m.getComment_id(),
                    m.getIs_liked() == 0 ? 10 : 20, pref.getString(GlobalStuffs.PREFTOKEN, ""));
            // Toggles 0 to 1; any non-zero value becomes 0.
            m.setIs_liked(m.getIs_liked() == 0 ? 1 : 0);
            m.setLikes_count(m.getLikes_count() + (m.getIs_liked() == 0 ? -1 : 1));
            tv_like_count.setText(String.valueOf(m.getLikes_count()));
            setLiked(m, tv_like, tv_like_count);

        });

    }



    /**
     * Changes only this field; CGS.COMMENT_ID is not updated, but the next fetch and post use the
     * new id.
     */
    public void setCommentId(int commentId) {

        this.COMMENT_ID = commentId;
    }


    /**
     * Redraws the current rows at once, then re-fetches; pos is forwarded so the response re-binds
     * that row.
     */
    private void refreshData(int pos) {


        adapter.notifyDataSetChanged();

        getComments(CGS.POST_ID, COMMENT_ID, COMMENT_PAGE, pos);
    }

    /**
     * Without access, the input is disabled, the pick icon and post button are greyed, and no text
     * watcher is attached, so nothing is saved as a draft. With access, each edit is copied to
     * CGS.COMMENT_REPLY_TEXT.
     */
    private void setCreateComment() {
        if(!GlobalStuffs.validatehasAccess(pref)){
            edt_reply.setEnabled(false);
            ImageViewCompat.setImageTintList(img_pick, ColorStateList.valueOf(ContextCompat.getColor(this,R.color.medium_grey)));
            ((MaterialButton) findViewById(R.id.btpost)).setBackgroundColor(getResources().getColor(R.color.medium_grey));
        }else{
            edt_reply.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    CGS.COMMENT_REPLY_TEXT = editable.toString();

                }
            });
        }


        // Access is checked again at tap time because the button stays clickable even when greyed;
        // without access it shows the registration prompt instead of posting.
        findViewById(R.id.btpost).setOnClickListener(v -> {

            if(!GlobalStuffs.validatehasAccess(pref)){
                edt_reply.setEnabled(false);
                GlobalStuffs.AlertRegisterComplete(this,login_type);
                return;
            }
            String val = edt_reply.getText().toString();
            Log.e("POST", " " + val);
            // Sends only if there is text or an image. The pending image is cleared at once,
            // before the request finishes; postComment holds its own bitmap argument, so the
            // request still carries it.
            if (!val.contentEquals("") || bitmap != null) {
                postComment(CGS.POST_ID, COMMENT_ID, val, pref.getString(GlobalStuffs.PREFTOKEN, ""), bitmap);
                bitmap = null;
                CGS.COMMENT_REPLY_IMAGE = null;
                setReplyImage();
            }
            // The input and draft are cleared even when nothing was sent.
            GlobalStuffs.hideKeyboard(this);
            edt_reply.setText("");
            CGS.COMMENT_REPLY_TEXT = "";
        });


    }


    // Reloads the comments every 30 seconds while the screen is in the foreground
    private void setTimer() {

        // The task runs on the Timer's own thread with no initial delay, so each onResume fetches
        // at once on top of the onCreate fetch; getComments only builds and queues the request,
        // and Volley delivers its callbacks on the main thread.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                getComments(CGS.POST_ID, COMMENT_ID, COMMENT_PAGE, 0);

            }
        }, 0, 30000);
    }


    /**
     * Restores the draft after starting the timer. Setting the text fires the watcher, which
     * writes the same value back to CGS.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setTimer();
        setReplyText();
        setReplyImage();
    }

    private void setReplyText() {

        edt_reply.setText(CGS.COMMENT_REPLY_TEXT);
    }

    /**
     * Reads the image from CGS, so after each call the field matches the shared draft, and it
     * shows a rounded thumbnail or hides the container.
     */
    private void setReplyImage() {
        bitmap = CGS.COMMENT_REPLY_IMAGE;
        if (bitmap != null) {
            img_comment.setImageBitmap(GlobalStuffs.getRoundedCornerBitmap(bitmap, borders));
            rr_img_comment_post.setVisibility(View.VISIBLE);
        } else {
            img_comment.setImageBitmap(null);
            rr_img_comment_post.setVisibility(View.GONE);
        }
    }

    /**
     * A cancelled Timer cannot be rescheduled, which is why setTimer creates a new one on each
     * resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (timer != null)
            timer.cancel();
    }


    @Override
    protected void onDestroy() {
        // Cancelling a Timer that onPause already cancelled has no effect; the adapter's image
        // cache is also released here.
        if (timer != null)
            timer.cancel();

        if (adapter != null)
            adapter.clearPicCache();

        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-back animation after the activity finishes.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }




    SharedPreferences pref;

    /**
     * Builds the URL from the post id, adds "/<comment_id>" when replies are wanted, then the
     * token and page. Example: post 12, comment 45, page 1 gives getCommentUrl(12) +
     * "/45?token=…&page=1"; with comment 0 the "/45" part is left out. The GET sends an empty JSON
     * body.
     */
    public void getComments(int post_id, int comment_id, int page, final int pos) {


        String url = CGS.getCommentUrl(post_id);

        if (comment_id != 0) {
            url = url + "/" + comment_id;
        }
        url = url + "?token=" + pref.getString(GlobalStuffs.PREFTOKEN, "") + "&page=" + page;


        Log.d("cat", "urlLogin" + url);
        JSONObject jsonBody = new JSONObject();

        Log.d("params", jsonBody.toString());
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url, jsonBody, response -> {

            Log.d("response", " " + response);


            try {
                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                // "main" carries the parent comment; when present it refreshes the header.
                if (!response.isNull("main")) {
                    setCommentDetails(gson.fromJson(response.getJSONObject("main").toString(), PostCommentModel.class));
                }
                JSONArray jsonArray = response.getJSONArray("data");

                // Inserted at the front, so the list ends up in reverse order of the response
                ArrayList<PostCommentModel> listtemp = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {

                    listtemp.add(0,gson.fromJson(jsonArray.getJSONObject(i).toString(), PostCommentModel.class));

                }

                // list is replaced only when "data" parses fully; a parsing exception leaves the
                // previous list and paging values in place.
                list = listtemp;

                current_page = response.getInt("current_page");
                int last_page = response.getInt("last_page");
                int per_page = response.getInt("per_page");
                int total = response.getInt("total");

                // Example: current_page 1, last_page 3, per_page 20, total 45 gives count_remain
                // 45 - 20 = 25; on the last page it is 0.
                if (current_page == last_page) {
                    count_remain = 0;
                } else {
                    count_remain = total - (current_page * per_page);

                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            // Whether the last row was visible is measured before the adapter gets the new list,
            // so it reflects what the user was looking at; only then does the view scroll to the
            // new last row.
            LinearLayoutManager layoutManager  = null;
                boolean is_bottom = false;
               try {
                      layoutManager  = ((LinearLayoutManager) recyclerView.getLayoutManager());
                    Log.e("BIBIN LKJ", "" + layoutManager.findLastVisibleItemPosition());
                    is_bottom = (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() -1);
                }catch (Exception e){e.printStackTrace();}


                boolean finalIs_bottom = is_bottom;

                adapter.list = list;
                adapter.setCountRemaining(count_remain, current_page);

                LinearLayoutManager finalLayoutManager = layoutManager;
                // The response already arrives on the main thread, so runOnUiThread runs this
                // block immediately.
                runOnUiThread(() -> {

                    adapter.notifyDataSetChanged();

                    // notifyItemChanged and the scroll happen only when pos is within the new item
                    // count; with pos 0 that means any non-empty list.
                    if (pos < adapter.getItemCount()) {
                        adapter.notifyItemChanged(pos);

                        if (finalIs_bottom) {
                            try {
                                finalLayoutManager.scrollToPosition(adapter.getItemCount() -1);
                            }catch (Exception e){e.printStackTrace();}

                        }
                        Log.e("CHNAGE POS", pos + " ");

                    }



                });

            swipeRefresh.setRefreshing(false);


        }, error -> {
            // On failure the list is left unchanged; the adapter is redrawn and the refresh
            // spinner is stopped.
            error.printStackTrace();

            adapter.notifyDataSetChanged();
            swipeRefresh.setRefreshing(false);

        }) {

        };
        // 10 second timeout, one retry, backoff multiplier 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(request, "api");
    }


    /**
     * Does nothing without access; otherwise shows a chooser whose options close the dialog before
     * starting the camera or gallery intent.
     */
    private void showAlert() {

            if(! GlobalStuffs.validatehasAccess(pref))
            return;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            LayoutInflater inflater = this.getLayoutInflater();
            View convertView = inflater.inflate(R.layout.community_layout_capture_photo, null);
            builder.setView(convertView);
            AlertDialog alertDialog = builder.create();

            convertView.findViewById(R.id.ll_camera).setOnClickListener(v -> {
                alertDialog.cancel();
                cameraIntent();
            });
            convertView.findViewById(R.id.ll_gallery).setOnClickListener(v -> {
                alertDialog.cancel();
                galleryIntent();
            });
            alertDialog.show();


    }

    private void cameraIntent() {

        // A MediaStore entry is created first so the camera has a URI to write into; fileUri keeps
        // it for the 2001 result.
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

        fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        UtilsFile.cameraIntent(this, fileUri);
    }

    private void galleryIntent() {
        UtilsFile.galleryIntent(this);
    }


    /**
     * Handles only request code 10001. When its first permission is granted and storage writing is
     * allowed, it starts the same capture as cameraIntent with result code 2001; when writing is
     * not allowed it asks for storage permission; when denied it shows a toast. Other codes are
     * ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        Log.e("PERMISSION_CODE", " ->" + requestCode);




        if (requestCode == 10001) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e("CAmera Granted", "allowed");

                if (Utils.isWriteStorageAllowed(_activity)) {
                    Log.e("isWriteStorageAllowed", "allowed");
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    ContentValues values = new ContentValues(1);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

                    fileUri = _activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    // Lets the camera app read and write the MediaStore URI passed in
                    // EXTRA_OUTPUT.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(intent, 2001);
                } else {
                    Log.e("isWriteStorageAllowed", " not allowed");
                    Utils.requestStorageWritePermission(_activity, GSC.STORAGE_WRITE_PERMISSION_CODE);
                }


            } else {
                Toast.makeText(_activity, getResources().getString(R.string.permission_denied), Toast.LENGTH_LONG).show();

            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1000 is the gallery result with a data URI, 2001 the camera capture into fileUri, and
        // 2003 a cropped image passed through GlobalStuffs.CROPPED_BITMAP_BYTE_ARRAY; other codes
        // go to super. Each success stores the bitmap in both the field and CGS, then calls
        // setReplyImage.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK && null != data && data.getData() != null) {

            try {
                fileUri = data.getData();

                CGS.COMMENT_REPLY_IMAGE = bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                setReplyImage();


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 2001) {
            if (resultCode == Activity.RESULT_OK) {



                try {
                    // Only the camera path sets this, and it decides the content type of the
                    // uploaded part.
                    mimetype = "image/jpeg";

                    CGS.COMMENT_REPLY_IMAGE = bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), fileUri);
                    setReplyImage();


                } catch (Exception e) {
                    e.printStackTrace();

                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, getResources().getString(R.string.user_canceled_capture), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getResources().getString(R.string.failed_to_capture_image), Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == 2003 && resultCode == RESULT_OK) {
            if (GlobalStuffs.CROPPED_BITMAP_BYTE_ARRAY != null) {
                // decodeStream returns null for bytes it cannot decode, and setReplyImage then
                // hides the thumbnail as if no image had been picked.
                CGS.COMMENT_REPLY_IMAGE = bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(GlobalStuffs.CROPPED_BITMAP_BYTE_ARRAY));
                setReplyImage();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);

        }
    }


    /**
     * Sends a multipart POST with the token both in the query and as a form field. comment_parent
     * is added only for a positive parent id, and the image, if any, becomes part
     * "comment_files[0]".
     */
    private void postComment(int post_id, int parent_id, String comment_desc, String token, Bitmap bitmap) {




        String url = CGS.getCommentUrl(post_id);

        url = url + "?token=" + pref.getString(GlobalStuffs.PREFTOKEN, "");
        Log.d("cat", "urlLogin" + url);

        final VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseText) {

                        Log.e("response", responseText);
                        try {
                            JSONObject response = new JSONObject(responseText);

                            // A true status refreshes the list; otherwise the server's "message"
                            // or "msg" is shown, and if neither exists the list is refreshed
                            // anyway. A body that is not valid JSON is only logged.
                            if (!response.isNull("status") && response.getBoolean("status")) {
                                refreshData(0);
                            } else if (!response.isNull("message")) {
                                Toast.makeText(PostCommentsActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                            } else if (!response.isNull("msg")) {
                                Toast.makeText(PostCommentsActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                            } else {
                                refreshData(0);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, error -> {
            // The error body is decoded as UTF-8 and its "message" or "msg" is shown when present;
            // otherwise the error is only logged.
            String responseData = null;
            if (error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    responseData = new String(error.networkResponse.data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            if (responseData != null) {
                try {
                    JSONObject object = new JSONObject(responseData);
                    if (!object.isNull("message")) {
                        Toast.makeText(PostCommentsActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                        return;

                    } else if (!object.isNull("msg")) {
                        Toast.makeText(PostCommentsActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                        return;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
            Log.e("error response ", " " + error);



        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                params.put("comment_description", comment_desc);

                if (parent_id > 0) {
                    params.put("comment_parent", String.valueOf(parent_id));
                }



                return params;
            }


            @Override
            public Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();


                if (bitmap != null) {
                    // The file is named after the current time in milliseconds with a ".jpeg"
                    // suffix, and its content type is whatever mimetype holds when the body is
                    // built.
                    params.put("comment_files[" + 0 + "]", new DataPart(System.currentTimeMillis() + ".jpeg", FileUtils.bitMap2Bytes(bitmap), PostCommentsActivity.this.mimetype));
                }

                return params;
            }
        };
        // 5,000,000 ms timeout with one retry, so slow image uploads are not cut short; this
        // request goes through VolleySingleton, not AppController's queue.
        request.setRetryPolicy(new DefaultRetryPolicy(5000000, 1, 1.0f));
        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(request);
    }


}
