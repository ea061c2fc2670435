/*
 * Tests the content screens: abstract search, theme filter and detail view with a zoomable figure;
 * multimedia rows that open a link or a speaker; venue points that open a map; and drawer and
 * feedback pages shown in the web screen. Each test reaches its screen in one of two ways. It
 * clicks through from home, or it copies the database, signs in and stores an ID in GlobalStuffs
 * before building the activity, which reads the ID from there rather than from an intent. Click
 * tests capture the intent the app starts and build the next activity from it. The failure tests
 * stop the stub server or hold it back, then check that the dialog closes, the toast appears, or a
 * late reply does no harm.
 */
package apps.corbelbiz.nevendo.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.StubServer;

/** Abstracts, multimedia, venue navigation and the event's web pages. */
public class ContentTest extends AppCase {

    /**
     * Returns true once the adapter holds exactly count items and at least one child is laid out,
     * so row(...) can read bound views. Because it needs a child, it can never confirm an empty
     * list.
     */
    private static boolean rows(RecyclerView list, int count) {
        return waitFor(() -> list.getAdapter().getItemCount() == count && list.getChildCount() > 0);
    }

    @Test
    public void abstractsAreSearchedByWordAndThemeAndOneOpensWithItsFigure() {
        AbstractActivity list = fromGrid(home(), "Abstract", AbstractActivity.class);
        RecyclerView recycler = list.findViewById(R.id.recycler);
        // The seed holds four abstracts, so four rows means the first load finished.
        assertTrue(rows(recycler, 4));

        ((EditText) list.findViewById(R.id.edt_search)).setText("wayfinding");
        list.findViewById(R.id.btn_search).performClick();
        // One keyword narrows the list to a single row, and the author cell of that row is
        // checked.
        assertTrue(rows(recycler, 1));
        assertEquals("Lena Fischer", text(row(recycler, 0), R.id.tvAuthor));

        ((EditText) list.findViewById(R.id.edt_search)).setText("");
        // Searching with an empty keyword must bring back all four rows, so a blank search clears
        // the word filter instead of matching nothing.
        list.findViewById(R.id.btn_search).performClick();
        assertTrue(rows(recycler, 4));
        Spinner themes = list.findViewById(R.id.spinner);
        // The themes arrive asynchronously; a selection made before the spinner holds its four
        // entries would be lost.
        assertTrue(waitFor(() -> themes.getCount() == 4));
        themes.setSelection(1);  // Venue Technology
        // Picking the theme at index 1 leaves two abstracts, and the first heading checks their
        // order.
        assertTrue(rows(recycler, 2));
        assertEquals("Indoor Positioning for Convention Halls", text(row(recycler, 0), R.id.tvHeading));

        row(recycler, 0).performClick();
        // The click only records the intent; building AbstractViewActivity from it is what runs
        // the detail screen.
        Intent next = nextStarted(list);
        AbstractViewActivity view = Robolectric.buildActivity(AbstractViewActivity.class, next).setup().get();
        // The author is filled in after the detail request returns, so the test waits for it
        // before reading the other fields.
        assertTrue(waitFor(() -> text(view.getWindow().getDecorView(), R.id.tvAuthor).equals("Somchai Prasert")));
        assertEquals("Venue Technology", text(view.getWindow().getDecorView(), R.id.tv_theme));
        assertEquals("Bluetooth beacons in four halls, tracked over three events.",
                text(view.getWindow().getDecorView(), R.id.tv_methodology));
        View zoom = view.findViewById(R.id.zoomimageview);
        view.findViewById(R.id.imageView).performClick();
        // Clicking the figure thumbnail shows the full-size zoom view over the screen.
        assertEquals(View.VISIBLE, zoom.getVisibility());
        view.onBackPressed();  // closes the zoom, not the screen
        assertEquals(View.GONE, zoom.getVisibility());
        // Back must be used up by the zoom, so the activity must not be finishing.
        assertTrue(!view.isFinishing());
    }

    @Test
    public void anAbstractWithoutFigureHidesItAndAnUnknownOneIsReported() {
        copyDatabase();
        signIn("1001", "482913");
        // The detail screen takes its abstract from this global, which is why it is set before the
        // activity is built with no intent.
        GlobalStuffs.setabstractID("203");
        AbstractViewActivity view = Robolectric.buildActivity(AbstractViewActivity.class).setup().get();
        // This abstract has no figure, so the figure container must end up GONE.
        assertTrue(waitFor(() -> view.findViewById(R.id.llimg).getVisibility() == View.GONE));
        view.findViewById(R.id.imageView).performClick();
        // With no figure, a click on the image must not open the zoom view.
        assertEquals(View.GONE, view.findViewById(R.id.zoomimageview).getVisibility());

        GlobalStuffs.setabstractID("999");
        // An ID the stub does not know must give a toast instead of an empty screen.
        Robolectric.buildActivity(AbstractViewActivity.class).setup();
        assertTrue(toasted("Abstract not found"));
    }

    @Test
    public void mediaOpenByTheirLinkAndSpeakersOpenTheirDetails() {
        VideoBytesActivity media = fromGrid(home(), "Multi Media", VideoBytesActivity.class);
        RecyclerView recycler = media.findViewById(R.id.recycler);
        // Three media items are seeded, and row 1 is the slides entry.
        assertTrue(rows(recycler, 3));
        View slides = row(recycler, 1);
        assertEquals(R.drawable.ic_pdf, shadowOf(((android.widget.ImageView) slides.findViewById(R.id.img_play))
                .getDrawable()).getCreatedFromResId());
        slides.findViewById(R.id.tvTitle).performClick();
        Intent open = nextStarted(media);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The link opens in an external viewer through a plain ACTION_VIEW intent on the item's
        // URL.
        assertEquals("http://media.example/docs/hybrid_venues_panel.pdf", open.getDataString());

        RecyclerView speakers = slides.findViewById(R.id.gridView);
        assertTrue(rows(speakers, 2));
        // The expected speaker label is the first twelve characters of the name followed by "...".
        assertEquals("Somchai Pras...", text(speakers.getChildAt(0), R.id.tvName));
        speakers.getChildAt(0).performClick();
        assertEquals(DelegateDetailsActivity.class.getName(), nextStarted(media).getComponent().getClassName());
        // The speaker's delegate ID goes into GlobalStuffs, where DelegateDetailsActivity reads
        // it.
        assertEquals("1003", GlobalStuffs.getDelegateID());
    }

    @Test
    public void mediaWithAnExpiredTokenGoBackToLogin() {
        // Replacing the stored token makes the media request come back as an invalid session.
        pref().edit().putString(GlobalStuffs.PrefToken, "expired").commit();
        VideoBytesActivity media = Robolectric.buildActivity(VideoBytesActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextStarted(media).getComponent().getClassName());
        // The media screen must finish as well as start login, so Back cannot return to it.
        assertTrue(media.isFinishing());
    }

    @Test
    public void aVenuePointOpensTheMapAtItsPosition() {
        VenueNavigation venue = fromGrid(home(), "Venue Navigation", VenueNavigation.class);
        RecyclerView recycler = venue.findViewById(R.id.recycler);
        assertTrue(rows(recycler, 4));
        assertEquals("Hall A: Keynotes", text(row(recycler, 1), R.id.tvName));
        row(recycler, 1).performClick();
        Intent map = nextStarted(venue);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The geo URI repeats the coordinates as the query and adds the percent-encoded label in
        // brackets: the space becomes %20 and the colon %3A.
        assertEquals("geo:13.7239,100.5601?q=13.7239,100.5601(Hall%20A%3A%20Keynotes)", map.getDataString());
    }

    @Test
    public void drawerAndFeedbackPagesOpenInTheWebScreen() {
        HomeScreenActivity home = home();
        // The token is read after home() signs in, since both expected web URLs end with it.
        String token = pref().getString(GlobalStuffs.PrefToken, "");
        RecyclerView drawer = home.findViewById(R.id.lvdrawerList);
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter<RecyclerView.ViewHolder>) drawer.getAdapter();
        RecyclerView.ViewHolder faq = rows.createViewHolder(drawer, 0);
        // Position 11 is bound into a fresh holder because the laid-out children need not include
        // that row.
        rows.bindViewHolder(faq, 11);
        assertEquals("App FAQs", text(faq.itemView, R.id.drawerListText));
        faq.itemView.performClick();
        ActivityWeb web = Robolectric.buildActivity(ActivityWeb.class, nextStarted(home)).setup().get();
        assertEquals("App FAQs", text(web.getWindow().getDecorView(), R.id.tvToolbarTitle));
        // The web screen loads the page URL with "?&token=" and the session token added.
        assertEquals("https://app.sample.example/layout/FAQ.html?&token=" + token,
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // feedback is open in the seed: its status check leads to the feedback form
        ((GridView) home.findViewById(R.id.gridHome)).performItemClick(null, 11, 0);
        // The grid click starts the web screen only after the feedback status check, so the intent
        // is read from home once more.
        web = Robolectric.buildActivity(ActivityWeb.class, nextStarted(home)).setup().get();
        assertEquals("Event Feedback", text(web.getWindow().getDecorView(), R.id.tvToolbarTitle));
        assertEquals("https://app.sample.example/feedback/?&token=" + token,
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void abstractsWithTheServerDownCloseTheDialogAndSaySo() {
        copyDatabase();
        signIn("1001", "482913");
        // Stopping the stub before the activity is built makes its first request fail.
        StubServer.stop();
        AbstractActivity list = Robolectric.buildActivity(AbstractActivity.class).setup().get();
        assertTrue(toasted("Network Error"));
        // The progress dialog must also be dismissed on the failure path, or it would stay on
        // screen.
        assertFalse(list.progressDialog.isShowing());
    }

    @Test
    public void anAbstractWithTheServerDownClosesTheDialogAndSaysSo() {
        copyDatabase();
        signIn("1001", "482913");
        GlobalStuffs.setabstractID("201");
        StubServer.stop();
        AbstractViewActivity view = Robolectric.buildActivity(AbstractViewActivity.class).setup().get();
        assertTrue(toasted("Network Error"));
        assertFalse(view.progressDialog.isShowing());
    }

    @Test
    public void anAbstractWithoutCoAuthorsShowsNone() {
        copyDatabase();
        signIn("1001", "482913");
        GlobalStuffs.setabstractID("203");  // its co-authors are null
        AbstractViewActivity view = Robolectric.buildActivity(AbstractViewActivity.class).setup().get();
        assertTrue(waitFor(() -> text(view.getWindow().getDecorView(), R.id.tvAuthor).equals("James Okafor")));
        // Null co-authors must show as an empty string, not the word "null".
        assertEquals("", text(view.getWindow().getDecorView(), R.id.tv_coaff));
    }

    @Test
    public void anAbstractLeftBeforeItCameIsDropped() {
        copyDatabase();
        signIn("1001", "482913");
        GlobalStuffs.setabstractID("201");
        // Under the class lock the screen goes through its whole lifecycle, so the reply can only
        // come after destroy.
        synchronized (StubServer.class) {  // the server answers once the screen is gone
            Robolectric.buildActivity(AbstractViewActivity.class).setup().pause().stop().destroy();
        }
        long end = System.currentTimeMillis() + 2000;
        // This gives the held reply two seconds to reach the destroyed screen and be dropped.
        waitFor(() -> System.currentTimeMillis() > end);
        AbstractViewActivity again = Robolectric.buildActivity(AbstractViewActivity.class).setup().get();
        // A fresh screen for the same abstract must still load its author, so the dropped reply
        // broke nothing shared.
        assertTrue(waitFor(() -> text(again.getWindow().getDecorView(), R.id.tvAuthor).equals("Somchai Prasert")));
    }

    @Test
    public void aRecycledMediaRowShowsThePdfIconUntinted() {
        VideoBytesActivity media = fromGrid(home(), "Multi Media", VideoBytesActivity.class);
        RecyclerView recycler = media.findViewById(R.id.recycler);
        assertTrue(rows(recycler, 3));
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) recycler.getAdapter();
        // A single holder is created and bound twice to imitate RecyclerView reusing a row.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, 0);
        adapter.bindViewHolder(holder, 0);  // a video
        android.widget.ImageView play = holder.itemView.findViewById(R.id.img_play);
        adapter.bindViewHolder(holder, 1);  // slides
        // After a video row and then the slides row are bound into the same holder, the icon must
        // be the PDF drawable again. The color filter must be null, so nothing set by the first
        // bind carries over.
        assertEquals(R.drawable.ic_pdf, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertNull(play.getColorFilter());
    }
}
