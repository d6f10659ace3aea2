/*
 * Adds or removes each member in a list to or from a calling group through one server request per
 * member, then reports the outcome over EventBus. onRun builds a URL per member and starts
 * asynchronous Ion requests tagged with the group, returning before any reply arrives. Each
 * callback records failures in shared fields and calls onComplete. After the first failure, every
 * later call of onComplete posts a failure event carrying the members failed so far. The
 * completion event goes out only once Ion reports no pending request for the group, and the job is
 * cancelled rather than retried on any throwable.
 */
package my.com.pelviza.android.callertune.job;

import android.content.Context;

import com.norrolor.AgmoEnum;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import my.com.pelviza.android.callertune.event.OnMyGroupEvent;
import my.com.pelviza.android.callertune.model.AgmoError;
import my.com.pelviza.android.callertune.model.Member;
import my.com.pelviza.android.callertune.model.UserGroup;
import my.com.pelviza.android.util.PrefUtil;
import my.com.pelviza.android.util.URLConst;

public class ManageMyGroupMemberJob extends Job {

    private final UserGroup group;
    private final AgmoEnum.GroupMemberOperType operType;
    private final List<Member> list;
    /**
     * Written by every failed callback, so it holds only the most recent error; a non-null value
     * makes each later onComplete post a failure event.
     */
    private Exception finalException = null;
    /**
     * Collects members from every failed callback; the same list instance is handed to each
     * failure event, so earlier events see members added later.
     */
    private List<Member> failedMemberList = new ArrayList<>();
    private final Context mContext;

    public ManageMyGroupMemberJob(Context context, UserGroup group, AgmoEnum.GroupMemberOperType operType, List<Member> list) {
        // groupBy on the group id makes the queue run jobs for the same group one after another,
        // and requireNetwork holds the job until a connection exists.
        super(new Params(Priority.HIGH).requireNetwork().groupBy(group.getCallingGrpID()));
        // The application context is kept so the queued job does not hold the caller's Activity or
        // other short-lived context.
        this.mContext = context.getApplicationContext();
        this.group = group;
        this.operType = operType;
        this.list = list;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() {
        // With no members no request is made, so onComplete runs once directly; finalException is
        // still null, so it can only post the completion event.
        if (list.isEmpty()) {
            onComplete();
            return;
        }
        String accessToken = PrefUtil.getAccessToken(mContext);
        // Requests are started without waiting, so results can arrive in any order and after onRun
        // has returned.
        for (int i = 0, size = list.size(); i < size; i++) {
            Member member = list.get(i);
            String url = URLConst.manageGroupMember(accessToken, operType.value(), group.getCallingGrpID(), member.getNumberOnly());
            callServer(url, member);
        }
    }

    @Override
    public final RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Any throwable from onRun cancels the job; a failed request does not throw, since
        // callbacks report it through the failure events instead.
        return RetryConstraint.CANCEL;
    }

    private void callServer(final String url, final Member member) {
        // Tagging the request with the group lets onComplete count the requests still outstanding
        // for this group.
        Ion.with(mContext).load(url)
                .group(group).asString().withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                if (e != null) {
                    failedMemberList.add(member);
                    finalException = e;
                } else {
                    // A reply that is not HTTP 200 counts as a failure and its body is parsed into
                    // an AgmoError.
                    if (result.getHeaders().code() != HttpURLConnection.HTTP_OK) {
                        // handle other error
                        AgmoError error = new AgmoError(result.getResult());
                        failedMemberList.add(member);
                        finalException = error;
                    }
                }
                // Called on success and failure alike, so whichever callback arrives last sees
                // zero pending requests and posts completion.
                onComplete();
            }
        });
    }

    public final void onCancel(int cancelReason, Throwable throwable) {

    }

    private void onComplete() {
        if (finalException != null) {
            // Any operation other than ADD is reported as a delete failure.
            if (operType == AgmoEnum.GroupMemberOperType.ADD) {
                EventBus.getDefault().post(new OnMyGroupEvent.onMemberAddFailed(failedMemberList, finalException));
            } else {
                EventBus.getDefault().post(new OnMyGroupEvent.onMemberDeleteFailed(failedMemberList, finalException));
            }
        }
        // the job is finished only when no request of this group is still pending
        if (Ion.getDefault(mContext).getPendingRequestCount(group) > 0) {
            return;
        }
        EventBus.getDefault().post(new OnMyGroupEvent.onCompleteManageMemberJob());
    }
}
