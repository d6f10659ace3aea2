/*
 * Robolectric tests of the account screen's two tabs, my tunes and transaction history. Most tests
 * drive the real MainActivity, jobs and EventBus. They log in, buy content by running
 * PurchaseContentJob until its success event, open the account page from the drawer, and wait for
 * a tab's RecyclerView to show rows. The adapter tests bind rows directly, with no list. Helpers
 * read what a user would see: a laid-out row's text, the empty message only while it is shown, or
 * a row bound on its own.
 */
package my.com.pelviza.android.callertune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import de.greenrobot.event.EventBus;
import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.event.OnMyCallerTunesEvent;
import my.com.pelviza.android.callertune.event.OnPurchaseEvent;
import my.com.pelviza.android.callertune.event.OnTransactionEvent;
import my.com.pelviza.android.callertune.job.DeleteTunesJob;
import my.com.pelviza.android.callertune.job.PurchaseContentJob;
import my.com.pelviza.android.callertune.model.PurchaseTone;
import my.com.pelviza.android.callertune.model.Song;
import my.com.pelviza.android.callertune.model.Tone;
import my.com.pelviza.android.callertune.model.TransactionHistory;

/** Account: my tunes (J12) and transaction history (J13). */
public class AccountTest extends AppTest {

    /**
     * The Robolectric application gives string resources, and its shadow records activities
     * started from any screen.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** An owned package opens with its songs, its renewal and Unsubscribe, which takes it off the list. */
    @Test
    public void myTunesOpenAndUnsubscribe() throws Exception {
        login("0123400012");
        paid = true;
        buy("903", 2); // free DJ package, renews monthly
        buy("102", 1); // daily: renews first, so listed after 903 though bought later
        // Drawer position 0 is the header row, which shows the account number once logged in.
        ActivityController<MainActivity> main = openFromDrawer(0);
        RecyclerView list = page(main, MyTunesFragment2.class);
        // Three items are the two tunes plus the footer, as tunesListToldOfEachChange shows. Row 1
        // must also be laid out, since text returns null for a row that is not.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("DJ Free Hits", text(list, 0, R.id.song_title));
        LocalDate renewal = LocalDate.now().plusDays(30);
        // The renewal is 30 days ahead in US "dd MMM" form, for example a purchase on 1 Jan shows
        // "31 Jan".
        assertEquals(renewal.format(DateTimeFormatter.ofPattern("dd MMM", Locale.US)), text(list, 0, R.id.renewal_date));
        assertEquals("Spring Lanterns", text(list, 1, R.id.song_title));

        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The row view is taken before the notify, so the click goes to a holder whose adapter
        // position is pending.
        list.getAdapter().notifyDataSetChanged(); // a tap before the next layout has no row to open
        row.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // After the next layout, tapping row 0, the package, starts the detail screen. Robolectric
        // only records the intent, so it is captured to build that activity by hand.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ContentDetailActivity.class.getName(), intent.getComponent().getClassName());
        // main is stopped as when another screen covers it, which also unregisters it from
        // EventBus in BaseActivity.onStop.
        main.pause().stop();
        ActivityController<ContentDetailActivity> detail = Robolectric.buildActivity(ContentDetailActivity.class, intent).setup();
        // next_renewal_on takes the same date in full "dd MMM yyyy" form.
        String next = app.getString(R.string.next_renewal_on, renewal.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US)));
        waitFor(() -> detail.get().findViewById(R.id.next_renewal) != null);
        View screen = detail.get().getWindow().getDecorView();
        assertEquals(next, text(screen, R.id.next_renewal));
        assertEquals("DJ Free Hits", text(screen, R.id.package_name));
        ListView songs = detail.get().findViewById(R.id.listView);
        // getCount includes header views, so subtracting them leaves the package's three songs.
        assertEquals(3, songs.getCount() - songs.getHeaderViewsCount());
        // Confirm opens a dialog; its positive button sends the unsubscribe, after which the
        // detail screen finishes itself.
        detail.get().findViewById(R.id.confirm).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> detail.get().isFinishing());
        detail.pause().stop().destroy();

        // Restarting main registers it with EventBus again in onStart. Two items then remain, the
        // daily tune and the footer.
        main.restart().resume();
        // the row goes at once, the list is fetched again
        waitFor(() -> list.getAdapter().getItemCount() == 2 && "Spring Lanterns".equals(text(list, 0, R.id.song_title)));
    }

    /** Two tunes removed before the first removal has run are both removed. */
    @Test
    public void queuedRemovalsBothSent() throws Exception {
        login("0123400015");
        paid = true;
        buy("903", 2);
        buy("102", 1);
        // Both jobs are built before either runs, so the second exists while the first removal is
        // still pending.
        DeleteTunesJob first = new DeleteTunesJob(app, "903", 2), second = new DeleteTunesJob(app, "102", 1);
        // run returns the awaited event, and each event must name its own job's content.
        assertEquals("903", run(first, OnMyCallerTunesEvent.onUnsubscribed.class).getContentId());
        assertEquals("102", run(second, OnMyCallerTunesEvent.onUnsubscribed.class).getContentId());
    }

    @Test
    public void transactionsNewestFirst() throws Exception {
        login("0123400013");
        paid = true;
        buy("401", 1); // RM 1.50
        // 1100 ms leaves a margin above a whole second.
        Thread.sleep(1100); // a second apart, so the newer one sorts first
        buy("903", 2); // free DJ package
        ActivityController<MainActivity> main = openFromDrawer(0);
        RecyclerView list = page(main, TransactionFragment2.class);
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("DJ Free Hits", text(list, 0, R.id.song_title));
        assertEquals(app.getString(R.string.package_cap), text(list, 0, R.id.song_artist));
        // The package row shows "-" for price and a status, and the single tune below it shows its
        // charge.
        assertEquals("-", text(list, 0, R.id.song_price));
        assertEquals("Subscribed", text(list, 0, R.id.status));
        assertEquals("Hujan Petang", text(list, 1, R.id.song_title));
        assertEquals("RM 1.50", text(list, 1, R.id.song_price));
        // The date is "hh:mm AM/PM, day month year", for example "09:05 PM, 3 March 2030".
        assertTrue(text(list, 1, R.id.transaction_date).matches("\\d\\d:\\d\\d [AP]M, \\d+ \\w+ \\d{4}"));

        // a full page (what the job posts) asks for the next; the tab's view built anew starts from the first
        EventBus.getDefault().post(new OnTransactionEvent.onFetched(Collections.nCopies(100, new TransactionHistory())));
        // findFragment resolves the tab fragment that owns the list, and recreateView rebuilds its
        // view. page then looks the tab up again, because the old RecyclerView is no longer the
        // one shown.
        recreateView(FragmentManager.findFragment(list));
        RecyclerView again = page(main, TransactionFragment2.class);
        waitFor(() -> again.getAdapter().getItemCount() == 2);
    }

    /** Code 10 with 301001 tells "not subscribed" on both tabs; any other failure tells the request failed. */
    @Test
    public void emptyStates() throws Exception {
        // Nothing is bought for this account, so both tabs end in the empty state.
        login("0123400014");
        ActivityController<MainActivity> main = openFromDrawer(0);
        RecyclerView tunes = page(main, MyTunesFragment2.class), trans = page(main, TransactionFragment2.class);
        String none = app.getString(R.string.you_have_not_subsribe_to_any_callertunes);
        // Both tabs must show the same message; empty returns the text only while it is visible
        // over an adapter with no items.
        waitFor(() -> none.equals(empty(tunes)) && none.equals(empty(trans)));

        // what a job posts when its request fails
        EventBus.getDefault().post(new OnExceptionEvent(new IOException("timeout")));
        // After the exception event, the tunes tab's message changes to the request-failed text.
        waitFor(() -> app.getString(R.string.could_not_complete_request).equals(empty(tunes)));
    }

    /** A suspended tune says so where its next renewal would be. */
    @Test
    public void suspendedTuneSaysSuspended() {
        // The adapter is used alone, with no RecyclerView, through bind.
        MyTunesAdapter2 adapter = new MyTunesAdapter2(app);
        // The suspend date is set, so the renewal field shows the suspended label instead of a
        // date.
        adapter.addAll(Arrays.asList(new Tone().withContentId("B").withToneName("Later").withNextRenewalDate("2030.03.01").withSuspendDate("2030.02.01")));
        assertEquals(app.getString(R.string.suspended), bind(adapter, 0, R.id.renewal_date));
    }

    /** The list is told of each change as it happens: a removal, a reload, the footer coming and going. */
    @Test
    public void tunesListToldOfEachChange() {
        MyTunesAdapter2 adapter = new MyTunesAdapter2(app);
        // An array, so the anonymous observer can update it. onChanged resets it to the adapter's
        // count, and inserts and removals adjust it.
        int[] told = new int[1];
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { told[0] = adapter.getItemCount(); }
            @Override public void onItemRangeInserted(int start, int count) { told[0] += count; }
            @Override public void onItemRangeRemoved(int start, int count) { told[0] -= count; }
        });
        adapter.addAll(Arrays.asList(new Tone().withContentId("A"), new Tone().withContentId("B")));
        assertEquals(3, told[0]); // and the footer
        adapter.remove("A");
        assertEquals(2, told[0]);
        adapter.clear();
        adapter.addAll(Arrays.asList(new Tone().withContentId("C")));
        // After clear and one new tune, the count is one tune plus the footer, whichever
        // notification clear sends.
        assertEquals(2, told[0]);
        adapter.remove("C");
        // Removing the last tune also takes the footer away, leaving 0.
        assertEquals(0, told[0]);
    }

    @Test
    public void transactionRowTypeAndPrice() {
        TransactionAdapter2 adapter = new TransactionAdapter2(app);
        adapter.addAll(Arrays.asList(
                trans("2030.01.01 10:00:00", "1", "Single"),
                trans("2030.01.02 10:00:00", "2", "Pack").withChargedPrice("1500"),
                trans("2030.01.03 10:00:00", "2", "N/A"),
                trans("2030.01.04 10:00:00", "1", "").withChargedPrice("N/A").withRingDetails(new Song().withName("Ring").withSingerName("Singer")),
                trans("2030.01.05 10:00:00", "3", "Comp").withChargedPrice("0")));
        // View types are layout ids, so the asserted array compares layouts directly.
        int song = R.layout.list_item_transaction_song, text = R.layout.list_item_transaction_text;
        int[] types = new int[5];
        for (int i = 0; i < 5; i++) types[i] = adapter.getItemViewType(i);
        assertEquals(Arrays.toString(new int[]{song, song, text, song, text}), Arrays.toString(types));
        assertEquals(app.getString(R.string.compilation), bind(adapter, 0, R.id.song_artist));
        assertEquals("-", bind(adapter, 0, R.id.song_price));
        assertEquals("Ring", bind(adapter, 1, R.id.song_title));
        assertEquals(app.getString(R.string.free), bind(adapter, 1, R.id.song_price));
        assertEquals("RM 15.00", bind(adapter, 3, R.id.song_price));
        assertEquals("Subscribed", bind(adapter, 4, R.id.song_title));
    }

    /**
     * Runs a purchase to completion by waiting for OnPurchaseEvent.OnSuccess.
     */
    private void buy(String contentId, int contentType) throws InterruptedException {
        run(new PurchaseContentJob(app, new PurchaseTone().withContentId(contentId).withContentType(contentType)), OnPurchaseEvent.OnSuccess.class);
    }

    /**
     * Polls until an AccountFragment is in the container and one of its child fragments has the
     * requested type and a view, then returns that view's list.
     */
    private static RecyclerView page(ActivityController<MainActivity> main, Class<? extends Fragment> type) throws InterruptedException {
        Fragment[] found = new Fragment[1];
        waitFor(() -> {
            Fragment account = main.get().getSupportFragmentManager().findFragmentById(R.id.container);
            if (account instanceof AccountFragment)
                for (Fragment f : account.getChildFragmentManager().getFragments())
                    if (type.isInstance(f) && f.getView() != null) found[0] = f;
            return found[0] != null;
        });
        // The found fragment is passed out of the lambda through the one-element array.
        return found[0].getView().findViewById(android.R.id.list);
    }

    private static String empty(RecyclerView list) {
        // The empty view is looked up as a sibling of the list, under the same parent.
        TextView empty = ((View) list.getParent()).findViewById(android.R.id.empty);
        // Null unless the empty view is visible and the adapter holds no items, so an empty text
        // that stays visible over rows does not count.
        return empty.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 0 ? empty.getText().toString() : null;
    }

    /** A laid-out row's text, or null. */
    private static String text(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Null for a row not yet laid out, so waitFor conditions simply retry.
        return holder == null ? null : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private String bind(RecyclerView.Adapter adapter, int position, int id) {
        // The holder is created with a FrameLayout parent and bound with no RecyclerView, which
        // tests the adapter's binding on its own.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /**
     * The content id takes the day from the time, for example "2030.01.03 10:00:00" gives "C03",
     * so each row in one test gets its own id.
     */
    private static TransactionHistory trans(String time, String contentType, String name) {
        return new TransactionHistory().withOperTime(time).withOperType("2").withOperDesc("Subscribed")
                .withContentID("C" + time.substring(8, 10)).withContentName(name).withContentType(contentType);
    }
}
