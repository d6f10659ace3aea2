/*
 * Lists user groups, showing each group's calling name next to a placeholder album image. addAll
 * merges new groups with the current ones through a HashSet. Items that are equal under
 * UserGroup's equals and hashCode therefore appear once, in the set's iteration order rather than
 * insertion order.
 */
package my.com.pelviza.android.callertune;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import my.com.pelviza.android.callertune.model.UserGroup;
import my.com.pelviza.android.util.AgmoImageLoader;

public class MyGroupAdapter extends ArrayAdapter<UserGroup> {
	/**
	 * The same list handed to ArrayAdapter, so the older-platform branch of addAll can edit it
	 * directly.
	 */
	private final List<UserGroup> list;
	private final LayoutInflater mInflater;

	public MyGroupAdapter(Context context, List<UserGroup> objects) {
		super(context, 0, objects);
		this.list = objects;
		mInflater = LayoutInflater.from(context);
	}

	static class ViewHolder {
		public View rootView;
		public ImageView songAlbum = null;
		public TextView groupName = null;
		public TextView groupCount = null;

		private ViewHolder() {
		}

		public static ViewHolder create(View rootView) {
			ViewHolder holder = new ViewHolder();
			holder.rootView = rootView;
			holder.songAlbum = (ImageView) rootView.findViewById(R.id.song_album);
			holder.groupName = (TextView) rootView.findViewById(R.id.group_name);
			holder.groupCount = (TextView) rootView.findViewById(R.id.group_count);
			return holder;
		}
	}

	@Override
	public void addAll(Collection<? extends UserGroup> collection) {
		// Copying into the set first keeps the existing entries when the list is cleared below.
		Set<UserGroup> set = new HashSet<UserGroup>(list);
		set.addAll(collection);
		// Before Honeycomb ArrayAdapter has no addAll, so the list is rebuilt by hand and the
		// change announced; later versions go through the adapter's own clear and addAll.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			list.clear();
			list.addAll(set);
			notifyDataSetChanged();
			return;
		}
		super.clear();
		super.addAll(set);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			View v = mInflater.inflate(R.layout.list_item_my_group, parent, false);
			holder = ViewHolder.create(v);
			// The count label is hidden once, when the row is inflated, and recycled rows keep
			// that state.
			holder.groupCount.setVisibility(View.GONE);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserGroup group = getItem(position);

		// Always passes a null image source together with the placeholder drawable.
		AgmoImageLoader.displayImage(null, holder.songAlbum, R.drawable.albumart_light_ph);

		holder.groupName.setText(group.getCallingName());
		return holder.rootView;
	}
}
