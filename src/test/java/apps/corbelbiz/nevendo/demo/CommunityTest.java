/*
 * Robolectric tests of the community feed against a stub server: paging, sorting, hashtag search,
 * posts with images, deletes, comments with replies and likes, and reports. Most tests call
 * copyDatabase and signIn, then reach the feed through openCommunity, which opens the home grid's
 * item and waits for posts. pickMenu chooses popup menu items by finding the newest window's
 * ListView through listIn. writePost drives the post writer and returns the new PostActivity that
 * the writer starts. Some checks skip the UI and ask the server directly, by URL, through
 * ApiHelper, or by reading its static fields with reflection.
 */
package apps.corbelbiz.nevendo.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.corbelbiz.nevendo.demo.community.ApiHelper;
import apps.corbelbiz.nevendo.demo.community.CGS;
import apps.corbelbiz.nevendo.demo.community.PostActivity;
import apps.corbelbiz.nevendo.demo.community.PostCommentsActivity;
import apps.corbelbiz.nevendo.demo.community.PostNewActivity;
import apps.corbelbiz.nevendo.demo.community.PostReportActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The community's posts, comments and replies, likes, reports. */
public class CommunityTest extends AppCase {

    /** The community as a user opens it: the home grid's Community item. */
    private static PostActivity openCommunity() {
        // A fresh home screen is built each time, so the feed opens with the current sign-in and
        // the feed's default order.
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        PostActivity posts = fromGrid(home, 14, PostActivity.class);
        assertTrue(waitFor(() -> count(posts, R.id.recycler) > 0));
        return posts;
    }

    /** Taps the anchor and, in the menu that pops up, the item of this title. */
    private static void pickMenu(View anchor, String title) {
        anchor.performClick();
        // Each popup menu is added as its own window, so the last view the window manager holds is
        // the menu that just opened.
        ShadowWindowManagerImpl windows = Shadow.extract(((Activity) anchor.getContext()).getWindowManager());
        ListView menu = listIn(windows.getViews().get(windows.getViews().size() - 1));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Matches each item by its toString against the title; if nothing matches, it fails
            // the test with the title named.
            if (menu.getAdapter().getItem(i).toString().equals(title)) {
                menu.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static ListView listIn(View v) {
        // Depth-first search that returns the first ListView found under v, or null.
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Writes a post from the list's button; the list opens again afresh. */
    private static PostActivity writePost(PostActivity posts, String text, Bitmap image) {
        // The writer is opened from the list's add button, so it starts from that list.
        posts.findViewById(R.id.fab_add).performClick();
        PostNewActivity writer = open(posts, PostNewActivity.class);
        ((EditText) writer.findViewById(R.id.edt_post)).setText(text);
        if (image != null) {
            // The image button opens a chooser dialog, and its gallery entry starts the pick
            // intent answered below.
            writer.findViewById(R.id.img_pick).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.ll_gallery).performClick();
            Intent pick = shadowOf(writer).getNextStartedActivity();
            // Serves the bitmap as PNG bytes from a content URI and returns that URI as the pick
            // result; the quality argument does not matter for PNG.
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.PNG, 100, png);
            Uri picked = Uri.parse("content://media/external/images/media/7");
            shadowOf(writer.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
            shadowOf(writer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
            // A picked image turns on the writer's preview.
            assertEquals(View.VISIBLE, writer.findViewById(R.id.rr_img_post).getVisibility());
        }
        writer.findViewById(R.id.bt_post).performClick();
        // Posting starts a new list screen instead of going back to the old one, so the caller
        // must use the list this returns.
        PostActivity again = open(writer, PostActivity.class);
        assertTrue(waitFor(() -> count(again, R.id.recycler) > 0));
        return again;
    }

    @Test
    public void browsePagesSortsAndSearchesATappedHashtag() {
        copyDatabase();
        signIn("1001", "482913");
        PostActivity posts = openCommunity();
        // The first page holds 10 posts.
        assertEquals(10, count(posts, R.id.recycler));
        assertEquals("Lost a blue badge holder near hall B.", text(bound(posts, R.id.recycler, 0), R.id.tv_desc));
        // the end of the list asks for the next page: 11 posts in all
        RecyclerView list = posts.findViewById(R.id.recycler);
        // The list must be measured and laid out before scrolling can reach its end; the very
        // large scroll hits the end and loads the next page, making 11.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.scrollBy(0, 100000);
        assertTrue(waitFor(() -> count(posts, R.id.recycler) == 11));

        // Sorting oldest first changes which post heads the list.
        pickMenu(posts.findViewById(R.id.imageView7), "Oldest");
        assertTrue(waitFor(() -> count(posts, R.id.recycler) > 0
                && text(bound(posts, R.id.recycler, 0), R.id.tv_desc).startsWith("Glad to be part")));

        // tapping #expo in a post searches for it
        View stageDemo = null;
        for (int i = 0; i < count(posts, R.id.recycler) && stageDemo == null; i++) {
            if (text(bound(posts, R.id.recycler, i), R.id.tv_desc).contains("#expo")) stageDemo = bound(posts, R.id.recycler, i);
        }
        TextView desc = stageDemo.findViewById(R.id.tv_desc);
        ((Spanned) desc.getText()).getSpans(0, desc.length(), ClickableSpan.class)[0].onClick(desc);
        assertEquals("#expo", ((EditText) posts.findViewById(R.id.edt_search)).getText().toString());
        assertTrue(waitFor(() -> count(posts, R.id.recycler) == 1));
        // The one matching post shows its attachments.
        assertEquals(View.VISIBLE, bound(posts, R.id.recycler, 0).findViewById(R.id.rr_attachments).getVisibility());

        // closing the search card lists every post again
        posts.findViewById(R.id.imageView_sub).performClick();
        assertEquals("", ((EditText) posts.findViewById(R.id.edt_search)).getText().toString());
        // With the search cleared, the feed shows its first page of 10 again.
        assertTrue(waitFor(() -> count(posts, R.id.recycler) == 10));
    }

    @Test
    public void aNewPostWithAnImageComesFirstAndUnderMyPosts() throws Exception {
        copyDatabase();
        signIn("1001", "482913");
        Bitmap image = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        // A small solid-colour image gives the upload something non-empty to store.
        image.eraseColor(0xFF2E7D32);
        PostActivity posts = writePost(openCommunity(), "Meet us at the #expo hall", image);
        View first = bound(posts, R.id.recycler, 0);
        assertEquals("Meet us at the #expo hall", text(first, R.id.tv_desc));
        // The author shown is the signed-in delegate.
        assertEquals("Anna Weber", text(first, R.id.tv_user_name));
        assertEquals(View.VISIBLE, first.findViewById(R.id.rr_attachments).getVisibility());

        // The My Posts filter leaves only the post just written.
        pickMenu(posts.findViewById(R.id.imageView7), "My Posts");
        assertTrue(waitFor(() -> count(posts, R.id.recycler) == 1));

        // the uploaded image is served back
        URL url = new URL(CGS.getPostUrl + "?token=" + pref().getString(GlobalStuffs.PrefToken, "") + "&sort_type=my_posts");
        JSONObject reply = new JSONObject(new String(url.openStream().readAllBytes()));
        String image0 = reply.getJSONArray("data").getJSONObject(0).getJSONArray("attachments").getJSONObject(0).getString("post_attachment_name");
        try (InputStream in = new URL(image0).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    @Test
    public void guestsAreAskedToRegisterBeforeWriting() {
        copyDatabase();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The guest link goes straight to the home screen without signing in.
        login.findViewById(R.id.tvguest).performClick();
        assertEquals(HomeScreenActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        PostActivity posts = openCommunity();
        posts.findViewById(R.id.fab_add).performClick();
        // A guest's add button shows a dialog and starts no writer.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(posts).getNextStartedActivity());
    }

    @Test
    public void deleteMyPostButNotAnothers() {
        copyDatabase();
        signIn("1001", "482913");
        // The new post is first; other delegates' posts follow from position 1.
        PostActivity posts = writePost(openCommunity(), "Selling two spare workshop seats", null);
        // another's post offers a report, not a delete, and the server refuses to delete it
        pickMenu(bound(posts, R.id.recycler, 1).findViewById(R.id.img_more), "Report");
        assertEquals(PostReportActivity.class.getName(), shadowOf(posts).getNextStartedActivity().getComponent().getClassName());
        String[] refused = new String[1];
        // Calls the delete API directly, bypassing the menu; the callback joins ok and the message
        // into one string so the wait can compare them.
        ApiHelper.deletePost(11, pref().getString(GlobalStuffs.PrefToken, ""), (ok, msg) -> refused[0] = ok + " " + msg);
        assertTrue(waitFor(() -> "false You can delete only your own posts".equals(refused[0])));

        pickMenu(bound(posts, R.id.recycler, 0).findViewById(R.id.img_more), "Delete");
        // Deleting asks for confirmation, and its delete button sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_delete).performClick();
        assertTrue(toasted("Post deleted successfully"));
        // Once the post is gone, the list is back to its first page of 10 with the usual top post.
        assertTrue(waitFor(() -> count(posts, R.id.recycler) == 10
                && text(bound(posts, R.id.recycler, 0), R.id.tv_desc).startsWith("Lost a blue badge")));
    }

    @Test
    public void commentReplyAndLike() {
        copyDatabase();
        signIn("1001", "482913");
        PostActivity posts = writePost(openCommunity(), "Who is at the #expo today?", null);
        // The post's action area opens its comments screen.
        bound(posts, R.id.recycler, 0).findViewById(R.id.ll_action).performClick();
        ActivityController<PostCommentsActivity> c1 = Robolectric.buildActivity(PostCommentsActivity.class, nextStarted(posts)).setup();
        PostCommentsActivity comments = c1.get();
        comment(comments, "Booth 14 is great");
        assertTrue(waitFor(() -> count(comments, R.id.recycler) == 1));

        // a like counts at once and is kept by the server
        bound(comments, R.id.recycler, 0).findViewById(R.id.tv_like).performClick();
        // A second comments screen, built with no intent, loads from the server and must show the
        // like that was kept.
        ActivityController<PostCommentsActivity> c2 = Robolectric.buildActivity(PostCommentsActivity.class).setup();
        assertTrue(waitFor(() -> count(c2.get(), R.id.recycler) == 1
                && "1".equals(text(bound(c2.get(), R.id.recycler, 0), R.id.tv_like_count))));
        assertEquals("Liked", text(bound(c2.get(), R.id.recycler, 0), R.id.tv_like));
        // Closed down fully before the test goes on with the first comments screen.
        c2.pause().stop().destroy();

        // a reply goes under the comment, which heads the replies
        bound(comments, R.id.recycler, 0).findViewById(R.id.tv_reply).performClick();
        ActivityController<PostCommentsActivity> c3 = Robolectric.buildActivity(PostCommentsActivity.class, nextStarted(comments)).setup();
        PostCommentsActivity replies = c3.get();
        // The reply screen shows the comment it answers as a preview at the top.
        assertEquals("Booth 14 is great", text(replies.findViewById(R.id.ll_preview), R.id.tv_description));
        comment(replies, "Agreed!");
        assertTrue(waitFor(() -> count(replies, R.id.recycler) == 1));
        // A reply row has no reply button, so replies go only one level deep.
        assertEquals(View.GONE, bound(replies, R.id.recycler, 0).findViewById(R.id.tv_reply).getVisibility());
        c3.pause().stop().destroy();

        // back on the post, a new comment is a comment again, not a reply
        comment(comments, "See you there");
        assertTrue(waitFor(() -> count(comments, R.id.recycler) == 2));
        // The comment's reply button shows how many replies it has.
        assertEquals("Replies (1)", text(bound(comments, R.id.recycler, 0), R.id.tv_reply));
        c1.pause().stop().destroy();
    }

    /** A field of the stub server's state. */
    private static Object stub(String area, String name) {
        // Reads a private static field of the named class by reflection, wrapping any reflection
        // failure in a RuntimeException.
        try {
            java.lang.reflect.Field f = Class.forName(area).getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Types into the reply box and presses post; the caller waits for the list to change.
     */
    private static void comment(PostCommentsActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.edt_reply)).setText(text);
        screen.findViewById(R.id.btpost).performClick();
    }

    @Test
    public void anotherDelegateReportsAPostOnce() {
        copyDatabase();
        signIn("1001", "482913");
        // One delegate writes the post, then another signs in and reports it, so the post is never
        // reported by its own author.
        writePost(openCommunity(), "Free #expo passes at the desk", null);
        signIn("1002", "735104");
        PostActivity posts = openCommunity();
        pickMenu(bound(posts, R.id.recycler, 0).findViewById(R.id.img_more), "Report");
        PostReportActivity report = open(posts, PostReportActivity.class);
        // Submitting checks that a reason is chosen and, for Others, that the reason box is
        // filled, showing a separate toast for each.
        report.findViewById(R.id.bt_submit).performClick();
        assertTrue(toasted("Select a reason"));
        RadioGroup reasons = report.findViewById(R.id.rb_group);
        reasons.getChildAt(5).performClick();  // Others: needs its reason
        report.findViewById(R.id.bt_submit).performClick();
        assertTrue(toasted("Enter the reason"));
        ((EditText) report.findViewById(R.id.edt_others)).setText("Not for sale");
        report.findViewById(R.id.bt_submit).performClick();
        assertTrue(toasted("Reported, thank you"));
        // A successful report closes the report screen.
        assertTrue(report.isFinishing());
        // the reason typed for Others is the one the server keeps
        assertEquals("Not for sale", ((java.util.List<com.google.gson.JsonObject>) stub("server.CommunityApi", "reports")).get(0).get("reason").getAsString());

        // Reporting the same post a second time, even with another reason, is refused and the
        // screen stays open.
        PostReportActivity again = Robolectric.buildActivity(PostReportActivity.class).setup().get();
        ((RadioGroup) again.findViewById(R.id.rb_group)).getChildAt(1).performClick();
        again.findViewById(R.id.bt_submit).performClick();
        assertTrue(toasted("You have already reported this"));
        assertFalse(again.isFinishing());
    }
}
