/*
 * Shows the user's notifications in a paged list with pull-to-refresh. Pages are requested as
 * background jobs of TAKE_LIMIT items, and results come back as
 * NotificationEvent.OnGetNotificationList on the event bus while the fragment is registered
 * between onStart and onStop. The mReloading flag links a request to its result: a fetch from
 * offset 0 makes the next result replace the list, and any other offset appends. Tapping a row
 * logs an analytics event and opens a dialog chosen by the notification's type, which may start
 * another screen or a browser.
 */
package my.com.pelviza.android.callertune;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.norrolor.widget.EndlessListView;

import de.greenrobot.event.EventBus;

import my.com.pelviza.android.callertune.event.NotificationEvent;
import my.com.pelviza.android.callertune.event.OnLogoutEvent;
import my.com.pelviza.android.callertune.job.GetNotificationList;
import my.com.pelviza.android.callertune.model.Notification;
import my.com.pelviza.android.util.AnalyticsManager;
import my.com.pelviza.android.util.Util;

public class NotificationFragment
        extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener,
        EndlessListView.OnLoadMoreListener {

    /**
     * Page size for each request, and also the threshold for deciding whether another page may
     * exist.
     */
    private final static int TAKE_LIMIT = 15;

    Unbinder mUnbinder;
    @BindView(android.R.id.list)
    EndlessListView mList;
    @BindView(android.R.id.empty)
    TextView mEmpty;
    @BindView(R.id.listContainer)
    View mListContainer;
    @BindView(R.id.progressContainer)
    LinearLayout mProgressContainer;

    private NotificationAdapter mAdapter;
    protected SwipeRefreshLayout mSwipeRefresh;

    /**
     * Set when a fetch starts at offset 0; the next list result clears the adapter before adding
     * and then resets the flag.
     */
    boolean mReloading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding must come before any use of mList, mEmpty or the containers, which stay null
        // until then.
        mUnbinder = ButterKnife.bind(this, view);

        mEmpty.setText("No Notifications");

        mList.setEmptyView(mEmpty);

        mAdapter = new NotificationAdapter(getActivity());
        mList.setAdapter(mAdapter);
        mList.setOnLoadMoreListener(this);

        mSwipeRefresh = getView().findViewById(R.id.swipe_container);

        if (mSwipeRefresh != null) {
            mSwipeRefresh.setOnRefreshListener(this);
        }

        // The initial load starts at offset 0, so the first result fills an empty list.
        getData(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Bus handlers run only while the fragment is registered, so results delivered after
        // onStop are not received here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {

        if (mUnbinder != null) {
            mUnbinder.unbind();
        }

        super.onDestroy();
    }

    private void trySetupSwipeRefresh() {
        mSwipeRefresh = getView().findViewById(R.id.swipe_container);

        if (mSwipeRefresh != null) {
            mSwipeRefresh.setOnRefreshListener(this);
        }
    }

    private void getData(int skip) {
        // Offset 0 is a full reload: refresh, first load and logout all pass 0, while load-more
        // passes the current item count.
        if (skip == 0) {
            mReloading = true;
        }
        MyApplication.getInstance().getJobManager().addJobInBackground(new GetNotificationList(TAKE_LIMIT, skip));
    }

    @Override
    public void onRefresh() {
        getData(0);
    }

    @Override
    public void onLoadMore() {
        // The offset is the number of items already shown; after two full pages of 15, this
        // requests items from 30 on.
        getData(mAdapter.getCount());
    }

    public void onEventMainThread(NotificationEvent.OnGetNotificationList event) {
        // Old rows are dropped only when the new result arrives, not when the request is sent, so
        // the list stays filled while a reload is pending.
        if (mReloading) {
            mAdapter.clear();
            mReloading = false;
        }

        mAdapter.addAll(event.getList());
        mList.onLoadMoreComplete();
        // A full page suggests more may follow: 15 items keep paging on and 14 stop it. A last
        // page of exactly 15 leads to one more request, which can come back empty.
        mList.hasMorePages(event.getList().size() >= TAKE_LIMIT);

        // The switch from the progress indicator to the list is animated only when the fragment is
        // visible to the user.
        setListShown(true, getUserVisibleHint());

        // Ends the pull-to-refresh spinner whether the result came from a refresh, the first load
        // or a load-more.
        if (mSwipeRefresh != null) {
            mSwipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Switches between the list and the progress indicator.
     *
     * @param shown     If set to {@code true}, the list is shown; otherwise the progress indicator.
     * @param animate   Whether the change should be animated.
     */
    private void setListShown(boolean shown, boolean animate) {
        Util.setListShown(mListContainer, mProgressContainer, shown, animate);
    }

    private void onRefreshingStateChanged(boolean refreshing) {
        if (mSwipeRefresh != null) {
            mSwipeRefresh.setRefreshing(false);
        }
    }

    /**
     * After a successful logout the list is reloaded from offset 0, so the new result replaces the
     * old rows.
     */
    public void onEventMainThread(OnLogoutEvent.OnSuccess event) {
        getData(0);
    }

    @OnItemClick(android.R.id.list)
    void onNotificationClicked(int position) {
        Notification notification = mAdapter.getItem(position);
        // The click is logged with the title before the type is checked, so unknown types are
        // still logged but show nothing.
        AnalyticsManager.sendEvent("NOTIFICATION_CLICK",
                notification.getTitle());
        // Type 1 opens content detail by related id, 2 opens a content list by rank and content
        // type, 254 treats the related id as a web link, and 255 only shows the message. Any other
        // value does nothing.
        switch (notification.getNotificationType()) {
            case 1:
                new AlertDialog.Builder(getActivity())
                        .setMessage(notification.getTitle())
                        .setPositiveButton("View", (dialog, which) -> {
                            Intent intent = new Intent(getActivity(), ContentDetailActivity.class);
                            intent.putExtra("RelatedId", notification.getRelatedId());
                            startActivity(intent);
                        }).setNegativeButton("Close", null)
                        .setCancelable(true)
                        .show();
                break;
            case 2:
                new AlertDialog.Builder(getActivity())
                        .setMessage(notification.getTitle())
                        .setPositiveButton("OK", (dialog, which) -> {
                            Intent intent = new Intent(getActivity(), ContentListActivity.class);
                            intent.putExtra("rankType", notification.getRankType());
                            intent.putExtra("contentType", notification.getContentType());
                            startActivity(intent);
                        }).setNegativeButton("Cancel", null)
                        .setCancelable(true)
                        .show();
                break;
            case 254:
                new AlertDialog.Builder(getActivity())
                        .setMessage(notification.getTitle())
                        .setPositiveButton("Go To Page", (dialog, which) -> {
                            String link = notification.getRelatedId();
                            // A null or empty link makes the button only dismiss the dialog.
                            if (!TextUtils.isEmpty(link)) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(link));
                                    startActivity(intent);
                                } catch (Exception e) {
                                    // Starting the view intent fails when nothing can handle the
                                    // link, so the user gets a short toast instead of a crash.
                                    Toast.makeText(getContext(), "No browser found.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).setNegativeButton("Close", null)
                        .setCancelable(true)
                        .show();
                break;
            case 255:
                new AlertDialog.Builder(getActivity())
                        .setMessage(notification.getTitle())
                        .setPositiveButton("Close", null)
                        .setCancelable(true)
                        .show();
                break;
            default:
                break;
        }
    }

}
