/*
 * Loads the banners of one banner type and posts them, tagged with that type, through the default
 * EventBus. It uses the application instance as Ion's context. A non-200 status posts an
 * OnExceptionEvent and then throws the same AgmoError. The throw lets shouldReRunOnThrowable also
 * post OnGetBannerFailed for the type, the same event network and parse failures produce. The job
 * is never retried.
 */
package my.com.pelviza.android.callertune.job;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.util.List;

import my.com.pelviza.android.callertune.MyApplication;
import my.com.pelviza.android.callertune.event.BannerEvent;
import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.model.AgmoError;
import my.com.pelviza.android.callertune.model.Banner;
import my.com.pelviza.android.util.URLConst;

public class GetBannerList extends Job {

    private int bannerType;

    public GetBannerList(int bannerType) {
        super(new Params(Priority.LOW).requireNetwork());

        this.bannerType = bannerType;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Exception {
        MyApplication app = MyApplication.getInstance();
        String url = URLConst.getBanner(bannerType);
        Response<String> response = Ion.with(app).load(url).asString().withResponse().get();

        String result = response.getResult();
        int code = response.getHeaders().code();
        if (code != HttpURLConnection.HTTP_OK) {
            AgmoError error = new AgmoError(result);
            EventBus.getDefault().post(new OnExceptionEvent(error));
            throw error;
        } else {
            // Parse errors from Banner.asList are not caught here; they propagate to
            // shouldReRunOnThrowable, which reports the failure for this banner type.
            List<Banner> bannerList = Banner.asList(result);
            EventBus.getDefault().post(new BannerEvent.OnGetBanner(bannerList, bannerType));
        }
    }

    @Override
    public final RetryConstraint shouldReRunOnThrowable(final Throwable throwable, int runCount, int maxRunCount) {
        // Posted for any throwable, including the AgmoError thrown above, so listeners filtering
        // on bannerType learn that this type failed to load.
        EventBus.getDefault().post(new BannerEvent.OnGetBannerFailed(bannerType));
        return RetryConstraint.CANCEL;
    }

    @Override
    public final void onCancel(int cancelReason, Throwable throwable) {

    }
}
