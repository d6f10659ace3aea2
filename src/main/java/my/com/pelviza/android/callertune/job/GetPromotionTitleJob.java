/*
 * Loads a promotion title string, showing a cached copy first and then refreshing it from the
 * network. onAdded reads the cache for the fixed promotion-title URL; if it parses, onAdded posts
 * the "Result" field as an OnHomeEvent.OnFetchPromotionTitle and sets resultReturned. If nothing
 * was posted and there is no internet, it posts an OnExceptionEvent with null. onRun, run only by
 * the most recently created instance, downloads the title. It posts the title if the cache had not
 * already been posted, then writes the body back to the cache. Non-200 responses and thrown errors
 * end silently without any event, and the age of the cache is not checked.
 */
package my.com.pelviza.android.callertune.job;

import android.content.Context;
import android.text.TextUtils;

import com.norrolor.AgmoCache;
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
import my.com.pelviza.android.util.URLConst;
import my.com.pelviza.android.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class GetPromotionTitleJob extends Job{

    private final Context mContext;

    /**
     * Also the cache key: onAdded reads and onRun writes the entry stored under this URL.
     */
    private String url;

    private static final AtomicInteger jobCounter=new AtomicInteger(0);

    /**
     * Set only by onAdded after a cached title is posted; onRun then updates the cache without
     * posting, so the title is not sent twice.
     */
    private boolean resultReturned=false;

    private final int id = jobCounter.incrementAndGet();

    public GetPromotionTitleJob(Context context){
        super(new Params(Priority.LOW).requireNetwork());
        this.mContext=context;

        this.url = URLConst.getPromotionTitle();
    }

    @Override
    public void onAdded() {

        String result= AgmoCache.read(mContext, url);
        if(!TextUtils.isEmpty(result)) {
            try {
                JSONObject promotionJSONObj = new JSONObject(result);
                // A JSON object without a Result key still posts, with an empty title.
                String promotionTxt = "";
                if(promotionJSONObj.has("Result")) promotionTxt = promotionJSONObj.getString("Result");
                EventBus.getDefault().post(new OnHomeEvent.OnFetchPromotionTitle(promotionTxt));
                resultReturned=true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // With no cached title and no connection, a null exception event reports that nothing is
        // available; onRun waits for network because the job requires it.
        if(!resultReturned&&!Util.hasInternet(mContext)) {
            // Notify error
            EventBus.getDefault().post(new OnExceptionEvent(null));
        }


    }

    @Override
    public void onRun() throws InterruptedException, ExecutionException, JSONException {

        // A job created after this one replaces it; this one returns with no request and no event.
        if(id!=jobCounter.get())
            return;

        String result;
        Response<String> response;

        Future<Response<String>> rsp=
                Ion.with(mContext)
                        .load(url)
                        .asString()
                        .withResponse();

        response = rsp.get();
        result = response.getResult();

        // A failed status leaves the cache untouched, so the last good title is still available to
        // the next onAdded.
        if(response.getHeaders().code()!=HttpURLConnection.HTTP_OK){
            return;
        }

        try{
            JSONObject promotionJSONObj = new JSONObject(result);
            String promotionTxt = "";
            if(promotionJSONObj.has("Result")) promotionTxt = promotionJSONObj.getString("Result");

            if(!resultReturned)
                EventBus.getDefault().post(new OnHomeEvent.OnFetchPromotionTitle(promotionTxt));

            // Stored whenever the body parsed as a JSON object, so a body lacking Result is still
            // stored and later reads back as an empty title.
            AgmoCache.write(mContext, url, result);

        }catch (JsonSyntaxException e){
        }
    }

    @Override
    protected final void onCancel(int cancelReason, Throwable throwable) {
    }

    @Override
    protected final RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // No event is posted here, so a thrown error leaves subscribers with only what onAdded
        // sent.
        return RetryConstraint.CANCEL;
    }

}
