/*
 * Binds Content items to song-list rows, each with a front face (number, artwork, title, artist,
 * price button) and a back face holding subscribe and gift actions. Tapping the price button
 * slides the front out, records the row in selectedPosition and notifies backViewListener, so the
 * host list can close other open rows; getView replays selectedPosition when rows are recycled.
 * The three shared click listeners read their data from view tags that getView refreshes on every
 * bind: the artwork's keyed tag holds the Song, and the subscribe and gift tags hold the Content.
 */
package my.com.pelviza.android.callertune;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrolor.AgmoEnum;

import de.greenrobot.event.EventBus;

import java.util.Collection;
import java.util.List;

import my.com.pelviza.android.callertune.event.OnSongEvent;
import my.com.pelviza.android.callertune.model.Content;
import my.com.pelviza.android.callertune.model.Song;
import my.com.pelviza.android.util.AgmoImageLoader;
import my.com.pelviza.android.util.AnalyticsManager;
import my.com.pelviza.android.util.PrefUtil;
import my.com.pelviza.android.util.Util;

public class ContentListAdapter extends ArrayAdapter<Content> {

    /**
     * Passed unchanged to the subscribe and gift confirmation screens, and used to pick the
     * placeholder artwork when an item has no song.
     */
    private final AgmoEnum.ContentType contentType;
    private final AgmoEnum.RankType rankType;
    /**
     * Notified with the row position whenever a back face is opened; may stay null, in which case
     * nothing is notified.
     */
    OnOpenBackViewListener backViewListener;
    /**
     * The same list handed to the superclass, kept so addAll can append to it directly on old
     * platform versions.
     */
    List<Content> items;

    /**
     * Shared by every row's artwork; the song comes from the keyed tag set in getView, so a row
     * without a song or without a preview URL ignores the tap. Playback is left to whichever
     * EventBus subscriber handles the posted event.
     */
    private final View.OnClickListener play = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Song song = (Song) v.getTag(R.id.song_album);
            if (song == null || TextUtils.isEmpty(song.getPreListenUrl())) {
                return;
            }

            EventBus.getDefault().post(new OnSongEvent.onPlaySong(song));

        }
    };

    /**
     * Shared by every row's subscribe action; a logged-out user is sent to login and the tap goes
     * no further, otherwise the plain view tag supplies the row's Content.
     */
    private final View.OnClickListener onSubscribe = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!PrefUtil.isLogin(getContext())) {
                LoginActivity.show(getContext());
                return;
            }

            Content content = (Content) v.getTag();
            AnalyticsManager.sendEvent("SUBSCRIBE_CLICK", "Subscribe");
            SubscribeConfirmActivity.show(getContext(), content, contentType, rankType);

        }
    };

    /**
     * Works like onSubscribe, but logs the gift event and opens the gift confirmation screen
     * instead.
     */
    private final View.OnClickListener onGift = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!PrefUtil.isLogin(getContext())) {
                LoginActivity.show(getContext());
                return;
            }

            Content content = (Content) v.getTag();
            AnalyticsManager.sendEvent("GIFT_IT_CLICK", "gift it");
            GiftConfirmActivity.show(getContext(), content, contentType, rankType);

        }
    };

    public ContentListAdapter(Context context, List<Content> objects, AgmoEnum.ContentType contentType,
            AgmoEnum.RankType rankType) {
        super(context, 0, objects);

        this.contentType = contentType;
        this.rankType = rankType;
        this.items = objects;
    }

    public void setOnBackViewListener(OnOpenBackViewListener listener) {
        this.backViewListener = listener;
    }

    /**
     * Caches a row's child views so recycled rows skip repeated findViewById lookups; it is stored
     * as the row view's plain tag.
     */
    static class ViewHolder {
        public View rootView;
        public TextView number;
        public ImageView songAlbum;
        public TextView songTitle;
        public TextView songArtist;
        public Button songBuy;
        public View frontView;
        public View backView;
        public View subscribe;
        public View gift;

        private ViewHolder() {
        }

        public static ViewHolder create(View rootView) {
            ViewHolder holder = new ViewHolder();
            holder.rootView = rootView;
            holder.number = (TextView) rootView.findViewById(R.id.number);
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
     * Position of the row whose back face is open, or -1 for none; getView uses it to restore the
     * open row after recycling, and the host resets it to -1 when a touch scroll starts.
     */
    public int selectedPosition = -1;

    @Override
    public void addAll(Collection<? extends Content> collection) {
        // Below Honeycomb the superclass has no addAll, so items are appended to the shared
        // backing list directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            items.addAll(collection);
        } else {
            super.addAll(collection);
        }
    }

    @Override
    public View getView(final int position, View itemView, final ViewGroup container) {

        ViewHolder holder = null;
        // Listeners are attached only when a row is inflated, since they read per-row data from
        // tags rather than capturing the item.
        if (itemView == null) {
            itemView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_song_list, container, false);

            holder = ViewHolder.create(itemView);

            holder.songAlbum.setOnClickListener(play);
            holder.subscribe.setOnClickListener(onSubscribe);
            holder.gift.setOnClickListener(onGift);

             itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        Content item = getItem(position);
        Song song = item.getRingDetails();

        if (song != null) {
            AgmoImageLoader.displayImage(song.getPictureUrl(), holder.songAlbum);

            holder.songArtist.setVisibility(View.VISIBLE);
            holder.songArtist.setText(song.getSingerName());

            holder.songBuy.setTag(song);
        } else {
            // Without a song, the placeholder depends on the content type: compilations and
            // HOT-ranked promotions share the compilation image, packages get the package image,
            // and anything else gets the loader's default.
            if (contentType == AgmoEnum.ContentType.COMPILATION) {

                AgmoImageLoader.displayImage("", holder.songAlbum, R.drawable.compilation_light_ph);
            } else if (contentType == AgmoEnum.ContentType.PACKAGE) {

                AgmoImageLoader.displayImage("", holder.songAlbum, R.drawable.package_light_ph);
            } else if (contentType == AgmoEnum.ContentType.PROMOTION && rankType == AgmoEnum.RankType.HOT) {

                AgmoImageLoader.displayImage("", holder.songAlbum, R.drawable.compilation_light_ph);
            } else {

                AgmoImageLoader.displayImage("", holder.songAlbum);
            }
            // The artist line is hidden and cleared and the buy tag reset, so a recycled row does
            // not keep the previous song's data.
            holder.songArtist.setVisibility(View.GONE);
            holder.songArtist.setText("");

            holder.songBuy.setTag(null);
        }

        // The displayed number is one-based: position 0 shows "1".
        holder.number.setText(String.valueOf(position + 1));

        holder.songTitle.setText(item.getContentName());

        holder.songBuy.setText(Util.prettyMoney(getContext(), item.getPurchasePrice()));
        // Set even when song is null, so the play listener finds null and ignores taps on this
        // row.
        holder.songAlbum.setTag(R.id.song_album, song);

        // The buy listener is rebound on every bind so it captures this holder and the current
        // position.
        setupBuyButton(holder, position);

        // Clears any slide animation left from an earlier bind before the face visibility is set
        // from selectedPosition.
        holder.frontView.clearAnimation();
        if (selectedPosition == position) {
            holder.frontView.setVisibility(View.GONE);
            holder.backView.setVisibility(View.VISIBLE);
        } else {
            holder.frontView.setVisibility(View.VISIBLE);
            holder.backView.setVisibility(View.GONE);
        }

        holder.subscribe.setTag(item);
        holder.gift.setTag(item);

        return holder.rootView;
    }

    /**
     * The click does not check login; it only opens the back face, where subscribe and gift do.
     * Example: tapping the price on position 3 sets selectedPosition to 3, and the listener can
     * then close any other open row.
     */
    private void setupBuyButton(final ViewHolder holder, final int position) {
        holder.songBuy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(getContext(),
                        R.anim.abc_slide_out_left);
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

}
