/*
 * Loads image URIs into an ImageView through the shared Universal Image Loader instance. The
 * view's tag remembers the last URI, so a repeat call with the same URI skips reloading, and an
 * empty URI shows a fallback drawable instead.
 */
package my.com.pelviza.android.util;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.nostra13.universalimageloader.core.ImageLoader;

public class AgmoImageLoader {


    public static final void displayImage(String uri, ImageView view, @DrawableRes int errorImg) {
        if (TextUtils.isEmpty(uri)) {
            view.setImageDrawable(view.getResources().getDrawable(errorImg));
            // Clearing the tag makes the next non-empty URI load, even if it matches the URI that
            // was shown before the fallback.
            view.setTag(null);
        } else
            displayImage(uri, view);
    }


    public static final void displayImage(String uri, ImageView view) {
        final String tag = (String) view.getTag();
        if (tag == null || !tag.equals(uri)) {
            ImageLoader.getInstance()
                    .displayImage(uri, view);
            view.setTag(uri);
        }
    }
}
