/*
 * Message types for banner loading. A failure carries only the banner type, and a success carries
 * the banner list together with that type. Both expose the int given to their constructor, so a
 * receiver can match either outcome to the same type value.
 */
package my.com.pelviza.android.callertune.event;

import java.util.List;

import my.com.pelviza.android.callertune.model.Banner;

public class BannerEvent {

    public static class OnGetBannerFailed {

        private final int bannerType;

        public OnGetBannerFailed(int bannerType) {
            this.bannerType = bannerType;
        }

        public int getBannerType() {
            return bannerType;
        }
    }

    public static class OnGetBanner {

        /**
         * The list reference is stored as given, not copied, so later changes to the caller's list
         * show through getList.
         */
        private final List<Banner> list;
        private final int bannerType;

        public OnGetBanner(List<Banner> list, int bannerType) {
            this.list = list;
            this.bannerType = bannerType;
        }

        public List<Banner> getList() {
            return list;
        }

        public int getBannerType() {
            return bannerType;
        }
    }

}
