/*
 * Fetches one promotion by id and posts it as a Promo model. onRun builds the URL from the id,
 * blocks on an Ion request with its response, and checks the HTTP status before parsing. A non-200
 * status posts an OnExceptionEvent and then throws the AgmoError. That throw sends control to
 * shouldReRunOnThrowable, which posts OnGetPromoFailed and cancels; it does so for any throwable,
 * including parse errors. There is no newest-job check, so every queued instance makes its
 * request.
 */
package my.com.pelviza.android.callertune.job;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;

import my.com.pelviza.android.callertune.MyApplication;
import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.event.PromoEvent;
import my.com.pelviza.android.callertune.model.AgmoError;
import my.com.pelviza.android.callertune.model.Promo;
import my.com.pelviza.android.util.URLConst;

public class GetPromotionJob extends Job {

    private long promotionId;

    public GetPromotionJob(long promotionId) {
        super (new Params(Priority.LOW).requireNetwork());
        this.promotionId = promotionId;
    }
    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // The application instance serves as the Context, so this job needs no Context argument.
        MyApplication app = MyApplication.getInstance();

        String url = URLConst.getPromo(promotionId);
        Future<Response<String>> future = Ion.with(app)
                .load(url)
                .asString()
                .withResponse();

        // Blocks the job thread; a network failure throws here and goes straight to
        // shouldReRunOnThrowable, with no OnExceptionEvent.
        Response<String> resp = future.get();
        String json = resp.getResult();

        // Check response.
        int respCode = resp.getHeaders().code();
        if (respCode != HttpURLConnection.HTTP_OK) {
            AgmoError error = new AgmoError(json);
            EventBus.getDefault().post(new OnExceptionEvent(error));
            // After the exception event above, throwing also produces OnGetPromoFailed, so a bad
            // status gives subscribers both events.
            throw error;
        }

        // Convert JSON data to object model.
        Promo promo = Promo.fromJson(json);
        PromoEvent.OnGetPromo event = new PromoEvent.OnGetPromo(promo);
        EventBus.getDefault().post(event);
    }

    @Override
    protected final void onCancel(int cancelReason, Throwable throwable) {
    }

    @Override
    protected final RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        EventBus.getDefault().post(new PromoEvent.OnGetPromoFailed());
        // CANCEL means no second attempt, whatever runCount and maxRunCount are.
        return RetryConstraint.CANCEL;
    }
}
