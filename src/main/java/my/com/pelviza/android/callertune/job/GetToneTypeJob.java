/*
 * Fetches the list of tone types, which needs no parameters or token. It posts the parsed list, or
 * an error built from the body when parsing fails. Only the most recently constructed instance
 * sends its request, because each constructor advances the shared static counter. The response
 * status is not checked, so any body is handed to the parser. Thrown exceptions are posted once as
 * error events, and the job is cancelled without a retry.
 */
package my.com.pelviza.android.callertune.job;

import android.content.Context;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.event.OnToneTypeEvent;
import my.com.pelviza.android.callertune.model.AgmoError;
import my.com.pelviza.android.callertune.model.ToneType;
import my.com.pelviza.android.util.URLConst;

public class GetToneTypeJob extends Job {

    /**
     * Separate from the counters of the other job classes, so a newer job of another type never
     * suppresses this one.
     */
    private static final AtomicInteger jobCounter = new AtomicInteger(0);

    private final int id;
    private final Context mContext;

    public GetToneTypeJob(Context context) {
        super(new Params(Priority.LOW).requireNetwork());

        this.id = jobCounter.incrementAndGet();
        this.mContext = context;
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

        String url = URLConst.getToneTypeList();
        // Blocks until the body arrives. A failed request throws ExecutionException instead of
        // reaching the parser.
        String result = Ion.with(mContext)
                .load(url)
                .asString()
                .get();

        try {
            List<ToneType> list = ToneType.toList(result);
            EventBus.getDefault().post(new OnToneTypeEvent.OnFetched(list));
        } catch (JsonSyntaxException e){
            AgmoError agmoError = new AgmoError(result);
            EventBus.getDefault().post(new OnExceptionEvent(agmoError));
        }
    }

    @Override
    public final RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        if (throwable instanceof Exception) {
            EventBus.getDefault().post(new OnExceptionEvent((Exception) throwable));
        }
        return RetryConstraint.CANCEL;
    }

    @Override
    public final void onCancel(int cancelReason, Throwable throwable) {

    }
}
