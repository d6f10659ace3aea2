/*
 * A header view for a single song's detail screen. The constructor inflates a fixed layout and
 * caches its fields. updateData then fills the artwork, artist, title, id and price from a
 * Content, reading its ring details for the artwork, the artist and the content type that chooses
 * the price format. The flag given at construction decides whether the price row is shown.
 */
package com.norrolor.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norrolor.AgmoEnum;

import my.com.pelviza.android.callertune.R;
import my.com.pelviza.android.callertune.model.Content;
import my.com.pelviza.android.callertune.model.Song;
import my.com.pelviza.android.util.AgmoImageLoader;
import my.com.pelviza.android.util.Util;

public class SinglesDetailHeaderView extends LinearLayout {
	
	private ImageView mSongAlbum;
	private TextView mSongTitleHeader;
	private TextView mSongArtist;
	private TextView mSongCount;
	private TextView mSongId;
	private TextView mSongPrice;
	private boolean showFirstSubscriptionPrice;

	public SinglesDetailHeaderView(Context context) {
		// Defaults to showing the price.
		this(context, true);
	}

	public SinglesDetailHeaderView(Context context, boolean showFirstSubscriptionPrice) {
		super(context);
		this.showFirstSubscriptionPrice = showFirstSubscriptionPrice;
		init();
	}
	
	private void init() {
		setOrientation(VERTICAL);
		View view = LayoutInflater.from(getContext())
				.inflate(R.layout.list_item_song_single_header, this, true);
		mSongAlbum = (ImageView) view.findViewById(R.id.song_album);
		mSongTitleHeader = (TextView) view.findViewById(R.id.song_title_header);
		mSongArtist = (TextView) view.findViewById(R.id.song_artist);
		mSongCount = (TextView) view.findViewById(R.id.song_count);
		mSongId = (TextView) view.findViewById(R.id.song_id);
		mSongPrice = (TextView) view.findViewById(R.id.song_price);
	}
	
	public void updateData(Content content) {
		Song detailSong = content.getRingDetails();
		// Artwork and artist need both ring details and a non-empty picture URL. Otherwise a
		// placeholder is shown and the artist hidden.
		if (null != detailSong && !TextUtils.isEmpty(detailSong.getPictureUrl())) {
			String url = detailSong.getPictureUrl();
			AgmoImageLoader.displayImage(url, mSongAlbum);
			mSongArtist.setText(detailSong.getSingerName());
			mSongArtist.setVisibility(View.VISIBLE);
		} else {
			mSongAlbum.setImageDrawable(
					ContextCompat.getDrawable(getContext(), R.drawable.song_detail_ph));
			mSongArtist.setVisibility(View.GONE);
		}
		
		// Always "1" for this header, whatever the content.
		mSongCount.setText("1");
		mSongTitleHeader.setText(content.getContentName());
		mSongId.setText(String.format(getContext().getString(R.string.id_s), content.getContentID()));
		// Ring details whose content type equals the SINGLE value show a plain price with no
		// renewal duration.
		if (content.getRingDetails() != null && content.getRingDetails().getContentType() == AgmoEnum.ContentType.SINGLE.value()) {
			mSongPrice.setText(Util.prettyMoney(getContext(), content.getPurchasePrice()));
		} else {
			String price;
			// Other content follows the subscription rule: exactly "0" is shown alone, and any
			// other value, including null, gets the duration for getRenewalType appended.
			if ("0".equals(content.getPurchasePrice())) {
				price = Util.prettyMoney(getContext(), content.getPurchasePrice());
			} else {
				price = Util.prettyMoney(getContext(), content.getPurchasePrice())
						+ Util.prettyDuration(content.getRenewalType());
			}
			mSongPrice.setText(price);
		}

		// Reapplied on every update from the construction-time flag.
		if (showFirstSubscriptionPrice) {
			mSongPrice.setVisibility(View.VISIBLE);
		} else {
			mSongPrice.setVisibility(View.GONE);
		}
	}

}
