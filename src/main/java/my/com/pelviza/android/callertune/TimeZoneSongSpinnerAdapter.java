/*
 * Binds a list of Tone objects into spinner rows, for both the closed spinner and its drop-down,
 * through one shared row builder that reuses recycled views via a holder stored in the view tag.
 * Each row shows the tone name and singer, plus an image picked by content type: a fixed
 * placeholder for compilations and packages, the song picture when ring details exist, and no
 * image otherwise.
 */
package my.com.pelviza.android.callertune;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrolor.AgmoEnum;

import java.util.List;

import my.com.pelviza.android.callertune.model.Song;
import my.com.pelviza.android.callertune.model.Tone;
import my.com.pelviza.android.util.AgmoImageLoader;
import my.com.pelviza.android.util.Util;

public class TimeZoneSongSpinnerAdapter extends ArrayAdapter<Tone> {
    /**
     * Built once from the constructor's context and reused for every row inflation.
     */
    private final LayoutInflater mInflater;

    public TimeZoneSongSpinnerAdapter(Context context, List<Tone> objects) {
        // Resource id 0 is passed because both view methods are overridden, so the superclass
        // never inflates a row itself.
        super(context, 0, objects);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }


    /**
     * Inflates a row only when there is no recycled view to reuse; otherwise it takes the holder
     * back from the tag, then rebinds every field so nothing from the previous item remains.
     */
    private View getCustomView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.list_item_my_tunes, parent, false);
            holder = ViewHolder.create(view);

            // The 16dp side padding is set only at inflation; recycled rows already carry it.
            int defaultMargin = Util.dipToPixel(getContext(), 16);
            view.setPadding(defaultMargin, 0, defaultMargin, 0);

            // The tag keeps the holder so later binds skip the findViewById lookups.
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        Tone item = getItem(position);

        Song ringDetails = item.getRingDetails();

        // Compilation and package items get their placeholder with an empty URL in both branches;
        // ring details only matter for other content types.
        if (ringDetails != null) {
            // Visibility is reset on every bind because a recycled row may have been hidden for an
            // earlier item.
            holder.songAlbum.setVisibility(View.VISIBLE);

            if (item.getContentType() == AgmoEnum.ContentType.COMPILATION.value()) {
                AgmoImageLoader.displayImage("", holder.songAlbum, R.drawable.compilation_light_ph);
            }
            else if (item.getContentType() == AgmoEnum.ContentType.PACKAGE.value()) {
                AgmoImageLoader.displayImage("", holder.songAlbum, R.drawable.package_light_ph);
            }
            else {
                AgmoImageLoader.displayImage(ringDetails.getPictureUrl(),
                        holder.songAlbum,
                        R.drawable.albumart_light_ph);
            }
        }
        else {
            holder.songAlbum.setVisibility(View.VISIBLE);
            if (item.getContentType() == AgmoEnum.ContentType.COMPILATION.value()) {
                AgmoImageLoader.displayImage("", holder.songAlbum, R.drawable.compilation_light_ph);
            }
            else if (item.getContentType() == AgmoEnum.ContentType.PACKAGE.value()) {
                AgmoImageLoader.displayImage("", holder.songAlbum, R.drawable.package_light_ph);
            }
            else {
                // Other content without ring details has no picture to show, so the image is
                // removed from the layout.
                holder.songAlbum.setVisibility(View.GONE);
            }
        }

        holder.songTitle.setText(item.getToneName());

        holder.songArtist.setText(item.getSingerName());

        return view;
    }

    /**
     * Caches the three child views of one row, filled once by create.
     */
    static class ViewHolder {
        public ImageView songAlbum = null;
        public TextView songTitle = null;
        public TextView songArtist = null;

        private ViewHolder() {}

        public static ViewHolder create(View v) {
            final ViewHolder holder = new ViewHolder();
            holder.songAlbum = (ImageView) v.findViewById(R.id.song_album);
            holder.songTitle = (TextView) v.findViewById(R.id.song_title);
            holder.songArtist = (TextView) v.findViewById(R.id.song_artist);
            return holder;
        }
    }
}
