/*
 * Tests the time zone screens, which pair a bought tune with hours and calling groups. Each test
 * logs in with its own number and builds server state with the app's own jobs: buy through
 * PurchaseContentJob, addGroup through ManageMyGroupJob and addZone through ManageTimeZoneJob.
 * Each goes through run, which waits for the named success event. The test then opens Time Zone
 * from the drawer, and from it TimeZoneDetailActivity, and checks the spinners, the list rows and
 * the empty view. freeSingles supplies tunes priced "0", so buying them needs no payment. pickHour
 * works the material time picker, and waitRunning advances the main looper while it polls, so that
 * animations and messages shown one after another can finish.
 */
package my.com.pelviza.android.callertune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrolor.AgmoEnum;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import callertune.standin.StandInServer;
import de.greenrobot.event.EventBus;
import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.event.OnMyGroupEvent;
import my.com.pelviza.android.callertune.event.OnPurchaseEvent;
import my.com.pelviza.android.callertune.event.OnTimeZoneEvent;
import my.com.pelviza.android.callertune.job.DeleteTimeZoneJob;
import my.com.pelviza.android.callertune.job.ManageMyGroupJob;
import my.com.pelviza.android.callertune.job.ManageTimeZoneJob;
import my.com.pelviza.android.callertune.job.PurchaseContentJob;
import my.com.pelviza.android.callertune.model.PurchaseTone;
import my.com.pelviza.android.callertune.model.Song;
import my.com.pelviza.android.callertune.model.Tone;
import my.com.pelviza.android.callertune.model.ToneSetting;
import my.com.pelviza.android.callertune.model.UserGroup;

/** Time zones (J16): list, create, modify, delete. */
public class TimeZoneTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** A number with no tune is told it subscribed to nothing; with a tune it can make a time zone. */
    @Test
    public void createTimeZone() throws Exception {
        // Each test uses a number of its own, so the tunes, groups and zones it builds stay apart
        // from those of the other tests.
        login("0123401101");
        JsonObject tune = freeSingles().get(0);
        addGroup("Family");
        addGroup("Work");
        ActivityController<MainActivity> main = openTimeZones();
        ListView list = list(main.get());
        // While the number owns no tune, the list gives way to its empty view with the
        // not-subscribed message.
        waitFor(() -> empty(main.get(), app.getString(R.string.you_have_not_subsribe_to_any_callertunes)));
        // The tune is bought only after the empty state has been seen; the add screen then offers
        // it as the only tune.
        buy(tune.get("id").getAsString());

        shadowOf(main.get()).clickMenuItem(R.id.timezone_add);
        // The main screen is paused and stopped here so that it can be restarted later and reload
        // its list.
        main.pause().stop();
        TimeZoneDetailActivity detail = (TimeZoneDetailActivity) startNext();
        ListView editor = list(detail);
        Spinner songs = detail.findViewById(R.id.song_picker), groups = detail.findViewById(R.id.group_picker);
        waitFor(() -> songs.getAdapter() != null && groups.getAdapter() != null);
        assertEquals(1, songs.getCount());
        assertEquals(tune.get("name").getAsString(), text(songs.getSelectedView(), R.id.song_title));
        // 17 shows on the end button in 12-hour form as "5:00 PM"; the saved row later shows it as
        // "17:00".
        pickHour(detail, R.id.startDate, 8);
        pickHour(detail, R.id.endDate, 17);
        assertEquals("5:00 PM", text(detail.getWindow().getDecorView(), R.id.endDate));
        groups.setSelection(0);
        // Row 0 of the editor is not a group, and each chosen group adds a row after it, so one
        // group makes 2. The child count is checked as well, so the rows are also laid out.
        waitFor(() -> editor.getAdapter().getCount() == 2 && editor.getChildCount() == 2);
        // Position 0 now holds Work, because Family left the spinner when it was added.
        groups.setSelection(0); // Work: a group in the list is offered no more
        waitFor(() -> editor.getAdapter().getCount() == 3 && editor.getChildCount() == 3);
        String none = app.getString(R.string.no_groups_available);
        // With both groups taken, the spinner holds only its "no groups available" entry. names
        // casts every entry to UserGroup, so that entry is a UserGroup named with that text.
        assertEquals(Arrays.asList(none), names(groups));
        editor.getChildAt(1).findViewById(R.id.delete).performClick();
        editor.getChildAt(2).findViewById(R.id.delete).performClick(); // before the first slide-out ends
        // Both rows leave with a slide-out, so the clock must run until only row 0 remains.
        waitRunning(() -> editor.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Family", "Work"), names(groups)); // back in the list, without "No groups available"
        groups.setSelection(0);
        // Family is added again, so the saved setting will hold only Family.
        waitFor(() -> editor.getAdapter().getCount() == 2);
        detail.findViewById(R.id.actionbar_done).performClick();
        waitFor(detail::isFinishing);

        main.restart().resume();
        // Two items: the saved time zone and the note that the list shows below its rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(tune.get("name").getAsString(), text(row, R.id.song_title));
        // The hours are shown in 24-hour form as start - end, from the 8 and 17 picked above.
        assertEquals("8:00 - 17:00", text(row, R.id.renewal_date));
        assertEquals("Family", ((ToneSetting) list.getAdapter().getItem(0)).getSettingList().get(0).getCallingName());
        recreateView(fragment(main.get())); // the view built anew lists the time zone again, the note below it
        waitFor(() -> list(main.get()).getAdapter() != null && list(main.get()).getAdapter().getCount() == 2);
    }

    /** Editing shows the setting's tune first and offers only the groups not in it; Cancel restores it. */
    @Test
    public void modifyTimeZone() throws Exception {
        login("0123401102");
        // The first two free singles: both are bought, and only a gets a time zone.
        String a = freeSingles().get(0).get("id").getAsString();
        JsonObject b = freeSingles().get(1);
        buy(a);
        buy(b.get("id").getAsString());
        UserGroup family = addGroup("Family");
        addGroup("Work");
        addZone(a, family);
        ActivityController<MainActivity> main = openTimeZones();
        ListView list = list(main.get());
        TimeZoneDetailActivity detail = openFirstRow(main);
        Spinner songs = detail.findViewById(R.id.song_picker), groups = detail.findViewById(R.id.group_picker);
        waitFor(() -> songs.getCount() == 2 && groups.getAdapter() != null);
        // Only Work is offered, because Family is already in the zone.
        assertEquals(1, groups.getCount());
        assertEquals("Work", ((UserGroup) groups.getItemAtPosition(0)).getCallingName());
        // The song picker opens on the tune the setting already uses.
        assertEquals(a, ((Tone) songs.getSelectedItem()).getContentId());
        // Child 1 is the first group row, as row 0 is not a group.
        assertEquals("Family", text(list(detail).getChildAt(1), R.id.group_name));

        // Changes are made in edit mode, which is entered from the menu.
        shadowOf(detail).clickMenuItem(R.id.timezone_edit);
        songs.setSelection(1);
        pickHour(detail, R.id.endDate, 20);
        // Cancel discards both the tune change and the hour change: a is selected again and the
        // end is back at "5:00 PM".
        detail.findViewById(R.id.actionbar_cancel).performClick();
        assertEquals(a, ((Tone) songs.getSelectedItem()).getContentId());
        assertEquals("5:00 PM", text(detail.getWindow().getDecorView(), R.id.endDate));

        shadowOf(detail).clickMenuItem(R.id.timezone_edit);
        songs.setSelection(1);
        pickHour(detail, R.id.endDate, 20);
        detail.findViewById(R.id.actionbar_done).performClick();
        waitFor(detail::isFinishing);
        main.restart().resume();
        // Waiting for end hour 20 stops a list left over from before the save from passing.
        waitFor(() -> list.getAdapter().getCount() == 2 && ((ToneSetting) list.getAdapter().getItem(0)).getEndHour() == 20);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(b.get("name").getAsString(), text(row, R.id.song_title));
        assertEquals("8:00 - 20:00", text(row, R.id.renewal_date));
    }

    @Test
    public void deleteTimeZone() throws Exception {
        login("0123401103");
        String a = freeSingles().get(0).get("id").getAsString();
        buy(a);
        addZone(a);
        ActivityController<MainActivity> main = openTimeZones();
        TimeZoneDetailActivity detail = openFirstRow(main);
        // One tune in the picker, the zone's own; the delete button appears in edit mode.
        waitFor(() -> ((Spinner) detail.findViewById(R.id.song_picker)).getCount() == 1);
        shadowOf(detail).clickMenuItem(R.id.timezone_edit);
        View delete = detail.findViewById(R.id.confirm);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        waitFor(detail::isFinishing);
        main.restart().resume();
        // With no zone left, the empty view joins the add prompt and the note with a line break.
        waitFor(() -> empty(main.get(), app.getString(R.string.click_button_to_add_a_time_zone) + "\n" + app.getString(R.string.timezone_note)));
    }

    /** Jobs made before the one ahead of them has run each send their request: a create and a change to it, two deletes. */
    @Test
    public void queuedJobsEachSent() throws Exception {
        login("0123401105");
        String a = freeSingles().get(0).get("id").getAsString(), b = freeSingles().get(1).get("id").getAsString();
        buy(a);
        buy(b);
        addZone(b);
        // Both jobs are built before either has run, each for tune a: create with true and 8 to
        // 17, modify with false and an end hour of 20.
        ManageTimeZoneJob create = new ManageTimeZoneJob(app, new ToneSetting().withContentId(a).withContentType(1)
                .withStartHour(8).withEndHour(17).withSettingList(new ArrayList<>()), true, a);
        ManageTimeZoneJob modify = new ManageTimeZoneJob(app, new ToneSetting().withContentId(a).withContentType(1)
                .withStartHour(8).withEndHour(20).withSettingList(new ArrayList<>()), false, a);
        // Each run waits for its own event, created first and modified second, so each queued
        // request must reach the server.
        run(create, OnTimeZoneEvent.onCreated.class);
        run(modify, OnTimeZoneEvent.onModified.class);

        // Both deletes exist before either runs: a's zone comes from the create above, and b's
        // from addZone.
        DeleteTimeZoneJob deleteA = new DeleteTimeZoneJob(app, a), deleteB = new DeleteTimeZoneJob(app, b);
        run(deleteA, OnTimeZoneEvent.onDeleted.class);
        run(deleteB, OnTimeZoneEvent.onDeleted.class);
    }

    /**
     * Tunes and groups that come while the screen is away still fill it. Without a tune (only the "none available"
     * entry) or hours, Done names each missing part; Cancel leaves create mode.
     */
    @Test
    public void saveNeedsTuneAndHours() throws Exception {
        login("0123401104");
        // left while its tunes and groups are fetched, and come back to
        Seen seen = new Seen();
        // Seen records the bus events, so the test can wait for results while the screen itself is
        // stopped.
        EventBus.getDefault().register(seen);
        ActivityController<TimeZoneDetailActivity> screen = Robolectric.buildActivity(TimeZoneDetailActivity.class,
                new Intent(app, TimeZoneDetailActivity.class).putExtra(TimeZoneDetailFragment.NEW_GROUP, true)).setup().pause().stop();
        waitFor(() -> seen.events.stream().anyMatch(OnTimeZoneEvent.onFetchedAvailableTunes.class::isInstance)
                && seen.events.stream().anyMatch(OnExceptionEvent.class::isInstance)); // no groups for a number with no tune
        // Unregistered before the screen comes back, so Seen collects nothing more.
        EventBus.getDefault().unregister(seen);
        TimeZoneDetailActivity detail = screen.restart().resume().get();
        Spinner songs = detail.findViewById(R.id.song_picker);
        // The error dialog that the exception event brings up must be closed before Done is
        // tapped.
        waitFor(() -> songs.getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
        // With no tune to offer, the spinner's selected row is the "no callertunes available"
        // entry.
        assertEquals(app.getString(R.string.no_callertunes_available), text(songs.getSelectedView(), R.id.song_title));
        detail.findViewById(R.id.actionbar_done).performClick();
        // The three messages appear one after another in this order, so each wait advances the
        // clock until the next one shows.
        for (int message : new int[]{R.string.choose_a_callertune, R.string.please_set_a_starting_hour_, R.string.please_set_an_end_hour_})
            waitRunning(() -> shows(detail.getWindow().getDecorView(), app.getString(message)));
        // In create mode, Cancel finishes the screen.
        detail.findViewById(R.id.actionbar_cancel).performClick();
        assertTrue(detail.isFinishing());
    }

    /** A setting without song details shows no song, not the one its recycled row showed. */
    @Test
    public void settingWithoutSongShowsNoSong() {
        TimeZoneAdapter adapter = new TimeZoneAdapter(app, Arrays.asList(
                new ToneSetting().withContentId("1").withRingDetails(new Song().withName("Ring").withSingerName("Singer")),
                new ToneSetting().withContentId("2")));
        ListView parent = new ListView(app);
        // Row 0's view is passed back as the recycled view for position 1, whose setting has no
        // RingDetails.
        View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
        // Title and artist are joined, so both must be empty for this to equal "".
        assertEquals("", text(row, R.id.song_title) + text(row, R.id.song_artist));
    }

    /** The stand-in catalogue's free singles. */
    private static List<JsonObject> freeSingles() {
        List<JsonObject> free = new ArrayList<>();
        // Reads the catalogue.json resource beside StandInServer. Only its "singles" array is
        // used, in file order, and an entry counts as free when its "p" field is "0".
        for (JsonElement e : JsonParser.parseReader(new InputStreamReader(StandInServer.class.getResourceAsStream("catalogue.json"),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("singles"))
            if ("0".equals(e.getAsJsonObject().get("p").getAsString())) free.add(e.getAsJsonObject());
        return free;
    }

    private void buy(String contentId) throws InterruptedException {
        // Content type 1 is a single; the helper returns once OnPurchaseEvent.OnSuccess arrives.
        run(new PurchaseContentJob(app, new PurchaseTone().withContentId(contentId).withContentType(1)), OnPurchaseEvent.OnSuccess.class);
    }

    private UserGroup addGroup(String name) throws InterruptedException {
        UserGroup group = new UserGroup().withCallingName(name);
        run(new ManageMyGroupJob(app, group, AgmoEnum.GroupOperType.ADD), OnMyGroupEvent.onGroupAdd.class);
        // Returns the same object that was handed to the job; modifyTimeZone passes it into
        // addZone's setting list.
        return group;
    }

    /** A time zone from 8:00 to 17:00, made with the app's ManageTimeZoneJob. */
    private void addZone(String contentId, UserGroup... groups) throws InterruptedException {
        // The groups go in as a resizable ArrayList copy instead of the fixed-size list that
        // Arrays.asList gives.
        ToneSetting setting = new ToneSetting().withContentId(contentId).withContentType(1).withStartHour(8).withEndHour(17)
                .withSettingList(new ArrayList<>(Arrays.asList(groups)));
        run(new ManageTimeZoneJob(app, setting, true, contentId), OnTimeZoneEvent.onCreated.class);
    }

    /** Time Zone from the drawer. */
    private static ActivityController<MainActivity> openTimeZones() throws InterruptedException {
        // Drawer position 7 is Time Zone once logged in.
        ActivityController<MainActivity> main = openFromDrawer(7);
        waitFor(() -> fragment(main.get()) instanceof TimeZoneFragment && list(main.get()) != null);
        return main;
    }

    /** Taps the list's first time zone (rows and the note below them). */
    private static TimeZoneDetailActivity openFirstRow(ActivityController<MainActivity> main) throws InterruptedException {
        ListView list = list(main.get());
        // Two items, a zone and the note, mean that the list has loaded; the tap passes a row view
        // built for position 0.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The main screen is stopped before the detail screen is taken, so that tests can restart
        // it afterwards.
        main.pause().stop();
        return (TimeZoneDetailActivity) startNext();
    }

    /** The groups a spinner offers, by name. */
    private static List<String> names(Spinner groups) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < groups.getCount(); i++) names.add(((UserGroup) groups.getItemAtPosition(i)).getCallingName());
        return names;
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.listView);
    }

    /** Whether the list gives way to its empty view with the text. */
    private static boolean empty(Activity activity, String text) {
        TextView empty = activity.findViewById(R.id.empty);
        // isShown is true only when the view and all its ancestors are visible, and the text must
        // match exactly.
        return empty.isShown() && text.equals(empty.getText().toString());
    }

    /** Taps the hour button, turns the picker's clock to the hour and taps OK. */
    private static void pickHour(Activity detail, int button, int hour) throws InterruptedException {
        detail.findViewById(button).performClick();
        // The picker is a framework fragment tagged "timepicker"; waiting for it to appear, and
        // later to go, shows that the dialog opened and then closed.
        waitFor(() -> detail.getFragmentManager().findFragmentByTag("timepicker") != null);
        TimePickerDialog picker = (TimePickerDialog) detail.getFragmentManager().findFragmentByTag("timepicker");
        ((RadialPickerLayout) picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker)).setTime(new Timepoint(hour));
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        waitFor(() -> detail.getFragmentManager().findFragmentByTag("timepicker") == null);
    }

    /** Waits while the clock runs on: animations play, and the app's Crouton messages show one after another. */
    private static void waitRunning(BooleanSupplier condition) throws InterruptedException {
        waitFor(() -> {
            // Each poll first advances 250 ms of main-looper time, which waitFor on its own does
            // not do.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return condition.getAsBoolean();
        });
    }
}
