/*
 * Runs a paged content search and posts the parsed results, dropping those of any search created
 * later. Each construction takes the next number from a static counter, and onRun compares it with
 * the counter before and after the blocking request. A 200 reply is parsed into Content objects
 * and posted with its skip offset. Other statuses and thrown errors become exception events, and
 * the job is cancelled rather than retried.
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
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.event.OnSearchEvent;
import my.com.pelviza.android.callertune.model.AgmoError;
import my.com.pelviza.android.callertune.model.Content;
import my.com.pelviza.android.util.URLConst;

public class SearchContentJob extends Job {

    private final String input;
    private final Context mContext;
    /**
     * Page size passed to the search URL.
     */
    private int take;
    /**
     * Offset of the first result; it is returned with the list in the result event.
     */
    private int skip;
    private static final AtomicInteger jobCounter = new AtomicInteger(0);
    private final int id;

    public SearchContentJob(Context context, String input, int skip, int take) {
        super(new Params(Priority.LOW).requireNetwork());
        id = jobCounter.incrementAndGet();
        mContext = context;
        this.input = input;
        this.skip = skip;
        this.take = take;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws InterruptedException, ExecutionException {
        // Checked before the request and again when it returns, so a search created meanwhile
        // stops this one.
        if (id != jobCounter.get()) {
            // a newer job has been created, so this one is skipped
            return;
        }
        // The URL builder takes take before skip, the reverse of the constructor's order.
        String url = URLConst.search(input, take, skip);
        Response<String> response = Ion.with(mContext).load(url).asString()
                .withResponse().get();
        if (id != jobCounter.get()) {
            // a newer search was created while this one was in flight, so its result is stale
            return;
        }
        String result = response.getResult();
        // The staleness check above runs first, so a superseded search drops its errors as well as
        // its results.
        if (response.getHeaders().code() != HttpURLConnection.HTTP_OK) {
            // handle error
            AgmoError error = new AgmoError(result);
            EventBus.getDefault().post(new OnExceptionEvent(error));
            return;
        }
        // Only a 200 body reaches parsing; Content.toList turns it into the list that is posted.
        List<Content> list = Content.toList(result);
        // The offset travels with the list so the receiver knows where this page starts, for
        // example 0 for the first page.
        EventBus.getDefault().post(new OnSearchEvent.OnSearchResult(list, skip));
    }

    @Override
    public final RetryConstraint shouldReRunOnThrowable(Throwable t, int runCount, int maxRunCount) {
        // An error occurred in onRun.
        if (t instanceof Exception) {
            EventBus.getDefault().post(new OnExceptionEvent((Exception) t));
        }
        // Errors that are not Exceptions cancel the job silently.
        return RetryConstraint.CANCEL;
    }

    public final void onCancel(int cancelReason, Throwable throwable) {

    }
}
