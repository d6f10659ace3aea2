/*
 * Shows the home list for one content type. onCreateView reads the type from the arguments set by
 * newInstance, registers with EventBus and calls getData, which queues background jobs for home
 * content and banners. Their results come back as main-thread events: OnHomeEvent.OnFetched
 * rebuilds the adapter through populateAdapter, BannerEvent.OnGetBanner adds slider or box-ad
 * banners, and OnExceptionEvent shows an error in place of the list. Pull-to-refresh and a sticky
 * language-change event both rerun getData. The player widget follows MediaPlayerService state on
 * resume and on song events, and slider sliding is switched on in onStart and off in onStop.
 */
package my.com.pelviza.android.callertune;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norrolor.AgmoEnum;
import com.norrolor.widget.BannerSwipeRefreshLayout;
import com.norrolor.widget.EndlessListView;
import com.norrolor.widget.PlayerWidget;
import com.birbit.android.jobqueue.JobManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.List;

import my.com.pelviza.android.callertune.event.BannerEvent;
import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.event.OnHomeEvent;
import my.com.pelviza.android.callertune.event.OnLanguageEvent;
import my.com.pelviza.android.callertune.event.OnSongEvent;
import my.com.pelviza.android.callertune.job.GetBannerList;
import my.com.pelviza.android.callertune.job.GetHomeContentJob;
import my.com.pelviza.android.callertune.model.Banner;
import my.com.pelviza.android.callertune.model.Content;
import my.com.pelviza.android.callertune.model.ContentHome;
import my.com.pelviza.android.callertune.model.DynamicTitle;
import my.com.pelviza.android.callertune.model.HeaderItem;
import my.com.pelviza.android.callertune.service.MediaPlayerService;
import my.com.pelviza.android.util.AnalyticsManager;
import my.com.pelviza.android.util.BannerHandler;
import my.com.pelviza.android.util.Util;

public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
	private EndlessListView mListView;
	private TextView mEmpty;
	private ContentLoadingProgressBar mProgressbar;
	
	private PlayerWidget mPlayer;

	public static final String CONTENT_TYPE = "content_type";
	/**
	 * Decoded once in onCreateView; it decides which banner jobs run and is passed to the adapter
	 * and to the list and detail screens.
	 */
	private AgmoEnum.ContentType contentType;
	
	/**
	 * Stores the type as its int value in a one-entry Bundle, so it survives fragment recreation;
	 * onCreateView turns it back with ContentType.convert.
	 */
	public static final Fragment newInstance(AgmoEnum.ContentType type) {
		Fragment f = new HomeFragment();
		Bundle args = new Bundle(1);
		args.putInt(CONTENT_TYPE, type.value());
		
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getWindow().setBackgroundDrawable(
		        new ColorDrawable(getResources().getColor(R.color.digi_gray_bg)));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentType = AgmoEnum.ContentType.convert(getArguments().getInt(CONTENT_TYPE));
		((AppCompatActivity) getActivity()).getSupportActionBar()
				.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ab_solid_digi));
		
		View v = inflater.inflate(R.layout.list_view_song, container, false);
		mListView = (EndlessListView) v.findViewById(R.id.listView);
		mEmpty = (TextView) v.findViewById(R.id.empty);
		mProgressbar = (ContentLoadingProgressBar) v.findViewById(R.id.progressbar);
		mPlayer = (PlayerWidget) v.findViewById(R.id.player);
		swipeRefreshLayout = (BannerSwipeRefreshLayout) v.findViewById(R.id.swipe_container);
		
		adapter = new HomeAdapter(getActivity(), contentType);
		mListView.hasMorePages(false);
		mListView.setOnItemClickListener(onItemClick);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		
		// Registering before getData queues its jobs means their result events have a receiver;
		// being sticky, it also delivers a pending language change at once.
		EventBus.getDefault().registerSticky(this);
		mProgressbar.show();
		
		getData();
		
		setHasOptionsMenu(true);
		
		// When a slider row is moved to the scrap heap its auto-cycle is stopped, so a recycled
		// slider row does not keep cycling.
		mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				if (view.getTag() instanceof HomeAdapter.ViewHolderSlider) {
					((HomeAdapter.ViewHolderSlider) view.getTag()).
							slider.stopAutoCycle();
				}
			}
		});
		return v;
	}
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Wires this fragment as the refresh listener, so a pull calls onRefresh and reruns
        // getData; the null check tolerates a layout without the swipe container.
        swipeRefreshLayout = (BannerSwipeRefreshLayout) getView().findViewById(
                R.id.swipe_container);

        if(swipeRefreshLayout != null) {
        	swipeRefreshLayout.setOnRefreshListener(this);
        }
	}
	
	private void trySetupSwipeRefresh() {
		swipeRefreshLayout = (BannerSwipeRefreshLayout) getView().findViewById(R.id.swipe_container);

	    if(swipeRefreshLayout != null) {
	    	swipeRefreshLayout.setOnRefreshListener(this);
	    }
	}

	@Override
	public void onStart() {
		super.onStart();
		// onCreateView already registered on first start, so the check avoids registering twice;
		// after onStop unregisters, this re-registers and picks up sticky events posted meanwhile.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().registerSticky(this);
		
		adapter.shouldSlide(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reads the static fields of MediaPlayerService, so a song started elsewhere still shows
		// in this screen's player on return.
		if(MediaPlayerService.isPlaying) {
			mPlayer.updateData(MediaPlayerService.song);
			mPlayer.show();
		}
	}
	
	@Override
	public void onPause() {
		mPlayer.hide();
		super.onPause();
	}
	
	@Override
	public void onStop() {
		adapter.shouldSlide(false);
		// While unregistered, events are not delivered here; sticky ones are delivered again on
		// the next onStart.
		EventBus.getDefault().unregister(this);
		super.onStop();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.home, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_set_language:
			LanguageActivity.show(getActivity());
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void getData() {
		if (Util.hasInternet(getActivity())) {
			// Results arrive as OnHomeEvent.OnFetched or OnExceptionEvent; featured slider banners
			// are only requested for SINGLE, while the ads banner is requested for every type.
			JobManager jobManager = MyApplication.getInstance().getJobManager();
			jobManager.addJobInBackground(new GetHomeContentJob(getActivity(), contentType));
			
			// banner type 0: slider, 1: box ad
			if (contentType == AgmoEnum.ContentType.SINGLE) {
				jobManager.addJobInBackground(new GetBannerList(AgmoEnum.BannerType.FEATURED));
			}
			jobManager.addJobInBackground(new GetBannerList(AgmoEnum.BannerType.ADS));
		} else {
			Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
			// No job runs, so no event will stop the spinners.
			mProgressbar.hide();
			swipeRefreshLayout.setRefreshing(false);
			mEmpty.setText(R.string.no_internet);
			mListView.setEmptyView(mEmpty);
		}
	}
	
	public void onEventMainThread(OnExceptionEvent event) {
		mProgressbar.hide();
		swipeRefreshLayout.setRefreshing(false);
		mEmpty.setText(R.string.could_not_complete_request);
		mListView.setEmptyView(mEmpty);
	}
	
	public void onEventMainThread(OnLanguageEvent.OnChanged event) {
		getData();
		// Removing the sticky event stops it from being delivered again, and the data fetched
		// again, at each later registration in onStart.
		EventBus.getDefault().removeStickyEvent(event);
	}
	
	public void onEventMainThread(OnSongEvent.onPlaySong event) {
		// Offline, the event is ignored: the player is neither shown nor started.
		if (Util.hasInternet(getActivity())) {
			mPlayer.updateData(event.getSong());
			mPlayer.show();
			MediaPlayerService.execute(getActivity(), event.getSong());
		}
	}
	
	public void onEventMainThread(OnSongEvent.onFinishSong event) {
		mPlayer.hide();
	}
	
	private ContentHome mContentHome = null;
	public void onEventMainThread(OnHomeEvent.OnFetched event) {
		mContentHome = event.getContent();
		populateAdapter(mContentHome);
	}
	
	// The last banners of each type: populateAdapter clears the list, then puts them back.
	private BannerEvent.OnGetBanner mSlider, mBoxAd;

	/**
	 * Handles both live banner results and replays from populateAdapter; each call overwrites the
	 * cached event for its banner type.
	 */
	public void onEventMainThread(BannerEvent.OnGetBanner event) {
		if (event.getBannerType() == AgmoEnum.BannerType.FEATURED) {
			mSlider = event;
			if (contentType == AgmoEnum.ContentType.SINGLE) {
				// The callback turns pull-to-refresh off while the slider is being swiped and back
				// on when the swipe ends, so a slider swipe does not start a refresh.
				adapter.setBannerList(event.getList(), new OnSwipeCallback() {
					@Override
					public void onSwipeBegin() {
						swipeRefreshLayout.setDisableSwipeToRefresh(true);
					}
					@Override
					public void onSwipeEnd() {
						swipeRefreshLayout.setDisableSwipeToRefresh(false);
					}
				});
			}
		} else if (event.getBannerType() == AgmoEnum.BannerType.ADS) {
			mBoxAd = event;
			// Only the first banner of the list becomes the box ad; an empty list changes nothing.
			if (!event.getList().isEmpty()) {
				Banner b = event.getList().get(0);
				adapter.setAds(b);
				// Asks ImageLoader for the thumbnail now, with no listener, ahead of the row that
				// shows it.
				ImageLoader.getInstance().loadImage(b.getImage().getThumbnailUrl(), null);
			}
		}
	}
	
	private HomeAdapter adapter;
	
	/**
	 * Resets loading state, then rebuilds rows in the order of data.getDynamicTitle(). Each title
	 * adds a header and its items only if its list is non-empty, and a title of any other rank
	 * type adds nothing. Example: titles TOP then NEW with an empty new list give one TOP header
	 * followed by the top items.
	 */
	private void populateAdapter(ContentHome data) {
		mProgressbar.hide();
		mListView.hasMorePages(false);
		mListView.onLoadMoreComplete();
		swipeRefreshLayout.setRefreshing(false);
		adapter.clear();

		HeaderItem header;
		for (DynamicTitle t : data.getDynamicTitle()) {
			int rankType = t.getRankType();
			String dynamicTitle = t.getTitle();
			
			header = new HeaderItem().withTitle(dynamicTitle).withRankType(rankType);

			if (rankType == AgmoEnum.RankType.NEW.value()) {
				if (!isNullOrEmpty(data.getNew())) {
					adapter.addHeaderItem(header);
					adapter.addAll(data.getNew());
				}
			} else if (rankType == AgmoEnum.RankType.TOP.value()) {
				if (!isNullOrEmpty(data.getTop())) {
					adapter.addHeaderItem(header);
					adapter.addAll(data.getTop());
				}
			} else if (rankType == AgmoEnum.RankType.RECOMMENDED.value()) {
				if (!isNullOrEmpty(data.getRecommend())) {
					adapter.addHeaderItem(header);
					adapter.addAll(data.getRecommend());
				}
			}
		}
		// These replay through the banner handler, so the featured slider comes back only for
		// SINGLE and the ad only if its list had one.
		if (mSlider != null) onEventMainThread(mSlider);
		if (mBoxAd != null) onEventMainThread(mBoxAd);
		
		// When a row's back view opens, every other visible row whose front is hidden slides its
		// front back in and hides its back when the animation ends. Rows are compared by adapter
		// position, since child index i counts from the first visible row.
		adapter.setOnBackViewListener(new OnOpenBackViewListener() {
			@Override
			public void onBackViewShown(int position) {
				for (int i=0; i<mListView.getChildCount(); i++) {
					int pos = mListView.getPositionForView(mListView.getChildAt(i));
					if(pos != position)
					{
						final View frontView = mListView.getChildAt(i).findViewById(R.id.front);
						final View backView = mListView.getChildAt(i).findViewById(R.id.back);
						if(frontView != null && frontView.getVisibility() != View.VISIBLE)
						{
							Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_in_left);
							anim.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {}
								@Override
								public void onAnimationRepeat(Animation animation) {}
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
		});

		mListView.setAdapter(adapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A finger-driven scroll clears the selected row and closes every visible open row
				// the same way as the back-view listener.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
				{
					adapter.selectedPosition = -1;
					for (int i=0; i<mListView.getChildCount(); i++)
					{
						final View frontView = mListView.getChildAt(i).findViewById(R.id.front);
						final View backView = mListView.getChildAt(i).findViewById(R.id.back);
						if(frontView != null && frontView.getVisibility() != View.VISIBLE)
						{
							Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_in_left);
							anim.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {}
								@Override
								public void onAnimationRepeat(Animation animation) {}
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
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});

		mProgressbar.hide();
	}
	
	public interface OnSwipeCallback {
		public void onSwipeBegin();
		public void onSwipeEnd();
	}
	
	private boolean isNullOrEmpty(List<Content> list) {
		return list == null || list.isEmpty();
	}
	
	// view types: 0 header, 1 content item, 3 ads
	private final AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			int viewType = parent.getAdapter().getItemViewType(position);
			if (viewType == HomeAdapter.VIEW_TYPE_GROUP_HEADER) {
				HeaderItem header = (HeaderItem) view.getTag(R.id.header_text);
				ContentListActivity.show(getActivity(), header.getRankType(), contentType, header.getTitle());
			} else if (viewType == HomeAdapter.VIEW_TYPE_GROUP_ITEM) {
				// The clicked item's rank type is found by walking back to the nearest header
				// above it. Example: header TOP at 0, items 1 to 3, header NEW at 4; clicking 5
				// stops at 4 and opens the detail with NEW.
				HeaderItem header = null;
				for (int i=position-1; i>=0; i--) {
					if (adapter.getItemViewType(i) == HomeAdapter.VIEW_TYPE_GROUP_HEADER) {
						header = (HeaderItem) adapter.getItem(i);
						break;
					}
				}
				Content c = (Content) adapter.getItem(position);
				ContentDetailActivity.show(getActivity(), c, contentType, header.getRankType());
			} else if (viewType == HomeAdapter.VIEW_TYPE_GROUP_ADS) {
				Banner b = adapter.getAds();
				BannerHandler.handle(getActivity(), b);
				// Logs the click as "bannerId - title" under BANNER_CLICK.
				AnalyticsManager.sendEvent("BANNER_CLICK", String.format("%s - %s", b.getBannerId(), b.getTitle()));
			}
		}
	};
	
	//SWIPE-TO-REFRESH
	protected BannerSwipeRefreshLayout swipeRefreshLayout;
	private boolean disableSwipeToRefresh;

	@Override
	public void onRefresh() {
		// Same path as first load; populateAdapter, the error handler or the offline branch stops
		// the refresh spinner.
		getData();
	}
}
