/*
 * Picks one DJ package at random from the top-ranked package list, steering away from the package
 * currently shown, and posts it as OnContentListEvent.OnDJPackageFetched. The constructor fixes
 * the query to the first 50 top-ranked packages for the stored tone type. onRun acts only for the
 * newest instance, downloads that list, chooses an index and posts the pick. A non-200 status or
 * unparseable body posts an OnExceptionEvent built from the response. An empty list posts a plain
 * exception, and thrown exceptions are reported once without retry.
 */
package my.com.pelviza.android.callertune.job;

import android.content.Context;

import com.norrolor.AgmoEnum;
import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import my.com.pelviza.android.callertune.event.OnContentListEvent;
import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.model.AgmoError;
import my.com.pelviza.android.callertune.model.Content;
import my.com.pelviza.android.util.PrefUtil;
import my.com.pelviza.android.util.URLConst;

public class GetDJTopListJob extends Job {

    private final Context mContext;
    /**
     * The content being viewed; its id is compared with the random pick so the same package is not
     * offered back.
     */
    private final Content currentContent;

    private static final AtomicInteger jobCounter = new AtomicInteger(0);
    private final int id;
    private final int contentType, rankType, take, skip;
    private final String url;

    public GetDJTopListJob(Context context, Content content) {
        super(new Params(Priority.LOW).requireNetwork());

        id = jobCounter.incrementAndGet();

        this.mContext = context;
        this.contentType = AgmoEnum.ContentType.PACKAGE.value();
        this.rankType = AgmoEnum.RankType.TOP.value();
        // skip 0 with take 50 means only the first page of up to 50 packages can ever be chosen.
        this.take = 50;
        this.skip = 0;

        this.currentContent = content;

        // Tone type is read from preferences here, once, so the request reflects the preference at
        // construction time.
        url = URLConst.getContentList(
                PrefUtil.getToneType(mContext), contentType, rankType, take, skip);
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws InterruptedException, ExecutionException {
        // Only the most recently created job of this type does any work
        if (id != jobCounter.get()) {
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
            if (!list.isEmpty()) {
                // Pick a random package, stepping to a neighbour if it is the current one
                Random random = new Random();
                // nextInt(size) returns 0 to size-1, for example 0 to 49 for a full page.
                int contentIndex = random.nextInt(list.size());
                Content dj = list.get(contentIndex);

                // Ids are compared ignoring case, so ids differing only in letter case count as
                // the same package.
                if (dj.getContentID().equalsIgnoreCase(currentContent.getContentID())) {
                    // Example: in a list of 10, a clash at index 4 moves the pick to index 3,
                    // while a clash at index 0 moves it to index 1.
                    if (contentIndex != 0) {
                        dj = list.get(--contentIndex);
                    } else {
                        dj = list.get(++contentIndex);
                    }
                }
                EventBus.getDefault().post(new OnContentListEvent.OnDJPackageFetched(dj));
            } else {
                // An empty top list is reported as an error, so subscribers receive either a
                // package or an exception.
                EventBus.getDefault().post(new OnExceptionEvent(new Exception("No DJ Package Available")));
            }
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
