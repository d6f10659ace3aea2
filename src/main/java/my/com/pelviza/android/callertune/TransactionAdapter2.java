/*
 * Shows transaction history in a RecyclerView, keeping entries in a SortedList ordered newest
 * first by operation time, whose batched callback forwards every change to this adapter. addAll
 * feeds whole pages in one batch. getItemViewType picks a song row or a plain text row per entry
 * and returns the layout id itself, so onCreateViewHolder inflates it directly. Song holders
 * extend text holders, so binding always fills the date and description, then adds image, title,
 * artist, id and price for song rows.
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

import java.util.List;

import my.com.pelviza.android.callertune.model.TransactionHistory;
import my.com.pelviza.android.util.AgmoImageLoader;
import my.com.pelviza.android.util.TimeUtil;

public class TransactionAdapter2 extends RecyclerView.Adapter<TransactionAdapter2.TextViewHolder> {

    private final LayoutInflater mInflater;
    /**
     * Owns the adapter's data; positions passed to the adapter methods index this sorted list.
     */
    private final SortedList<TransactionHistory> list;

    public TransactionAdapter2(Context context) {
        mInflater = LayoutInflater.from(context);
        // BatchedCallback holds back notifications between beginBatchedUpdates and
        // endBatchedUpdates so a page of inserts reaches the RecyclerView as fewer, merged
        // updates.
        list = new SortedList<>(TransactionHistory.class,
                new SortedList.BatchedCallback<TransactionHistory>(new SortedListAdapterCallback<TransactionHistory>(this) {
                    // newest first
                    @Override
                    public int compare(TransactionHistory o1, TransactionHistory o2) {
                        // Comparing o2 against o1 reverses the natural date order, which puts
                        // later times at lower positions.
                        return TimeUtil.getDate(o2.getOperTime()).compareTo(TimeUtil.getDate(o1.getOperTime()));
                    }

                    @Override
                    public boolean areItemsTheSame(TransactionHistory item1, TransactionHistory item2) {
                        // Items match on operation time, content and operation type, so two
                        // entries of the same time keep a row each.
                        return TimeUtil.getDate(item1.getOperTime()).equals(TimeUtil.getDate(item2.getOperTime()))
                                && TextUtils.equals(item1.getContentID(), item2.getContentID())
                                && TextUtils.equals(item1.getOperType(), item2.getOperType());
                    }

                    @Override
                    public boolean areContentsTheSame(TransactionHistory oldItem, TransactionHistory newItem) {
                        // A matching row is rebound only when time, content type or charged price
                        // differ; changes in other fields alone do not refresh it.
                        return TimeUtil.getDate(oldItem.getOperTime()).equals(TimeUtil.getDate(newItem.getOperTime()))
                                && TextUtils.equals(oldItem.getContentType(), newItem.getContentType())
                                && TextUtils.equals(oldItem.getChargedPrice(), newItem.getChargedPrice());
                    }
                }));
    }

    /**
     * Formats a price string held in the smallest unit: "0" becomes "-", "N/A" in any case becomes
     * the free label, and anything else gets "RM " and a dot before its last two characters, so
     * "150" gives "RM 150" then "RM 1.50".
     */
    private static String prettyMoney(Context context, String money) {
        StringBuilder sb = new StringBuilder();
        if ("0".equals(money)) {
            return "-";
        }
        else if ("N/A".equalsIgnoreCase(money)) {
            return context.getString(R.string.free);
        }
        else {
            sb.setLength(0);
            sb.append("RM ");
            sb.append(money);
            sb.insert(sb.length() - 2, ".");
            return sb.toString();
        }
    }

    /**
     * Each add is placed by the comparator; an entry that matches an existing one by
     * areItemsTheSame replaces it instead of adding a second row.
     */
    public void addAll(List<TransactionHistory> newItems) {
        int count = newItems.size();
        list.beginBatchedUpdates();
        for (int i = 0; i < count; i++) {
            list.add(newItems.get(i));
        }
        list.endBatchedUpdates();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The song layout is used when ring details exist, or when the entry has a non-single content
     * type plus a content id and name that are neither empty nor "N/A"; everything else is a text
     * row.
     */
    @Override
    public int getItemViewType(int position) {
        TransactionHistory history = list.get(position);

        if (history.getRingDetails() != null) {
            return R.layout.list_item_transaction_song;
        }
        else if (TextUtils.isEmpty(history.getContentType())
                || String.valueOf(AgmoEnum.ContentType.SINGLE.value()).equals(history.getContentType())
                || TextUtils.isEmpty(history.getContentID()) || history.getContentID().equals("N/A")
                || TextUtils.isEmpty(history.getContentName()) || history.getContentName().equals("N/A")) {
            return R.layout.list_item_transaction_text;
        }
        else {
            return R.layout.list_item_transaction_song;
        }
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is a layout resource id, so it can be inflated as is.
        View v = mInflater.inflate(viewType, parent, false);

        if (viewType == R.layout.list_item_transaction_song) {
            return new SongViewHolder(v);
        }
        else {
            return new TextViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, int position) {
        TransactionHistory item = list.get(position);

        holder.transactionDate.setText(TimeUtil.toDateTime(item.getOperTime()));
        holder.songTitle.setText(item.getOperDesc());

        if (holder instanceof SongViewHolder) {
            SongViewHolder songHolder = (SongViewHolder) holder;

            // Song rows show the operation description in the status view as well.
            songHolder.status.setText(item.getOperDesc());

            // Without ring details a null URL is passed, leaving the album-art placeholder.
            AgmoImageLoader.displayImage((item.getRingDetails() != null ?
                            item.getRingDetails().getPictureUrl() : null),
                    songHolder.songAlbum,
                    R.drawable.albumart_light_ph);

            // By the view-type rule, a song row with an empty content name can only come from an
            // entry with ring details, so the fallback name is always present here.
            if (TextUtils.isEmpty(item.getContentName())) {
                songHolder.songTitle.setText(item.getRingDetails().getName());
            }
            else {
                songHolder.songTitle.setText(item.getContentName());
            }

            if (item.getRingDetails() != null) {
                songHolder.songArtist.setText(item.getRingDetails().getSingerName());
            }
            else {
                // If the content type is not numeric, the preset 888 stays and is what convert
                // receives.
                int contentType = 888;
                try {
                    contentType = Integer.parseInt(item.getContentType());
                }
                catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                switch (AgmoEnum.ContentType.convert(contentType)) {
                    case PACKAGE:
                        songHolder.songArtist.setText(R.string.package_cap);
                        break;
                    case COMPILATION:
                        songHolder.songArtist.setText(R.string.compilation);
                        break;
                    // Promotions share the compilation label.
                    case PROMOTION:
                        songHolder.songArtist.setText(R.string.compilation);
                        break;
                    default:
                        songHolder.songArtist.setText(R.string.app_name);
                        break;
                }

            }

            songHolder.songId.setText("ID: " + item.getContentID());

            // The context comes from the bound view, since the adapter keeps none.
            songHolder.songPrice.setText(prettyMoney(songHolder.songPrice.getContext(), item.getChargedPrice()));
        }
    }

    /**
     * Adds the extra song-row views on top of the date and title found by the parent holder.
     */
    static class SongViewHolder extends TextViewHolder {
        public TextView status;
        public ImageView songAlbum;
        public TextView songArtist;
        public TextView songId;
        public TextView songPrice;

        public SongViewHolder(View v) {
            super(v);
            status = (TextView) v.findViewById(R.id.status);
            songAlbum = (ImageView) v.findViewById(R.id.song_album);
            songArtist = (TextView) v.findViewById(R.id.song_artist);
            songId = (TextView) v.findViewById(R.id.song_id);
            songPrice = (TextView) v.findViewById(R.id.song_price);
        }
    }

    /**
     * Holds the two views every row layout has; it is also the base type that binding checks
     * against.
     */
    static class TextViewHolder extends RecyclerView.ViewHolder {
        public TextView transactionDate;
        public TextView songTitle;

        public TextViewHolder(View v) {
            super(v);
            transactionDate = (TextView) v.findViewById(R.id.transaction_date);
            songTitle = (TextView) v.findViewById(R.id.song_title);
        }
    }
}
