/*
 * Fetches one page of tones that can be assigned to a time zone and posts the parsed list on the
 * default EventBus. Every construction takes a new id from a static counter shared by all
 * instances. onRun does nothing unless its id is still the latest, so when several page requests
 * are queued only the newest contacts the server. The body is parsed as a Tone list whatever the
 * HTTP status; a body that is not a valid list is posted as an error.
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
import my.com.pelviza.android.callertune.event.OnTimeZoneEvent;
import my.com.pelviza.android.callertune.model.AgmoError;
import my.com.pelviza.android.callertune.model.Tone;
import my.com.pelviza.android.util.PrefUtil;
import my.com.pelviza.android.util.URLConst;

public class GetAvailableTimeZoneSongJob extends Job {

    private final Context mContext;
    private final int showCount, pageNo;
    /**
     * Static, so it counts across every instance of this class; its current value is the id of the
     * newest job created.
     */
    private static final AtomicInteger jobCounter = new AtomicInteger(0);
    private final int id;

    public GetAvailableTimeZoneSongJob(Context context, int showCount, int pageNo) {
        super(new Params(Priority.LOW).requireNetwork());

        // Example: three jobs built in a row get ids 1, 2 and 3; the counter then reads 3, so jobs
        // 1 and 2 return early in onRun.
        id = jobCounter.incrementAndGet();
        this.mContext = context;
        this.showCount = showCount;
        this.pageNo = pageNo;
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
        String url = URLConst.getAvailableTimeZoneList(PrefUtil.getAccessToken(mContext), showCount, pageNo);
        // No status check here: success and error bodies both go to the parser, and the
        // JsonSyntaxException catch tells them apart.
        String result = Ion.with(mContext).load(url).asString().get();

        try {
            List<Tone> list = Tone.toList(result);
            EventBus.getDefault().post(new OnTimeZoneEvent.onFetchedAvailableTunes(list));
        } catch (JsonSyntaxException e) {
            AgmoError error = new AgmoError(result);
            EventBus.getDefault().post(new OnExceptionEvent(error));
        }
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
