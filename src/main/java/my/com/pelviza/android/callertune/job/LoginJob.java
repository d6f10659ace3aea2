/*
 * Sends the user's credentials to the login endpoint as a JSON body and turns the reply into one
 * of three outcomes: a stored access token with a sticky success event, a request for a
 * verification code, or an error event. The body is built by parsing the Login model's toString()
 * output with Gson, and the verification code field is dropped when it is empty. Once the reply
 * has been handled, it queues a GetUnreadCountJob. The job runs at high priority and, like the
 * others, posts any thrown exception and then cancels.
 */
package my.com.pelviza.android.callertune.job;

import android.content.Context;
import android.text.TextUtils;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import my.com.pelviza.android.callertune.MyApplication;
import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.event.OnLoginEvent;
import my.com.pelviza.android.callertune.model.AgmoError;
import my.com.pelviza.android.callertune.model.Login;
import my.com.pelviza.android.util.PrefUtil;
import my.com.pelviza.android.util.URLConst;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginJob extends Job {

    /**
     * Server error code that triggers the verification-code event instead of a generic error.
     */
    private static final int VERIFICATION_CODE_REQUIRED = 1003;

    private static final AtomicInteger jobCounter = new AtomicInteger(0);

    private final int id;
    private final Context mContext;
    private final Login login;

    public LoginJob(Context context, Login login) {
        super(new Params(Priority.HIGH).requireNetwork());

        this.id = jobCounter.incrementAndGet();
        this.mContext = context;
        this.login = login;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws InterruptedException, ExecutionException, JSONException {
        // Job has been replaced by a newer request, skip execution
        if (id != jobCounter.get()) {
            return;
        }

        String url = URLConst.login();
        // Relies on login.toString() producing a JSON object. Anything else throws here, before
        // any request is made.
        JsonObject jsonObject = new Gson().fromJson(login.toString(), JsonElement.class).getAsJsonObject();
        if (TextUtils.isEmpty(login.getVerificationCode())) {
            // Removed so that a login without a code sends no "VerificationCode" key at all,
            // rather than an empty or null value.
            jsonObject.remove("VerificationCode");
        }

        String result = Ion.with(mContext)
                .load(url)
                .setJsonObjectBody(jsonObject)
                .asString()
                .get();

        try {
            JSONObject jObject = new JSONObject(result);
            if (jObject.has("Result")) { // success login, result = access token
                String accessToken = jObject.getString("Result");
                PrefUtil.storeAccessToken(mContext, accessToken);
                // UserType is optional in the reply. When it is absent, no user type is written.
                if (jObject.has("UserType")){
                    int userType = jObject.getInt("UserType");
                    PrefUtil.storeUserType(mContext, userType);
                }
                // Sticky, so a subscriber that registers for sticky events after the job finishes
                // still sees the success.
                EventBus.getDefault().postSticky(new OnLoginEvent.OnSuccess());
            } else if (jObject.has("ErrorCode")) {
                AgmoError agmoError = new AgmoError(result);
                if (VERIFICATION_CODE_REQUIRED == agmoError.getCode()) { // tac required
                    EventBus.getDefault().post(new OnLoginEvent.OnRequireTac());
                } else {
                    EventBus.getDefault().post(new OnExceptionEvent(agmoError));
                }
            }
        } catch (JSONException e){
            AgmoError agmoError = new AgmoError(result);
            EventBus.getDefault().post(new OnExceptionEvent(agmoError));
        }

        // Queued after every handled reply, including failures. The unread-count job checks
        // PrefUtil.isLogin itself before fetching.
        MyApplication.getInstance().getJobManager().addJobInBackground(new GetUnreadCountJob());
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
