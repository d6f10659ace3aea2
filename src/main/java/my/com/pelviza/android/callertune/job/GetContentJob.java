/*
 * Fetches the details of a single content item by id and reports them as OnContentEvent.OnFetched
 * on the default EventBus. A static counter gives every instance an increasing id. Only the newest
 * instance performs the request, so rapid successive lookups collapse into the last one. A non-200
 * status, an unparseable body or a thrown exception each post OnFetched with null content rather
 * than an exception event. Subscribers must therefore treat null as failure.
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
import my.com.pelviza.android.util.URLConst;

public class GetContentJob extends Job {

    private final Context mContext;
    private final String contentId;

    private static final AtomicInteger jobCounter = new AtomicInteger(0);
    private final int id;

    public GetContentJob(Context context, String contentId) {
        super(new Params(Priority.LOW).requireNetwork());

        // Taken at construction time, so the order of creation, not the order of execution,
        // decides which job is newest.
        id = jobCounter.incrementAndGet();

        this.mContext = context;
        this.contentId = contentId;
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
        String contentUrl = URLConst.getContent(contentId);
        // No access token in this URL; the lookup depends only on contentId.
        Response<String> response = Ion.with(mContext).load(contentUrl).asString().withResponse().get();

        String result = response.getResult();
        int code = response.getHeaders().code();
        if (code != HttpURLConnection.HTTP_OK) {
            AgmoError error = new AgmoError(result);
            // Null content is the failure signal subscribers receive for a non-200 response.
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
        // Cancelled without retry; a thrown exception reaches subscribers only as null content.
        return RetryConstraint.CANCEL;
    }

    @Override
    public final void onCancel(int cancelReason, Throwable throwable) {

    }
}
