/*
 * Lists user groups by calling name, with a delete control on each row that appears only in edit
 * mode. enableEditMode sets the flag and redraws. getView then slides a reused row's control in or
 * out when its visibility does not match the mode. A delete click slides the row out, then removes
 * the group and posts a group-deselected event on EventBus. Each delete control's tag holds the
 * group of the row it is bound to.
 */
package my.com.pelviza.android.callertune;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.Collection;
import java.util.List;

import my.com.pelviza.android.callertune.event.OnTimeZoneEvent;
import my.com.pelviza.android.callertune.model.UserGroup;

public class TimeZoneDetailAdapter extends ArrayAdapter<UserGroup> {

	private final List<UserGroup> list;
	private final LayoutInflater mInflater;
	/**
	 * All rows' delete controls share one slide-out and one slide-in instance; the slide-in
	 * overshoots its end before settling.
	 */
	private final Animation slideOut;
	private final Animation slideIn;
	private boolean editMode;

	public TimeZoneDetailAdapter(Context context, List<UserGroup> objects) {
		super(context, 0, objects);
		list = objects;
		mInflater = LayoutInflater.from(context);

		slideOut = AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right);

		slideIn = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
		slideIn.setInterpolator(new OvershootInterpolator());
	}

	/**
	 * Returns the backing list itself, so edits made through it reach the adapter but are not
	 * shown until it is notified.
	 */
	public List<UserGroup> getList() {
		return list;
	}

	/**
	 * Redraws the visible rows so getView can move each delete control into the new mode.
	 */
	public void enableEditMode(boolean enable) {
		this.editMode = enable;
		notifyDataSetChanged();
	}
	@Override
	public void addAll(Collection<? extends UserGroup> collection) {
		// ArrayAdapter.addAll(Collection) exists only from Honeycomb; before that the backing list
		// is extended and the change is reported by hand.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			list.addAll(collection);
			notifyDataSetChanged();
		} else {
			super.addAll(collection);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_timezone_detail_group, parent, false);

			holder = ViewHolder.create(convertView);
			holder.delete.setOnClickListener(clickListener);
			convertView.setTag(holder);

			// A newly inflated row takes the mode's visibility at once, so the check below finds
			// it already matching and no animation runs.
			if (editMode) {
				if (holder.delete.getVisibility() != View.VISIBLE) {
					holder.delete.setVisibility(View.VISIBLE);
				}
			} else {
				holder.delete.setVisibility(View.GONE);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reused rows animate only when the mode changes: showing slides in and hiding slides out.
		if (editMode) {
			if (holder.delete.getVisibility() != View.VISIBLE) {
				holder.delete.startAnimation(slideIn);
				holder.delete.setVisibility(View.VISIBLE);
			}
		} else {
			if (holder.delete.getVisibility() == View.VISIBLE) {
				holder.delete.setVisibility(View.GONE);
				holder.delete.startAnimation(slideOut);
			}
		}

		// Clears any animation left on a reused row so the row is drawn at rest.
		holder.rootView.clearAnimation();

		final UserGroup group = getItem(position);

		holder.groupName.setText(group.getCallingName());

		// Reset on every bind so a reused row's delete control always refers to the group now
		// shown.
		holder.delete.setTag(group);

		return convertView;
	}

	static class ViewHolder {
		public View rootView;
		public TextView groupName = null;
		public View delete;

		private ViewHolder() {}

		public static ViewHolder create(View root) {
			ViewHolder holder = new ViewHolder();

			holder.rootView = root;
			holder.groupName = (TextView) root.findViewById(R.id.group_name);
			holder.delete = root.findViewById(R.id.delete);

			return holder;
		}
	}

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			final UserGroup group = (UserGroup) v.getTag();
			// Removal and the deselect event wait until the slide-out ends, so the row is not
			// dropped mid-animation. Each row slides out on its own animation, so another row's
			// delete does not replace this listener, nor does the delete controls' slide-out run it.
			final Animation slideOut = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.slide_out_right);
			slideOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					remove(group);

					EventBus.getDefault().post(new OnTimeZoneEvent.onGroupDeselected(group));
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});

			((View) v.getParent()).startAnimation(slideOut);
		}
	};
}
