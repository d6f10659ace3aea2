package my.com.pelviza.android.callertune;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.birbit.android.jobqueue.Job;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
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
    protected static volatile boolean paid;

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

    /** Runs one of the app's jobs and waits for the event of the type that it posts; gives that event. */
    protected static <T> T run(Job job, Class<T> type) throws InterruptedException {
        Seen seen = new Seen();
        EventBus.getDefault().register(seen);
        MyApplication.getInstance().getJobManager().addJobInBackground(job);
        waitFor(() -> seen.events.stream().anyMatch(type::isInstance));
        EventBus.getDefault().unregister(seen);
        EventBus.getDefault().removeAllStickyEvents();
        return seen.events.stream().filter(type::isInstance).map(type::cast).findFirst().get();
    }

    /** The events the app posts while a job runs. */
    public static class Seen {
        final List<Object> events = new CopyOnWriteArrayList<>();

        public void onEvent(Object event) {
            events.add(event);
        }
    }

    /** The texts of the TextViews under the view, a line each: only those shown, or all of them. */
    protected static String texts(View view, boolean shownOnly) {
        StringBuilder b = new StringBuilder();
        if (view instanceof TextView && (!shownOnly || view.isShown())) b.append(((TextView) view).getText()).append('\n');
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            b.append(texts(((ViewGroup) view).getChildAt(i), shownOnly));
        return b.toString();
    }

    /** Whether a shown TextView under the view holds exactly the text. */
    protected static boolean shows(View view, String text) {
        return ("\n" + texts(view, true)).contains("\n" + text + "\n");
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Destroys the fragment's view and builds it anew, the fragment kept, as a pager or the back stack does. */
    protected static void recreateView(Fragment fragment) {
        fragment.getParentFragmentManager().beginTransaction().detach(fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        fragment.getParentFragmentManager().beginTransaction().attach(fragment).commitNow();
    }

    /** Forgets the activities the app has asked for so far. */
    protected static void clearStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    /** The screen the main activity shows. */
    protected static Fragment fragment(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected static ListView drawerList(MainActivity main) {
        return (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    }

    /** Taps a row of the main screen's drawer. */
    protected static void drawer(MainActivity main, int position) {
        ListView list = drawerList(main);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the main screen and, once a first login's free package offer is in, taps a row of the drawer. */
    protected static ActivityController<MainActivity> openFromDrawer(int position) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup();
        waitFor(() -> !PrefUtil.isFirstLogin(context));
        clearStarted();
        drawer(main.get(), position);
        return main;
    }

    /** Answers the contact picker the activity opened with a contact of the phone book, with the number or none. */
    protected static void pickContact(Activity activity, String name, String number) {
        Phonebook.row = new Object[]{1, number == null ? "0" : "1", name, number};
        Robolectric.setupContentProvider(Phonebook.class, Contacts.CONTENT_URI.getAuthority());
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(Contacts.CONTENT_URI, "1")));
    }

    /** The phone's contacts: one contact, with a number or none. */
    public static class Phonebook extends ContentProvider {
        static Object[] row;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Contacts._ID, Contacts.HAS_PHONE_NUMBER, Contacts.DISPLAY_NAME, Phone.NUMBER});
            cursor.addRow(row);
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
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
