/*
 * Drives the caller-group screens from start to finish under Robolectric. Tests log in with a
 * number, reach My Group from the drawer, and act on the group list and on each group's detail
 * screen, checking lists, counts, toasts, dialogs and Crouton messages. Setup goes either through
 * the UI or through the app's own group and member jobs, waiting for their completion events. The
 * list screen is paused and stopped whenever a detail screen starts, and restarted when it closes.
 * The tests rely on that restart to reload the groups. Helpers read row texts from whichever
 * screen's list is shown.
 */
package my.com.pelviza.android.callertune;

import static android.Manifest.permission.READ_CONTACTS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norrolor.AgmoEnum;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import my.com.pelviza.android.callertune.event.OnMyGroupEvent;
import my.com.pelviza.android.callertune.event.OnPurchaseEvent;
import my.com.pelviza.android.callertune.job.ManageMyGroupJob;
import my.com.pelviza.android.callertune.job.ManageMyGroupMemberJob;
import my.com.pelviza.android.callertune.job.PurchaseContentJob;
import my.com.pelviza.android.callertune.model.Member;
import my.com.pelviza.android.callertune.model.PurchaseTone;
import my.com.pelviza.android.callertune.model.UserGroup;
import my.com.pelviza.android.util.PrefUtil;
import my.com.pelviza.android.util.URLConst;

/** Caller groups (J14) and their members (J15), from the drawer's My Group. */
public class GroupTest extends AppTest {

    /**
     * Shared by every test and helper here, both for resources and for building jobs.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** A number with no tune is told it subscribed to nothing; a subscriber with no group gets the group note. */
    @Test
    public void groupAddedRenamedAndDeleted() throws Exception {
        login("0123401501");
        ActivityController<MainActivity> main = openGroups();
        TextView empty = main.get().findViewById(R.id.empty);
        // The wait needs both the text and the visibility, so it passes only once the
        // not-subscribed note is actually on screen.
        waitFor(() -> app.getString(R.string.you_have_not_subsribe_to_any_callertunes).equals(empty.getText().toString()) && empty.isShown());
        // Buying a tune through the purchase job makes this number a subscriber, which the group
        // add and the final group note below depend on.
        run(new PurchaseContentJob(app, new PurchaseTone().withContentId("403").withContentType(1)), OnPurchaseEvent.OnSuccess.class);

        shadowOf(main.get()).clickMenuItem(R.id.group_add);
        // next pauses and stops the list screen, then takes the detail activity that the menu tap
        // started.
        MyGroupDetailActivity detail = next(main);
        name(detail, "Family");
        back(main, detail);
        // The toast is read right after back returns, so the success message must have been shown
        // while Done was handled.
        assertEquals(app.getString(R.string.group_created_successfully), ShadowToast.getTextOfLatestToast());
        waitFor(() -> groups(main).equals(Arrays.asList("Family")));
        recreateView(fragment(main.get())); // the view built anew shows the groups again, the note below them
        waitFor(() -> groups(main).equals(Arrays.asList("Family")));
        // Exactly one footer means rebuilding the view added the note once, not a second copy on
        // top of the first.
        assertEquals(1, ((ListView) main.get().findViewById(R.id.listView)).getFooterViewsCount());

        detail = open(main, 0);
        assertEquals("Family", detail.getSupportActionBar().getTitle());
        shadowOf(detail).clickMenuItem(R.id.group_edit);
        name(detail, "Friends");
        // Cancel must drop the typed name: the field goes back to the stored name and is disabled
        // again.
        detail.findViewById(R.id.actionbar_cancel).performClick();
        EditText field = detail.findViewById(R.id.group_name);
        assertEquals("Family", field.getText().toString());
        assertFalse(field.isEnabled());
        // Editing again, this time saved with Done, renames the group in the list.
        shadowOf(detail).clickMenuItem(R.id.group_edit);
        name(detail, "Friends");
        back(main, detail);
        waitFor(() -> groups(main).equals(Arrays.asList("Friends")));
        // a change starts a fetch; the group is renamed elsewhere while that page waits to be shown, and a
        // second change starts a newer fetch: only the newer page is shown
        EventBus.getDefault().post(new OnMyGroupEvent.onGroupModify());
        // Idling delivers the event on the main looper so the first fetch starts. The sleep gives
        // that fetch time to get its page before the server is changed.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000);
        // The group's id comes from the list's first item, so the rename targets the group just
        // made.
        UserGroup shown = (UserGroup) ((ListView) main.get().findViewById(R.id.listView)).getItemAtPosition(0);
        // The rename goes straight to the test server over HTTP with the current token, bypassing
        // the app, so only a new fetch can reveal it.
        HttpURLConnection rename = (HttpURLConnection) new URL(URLConst.manageGroup(PrefUtil.getAccessToken(app), AgmoEnum.GroupOperType.MODIFY.value())).openConnection();
        rename.setDoOutput(true);
        rename.getOutputStream().write(new UserGroup().withCallingGrpID(shown.getCallingGrpID()).withCallingName("Mates").toString().getBytes());
        assertEquals(200, rename.getResponseCode());
        // This second change starts the newer fetch. The wait below passes only when "Mates", the
        // server's latest name, is shown.
        EventBus.getDefault().post(new OnMyGroupEvent.onCompleteManageMemberJob());
        waitFor(() -> groups(main).equals(Arrays.asList("Mates")));

        detail = open(main, 0);
        shadowOf(detail).clickMenuItem(R.id.group_edit);
        // Confirm in edit mode ends with the group gone, as the empty list below shows.
        detail.findViewById(R.id.confirm).performClick();
        waitFor(detail::isFinishing);
        // Restarting the list screen makes it fetch again, now with no group to show.
        main.restart().resume();
        TextView note = main.get().findViewById(R.id.empty); // the view built anew above has its own
        waitFor(() -> groups(main).isEmpty() && note.isShown() && app.getString(R.string.group_note).equals(note.getText().toString()));
    }

    @Test
    public void membersAddedFromContactsAndDeleted() throws Exception {
        login("0123401502");
        group("Team");
        ActivityController<MainActivity> main = openGroups();
        MyGroupDetailActivity detail = open(main, 0);
        // A new group reads "0 members"; the count switches to the singular only at one, as the
        // waits below show.
        assertEquals("0 members", count(detail));

        shadowOf(detail).clickMenuItem(R.id.member_add);
        // Robolectric records the contacts request instead of prompting, so the test grants the
        // permission and calls the result callback itself.
        PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        assertArrayEquals(new String[]{READ_CONTACTS}, asked.requestedPermissions);
        shadowOf(detail.getApplication()).grantPermissions(READ_CONTACTS);
        detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The number is given spaced and in international form, and the add still counts it as a
        // member.
        pickContact(detail, "Ann", "+60 12-300 1502");
        // Each add waits for the count and for the latest dialog to close, so the next add does
        // not begin while that dialog is still up.
        waitFor(() -> count(detail).equals("1 member") && !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(detail).clickMenuItem(R.id.member_add);
        pickContact(detail, "Bob", "0123001512");
        waitFor(() -> count(detail).equals("2 members") && !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(detail).clickMenuItem(R.id.member_add);
        pickContact(detail, "Cy", "0123001522");
        waitFor(() -> count(detail).equals("3 members") && !ShadowDialog.getLatestDialog().isShowing());
        // Members are numbered from one in the order they were added.
        assertEquals(Arrays.asList("1. Ann", "2. Bob", "3. Cy"), members(detail));

        shadowOf(detail).clickMenuItem(R.id.group_edit);
        delete(detail, 0, 0, 1); // Ann's twice, then Bob's, before the slide-outs end
        // Tapping the first row twice removes only one member, and only the third contact is left.
        assertEquals(Arrays.asList("1. Cy"), members(detail));
        back(main, detail);
        MyGroupDetailActivity again = open(main, 0);
        // Reopened, the remaining member is listed by its number rather than by the contact name
        // picked earlier.
        assertEquals(Arrays.asList("1. 0123001522"), members(again));
    }

    @Test
    public void groupNameRequiredAndNewAndAtMostTwentyGroups() throws Exception {
        login("0123401503");
        // i runs from 1 to 19, so 19 groups exist and the one made below reaches the limit of 20.
        for (int i = 1; i < 20; i++) group("Group " + i);
        ActivityController<MainActivity> main = openGroups();
        waitFor(() -> groups(main).size() == 19);

        shadowOf(main.get()).clickMenuItem(R.id.group_add);
        MyGroupDetailActivity detail = next(main);
        // Done with an empty name keeps the screen open and shows a Crouton instead.
        done(detail);
        waitFor(() -> shows(detail, app.getString(R.string.a_group_name_is_required)));
        // Clearing the queued Croutons keeps the required-name message from standing in front of
        // the next one.
        Crouton.cancelAllCroutons();
        // The spaces around the name still match "Group 7", so the duplicate check ignores
        // surrounding spaces.
        name(detail, " Group 7 ");
        done(detail);
        waitFor(() -> shows(detail, "Caller Group name already exists"));
        // A duplicate name keeps the screen open.
        assertFalse(detail.isFinishing());
        name(detail, "Group 20");
        back(main, detail);
        waitFor(() -> groups(main).size() == 20);

        shadowOf(main.get()).clickMenuItem(R.id.group_add);
        // With 20 groups, the add menu answers with this toast.
        assertEquals(app.getString(R.string.only_support_up_to_20_caller_group), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void atMostTwentyMembersAndNoNumberTwice() throws Exception {
        login("0123401504");
        String[] numbers = new String[20];
        // The numbers run from 0123001510 to 0123001529: twenty distinct numbers that fill the
        // group.
        for (int i = 0; i < 20; i++) numbers[i] = "01230015" + (10 + i);
        group("Club", numbers);
        MyGroupDetailActivity detail = open(openGroups(), 0);
        assertEquals("20 members", count(detail));

        shadowOf(detail).clickMenuItem(R.id.member_add);
        // A full group refuses the add with a toast.
        assertEquals(app.getString(R.string.only_up_to_20_contacts_per_caller_group), ShadowToast.getTextOfLatestToast());
        shadowOf(detail).clickMenuItem(R.id.group_edit);
        // substring(3) strips the "2. " prefix, leaving the second member's shown text, which is
        // its number because these members were added without names.
        String kept = members(detail).get(1).substring(3);
        // Deleting the first member brings the count to 19, so the next add is not stopped by the
        // 20-member limit.
        delete(detail, 0);
        // "+6" before a number such as 0123001511 gives +60123001511, the same number in
        // international form, which must still be caught as already in the group.
        addInEditMode(detail, "Cy", "+6" + kept);
        waitFor(() -> shows(detail, app.getString(R.string.s_is_already_part_of_the_group)));
        // The refused duplicate leaves 19 members.
        assertEquals(19, members(detail).size());
    }

    @Test
    public void numberInAnotherGroupIsNamedAndListShowsServer() throws Exception {
        login("0123401505");
        // The number goes into Home first, so adding it to Work later conflicts.
        group("Home", "0123001505");
        ActivityController<MainActivity> main = openGroups();
        waitFor(() -> groups(main).size() == 1);
        shadowOf(main.get()).clickMenuItem(R.id.group_add);
        MyGroupDetailActivity detail = next(main);
        name(detail, "Work");
        // The same number, spaced and in international form, still conflicts with the one in Home.
        addInEditMode(detail, "Dee", "+60 12-300 1505");
        assertEquals(Arrays.asList("1. Dee"), members(detail));
        done(detail);
        // Either outcome ends the wait; the assertion after it then requires the dialog case.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog || detail.isFinishing());
        assertFalse(detail.isFinishing());
        // The dialog joins the group's creation and the member's refusal in one message.
        assertEquals(app.getString(R.string.group_created_successfully) + ". "
                        + app.getString(R.string.failed_to_add_s_as_number_already_exists_in_another_group_, "+60 12-300 1505"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The refused member is dropped from the new group's list.
        waitFor(() -> members(detail).isEmpty() && count(detail).equals("0 members"));
        back(main, detail); // Done again keeps the group made, adding no second one
        waitFor(() -> groups(main).equals(Arrays.asList("Home", "Work")));
    }

    /** My Group from the drawer. */
    private static ActivityController<MainActivity> openGroups() throws InterruptedException {
        // Drawer position 6 is My Group for a logged-in user.
        ActivityController<MainActivity> main = openFromDrawer(6);
        // Waits until the fragment is My Group and its list view exists, so later helpers can find
        // R.id.listView.
        waitFor(() -> fragment(main.get()) instanceof MyGroupFragment && main.get().findViewById(R.id.listView) != null);
        return main;
    }

    /** Taps a group and waits for its members (the screen's menu comes with them). */
    private static MyGroupDetailActivity open(ActivityController<MainActivity> main, int row) throws InterruptedException {
        // The list must hold more rows than the index before the click, or there would be no row
        // to tap.
        waitFor(() -> groups(main).size() > row);
        ((ListView) main.get().findViewById(R.id.listView)).performItemClick(null, row, row);
        MyGroupDetailActivity detail = next(main);
        // count gives "" until the member count view exists, so a non-empty count marks the
        // members as loaded.
        waitFor(() -> !count(detail).isEmpty());
        return detail;
    }

    private static MyGroupDetailActivity next(ActivityController<MainActivity> main) {
        // Pausing and stopping the list mirrors it going behind the new screen. back later
        // restarts it, and that restart is what reloads the groups.
        main.pause().stop();
        return (MyGroupDetailActivity) startNext();
    }

    /** Taps Done, waits for the screen to close and returns to the list. */
    private static void back(ActivityController<MainActivity> main, Activity detail) throws InterruptedException {
        done(detail);
        waitFor(detail::isFinishing);
        main.restart().resume();
    }

    private static void done(Activity detail) {
        detail.findViewById(R.id.actionbar_done).performClick();
    }

    /** Types into the list's header once the list has laid it out. */
    private static void name(Activity detail, String name) throws InterruptedException {
        waitFor(() -> detail.findViewById(R.id.group_name) != null);
        ((EditText) detail.findViewById(R.id.group_name)).setText(name);
    }

    private static String count(Activity detail) {
        TextView count = detail.findViewById(R.id.member_count);
        // Returning an empty string rather than null lets waits compare counts before the view
        // exists.
        return count == null ? "" : count.getText().toString();
    }

    /** Taps members' delete buttons in edit mode, one after another, and lets their slide-outs end. */
    private static void delete(Activity detail, int... rows) {
        ListView list = detail.findViewById(R.id.listView);
        // Position row + 1 skips the list header holding the group name, so row 0 is the first
        // member. Each tap uses a fresh row view from the adapter.
        for (int row : rows) list.getAdapter().getView(row + 1, null, list).findViewById(R.id.delete).performClick();
        // One second of main-looper time lets every slide-out run out before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A group added and a change to another made before the add has run are both sent. */
    @Test
    public void queuedGroupChangesBothSent() throws Exception {
        login("0123401506");
        UserGroup family = new UserGroup().withCallingName("Family");
        // Family is made first, so the delete below has a group to act on.
        run(new ManageMyGroupJob(app, family, AgmoEnum.GroupOperType.ADD), OnMyGroupEvent.onGroupAdd.class);
        // Both jobs are built before the Work add runs. The test checks that the add still sends
        // its own group and that the delete built alongside it also completes.
        ManageMyGroupJob add = new ManageMyGroupJob(app, new UserGroup().withCallingName("Work"), AgmoEnum.GroupOperType.ADD);
        ManageMyGroupJob delete = new ManageMyGroupJob(app, family, AgmoEnum.GroupOperType.DELETE);
        assertEquals("Work", run(add, OnMyGroupEvent.onGroupAdd.class).getUserGroup().getCallingName());
        run(delete, OnMyGroupEvent.onGroupDelete.class);
    }

    /** Taps edit mode's add-member row, contacts allowed, and picks a contact. */
    private static void addInEditMode(Activity detail, String name, String number) {
        // Granting the permission ahead means picking the contact needs no request.
        shadowOf(detail.getApplication()).grantPermissions(READ_CONTACTS);
        ListView list = detail.findViewById(R.id.listView);
        // In edit mode the add-member row is the last row of the list.
        list.performItemClick(null, list.getCount() - 1, 0);
        pickContact(detail, name, number);
    }

    /** Sets up a group and its members through the app's own jobs. */
    private void group(String name, String... numbers) throws InterruptedException {
        UserGroup group = new UserGroup().withCallingName(name);
        // The same UserGroup object is then handed to the member job after the add has run.
        run(new ManageMyGroupJob(app, group, AgmoEnum.GroupOperType.ADD), OnMyGroupEvent.onGroupAdd.class);
        List<Member> members = new ArrayList<>();
        for (String number : numbers) members.add(new Member().withMemberNumber(number));
        // The member job runs even with no numbers and must still post its completion event.
        run(new ManageMyGroupMemberJob(app, group, AgmoEnum.GroupMemberOperType.ADD, members), OnMyGroupEvent.onCompleteManageMemberJob.class);
    }

    private static List<String> groups(ActivityController<MainActivity> main) {
        return rows(main.get(), R.id.group_name);
    }

    private static List<String> members(Activity detail) {
        return rows(detail, R.id.member_name);
    }

    /** A text of each row of the screen's list as shown (none when the list is hidden), headers and footers left out. */
    private static List<String> rows(Activity activity, int id) {
        ListView list = activity.findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // A hidden list yields no rows, which tests use for the empty state. Header and footer
        // rows report the header-or-footer view type and are skipped.
        for (int i = 0; adapter != null && list.isShown() && i < adapter.getCount(); i++)
            if (adapter.getItemViewType(i) != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER)
                rows.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
        return rows;
    }

    /** Whether the screen shows the text (Crouton messages, which come one after another as time passes). */
    private static boolean shows(Activity activity, String text) {
        // Each call advances the main looper half a second, so repeated calls within a wait let
        // queued Croutons show in turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return shows(activity.getWindow().getDecorView(), text);
    }
}
