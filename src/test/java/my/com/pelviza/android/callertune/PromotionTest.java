/*
 * Drives the app under Robolectric to check promotion lists and banners, search, sharing and the
 * about screen. Each test starts activities, waits for loads on the main thread, acts through
 * views, menus and dialogs, and then checks the intents the application records as started. The
 * helpers follow one pattern: an action is taken, then next takes the next recorded intent from
 * the application shadow and checks its target class, so each started activity must be consumed in
 * order before the next check. install registers fake activities in the shadow package manager so
 * that intents have apps to resolve to.
 */
package my.com.pelviza.android.callertune;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.FacebookActivity;
import com.norrolor.AgmoEnum;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import my.com.pelviza.android.PromotionDetailActivity;
import my.com.pelviza.android.callertune.model.Banner;
import my.com.pelviza.android.util.BannerHandler;
import my.com.pelviza.android.util.ShareUtil;

/** Promotions and banners (J19), search (J20), share (J21) and about (J22). */
public class PromotionTest extends AppTest {

    /**
     * Intents started from any activity are recorded on this application's shadow, which next and
     * the assertions read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void promotionsOpenDetailWithGift() throws Exception {
        login("0123401301");
        MainActivity main = start(MainActivity.class, MainActivity.getIntent(app, -1));
        // Drawer entry 2 leads to the screen whose list holds the five promotions checked below.
        drawer(main, 2);
        View screen = main.findViewById(R.id.container);
        ListView list = screen.findViewById(android.R.id.list);
        // The adapter is checked for null first because the list may still be loading.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.tag).getVisibility()); // no label
        assertEquals("Raya Specials", text(row(list, 0), R.id.title)); // back at the top, where a pull refreshes
        assertEquals("Hot", text(row(list, 0), R.id.tag));
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_container);
        // pull asserts that refreshing started and calls the listener itself; the wait lets the
        // reload finish before any row is clicked.
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing());

        // startNext yields the promotion detail activity started by this click.
        list.performItemClick(row(list, 0), 0, 0);
        PromotionDetailActivity detail = (PromotionDetailActivity) startNext();
        ListView items = detail.findViewById(android.R.id.list);
        // Row 0 of the detail repeats the promotion's title and the rows after it are songs, as
        // the title and song_title checks show.
        waitFor(() -> items.getAdapter().getCount() == 5);
        assertEquals("Raya Specials", text(row(items, 0), R.id.title));
        assertEquals("Lagu Raya Ceria", text(row(items, 1), R.id.song_title));
        // The chosen song reaches content detail serialized in the content_data extra, so only a
        // substring is checked.
        items.performItemClick(row(items, 3), 3, 0);
        assertTrue(next(ContentDetailActivity.class).getStringExtra("content_data").contains("DJ Pagi Ceria"));
        // The gift action is reached after the row's buy button, and the GiftConfirmActivity it
        // starts carries the row's content type under SubscribeConfirmFragment's key.
        row(items, 4).findViewById(R.id.song_buy).performClick();
        row(items, 4).findViewById(R.id.action_gift).performClick();
        assertEquals(3, next(GiftConfirmActivity.class).getIntExtra(SubscribeConfirmFragment.CONTENT_TYPE, 0)); // the row's type
    }

    @Test
    public void bannerActionTypes() throws Exception {
        MainActivity main = start(MainActivity.class, MainActivity.getIntent(app, -1));
        // The content has a trailing space, and the chooser's inner intent carries the link
        // without it, so the content is trimmed before use.
        BannerHandler.handle(main, banner(1, "http://example.test/page "));
        AlertDialog visit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Visit Website", visit.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        visit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition holds at once, so waitFor only lets queued work run before the started
        // intent is read.
        waitFor(() -> true);
        // The link opens through a chooser, so the real target is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals("http://example.test/page", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        BannerHandler.handle(main, banner(1, ""));
        assertEquals(visit, ShadowDialog.getLatestDialog()); // no link, no dialog

        // Types 2 to 5 switch MainActivity's own screen instead of starting an activity, and
        // screens[type - 2] maps type 2 to Singles through type 5 to DJ Packages.
        String[] screens = {"Singles", "Promotions", "Compilations", "DJ Packages"};
        for (int type = 2; type <= 5; type++) {
            BannerHandler.handle(main, banner(type, ""));
            assertEquals(screens[type - 2], main.getSupportActionBar().getTitle());
        }
        // Type 6 passes the trimmed content as RelatedId, so " 903" arrives as "903".
        BannerHandler.handle(main, banner(6, " 903"));
        assertEquals("903", next(ContentDetailActivity.class).getStringExtra("RelatedId"));
        // An empty type 6 banner gets no check of its own, but if it started anything, the next
        // call would read that intent and fail on its class.
        BannerHandler.handle(main, banner(6, ""));
        BannerHandler.handle(main, banner(7, "7002"));
        // Type 7 parses the content as a long promotion id; -1 is only the default for a missing
        // extra.
        assertEquals(7002L, next(PromotionDetailActivity.class).getLongExtra("promo", -1));
        // The title was DJ Packages before this, so reading Promotions shows that non-numeric
        // content falls back to the promotions screen.
        BannerHandler.handle(main, banner(7, "promo"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Promotions", main.getSupportActionBar().getTitle());
        // Each pass first switches to Singles, so the title check proves that the fallback
        // happened again for this id. The twenty nines exceed the largest long,
        // 9223372036854775807, which has 19 digits.
        for (String id : new String[]{" ", "99999999999999999999"}) { // blank, or too long for an id
            BannerHandler.handle(main, banner(2, ""));
            BannerHandler.handle(main, banner(7, id));
            assertNull(shadowOf(app).getNextStartedActivity());
            assertEquals("Promotions", main.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void searchFromContentDetail() throws Exception {
        ContentDetailActivity detail = topSingleDetail();
        // The search menu item on content detail launches SearchActivity.
        shadowOf(detail).clickMenuItem(R.id.action_search_launch);
        SearchActivity search = (SearchActivity) startNext();
        SearchView view = searchView(search);
        // Passing false only types the query, which asks for suggestions; the wait needs a row,
        // since moveToFirst is false on an empty cursor.
        view.setQuery("ira", false);
        waitFor(() -> view.getSuggestionsAdapter() != null && view.getSuggestionsAdapter().getCursor().moveToFirst());
        // Column 1 of the suggestion cursor holds the suggestion text.
        assertTrue(view.getSuggestionsAdapter().getCursor().getString(1).startsWith("Irama"));

        // Submitting runs the search, and the first page holds 15 results; the exact check after
        // the wait shows it did not load more.
        view.setQuery("irama", true);
        ListView list = search.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() >= 15);
        assertEquals(15, list.getAdapter().getCount());
        // Scrolling to the last loaded row loads the next page, which takes the count from 15 to
        // 19.
        list.setSelection(14);
        waitFor(() -> list.getAdapter().getCount() == 19); // 18 singles and a compilation
        // Row 0 is a single's view, and it is handed to row 18 as the convertView, so the
        // compilation row must clear the artist text that the single left behind.
        View single = list.getAdapter().getView(0, null, list);
        assertEquals("", text(list.getAdapter().getView(18, single, list), R.id.song_artist)); // the row taken over names no singer
        list.performItemClick(row(list, 0), 0, 0);
        assertTrue(next(ContentDetailActivity.class).getStringExtra("content_data").contains("Irama Malam 1"));
    }

    @Test
    public void searchShortInputPickedSuggestionAndNoMatch() throws Exception {
        SearchActivity search = start(SearchActivity.class, new Intent(app, SearchActivity.class));
        SearchView view = searchView(search);
        ListView list = search.findViewById(R.id.listView);
        TextView empty = search.findViewById(R.id.empty);
        view.setQuery(" ir ", false);
        // The half-second pause gives a suggestion request time to happen, so the null check
        // cannot pass just by checking too early.
        Thread.sleep(500);
        waitFor(() -> true);
        assertNull(view.getSuggestionsAdapter()); // two characters ask for nothing

        view.setQuery("sakura", false);
        waitFor(() -> view.getSuggestionsAdapter() != null && view.getSuggestionsAdapter().getCount() > 0);
        ((AutoCompleteTextView) view.findViewById(R.id.search_src_text)).getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Picking suggestion 0 through the text field's listener fills in the query and runs the
        // search, which removes the typing-hint header and leaves one result.
        assertEquals("Sakura Wind", view.getQuery().toString());
        waitFor(() -> list.getHeaderViewsCount() == 0);
        assertEquals(1, list.getAdapter().getCount());

        // A submitted query that matches nothing shows the empty view; clearing the query hides it
        // again.
        view.setQuery("zzzz", true);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No results found", empty.getText());
        view.setQuery("", false);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(1, list.getHeaderViewsCount()); // the typing hint is back
    }

    @Test
    public void shareListAndDetailToAnotherApp() throws Exception {
        // The fake chat app accepts plain-text sends, so it becomes row 1 of the share dialog,
        // after Facebook.
        ComponentName chat = install("org.example.chat", new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        Intent sent = share(topSingles(), 1);
        assertEquals(chat, sent.getComponent());
        // The list shares the top-playlist string with the home deep link, while the detail shares
        // the singles string with the song title, the artist and the general deep link.
        assertEquals(app.getString(R.string.share_playlist_top, ShareUtil.DEEPLINK_HOME_TOP), sent.getStringExtra(Intent.EXTRA_TEXT));
        sent = share(topSingleDetail(), 1);
        assertEquals(chat, sent.getComponent());
        assertEquals(app.getString(R.string.share_singles, "Hujan Petang", "Aina Rahman", ShareUtil.DEEPLINK_URL),
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharePromotionToFacebook() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET); // granted on install
        // 7001 is the promotion id; sharing waits until its five rows have loaded.
        PromotionDetailActivity detail = start(PromotionDetailActivity.class, PromotionDetailActivity.getIntent(app, 7001));
        ListView items = detail.findViewById(android.R.id.list);
        waitFor(() -> items.getAdapter().getCount() == 5);
        Intent facebook = share(detail, 0); // listed first although the app is not installed
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
    }

    @Test
    public void aboutShowsVersionAndTerms() throws Exception {
        MainActivity main = start(MainActivity.class, MainActivity.getIntent(app, -1));
        // Drawer entry 6 shows the about screen with its version text.
        drawer(main, 6);
        assertEquals("Version 1.0", text(main.findViewById(R.id.container), R.id.version));
        main.findViewById(R.id.tnc).performClick(); // no browser installed
        // With no app able to view http links, the terms open in an in-app WebView dialog fragment
        // tagged tnc.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("tnc") != null);
        DialogFragment tnc = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("tnc");
        assertEquals("http://short.example/CTtnc", shadowOf((WebView) tnc.getView()).getLastLoadedUrl());
        // Implicit startActivity needs CATEGORY_DEFAULT in the filter for the mail app to match.
        // The WebView client is called directly with a mailto link, which must become an
        // EXTRA_EMAIL array.
        IntentFilter mail = new IntentFilter(Intent.ACTION_SEND, "message/rfc822");
        mail.addCategory(Intent.CATEGORY_DEFAULT);
        install("org.example.mail", mail);
        shadowOf((WebView) tnc.getView()).getWebViewClient().shouldOverrideUrlLoading((WebView) tnc.getView(), "mailto:care@carrier.example");
        assertArrayEquals(new String[]{"care@carrier.example"}, next(Activity.class).getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Once a browser for http is installed, the same click starts a VIEW intent for the terms
        // URL.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        install("org.example.browser", web);
        main.findViewById(R.id.tnc).performClick();
        assertEquals("http://short.example/CTtnc", next(Activity.class).getDataString());
    }

    private ContentListActivity topSingles() {
        return start(ContentListActivity.class, ContentListActivity.getIntent(app, AgmoEnum.RankType.TOP, AgmoEnum.ContentType.SINGLE));
    }

    /** The first of the top singles, opened from its list. */
    private ContentDetailActivity topSingleDetail() throws InterruptedException {
        ListView list = topSingles().findViewById(R.id.listView);
        // The wait needs more than one child view, so rows must be laid out and not just adapted.
        waitFor(() -> list.getChildCount() > 1);
        list.performItemClick(row(list, 0), 0, 0);
        return (ContentDetailActivity) startNext();
    }

    /** The activity the app started last: its intent, which must name the given type. */
    private Intent next(Class<? extends Activity> type) {
        // getNextStartedActivity consumes the intent, so each call moves on to the following one.
        // Passing Activity.class skips the class check.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (type != Activity.class)
            assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The row at a list position, scrolled into view. */
    private static View row(ListView list, int position) throws InterruptedException {
        // setSelection does not lay the list out at once, so the wait makes sure the position is
        // visible. The child index is relative to the first visible row: position 4 with row 2
        // first gives child 2.
        list.setSelection(position);
        waitFor(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static SearchView searchView(SearchActivity search) throws InterruptedException {
        // The SearchView is the action view of a menu item, which exists only once the options
        // menu has been created.
        waitFor(() -> shadowOf(search).getOptionsMenu() != null);
        return (SearchView) shadowOf(search).getOptionsMenu().findItem(R.id.action_search).getActionView();
    }

    /** Chooses a row of the share dialog; returns the intent it started. */
    private Intent share(Activity activity, int row) throws InterruptedException {
        // The wait lets queued work run before the share menu item is clicked.
        waitFor(() -> true);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each share dialog checked here must list Facebook first, so row 0 is Facebook and the
        // installed apps follow.
        assertEquals("Facebook", dialog.getListView().getAdapter().getItem(0).toString());
        // With a null view, the row number serves as both the position and the id.
        dialog.getListView().performItemClick(null, row, row);
        waitFor(() -> true);
        return next(Activity.class);
    }

    /** Installs another app with one activity, as the device would have it. */
    private ComponentName install(String pkg, IntentFilter filter) throws Exception {
        ComponentName name = new ComponentName(pkg, pkg + ".Main");
        // addActivityIfNotPresent keeps a package that is installed twice from being added twice.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(name, filter);
        return name;
    }

    /** A finger drags the list down from its top. */
    private static void pull(SwipeRefreshLayout view) throws Exception {
        // All events share one down time t. The moves step y from 10 to 1000 by 40, each stamped y
        // ms later, for a drag of 990 pixels down.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 10; y <= 1000; y += 40)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 1000, 0));
        assertTrue(view.isRefreshing());
        // The layout calls its listener when the spinner's animation ends, which takes drawn frames.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is private, so reflection with setAccessible is needed to call the app's
        // refresh listener.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
    }

    private static Banner banner(int actionType, String content) {
        // The content is placed into the JSON unescaped, so it must hold no quotes or backslashes.
        // The one-element array is parsed with Banner.asList.
        return Banner.asList("[{\"Title\":\"T\",\"ActionType\":" + actionType + ",\"ActionContent\":\"" + content + "\"}]").get(0);
    }
}
