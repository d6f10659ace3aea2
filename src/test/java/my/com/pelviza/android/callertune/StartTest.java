/*
 * Tests the app's start paths under Robolectric: where the splash screen sends a first and a later
 * start, deep links that open a main-screen section with a detail screen above it, the language
 * menu, the navigation drawer before and after login, and the exit dialog on back. The splash
 * helper runs SplashScreenActivity, advances the main looper past its wait and empties the
 * started-activity queue into class names, with the "pos" extra added where one is set. The link
 * helper resolves a browsable VIEW intent through the package manager, so a link reaches whichever
 * activity the manifest's filter names. The first test relies on its own order: the language
 * stored by the chooser decides where the second launch goes.
 */
package my.com.pelviza.android.callertune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import my.com.pelviza.android.PromotionDetailActivity;
import my.com.pelviza.android.callertune.model.Content;
import my.com.pelviza.android.callertune.model.ToneType;
import my.com.pelviza.android.callertune.service.MediaPlayerService;
import my.com.pelviza.android.util.PrefUtil;

/** Start, deep links, language, drawer and exit (J1, J2, J5, J23). */
public class StartTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartChoosesLanguageLaterStartOpensMain() throws Exception {
        // On a first start no language is stored yet, so the splash starts only the chooser; its
        // intent has no "pos" extra, so the name has no number added.
        assertEquals(List.of(LanguageFirstActivity.class.getName()), splash(new Intent(Intent.ACTION_MAIN).setClass(app, SplashScreenActivity.class)));
        ActivityController<LanguageFirstActivity> first = Robolectric.buildActivity(LanguageFirstActivity.class,
                new Intent(app, LanguageFirstActivity.class)).setup();
        ListView list = first.get().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        // Before any choice, the checked entry is labelled "International".
        assertEquals("International", ((ToneType) list.getItemAtPosition(list.getCheckedItemPosition())).getToneTypeLabel());
        list.performItemClick(null, 1, 1); // Chinese
        first.get().findViewById(R.id.next_btn).performClick();
        assertTrue(first.get().isFinishing()); // Back from the main screen does not return here
        // The chooser is paused and stopped before the next activity is taken from the queue, as
        // when it leaves the screen.
        first.pause().stop();
        // The choice is stored before the main screen opens, and the main screen then starts on
        // its Singles section.
        assertEquals(1, PrefUtil.getToneType(app));
        MainActivity main = (MainActivity) startNext();
        assertEquals("Singles", main.getSupportActionBar().getTitle());

        // Now that a language is stored, the same launch goes straight to the main screen.
        assertEquals(List.of(MainActivity.class.getName()), splash(new Intent(Intent.ACTION_MAIN).setClass(app, SplashScreenActivity.class)));
    }

    @Test
    public void deepLinksBuildTheirBackStack() throws Exception {
        // Each result is the back stack a link builds: MainActivity with its drawer position
        // first, then the screen the link names. For example, "screenType=compilations" gives
        // MainActivity with position 3, shown as "...MainActivity3", under ContentListActivity.
        // The three links spell the same parts as query parameters, as path segments and as
        // colon-separated pairs.
        assertEquals(List.of(MainActivity.class.getName() + 3, ContentListActivity.class.getName()),
                splash(link("callertune://open?screenType=compilations&contentId=top")));
        assertEquals(List.of(MainActivity.class.getName() + 2, PromotionDetailActivity.class.getName()),
                splash(link("callertune://screenType/promotion/contentId/7")));
        assertEquals(List.of(MainActivity.class.getName(), ContentDetailActivity.class.getName()),
                splash(link("callertune://screenType:song:contentId:401")));
        // A screen type that names no known screen ends at the main screen alone.
        assertEquals(List.of(MainActivity.class.getName()), splash(link("callertune://screenType/nothing")));
        // Unlike the line above, a link with no screen type takes the plain start route.
        assertEquals(List.of(LanguageFirstActivity.class.getName()), splash(link("callertune://open:8080"))); // names no screen

        // Position 3 passed through MainActivity.getIntent opens the same Compilations section
        // that the compilations link opens.
        MainActivity main = start(MainActivity.class, MainActivity.getIntent(app, 3));
        assertEquals("Compilations", main.getSupportActionBar().getTitle());
    }

    @Test
    public void languageMenuStoresChoiceAndHomeReloads() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        waitFor(() -> homeShows(main.get(), "Hujan Petang"));
        shadowOf(main.get()).clickMenuItem(R.id.action_set_language);
        // The menu item only starts LanguageActivity, so the test takes that intent from the queue
        // and builds the activity from it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        main.pause().stop();
        ActivityController<LanguageActivity> language = Robolectric.buildActivity(LanguageActivity.class, intent).setup();
        ListView list = language.get().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        // Before any choice, the checked entry has tone type id 4.
        assertEquals(4, ((ToneType) list.getItemAtPosition(list.getCheckedItemPosition())).getToneTypeId());
        list.performItemClick(null, 2, 2); // Tamil
        // Picking an entry finishes the screen at once; there is no Next button as on the
        // first-start chooser.
        assertTrue(language.get().isFinishing());
        language.pause();
        assertEquals(2, PrefUtil.getToneType(app));

        // Restarting and resuming the main screen makes the home list reload for the stored tone
        // type, so Tamil content replaces the earlier title.
        main.restart().resume();
        waitFor(() -> homeShows(main.get(), "Kaalai Thendral"));
        assertFalse(homeShows(main.get(), "Hujan Petang"));
    }

    @Test
    public void drawerOpensEachScreenLoggedOutAndIn() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        assertEquals("Singles", main.getSupportActionBar().getTitle());
        // Logged out, the drawer puts the login screen at 0 and About at 6; each call checks both
        // the fragment's exact class and the action bar title.
        drawer(main, 0, LoginFragment.class, "Account");
        drawer(main, 2, PromotionFragment.class, "Promotions");
        drawer(main, 3, HomeFragment.class, "Compilations");
        drawer(main, 4, HomeFragment.class, "DJ Packages");
        drawer(main, 6, AboutFragment.class, "About");
        drawer(main, 1, HomeFragment.class, "Singles");

        // After login, the account fragment replaces the login one, and the drawer grows to 10
        // entries. My Group now sits at 6, which moves Time Zone to 7 and About to 9.
        login("0123400050");
        waitFor(() -> fragment(main) instanceof AccountFragment);
        ListView list = drawerList(main);
        assertEquals(10, list.getCount());
        assertEquals("My Group", list.getItemAtPosition(6));
        drawer(main, 6, MyGroupFragment.class, "My Group");
        drawer(main, 7, TimeZoneFragment.class, "Time Zone");
        drawer(main, 9, AboutFragment.class, "About");
        drawer(main, 0, AccountFragment.class, "Account");
    }

    @Test
    public void backAsksToExit() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        // The flag is set by hand so that the test can see whether each dialog answer stops
        // playback.
        MediaPlayerService.isPlaying = true;
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        assertTrue(MediaPlayerService.isPlaying);

        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertFalse(MediaPlayerService.isPlaying);
        assertEquals(MediaPlayerService.ACTION_STOP, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
    }

    /** A link as a browser sends it, resolved through the manifest's filter. */
    private Intent link(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity returns null when no filter matches, and this line then throws. Setting
        // the resolved class makes the intent explicit, so Robolectric builds that class.
        return intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }

    /** Runs the splash for its wait; the activities it starts, MainActivity with its drawer position. */
    private List<String> splash(Intent intent) {
        // Makes sure the link resolved to the splash screen before it is run.
        assertEquals(SplashScreenActivity.class.getName(), intent.getComponent().getClassName());
        SplashScreenActivity splash = start(SplashScreenActivity.class, intent);
        // Advances 2000 ms of main-looper time, past the splash's delay; the next assertion checks
        // that the splash has finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(splash.isFinishing());
        List<String> started = new ArrayList<>();
        // Robolectric hands back the most recently started activity first, so inserting each one
        // at index 0 restores the order the activities were started in.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // -1 marks an intent without a "pos" extra; nothing is then added to the class name.
            int pos = next.getIntExtra("pos", -1);
            started.add(0, next.getComponent().getClassName() + (pos < 0 ? "" : pos));
        }
        return started;
    }

    private static void drawer(MainActivity main, int position, Class<?> screen, String title) {
        drawer(main, position);
        assertEquals(screen, fragment(main).getClass());
        assertEquals(title, main.getSupportActionBar().getTitle());
    }

    /**
     * Returns true as soon as one Content row of the current fragment's list contains the name in
     * its toString; header rows and other rows are skipped.
     */
    private static boolean homeShows(MainActivity main, String name) {
        ListView list = fragment(main).getView().findViewById(R.id.listView);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Content && list.getItemAtPosition(i).toString().contains(name)) {
                return true;
            }
        }
        return false;
    }
}
