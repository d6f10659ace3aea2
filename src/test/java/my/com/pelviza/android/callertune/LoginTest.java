/*
 * Covers login and logout under Robolectric. A number is entered and a code is requested and
 * confirmed in a dialog. The code the test server issued is then typed in and submitted. The tests
 * check the stored preferences, the drawer's item count, the shown fragment and the screens that
 * follow. Logout is tested both from the account screen and by ending the session on the server,
 * so the app's next call with its stored token fails.
 */
package my.com.pelviza.android.callertune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import my.com.pelviza.android.util.PrefUtil;
import my.com.pelviza.android.util.URLConst;

/** Log in with number and code, the first-login free package, log out (J3, J4). */
public class LoginTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void loginFromDrawerOpensAccountAndFreePackageOnce() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        drawer(main, 0);
        View form = fragment(main).getView();
        EditText number = form.findViewById(R.id.number);
        Button submit = form.findViewById(R.id.submit);
        submit.performClick();
        // An empty number is refused with the field error.
        assertEquals(app.getString(R.string.digi_number_required), String.valueOf(number.getError()));
        // Clearing the error makes the next assertion see a freshly set error, not the one left
        // from before.
        number.setError(null);
        // A seven-digit number is refused with the same error.
        number.setText("0123456");
        submit.performClick();
        assertEquals(app.getString(R.string.digi_number_required), String.valueOf(number.getError()));

        requestAndEnterCode(form, "0123400060", false);
        submit.performClick();
        waitFor(() -> fragment(main) instanceof AccountFragment);
        assertEquals(1, PrefUtil.getUserType(app));
        assertEquals("0123400060", PrefUtil.getAccountNumber(app));
        assertEquals("0123400060", ((TextView) fragment(main).getView().findViewById(R.id.contact_number)).getText().toString());
        assertEquals("Account", main.getSupportActionBar().getTitle());
        // Ten drawer items when logged in, against seven after logout in the tests below.
        assertEquals(10, drawerList(main).getCount());

        // The first-login flag is cleared once the free package is offered; only then is the
        // started activity taken.
        waitFor(() -> !PrefUtil.isFirstLogin(app));
        Activity free = startNext();
        assertTrue(free instanceof FreeDJPackageActivity);
        assertTrue(free.getIntent().getStringExtra("content_data").contains("DJ Free Hits"));
    }

    @Test
    public void loginActivityClosesAfterLoginOnlyOnce() throws Exception {
        ActivityController<ContentDetailActivity> detail = Robolectric.buildActivity(ContentDetailActivity.class,
                ContentDetailActivity.getIntent(app, "401")).setup();
        View subscribe = detail.get().findViewById(R.id.action_subscribe);
        // Waits until the subscribe action has a listener, since clicking earlier would do
        // nothing.
        waitFor(subscribe::hasOnClickListeners);
        subscribe.performClick();
        // Pausing and stopping the detail screen mirrors it going behind the login screen the
        // click started.
        detail.pause().stop();
        LoginActivity login = (LoginActivity) startNext();
        View form = ((AppCompatActivity) login).getSupportFragmentManager().findFragmentById(R.id.content).getView();
        requestAndEnterCode(form, "0123400061", false);
        form.findViewById(R.id.submit).performClick();
        waitFor(login::isFinishing);
        assertTrue(PrefUtil.isLogin(app));

        // A second login screen, started while already logged in, must stay open after a second of
        // main-looper time. Only a login made on the screen closes it.
        LoginActivity again = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(again.isFinishing());
    }

    @Test
    public void wrongCodeShowsServerMessage() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        drawer(main, 0);
        View form = fragment(main).getView();
        requestAndEnterCode(form, "0123400062", true);
        form.findViewById(R.id.submit).performClick();
        // The message is the server's own text, matched as shown.
        waitFor(() -> shows(main, "The verification code is not correct. Please try again."));
        // The wrong code is cleared from the field, and the login fragment stays.
        assertEquals("", ((EditText) form.findViewById(R.id.tac)).getText().toString());
        assertFalse(PrefUtil.isLogin(app));
        assertTrue(fragment(main) instanceof LoginFragment);
    }

    @Test
    public void logoutClearsTokenAndDrawer() throws Exception {
        login("0123400063");
        PrefUtil.setIsFirstLogin(app, false);
        MainActivity main = start(MainActivity.class, MainActivity.getIntent(app, 0));
        // Logged in, screen 0's submit button opens a confirm dialog whose positive button logs
        // out.
        fragment(main).getView().findViewById(R.id.submit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the logout finish on the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PrefUtil.isLogin(app));
        assertTrue(fragment(main) instanceof HomeFragment);
        assertEquals("Singles", main.getSupportActionBar().getTitle());
        assertEquals(7, drawerList(main).getCount());
        assertEquals("About", drawerList(main).getItemAtPosition(6));
    }

    @Test
    public void invalidTokenLogsOut() throws Exception {
        login("0123400064");
        PrefUtil.setIsFirstLogin(app, false);
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        // the session ends on the server (as after a logout elsewhere); the app still holds the token
        HttpURLConnection logout = (HttpURLConnection) new URL(URLConst.logout(PrefUtil.getAccessToken(app))).openConnection();
        logout.setRequestMethod("POST");
        assertEquals(200, logout.getResponseCode());
        // Drawer item 6 makes a call with the dead token, and the app responds by logging out.
        drawer(main, 6);
        waitFor(() -> !PrefUtil.isLogin(app));
        waitFor(() -> shows(main, "Your session has expired. Please log in again."));
        assertTrue(fragment(main) instanceof HomeFragment);
        assertEquals(7, drawerList(main).getCount());
    }

    /** Requests a code for the number and types it (or a wrong one) once the dialog is confirmed. */
    private void requestAndEnterCode(View form, String phone, boolean wrong) throws InterruptedException {
        EditText tac = form.findViewById(R.id.tac);
        Button submit = form.findViewById(R.id.submit);
        ((EditText) form.findViewById(R.id.number)).setText(phone);
        submit.performClick();
        // Waits until the latest dialog is a showing AlertDialog, the code-sent confirmation.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.verification_code_sent_msg, phone),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tac.getVisibility());
        // Three seconds into the countdown the button reads "5x seconds left". The pattern accepts
        // 50 to 59, so timing jitter still passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(submit.getText().toString(), submit.getText().toString().matches("5\\d seconds left"));
        String code = server.lastCode(phone);
        // A wrong code is sure to differ from the issued one: 000000, or 111111 if 000000 was
        // issued.
        tac.setText(!wrong ? code : code.equals("000000") ? "111111" : "000000");
        // Once a code is typed, the button reads login again instead of the countdown.
        assertEquals(app.getString(R.string.login), submit.getText().toString());
    }

    private static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }
}
