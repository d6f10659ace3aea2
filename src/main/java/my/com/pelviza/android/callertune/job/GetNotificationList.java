package my.com.pelviza.android.callertune.job;

import com.norrolor.AgmoEnum;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.util.List;

import my.com.pelviza.android.callertune.MyApplication;
import my.com.pelviza.android.callertune.event.NotificationEvent;
import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.model.AgmoError;
import my.com.pelviza.android.callertune.model.Notification;
import my.com.pelviza.android.util.PrefUtil;
import my.com.pelviza.android.util.URLConst;

/**
 * This class is responsible for retrieving the users notification list and pass the response out.
 */
public class GetNotificationList extends Job {

    /**
     * take and skip are passed unchanged into the notification list URL.
     */
    private final int take;
    private final int skip;
    public static final int PHOTO = 0;
    public static final int VIDEO = 1;

    /**
     * This is the constructor of this class which used to set the {@link #take} and {@link #skip}.
     *
     * @param take  the {@link #take}.
     * @param skip  the {@link #skip}.
     */
    public GetNotificationList(int take, int skip) {
        super(new Params(Priority.LOW).requireNetwork());
        this.take = take;
        this.skip = skip;
    }

    /**
     * This method is responsible to call and pass the response of the api call out in the form
     * of {@link Notification} object list.
     *
     * @throws Throwable
     */
    @Override
    public void onRun() throws Throwable {
        MyApplication app = MyApplication.getInstance();
        // Begin API call.
        int deviceId = AgmoEnum.DeviceType.ANDROID.value();
        String access_token = PrefUtil.getAccessToken(app);
        String url = URLConst.getNotificationList(access_token, take, skip, deviceId);
        Future<Response<String>> rsp = Ion.with(app).load(url).asString().withResponse();
        Response<String> response = rsp.get();

        String result = response.getResult();

        // Check response.
        int respCode = response.getHeaders().code();
        // A non-200 status is posted as OnExceptionEvent and also thrown. shouldReRunOnThrowable
        // then posts OnGetNotificationListFailed as well, so listeners receive both events.
        if (respCode != HttpURLConnection.HTTP_OK) {
            AgmoError error = new AgmoError(result);
            EventBus.getDefault().post(new OnExceptionEvent(error));
            throw error;
        }

        // This call is not inside a try block. Any exception it throws goes to
        // shouldReRunOnThrowable, which posts only the failed event.
        List<Notification> list = Notification.asList(result);
        NotificationEvent.OnGetNotificationList event = new NotificationEvent.OnGetNotificationList(list);
        EventBus.getDefault().post(event);
    }

    /**
     * This method is responsible to cancel the job and post the
     * {@link NotificationEvent.OnGetNotificationListFailed} to the event bus.
     *
     * @param throwable                             the exception.
     * @param runCount                              the number of runs so far.
     * @param maxRunCount                           the maximum number of runs.
     * @return {@link RetryConstraint#CANCEL}       always return {@link RetryConstraint#CANCEL}
     *                                              to cancel the job if exception occurred.
     */
    @Override
    protected final RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Posted for every throwable, including the AgmoError thrown from onRun, before the job is
        // cancelled without a retry.
        EventBus.getDefault().post(new NotificationEvent.OnGetNotificationListFailed());
        return RetryConstraint.CANCEL;
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected final void onCancel(int cancelReason, Throwable throwable) {
    }

}
