/*
 * Fetches a song list for a content type, rank type and content id, and reports the outcome
 * through the default EventBus. Each run blocks on the HTTP request, then posts either the parsed
 * list or an error event built from the response body. A static counter lets only the most
 * recently constructed instance do any work, so older queued requests of this class are dropped
 * when they run. Any thrown exception is posted as an error, and the job is cancelled rather than
 * retried.
 */
package my.com.pelviza.android.callertune.job;

import android.content.Context;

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

import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.event.OnSongListEvent;
import my.com.pelviza.android.callertune.model.AgmoError;
import my.com.pelviza.android.callertune.model.Song;
import my.com.pelviza.android.util.URLConst;

public class GetSongListJob extends Job {


    /**
     * Shared by every instance of this class. Each construction bumps it, so its current value is
     * the id of the newest job.
     */
    private static final AtomicInteger jobCounter = new AtomicInteger(0);

    private final int id;
    private final Context mContext;
    private final int contentType;
    private final int rankType;
    private final String contentId;

    public GetSongListJob(Context context, int contentType, int rankType, String contentId) {
        super(new Params(Priority.LOW).requireNetwork());

        // Example: constructing jobs A then B gives ids 1 and 2. When A later runs, the counter
        // reads 2, so A returns without making a request.
        this.id = jobCounter.incrementAndGet();
        this.mContext = context;
        this.contentType = contentType;
        this.rankType = rankType;
        this.contentId = contentId;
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


        String url = URLConst.getSongList(contentType, rankType, contentId);
        // get() blocks this job's thread until the response arrives. Failures surface as
        // ExecutionException and are handled by shouldReRunOnThrowable.
        Response<String> response = Ion.with(mContext)
                .load(url)
                .asString()
                .withResponse()
                .get();
        String result = response.getResult();

        // Any status other than 200 treats the body as an error payload instead of a list.
        if (response.getHeaders().code() != HttpURLConnection.HTTP_OK) {
            AgmoError agmoError = new AgmoError(result);
            EventBus.getDefault().post(new OnExceptionEvent(agmoError));
        } else {
            try {
                List<Song> list = Song.toList(result);
                EventBus.getDefault().post(new OnSongListEvent.OnFetched(list));
            } catch (JsonSyntaxException e){
                AgmoError agmoError = new AgmoError(result);
                EventBus.getDefault().post(new OnExceptionEvent(agmoError));
            }
        }
    }

    @Override
    public final RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        if (throwable instanceof Exception) {
            EventBus.getDefault().post(new OnExceptionEvent((Exception) throwable));
        }
        // No retries: every thrown failure is posted once and the job ends.
        return RetryConstraint.CANCEL;
    }

    @Override
    public final void onCancel(int cancelReason, Throwable throwable) {

    }
}
