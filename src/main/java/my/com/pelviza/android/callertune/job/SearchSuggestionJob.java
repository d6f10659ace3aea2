/*
 * Fetches search suggestions for typed input and posts them as a two-column MatrixCursor for a
 * SearchView. As in the content search, a static counter lets only the newest instance proceed,
 * checked before the request and again after it returns. Non-200 replies end the job without any
 * event. A 200 body is read as a JSON string array, and each entry becomes a row whose id is its
 * index. Thrown errors post an exception event and cancel the job.
 */
package my.com.pelviza.android.callertune.job;

import android.content.Context;
import android.database.MatrixCursor;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.event.OnSearchEvent;
import my.com.pelviza.android.util.URLConst;

public class SearchSuggestionJob extends Job {


    private final Context mContext;
    private final String input;
    private static final AtomicInteger jobCounter = new AtomicInteger(0);
    private final int id;

    public SearchSuggestionJob(Context context, String input) {
        super(new Params(Priority.LOW).requireNetwork());
        id = jobCounter.incrementAndGet();
        mContext = context;
        this.input = input;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws InterruptedException, ExecutionException {
        if (id != jobCounter.get()) {
            // a newer job has been created, so this one is skipped
            return;
        }
        // Unlike the content search, the URL carries no paging and no access token.
        String url = URLConst.suggestion(input);
        Response<String> response = Ion.with(mContext).load(url).asString()
                .withResponse().get();
        String result = response.getResult();
        // The status is checked before staleness, so a failed reply ends the job the same way
        // whether or not it is superseded.
        if (response.getHeaders().code() != HttpURLConnection.HTTP_OK) {
            // errors are ignored silently
            return;
        }
        if (id != jobCounter.get()) {
            // a newer job was created while the request was running
            return;
        }
        Gson gson = new Gson();
        // The anonymous TypeToken subclass captures String[] as the target type for Gson.
        String[] array = gson.fromJson(result, new TypeToken<String[]>() {
        }.getType());


        // post suggestion result to SearchView
        String[] columns = {
                "_id",
                "data"};

        // The "_id" column is required by Android's CursorAdapter, and array.length presizes the
        // cursor for one row per suggestion.
        MatrixCursor cursor = new MatrixCursor(columns, array.length);

        for (int i = 0, size = array.length; i < size; i++) {
            String row = array[i];
            // Example: ["rock", "rap"] gives rows (0, "rock") and (1, "rap"), the index turned
            // into the string id.
            cursor.addRow(new String[]{String.valueOf(i), row});
        }
        // The cursor is handed to the subscriber, which owns it from here.
        EventBus.getDefault().post(new OnSearchEvent.OnSuggestion(cursor));

    }

    @Override
    public final RetryConstraint shouldReRunOnThrowable(Throwable t, int runCount, int maxRunCount) {
        // An error occurred in onRun.
        if (t instanceof Exception) {
            EventBus.getDefault().post(new OnExceptionEvent((Exception) t));
        }
        // Every throwable cancels the job; only Exceptions are reported first.
        return RetryConstraint.CANCEL;
    }

    public final void onCancel(int cancelReason, Throwable throwable) {

    }
}
