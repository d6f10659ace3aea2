/*
 * A header view for a package or compilation detail screen. The constructor inflates a fixed
 * layout into the view and caches its text fields. updateData fills the type label, name, id and
 * price from a Content, and setSongCount fills the count and the terms text, so the two can be
 * called independently. The flag given at construction decides whether the price row is shown.
 */
package com.norrolor.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrolor.AgmoEnum;

import my.com.pelviza.android.callertune.R;
import my.com.pelviza.android.callertune.model.Content;
import my.com.pelviza.android.util.Util;

public class PackageDetailHeaderView extends LinearLayout {
	
	private TextView mType;
	private TextView mPackageName;
	private TextView mSongCount;
	private TextView mSongId;
	private TextView mSongPrice;
	private TextView mTerms;
	private boolean showFirstSubscriptionPrice;
	
	public PackageDetailHeaderView(Context context) {
		// Defaults to showing the price.
		this(context, true);
	}

	public PackageDetailHeaderView(Context context, boolean showFirstSubscriptionPrice) {
		super(context);
		this.showFirstSubscriptionPrice = showFirstSubscriptionPrice;
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		View view = LayoutInflater.from(getContext())
				.inflate(R.layout.list_item_song_package_header, this, true);
		mType = (TextView) view.findViewById(R.id.type);
		mPackageName = (TextView) view.findViewById(R.id.package_name);
		mSongCount = (TextView) view.findViewById(R.id.song_count);
		mSongId = (TextView) view.findViewById(R.id.song_id);
		mSongPrice = (TextView) view.findViewById(R.id.song_price);
		mTerms = (TextView) view.findViewById(R.id.terms);
	}
	
	public void updateData(Content content, AgmoEnum.ContentType type) {
		
		// Only COMPILATION and PACKAGE set a label; any other type leaves the label's previous
		// text.
		if (type == AgmoEnum.ContentType.COMPILATION) {
			mType.setText(R.string.compilation);
		} else if (type == AgmoEnum.ContentType.PACKAGE) {
			mType.setText(R.string.package_cap);
		}
		
		mPackageName.setText(content.getContentName());
		mSongId.setText(String.format(
				getContext().getString(R.string.id_s), content.getContentID()));
		
		String price;
		// A price of exactly "0" is shown alone. Any other value, including null, gets the
		// duration for getRenewalType appended after the formatted amount.
		if ("0".equals(content.getPurchasePrice())) {
			price = Util.prettyMoney(getContext(), content.getPurchasePrice());
		} else {
			price = Util.prettyMoney(getContext(), content.getPurchasePrice())
					+ Util.prettyDuration(content.getRenewalType());
		}
		
		mSongPrice.setText(price);
		
		// Visibility is reapplied on every update from the construction-time flag.
		if (showFirstSubscriptionPrice) {
			mSongPrice.setVisibility(View.VISIBLE);
		} else {
			mSongPrice.setVisibility(View.GONE);
		}
	}

	public void setSongCount(int count, AgmoEnum.ContentType type) {
		// String concatenation turns the int into text, so 5 becomes "5".
		mSongCount.setText(count + "");
		if (type == AgmoEnum.ContentType.COMPILATION) {
			mTerms.setText(getContext().getString(R.string.compilation_desc));
		} else if (type == AgmoEnum.ContentType.PACKAGE) {
			// Terms, like the type label, stay unchanged for any other content type.
			mTerms.setText(getContext().getString(R.string.package_desc));
		}
	}

}
