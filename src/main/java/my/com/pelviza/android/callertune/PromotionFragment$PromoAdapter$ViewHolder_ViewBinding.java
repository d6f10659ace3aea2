/*
 * Binds the image, title, description and tag views of a promotion row to PromoAdapter.ViewHolder,
 * looking each up once by id, and nulls them again on unbind.
 */
package my.com.pelviza.android.callertune;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norrolor.widget.ScaleImageView;

public class PromotionFragment$PromoAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PromotionFragment.PromoAdapter.ViewHolder target;

  public PromotionFragment$PromoAdapter$ViewHolder_ViewBinding(
      PromotionFragment.PromoAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup fails with the quoted field name if the row layout lacks the id or the view
    // found there has another type.
    target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ScaleImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mDesc = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDesc'", TextView.class);
    target.mTag = Utils.findRequiredViewAsType(source, R.id.tag, "field 'mTag'", TextView.class);
  }

  @Override
  public void unbind() {
    PromotionFragment.PromoAdapter.ViewHolder target = this.target;
    // A second unbind throws because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImage = null;
    target.mTitle = null;
    target.mDesc = null;
    target.mTag = null;
  }
}
