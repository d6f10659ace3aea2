/*
 * Builds the text and links the app shares for one piece of content or for a ranked list. Every
 * link is a page under HOST. The resolve methods pick a link or a message from the content type,
 * and for lists also from the rank type. The get...ShareString methods fill string resources
 * through Context.getString with a title, a singer or a link. For each content and rank pair, the
 * list text embeds the same link that resolveContentListShareURL returns, so the text and the link
 * a caller sends agree.
 */
package my.com.pelviza.android.util;

import android.content.Context;
import android.text.TextUtils;

import com.norrolor.AgmoEnum;
import com.norrolor.PriorityShareDialog;

import java.util.ArrayList;
import java.util.List;

import my.com.pelviza.android.callertune.R;
import my.com.pelviza.android.callertune.model.Content;
import my.com.pelviza.android.callertune.model.Song;

public class ShareUtil {

    /**
     * Shared prefix for every deeplink below, so changing it moves all share links at once.
     */
    private static final String HOST = "https://preview.example/webpreview/";
    public static final String CT_IMAGE_URL = "https://storage.example/000/ct_logo.png";
    /**
     * Serves both as the link for a single item and as the link inside the singles share text, so
     * the two always match.
     */
    public static final String DEEPLINK_URL = HOST + "callertunes/home.html";
    public static final String DEEPLINK_PROMO = HOST + "callertunes/promotions.html";

    public static final String DEEPLINK_HOME_TOP = HOST + "callertunes/home-top.html";
    public static final String DEEPLINK_HOME_NEW = HOST + "callertunes/home-new.html";
    public static final String DEEPLINK_HOME_RECOMMENDED = HOST + "callertunes/home-recommended.html";

    public static final String DEEPLINK_COMPILATION = HOST + "callertunes/compilations.html";
    public static final String DEEPLINK_COMPILATION_TOP = HOST + "callertunes/compilations-top.html";
    public static final String DEEPLINK_COMPILATION_NEW = HOST + "callertunes/compilations-new.html";
    public static final String DEEPLINK_COMPILATION_RECOMMENDED = HOST + "callertunes/compilations-recommended.html";

    public static final String DEEPLINK_PACKAGES = HOST + "callertunes/djpackages.html";
    public static final String DEEPLINK_PACKAGES_TOP = HOST + "callertunes/djpackages-top.html";
    public static final String DEEPLINK_PACKAGES_NEW = HOST + "callertunes/djpackages-new.html";
    public static final String DEEPLINK_PACKAGES_RECOMMENDED = HOST + "callertunes/djpackages-recommended.html";

    /**
     * Returns a new one-entry list on each call, so a caller may add to it without affecting other
     * callers. The entry carries a label and an app package string, and its other two constructor
     * arguments are null.
     */
    public static List<PriorityShareDialog.Entry> getCustomList() {
        List<PriorityShareDialog.Entry> customList = new ArrayList<>();
        PriorityShareDialog.Entry entry = new PriorityShareDialog.Entry("Facebook", null, "com.facebook.katana", null);
        customList.add(entry);
        return customList;
    }

    /**
     * A single uses its title and singer, while a package or a compilation uses only its title.
     * Any content type not listed here yields an empty string.
     */
    public static String resolveContentTypeShareString(Context context, AgmoEnum.ContentType contentType, Content content) {
        switch (contentType) {
            case SINGLE:
                // The singer stays empty when the content has no ring details or the singer name
                // is null or empty, so the format fills the singer slot with an empty string
                // instead of the text null.
                String singer = "";
                Song song = content.getRingDetails();
                if (song != null && !TextUtils.isEmpty(song.getSingerName()))
                    singer = song.getSingerName();
                return getSinglesShareString(context, content.getContentName(), singer);
            case PACKAGE:
                return getPackagesShareString(context, content.getContentName());
            case COMPILATION:
                return getCompilationsShareString(context, content.getContentName());
        }
        return "";
    }

    /**
     * Returns the link embedded by resolveContentTypeShareString for the same type. A single maps
     * to the home page link, not to a link for that item.
     */
    public static String resolveContentTypeShareURL(Context context, AgmoEnum.ContentType contentType, Content content) {
        switch (contentType) {
            case SINGLE:
                return DEEPLINK_URL;
            case PACKAGE:
                return DEEPLINK_PACKAGES;
            case COMPILATION:
                return DEEPLINK_COMPILATION;
        }
        return "";
    }

    /**
     * Works in two levels: the content type picks the family of links (home, packages or
     * compilations), and the rank type picks the top, new or recommended variant, which is then
     * embedded in the matching message. Example: PACKAGE with NEW formats share_playlist_new with
     * DEEPLINK_PACKAGES_NEW.
     */
    public static String resolveContentListShareString(Context context, AgmoEnum.RankType rankType, AgmoEnum.ContentType contentType) {
        switch (contentType) {
            case SINGLE:
                switch (rankType) {
                    case TOP:
                        return getTopShareString(context, DEEPLINK_HOME_TOP);
                    case NEW:
                        return getNewReleasesShareString(context, DEEPLINK_HOME_NEW);
                    case RECOMMENDED:
                        return getRecommendedShareString(context, DEEPLINK_HOME_RECOMMENDED);
                }
                // Returning here for an unhandled rank type stops control from falling through
                // into the PACKAGE case below.
                return "";
            case PACKAGE:
                switch (rankType) {
                    case TOP:
                        return getTopShareString(context, DEEPLINK_PACKAGES_TOP);
                    case NEW:
                        return getNewReleasesShareString(context, DEEPLINK_PACKAGES_NEW);
                    case RECOMMENDED:
                        return getRecommendedShareString(context, DEEPLINK_PACKAGES_RECOMMENDED);
                }
                // Same guard, this time against falling through into the COMPILATION case.
                return "";
            case COMPILATION:
                switch (rankType) {
                    case TOP:
                        return getTopShareString(context, DEEPLINK_COMPILATION_TOP);
                    case NEW:
                        return getNewReleasesShareString(context, DEEPLINK_COMPILATION_NEW);
                    case RECOMMENDED:
                        return getRecommendedShareString(context, DEEPLINK_COMPILATION_RECOMMENDED);
                }
                return "";
        }
        return "";
    }

    /**
     * Mirrors resolveContentListShareString case by case, so for any content and rank pair the
     * link returned here equals the one embedded in that text. Any change to one method must be
     * copied to the other.
     */
    public static String resolveContentListShareURL(Context context, AgmoEnum.RankType rankType, AgmoEnum.ContentType contentType) {
        switch (contentType) {
            case SINGLE:
                switch (rankType) {
                    case TOP:
                        return DEEPLINK_HOME_TOP;
                    case NEW:
                        return DEEPLINK_HOME_NEW;
                    case RECOMMENDED:
                        return DEEPLINK_HOME_RECOMMENDED;
                }
                // Stops fall-through into the PACKAGE case when the rank type is not handled, as
                // in the text method.
                return "";
            case PACKAGE:
                switch (rankType) {
                    case TOP:
                        return DEEPLINK_PACKAGES_TOP;
                    case NEW:
                        return DEEPLINK_PACKAGES_NEW;
                    case RECOMMENDED:
                        return DEEPLINK_PACKAGES_RECOMMENDED;
                }
                return "";
            case COMPILATION:
                switch (rankType) {
                    case TOP:
                        return DEEPLINK_COMPILATION_TOP;
                    case NEW:
                        return DEEPLINK_COMPILATION_NEW;
                    case RECOMMENDED:
                        return DEEPLINK_COMPILATION_RECOMMENDED;
                }
                return "";
        }
        return "";
    }

    /**
     * Fills the promo resource with the title first and the promotions link second, so the
     * resource's placeholders must follow that order.
     */
    public static String getPromotionShareString(Context context, String promoTitle) {
        return context.getString(R.string.share_promo, promoTitle, DEEPLINK_PROMO);
    }

    /**
     * The three list messages take only a link, which the caller passes in, so one wording serves
     * home, package and compilation lists.
     */
    public static String getNewReleasesShareString(Context context, String finalURL) {
        return context.getString(R.string.share_playlist_new, finalURL);
    }

    public static String getTopShareString(Context context, String finalURL) {
        return context.getString(R.string.share_playlist_top, finalURL);
    }

    public static String getRecommendedShareString(Context context, String finalURL) {
        return context.getString(R.string.share_playlist_recommended, finalURL);
    }

    /**
     * Arguments go in the order title, singer, home link, and the share_singles placeholders must
     * follow that order.
     */
    public static String getSinglesShareString(Context context, String contentTitle, String contentSinger) {
        return context.getString(R.string.share_singles, contentTitle, contentSinger, DEEPLINK_URL);
    }

    /**
     * The compilation and package messages always embed the section's main link, never a top, new
     * or recommended variant.
     */
    public static String getCompilationsShareString(Context context, String contentTitle) {
        return context.getString(R.string.share_compilations, contentTitle, DEEPLINK_COMPILATION);
    }

    public static String getPackagesShareString(Context context, String contentTitle) {
        return context.getString(R.string.share_packages, contentTitle, DEEPLINK_PACKAGES);
    }
}
