/*
 * Shows a paged, endlessly scrolling list of contents for one rank type and content type taken
 * from the fragment arguments, fetching pages of TAKE_LIMIT items through background
 * GetContentListJob runs whose results arrive as EventBus events. Each fetched page either creates
 * the ContentListAdapter or is appended to it, and the next page's offset is the adapter's current
 * count. The fragment also drives the mini player from play and finish events, keeps one row's
 * back face open at a time, closes open rows when a touch scroll starts, and offers language and
 * share menu actions. It registers with EventBus in onCreateView and onResume and unregisters in
 * onPause.
 */
package my.com.pelviza.android.callertune;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norrolor.AgmoEnum;
import com.norrolor.PriorityShareDialog;
import com.norrolor.widget.EndlessListView;
import com.norrolor.widget.PlayerWidget;
import com.birbit.android.jobqueue.JobManager;

import de.greenrobot.event.EventBus;

import java.util.List;

import my.com.pelviza.android.callertune.event.OnContentListEvent;
import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.event.OnSongEvent;
import my.com.pelviza.android.callertune.job.GetContentListJob;
import my.com.pelviza.android.callertune.model.Content;
import my.com.pelviza.android.callertune.service.MediaPlayerService;
import my.com.pelviza.android.util.AnalyticsManager;
import my.com.pelviza.android.util.ShareUtil;
import my.com.pelviza.android.util.Util;

public class ContentListFragment extends Fragment implements PriorityShareDialog.OnSocialNetworkClickListener {

    /**
     * Page size; a fetched page with fewer items than this marks the end of the list and stops
     * load-more.
     */
    private static final int TAKE_LIMIT = 15;

    /**
     * Argument keys: rank and content types are read as ints unconditionally, while tone type and
     * title are optional.
     */
    public static final String TONE_TYPE = "toneType";
    public static final String RANK_TYPE = "rankType";
    public static final String CONTENT_TYPE = "contentType";
    public static final String TITLE = "title";

    public static final Fragment newInstance() {
        return new ContentListFragment();
    }

    private EndlessListView mListView;
    private ContentLoadingProgressBar mProgressbar;
    private TextView mEmpty;
    private PlayerWidget mPlayer;

    private ContentListAdapter adapter;

    /**
     * Decoded from the arguments in onCreateView and passed on to the job, the adapter, the detail
     * screen and the share text.
     */
    private AgmoEnum.RankType rankType;
    private AgmoEnum.ContentType contentType;
    /**
     * Stays -1 when no tone type argument is given, and is sent to the job as is.
     */
    private int toneType;
    /**
     * Custom title from the arguments; when it is empty, getTitleString falls back to the rank
     * type's string.
     */
    private String title = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.list_view_song, container, false);

        mListView = (EndlessListView) rootView.findViewById(R.id.listView);
        mEmpty = (TextView) rootView.findViewById(R.id.empty);
        mProgressbar = (ContentLoadingProgressBar) rootView.findViewById(R.id.progressbar);
        mPlayer = (PlayerWidget) rootView.findViewById(R.id.player);

        mListView.setOnItemClickListener(onItemClick);
        mListView.setOnLoadMoreListener(onLoadMore);

        // getArguments is dereferenced here, so the fragment must be created with an arguments
        // bundle.
        rankType = AgmoEnum.RankType.convert(getArguments().getInt(RANK_TYPE));
        contentType = AgmoEnum.ContentType.convert(getArguments().getInt(CONTENT_TYPE));
        toneType = -1;
        if (getArguments().containsKey(TONE_TYPE)) {
            toneType = getArguments().getInt(TONE_TYPE);
        }

        // Registered before the first job is queued so that job's fetched or failure event can
        // reach this fragment.
        EventBus.getDefault().register(this);
        mProgressbar.show();
        // A rebuilt view has no adapter yet, so the list loads again from the first page.
        adapter = null;
        addJob();

        setHasOptionsMenu(true);
        // if title is provided , use title instead
        if (getArguments().containsKey(TITLE)) {
            title = getArguments().getString(TITLE);
        } else {
            // Without a title argument, packages and compilations get a fixed title; other content
            // types keep the empty string so the rank type decides.
            title = "";
            switch (contentType) {
                case PACKAGE:
                    title = "DJ Packages";
                    break;
                case COMPILATION:
                    title = "Compilations";
                    break;
            }
        }

        setActionBarTitle(rankType.value());

        // The event name embeds the resolved title; for example a TOP rank with no title argument
        // appends the top-list string to MENU_CATEGORY_.
        AnalyticsManager.sendEvent("MENU_CATEGORY_" + getTitleString(rankType.value()), getTitleString(rankType.value()));

        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        // Pull-to-refresh is turned off; further pages come only through load-more.
        if (swipeRefresh != null) {
            swipeRefresh.setEnabled(false);
        }

        return rootView;
    }

    public void onResume() {
        // onCreateView already registers, so this check avoids registering twice when the fragment
        // resumes right after creation.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // Brings back the mini player, hidden in onPause, for a song that kept playing meanwhile.
        if (MediaPlayerService.isPlaying) {
            mPlayer.updateData(MediaPlayerService.song);
            mPlayer.show();
        }

        super.onResume();
    }

    public void onPause() {
        // Pairs with the registration in onResume; no events are received while the fragment is
        // paused.
        EventBus.getDefault().unregister(this);
        mPlayer.hide();
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.content_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_set_language: {
                LanguageActivity.show(getActivity());
                return true;
            }

            case R.id.action_share: {
                onShare();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The offset is the number of items already loaded: 0 for the first page, 15 after one full
     * page, 30 after two.
     */
    private void addJob() {
        if (Util.hasInternet(getActivity())) {

            JobManager jobManager = MyApplication.getInstance().getJobManager();
            int offset = (adapter == null) ? 0 : adapter.getCount();

            jobManager.addJobInBackground(new GetContentListJob(getActivity(), contentType.value(), rankType.value(), toneType, TAKE_LIMIT, offset));
        } else {
            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
            // No job runs, so no event will stop the spinners.
            mProgressbar.hide();
            mListView.onLoadMoreComplete();
        }
    }

    private final AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Only positions within the adapter's items open the detail screen; other positions
            // are ignored.
            if (position < adapter.getCount()) {
                Content item = adapter.getItem(position);
                ContentDetailActivity.show(getActivity(), item, contentType, rankType);
            }
        }
    };

    /**
     * Each load-more request queues the next page, starting at the current adapter count.
     */
    private final EndlessListView.OnLoadMoreListener onLoadMore = new EndlessListView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {

            addJob();

        }
    };

    /**
     * Maps the rank value back to its enum to pick a string resource; a rank with no case leaves
     * resId at 0 and yields an empty title. A non-empty title field overrides the result, so the
     * title must be resolved before this is called, as onCreateView does.
     */
    private String getTitleString(int rankType) {
        AgmoEnum.RankType type = AgmoEnum.RankType.convert(rankType);
        int resId = 0;
        switch (type) {
            case TOP:
                resId = R.string.top_list;
                break;
            case NEW:
                resId = R.string.new_releases;
                break;
            case RECOMMENDED:
                resId = R.string.recommended;
                break;
            case FREE:
                resId = R.string.free_callertune;
                break;
            case HOT:
                resId = R.string.monthly_hot_deals;
                break;
        }

        String actionBarTitle = (resId > 0) ? getString(resId) : "";

        // use the title argument if it's not empty
        if (!TextUtils.isEmpty(title)) {
            actionBarTitle = title;
        }

        return actionBarTitle;
    }

    private void setActionBarTitle(int rankType) {
        String actionBarTitle = getTitleString(rankType);
        getActivity().setTitle(actionBarTitle);
    }

    /**
     * A failed job stops both spinners and sets the failure text as the list's empty view, which
     * shows only while no items are loaded.
     */
    public void onEventMainThread(OnExceptionEvent event) {
        mProgressbar.hide();
        mListView.onLoadMoreComplete();
        mEmpty.setText(R.string.could_not_complete_request);
        mListView.setEmptyView(mEmpty);
    }

    /**
     * Without internet the play request is dropped silently; otherwise the player shows the song
     * and the service is asked to play it.
     */
    public void onEventMainThread(OnSongEvent.onPlaySong event) {
        if (Util.hasInternet(getActivity())) {
            mPlayer.updateData(event.getSong());
            mPlayer.show();
            MediaPlayerService.execute(getActivity(), event.getSong());
        }
    }

    public void onEventMainThread(OnSongEvent.onFinishSong event) {
        mPlayer.hide();
    }

    public void onEventMainThread(OnContentListEvent.OnFetched event) {
        populateAdapter(event.getList());
    }

    /**
     * The first page creates the adapter over the fetched list itself and later pages are appended
     * to it. Example: a page of 15 keeps load-more enabled, while a page of 9 turns it off.
     */
    private void populateAdapter(List<Content> songs) {

        mListView.hasMorePages(songs.size() >= TAKE_LIMIT);
        mListView.onLoadMoreComplete();

        if (adapter == null) {
            adapter = new ContentListAdapter(getActivity(), songs, contentType, rankType);

            // Closes every other visible row whose front face is hidden, sliding the front back in
            // and hiding the back once the slide ends. The row just opened is skipped by comparing
            // adapter positions, because child indexes stop matching positions once the list
            // scrolls.
            adapter.setOnBackViewListener(new OnOpenBackViewListener() {

                @Override
                public void onBackViewShown(final int position) {

                    for (int i = 0; i < mListView.getChildCount(); i++) {
                        if (mListView.getPositionForView(mListView.getChildAt(i)) == position) {
                            continue;
                        }
                        View frontView = mListView.getChildAt(i).findViewById(R.id.front);
                        View backView = mListView.getChildAt(i).findViewById(R.id.back);

                        // only rows whose front view is currently hidden
                        if (frontView != null && frontView.getVisibility() != View.VISIBLE) {
                            Animation anim = AnimationUtils.loadAnimation(getActivity(),
                                    R.anim.abc_slide_in_left);

                            anim.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (backView != null)
                                        backView.setVisibility(View.GONE);
                                }
                            });

                            frontView.startAnimation(anim);
                            frontView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            mListView.setAdapter(adapter);
        } else {
            adapter.addAll(songs);
        }

        // Replaced on every page; when a touch scroll starts, the adapter's open-row marker is
        // cleared and every visible open row is closed the same way as in onBackViewShown, with no
        // row skipped.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {

                    adapter.selectedPosition = -1;
                    for (int i = 0; i < mListView.getChildCount(); i++) {
                        View frontView = mListView.getChildAt(i).findViewById(R.id.front);
                        View backView = mListView.getChildAt(i).findViewById(R.id.back);

                        // only rows whose front view is currently hidden
                        if (frontView != null && frontView.getVisibility() != View.VISIBLE) {
                            Animation anim = AnimationUtils.loadAnimation(getActivity(),
                                    R.anim.abc_slide_in_left);

                            anim.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    backView.setVisibility(View.GONE);
                                }
                            });

                            frontView.startAnimation(anim);
                            frontView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // The initial spinner shown in onCreateView is still visible when the first page arrives,
        // so it is hidden here.
        mProgressbar.hide();
    }


    /**
     * The same share text is logged and offered through the share dialog, with this fragment
     * handling taps on individual apps.
     */
    private void onShare() {

        String text = ShareUtil.resolveContentListShareString(getActivity(), rankType, contentType);
        AnalyticsManager.sendEvent("SHARE", text);
        new PriorityShareDialog.Builder(getActivity())
                .withSubject(R.string.app_name).withText(text).withOnSocialNetworkClickListener(this)
                .withAppPriorityList(ShareUtil.getCustomList()).show();
    }

    /**
     * Returning true tells the dialog this fragment handled the chosen app; only one package gets
     * a custom share built from the action bar title, a content-list link, the share text and a
     * fixed image, and every other package returns false. The cast requires the host to be an
     * AppCompatActivity with a support action bar.
     */
    @Override
    public boolean OnSocialNetworkClicked(String packageName) {

        switch (packageName) {
            case "com.facebook.katana":
                String text = ShareUtil.resolveContentListShareString(getActivity(), rankType, contentType);
                PriorityShareDialog.shareToFacebook(this, String.valueOf(((AppCompatActivity) getActivity())
                                .getSupportActionBar().getTitle()),
                        ShareUtil.resolveContentListShareURL(getActivity(), rankType, contentType),
                        text,
                        "https://digicallertunestorage.blob.core.windows.net/000/ct_logo.png");
                return true;
            default:
                return false;
        }
    }
}
