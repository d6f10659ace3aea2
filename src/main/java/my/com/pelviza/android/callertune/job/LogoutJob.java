/*
 * Tells the server to end the session for a given token by sending an empty POST to the logout
 * endpoint. The token is captured at construction instead of being read from preferences, so the
 * request uses it regardless of what preferences hold when the job runs. No event is posted on any
 * outcome, and thrown exceptions simply cancel the job.
 */
package my.com.pelviza.android.callertune.job;

import android.content.Context;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.net.HttpURLConnection;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import my.com.pelviza.android.callertune.model.AgmoError;
import my.com.pelviza.android.util.URLConst;

public class LogoutJob extends Job {

    private static final AtomicInteger jobCounter = new AtomicInteger(0);

    private final int id;
    private final String mToken;
    private final Context mContext;

    public LogoutJob(Context context, String token) {
        super(new Params(Priority.HIGH).requireNetwork());

        this.id = jobCounter.incrementAndGet();
        mToken = token;
        mContext = context;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws InterruptedException, ExecutionException {
        // Job has been replaced by a newer request, skip execution
        if (id != jobCounter.get()) {
            return;
        }

        String url = URLConst.logout(mToken);
        // An explicit "POST" with an empty string body. The token travels in the URL built by
        // URLConst.logout.
        Response<String> response = Ion.with(mContext)
                .load("POST", url)
                .setStringBody("")
                .asString()
                .withResponse()
                .get();
        String result = response.getResult();
        if (response.getHeaders().code() != HttpURLConnection.HTTP_OK) {
            AgmoError agmoError = new AgmoError(result);
        }
    }

    @Override
    public final RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Failures are neither posted nor retried.
        return RetryConstraint.CANCEL;
    }

    @Override
    public final void onCancel(int cancelReason, Throwable throwable) {

    }
}
