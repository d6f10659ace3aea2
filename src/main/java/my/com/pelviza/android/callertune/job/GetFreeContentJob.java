/*
 * Requests the free content item offered to the current user and posts it as
 * OnContentEvent.OnFetched on the default EventBus, the event GetContentJob also uses. The URL
 * combines the stored tone type with the access token, both read when the job runs. A static
 * counter numbers instances so only the newest queued one makes the request. Non-200 responses,
 * bodies that fail to parse and thrown exceptions all post OnFetched with null. Subscribers see a
 * failure only as that null payload.
 */
package my.com.pelviza.android.callertune.job;

import android.content.Context;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import my.com.pelviza.android.callertune.event.OnContentEvent;
import my.com.pelviza.android.callertune.model.AgmoError;
import my.com.pelviza.android.callertune.model.Content;
import my.com.pelviza.android.util.PrefUtil;
import my.com.pelviza.android.util.URLConst;

public class GetFreeContentJob extends Job {

    private final Context mContext;

    private static final AtomicInteger jobCounter = new AtomicInteger(0);
    private final int id;

    public GetFreeContentJob(Context context) {
        super(new Params(Priority.LOW).requireNetwork());

        // Incremented for every instance, so creating another GetFreeContentJob before this one
        // runs makes this one return without a request.
        id = jobCounter.incrementAndGet();

        this.mContext = context;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws InterruptedException, ExecutionException {
        // Only the most recently created job of this type does any work
        if (id != jobCounter.get()) {
            return;
        }

        String token = PrefUtil.getAccessToken(mContext);
        // Tone type and token are read here rather than in the constructor, so values changed
        // while the job waited are used.
        String contentUrl = URLConst.getFreeContentUrl(PrefUtil.getToneType(mContext), token);
        Response<String> response = Ion.with(mContext).load(contentUrl).asString().withResponse().get();

        String result = response.getResult();
        int code = response.getHeaders().code();
        if (code != HttpURLConnection.HTTP_OK) {
            AgmoError error = new AgmoError(result);
            // Null content tells subscribers the free content could not be fetched for a non-200
            // status.
            EventBus.getDefault().post(new OnContentEvent.OnFetched(null));
            return;
        }

        try {
            Content content = Content.toObject(result);
            EventBus.getDefault().post(new OnContentEvent.OnFetched(content));
        } catch (JsonSyntaxException e) {
            AgmoError error = new AgmoError(result);
            EventBus.getDefault().post(new OnContentEvent.OnFetched(null));
        }


    }

    @Override
    public final RetryConstraint shouldReRunOnThrowable(final Throwable throwable, int runCount, int maxRunCount) {
        if (throwable instanceof Exception) {
            EventBus.getDefault().post(new OnContentEvent.OnFetched(null));
        }
        // Never retried; thrown exceptions reach subscribers only as null content.
        return RetryConstraint.CANCEL;
    }

    @Override
    public final void onCancel(int cancelReason, Throwable throwable) {

    }
}
