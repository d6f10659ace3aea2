/*
 * Fetches one page of the user's caller tunes and posts it as a list of Tone. The constructor
 * captures page size and page number. onRun returns early if a newer instance exists; otherwise it
 * reads the access token, requests the page with Ion, blocks for the body and parses it. The
 * posted event carries a flag that is true only for page 0. Parse failures are wrapped in an
 * AgmoError and posted in an OnExceptionEvent. Thrown errors are posted as well, and the job is
 * cancelled.
 */
package my.com.pelviza.android.callertune.job;

import android.content.Context;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.event.OnMyCallerTunesEvent;
import my.com.pelviza.android.callertune.model.AgmoError;
import my.com.pelviza.android.callertune.model.Tone;
import my.com.pelviza.android.util.PrefUtil;
import my.com.pelviza.android.util.URLConst;

public class GetMyTunesJob extends Job{

    private final Context mContext;

    /**
     * Shared by all instances of this class; each constructor increments it, so only the latest
     * job's id matches in onRun.
     */
    private static final AtomicInteger jobCounter=new AtomicInteger(0);

    private final int id = jobCounter.incrementAndGet();

    private final int showCount;

    private final int pageNo;

    public GetMyTunesJob(Context context, int showCount, int currentPage){
        super(new Params(Priority.LOW).requireNetwork());
        this.mContext=context;
        this.showCount = showCount;
        this.pageNo = currentPage;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws InterruptedException, ExecutionException {

        // Returns without posting, so a replaced page produces no event at all.
        if(id!=jobCounter.get()){
            return;
        }

        String access_token=PrefUtil.getAccessToken(mContext);
        String url= URLConst.getMyTunesList(access_token, showCount, pageNo);
        Future<String> rsp=Ion.with(mContext)
                .load(url)
                .asString();


        // Blocks until the body arrives; no HTTP status is checked, so an error body reaches the
        // parser and fails there.
        String result=rsp.get();

        try{

            List<Tone> myTunes = Tone.toList(result);

            // The flag is true only when pageNo is 0; for example, it is false for page 1.
            OnMyCallerTunesEvent.onFetched postEvent=new OnMyCallerTunesEvent.onFetched(myTunes, pageNo==0);
            EventBus.getDefault().post(postEvent);

        }catch (JsonSyntaxException e){

            // The unparsed body is wrapped in an AgmoError for the exception event.
            AgmoError err=new AgmoError(result);
            EventBus.getDefault().post(new OnExceptionEvent(err));

        }
    }


    @Override
    protected final void onCancel(int cancelReason, Throwable throwable) {
    }

    @Override
    protected final RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        if(throwable instanceof Exception)
            EventBus.getDefault().post(new OnExceptionEvent((Exception) throwable));
        return RetryConstraint.CANCEL;
    }

}
