package my.com.pelviza.android.callertune;

import static com.norrolor.AgmoEnum.ContentType.PACKAGE;
import static com.norrolor.AgmoEnum.ContentType.SINGLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.callback.JobManagerCallbackAdapter;
import com.daimajia.slider.library.SliderLayout;
import com.norrolor.AgmoCache;
import com.norrolor.AgmoEnum.RankType;
import com.norrolor.Md5FileNameGenerator;
import com.norrolor.widget.BannerSwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import my.com.pelviza.android.callertune.event.BannerEvent;
import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.event.OnHomeEvent;
import my.com.pelviza.android.callertune.event.OnMyCallerTunesEvent;
import my.com.pelviza.android.callertune.event.OnPurchaseEvent;
import my.com.pelviza.android.callertune.job.GetBannerList;
import my.com.pelviza.android.callertune.job.GetContentListJob;
import my.com.pelviza.android.callertune.job.GetHomeContentJob;
import my.com.pelviza.android.callertune.job.GetMyTunesJob;
import my.com.pelviza.android.callertune.job.GetPreListenUrlJob;
import my.com.pelviza.android.callertune.job.PurchaseContentJob;
import my.com.pelviza.android.callertune.model.Banner;
import my.com.pelviza.android.callertune.model.Content;
import my.com.pelviza.android.callertune.model.ContentHome;
import my.com.pelviza.android.callertune.model.HeaderItem;
import my.com.pelviza.android.callertune.model.PurchaseTone;
import my.com.pelviza.android.callertune.model.Tone;
import my.com.pelviza.android.callertune.service.MediaPlayerService;
import my.com.pelviza.android.util.URLConst;

/** Browse: home (J6), content list (J7), content detail (J8), pre-listen (J9). */
public class BrowseTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Looper looper = Looper.getMainLooper();
    /**
     * The key the singles home is cached under; the cache tests write it, read it back and age its
     * file through this same URL.
     */
    private final String singlesUrl = URLConst.getHomeContent(4, SINGLE.value());
    /**
     * Finished jobs per job class, merged from the job manager's callback while the test thread
     * polls it in waitFor.
     */
    private final Map<Class<?>, Integer> done = new ConcurrentHashMap<>();
    private final ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Captured when the test is built so that online(true) can put back the connection the shadow
     * started with.
     */
    private final NetworkInfo connected = net.getActiveNetworkInfo();
    /**
     * Filled by the create listener that playable installs, so it holds every player made after
     * that call, including players made only to read song lengths.
     */
    private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
    private ActivityController<MainActivity> main;
    /**
     * Built by the first deliver() from the first intent the app started, then reused for every
     * later intent.
     */
    private ServiceController<MediaPlayerService> service;

    @Before
    public void countJobs() {
        // Registered before each test so that done starts empty and counts only this test's jobs.
        MyApplication.getInstance().getJobManager().addCallback(new JobManagerCallbackAdapter() {
            @Override
            public void onDone(Job job) {
                // The first finish of a class stores 1, and each later one adds 1 to it.
                done.merge(job.getClass(), 1, Integer::sum);
            }
        });
    }

    @Test
    public void drawerTypesShowServerSectionsBannersAndAdAndRefresh() throws Exception {
        // The first singles home comes with the banner slider at row 0 and the ad as its last row.
        ListView singles = home(null, true);
        assertEquals("[Top Singles, New Singles, Recommended Singles]", headers(singles).toString());
        HomeFragment home = (HomeFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.container);
        BannerSwipeRefreshLayout swipe = home.getView().findViewById(R.id.swipe_container);
        swipe.setRefreshing(true);
        // The indicator is set by hand because the test calls onRefresh directly instead of
        // swiping; the refresh must clear it when done.
        home.onRefresh();
        // After the start and the refresh the home job has finished exactly twice, and the banner
        // jobs of both loads come to four; waiting on the counts as well as the indicator makes
        // sure both loads are over.
        waitFor(() -> !swipe.isRefreshing() && done.getOrDefault(GetHomeContentJob.class, 0) == 2 && done.getOrDefault(GetBannerList.class, 0) == 4);
        // Waits for the rebuilt list to get its ad and slider back after the refresh.
        home(null, true);
        swipe.setRefreshing(true);
        // The indicator is checked right after posting, with no idle, so a failure event must stop
        // it synchronously on the posting thread.
        EventBus.getDefault().post(new OnExceptionEvent(new IOException("timeout"))); // the refresh fails
        assertFalse(swipe.isRefreshing());

        // Position 3 is the compilations type; passing the singles list makes home wait for the
        // new fragment's list rather than returning the old one.
        drawer(main.get(), 3);
        ListView compilations = home(singles, false);
        assertEquals("[Top Compilations, New Compilations, Compilation Picks]", headers(compilations).toString());
        drawer(main.get(), 4);
        assertEquals("[Top DJ Packages, New DJ Packages, DJ Picks]", headers(home(compilations, false)).toString());
        assertEquals("DJ Packages", main.get().getSupportActionBar().getTitle());

        // With no network a refresh must end at once, with no job queued to clear the indicator
        // later.
        online(false);
        BannerSwipeRefreshLayout djSwipe = fragment(main.get()).getView().findViewById(R.id.swipe_container);
        djSwipe.setRefreshing(true);
        ((HomeFragment) fragment(main.get())).onRefresh();
        assertFalse(djSwipe.isRefreshing());
        drawer(main.get(), 1);
        View offline = fragment(main.get()).getView();
        // A second of looper time lets any delayed progress handling run before the offline screen
        // is checked.
        shadowOf(looper).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, offline.findViewById(R.id.progressbar).getVisibility());
        assertTrue(shows(offline, app.getString(R.string.no_internet)));
    }

    /** Within the hour the cached home is shown and not fetched; an older one is fetched again. */
    @Test
    public void homeCacheServesForAnHour() throws Exception {
        // Seeds a fresh cache entry holding a single section, so a list showing only that header
        // proves the home came from the cache.
        AgmoCache.write(app, singlesUrl, "{\"New\":[{\"ContentName\":\"Cached Tune\"}],\"DynamicTile\":[{\"Title\":\"Cached\",\"RankType\":2}]}");
        assertEquals("[Cached]", headers(home(null, true)).toString());
        // The job still runs once, yet the cached text survives, so a fresh entry is served and
        // not fetched again.
        waitFor(() -> done.getOrDefault(GetHomeContentJob.class, 0) == 1);
        assertTrue(AgmoCache.read(app, singlesUrl).contains("Cached Tune"));

        // The cache file is named by the generator's hash of the URL-encoded key, in the app's
        // files directory.
        File cache = new File(app.getFilesDir(), Md5FileNameGenerator.generate(URLEncoder.encode(singlesUrl, "UTF-8")));
        // Dates the file one second past the cache period, which makes it stale.
        assertTrue(cache.setLastModified(System.currentTimeMillis() - AgmoCache.CACHE_PERIOD - 1000));
        // Clearing main makes home() build a new MainActivity, which reads the aged cache.
        main = null;
        // The stale copy is still shown first; the second job then replaces the entry with the
        // server's home, which holds Top Singles.
        assertEquals("[Cached]", headers(home(null, true)).toString());
        waitFor(() -> done.getOrDefault(GetHomeContentJob.class, 0) == 2);
        assertTrue(AgmoCache.read(app, singlesUrl).contains("Top Singles"));
    }

    /** Banners in before the sections, and a refresh's new ad, leave one slider and one ad; new banners, none or a row added keep them in place. */
    @Test
    public void bannersOutliveTheRebuildAndOneAdIsListed() throws Exception {
        ListView home = home(null, true);
        // The ad is always the last row of a home list, as home() waits for.
        Banner ad = (Banner) home.getAdapter().getItem(home.getAdapter().getCount() - 1);
        // Posts the ad again and then rebuilds the sections from the cached JSON, an order in
        // which the ad could be listed twice or the slider lost.
        EventBus.getDefault().post(new BannerEvent.OnGetBanner(Collections.singletonList(ad), 1));
        EventBus.getDefault().post(new OnHomeEvent.OnFetched(ContentHome.toObject(AgmoCache.read(app, singlesUrl))));
        // Counts Banner rows across the whole adapter; exactly one must remain.
        int ads = 0;
        for (int i = 0; i < home.getAdapter().getCount(); i++) if (home.getAdapter().getItem(i) instanceof Banner) ads++;
        assertEquals(1, ads);
        assertTrue(home.getAdapter().getItem(0) instanceof List);

        HomeAdapter adapter = (HomeAdapter) home.getAdapter();
        // Kept so the next getView call recycles this row, as a scrolling list would.
        View slider = adapter.getView(0, null, home);
        // The third banner of the slider list at row 0.
        Banner last = (Banner) ((List<?>) adapter.getItem(0)).get(2);
        EventBus.getDefault().post(new BannerEvent.OnGetBanner(List.of(last), 0));
        // The recycled slider row must now show the single new banner, not the slides it was first
        // built with.
        assertEquals(last.getTitle(), ((SliderLayout) adapter.getView(0, slider, home).findViewById(R.id.slider)).getCurrentSlider().getDescription());
        // An empty banner list drops the slider row, so row 0 becomes the first section header.
        EventBus.getDefault().post(new BannerEvent.OnGetBanner(List.of(), 0));
        assertEquals("Top Singles", text(adapter.getView(0, null, home), R.id.header_text));
        // Adding a content row must keep the ad in last place.
        adapter.add((Content) adapter.getItem(row(home, "Hujan Petang")));
        assertEquals(ad, adapter.getItem(adapter.getCount() - 1));
    }

    /** A section opens its numbered list; pages of 15 load at the end until a short page. */
    @Test
    public void sectionHeaderOpensNumberedListLoadedToTheEnd() throws Exception {
        ListView home = home(null, true);
        int top = 0;
        while (!(home.getAdapter().getItem(top) instanceof HeaderItem)) top++;
        // Empties the started-activity queue so startNext opens only what this click asks for.
        clearStarted();
        home.performItemClick(home.getAdapter().getView(top, null, home), top, top);
        Activity list = startNext();
        assertEquals("Top Singles", list.getTitle().toString());
        ListView rows = list.findViewById(R.id.listView);
        // The first page holds 15 rows.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 15);
        assertEquals("Hujan Petang", text(rows.getAdapter().getView(0, null, rows), R.id.song_title));
        // Numbers count from 1, so position 14 shows 15.
        assertEquals("15", text(rows.getAdapter().getView(14, null, rows), R.id.number));
        // Reaching the end while offline must load nothing; the second selection, back online,
        // then loads the next page.
        online(false);
        rows.setSelection(14);
        shadowOf(looper).idle();
        online(true);
        rows.setSelection(14);
        // The second page is short, 4 rows, giving 15 + 4 = 19.
        waitFor(() -> rows.getAdapter().getCount() == 19);
        assertEquals("19", text(rows.getAdapter().getView(18, null, rows), R.id.number));
        // After a short page, reaching the end again fetches nothing, so the list job has finished
        // exactly twice.
        rows.setSelection(18);
        shadowOf(looper).idleFor(Duration.ofMillis(500));
        assertEquals(2, (int) done.get(GetContentListJob.class));

        FragmentManager fragments = ((ContentListActivity) list).getSupportFragmentManager();
        Fragment shown = fragments.findFragmentById(R.id.content);
        // Detach and attach destroy the fragment's view and build it again; the new list must
        // reload its first 15 rows by itself.
        fragments.beginTransaction().detach(shown).commitNow();
        fragments.beginTransaction().attach(shown).commitNow();
        ListView rebuilt = shown.getView().findViewById(R.id.listView);
        waitFor(() -> rebuilt.getAdapter() != null && rebuilt.getAdapter().getCount() == 15);

        online(false);
        // A section list opened with no connection must not leave its spinner on.
        ContentListActivity offline = start(ContentListActivity.class, ContentListActivity.getIntent(app, RankType.NEW, SINGLE));
        shadowOf(looper).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, offline.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void rowOpensSingleOrPackageWithItsSongs() throws Exception {
        // The decor view is the root, so the text helpers search the whole detail screen.
        View single = open(home(null, true), "Hujan Petang").getWindow().getDecorView();
        assertEquals("Hujan Petang", text(single, R.id.song_title_header));
        assertEquals("RM 1.50", text(single, R.id.song_price));
        assertEquals(View.VISIBLE, single.findViewById(R.id.bottom_bar).getVisibility());

        // Position 4 is the DJ packages type, whose list holds the package row opened next.
        drawer(main.get(), 4);
        View pack = packageDetail().getRootView();
        assertEquals("DJ Pagi Ceria", text(pack, R.id.package_name));
        // Three songs; the list itself counts 4 because its adapter wraps a header row.
        assertEquals("3", text(pack, R.id.song_count));
        assertEquals(app.getString(R.string.package_cap), text(pack, R.id.type));
    }

    @Test
    public void ownedToneShowsRenewalAndUnsubscribe() throws Exception {
        login("0123400071");
        ListView home = home(null, true);
        Content free = (Content) home.getAdapter().getItem(row(home, "Senja Biru"));
        // The purchase waits for its success event before the tune list is fetched, so the new
        // tone is listed.
        run(new PurchaseContentJob(app, new PurchaseTone().withContentId(free.getContentID()).withContentType(free.getContentType())),
                OnPurchaseEvent.OnSuccess.class);
        List<Tone> tones = run(new GetMyTunesJob(app, 100, 0), OnMyCallerTunesEvent.onFetched.class).getList();
        clearStarted();
        // The detail screen is opened for an owned Tone rather than a Content, which selects the
        // renewal layout checked below.
        ContentDetailActivity.show(main.get(), tones.get(0));
        View detail = startNext().getWindow().getDecorView();
        assertEquals("Senja Biru", text(detail, R.id.song_title_header));
        assertEquals(app.getString(R.string.renewal_per_month), text(detail, R.id.renewText));
        assertTrue(text(detail, R.id.next_renewal).startsWith("Next renewal on "));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.confirm).getVisibility());
        // An owned tone shows the unsubscribe button and hides the purchase bar.
        assertEquals(View.GONE, detail.findViewById(R.id.bottom_bar).getVisibility());
    }

    /** An id alone (links, pushes, banners): the header follows the fetched type; ids the server does not know. */
    @Test
    public void detailByIdFollowsItsTypeAndUnknownIdsSayNoContent() throws Exception {
        ListView singles = home(null, true);
        drawer(main.get(), 3);
        ListView compilations = home(singles, false);
        // Only the id is passed on, so the detail screen must learn the compilation type from its
        // fetch.
        String id = ((Content) compilations.getAdapter().getItem(row(compilations, "Best of Aina Rahman"))).getContentID();
        // The main screen is paused and stopped so that the detail screen runs as the foreground
        // activity.
        main.pause().stop();
        var byId = detail(id);
        ListView songs = byId.get().findViewById(R.id.listView);
        waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getCount() == 3);
        // Both header texts follow the fetched type, compilation, not a default type.
        assertEquals(app.getString(R.string.compilation), text(songs.getRootView(), R.id.type));
        assertEquals(app.getString(R.string.compilation_desc), text(songs.getRootView(), R.id.terms));
        byId.pause().stop();

        var unknown = detail("999999");
        waitFor(() -> unknown.get().isFinishing());
        unknown.pause().stop().destroy();
        Crouton.cancelAllCroutons(); // the library's queue outlives each test's looper
        clearStarted();
        // Opened with a Content of package type and an unknown id, the screen shows a dialog
        // instead of closing.
        ContentDetailActivity.show(main.get(), new Content().withContentID("999999").withContentName("Gone"), PACKAGE, RankType.TOP);
        Activity gone = startNext();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog noContent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.no_content_available), text(noContent.getWindow().getDecorView(), android.R.id.message));
        // Pressing the dialog's positive button must finish the activity.
        noContent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(gone::isFinishing);
    }

    @Test
    public void albumArtPreviewPlaysStopsAndPlaysAgainAfterFinishing() throws Exception {
        ListView home = home(null, true);
        View player = main.get().findViewById(R.id.player);
        int row = row(home, "Hujan Petang");
        // Registers the row's preview URL as one second of playable audio before the tap starts
        // the service.
        playable(((Content) home.getAdapter().getItem(row)).getRingDetails().getPreListenUrl());
        // Tapping the album art shows the player bar; deliver then hands the service its intent
        // and returns the player it started.
        home.getAdapter().getView(row, null, home).findViewById(R.id.song_album).performClick();
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals("Hujan Petang", text(player, R.id.song_title));
        assertEquals(ShadowMediaPlayer.State.STARTED, deliver().getState());

        // 1100 ms passes the 1000 ms preview, so playback completes and the bar hides.
        shadowOf(looper).idleFor(Duration.ofMillis(1100));
        assertEquals(View.GONE, player.getVisibility());
        // A finished preview can be started again from the same row.
        home.getAdapter().getView(row, null, home).findViewById(R.id.song_album).performClick();
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(ShadowMediaPlayer.State.STARTED, deliver().getState());

        // The play toggle on a playing preview stops it; the delivered stop intent makes the
        // service stop itself.
        player.findViewById(R.id.song_play).performClick();
        assertEquals(View.GONE, player.getVisibility());
        deliver();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** A preview that fails while playing, or that the player cannot open, hides the player and frees the failed player and its Wi-Fi lock. */
    @Test
    public void failedPreviewHidesPlayerAndFreesIt() throws Exception {
        ListView home = home(null, true);
        View player = main.get().findViewById(R.id.player);
        int row = row(home, "Hujan Petang");
        String url = ((Content) home.getAdapter().getItem(row)).getRingDetails().getPreListenUrl();
        playable(url);
        while (shadowOf(app).getNextStartedService() != null) ; // the ads library starts its own
        home.getAdapter().getView(row, null, home).findViewById(R.id.song_album).performClick();
        ShadowMediaPlayer failed = deliver();
        // The Wi-Fi lock is read by reflection while playback runs, so it can be checked after the
        // failure.
        java.lang.reflect.Field field = MediaPlayerService.class.getDeclaredField("wifiLock");
        field.setAccessible(true);
        WifiManager.WifiLock lock = (WifiManager.WifiLock) field.get(service.get());
        // A server-died error mid-play must hide the bar, release the player to END and let go of
        // the lock.
        failed.invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        shadowOf(looper).idle();
        assertEquals(View.GONE, player.getVisibility());
        assertEquals(ShadowMediaPlayer.State.END, failed.getState());
        assertFalse(lock.isHeld());

        // Makes setting this data source throw, so the next preview fails while opening.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("unreadable"));
        home.getAdapter().getView(row, null, home).findViewById(R.id.song_album).performClick();
        // The bar shows at the tap and hides only once the service has tried to open the source.
        assertEquals(View.VISIBLE, player.getVisibility());
        deliver();
        assertEquals(View.GONE, player.getVisibility());
        assertFalse(MediaPlayerService.isPlaying);
    }

    /** A package song's toggle asks a logged-out user to log in; logged in, it fetches a missing preview URL and plays. */
    @Test
    public void packageSongToggleNeedsLoginAndFetchesMissingUrl() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // song lengths are read on this thread, at once
        home(null, true);
        drawer(main.get(), 4);
        ListView list = packageDetail();
        ContentDetailAdapter songs = (ContentDetailAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The first song's URL is registered before the URL is cleared, so the later fetched URL,
        // if it is the same one, plays.
        String url = songs.getItem(0).getPreListenUrl();
        playable(url);
        songs.getItem(0).setDuration(0); // a length the server left out
        // The recycled row receives a length read for song 0 and is then rebound to song 1 before
        // that read reports.
        View row = songs.getView(0, null, list);
        songs.getItem(1).setDuration(185000);
        songs.getView(1, row, list); // the row moves on to a song of known length before the first one's is read
        shadowOf(looper).idle();
        // 185000 ms is 185 s, that is 3 min 5 s; the row keeps song 1's length and not the late
        // result for song 0.
        assertEquals("03:05", text(row, R.id.song_duration));
        // With no URL, the toggle must fetch one through the pre-listen job before playing.
        songs.getItem(0).setPreListenUrl(null);
        songs.getView(0, null, list).findViewById(R.id.song_play).performClick();
        // Logged out, the toggle opens the login screen and starts no service.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());

        login("0123400072");
        songs.getView(0, null, list).findViewById(R.id.song_play).performClick();
        // Logged in, the first service intent stops any playing preview before the URL is fetched.
        assertEquals(MediaPlayerService.ACTION_STOP, shadowOf(app).getNextStartedService().getAction());
        waitFor(() -> done.containsKey(GetPreListenUrlJob.class));
        shadowOf(looper).idle();
        // The play intent arrives after the fetch, so it is delivered only once the job has
        // finished and the looper has run.
        ShadowMediaPlayer played = deliver();
        assertEquals(DataSource.toDataSource(url), played.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, played.getState());
        // Leaves out the playing player, so readers holds only the others that opened this URL.
        List<ShadowMediaPlayer> readers = players.stream()
                .filter(p -> p != played && DataSource.toDataSource(url).equals(p.getDataSource())).collect(Collectors.toList());
        assertEquals(1, readers.size()); // the one that read the fetched URL's length
        assertEquals(ShadowMediaPlayer.State.END, readers.get(0).getState());
    }

    /** Starts the main screen once; waits for a home list other than the previous one with its ad (and slider). */
    private ListView home(ListView previous, boolean slider) throws InterruptedException {
        // Built once and reused by later calls until a test sets main to null.
        if (main == null) main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        // A one-slot array, because the lambda cannot assign a local variable.
        ListView[] found = new ListView[1];
        waitFor(() -> {
            Fragment f = main.get().getSupportFragmentManager().findFragmentById(R.id.container);
            // Only a HomeFragment with a view can hold the list; any other screen keeps the wait
            // going.
            ListView l = f instanceof HomeFragment && f.getView() != null ? f.getView().findViewById(R.id.listView) : null;
            // Rejecting the previous list makes a drawer switch wait for the new fragment, and an
            // empty adapter means the load has not landed yet.
            if (l == null || l == previous || l.getAdapter() == null || l.getAdapter().getCount() == 0) return false;
            found[0] = l;
            // Ready once the ad is the last row and row 0 is the slider list exactly when a slider
            // is expected; with false, a list that still has a slider keeps the wait going.
            return l.getAdapter().getItem(l.getAdapter().getCount() - 1) instanceof Banner && slider == l.getAdapter().getItem(0) instanceof List;
        });
        return found[0];
    }

    private ListView packageDetail() throws InterruptedException {
        // Taken from the DJ packages home, which has no slider, so home must be called with false.
        ListView list = open(home(null, false), "DJ Pagi Ceria").findViewById(R.id.listView);
        // Four rows: the header plus three songs.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        return list;
    }

    private static List<String> headers(ListView list) {
        // Section titles in list order, skipping content, slider and ad rows.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof HeaderItem) titles.add(((HeaderItem) list.getAdapter().getItem(i)).getTitle());
        return titles;
    }

    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof Content && name.equals(((Content) list.getAdapter().getItem(i)).getContentName())) return i;
        // Fails the test at once when no content row has exactly that name.
        throw new AssertionError(name + " not listed");
    }

    private Activity open(ListView list, String name) {
        // Clears earlier requests so startNext returns the screen this click opens.
        clearStarted();
        int row = row(list, name);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return startNext();
    }

    /** The phone's connection: the one it had, or none. */
    private void online(boolean on) {
        // A null active network reads as offline to the app.
        shadowOf(net).setActiveNetworkInfo(on ? connected : null);
    }

    private ActivityController<ContentDetailActivity> detail(String id) {
        // setup runs the whole create, start and resume sequence before returning.
        return Robolectric.buildActivity(ContentDetailActivity.class, ContentDetailActivity.getIntent(app, id)).setup();
    }

    /** The host's media player learns the stand-in's audio (one second, prepared at once) and keeps a device's state rules; players made from now on are kept. */
    private void playable(String url) {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // Calls made in a wrong player state then behave as on a device instead of being
            // quietly allowed.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(shadow);
        });
        // Registered per data source, so only this URL is playable until another is added.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Hands the service the intent the app started it with, as the system would; returns its player. */
    private ShadowMediaPlayer deliver() throws Exception {
        // Takes the next intent the app started; each call consumes one.
        Intent intent = shadowOf(app).getNextStartedService();
        if (service == null) service = Robolectric.buildService(MediaPlayerService.class, intent).create();
        // Every call, the first included, delivers its intent through startCommand, and idling
        // then runs what the service posted to the main looper.
        service.withIntent(intent).startCommand(0, 1);
        shadowOf(looper).idle();
        // The service's player is read by reflection so the test can check its shadow's state and
        // data source.
        java.lang.reflect.Field player = MediaPlayerService.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        return shadowOf((MediaPlayer) player.get(service.get()));
    }
}
