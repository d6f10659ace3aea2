package my.com.pelviza.android.callertune;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import callertune.standin.StandInServer;
import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import my.com.pelviza.android.callertune.event.OnLoginEvent;
import my.com.pelviza.android.callertune.job.LoginJob;
import my.com.pelviza.android.callertune.model.Login;
import my.com.pelviza.android.util.PrefUtil;

/**
 * Runs the app under Robolectric against the backend stand-in, which starts once. Billing stays
 * unpaid unless a test sets {@link #paid}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StandInServer server;

    /** Only tests turn the billing stand-in to paid. */
    protected static boolean paid;

    @BeforeClass
    public static void startStandIn() throws Exception {
        if (server == null) {
            server = new StandInServer() {
                @Override
                protected boolean paid(String phone, JsonObject content) {
                    return paid;
                }
            }.start();
            System.setProperty("callertune.endpoint", server.endpoint());
        }
    }

    /**
     * EventBus and Crouton's queue are static: a fresh bus and an empty queue keep subscribers,
     * sticky events and messages from leaking into the next test.
     */
    @After
    public void resetStatics() throws Exception {
        paid = false;
        Crouton.cancelAllCroutons();
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper while jobs talk to the stand-in, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Logs in through the app's LoginJob, with the code the stand-in issues, as LoginFragment does. */
    protected static void login(String phone) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        PrefUtil.storeAccountNumber(context, phone);
        MyApplication.getInstance().getJobManager().addJobInBackground(new LoginJob(context, new Login(context).withPhoneNumber(phone)));
        waitFor(() -> server.lastCode(phone) != null);
        MyApplication.getInstance().getJobManager().addJobInBackground(
                new LoginJob(context, new Login(context).withPhoneNumber(phone).withVerificationCode(server.lastCode(phone))));
        waitFor(() -> EventBus.getDefault().getStickyEvent(OnLoginEvent.OnSuccess.class) != null);
    }

    /** Whether a shown TextView under the view holds exactly the text. */
    protected static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity the app asked for last, as the system would. */
    protected static Activity startNext() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            fail("no activity was started");
        }
        try {
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
