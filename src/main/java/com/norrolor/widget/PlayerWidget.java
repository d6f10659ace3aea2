/*
 * A mini player bar that shows the current song's artwork, title and artist next to a play
 * checkbox. It starts hidden. show slides it in and ticks the checkbox without notifying
 * listeners. A user toggle calls the delegate set through onPlayButtonClick; when the box is
 * unticked, it also stops MediaPlayerService and slides the bar out. updateData only refreshes the
 * text and image and never changes visibility.
 */
package com.norrolor.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import my.com.pelviza.android.callertune.R;
import my.com.pelviza.android.callertune.model.Song;
import my.com.pelviza.android.callertune.service.MediaPlayerService;
import my.com.pelviza.android.util.AgmoImageLoader;
import my.com.pelviza.android.util.Util;

public class PlayerWidget extends LinearLayout {
	
	private ImageView mSongAlbum;
	private TextView mSongTitle;
	private TextView mSongArtist;
	private CheckBox mSongPlay;
	private OnClickListener delegate;
	
	Animation showAnimation, hideAnimation;
	
	public PlayerWidget(Context context) {
		super(context);
		init();
	}
	
	public PlayerWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PlayerWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0xF23D3C38);
		setMinimumHeight(Util.dipToPixel(getContext(), 64));
		setPadding(Util.dipToPixel(getContext(), 8), 0,Util.dipToPixel(getContext(), 16), 0);
		// The bar stays hidden until show is called, which uses this GONE state to decide whether
		// to animate in.
		setVisibility(GONE);
		
		View v = LayoutInflater.from(getContext())
							.inflate(R.layout.player, this, true);
		mSongAlbum = (ImageView) v.findViewById(R.id.song_album);
		mSongTitle = (TextView) v.findViewById(R.id.song_title);
		mSongArtist = (TextView) v.findViewById(R.id.song_artist);
		mSongPlay = (CheckBox) v.findViewById(R.id.song_play);
		// The listener field is initialised before the constructor body runs, so it is non-null
		// here.
		mSongPlay.setOnCheckedChangeListener(playButton);
		
		showAnimation = AnimationUtils.loadAnimation(getContext(), androidx.appcompat.R.anim.abc_slide_in_bottom);
		hideAnimation = AnimationUtils.loadAnimation(getContext(), androidx.appcompat.R.anim.abc_slide_out_bottom);
	}
	
	public void updateData(Song song) {
		// Nothing is updated when offline or when song is null, so the previous song's details
		// stay on screen.
		if (Util.hasInternet(getContext()) && null != song) {
			String url = song.getPictureUrl();
			AgmoImageLoader.displayImage(url, mSongAlbum);
			mSongTitle.setText(song.getName());
			mSongArtist.setText(song.getSingerName());
			// An empty pre-listen URL replaces the artist with a loading text.
			if (TextUtils.isEmpty(song.getPreListenUrl())) {
				mSongArtist.setText(R.string.loading_short);
			}
		}
	}
	
	public void onPlayButtonClick(OnClickListener delegate) {
		// Only one delegate is kept: a later call replaces it, and passing null disables the
		// callback.
		this.delegate = delegate;
	}
	
	private final CheckBox.OnCheckedChangeListener playButton = 
			new CheckBox.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The delegate runs for both ticking and unticking.
					if (null != PlayerWidget.this.delegate)
						PlayerWidget.this.delegate.onClick(buttonView);
					// A user untick stops playback and hides the bar.
					if (!isChecked)
						hide(true);
				}
			};
	
	public boolean isPlaying() {
		return mSongPlay.isChecked();
	}
	
	public void show() {
		// The animation starts only when the bar was GONE, so repeat calls while visible do not
		// replay it.
		if (getVisibility() == View.GONE) {
			startAnimation(showAnimation);
			setVisibility(View.VISIBLE);
		}
		if (!mSongPlay.isChecked()) {
			// The listener is detached around setChecked, so a programmatic tick neither calls the
			// delegate nor triggers a hide.
			mSongPlay.setOnCheckedChangeListener(null);
			mSongPlay.setChecked(true);
			mSongPlay.setOnCheckedChangeListener(playButton);
		}
	}
	
	public void hide() {
		// The public hide only slides the bar out; it does not stop the media service.
		hide(false);
	}
	
	private void hide(boolean callStop) {
		if (callStop) MediaPlayerService.stop(getContext());
		// This path does not check the current visibility before starting the animation.
		startAnimation(hideAnimation);
		setVisibility(View.GONE);
	}

}
