/*
 * Loads home-screen content for one content type, showing a cached copy first and then refreshing
 * it from the network. onAdded reads the cache for the URL built in the constructor; if that copy
 * parses, it posts an OnHomeEvent.OnFetched and sets resultReturned. If nothing was posted and
 * there is no internet, onAdded posts an OnExceptionEvent with null. onRun, run later by the job
 * queue, skips jobs that a newer one has replaced. It also skips the request when a posted cache
 * entry is under an hour old. Otherwise it downloads the content, posts it only if the cache had
 * not already been posted, and rewrites the cache.
 */
package my.com.pelviza.android.callertune.job;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.norrolor.AgmoCache;
import com.norrolor.AgmoEnum;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.event.OnHomeEvent;
import my.com.pelviza.android.callertune.model.AgmoError;
import my.com.pelviza.android.callertune.model.ContentHome;
import my.com.pelviza.android.util.PrefUtil;
import my.com.pelviza.android.util.URLConst;
import my.com.pelviza.android.util.Util;

public class GetHomeContentJob extends Job{

    private final Context mContext;

    private final String url;

    /**
     * Shared by all instances of this class; each constructor increments it, so the highest id
     * always belongs to the most recently created job.
     */
    private static final AtomicInteger jobCounter=new AtomicInteger(0);

    /**
     * Set by onAdded once a cached copy is posted; onRun reads it both to allow skipping a recent
     * refresh and to avoid posting the same content twice.
     */
    private boolean resultReturned=false;

    /**
     * Taken at construction: creating three jobs gives ids 1, 2 and 3 and leaves the counter at 3,
     * so only the third passes the check in onRun.
     */
    private final int id = jobCounter.incrementAndGet();

    private final AgmoEnum.ContentType contentType;

    public GetHomeContentJob(Context context, AgmoEnum.ContentType contentType){
        super(new Params(Priority.LOW).requireNetwork());
        this.mContext=context;
        this.contentType=contentType;
        // This URL is also the cache key, so onAdded reads and onRun writes the same entry; it
        // depends on the tone type preference as it was when the job was created.
        this.url = URLConst.getHomeContent(PrefUtil.getToneType(mContext), contentType.value());
    }

    @Override
    public void onAdded() {

        // An empty or null result means no cached copy, so nothing is posted from the cache.
        String result= AgmoCache.read(mContext, url);
        ContentHome contents;
        if(!TextUtils.isEmpty(result)) {
            try {
                contents= ContentHome.toObject(result);
                EventBus.getDefault().post(new OnHomeEvent.OnFetched(contents));
                resultReturned=true;
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }


        // Offline with nothing cached leaves the screen without data, so a null exception event
        // reports it; onRun can still run later because the job requires network.
        if(!resultReturned&&!Util.hasInternet(mContext)) {
            // Notify error
            EventBus.getDefault().post(new OnExceptionEvent(null));
        }


    }

    @Override
    public void onRun() throws InterruptedException, ExecutionException {

        // Only the most recently created job does the fetch.
        if(id!=jobCounter.get())
            return;

        // A cached result younger than an hour needs no refresh.
        if(resultReturned&& AgmoCache.getCacheDate(mContext,url)+DateUtils.HOUR_IN_MILLIS>System.currentTimeMillis()){
            // This skip applies only when a cached copy was posted. For example, an entry written
            // 40 minutes ago plus one hour is still ahead of the current time, so no request is
            // made. If the cache was empty or unreadable, the refresh happens regardless of age.
            return;
        }


        String result;
        Response<String> response;
        ContentHome contents;

        Future<Response<String>> rsp=
                Ion.with(mContext)
                        .load(url)
                        .asString()
                        .withResponse();

        // Blocks this job thread until Ion finishes; a failed request surfaces as
        // ExecutionException and is handled by shouldReRunOnThrowable.
        response = rsp.get();
        result = response.getResult();

        AgmoError err;

        // Any status other than 200 is reported with the body wrapped in an AgmoError, and nothing
        // is written, so the older cached copy stays.
        if(response.getHeaders().code()!=HttpURLConnection.HTTP_OK){
            err=new AgmoError(result);
            EventBus.getDefault().post(new OnExceptionEvent(err));
            return;
        }

        try{
            contents= ContentHome.toObject(result);

            // When the cached copy was already shown, the newer data is only stored and is posted
            // the next time this job is added.
            if(!resultReturned)
                EventBus.getDefault().post(new OnHomeEvent.OnFetched(contents));

            // Written only after ContentHome.toObject succeeds, so the cache holds only bodies
            // that parsed here.
            AgmoCache.write(mContext,url,result);

        }catch (JsonSyntaxException e){
            err=new AgmoError(result);
            EventBus.getDefault().post(new OnExceptionEvent(err));
        }
    }

    @Override
    protected final void onCancel(int cancelReason, Throwable throwable) {
    }

    @Override
    protected final RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Every throwable that is an Exception is reported; CANCEL means the job is not rerun
        // whatever runCount is.
        if(throwable instanceof Exception)
            EventBus.getDefault().post(new OnExceptionEvent((Exception) throwable));
        return RetryConstraint.CANCEL;
    }

}
