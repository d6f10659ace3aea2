/*
 * Network job that removes one subscribed tune for the current user and announces the result
 * through the default EventBus. The request URL combines the stored access token with the content
 * id and numeric content type captured at construction. onRun issues a blocking GET and inspects
 * only the status code. On 200 a sticky OnMyCallerTunesEvent.onUnsubscribed carrying the same
 * contentId is posted. Any other status wraps the body in AgmoError and posts it as an exception.
 * Thrown exceptions are reported once and never retried.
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
import my.com.pelviza.android.callertune.event.OnMyCallerTunesEvent;
import my.com.pelviza.android.callertune.model.AgmoError;
import my.com.pelviza.android.util.PrefUtil;
import my.com.pelviza.android.util.URLConst;

/**
 * Removes a tune by contentId and contentType.
 */
public class DeleteTunesJob extends Job {

    private final Context mContext;
    private final String contentId;
    private final int contentType;

    public DeleteTunesJob(Context context, String contentId, int contentType) {
        super(new Params(Priority.LOW).requireNetwork());

        this.mContext = context;
        this.contentId = contentId;
        this.contentType = contentType;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws InterruptedException, ExecutionException {
        // The access token is read at run time, not construction, so a token stored while the job
        // waited in the queue is the one used.
        String url = URLConst.deleteTune(PrefUtil.getAccessToken(mContext), contentId, contentType);
        Response<String> response = Ion.with(mContext).load(url).asString().withResponse().get();

        String result = response.getResult();
        int code = response.getHeaders().code();

        if (code != HttpURLConnection.HTTP_OK) {
            AgmoError error = new AgmoError(result);
            EventBus.getDefault().post(new OnExceptionEvent(error));
            return;
        }

        // Carries the contentId so subscribers can match the removal to a specific tune; sticky so
        // late subscribers still see it.
        EventBus.getDefault().postSticky(new OnMyCallerTunesEvent.onUnsubscribed(contentId));
    }

    @Override
    public final RetryConstraint shouldReRunOnThrowable(final Throwable throwable, int runCount, int maxRunCount) {
        if (throwable instanceof Exception) {
            EventBus.getDefault().post(new OnExceptionEvent((Exception) throwable));
        }
        return RetryConstraint.CANCEL;
    }

    @Override
    public final void onCancel(int cancelReason, Throwable throwable) {

    }
}
