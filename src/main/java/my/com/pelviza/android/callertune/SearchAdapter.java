/*
 * Binds search results, a list of Content, to rows of the list_item_my_tunes layout, with the
 * renewal date hidden. The constructor hands the same list to ArrayAdapter, so addAll and getList
 * work on the adapter's own items. getView reuses rows through a ViewHolder kept as the view's tag
 * and fills the album image, title and singer from each item.
 */
package my.com.pelviza.android.callertune;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import my.com.pelviza.android.callertune.model.Content;
import my.com.pelviza.android.callertune.model.Song;
import my.com.pelviza.android.util.AgmoImageLoader;

public class SearchAdapter extends ArrayAdapter<Content> {
    private final List<Content> list;
    private final LayoutInflater mInflater;

    public SearchAdapter(Context context, List<Content> list) {
        // The list passed in becomes the adapter's items as well as the list field, so it must be
        // mutable for addAll to work.
        super(context, 0, list);

        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Appends without notifying the view; the caller must call notifyDataSetChanged afterwards, as
     * SearchActivity does.
     */
    public void addAll(List<Content> objects) {
        list.addAll(objects);
    }

    public List<Content> getList() {
        return list;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // reuse views
        if (view == null) {
            view = mInflater.inflate(R.layout.list_item_my_tunes, parent, false);
            // configure view holder
            viewHolder = ViewHolder.create(view);
            // The renewal date is hidden once, when the row is inflated; recycled rows keep that
            // state.
            viewHolder.renewalDate.setVisibility(View.GONE);
            view.setTag(viewHolder);
        } else {
            // view holder pattern
            viewHolder = (ViewHolder) view.getTag();
        }

        Content item = getItem(position);
        Song ringDetails = item.getRingDetails();
        String pictureUrl = null;
        // The artist is cleared before each bind so a recycled row does not keep a previous singer
        // when the item has no ring details; in that case the picture URL stays null.
        viewHolder.songArtist.setText(null);
        if (ringDetails != null) {
            pictureUrl = ringDetails.getPictureUrl();
            viewHolder.songArtist.setText(ringDetails.getSingerName());
        }

        AgmoImageLoader.displayImage(pictureUrl,
                viewHolder.songAlbum, R.drawable.albumart_light_ph);

        viewHolder.songTitle.setText(item.getContentName());

        return view;
    }

    /**
     * Holds a row's child views and is stored as its tag, so the findViewById lookups run once per
     * inflated row.
     */
    static class ViewHolder {
        public View rootView;
        public ImageView songAlbum = null;
        public TextView songTitle = null;
        public TextView songArtist = null;
        public TextView renewalDate = null;

        private ViewHolder() {
        }

        public static ViewHolder create(View rootView) {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.rootView = rootView;
            viewHolder.songAlbum = (ImageView) rootView.findViewById(R.id.song_album);
            viewHolder.songTitle = (TextView) rootView.findViewById(R.id.song_title);
            viewHolder.songArtist = (TextView) rootView.findViewById(R.id.song_artist);
            viewHolder.renewalDate = (TextView) rootView.findViewById(R.id.renewal_date);
            return viewHolder;
        }
    }
}
