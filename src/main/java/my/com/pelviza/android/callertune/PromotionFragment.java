/*
 * Shows promotion banners of type 2 in a list with pull-to-refresh. A background GetBannerList job
 * is requested on first view and on each refresh, and its result arrives on the event bus. On
 * success the adapter's contents are replaced; on failure only the spinner stops; in both cases
 * the list is shown in place of the progress indicator. Events are received only between onStart
 * and onStop, and events for other banner types are ignored. Tapping a row hands the banner to
 * BannerHandler and logs it.
 */
package my.com.pelviza.android.callertune;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.norrolor.widget.ScaleImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import my.com.pelviza.android.callertune.event.BannerEvent;
import my.com.pelviza.android.callertune.job.GetBannerList;
import my.com.pelviza.android.callertune.model.Banner;
import my.com.pelviza.android.util.AnalyticsManager;
import my.com.pelviza.android.util.BannerHandler;
import my.com.pelviza.android.util.Util;

public class PromotionFragment
        extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener {

    Unbinder mUnbinder;
    @BindView(android.R.id.list)
    ListView mList;
    @BindView(android.R.id.empty)
    TextView mEmpty;
    @BindView(R.id.listContainer)
    FrameLayout mListContainer;
    @BindView(R.id.progressContainer)
    LinearLayout mProgressContainer;

    private PromoAdapter mAdapter;
    SwipeRefreshLayout mSwipeRefresh;

    public static PromotionFragment newInstance() {
        return new PromotionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the background of the hosting activity's whole window, not only this fragment's
        // view.
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.digi_gray_bg)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promotion, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fields bound here are null until this call, so the setup below depends on it coming
        // first.
        mUnbinder = ButterKnife.bind(this, view);

        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        mEmpty.setText("No Promotion item available");

        mList.setEmptyView(mEmpty);

        mAdapter = new PromoAdapter(getActivity());
        mList.setAdapter(mAdapter);

        mSwipeRefresh = getView().findViewById(R.id.swipe_container);

        if (mSwipeRefresh != null) {
            mSwipeRefresh.setOnRefreshListener(this);
        }

        // First load; the progress container stays up until a success or failure event for type 2
        // arrives.
        getData();
    }

    private void trySetupSwipeRefresh() {
        mSwipeRefresh = getView().findViewById(R.id.swipe_container);

        if (mSwipeRefresh != null) {
            mSwipeRefresh.setOnRefreshListener(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.promotion_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void getData() {
        // Type 2 is the banner type both event handlers filter on, so a change here must be
        // matched there.
        MyApplication.getInstance().getJobManager().addJobInBackground(new GetBannerList(2));
    }

    public void onEventMainThread(BannerEvent.OnGetBanner event) {
        // The bus hands every OnGetBanner event to each registered subscriber, so results for
        // other banner types are skipped.
        if (event.getBannerType() == 2) {
            // Clearing before adding makes each result, including a refresh, replace the list
            // rather than extend it.
            mAdapter.clear();
            mAdapter.addAll(event.getList());

            mSwipeRefresh.setRefreshing(false);

            Util.setListShown(mListContainer, mProgressContainer, true, true);

        }
    }

    public void onEventMainThread(BannerEvent.OnGetBannerFailed event) {
        if (event.getBannerType() == 2) {
            // On failure the current rows are kept, and the list or its empty view is still shown
            // so the progress indicator does not remain.
            mSwipeRefresh.setRefreshing(false);

            Util.setListShown(mListContainer, mProgressContainer, true, true);
        }
    }

    @OnItemClick(android.R.id.list)
    void onItemClick(View view, int position) {
        Banner banner = mAdapter.getItem(position);

        BannerHandler.handle(getActivity(), banner);

        // The label joins id and title, so banner 7 titled Sale is logged as "7 - Sale".
        AnalyticsManager.sendEvent("BANNER_CLICK",
                String.format("%s - %s", banner.getBannerId(), banner.getTitle()));
    }

    @Override
    public void onRefresh() {
        getData();
    }

    /**
     * Holds the banners in its own list, filled through clear and addAll, each of which tells the
     * list view to redraw.
     */
    static class PromoAdapter extends BaseAdapter {

        private Context mContext;
        private List<Banner> mList;

        private PromoAdapter(Context context) {
            super();
            mContext = context;
            mList = new ArrayList<>();
        }

        public void clear() {
            mList.clear();
            notifyDataSetChanged();
        }

        public void addAll(List<Banner> list) {
            mList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Banner getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are banner ids, not positions, so they are what the list passes as an item's
            // id.
            return mList.get(i).getBannerId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated and given a holder in their tag, while recycled rows reuse the
            // holder they already have.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_promo, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Banner item = getItem(position);

            Util.loadPhoto(holder.mImage, item.getImage(), R.drawable.ic_launcher);

            holder.mTitle.setText(item.getTitle());
            holder.mDesc.setText(item.getSubtitle());
            // The tag is hidden for a null or empty content label and made visible otherwise,
            // since a recycled row may still have it hidden.
            if (TextUtils.isEmpty(item.getContentLabel())) {
                holder.mTag.setVisibility(View.GONE);
            } else {
                holder.mTag.setText(item.getContentLabel());
                holder.mTag.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        static class ViewHolder {

            @BindView(R.id.image)
            ScaleImageView mImage;
            @BindView(R.id.title)
            TextView mTitle;
            @BindView(R.id.description)
            TextView mDesc;
            @BindView(R.id.tag)
            TextView mTag;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }

    }

}
