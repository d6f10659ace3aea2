/*
 * Binds PromotionDetailActivity's four view fields and forwards list item clicks to its
 * onItemClick. The constructor finds each required view under the source view and casts it. unbind
 * nulls those fields and removes the click listener, and it can succeed only once per binding.
 */
package my.com.pelviza.android;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import my.com.pelviza.android.callertune.R;

public class PromotionDetailActivity_ViewBinding implements Unbinder {
  private PromotionDetailActivity target;

  private View listView;

  public PromotionDetailActivity_ViewBinding(PromotionDetailActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  public PromotionDetailActivity_ViewBinding(final PromotionDetailActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, android.R.id.list, "field 'mList' and method 'onItemClick'");
    target.mList = Utils.castView(view, android.R.id.list, "field 'mList'", ListView.class);
    // Keeps the list so that unbind can detach the click listener after the target's fields are
    // cleared.
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // The ListView is handed on as an AbsListView; the row id is dropped.
        target.onItemClick(Utils.castParam(parent, "onItemClick", 0, "onItemClick", 0, AbsListView.class), itemView, position);
      }
    });
    target.mEmpty = Utils.findRequiredViewAsType(source, android.R.id.empty, "field 'mEmpty'", TextView.class);
    target.mListContainer = Utils.findRequiredViewAsType(source, R.id.listContainer, "field 'mListContainer'", FrameLayout.class);
    target.mProgressContainer = Utils.findRequiredViewAsType(source, R.id.progressContainer, "field 'mProgressContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PromotionDetailActivity target = this.target;
    // A second unbind fails here because target was nulled by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mList = null;
    target.mEmpty = null;
    target.mListContainer = null;
    target.mProgressContainer = null;

    ((AdapterView<?>) listView).setOnItemClickListener(null);
    // Dropping the list reference means this binding no longer holds the view.
    listView = null;
  }
}
