/*
 * Binds AccountFragment's four view fields and routes clicks on the submit button to
 * onLogoutClick. unbind nulls the fields and removes the listener, and it throws if it is called a
 * second time.
 */
package my.com.pelviza.android.callertune;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norrolor.widget.PlayerWidget;
import com.google.android.material.tabs.TabLayout;

public class AccountFragment_ViewBinding implements Unbinder {
  private AccountFragment target;

  private View submitView;

  public AccountFragment_ViewBinding(final AccountFragment target, View source) {
    this.target = target;

    View view;
    target.mContactNumber = Utils.findRequiredViewAsType(source, R.id.contact_number, "field 'mContactNumber'", TextView.class);
    target.mTabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabs'", TabLayout.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
    target.mPlayer = Utils.findRequiredViewAsType(source, R.id.player, "field 'mPlayer'", PlayerWidget.class);
    // Looks up the submit view only to attach the click handler; it is not stored in any fragment
    // field.
    view = Utils.findRequiredView(source, R.id.submit, "method 'onLogoutClick'");
    submitView = view;
    // DebouncingOnClickListener ignores rapid repeat taps, so a quick double tap does not stack
    // two logout dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLogoutClick();
      }
    });
  }

  @Override
  public void unbind() {
    AccountFragment target = this.target;
    // The first unbind nulls target, so any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContactNumber = null;
    target.mTabs = null;
    target.mPager = null;
    target.mPlayer = null;

    // Removing the listener stops the button from keeping a reference to the fragment.
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
