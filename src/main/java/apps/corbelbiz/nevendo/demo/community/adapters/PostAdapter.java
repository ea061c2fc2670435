/*
 * Binds PostModel rows for the post list. Tags in the text go to the activity's tag listener,
 * while image taps and Delete go to the OnItemClickListener. The comments link and the Report item
 * first write their target into CGS statics and then start their activity, which reads them. The
 * adapter holds the caller's own list, so the caller changes it and notifies the adapter.
 */
package apps.corbelbiz.nevendo.demo.community.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import apps.corbelbiz.nevendo.demo.GS;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.community.CGS;
import apps.corbelbiz.nevendo.demo.community.PostActivity;
import apps.corbelbiz.nevendo.demo.community.PostCommentsActivity;
import apps.corbelbiz.nevendo.demo.community.PostReportActivity;
import apps.corbelbiz.nevendo.demo.community.lib.MyPagerPreview;
import apps.corbelbiz.nevendo.demo.community.lib.PagerIndicator;
import apps.corbelbiz.nevendo.demo.community.lib.tags.SocialTextView;
import apps.corbelbiz.nevendo.demo.community.models.PostModel;

import java.util.ArrayList;

/**
 * The rows of the post list: author, text with tappable tags, images, the comments link, and a
 * menu to delete one's own post or report another's.
 */
public class PostAdapter extends RecyclerView.Adapter<PostAdapter.Holder> {

    public enum MENUITEM {DELETE, REPORT}

    public interface OnItemClickListener {
        void onItemClick(PostModel model);

        void onMenuClick(PostModel model, MENUITEM menuitem, int position);
    }

    private final Activity activity;
    private final ArrayList<PostModel> list;
    private final OnItemClickListener listener;
    private final PostActivity.OnClickListener tagListener;
    private final SharedPreferences pref;
    private String token;
    private boolean isLastPage;

    public PostAdapter(Activity activity, ArrayList<PostModel> list, OnItemClickListener listener,
                       PostActivity.OnClickListener tagListener, String loginType, SharedPreferences pref) {
        this.activity = activity;
        this.list = list;
        this.listener = listener;
        this.tagListener = tagListener;
        this.pref = pref;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setIsLastPage(boolean isLastPage) {
        this.isLastPage = isLastPage;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.row_post, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder h, int position) {
        PostModel m = list.get(position);
        PostModel.User u = m.getAuthor();
        h.tv_title.setText(m.getPost_title());
        // Hidden for a null or empty title, which is what this app's new posts send.
        h.tv_title.setVisibility(m.getPost_title() == null || m.getPost_title().isEmpty() ? View.GONE : View.VISIBLE);
        h.tv_desc.setText(m.getPost_description());
        // Listeners are set again on every bind so a recycled row reports taps for the post it now
        // shows.
        h.tv_desc.setOnHashtagClickListener((view, tag) -> tagListener.onClickHastag(view, tag));
        h.tv_desc.setOnMentionClickListener((view, tag) -> tagListener.onClickMention(view, tag));
        CGS.showAuthor(u, h.tv_user_name, h.img_user, activity);
        // The date, then ", " and the author's state when there is one; without a state only the
        // date shows.
        h.tv_user_sub.setText(CGS.string2dateStrPost(activity, m.getCreated_at()) + (u.getFarmer_state() != null ? (", " + u.getFarmer_state()) : ""));
        h.imguser_rank.setText(CGS.getRank(u, activity));

        // With no attachments the pager area is hidden, though the pager still gets an adapter.
        // getAttachments must not return null here.
        h.rr_attachments.setVisibility(m.getAttachments().length > 0 ? View.VISIBLE : View.GONE);
        // Tapping any image reports the whole post to the item listener.
        h.view_pager.setAdapter(new MyPagerPreview(activity, m.getAttachments(), false, v -> listener.onItemClick(m), m));
        h.pagerIndicator.setDefaultSelectedIndicatorSize(7, 7, PagerIndicator.Unit.DP);
        h.pagerIndicator.setViewPager(h.view_pager, m.getAttachments());

        // The plural form is chosen by the count, which is also passed as the format argument.
        h.tv_comments.setText(activity.getResources().getQuantityString(R.plurals.comments_count, m.getComments_count(), m.getComments_count()));
        h.ll_action.setOnClickListener(v -> {
            // Sets what PostCommentsActivity reads: this post, COMMENT_ID 0 so it shows the post's
            // own comments rather than replies, and page 1.
            CGS.POST_ID = m.getPost_id();
            CGS.POST_MODEL = m;
            CGS.COMMENT_ID = 0;
            CGS.COMMENT_MODEL = null;
            CGS.COMMENT_PAGE = 1;
            activity.startActivity(new Intent(activity, PostCommentsActivity.class));
        });

        // Decided once per bind: one's own post offers Delete, anyone else's offers Report.
        boolean mine = GS.isPostAuthor(u, pref);
        h.img_more.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(activity, h.img_more);
            popup.getMenu().add(mine ? R.string.delete : R.string.report);
            popup.setOnMenuItemClickListener(item -> {
                if (mine) {
                    // The position is read at click time because the row may have moved since it
                    // was bound; removing the post is left to the listener.
                    listener.onMenuClick(m, MENUITEM.DELETE, h.getAdapterPosition());
                } else {
                    // The report target for PostReportActivity; comment id 0 marks it as a post
                    // report.
                    CGS.REPORT_TYPE = CGS.REPORT_POST;
                    CGS.REPORT_POST_ID = m.getPost_id();
                    CGS.REPORT_COMMENT_ID = 0;
                    activity.startActivity(new Intent(activity, PostReportActivity.class));
                }
                // Returning true marks the click as handled.
                return true;
            });
            popup.show();
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final SocialTextView tv_title, tv_desc;
        final AppCompatTextView tv_user_name, tv_user_sub, imguser_rank, tv_comments;
        final AppCompatImageView img_user;
        final View ll_action, img_more;
        final RelativeLayout rr_attachments;
        final PagerIndicator pagerIndicator;
        final ViewPager view_pager;

        Holder(View v) {
            super(v);
            tv_title = v.findViewById(R.id.tv_title);
            tv_desc = v.findViewById(R.id.tv_desc);
            tv_user_name = v.findViewById(R.id.tv_user_name);
            tv_user_sub = v.findViewById(R.id.tv_user_sub);
            imguser_rank = v.findViewById(R.id.imguser_rank);
            tv_comments = v.findViewById(R.id.tv_comments);
            img_user = v.findViewById(R.id.img_user);
            ll_action = v.findViewById(R.id.ll_action);
            img_more = v.findViewById(R.id.img_more);
            rr_attachments = v.findViewById(R.id.rr_attachments);
            pagerIndicator = v.findViewById(R.id.pagerIndicator);
            view_pager = v.findViewById(R.id.view_pager);
        }
    }
}
