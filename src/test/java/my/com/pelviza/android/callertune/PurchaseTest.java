/*
 * Walks subscribe and gift purchases end to end under Robolectric. A test logs in, opens a confirm
 * screen from a song row or a detail, confirms, and checks the text of the failure or success
 * screen. The shared paid flag, set to true in some tests, leads to the success screen, while
 * tests that leave it unset end on the failure screen with the payment message. next waits until
 * an intent for the expected class is queued and then starts it, so the screens are walked in the
 * order the app starts them.
 */
package my.com.pelviza.android.callertune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.norrolor.AgmoEnum;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import my.com.pelviza.android.util.PrefUtil;

public class PurchaseTest extends AppTest {

    /**
     * The failure screen must show this message text as given, since it is not read from a string
     * resource.
     */
    private static final String PAYMENT_FAILED = "Your payment could not be completed";

    @Test
    public void subscribeFromRowUnpaidShowsServerMessage() throws Exception {
        login("0123000101");
        Activity confirm = fromRow(R.id.action_subscribe, SubscribeConfirmActivity.class);
        String t = texts(confirm);
        // The collected text doubles as the assertion message, so a failure prints everything on
        // the screen.
        assertTrue(t, t.contains("Hujan Petang") && t.contains(s(R.string.first_subscription)) && t.contains("RM 1.50") && t.contains(s(R.string.renewal_per_month)));
        confirm.findViewById(R.id.confirm).performClick();
        Activity failed = next(PurchaseFailedActivity.class);
        t = texts(failed);
        assertTrue(t, t.contains(s(R.string.failed_subscribe)) && t.contains(PAYMENT_FAILED));
        Dialog loading = ShadowDialog.getLatestDialog();
        // The screen's loading dialog must close before its confirm button is pressed.
        waitFor(() -> !loading.isShowing());
        failed.findViewById(R.id.confirm).performClick();
        // Confirming on the failure screen starts content detail for a related id of 90 plus one
        // digit, and finishes the failure screen.
        assertTrue(shadowOf(app()).getNextStartedActivity().getStringExtra(ContentDetailFragment.RELATED_ID).matches("90\\d"));
        assertTrue(failed.isFinishing());
    }

    @Test
    public void paidSubscribeShowsSuccessAndCrossSell() throws Exception {
        login("0123000102");
        // With paid set, this flow ends on the success screen.
        paid = true;
        // Detail 402 renews weekly at RM 1.00, unlike the monthly first row at RM 1.50.
        Activity confirm = fromDetail(R.id.action_subscribe, SubscribeConfirmActivity.class, "402");
        String t = texts(confirm);
        assertTrue(t, t.contains(s(R.string.renewal_per_week)) && t.contains("RM 1.00"));
        confirm.findViewById(R.id.confirm).performClick();
        Activity success = next(PurchaseSuccessActivity.class);
        t = texts(success);
        assertTrue(t, t.contains(s(R.string.success_subscribe)) && t.contains("Bulan Di Kota"));
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        success.findViewById(R.id.confirm).performClick();
        assertTrue(shadowOf(app()).getNextStartedActivity().getStringExtra(ContentDetailFragment.RELATED_ID).matches("90\\d"));
    }

    @Test
    public void freeTuneNeedsNoPaymentAndJoinsMyTunes() throws Exception {
        login("0123000103");
        // Detail 403 is free, so confirming goes straight to success and the tune then appears in
        // My Tunes.
        Activity confirm = fromDetail(R.id.action_subscribe, SubscribeConfirmActivity.class, "403");
        assertTrue(texts(confirm).contains(s(R.string.free)));
        confirm.findViewById(R.id.confirm).performClick();
        assertTrue(texts(next(PurchaseSuccessActivity.class)).contains(s(R.string.success_subscribe)));
        inMyTunes("Senja Biru");
    }

    @Test
    public void ocmUserSeesUpgradeNoticeBeforeBuying() throws Exception {
        login("0123000104");
        // LoginJob stores the user type just after the token that login() waits for.
        waitFor(() -> PrefUtil.getUserType(app()) == AgmoEnum.UserType.NCM.value());
        // Writing OCM only after NCM has been stored keeps LoginJob from overwriting it.
        PrefUtil.storeUserType(app(), AgmoEnum.UserType.OCM.value());
        Activity confirm = fromDetail(R.id.action_subscribe, SubscribeConfirmActivity.class, "401");
        confirm.findViewById(R.id.confirm).performClick();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(notice.getWindow().getDecorView(), true).contains(s(R.string.upgraded_to_ncm)));
        // Nothing starts while the notice is open; accepting it continues the purchase and leaves
        // the user stored as NCM.
        assertNull(shadowOf(app()).peekNextStartedActivity());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(texts(next(PurchaseFailedActivity.class)).contains(PAYMENT_FAILED));
        assertEquals(AgmoEnum.UserType.NCM.value(), PrefUtil.getUserType(app()));
    }

    @Test
    public void loggedOutSubscribeAndGiftOpenLogin() throws Exception {
        // Without login, both the subscribe and gift buttons start LoginActivity.
        Activity detail = detail("401");
        detail.findViewById(R.id.action_subscribe).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.action_gift).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void giftToTypedNumberUnpaidNamesReceiver() throws Exception {
        login("0123000105");
        Activity gift = fromRow(R.id.action_gift, GiftConfirmActivity.class);
        ((EditText) gift.findViewById(R.id.contact_number)).setText("0129990001");
        // confirmGift also answers the confirm dialog, so the typed number reaches the failure
        // text.
        confirmGift(gift);
        String t = texts(next(PurchaseFailedActivity.class));
        assertTrue(t, t.contains(s(R.string.failed_gift)) && t.contains("0129990001") && t.contains(PAYMENT_FAILED));
    }

    @Test
    public void giftToContactPickedAfterAskingPermission() throws Exception {
        login("0123000106");
        paid = true;
        Activity gift = fromDetail(R.id.action_gift, GiftConfirmActivity.class, "102");
        assertTrue(texts(gift).contains(s(R.string.renewal_per_day)));
        gift.findViewById(R.id.contact_selected).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(gift).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The grant is applied to the shadow and then delivered by calling
        // onRequestPermissionsResult by hand.
        gift.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        pickContact(gift, "Aina", "0191234567");
        confirmGift(gift);
        String t = texts(next(PurchaseSuccessActivity.class));
        assertTrue(t, t.contains(s(R.string.success_gift)) && t.contains("Aina"));
        // Logging in as the picked number shows the gifted tune in that account's My Tunes.
        login("0191234567");
        inMyTunes("Spring Lanterns");
    }

    @Test
    public void giftWithEmptyContactChoiceShowsAppMessage() throws Exception {
        login("0123000107");
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity gift = fromDetail(R.id.action_gift, GiftConfirmActivity.class, "401");
        gift.findViewById(R.id.contact_selected).performClick();
        // A contact with no number leaves no one to gift, so confirming shows a message and adds
        // no confirm dialog.
        pickContact(gift, "Aina", null);
        gift.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(gift).contains(s(R.string.please_select_a_contact_to_gift_this_song)));
        assertNull(((FragmentActivity) gift).getSupportFragmentManager().findFragmentByTag("confirmdialog"));
    }

    /** Account, tab My Tunes, lists the tune. */
    private static void inMyTunes(String name) throws InterruptedException {
        Activity main = start(MainActivity.class, MainActivity.getIntent(app(), 0));
        waitFor(() -> texts(main).contains(name));
    }

    private Activity detail(String id) throws InterruptedException {
        Activity detail = start(ContentDetailActivity.class, ContentDetailActivity.getIntent(app(), id));
        ListView lv = detail.findViewById(R.id.listView);
        // The wait ends once the detail list has a header view.
        waitFor(() -> lv.getHeaderViewsCount() > 0);
        return detail;
    }

    private Activity fromDetail(int action, Class<?> screen, String id) throws InterruptedException {
        detail(id).findViewById(action).performClick();
        return next(screen);
    }

    /** Taps the action on the first row of the top singles. */
    private Activity fromRow(int action, Class<?> screen) throws InterruptedException {
        Activity list = start(ContentListActivity.class, ContentListActivity.getIntent(app(), AgmoEnum.RankType.TOP, AgmoEnum.ContentType.SINGLE));
        ListView lv = list.findViewById(R.id.listView);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        // The row is built straight from the adapter, so it needs no layout or scrolling.
        lv.getAdapter().getView(0, null, lv).findViewById(action).performClick();
        return next(screen);
    }

    private static void confirmGift(Activity gift) {
        gift.findViewById(R.id.confirm).performClick();
        // Idling runs the fragment transaction, so the confirmdialog fragment exists before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) gift).getSupportFragmentManager().findFragmentByTag("confirmdialog");
        dialog.getDialog().findViewById(R.id.confirm).performClick();
    }

    private static Activity next(Class<?> type) throws InterruptedException {
        // Peeking leaves the intent queued until its class matches; then startNext launches it.
        waitFor(() -> {
            Intent i = shadowOf(app()).peekNextStartedActivity();
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName());
        });
        return startNext();
    }

    private static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView(), true);
    }

    private static String s(int id) {
        return app().getString(id);
    }

    /**
     * Static, so that static helpers such as inMyTunes and s can use it.
     */
    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
