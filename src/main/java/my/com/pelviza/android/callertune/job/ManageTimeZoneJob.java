/*
 * Creates or updates a time-zone tone setting on the server with a request that blocks inside the
 * job. onRun picks the add or modify URL and sends the setting's string form parsed as a JSON
 * object. On HTTP 200 it posts a sticky created or modified event; any other status becomes an
 * AgmoError posted as an exception event. Thrown errors are posted as exception events and the job
 * is cancelled, never retried.
 */
package my.com.pelviza.android.callertune.job;

import android.content.Context;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.util.concurrent.ExecutionException;

import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.event.OnTimeZoneEvent;
import my.com.pelviza.android.callertune.model.AgmoError;
import my.com.pelviza.android.callertune.model.ToneSetting;
import my.com.pelviza.android.util.PrefUtil;
import my.com.pelviza.android.util.URLConst;

public class ManageTimeZoneJob extends Job {

    private final ToneSetting setting;
    private final Context mContext;
    private final String newContentId;
    private final boolean createTimeZone;

    public ManageTimeZoneJob(Context context, ToneSetting setting, boolean createTimeZone, String newContentId) {
        super(new Params(Priority.LOW).requireNetwork());
        this.mContext = context;
        this.setting = setting;
        this.newContentId = newContentId;
        this.createTimeZone = createTimeZone;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws InterruptedException, ExecutionException {
        String accessToken = PrefUtil.getAccessToken(mContext);
        String url;
        if (createTimeZone) {
            url = URLConst.addTimeZone(accessToken);
        } else {
            // Example: current content "A" with new "A" sends null, so only the time changes; new
            // "B" sends "B"; a null new id also sends null, giving the same request as a time-only
            // change.
            if (newContentId == null || !setting.getContentId().equals(newContentId)) {
                // change to another different contentId
                url = URLConst.modifyTimeZone(accessToken, newContentId);
            } else {
                // only change time
                url = URLConst.modifyTimeZone(accessToken, null);
            }
        }
        // The setting's toString must yield a JSON object; otherwise getAsJsonObject throws and
        // the job ends through shouldReRunOnThrowable.
        JsonElement element = new JsonParser().parse(setting.toString());
        JsonObject jsonObject = element.getAsJsonObject();

        // get() blocks the job thread until the reply arrives; interruption or a request failure
        // is thrown out of onRun.
        Response<String> response = Ion.with(mContext).load(url)
                .setJsonObjectBody(jsonObject).asString().withResponse().get();
        String result = response.getResult();
        if (response.getHeaders().code() != HttpURLConnection.HTTP_OK) {
            // handle error
            AgmoError error = new AgmoError(result);
            EventBus.getDefault().post(new OnExceptionEvent(error));
            return;
        }
        if (createTimeZone) {
            // Sticky posting keeps the last event, so a subscriber that registers after the job
            // finishes still receives it.
            EventBus.getDefault().postSticky(new OnTimeZoneEvent.onCreated());
        } else {
            EventBus.getDefault().postSticky(new OnTimeZoneEvent.onModified());
        }
    }

    @Override
    public final RetryConstraint shouldReRunOnThrowable(Throwable t, int runCount, int maxRunCount) {
        // Throwables that are not Exceptions, such as Errors, cancel the job without posting
        // anything.
        if (t instanceof Exception) {
            EventBus.getDefault().post(new OnExceptionEvent((Exception) t));
        }
        return RetryConstraint.CANCEL;
    }

    public final void onCancel(int cancelReason, Throwable throwable) {

    }
}
