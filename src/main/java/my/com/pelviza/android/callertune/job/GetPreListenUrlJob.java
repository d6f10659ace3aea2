/*
 * Looks up a pre-listen URL for either a Tone or a Song and posts the Song that carries it. Each
 * constructor sets exactly one of tone and song and leaves the other null. onRun takes the content
 * id from whichever is set, requests the URL with Ion and blocks for the body. The JSON body's
 * "Result" string is set on a Song, either the tone's ring details or the song itself, which is
 * then posted in an OnMyCallerTunesEvent. A static counter lets only the most recently created job
 * run, so a lookup queued behind a newer one is skipped.
 */
package my.com.pelviza.android.callertune.job;

import android.content.Context;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.event.OnMyCallerTunesEvent;
import my.com.pelviza.android.callertune.model.AgmoError;
import my.com.pelviza.android.callertune.model.Song;
import my.com.pelviza.android.callertune.model.Tone;
import my.com.pelviza.android.util.PrefUtil;
import my.com.pelviza.android.util.URLConst;

import org.json.JSONObject;

public class GetPreListenUrlJob extends Job{

    private final Context mContext;

    /**
     * Exactly one of these two is non-null; onRun tests tone first and otherwise uses song.
     */
    private final Tone tone;
    private final Song song;

    private static final AtomicInteger jobCounter=new AtomicInteger(0);

    /**
     * Matches the shared counter only while no later instance of this class has been constructed.
     */
    private final int id = jobCounter.incrementAndGet();

    public GetPreListenUrlJob(Context context, Tone tone){
        super(new Params(Priority.LOW).requireNetwork());
        this.mContext=context;
        this.tone=tone;
        this.song = null;
    }

    public GetPreListenUrlJob(Context context, Song song){
        super(new Params(Priority.LOW).requireNetwork());
        this.mContext=context;
        this.song=song;
        this.tone = null;
    }

    @Override
    public void onRun() throws InterruptedException, ExecutionException {

        if(id!=jobCounter.get()){
            return;
        }

        String access_token=PrefUtil.getAccessToken(mContext);

        String url;
        // A null tone means the Song constructor was used, so song is set.
        if (this.tone != null)
            url = URLConst.getPreListenUrl(tone.getContentId(), access_token);
        else
            url = URLConst.getPreListenUrl(song.getContentId(), access_token);

        Future<String> rsp= Ion.with(mContext)
                .load(url)
                .asString();

        // Blocks the job thread; no HTTP status check is made, so an error body reaches the JSON
        // parsing below.
        String result=rsp.get();

        try{

            // Throws JSONException if the body is not a JSON object or has no Result string; the
            // catch below turns that into an error event.
            String preListenUrl = new JSONObject(result).getString("Result");
            Song previewSong;
            if (this.tone != null)
                previewSong = tone.getRingDetails();
            else
                previewSong = song;

            // Sets the URL on the same object that goes into the event, so subscribers read it
            // from the posted Song.
            previewSong.setPreListenUrl(preListenUrl);

            OnMyCallerTunesEvent.onFetchedPreListenUrl postEvent = new OnMyCallerTunesEvent.onFetchedPreListenUrl(previewSong);
            EventBus.getDefault().post(postEvent);

        }catch (Exception e){

            // Catching Exception means any failure while parsing or setting the URL is reported
            // the same way, with the raw body.
            AgmoError err=new AgmoError(result);
            EventBus.getDefault().post(new OnExceptionEvent(err));

        }
    }


    @Override
    protected final void onCancel(int cancelReason, Throwable throwable) {
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected final RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Errors thrown outside the try, such as from the blocking get, arrive here; the job is
        // cancelled, not retried.
        if(throwable instanceof Exception)
            EventBus.getDefault().post(new OnExceptionEvent((Exception) throwable));
        return RetryConstraint.CANCEL;
    }

}
