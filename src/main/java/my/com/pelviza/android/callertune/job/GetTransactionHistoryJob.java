/*
 * Requests one page of the user's transaction history between two date strings, covering every
 * operation type, and posts the result or the failure as transaction events. Both parse errors and
 * thrown exceptions go out as OnTransactionEvent.onFailed rather than the generic exception event,
 * so a listener for transaction events sees every outcome. The newest-instance check runs both
 * before and after the request, so a response for an outdated job is discarded. Failures cancel
 * the job without a retry.
 */
package my.com.pelviza.android.callertune.job;

import android.content.Context;

import com.norrolor.AgmoEnum;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import my.com.pelviza.android.callertune.event.OnTransactionEvent;
import my.com.pelviza.android.callertune.model.AgmoError;
import my.com.pelviza.android.callertune.model.TransactionHistory;
import my.com.pelviza.android.util.PrefUtil;
import my.com.pelviza.android.util.URLConst;

public class GetTransactionHistoryJob extends Job {

    private static final AtomicInteger jobCounter = new AtomicInteger(0);

    private final int id;
    private final Context mContext;
    private final String startDate;
    private final String endDate;
    private final int showCount;
    private final int pageNo;

    public GetTransactionHistoryJob(Context context, String startDate, String endDate, int showCount, int pageNo) {
        super(new Params(Priority.LOW).requireNetwork());

        this.id = jobCounter.incrementAndGet();
        this.mContext = context;
        this.startDate = startDate;
        this.endDate = endDate;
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

        String accessToken = PrefUtil.getAccessToken(mContext);
        // Always asks for all operation types, so callers can only narrow the results by dates and
        // paging.
        int operType = AgmoEnum.TransactionOperType.ALL.value();
        String url = URLConst.getTransactionHistory(accessToken, startDate, endDate, operType, showCount, pageNo);
        String result = Ion.with(mContext)
                .load(url)
                .asString()
                .get();
        // Second check: the request may take long enough for a newer job to be constructed.
        // Without this check, the older page would still be posted after the newer request was
        // made.
        if (id != jobCounter.get()) {
            return;
        }

        try {
            List<TransactionHistory> list = TransactionHistory.toList(result);
            EventBus.getDefault().post(new OnTransactionEvent.onFetched(list));
        } catch (JsonSyntaxException e){
            AgmoError agmoError = new AgmoError(result);
            // Parse failures keep the raw body inside the AgmoError, so the failure event carries
            // whatever the server sent.
            EventBus.getDefault().post(new OnTransactionEvent.onFailed(agmoError));
        }
    }

    @Override
    public final RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        if (throwable instanceof Exception) {
            // Thrown exceptions use the same failure event as parse errors, not OnExceptionEvent.
            EventBus.getDefault().post(new OnTransactionEvent.onFailed((Exception) throwable));
        }
        return RetryConstraint.CANCEL;
    }

    @Override
    public final void onCancel(int cancelReason, Throwable throwable) {

    }
}
