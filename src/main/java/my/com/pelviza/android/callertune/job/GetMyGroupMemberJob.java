/*
 * Fetches one page of a calling group's member list and posts it as an array of strings. The
 * constructor captures page size, page number and group id. onRun reads the access token, builds
 * the URL, blocks on the Ion request and parses the body with Gson. Only the most recently created
 * instance does any work, because each construction advances a static counter shared by all
 * instances of this class. A body that fails to parse is wrapped in an AgmoError and posted in an
 * OnExceptionEvent. Thrown errors are posted too, and the job is then cancelled instead of
 * retried.
 */
package my.com.pelviza.android.callertune.job;

import android.content.Context;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.event.OnMyGroupEvent;
import my.com.pelviza.android.callertune.model.AgmoError;
import my.com.pelviza.android.util.PrefUtil;
import my.com.pelviza.android.util.URLConst;

public class GetMyGroupMemberJob extends Job{

    private final Context mContext;

    /**
     * Counts instances of this class only; each job class in this package keeps its own static
     * counter.
     */
    private static final AtomicInteger jobCounter=new AtomicInteger(0);

    private final int id = jobCounter.incrementAndGet();

    private final int showCount;

    private final int pageNo;

    private final String callingGrpId;

    public GetMyGroupMemberJob(Context context, int showCount, int currentPage, String grpId){
        super(new Params(Priority.LOW).requireNetwork());
        this.mContext=context;

        this.showCount = showCount;

        this.pageNo = currentPage;

        this.callingGrpId = grpId;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws InterruptedException, ExecutionException {

        // A job that a newer one has replaced returns with no request and no event. For example,
        // if jobs 4 and 5 are queued for different pages, job 4 sees the counter at 5 and does
        // nothing.
        if(id!=jobCounter.get()){
            return;
        }

        // Read when the job runs, not when it is created, so a token stored in between is the one
        // used.
        String access_token=PrefUtil.getAccessToken(mContext);
        String url= URLConst.getMyGroupMemberList(access_token, showCount, pageNo,callingGrpId);
        Future<String> rsp=Ion.with(mContext)
                .load(url)
                .asString();

        // No HTTP status check is made: whatever body comes back goes to the parser, and a body
        // that is not a JSON string array ends in the catch below.
        String result=rsp.get();

        try{

            Gson gson = new Gson();
            String[] myGroupMemberList = gson.fromJson(result, new TypeToken<String[]>(){}.getType());
            OnMyGroupEvent.onFetchedMember postEvent=new OnMyGroupEvent.onFetchedMember(myGroupMemberList);
            EventBus.getDefault().post(postEvent);

        }catch (JsonSyntaxException e){

            AgmoError err=new AgmoError(result);
            EventBus.getDefault().post(new OnExceptionEvent(err));

        }
    }


    @Override
    protected final void onCancel(int cancelReason, Throwable throwable) {
    }

    @Override
    protected final RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Exceptions from the blocking get, such as ExecutionException, are reported here, and the
        // job is cancelled.
        if(throwable instanceof Exception)
            EventBus.getDefault().post(new OnExceptionEvent((Exception) throwable));
        return RetryConstraint.CANCEL;
    }

}
