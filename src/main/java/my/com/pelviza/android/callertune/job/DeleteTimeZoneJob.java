/*
 * Background job that asks the server to delete one time-zone entry, identified by contentId,
 * using the stored access token. It reports the outcome on the default EventBus. The constructor
 * queues it at low priority and only with a network present. onRun performs a blocking GET through
 * Ion and judges the result by HTTP status alone. A 200 posts a sticky OnTimeZoneEvent.onDeleted,
 * and any other status posts an OnExceptionEvent built from the response body. A thrown exception
 * is posted once and the job is cancelled without retry.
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
import java.util.concurrent.ExecutionException;

import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.event.OnTimeZoneEvent;
import my.com.pelviza.android.callertune.model.AgmoError;
import my.com.pelviza.android.util.PrefUtil;
import my.com.pelviza.android.util.URLConst;

public class DeleteTimeZoneJob extends Job {

    private final Context mContext;
    private final String contentId;

    public DeleteTimeZoneJob(Context context, String contentId) {
        // requireNetwork makes the queue hold the job until a connection is available, so onRun is
        // not attempted offline.
        super(new Params(Priority.LOW).requireNetwork());

        this.mContext = context;
        this.contentId = contentId;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws InterruptedException, ExecutionException {
        String url = URLConst.deleteTimeZone(PrefUtil.getAccessToken(mContext), contentId);
        // get() blocks this queue worker thread until the request completes; a network failure
        // surfaces as ExecutionException and is handled in shouldReRunOnThrowable.
        Response<String> response = Ion.with(mContext).load(url).asString().withResponse().get();

        String result = response.getResult();
        int code = response.getHeaders().code();

        if (code != HttpURLConnection.HTTP_OK) {
            AgmoError error = new AgmoError(result);
            EventBus.getDefault().post(new OnExceptionEvent(error));
            return;
        }

        // Posted sticky, so a subscriber that registers after the job finishes still receives the
        // deletion event.
        EventBus.getDefault().postSticky(new OnTimeZoneEvent.onDeleted());
    }

    @Override
    public final RetryConstraint shouldReRunOnThrowable(final Throwable throwable, int runCount, int maxRunCount) {
        if (throwable instanceof Exception) {
            EventBus.getDefault().post(new OnExceptionEvent((Exception) throwable));
        }
        // CANCEL means a failed delete is never retried; the caller learns of it only through the
        // posted exception.
        return RetryConstraint.CANCEL;
    }

    @Override
    public final void onCancel(int cancelReason, Throwable throwable) {

    }
}
