/*
 * Adds, modifies or deletes a user's calling group on the server, depending on the operation type
 * passed in, and posts a sticky group event for the operation that succeeded. The group is sent as
 * a JSON body parsed from its toString() output, and the operation type's value is carried in the
 * URL. There is no newest-instance counter, so every queued operation is sent, even after a newer
 * one has been created. Non-200 replies and thrown exceptions become error events, and the job is
 * never retried.
 */
package my.com.pelviza.android.callertune.job;

import android.content.Context;

import com.norrolor.AgmoEnum;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.util.concurrent.ExecutionException;

import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.event.OnMyGroupEvent;
import my.com.pelviza.android.callertune.model.AgmoError;
import my.com.pelviza.android.callertune.model.UserGroup;
import my.com.pelviza.android.util.PrefUtil;
import my.com.pelviza.android.util.URLConst;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageMyGroupJob extends Job {

    private final Context mContext;
    private final UserGroup group;
    private final AgmoEnum.GroupOperType operType;

    public ManageMyGroupJob(Context context, UserGroup group, AgmoEnum.GroupOperType operType) {
        super(new Params(Priority.LOW).requireNetwork());

        this.mContext = context;
        this.group = group;
        this.operType = operType;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws InterruptedException, ExecutionException, JSONException {
        // The token is read when the job runs, and operType.value() selects the server-side
        // operation.
        String url = URLConst.manageGroup(PrefUtil.getAccessToken(mContext), operType.value());
        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(group.toString()).getAsJsonObject();

        Response<String> response = Ion.with(mContext)
                .load(url)
                .setJsonObjectBody(jsonObject)
                .group(group)
                .asString()
                .withResponse()
                .get();
        String result = response.getResult();

        if (response.getHeaders().code() != HttpURLConnection.HTTP_OK) {
            AgmoError agmoError = new AgmoError(result);
            EventBus.getDefault().post(new OnExceptionEvent(agmoError));
        } else {
            switch (operType) {
                case ADD:
                    // For an add, the new group's numeric id is read from "Result". A missing key
                    // throws JSONException, which is posted as an error and cancels the job.
                    JSONObject jObject = new JSONObject(result);
                    int createdId = jObject.getInt("Result");
                    // userGroup is the same object as group, not a copy, so setting the id also
                    // changes the group the caller passed in. For example, a Result of 42 is
                    // stored as "42".
                    UserGroup userGroup = group;
                    userGroup.setCallingGrpID(String.valueOf(createdId));
                    EventBus.getDefault().postSticky(new OnMyGroupEvent.onGroupAdd(userGroup));
                    break;
                case MODIFY:
                    // Modify and delete replies are not read beyond the status, so only the event
                    // type tells subscribers what succeeded.
                    EventBus.getDefault().postSticky(new OnMyGroupEvent.onGroupModify());
                    break;
                case DELETE:
                    EventBus.getDefault().postSticky(new OnMyGroupEvent.onGroupDelete());
                    break;
            }
        }
    }

    @Override
    public final RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        if (throwable instanceof Exception) {
            EventBus.getDefault().post(new OnExceptionEvent((Exception) throwable));
        }
        return RetryConstraint.CANCEL;
    }

    @Override
    public final void onCancel(int cancelReason, Throwable throwable) {

    }
}
