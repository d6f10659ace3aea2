/*
 * Builds every backend request URL from one ENDPOINT base that is read when the class loads. Two
 * styles are mixed. Most methods join ENDPOINT, a section path and query text by hand, inserting
 * values verbatim. The Uri.Builder methods append path segments and query parameters, which
 * Android percent-encodes. The methods keep no state, so they can be called in any order.
 */
package my.com.pelviza.android.util;

import android.net.Uri;

import com.norrolor.AgmoEnum;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLConst {

    // the system property "callertune.endpoint" points the app at another backend (the stand-in in stubs/)
    private static String ENDPOINT = System.getProperty("callertune.endpoint", "http://api.example/Api");
    /**
     * These section constants start with a slash because they are joined directly after ENDPOINT.
     */
    private static String ACCOUNT = "/Account";
    private static String CONTENT = "/Content";
    private static String DEVICE = "/Device";
    private static String MANAGE = "/Manage";
    /**
     * No leading slash, because this constant is used only as a Uri.Builder path segment and
     * appendPath adds its own separator.
     */
    private static String NOTIFICATION = "Notification";
    private static String BANNER = "Banner";
    private static String PROMO = "Promo";

    public static String registerDevice() {
        return ENDPOINT + DEVICE + "/Register";
    }

    public static String login() {
        return ENDPOINT + ACCOUNT + "/Login";
    }

    public static String getToneTypeList() {
        return ENDPOINT + CONTENT + "/ToneTypes";
    }

    public static String getHomeContent(int toneType, int contentType) {
        return ENDPOINT + CONTENT + "/Home?toneTypeId=" + toneType + "&contentType=" + contentType;
    }

    public static String getPromotionTitle() {
        return ENDPOINT + CONTENT + "/DynamicHeader";
    }

    /**
     * Each int is written as decimal text, in the order shown.
     */
    public static String getContentList(int toneType, int contentType, int rankType, int take, int skip) {
        return ENDPOINT + CONTENT + "/List?toneTypeId=" + toneType + "&contentType=" + contentType + "&rankType=" + rankType + "&take=" + take + "&skip=" + skip;
    }

    /**
     * contentId is inserted verbatim, so it must already be valid inside a query string.
     */
    public static String getContent(String contentId) {
        return ENDPOINT + CONTENT + "/single?contentId=" + contentId;
    }

    /**
     * rankType is added only when it differs from RankType.NULL's value, so a request with no rank
     * leaves the parameter out entirely.
     */
    public static String getSongList(int contentType, int rankType, String contentId) {
        String url = ENDPOINT + CONTENT + "/SongList?contentType=" + contentType + "&contentId=" + contentId;
        if (rankType != AgmoEnum.RankType.NULL.value())
            url += "&rankType=" + rankType;
        return url;
    }

    /**
     * Each purchase and manage URL carries the access token in its query string, inserted as
     * given.
     */
    public static String subscribeContent(String accessToken) {
        return ENDPOINT + CONTENT + "/buy?accessToken=" + accessToken;
    }

    public static String giftContent(String accessToken) {
        return ENDPOINT + CONTENT + "/gift?accessToken=" + accessToken;
    }

    public static String getMyTunesList(String accessToken, int showCount, int pageNo) {
        return ENDPOINT + MANAGE + "/GetToneList?accessToken=" + accessToken + "&showCount=" + showCount + "&pageNo=" + pageNo;
    }

    /**
     * Uri.Builder keeps ENDPOINT's existing path and adds segments after it, encoding each query
     * value. Example: with the default base, the path ends in /Api/Content/PreListenUrlV2.
     */
    public static String getPreListenUrl(String contentId, String accessToken) {

        Uri.Builder builder = Uri.parse(ENDPOINT).buildUpon();
        builder.appendPath("Content").appendPath("PreListenUrlV2")
                .appendQueryParameter("contentId", contentId)
                .appendQueryParameter("accessToken", accessToken);

        return builder.toString();
    }

    public static String getFreeContentUrl(int toneType, String accessToken) {

        Uri.Builder builder = Uri.parse(ENDPOINT).buildUpon();
        builder.appendPath("Content").appendPath("FreeContent")
                .appendQueryParameter("toneTypeId", String.valueOf(toneType))
                .appendQueryParameter("accessToken", accessToken);

        return builder.toString();
    }

    public static String getMyGroupsList(String accessToken, int showCount, int pageNo) {
        return ENDPOINT + MANAGE + "/GetUserGroupList?accessToken=" + accessToken + "&showCount=" + showCount + "&pageNo=" + pageNo;
    }

    /**
     * callingGrpID is added last and verbatim, after the paging values.
     */
    public static String getMyGroupMemberList(String accessToken, int showCount, int pageNo, String callingGrpID) {
        return ENDPOINT + MANAGE + "/GetUserGroupMemberList?accessToken=" + accessToken + "&showCount=" + showCount + "&pageNo=" + pageNo + "&callingGrpID=" + callingGrpID;
    }

    public static String manageGroup(String accessToken, int operType) {
        return ENDPOINT + MANAGE + "/ManageUserGroup?accessToken=" + accessToken + "&operType=" + operType;
    }

    public static String manageGroupMember(String accessToken, int operType, String callingGrpID, String callingNumber) {
        return ENDPOINT + MANAGE + "/ManageUserGroupMember?accessToken=" + accessToken + "&operType=" + operType + "&callingGrpID=" + callingGrpID + "&callingNumber=" + callingNumber;
    }

    /**
     * startDate and endDate are inserted as the caller supplies them; nothing here formats or
     * checks them.
     */
    public static String getTransactionHistory(String accessToken, String startDate, String endDate, int operType, int showCount, int pageNo) {
        return ENDPOINT + MANAGE + "/GetTransactionHistory?accessToken=" + accessToken + "&startDate=" + startDate + "&endDate=" + endDate + "&operType=" + operType + "&showCount=" + showCount + "&pageNo=" + pageNo;
    }

    public static String getTimeZoneList(String accessToken, int showCount, int pageNo) {
        return ENDPOINT + MANAGE + "/GetTimezoneList?accessToken=" + accessToken + "&showCount=" + showCount + "&pageNo=" + pageNo;
    }

    public static String getAvailableTimeZoneList(String accessToken, int showCount, int pageNo) {
        return ENDPOINT + MANAGE + "/GetAvailableTimezoneToneList?accessToken=" + accessToken + "&showCount=" + showCount + "&pageNo=" + pageNo;
    }

    public static String addTimeZone(String accessToken) {
        return ENDPOINT + MANAGE + "/AddTimezone?accessToken=" + accessToken;
    }

    /**
     * Only a null newContentId drops the parameter. An empty string still adds newContentId= with
     * no value.
     */
    public static String modifyTimeZone(String accessToken, String newContentId) {
        if (newContentId == null)
            return ENDPOINT + MANAGE + "/ModifyTimezone?accessToken=" + accessToken;
        else
            return ENDPOINT + MANAGE + "/ModifyTimezone?accessToken=" + accessToken + "&newContentId=" + newContentId;
    }

    public static String deleteTimeZone(String accessToken, String contentId) {
        return ENDPOINT + MANAGE + "/DeleteTimezone?accessToken=" + accessToken + "&contentId=" + contentId;
    }

    public static String deleteTune(String accessToken, String contentId, int contentType) {
        return ENDPOINT + MANAGE + "/DeleteTone?accessToken=" + accessToken + "&contentId=" + contentId + "&contentType=" + contentType;
    }


    public static String logout(String accessToken) {
        return ENDPOINT + ACCOUNT + "/Logout?accessToken=" + accessToken;
    }

    /**
     * Search goes through Uri.Builder, so the free-text input is percent-encoded here.
     */
    public static String search(String input, int take, int skip) {
        Uri.Builder builder = Uri.parse(ENDPOINT).buildUpon();
        builder.appendPath("Content").appendPath("Search")
                .appendQueryParameter("input", input)
                .appendQueryParameter("take", String.valueOf(take))
                .appendQueryParameter("skip", String.valueOf(skip));

        return builder.toString();
    }

    /**
     * URLEncoder form-encodes the input, so a space becomes a plus sign. UTF-8 is always
     * supported, so the catch only logs, and if it ever ran the raw input would be used.
     */
    public static String suggestion(String input) {
        try {
            input = URLEncoder.encode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ENDPOINT + CONTENT + "/Suggest?input=" + input;
    }

    /**
     * Each numeric argument is turned into text with String.valueOf and then added as an encoded
     * query parameter.
     */
    public static String getNotificationList(String accessToken, int take, int skip, int deviceType) {
        Uri.Builder builder = Uri.parse(ENDPOINT).buildUpon();
        builder.appendPath(NOTIFICATION).appendPath("List")
                .appendQueryParameter("accessToken", accessToken)
                .appendQueryParameter("take", String.valueOf(take))
                .appendQueryParameter("skip", String.valueOf(skip))
                .appendQueryParameter("deviceType", String.valueOf(deviceType));

        return builder.toString();
    }

    public static String markAllNotificationRead(String accessToken) {
        Uri.Builder builder = Uri.parse(ENDPOINT).buildUpon();
        builder.appendPath(NOTIFICATION).appendPath("AllRead").appendQueryParameter("accessToken", accessToken);
        return builder.toString();
    }

    public static String getNotificationUnreadCount(String accessToken) {
        Uri.Builder builder = Uri.parse(ENDPOINT).buildUpon();
        builder.appendPath(NOTIFICATION).appendPath("UnreadCount").appendQueryParameter("accessToken", accessToken);
        return builder.toString();
    }

    /**
     * bannerType is sent as decimal text under the Banner/List path.
     */
    public static String getBanner(int bannerType) {
        Uri.Builder builder = Uri.parse(ENDPOINT).buildUpon();
        builder.appendPath(BANNER).appendPath("List").appendQueryParameter("bannerType", String.valueOf(bannerType));
        return builder.toString();
    }

    public static String getPromoList() {
        Uri.Builder builder = Uri.parse(ENDPOINT).buildUpon();
        builder.appendPath(PROMO).appendPath("List");
        return builder.toString();
    }

    /**
     * promoId is a query parameter on the Promo segment itself, with no extra List segment as in
     * getPromoList.
     */
    public static String getPromo(long promoId) {
        Uri.Builder builder = Uri.parse(ENDPOINT).buildUpon();
        builder.appendPath(PROMO).appendQueryParameter("promoId", String.valueOf(promoId));
        return builder.toString();
    }
}
