/*
 * Tests the notification bell, the notification drawer and push handling under Robolectric. The
 * bell's tint is compared with colour filters built the same way, and the launcher badge is read
 * from the latest badge broadcast. Push messages are fed to the messaging service directly. The
 * intent saved in the posted notification's content intent shows which screen a tap opens. Token
 * registration is checked by capturing the work the service enqueues with a JobScheduler shadow,
 * running it on a worker thread and asking the test server what arrived.
 */
package my.com.pelviza.android.callertune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.norrolor.AgmoEnum;
import com.norrolor.fcm.DeviceInfo;
import com.norrolor.fcm.MyFcmListenerService;
import com.norrolor.fcm.RegistrationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJobScheduler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;
import my.com.pelviza.android.PromotionDetailActivity;
import my.com.pelviza.android.callertune.model.Notification;
import my.com.pelviza.android.util.PrefUtil;

/** Notifications (J17), push messages and device registration (J18). */
public class NotificationTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bellShowsUnreadAndOpensList() throws Exception {
        // The badger is reset first so that badge broadcasts go through this test's application.
        newBadger();
        login("0123401701");
        // This number logs in with four unread notifications, shown both in the stored count and
        // in the badge.
        waitFor(() -> PrefUtil.getUnreadCount(app) == 4 && badge() == 4);
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        assertEquals(tint(R.color.noti_new), bell(main));
        ListView list = notifications(main);

        // clickMenuItem returns true only when the item was found and its click was handled.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_notification));
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Up to 40 steps of 20 ms, 800 ms in all. computeScroll advances the drawer's slide by
        // hand, since no frames are drawn here.
        for (int i = 0; i < 40 && !drawer.isDrawerOpen(Gravity.END); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // frames of the slide
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        // Opening the list removes the bell's new-notification tint.
        assertEquals(tint(R.color.noti_no_new), bell(main));
        waitFor(() -> badge() == 0); // AllRead answered
        assertEquals(0, PrefUtil.getUnreadCount(app));

        ((NotificationFragment) main.getSupportFragmentManager().findFragmentById(R.id.notification_drawer)).onRefresh(); // pulled
        // After the pull refresh, the first row must come back marked as read.
        waitFor(() -> list.getCount() == 4 && ((Notification) list.getItemAtPosition(0)).isRead());
        // tap returns the row's user text, here the notification's title.
        assertEquals("New single: Hujan Petang by Aina Rahman", tap(list, 0));
        click(DialogInterface.BUTTON_POSITIVE);
        // The positive button opened the content, whose title appears once it has loaded.
        Activity detail = startNext();
        waitFor(() -> texts(detail.getWindow().getDecorView(), false).contains("Hujan Petang"));
    }

    @Test
    public void rowsActByType() throws Exception {
        login("0123401702");
        ListView list = notifications(start(MainActivity.class, new Intent(app, MainActivity.class)));
        tap(list, 1); // 2: a content list by rank
        click(DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ContentListActivity.class.getName(), name(intent));
        assertEquals(1, intent.getIntExtra("rankType", 0));
        assertEquals(2, intent.getIntExtra("contentType", 0));

        tap(list, 2); // 254: a link
        assertEquals("Go To Page", button(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Link rows open the server's about page in a viewer. The expected address is the endpoint
        // with "/Api" swapped for the page path.
        assertEquals(server.endpoint().replace("/Api", "/media/about.html"), intent.getDataString());

        tap(list, 3); // 255: a message only
        assertEquals("Close", button(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Message-only rows hide the second button and label the first Close.
        assertEquals(View.GONE, button(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    /** Logged out: no list, and a stored count does not tint the bell. */
    @Test
    public void loggedOut() throws Exception {
        // A stored unread count with no one logged in.
        PrefUtil.setUnreadCount(app, 3);
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        View drawer = main.findViewById(R.id.notification_drawer);
        // Waits until the list container shows, so the empty state is checked after loading.
        waitFor(() -> drawer.findViewById(R.id.listContainer).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) drawer.findViewById(android.R.id.list)).getCount());
        assertTrue(texts(drawer, false).contains("No Notifications"));
        assertEquals(tint(R.color.noti_no_new), bell(main));
    }

    @Test
    public void pushTapOpensContent() throws Exception {
        // Type 1 carries a content id in RelatedId, and the tap opens that content's detail
        // screen.
        Intent tap = push("1", "RelatedId", "401", "Title", "New single: Hujan Petang");
        assertEquals(ContentDetailActivity.class.getName(), name(tap));
        Activity detail = start(ContentDetailActivity.class, tap);
        waitFor(() -> texts(detail.getWindow().getDecorView(), false).contains("Hujan Petang"));
    }

    @Test
    public void pushOpensScreenByType() throws Exception {
        Intent tap = push("2", "ContentType", "5", "RelatedId", "7");
        assertEquals(PromotionDetailActivity.class.getName(), name(tap));
        assertEquals(7L, tap.getLongExtra("promo", 0));
        // With an empty RelatedId, the same type falls back to the main screen.
        assertEquals(MainActivity.class.getName(), name(push("2", "ContentType", "5", "RelatedId", "")));

        // The rank, content and tone types reach the content list as extras.
        tap = push("2", "RankType", "2", "ContentType", "3", "ToneType", "4");
        assertEquals(ContentListActivity.class.getName(), name(tap));
        assertEquals(2, tap.getIntExtra("rankType", 0));
        assertEquals(3, tap.getIntExtra("contentType", 0));
        assertEquals(4, tap.getIntExtra("toneType", 0));

        // RelatedId here holds text around a link. The dialog's button opens only the link part,
        // as the last assertion shows.
        tap = push("254", "Title", "Our news", "Text", "Read our news", "RelatedId", "see https://news.example/a");
        // The notification's body is the message's Text field.
        assertEquals("Read our news", notification().extras.getString(android.app.Notification.EXTRA_TEXT));
        // Starting MainActivity with the tap intent brings up the dialog.
        start(MainActivity.class, tap);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(alert.getWindow().getDecorView(), false).contains("Our news"));
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://news.example/a", shadowOf(app).getNextStartedActivity().getDataString());

        // Type 255 gives a dialog whose positive button is hidden and whose neutral button shows.
        start(MainActivity.class, push("255", "Title", "Welcome"));
        alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(alert.getWindow().getDecorView(), false).contains("Welcome"));
        assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.VISIBLE, alert.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
    }

    @Test
    @Config(shadows = KeptWork.class)
    public void newTokenRegistersDevice() throws Exception {
        // The list is static, so work left from earlier tests is cleared first.
        KeptWork.work.clear();
        Robolectric.buildService(MyFcmListenerService.class).create().get().onNewToken("push-token-1");
        // The registration work is scheduled under job id 1000.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1000);
        assertEquals(RegistrationIntentService.class.getName(), job.getService().getClassName());
        // the system runs the job: the service gets the work off the main thread
        RegistrationIntentService service = Robolectric.buildService(RegistrationIntentService.class).create().get();
        // The captured intent is handled on its own thread, as the service expects its work off
        // the main thread.
        Thread worker = new Thread(() -> service.onHandleWork(KeptWork.work.get(0).getIntent()));
        worker.start();
        waitFor(() -> !worker.isAlive());
        assertEquals("push-token-1", server.lastPushToken());
        // The device id sent equals DeviceInfo.id for this application.
        assertEquals(DeviceInfo.id(app), server.registeredDevice().get("DeviceId").getAsString());
        assertEquals(AgmoEnum.DeviceType.ANDROID.value(), server.registeredDevice().get("DeviceType").getAsInt());
    }

    /** Offline the library gives no token: nothing is registered and the splash goes on. */
    @Test
    public void splashGoesOnWithoutToken() throws Exception {
        // The last token before the splash runs, to show that nothing new is sent.
        String before = server.lastPushToken();
        Activity splash = start(SplashScreenActivity.class, new Intent(app, SplashScreenActivity.class));
        Task<String> token = FirebaseMessaging.getInstance().getToken();
        waitFor(token::isComplete);
        assertFalse(token.isSuccessful());
        // Two seconds of main-looper time let the splash finish and start the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        // Without a token, the splash still moves on to LanguageFirstActivity.
        assertEquals(LanguageFirstActivity.class.getName(), name(shadowOf(app).getNextStartedActivity()));
        assertEquals(before, server.lastPushToken());
    }

    /** Keeps the work the app enqueues, which Robolectric's JobScheduler drops. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class KeptWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Shared by all instances and tests; every enqueue adds to it.
         */
        static final List<JobWorkItem> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(item);
            // The item is also passed on, so the job stays visible to getPendingJob.
            return super.enqueue(job, item);
        }
    }

    /** A data message as Google Play services delivers it; gives what tapping its notification opens. */
    private Intent push(String type, String... data) {
        // NotificationType is always set; the other fields come from the arguments.
        RemoteMessage.Builder message = new RemoteMessage.Builder("000000000000@fcm.googleapis.com").addData("NotificationType", type);
        // data holds key, value pairs: "RelatedId", "401" adds RelatedId=401. An odd count throws
        // at data[i + 1].
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        // A fresh service instance handles each message.
        Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(message.build());
        // The content intent's saved intent names the activity a tap would start.
        return shadowOf(notification().contentIntent).getSavedIntent();
    }

    private android.app.Notification notification() {
        // Every push is read under the same id, so this returns the one posted last.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(MyFcmListenerService.NOTIFICATION_ID);
    }

    /** The drawer's list once loaded, after the first login's free package has been offered. */
    private ListView notifications(MainActivity main) throws Exception {
        ListView list = main.findViewById(R.id.notification_drawer).findViewById(android.R.id.list);
        // The list must show four rows and the first-login free package must be done, so its start
        // does not get mixed into later checks.
        waitFor(() -> list.getCount() == 4 && !PrefUtil.isFirstLogin(app));
        // Emptying the started-activity queue makes getNextStartedActivity return only what later
        // taps start.
        clearStarted();
        return list;
    }

    private static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private String tap(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // The row built here is passed to the click, and its text is returned to the caller.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return ((TextView) row.findViewById(R.id.user)).getText().toString();
    }

    private static void click(int which) {
        button(which).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through its handler
    }

    private static Button button(int which) {
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
    }

    private static PorterDuffColorFilter bell(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the menu is rebuilt in a frame
        return (PorterDuffColorFilter) shadowOf(main).getOptionsMenu().findItem(R.id.action_notification).getIcon().getColorFilter();
    }

    private PorterDuffColorFilter tint(int color) {
        // The comparison with the icon's filter needs both the colour and the SRC_IN mode to
        // match.
        return new PorterDuffColorFilter(app.getResources().getColor(color), PorterDuff.Mode.SRC_IN);
    }

    /** The launcher badge: ShortcutBadger's default badger broadcasts the count. */
    private int badge() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Walks from the newest broadcast backward, so the latest count wins.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        // -1 when no badge was broadcast, so waits for 0 or 4 cannot pass early.
        return -1;
    }

    /** ShortcutBadger keeps the badger (and its context) of the first application in a static. */
    private static void newBadger() throws Exception {
        // Nulling the static by reflection makes ShortcutBadger build a new badger with this
        // test's application.
        java.lang.reflect.Field field = ShortcutBadger.class.getDeclaredField("mShortcutBadger");
        field.setAccessible(true);
        field.set(null, null);
    }

}
