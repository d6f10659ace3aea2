/*
 * Turns a tapped banner into navigation according to its action type. URL banners open a dialog
 * whose button leads to an app chooser for the link. Content and promotion banners start detail
 * activities. Home, promotions, compilations and package banners post a screen-change event on the
 * EventBus for a subscriber to act on. The banner's action content is trimmed once and reused as
 * the URL, the content id or the promotion id. An action type that matches no case does nothing.
 */
package my.com.pelviza.android.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.norrolor.AgmoEnum;

import de.greenrobot.event.EventBus;

import my.com.pelviza.android.PromotionDetailActivity;
import my.com.pelviza.android.callertune.ContentDetailActivity;
import my.com.pelviza.android.callertune.event.AppEvent;
import my.com.pelviza.android.callertune.model.Banner;

public class BannerHandler {

    public static void handle(final Activity activity, Banner banner) {
        // A null or empty action content is left as it is, and each branch that uses it checks for
        // emptiness again.
        String url = banner.getActionContent();
        if (!TextUtils.isEmpty(url))
            url = url.trim();
        switch (banner.getActionType()) {
            case AgmoEnum.BannerActionType.URL://Visit URL
                if (!TextUtils.isEmpty(url)) {
                    // Copied to a final local so the anonymous click listener can capture it,
                    // because url is reassigned above.
                    final String uri = url;
                    new AlertDialog.Builder(activity)
                            .setMessage(banner.getSubtitle())
                            .setTitle(banner.getTitle())
                            .setPositiveButton("Visit Website", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    final Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(uri));
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                    // The view intent is wrapped in a chooser so the user picks
                                    // which app opens the link; an empty URL shows no dialog at
                                    // all.
                                    Intent chooser = Intent.createChooser(i, null);
                                    activity.startActivity(chooser);
                                }
                            })
                            .setNegativeButton("Close", null)
                            .setCancelable(true)
                            .show();
                }
                break;
            case AgmoEnum.BannerActionType.HOME:

                // Navigation types post a fixed screen index (HOME 1, PROMOTIONS 2, COMPILATIONS
                // 3, PACKAGE 4) and return without starting any activity.
                EventBus.getDefault().post(new AppEvent.OnChangeScreen(1));
                return;
            case AgmoEnum.BannerActionType.PROMOTIONS:

                EventBus.getDefault().post(new AppEvent.OnChangeScreen(2));
                return;
            case AgmoEnum.BannerActionType.COMPILATIONS:

                EventBus.getDefault().post(new AppEvent.OnChangeScreen(3));
                return;
            case AgmoEnum.BannerActionType.PACKAGE:

                EventBus.getDefault().post(new AppEvent.OnChangeScreen(4));
                return;
            case AgmoEnum.BannerActionType.CONTENT://Local Content Detail
                if (!TextUtils.isEmpty(url)) {
                    // The trimmed content is passed as the content id string; an empty content
                    // starts nothing.
                    Intent intent = ContentDetailActivity.getIntent(activity, url);
                    activity.startActivity(intent);
                }
                break;
            case AgmoEnum.BannerActionType.PROMO://Local Promotion Detail
                // Content that is empty, not digits or too long for an id falls back to screen 2,
                // the same target as type 3.
                if (!TextUtils.isEmpty(url) && TextUtils.isDigitsOnly(url)) {
                    try {
                        // For example, "0042" parses to 42, but "99999999999999999999" passes
                        // isDigitsOnly and still overflows a long, so parseLong throws.
                        long id = Long.parseLong(url);
                        PromotionDetailActivity.show(activity, id, banner.getTitle());
                        return;
                    } catch (NumberFormatException ignored) {
                    }
                }
                EventBus.getDefault().post(new AppEvent.OnChangeScreen(2));
                return;
        }
    }
}
