/*
 * Tells the server that every notification is read, then clears the local unread count and app
 * badge. onRun does nothing when the user is not logged in; otherwise it sends a PUT with an empty
 * body and blocks for the reply. A non-200 status is posted as an exception event and then thrown.
 * Every throwable from the body is rethrown unchecked through sneakyThrow, so onRun needs no
 * throws clause, and the queue cancels the job instead of retrying.
 */
package my.com.pelviza.android.callertune.job;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;

import my.com.pelviza.android.callertune.MyApplication;
import my.com.pelviza.android.callertune.event.NotificationEvent;
import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.model.AgmoError;
import my.com.pelviza.android.util.PrefUtil;
import my.com.pelviza.android.util.URLConst;
import my.com.pelviza.android.util.Util;

public class MarkAllNotificationReadJob extends Job {

    public MarkAllNotificationReadJob() {
        super(new Params(Priority.LOW).requireNetwork());
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() {
        try {
            MyApplication application = MyApplication.getInstance();
            // The token is read before the login check and goes unused when the user is logged
            // out.
            String accessToken = PrefUtil.getAccessToken(application);
            if (!PrefUtil.isLogin(application)) {
                // user not login
                return;
            }
            // PUT with an empty string body: the request carries no data beyond the URL.
            String url = URLConst.markAllNotificationRead(accessToken);
            Response<String> response = Ion.with(application)
                    .load("PUT", url)
                    .setStringBody("")
                    .asString().withResponse().get();
            String result = response.getResult();
            if (response.getHeaders().code() != HttpURLConnection.HTTP_OK) {
                // handle error
                AgmoError error = new AgmoError(result);
                EventBus.getDefault().post(new OnExceptionEvent(error));
                // Thrown after posting so the job ends as failed; shouldReRunOnThrowable posts
                // nothing, so the error is reported once.
                throw error;
            }

            // notify
            PrefUtil.setUnreadCount(application, 0);
            // Local state is cleared only after the server returns 200, so a failed request leaves
            // the previous unread count and badge in place.
            Util.displayBadgeCount(application, 0);
            // Subscribers refresh their displayed count on this event.
            EventBus.getDefault().post(new NotificationEvent.OnUpdateNotificationCount());
        } catch (Throwable t) {
            // sneakyThrow never returns; its RuntimeException return type only lets it sit after
            // throw so the compiler sees the path end.
            throw sneakyThrow(t);
        }
    }

    @Override
    public final RetryConstraint shouldReRunOnThrowable(Throwable t, int runCount, int maxRunCount) {

        return RetryConstraint.CANCEL;
    }

    public final void onCancel(int cancelReason, Throwable throwable) {

    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable, checked or not,
        // propagates unchanged.
        throw (T) thrown;
    }
}
