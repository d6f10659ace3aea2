/*
 * Fills the fragment's four bound view fields from the inflated layout, each lookup requiring the
 * view to exist with the expected type, and clears all four again on unbind.
 */
package my.com.pelviza.android.callertune;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norrolor.widget.EmptyRecyclerView;

public class TransactionFragment2_ViewBinding implements Unbinder {
  private TransactionFragment2 target;

  public TransactionFragment2_ViewBinding(TransactionFragment2 target, View source) {
    this.target = target;

    target.mList = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mList'", EmptyRecyclerView.class);
    target.mEmpty = Utils.findRequiredViewAsType(source, android.R.id.empty, "field 'mEmpty'", TextView.class);
    target.mListContainer = Utils.findRequiredView(source, R.id.listContainer, "field 'mListContainer'");
    target.mProgressContainer = Utils.findRequiredView(source, R.id.progressContainer, "field 'mProgressContainer'");
  }

  @Override
  public void unbind() {
    TransactionFragment2 target = this.target;
    // target is cleared just below, so a second unbind on the same binding throws instead of
    // repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mList = null;
    target.mEmpty = null;
    target.mListContainer = null;
    target.mProgressContainer = null;
  }
}
