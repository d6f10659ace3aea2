/*
 * Fetches one page of the user's groups and delivers it as a list of UserGroup from the main
 * thread. The constructor captures page size and page number. onRun reads the access token,
 * requests the list with Ion, blocks for the body and parses it with UserGroup.toList. A static
 * counter lets only the newest instance fetch. The same check is repeated on the main looper just
 * before posting, so a result overtaken by a newer job is dropped. Parse failures and thrown
 * errors are posted as OnExceptionEvent, and nothing is retried.
 */
package my.com.pelviza.android.callertune.job;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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
import my.com.pelviza.android.callertune.event.OnMyGroupEvent;
import my.com.pelviza.android.callertune.model.AgmoError;
import my.com.pelviza.android.callertune.model.UserGroup;
import my.com.pelviza.android.util.PrefUtil;
import my.com.pelviza.android.util.URLConst;

public class GetMyGroupsJob extends Job{

    private final Context mContext;

    private static final AtomicInteger jobCounter=new AtomicInteger(0);

    /**
     * Compared twice against the shared counter: once before the request and again on the main
     * thread right before posting.
     */
    private final int id = jobCounter.incrementAndGet();

    private final int showCount;

    private final int pageNo;

    public GetMyGroupsJob(Context context, int showCount, int currentPage){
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

        if(id!=jobCounter.get()){
            return;
        }

        String access_token=PrefUtil.getAccessToken(mContext);
        String url= URLConst.getMyGroupsList(access_token, showCount, pageNo);
        Future<String> rsp=Ion.with(mContext)
                .load(url)
                .asString();


        // Blocks the job thread; any HTTP status is accepted, and only a body that
        // UserGroup.toList cannot parse is reported.
        String result=rsp.get();

        try{

            List<UserGroup> myGroupList = UserGroup.toList(result);

            // Final so that the Runnable below can capture it.
            final OnMyGroupEvent.onFetched postEvent=new OnMyGroupEvent.onFetched(myGroupList);
            // Checked again on the main thread, where the list resets and creates a newer job, so a
            // page fetched before a reset is not shown after it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // With EventBus's default posting mode, subscribers are called on the posting
                    // thread, here the main thread. If the id no longer matches, the page is
                    // dropped and no event is sent.
                    if(id==jobCounter.get()) EventBus.getDefault().post(postEvent);
                }
            });

        }catch (JsonSyntaxException e){

            // Error events are posted directly from the job thread without the main-looper check,
            // so they are sent even after a newer job exists.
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
