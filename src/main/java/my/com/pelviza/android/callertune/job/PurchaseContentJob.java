/*
 * Subscribes to a tone or gifts it to another number, and only the most recently constructed job
 * sends its request. A static counter numbers every instance at construction, and onRun returns at
 * once unless its number is still the latest. The job sends the gift URL when a receiver number is
 * present and the subscribe URL otherwise, posting the purchase's JSON form. It reports OnSuccess
 * on HTTP 200, and both an exception event and OnFailed for any other status or a thrown error; it
 * never retries.
 */
package my.com.pelviza.android.callertune.job;

import android.content.Context;
import android.text.TextUtils;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.event.OnPurchaseEvent;
import my.com.pelviza.android.callertune.model.AgmoError;
import my.com.pelviza.android.callertune.model.PurchaseTone;
import my.com.pelviza.android.util.PrefUtil;
import my.com.pelviza.android.util.URLConst;

public class PurchaseContentJob extends Job {

    private final PurchaseTone purchase;
    private final Context mContext;
    /**
     * Static, so it counts constructions of this class across the whole process, not additions to
     * the queue.
     */
    private static final AtomicInteger jobCounter = new AtomicInteger(0);
    private final int id;

    public PurchaseContentJob(Context context, PurchaseTone purchase) {
        super(new Params(Priority.HIGH).requireNetwork());
        // Example: jobs built with ids 1 and 2 leave the counter at 2, so when job 1 runs it
        // returns without a request and without posting any event.
        id = jobCounter.incrementAndGet();
        mContext = context;
        this.purchase = purchase;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws InterruptedException, ExecutionException {
        // The check happens only before the request; a purchase created after the request starts
        // does not stop this job's result.
        if (id != jobCounter.get()) {
            // a newer job has been created, so this one is skipped
            return;
        }
        String accessToken = PrefUtil.getAccessToken(mContext);
        // TextUtils.isEmpty treats null and "" alike, so either selects the subscribe URL; any
        // non-empty receiver number selects the gift URL.
        String url = TextUtils.isEmpty(purchase.getReceiverPhoneNumber()) ? URLConst.subscribeContent(accessToken) : URLConst.giftContent(accessToken);
        JsonElement element = new JsonParser().parse(purchase.toString());
        JsonObject jsonObject = element.getAsJsonObject();

        Response<String> response = Ion.with(mContext).load(url)
                .setJsonObjectBody(jsonObject).asString().withResponse().get();
        String result = response.getResult();
        // Any status other than 200 fails the purchase and its body is parsed into an AgmoError.
        if (response.getHeaders().code() != 200) {
            // handle error
            AgmoError error = new AgmoError(result);
            EventBus.getDefault().post(new OnExceptionEvent(error));
            // Two events go out: the shared exception handler gets the error, and the purchase
            // flow gets OnFailed.
            EventBus.getDefault().post(new OnPurchaseEvent.OnFailed(error));
            return;
        }
        EventBus.getDefault().post(new OnPurchaseEvent.OnSuccess());
    }

    @Override
    public final RetryConstraint shouldReRunOnThrowable(Throwable t, int runCount, int maxRunCount) {
        // An error occurred in onRun.
        if (t instanceof Exception) {
            EventBus.getDefault().post(new OnExceptionEvent((Exception) t));
            EventBus.getDefault().post(new OnPurchaseEvent.OnFailed((Exception) t));
        }
        // Errors that are not Exceptions cancel the job without posting either failure event.
        return RetryConstraint.CANCEL;
    }

    public final void onCancel(int cancelReason, Throwable throwable) {

    }
}
