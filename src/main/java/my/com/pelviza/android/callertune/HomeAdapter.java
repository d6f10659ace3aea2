/*
 * Feeds a list view with four kinds of rows held in one mixed list: a banner slider at index 0,
 * section headers, song content rows, and an ad image kept at the end. The setters keep the banner
 * List first and the ad last, so getItemViewType can choose each row's type from its position
 * alone. getView inflates or reuses a row per type and binds its data. Content rows flip between a
 * front view and a back view with subscribe and gift actions, and selectedPosition tracks which
 * row is flipped. Clicks post a play event, open login or confirmation screens with the rank type
 * of the nearest header above, or pass a banner to BannerHandler.
 */
package my.com.pelviza.android.callertune;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norrolor.AgmoEnum;
import com.norrolor.widget.ScaleImageView;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import my.com.pelviza.android.callertune.event.OnSongEvent;
import my.com.pelviza.android.callertune.model.Banner;
import my.com.pelviza.android.callertune.model.Content;
import my.com.pelviza.android.callertune.model.HeaderItem;
import my.com.pelviza.android.callertune.model.Song;
import my.com.pelviza.android.util.AgmoImageLoader;
import my.com.pelviza.android.util.AnalyticsManager;
import my.com.pelviza.android.util.BannerHandler;
import my.com.pelviza.android.util.PrefUtil;
import my.com.pelviza.android.util.Util;

/**
 * An {@link android.widget.Adapter} which represents content in single list.
 * This adapter may contain header, item, ads or banner.
 * 
 */
public class HomeAdapter extends BaseAdapter {

	/**
	 * The four row types. getViewTypeCount returns 4 so each value from 0 to 3 gets its own
	 * recycling pool; adding a type would require raising that count.
	 */
	public static final int VIEW_TYPE_GROUP_HEADER = 0;
	public static final int VIEW_TYPE_GROUP_ITEM = 1;
	public static final int VIEW_TYPE_GROUP_BANNER = 2;
	public static final int VIEW_TYPE_GROUP_ADS = 3;
	
	private Context mContext;
	
	/**
	 * Told which position switched to its back view when a buy button is clicked; it may stay
	 * null.
	 */
	OnOpenBackViewListener backViewListener;
	/**
	 * Rows in display order: the banner List at index 0 when there are banners, then HeaderItem
	 * and Content rows, then the ad Banner last when one is set.
	 */
	private final List<Object> objects;
	private final LayoutInflater mInflater;
	/**
	 * Copy of the current banners, which the slides and slide clicks index into. Index 0 of
	 * objects holds the caller's list itself, which the banner row compares by identity.
	 */
	private List<Banner> mBannerList = new ArrayList<>();
	/**
	 * Whether the banner slider may auto-cycle; read only when a banner row is bound.
	 */
	private boolean mShouldSlide;
	/**
	 * Current ad row, matched by identity when it is moved or replaced; null means there is no ad
	 * row.
	 */
	private Banner mAds;
	private HomeFragment.OnSwipeCallback mOnBannerSwipeListener;
	/**
	 * Last scroll state reported by any banner slider, so a swipe start is reported only on the
	 * step from idle to dragging.
	 */
	private int prevPageChangeState = 0;
	/**
	 * Position whose content row shows its back view, or -1 for none; only one row can be selected
	 * at a time.
	 */
	public int selectedPosition = -1;
	
	public HomeAdapter(Context context, AgmoEnum.ContentType contentType) {
		objects = new ArrayList<>();
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.contentType = contentType;
	}

	public void add(Content object) {
		objects.add(object);
		ensureAdsLast();
		notifyDataSetChanged();
	}

	/**
	 * Appends without moving the ad to the end and without notifying observers.
	 */
	public void addAll(Collection<? extends Object> collection) {
		objects.addAll(collection);
	}

	public void setBannerList(List<Banner> banners, HomeFragment.OnSwipeCallback listener) {
		mBannerList.clear();
		mBannerList.addAll(banners);
		mOnBannerSwipeListener = listener;

		// The banners take index 0: they replace index 0 when it already holds a List, or are
		// inserted before everything else. An empty list removes the List at index 0.
		if (!this.mBannerList.isEmpty()) {
			if (objects.isEmpty() || !(objects.get(0) instanceof List)) {
				// The caller's list object is stored rather than mBannerList, so a later call with
				// a new list makes the banner row rebuild.
				objects.add(0, banners);
			} else {
				objects.set(0, banners);
			}
		} else if (!objects.isEmpty() && objects.get(0) instanceof List) {
			objects.remove(0);
		}

		// Moves the ad back to the end in case rows were appended after it, for example through
		// addAll.
		ensureAdsLast();
		notifyDataSetChanged();
	}

	public void setAds(Banner banner) {
		// Replaces the ad already listed, so there is one ad row.
		objects.remove(mAds);
		// With no previous ad, remove(null) finds no match in a list that has no null entries, so
		// the first call only appends.
		mAds = banner;
		objects.add(banner);
		notifyDataSetChanged();
	}

	public Banner getAds() {
		return mAds;
	}
	
	public void setOnBackViewListener(OnOpenBackViewListener listener) {
        this.backViewListener = listener;
    }

	/**
	 * Appends a header and moves the ad behind it, without notifying observers.
	 */
	public void addHeaderItem(HeaderItem item) {
		objects.add(item);
		ensureAdsLast();
	}

	/**
	 * Only banner rows read mShouldSlide, so a refresh is needed only when banners exist.
	 */
	public void shouldSlide(boolean isVisibleToUser) {
		mShouldSlide = isVisibleToUser;
		if (!mBannerList.isEmpty()) {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getItemViewType(int position) {
		// The checks run in this order: banners take position 0, the ad takes the last position,
		// and other rows are typed by class. For example, with banners, two headers, three songs
		// and an ad, the size is 7, position 0 is the banner row and position 6 is the ad row.
		if (position == 0 && !mBannerList.isEmpty()) {
			return VIEW_TYPE_GROUP_BANNER;
		} else if (position == objects.size() - 1 && mAds != null) {
			return VIEW_TYPE_GROUP_ADS;
		} else if (getItem(position) instanceof HeaderItem) {
			return VIEW_TYPE_GROUP_HEADER;
		} else {
			return VIEW_TYPE_GROUP_ITEM;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public Object getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever rows are inserted or removed.
		return position;
	}

	/**
	 * Moves the ad to the end when it is present but not last, finding it by identity; for
	 * example, [header, ad, song] becomes [header, song, ad]. An ad missing from objects is left
	 * out.
	 */
	private void ensureAdsLast() {
		if (mAds != null && !this.objects.isEmpty() && mAds != objects.get(objects.size() - 1)) {
			int max = this.objects.size();
			// The loop breaks right after the move, so the list is never read past max after it
			// shrinks and grows again.
			for (int i = 0; i < max; ++i) {
				if (mAds == this.objects.get(i)) {
					this.objects.remove(i);
					this.objects.add(mAds);
					break;
				}
			}
		}
	}

	/**
	 * Drops every row, the banners and the ad, then redraws; selectedPosition and the listeners
	 * are kept.
	 */
	public void clear() {
		objects.clear();
		mBannerList.clear();
		mAds = null;

		notifyDataSetChanged();
	}

    private final View.OnClickListener play = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The song comes from the tag set while binding a content row; a row without a song or
            // a preview URL does nothing.
            Song song = (Song) v.getTag(R.id.song_album);
            if (song == null || TextUtils.isEmpty(song.getPreListenUrl())) {
                return;
            }

            // Playback is left to subscribers of OnSongEvent.onPlaySong on the default EventBus.
            EventBus.getDefault().post(new OnSongEvent.onPlaySong(song));
        }
    };
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;
		ViewHolderSlider viewHolderSlider = null;

		int type = getItemViewType(position);
		// A banner row built for other banners is inflated again, so its slides match mBannerList.
		if (type == VIEW_TYPE_GROUP_BANNER && row != null && ((ViewHolderSlider) row.getTag()).banners != getItem(position)) {
			row = null;
		}

		// New rows are inflated per type and store their holder as the view tag; the ad row is a
		// plain ScaleImageView with no tag.
		if (row == null) {
			switch (type) {
			case VIEW_TYPE_GROUP_HEADER:
				row = mInflater.inflate(R.layout.list_item_header_more, parent, false);
				holder = ViewHolder.createHeader(row);
				row.setTag(holder);
				break;
			case VIEW_TYPE_GROUP_ITEM:
				row = mInflater.inflate(R.layout.list_item_song, parent, false);
				holder = ViewHolder.createItem(row);
				// The play listener is set once per inflated row. It reads the song from the tag
				// at click time, so it still matches the row after recycling.
				holder.songAlbum.setOnClickListener(play);
				row.setTag(holder);
				break;
			case VIEW_TYPE_GROUP_BANNER:
				row = mInflater.inflate(R.layout.list_item_slider, parent, false);
				viewHolderSlider = new ViewHolderSlider(row);
				row.setTag(viewHolderSlider);
				// Kept so that a recycled banner row can be checked against the List now at
				// position 0.
				viewHolderSlider.banners = getItem(position);

				// Slides are built only when the banner row is inflated. A recycled banner row
				// keeps the slides it was created with, so it is reused only for the same banners.
				viewHolderSlider.slider.setCustomIndicator(viewHolderSlider.indicator);
                viewHolderSlider.slider.setDuration(2000L);
				// Swipe tracking uses the adapter-wide prevPageChangeState. Idle to dragging calls
				// onSwipeBegin, dragging to settling only records the state, settling to idle
				// calls onSwipeEnd, and settling to dragging starts no new swipe.
				viewHolderSlider.slider.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
						// Repeated reports of the same state are ignored.
						if (mOnBannerSwipeListener != null && prevPageChangeState != state) {
							switch (state) {
							case ViewPagerEx.SCROLL_STATE_IDLE: // idle
								mOnBannerSwipeListener.onSwipeEnd();
								break;
							case ViewPagerEx.SCROLL_STATE_DRAGGING: // dragging
								if (prevPageChangeState == ViewPagerEx.SCROLL_STATE_IDLE) {
									mOnBannerSwipeListener.onSwipeBegin();
								}
								break;
							}

							prevPageChangeState = state;
						}
					}
				});

				// Clears any existing slides, then adds one slide per banner in mBannerList order.
				viewHolderSlider.slider.removeAllSliders();
				// 8 dp converted to pixels, used as the padding around each slide's caption.
				final int padding = Util.dipToPixel(mContext, 8.0F);
				for (int i = 0; i < mBannerList.size(); i++) {
					Banner banner = mBannerList.get(i);
					// Restyles the caption area every time the slide view is created: overlay
					// background, padding, and text aligned to the bottom.
					TextSliderView textSliderView = new TextSliderView(mContext) {
						@Override
						public View getView() {
							View v = super.getView();
							LinearLayout layout = (LinearLayout) v.findViewById(R.id.description_layout);
							layout.setBackgroundDrawable(
									ContextCompat.getDrawable(v.getContext(), R.drawable.banner_overlay));
							layout.setPadding(padding, padding, padding, padding);
							layout.setGravity(Gravity.BOTTOM);

							return v;
						}
					};

					textSliderView.description(banner.getTitle())
						.image(banner.getImage().getThumbnailUrl())
						.setScaleType(BaseSliderView.ScaleType.CenterCrop)
						.setOnSliderClickListener(onSliderClickListener);

					// The banner's index in mBannerList travels in the slide's bundle so that
					// onSliderClickListener can look the banner up.
					Bundle bundle = new Bundle(1);
					bundle.putInt("position", i);
					textSliderView.bundle(bundle);
					viewHolderSlider.slider.addSlider(textSliderView);
				}
				break;
				case VIEW_TYPE_GROUP_ADS:
					ScaleImageView imageView = new ScaleImageView(mContext);
					imageView.setRatio(0.25F);
					row = imageView;
					break;
			}
		} else {
			// On a reused ad row the tag is null, so this takes the slider branch and yields a
			// null holder, which the ad case does not use.
			if (!(row.getTag() instanceof ViewHolder)) {
				viewHolderSlider = (ViewHolderSlider) row.getTag();
			} else {
				holder = (ViewHolder) row.getTag();
			}
		}

		// setup view data
		Object item = getItem(position);
		switch (type) {
		case VIEW_TYPE_GROUP_HEADER:
			final HeaderItem headerItem = (HeaderItem) item;
			holder.headerText.setText(headerItem.getTitle());
			holder.rootView.setTag(R.id.header_text, headerItem);
			break;
		case VIEW_TYPE_GROUP_ITEM:
			Content ringItem = (Content) item;
			Song songItem = ringItem.getRingDetails();
			// With a song, the row shows its art and singer and carries the song in two tags: the
			// plain tag on songBuy and the R.id.song_album tag on songAlbum, which play reads.
			if (songItem != null) {
				AgmoImageLoader.displayImage(songItem.getPictureUrl(), holder.songAlbum);
				holder.songArtist.setVisibility(View.VISIBLE);
				holder.songArtist.setText(songItem.getSingerName());
				holder.songBuy.setTag(songItem);
                holder.songAlbum.setTag(R.id.song_album, songItem);
				// Stops any slide-out animation left on this recycled view by an earlier buy
				// click.
				holder.frontView.clearAnimation();
			} else {
				// Without a song, the placeholder image depends on contentType, and the tags are
				// cleared so that play ignores the row.
				if (contentType == AgmoEnum.ContentType.COMPILATION) {
					AgmoImageLoader.displayImage("", holder.songAlbum, R.drawable.compilation_light_ph);
				} else if (contentType == AgmoEnum.ContentType.PACKAGE) {
					AgmoImageLoader.displayImage("", holder.songAlbum, R.drawable.package_light_ph);
				} else if (contentType == AgmoEnum.ContentType.PROMOTION &&
						ringItem.getRingDetails() == null) {
					AgmoImageLoader.displayImage("", holder.songAlbum, R.drawable.compilation_light_ph);
				} else {
					AgmoImageLoader.displayImage("", holder.songAlbum);
				}

				holder.songArtist.setVisibility(View.GONE);
				holder.songBuy.setTag(null);
                holder.songAlbum.setTag(R.id.song_album, null);
			}
			// The buy click is rebound on every bind so that it captures this holder and position.
			setupBuyButton(holder, position);
			// Front or back is chosen from selectedPosition on every bind, since a recycled view
			// may still show another row's back view.
			if (selectedPosition == position) {
				holder.frontView.setVisibility(View.GONE);
				holder.backView.setVisibility(View.VISIBLE);
			} else {
				holder.frontView.setVisibility(View.VISIBLE);
				holder.backView.setVisibility(View.GONE);
			}

			// Subscribe and gift read the row position from these tags at click time.
			holder.subscribe.setTag(position);
			holder.gift.setTag(position);

			holder.subscribe.setOnClickListener(onSubscribe);
			holder.gift.setOnClickListener(onGift);

			holder.songTitle.setText(ringItem.getContentName());
			holder.songBuy.setText(Util.prettyMoney(mContext, ringItem.getPurchasePrice()));
			holder.songBuy.setTag(R.id.song_buy, position);

			// Unnamed content hides the album, title, buy button and back view, even when the row
			// is selected.
			if (ringItem.getContentName() == null || ringItem.getContentName().isEmpty()) {
				holder.songAlbum.setVisibility(View.GONE);
				holder.songTitle.setVisibility(View.GONE);
				holder.songBuy.setVisibility(View.GONE);
				holder.backView.setVisibility(View.GONE);
			} else {
				// a recycled row may have been hidden for an unnamed item
				holder.songAlbum.setVisibility(View.VISIBLE);
				holder.songTitle.setVisibility(View.VISIBLE);
				holder.songBuy.setVisibility(View.VISIBLE);
			}
			break;
		case VIEW_TYPE_GROUP_BANNER: {
			// A single banner never cycles; more than one cycles only while mShouldSlide is true.
			if (mBannerList.size() == 1 || !mShouldSlide) {
				viewHolderSlider.slider.stopAutoCycle();
			} else {
				viewHolderSlider.slider.startAutoCycle();
			}
			break;
		}
		case VIEW_TYPE_GROUP_ADS:
			ScaleImageView bannerView = (ScaleImageView) row;
			// mAds is non-null here, because getItemViewType picks this type only when it is set.
			ImageLoader.getInstance().displayImage(mAds.getImage().getThumbnailUrl(), bannerView);
			break;
		}

		return row;
	}

	/**
	 * A buy click animates the front view out, swaps to the back view at once, and records the
	 * position so later binds keep this row flipped. A previously selected row returns to its
	 * front view only when it is next rebound.
	 */
	private void setupBuyButton(final ViewHolder holder, final int position) {
		holder.songBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.abc_slide_out_left);
				holder.frontView.startAnimation(animation);
				selectedPosition = position;
				holder.frontView.setVisibility(View.GONE);
				holder.backView.setVisibility(View.VISIBLE);
				if (backViewListener != null) {
					backViewListener.onBackViewShown(position);
				}
			}
		});
	}

    /**
     * Requires login first; otherwise it finds the nearest header above the row and passes that
     * header's rank type along.
     */
    private final View.OnClickListener onSubscribe = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!PrefUtil.isLogin(mContext)) {
                LoginActivity.show(mContext);
                return;
            }

            int position = (Integer) v.getTag();
            // Walks back from the row above; for example, for position 5 with headers at 1 and 3
            // it stops at 3. With no header above, rankType stays NULL.
            int headerPosition = position - 1;
            HeaderItem headerItem = null;
            while (headerPosition >= 0) {
                if (getItemViewType(headerPosition) == VIEW_TYPE_GROUP_HEADER) {
                    headerItem = (HeaderItem) HomeAdapter.this.getItem(headerPosition);
                    break;
                }
                headerPosition--;
            }

            AnalyticsManager.sendEvent("SUBSCRIBE_CLICK", "Subscribe");
            AgmoEnum.RankType rankType = AgmoEnum.RankType.NULL;
            if (headerItem != null && headerItem.getRankType() != null) {
                rankType = headerItem.getRankType();
            }
            AgmoEnum.ContentType itemContentType = contentType;
            // Promotion lists mix kinds of content, so the type is taken from the item itself;
            // other lists use the adapter's type.
            if (contentType == AgmoEnum.ContentType.PROMOTION) {
                Content content = (Content) getItem(position);
                itemContentType = AgmoEnum.ContentType.convert(content.getContentType());
            }
            SubscribeConfirmActivity.show(mContext, (Content) getItem(position), itemContentType, rankType);
        }
    };
    
    /**
     * Same header lookup as onSubscribe, but it logs a gift event and opens the gift confirmation
     * screen.
     */
    private final View.OnClickListener onGift = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!PrefUtil.isLogin(mContext)) {
                LoginActivity.show(mContext);
                return;
            }

            int position = (Integer) v.getTag();
            int headerPosition = position - 1;
            HeaderItem headerItem = null;
            while (headerPosition >= 0) {
                if (getItemViewType(headerPosition) == VIEW_TYPE_GROUP_HEADER) {
                    headerItem = (HeaderItem) HomeAdapter.this.getItem(headerPosition);
                    break;
                }
                headerPosition--;
            }

            AnalyticsManager.sendEvent("GIFT_IT_CLICK", "gift it");
            AgmoEnum.RankType rankType = AgmoEnum.RankType.NULL;
            if (headerItem != null && headerItem.getRankType() != null) {
                rankType = headerItem.getRankType();
            }
            AgmoEnum.ContentType itemContentType = contentType;
            if (contentType == AgmoEnum.ContentType.PROMOTION) {
                Content content = (Content) getItem(position);
                itemContentType = AgmoEnum.ContentType.convert(content.getContentType());
            }
            GiftConfirmActivity.show(mContext, (Content) getItem(position), itemContentType, rankType);
        }
    };

	private BaseSliderView.OnSliderClickListener onSliderClickListener = new BaseSliderView.OnSliderClickListener() {
		@Override
		public void onSliderClick(BaseSliderView slider) {
			// The bundle index points into mBannerList. mContext must be an Activity for the cast
			// on the next line.
			int position = slider.getBundle().getInt("position");
			Banner banner = mBannerList.get(position);
			BannerHandler.handle((Activity) mContext, banner);
			AnalyticsManager.sendEvent("BANNER_CLICK",
					String.format("%s - %s", banner.getBannerId(), banner.getTitle()));
		}
	};

    /**
     * Holds the views of a header or content row. createHeader fills only rootView and headerText,
     * and createItem fills the rest, so a header holder has null content views.
     */
    static class ViewHolder {
        public View rootView;
        public View frontView;
        public View backView;
        public TextView headerText = null;
        public ImageView songAlbum = null;
        public TextView songTitle = null;
        public TextView songArtist = null;
        public Button songBuy = null;
        public View subscribe;
        public View gift;

        private ViewHolder() {
        }

        public static ViewHolder createHeader(View rootView) {
            final ViewHolder holder = new ViewHolder();
            holder.rootView = rootView;
            holder.headerText = (TextView) rootView.findViewById(R.id.header_text);
            return holder;
        }

        public static ViewHolder createItem(View rootView) {
            final ViewHolder holder = new ViewHolder();
            holder.rootView = rootView;
            holder.songAlbum = (ImageView) rootView.findViewById(R.id.song_album);
            holder.songTitle = (TextView) rootView.findViewById(R.id.song_title);
            holder.songArtist = (TextView) rootView.findViewById(R.id.song_artist);
            holder.songBuy = (Button) rootView.findViewById(R.id.song_buy);
            holder.frontView = rootView.findViewById(R.id.front);
            holder.backView = rootView.findViewById(R.id.back);
            holder.subscribe = rootView.findViewById(R.id.action_subscribe);
            holder.gift = rootView.findViewById(R.id.action_gift);
            return holder;
        }
    }

	/**
	 * Holder for the banner row; its slider and indicator are filled through the ViewBinding
	 * class.
	 */
	static class ViewHolderSlider {
		@BindView(R.id.slider) SliderLayout slider;
		@BindView(R.id.indicator) PagerIndicator indicator;
		// The banner List the slides were built from.
		Object banners;

		public ViewHolderSlider(View view) {
			ButterKnife.bind(this, view);
		}
	}

	/**
	 * Set once in the constructor. It chooses the placeholder art for rows without a song, and
	 * PROMOTION makes subscribe and gift read each item's own type.
	 */
	private AgmoEnum.ContentType contentType;
}
