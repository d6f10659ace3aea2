/*
 * Feeds tones to a RecyclerView, keeping them in a SortedList and adding one footer row after them
 * whenever at least one tone is present. Callers add pages with addAll, drop rows with remove or
 * clear, and read rows with getItem. The SortedList callback turns each change into RecyclerView
 * notifications, widened by one when the footer appears or goes away. Row view types are layout
 * ids, so onCreateViewHolder inflates the type directly. Taps on album art go to a shared play
 * listener that reads the tone from a view tag; taps elsewhere go to the listener set by
 * setOnItemClickListener.
 */
package my.com.pelviza.android.callertune;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import com.norrolor.AgmoEnum;

import de.greenrobot.event.EventBus;

import java.util.List;

import my.com.pelviza.android.callertune.event.OnSongEvent;
import my.com.pelviza.android.callertune.job.GetPreListenUrlJob;
import my.com.pelviza.android.callertune.model.Song;
import my.com.pelviza.android.callertune.model.Tone;
import my.com.pelviza.android.util.AgmoImageLoader;
import my.com.pelviza.android.util.PrefUtil;
import my.com.pelviza.android.util.TimeUtil;

public class MyTunesAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so one instance serves every row; it reads the tone that onBindViewHolder tags onto
     * the album art. A song with a non-empty preview URL plays at once. Otherwise, single-type
     * content queues a job to fetch the URL and posts a play event with the song as it stands, and
     * other types do nothing.
     */
    private static final View.OnClickListener play = v -> {
        // Allow view click if only log in
        if (PrefUtil.isLogin(v.getContext())) {
            final Tone tone = (Tone) v.getTag(R.id.song_album);
            final Song song = tone.getRingDetails();
            if (song != null && !TextUtils.isEmpty(song.getPreListenUrl())) {
                EventBus.getDefault().post(new OnSongEvent.onPlaySong(song));
            } else {
                // Obtain preview url using content id.
                if (tone.getContentType() == AgmoEnum.ContentType.SINGLE.value()) {
                    MyApplication.getInstance().getJobManager().addJobInBackground(new GetPreListenUrlJob(v.getContext(), tone));
                    EventBus.getDefault().post(new OnSongEvent.onPlaySong(song));
                }
            }
        } else
            LoginActivity.show(v.getContext());
    };

    public interface OnItemClickListener {
        void OnItemClick(final View view, final int pos);
    }

    /**
     * SortedList.clear reports through onRemoved, which also drops the footer once the size is
     * zero; notifyDataSetChanged then redraws everything.
     */
    public void clear(){
        list.clear();
        notifyDataSetChanged();
    }

    public MyTunesAdapter2(final Context c) {
        // Changes between beginBatchedUpdates and endBatchedUpdates are merged into fewer
        // notifications; others, such as a remove, notify at once. Order follows Tone.compareTo,
        // and identity is the content id. A changed update time rebinds the row.
        list = new SortedList<>(Tone.class, new SortedListAdapterCallback<Tone>(this) {

            @Override
            public int compare(Tone o1, Tone o2) {
                return o1.compareTo(o2);
            }

            @Override
            public boolean areItemsTheSame(Tone item1, Tone item2) {
                return item1.getContentId().equals(item2.getContentId());
            }

            @Override
            public boolean areContentsTheSame(Tone oldItem, Tone newItem) {
                return oldItem.getUpdateTime().equals(newItem.getUpdateTime());
            }

            // The footer comes with the first tones and goes with the last.
            @Override
            public void onInserted(int position, int count) {
                // Example: on an empty list a batch of 5 tones leaves size 5, equal to count 5, so
                // 6 rows are announced: the 5 tones and the footer. A later batch of 5 leaves size
                // 10, so only 5 are announced.
                super.onInserted(position, list.size() == count ? count + 1 : count);
            }

            @Override
            public void onRemoved(int position, int count) {
                // Example: removing the last tone leaves size 0, so 2 rows are announced as gone,
                // the tone and the footer; removing one of 3 announces just 1.
                super.onRemoved(position, list.size() == 0 ? count + 1 : count);
            }
        });
        mInflater = LayoutInflater.from(c);
    }

    private OnItemClickListener onItemClickListener;

    /**
     * Rebinds every row because each holder copies the listener in onBindViewHolder; without this,
     * rows already on screen would keep the old listener.
     */
    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        notifyDataSetChanged();
    }

    private final LayoutInflater mInflater;
    private final SortedList<Tone> list;

    public Tone getItem(final int pos) {
        return list.get(pos);
    }

    /**
     * The key tone carries only the content id. SortedList finds the row through compare and then
     * areItemsTheSame, and leaves the list unchanged if nothing matches.
     */
    public void remove(final String contentId) {
        Tone key = new Tone();
        key.setContentId(contentId);

        list.remove(key);
    }

    /**
     * Batching sends a page of inserts to the RecyclerView as merged notifications at
     * endBatchedUpdates. A tone matching, by content id, a row that compares equal replaces that
     * row instead of adding a second one.
     */
    public void addAll(final List<Tone> list) {
        final int size = list.size();
        this.list.beginBatchedUpdates();
        for (int i = 0; i < size; i++) {
            this.list.add(list.get(i));
        }
        this.list.endBatchedUpdates();
    }

    @Override
    public int getItemViewType(int position) {
        // The index one past the last tone is the footer: with 3 tones, position 3 gets the footer
        // layout.
        if (list.size() == position)
            return R.layout.list_item_my_tunes_footer;

        return R.layout.list_item_my_tunes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(viewType, parent, false);

        if (viewType == R.layout.list_item_my_tunes) {
            // The play listener is attached once per holder and finds the current tone through the
            // tag that each bind refreshes.
            ViewHolder holder = new ViewHolder(v);
            // Trick. Use albumArt to attach view action.
            holder.albumArt.setOnClickListener(play);
            return holder;
        }

        return new FooterViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Footer holders have nothing to bind.
        if (holder instanceof ViewHolder) {
            final ViewHolder h = (ViewHolder) holder;
            final Tone tone = list.get(position);
            final Song song = tone.getRingDetails();
            String url = null;
            if (song != null) {
                url = song.getPictureUrl();
            }

            // Compilation and package tones always show their own placeholder with no URL; other
            // types load the song's picture, falling back to the album placeholder when there is
            // no song.
            if (tone.getContentType() == AgmoEnum.ContentType.COMPILATION.value())
                AgmoImageLoader.displayImage(null, h.albumArt, R.drawable.compilation_light_ph);
            else if (tone.getContentType() == AgmoEnum.ContentType.PACKAGE.value())
                AgmoImageLoader.displayImage(null, h.albumArt, R.drawable.package_light_ph);
            else
                AgmoImageLoader.displayImage(url, h.albumArt, R.drawable.albumart_light_ph);

            // The static play listener reads this tag, so it must be reset on every bind of a
            // recycled holder.
            h.albumArt.setTag(R.id.song_album, tone);
            h.title.setText(tone.getToneName());
            h.artist.setText(tone.getSingerName());

            // With no suspend date, the next renewal date shows in blue; any suspend date replaces
            // it with the suspended label in red.
            if (TextUtils.isEmpty(tone.getSuspendDate())) {
                h.renewalDate.setTextColor(h.renewalDate.getContext().getResources().getColor(R.color.blue));

                h.renewalDate.setText(TimeUtil.toShortDate(tone.getNextRenewalDate()));
            } else {
                h.renewalDate.setTextColor(h.renewalDate.getContext().getResources().getColor(R.color.red));

                h.renewalDate.setText(R.string.suspended);
            }

            // Copied on each bind so the rebinding done by setOnItemClickListener reaches every
            // visible row.
            h.clickListener = onItemClickListener;
        }
    }

    @Override
    public int getItemCount() {
        // No footer on an empty list, so an empty list shows no rows at all.
        if (list.size() == 0)
            return 0;

        return list.size() + 1;
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        OnItemClickListener clickListener;
        ImageView albumArt = null;
        TextView title = null;
        TextView artist = null;
        TextView renewalDate = null;

        public ViewHolder(View v) {
            super(v);
            albumArt = (ImageView) v.findViewById(R.id.song_album);
            title = (TextView) v.findViewById(R.id.song_title);
            artist = (TextView) v.findViewById(R.id.song_artist);
            renewalDate = (TextView) v.findViewById(R.id.renewal_date);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be -1 while a layout is pending, and the listener receives it
            // unchanged.
            if (clickListener != null)
                clickListener.OnItemClick(v, getAdapterPosition());
        }
    }
}
