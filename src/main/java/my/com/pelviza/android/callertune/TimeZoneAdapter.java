/*
 * Lists tone settings, and each row shows artwork, title and singer from the setting's ring
 * details plus its start and end hours. addAll merges new items with the existing ones through a
 * HashSet, so items that are equal by ToneSetting's equals and hashCode appear once. The merged
 * order follows the set, not the order of insertion. getView reuses rows through a ViewHolder kept
 * in the view's tag.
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

import com.norrolor.AgmoEnum;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import my.com.pelviza.android.callertune.model.Song;
import my.com.pelviza.android.callertune.model.ToneSetting;
import my.com.pelviza.android.util.AgmoImageLoader;

public class TimeZoneAdapter extends ArrayAdapter<ToneSetting> {

	private final List<ToneSetting> list;
	private final LayoutInflater mInflater;

	public TimeZoneAdapter(Context context, List<ToneSetting> objects) {
		super(context, 0, objects);
		// Kept because it is the same list the base adapter stores, and addAll edits it directly
		// on older platforms.
		list = objects;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public void addAll(Collection<? extends ToneSetting> collection) {
		// The set is copied before clearing, because clearing empties this same list and the old
		// items would be lost.
		HashSet<ToneSetting> mySet = new HashSet<>(list);
		mySet.addAll(collection);

		// ArrayAdapter.addAll(Collection) exists only from Honeycomb, so older platforms edit the
		// backing list and notify by hand.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			list.clear();
			list.addAll(mySet);
			notifyDataSetChanged();
		} else {
			super.clear();
			super.addAll(mySet);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			// A row is inflated only when there is no view to reuse; the holder saves the view
			// lookups on each later bind.
			convertView = mInflater.inflate(R.layout.list_item_my_tunes, parent, false);

			holder = ViewHolder.create(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ToneSetting toneSetting = getItem(position);

		Song song = toneSetting.getRingDetails();
		if (song != null) {
			// Compilation and package rows always show their own placeholder with an empty URL,
			// never the song picture.
			if (toneSetting.getContentType() == AgmoEnum.ContentType.COMPILATION.value()) {
				AgmoImageLoader.displayImage("", holder.songAlbum, R.drawable.compilation_light_ph); // Set image to null first to avoid previous image to be duplicated.
			} else if (toneSetting.getContentType() == AgmoEnum.ContentType.PACKAGE.value()) {
				AgmoImageLoader.displayImage("", holder.songAlbum, R.drawable.package_light_ph); // Set image to null first to avoid previous image to be duplicated.
			} else {
				AgmoImageLoader.displayImage(song.getPictureUrl(), holder.songAlbum, R.drawable.albumart_light_ph);
			}

			holder.songTitle.setText(song.getName());
			holder.songArtist.setText(song.getSingerName());

		} else {
			// Without song details a recycled row shows no song rather than the previous one.
			AgmoImageLoader.displayImage(null, holder.songAlbum, R.drawable.albumart_light_ph);
			holder.songTitle.setText(null);
			holder.songArtist.setText(null);
		}

		// Hours are not padded, so start 9 and end 17 give "9:00 - 17:00", and a start of 7 gives
		// "7:00".
		holder.renewalDate.setText(toneSetting.getStartHour() + ":00 - " + toneSetting.getEndHour() + ":00");

		return holder.rootView;
	}

	static class ViewHolder {
		public View rootView;
		public ImageView songAlbum = null;
		public TextView songTitle = null;
		public TextView songArtist = null;
		public TextView renewalDate = null;

		private ViewHolder() {}

		public static ViewHolder create(View root) {
			ViewHolder holder = new ViewHolder();

			holder.rootView = root;
			holder.songAlbum = (ImageView) root.findViewById(R.id.song_album);
			holder.songTitle = (TextView) root.findViewById(R.id.song_title);
			holder.songArtist = (TextView) root.findViewById(R.id.song_artist);
			holder.renewalDate = (TextView) root.findViewById(R.id.renewal_date);

			return holder;
		}
	}

}
