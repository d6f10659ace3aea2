/*
 * Assigns MyTunesFragment2's annotated fields from views in its inflated layout, and nulls them
 * again on unbind.
 */
package my.com.pelviza.android.callertune;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norrolor.widget.EmptyRecyclerView;

public class MyTunesFragment2_ViewBinding implements Unbinder {
    private MyTunesFragment2 target;

    @UiThread
    public MyTunesFragment2_ViewBinding(MyTunesFragment2 target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has the wrong type, naming the field
        // in the message.
        target.mList = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mList'", EmptyRecyclerView.class);
        target.mEmpty = Utils.findRequiredViewAsType(source, android.R.id.empty, "field 'mEmpty'", TextView.class);
        target.mListContainer = Utils.findRequiredView(source, R.id.listContainer, "field 'mListContainer'");
        target.mProgressContainer = Utils.findRequiredView(source, R.id.progressContainer, "field 'mProgressContainer'");
    }

    @Override
    @CallSuper
    public void unbind() {
        MyTunesFragment2 target = this.target;
        // A second unbind throws instead of clearing again. The target is nulled first, so the
        // binding drops its reference to the fragment.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mList = null;
        target.mEmpty = null;
        target.mListContainer = null;
        target.mProgressContainer = null;
    }
}
