/*
 * Wires NotificationFragment's views from its inflated layout and routes list item clicks to
 * onNotificationClicked with just the position. Unbind nulls the fields, removes the click
 * listener and fails if it is called twice.
 */
package my.com.pelviza.android.callertune;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norrolor.widget.EndlessListView;

public class NotificationFragment_ViewBinding implements Unbinder {
  private NotificationFragment target;

  private View listView;

  public NotificationFragment_ViewBinding(final NotificationFragment target, View source) {
    this.target = target;

    // The list is looked up once and used both for the mList field and for the click listener; the
    // description string names both in the error that a missing id produces.
    View view = Utils.findRequiredView(source, android.R.id.list, "field 'mList' and method 'onNotificationClicked'");
    target.mList = Utils.castView(view, android.R.id.list, "field 'mList'", EndlessListView.class);
    // Kept so that unbind can remove the listener after the fragment's fields are cleared.
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onNotificationClicked(position);
      }
    });
    target.mEmpty = Utils.findRequiredViewAsType(source, android.R.id.empty, "field 'mEmpty'", TextView.class);
    target.mListContainer = Utils.findRequiredView(source, R.id.listContainer, "field 'mListContainer'");
    target.mProgressContainer = Utils.findRequiredViewAsType(source, R.id.progressContainer, "field 'mProgressContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    NotificationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind throw instead of touching the fragment again.
    this.target = null;

    target.mList = null;
    target.mEmpty = null;
    target.mListContainer = null;
    target.mProgressContainer = null;

    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;
  }
}
