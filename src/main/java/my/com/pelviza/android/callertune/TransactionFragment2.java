/*
 * Lists the user's transactions from the last 90 days, requesting them through a background job in
 * pages of TAKE_LIMIT and receiving results as EventBus events. Fetched pages are filtered to a
 * fixed set of operation types and posted to the UI thread, where they are added to a sorted
 * adapter; a full page immediately queues the next page. Failures show the list container and may
 * set a specific empty message. Views are bound in onViewCreated and released in onDestroyView
 * together with the event registration, so handlers can run only while a view exists.
 */
package my.com.pelviza.android.callertune;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.norrolor.AgmoEnum;
import com.norrolor.widget.DividerItemDecoration;
import com.norrolor.widget.EmptyRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import my.com.pelviza.android.callertune.event.OnTransactionEvent;
import my.com.pelviza.android.callertune.job.GetTransactionHistoryJob;
import my.com.pelviza.android.callertune.model.AgmoError;
import my.com.pelviza.android.callertune.model.TransactionHistory;
import my.com.pelviza.android.util.TimeUtil;
import my.com.pelviza.android.util.Util;

import org.joda.time.DateTime;

public class TransactionFragment2 extends Fragment {

    private TransactionAdapter2 mAdapter;
    private static int removedTrxCount;
    /**
     * Page size sent to the job and the threshold that decides whether another page is requested.
     */
    private static final int TAKE_LIMIT = 100;

    /**
     * Zero-based page index passed with each request and advanced after every full page.
     */
    private int page = 0;

    Unbinder unbinder;

    public static Fragment newInstance() {
        return new TransactionFragment2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transaction_2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before mList, mEmpty and the containers are used, since they are filled by the
        // binding.
        unbinder = ButterKnife.bind(this, view);

        mList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // The empty view is shown by the list while the adapter has no rows.
        mList.setEmptyView(mEmpty);

        mAdapter = new TransactionAdapter2(getActivity());
        mList.setAdapter(mAdapter);

        // Registered from here until the view goes, so pages that arrive while the screen is
        // stopped still reach the list.
        EventBus.getDefault().register(this);
        // A new view starts with an empty adapter, so paging starts again from the first page.
        page = 0;
        getData();
    }

    /**
     * These fields are set by TransactionFragment2_ViewBinding and cleared to null on unbind.
     */
    @BindView(android.R.id.list)
    EmptyRecyclerView mList;
    @BindView(android.R.id.empty)
    TextView mEmpty;

    @BindView(R.id.listContainer)
    View mListContainer;
    @BindView(R.id.progressContainer)
    View mProgressContainer;

    /**
     * After unbinding, mList is null, so a runnable posted earlier sees a different list and drops
     * its page.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        if (unbinder != null) {
            unbinder.unbind();
        }

        super.onDestroyView();
    }

    private void getData() {
        DateTime now = DateTime.now();

        // Covers today plus the 89 days before it, 90 days in all.
        String fromDate = TimeUtil.toDigiDate(now.minusDays(89));
        String toDate = TimeUtil.toDigiDate(now);

        // The result arrives later as an onFetched or onFailed event, not as a return value.
        MyApplication.getInstance().getJobManager()
                .addJobInBackground(new GetTransactionHistoryJob(getActivity(),
                        fromDate, toDate, TAKE_LIMIT, page));
    }

    /**
     * EventBus delivers onEvent on the posting thread, which may be a background thread, so
     * adapter work is posted to the list view below.
     */
    public void onEvent(OnTransactionEvent.onFetched event) {
        List<TransactionHistory> list = event.getList();

        TransactionHistory transactionHistory;

        final int count = list.size();

        final List<TransactionHistory> filteredList = new ArrayList<>(count);

        for (int i = 0; i < count; i++) {
            transactionHistory = list.get(i);

            if (TextUtils.isEmpty(transactionHistory.getOperType())) {
                continue;
            }
            // Only the listed operation types are kept; every other type is dropped from the page.
            switch (AgmoEnum.TransactionOperType.convert(Integer.parseInt(transactionHistory.getOperType()))) {
                case CONTENT_SUBSCRIBE:
                case CONTENT_UNSUBSCRIBE:
                case CONTENT_RENEWAL:
                case CONTENT_SUSPENDED:
                case UPGRADE_TO_NCM:
                case MYSTATUS_PURCHASE:
                case MYSTATUS_DELETE:
                case SERVICE_DEACTIVATION:
                case CONTENT_UNSUBSCRIBED_RENEWAL_FAIL:
                case GIFT_PURCHASED:
                case GIFT_RECEIVED:
                case CONTENT_REPLACE:
                    filteredList.add(transactionHistory);
                    break;
                default:
                    break;
            }
        }

        // a full page means there may be more to fetch
        if (count >= TAKE_LIMIT) {
            // The check uses the unfiltered count, so 100 fetched entries with 40 kept still
            // request page 1.
            page++;

            getData();
        }

        // Captured so the posted runnable can tell whether the view it was meant for still exists.
        final EmptyRecyclerView listView = mList;
        listView.post(new Runnable() {
            @Override
            public void run() {
                // A page for a view that has gone is dropped; a new view fetches from the first page.
                if (listView != mList) return;
                mAdapter.addAll(filteredList);

                // Hides the progress container and shows the list once data has arrived.
                Util.setListShown(mListContainer, mProgressContainer, true, true);
            }
        });
    }

    /**
     * Runs on the main thread and reveals the list even though no data came.
     */
    public void onEventMainThread(OnTransactionEvent.onFailed event) {
        Util.setListShown(mListContainer, mProgressContainer, true, true);
        if (event.getError() instanceof AgmoError) {
            AgmoError error = (AgmoError) event.getError();
            // Only this error code with this marker in its message changes the empty text; other
            // failures keep the layout's default.
            if (error.getCode() == 10 && error.getMessage().contains("301001")) {
                mEmpty.setText(R.string.you_have_not_subsribe_to_any_callertunes);
            }
        }
    }
}
