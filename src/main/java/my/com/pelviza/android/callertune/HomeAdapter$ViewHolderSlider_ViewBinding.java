/*
 * Binds the slider and page indicator of a HomeAdapter banner row holder by looking each up by id
 * in the row view, and clears both fields again on unbind.
 */
package my.com.pelviza.android.callertune;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;

public class HomeAdapter$ViewHolderSlider_ViewBinding implements Unbinder {
  private HomeAdapter.ViewHolderSlider target;

  public HomeAdapter$ViewHolderSlider_ViewBinding(HomeAdapter.ViewHolderSlider target, View source) {
    this.target = target;

    target.slider = Utils.findRequiredViewAsType(source, R.id.slider, "field 'slider'", SliderLayout.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", PagerIndicator.class);
  }

  @Override
  public void unbind() {
    HomeAdapter.ViewHolderSlider target = this.target;
    // A second unbind throws, because the first one has already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.slider = null;
    target.indicator = null;
  }
}
