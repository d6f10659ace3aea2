/*
 * Fills a list with Notification rows. Items are added in bulk, and each row view is inflated once
 * and then reused through a ViewHolder kept in its tag. Each bind shows the title and a time
 * relative to now, coloured by whether the item has been read.
 */
package my.com.pelviza.android.callertune;

import android.content.Context;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Collection;

import my.com.pelviza.android.callertune.model.Notification;

import org.joda.time.DateTime;

public class NotificationAdapter
        extends ArrayAdapter<Notification> {

    private LayoutInflater mInflater;

    public NotificationAdapter(Context context) {
        super(context, 0);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public void addAll(Collection<? extends Notification> collection) {
        // ArrayAdapter.addAll exists only from Honeycomb on, so older devices add the items one by
        // one with change notification paused, then notify once instead of once per item.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            Notification[] items = collection.toArray(new Notification[collection.size()]);
            setNotifyOnChange(false);
            for (Notification item : items) {
                add(item);
            }
            setNotifyOnChange(true);

            notifyDataSetChanged();
        } else {
            super.addAll(collection);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row, so a new one is inflated and its
        // holder is stored as the tag that later reuses read back.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_notification, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Notification item = getItem(position);

        holder.mUser.setText(item.getTitle());
        // The span runs from the item's creation time to the current time, with abbreviated units.
        holder.mTime.setText(
                DateUtils.getRelativeTimeSpanString(item.getCreateDate().getMillis(),
                        new DateTime().getMillis(),
                        DateUtils.FORMAT_ABBREV_ALL));


        // Both branches set both colours because rows are reused; dropping one would leave a
        // recycled row with the previous item's colours.
        if (item.isRead()) {
            holder.mUser.setTextColor(0xFF808080);
            holder.mTime.setTextColor(0xFFb3b3b3);
        } else {
            holder.mUser.setTextColor(0xFF1a1a1a);
            holder.mTime.setTextColor(getContext().getResources().getColor(R.color.blue));
        }

        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.user)
        TextView mUser;
        @BindView(R.id.time)
        TextView mTime;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
