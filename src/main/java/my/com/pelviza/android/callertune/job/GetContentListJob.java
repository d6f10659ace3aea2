/*
 * Loads a ranked, paged list of content and delivers it as OnContentListEvent.OnFetched on the
 * default EventBus, backed by a URL-keyed disk cache. The URL is built once in the constructor and
 * serves as both request address and cache key. When the job enters the queue, onAdded posts any
 * cached list at once and sets resultReturned. onRun acts only for the newest instance and skips
 * the network if that cached copy is under an hour old. Otherwise it downloads, posts the list
 * only if nothing was posted yet, and rewrites the cache.
 */
package my.com.pelviza.android.callertune.job;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.norrolor.AgmoCache;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import my.com.pelviza.android.callertune.event.OnContentListEvent;
import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.model.AgmoError;
import my.com.pelviza.android.callertune.model.Content;
import my.com.pelviza.android.util.PrefUtil;
import my.com.pelviza.android.util.URLConst;
import my.com.pelviza.android.util.Util;

public class GetContentListJob extends Job {

    private final Context mContext;

    private static final AtomicInteger jobCounter = new AtomicInteger(0);
    private final int id;
    private final int contentType, rankType, take, skip;
    private final String url;
    /**
     * Set in onAdded and read in onRun, so it carries state between the two callbacks of the same
     * instance; hence not final.
     */
    private boolean resultReturned = false;


    public GetContentListJob(Context context,
                             int contentType,
                             int rankType,
                             int toneType,
                             int take,
                             int skip) {
        super(new Params(Priority.LOW).requireNetwork());

        id = jobCounter.incrementAndGet();

        this.mContext = context;
        this.contentType = contentType;
        this.rankType = rankType;
        this.take = take;
        this.skip = skip;

        // -1 means use the tone type stored in preferences
        int myToneType = PrefUtil.getToneType(mContext);
        // Example: passing 2 requests tone type 2; passing -1 keeps the value read from
        // preferences.
        if (toneType != -1) {
            myToneType = toneType;
        }

        // Fixed at construction, so a tone type preference changed while the job is queued affects
        // neither this request nor its cache key.
        url = URLConst.getContentList(
                myToneType, contentType, rankType, take, skip);
    }

    @Override
    public void onAdded() {
        // Called when the job is added, before onRun, so cached data can reach the UI while the
        // network request is still pending.
        String json = AgmoCache.read(mContext, url);

        if (!TextUtils.isEmpty(json)) {
            try {
                List<Content> list = Content.toList(json);
                EventBus.getDefault().post(new OnContentListEvent.OnFetched(list));
                resultReturned = true;
            } catch (JsonSyntaxException e) {
                // A corrupt cache entry is ignored; resultReturned stays false, so onRun will
                // fetch and post fresh data and overwrite the entry.
                e.printStackTrace();
            }
        }

        // With neither cached data nor a connection, an exception event with null is posted so the
        // UI hears something while the job waits for a network.
        if (!resultReturned && !Util.hasInternet(mContext)) {
            EventBus.getDefault().post(new OnExceptionEvent(null));
        }
    }

    @Override
    public void onRun() throws InterruptedException, ExecutionException {
        // Only the most recently created job of this type does any work
        if (id != jobCounter.get()) {
            return;
        }

        // Cached result already delivered and less than an hour old
        if (resultReturned && AgmoCache.getCacheDate(mContext, url) + DateUtils.HOUR_IN_MILLIS > System.currentTimeMillis()) {
            return;
        }

        Response<String> response = Ion.with(mContext).load(url).asString().withResponse().get();

        String result = response.getResult();
        int code = response.getHeaders().code();
        if (code != HttpURLConnection.HTTP_OK) {
            AgmoError error = new AgmoError(result);
            EventBus.getDefault().post(new OnExceptionEvent(error));
            return;
        }

        try {
            List<Content> list = Content.toList(result);
            // If the cached list was already shown, the fresh result only refreshes the cache and
            // is not posted again; it appears on a later load.
            if (!resultReturned) {
                EventBus.getDefault().post(new OnContentListEvent.OnFetched(list));
            }
            // Only bodies that parsed as a list are cached, so an error body never becomes the
            // cached answer.
            AgmoCache.write(mContext, url, result);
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
