/*
 * Refreshes the notification unread count for a logged-in user. It reads the token from
 * preferences, fetches the count, stores it, passes it to Util.displayBadgeCount, and posts an
 * update event. It takes its context from the application instance, so it can be queued without a
 * caller's context, as LoginJob does. Nothing is fetched when the user is not logged in or when a
 * newer instance exists.
 */
package my.com.pelviza.android.callertune.job;

import android.content.Context;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.SneakyThrows;
import my.com.pelviza.android.callertune.MyApplication;
import my.com.pelviza.android.callertune.event.NotificationEvent;
import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.model.AgmoError;
import my.com.pelviza.android.util.PrefUtil;
import my.com.pelviza.android.util.URLConst;
import my.com.pelviza.android.util.Util;

import org.json.JSONObject;

public class GetUnreadCountJob extends Job {

    private static final AtomicInteger jobCounter = new AtomicInteger(0);

    private final int id;

    public GetUnreadCountJob() {
        super(new Params(Priority.LOW).requireNetwork());

        this.id = jobCounter.incrementAndGet();
    }

    @Override
    public void onAdded() {

    }

    @Override
    @SneakyThrows
    public void onRun(){
        // Job has been replaced by a newer request, skip execution
        if (id != jobCounter.get()) {
            return;
        }

        Context context = MyApplication.getInstance();

        // Skipped silently when logged out, so no error event fires for a user without a session.
        if (!PrefUtil.isLogin(context)){
            return;
        }

        String accessToken = PrefUtil.getAccessToken(context);
        String url = URLConst.getNotificationUnreadCount(accessToken);
        Response<String> response = Ion.with(context)
                .load(url)
                .asString()
                .withResponse()
                .get();
        String result = response.getResult();

        if (response.getHeaders().code() != HttpURLConnection.HTTP_OK) {
            AgmoError agmoError = new AgmoError(result);
            EventBus.getDefault().post(new OnExceptionEvent(agmoError));
            // The error has already been posted, so it is thrown only to end the run.
            // shouldReRunOnThrowable then cancels without posting it again.
            throw agmoError;
        } else {

            JSONObject jObject = new JSONObject(result);
            // Expects the count as an integer under "Result". A missing key throws JSONException,
            // which ends the job with no event posted.
            int unreadCount = jObject.getInt("Result");

            PrefUtil.setUnreadCount(context, unreadCount);
            Util.displayBadgeCount(context, unreadCount);

            EventBus.getDefault().post(new NotificationEvent.OnUpdateNotificationCount());
        }
    }

    @Override
    public final RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Nothing is posted here, so a failure is reported only if it was posted before being
        // thrown.
        return RetryConstraint.CANCEL;
    }

    @Override
    public final void onCancel(int cancelReason, Throwable throwable) {

    }
}
