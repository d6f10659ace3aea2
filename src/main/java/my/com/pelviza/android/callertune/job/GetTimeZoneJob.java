/*
 * Loads one page of tone settings for the logged-in user, using the stored access token, page size
 * and page number, and delivers the list as a sticky event. It does not inspect the HTTP status:
 * whatever body comes back is parsed, and a parse failure is posted as an error built from that
 * body. The same kind of static counter keeps only the newest instance active. Thrown exceptions
 * are posted and cancel the job.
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
import my.com.pelviza.android.callertune.model.ToneSetting;
import my.com.pelviza.android.util.PrefUtil;
import my.com.pelviza.android.util.URLConst;

public class GetTimeZoneJob extends Job {

    private static final AtomicInteger jobCounter = new AtomicInteger(0);

    private final int id;
    private final Context mContext;
    private final int showCount;
    private final int pageNo;

    public GetTimeZoneJob(Context context, int showCount, int pageNo) {
        super(new Params(Priority.LOW).requireNetwork());

        this.id = jobCounter.incrementAndGet();
        this.mContext = context;
        this.showCount = showCount;
        this.pageNo = pageNo;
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

        // The token is read when the job runs, not when it is constructed, so it reflects whatever
        // preferences hold at that moment.
        String accessToken = PrefUtil.getAccessToken(mContext);
        String url = URLConst.getTimeZoneList(accessToken, showCount, pageNo);
        // Blocks until the body arrives. Network failures are thrown and handled by
        // shouldReRunOnThrowable.
        String result = Ion.with(mContext)
                .load(url)
                .asString()
                .get();

        try {
            List<ToneSetting> list = ToneSetting.toList(result);
            // Posted sticky, so a subscriber that registers for sticky events later still receives
            // the last fetched list.
            EventBus.getDefault().postSticky(new OnTimeZoneEvent.onFetched(list));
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
