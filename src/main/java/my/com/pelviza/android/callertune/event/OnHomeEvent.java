/*
 * Home-screen messages carrying ContentHome, either loaded from cache or fetched, plus a
 * deprecated holder for a promotion title string.
 */
package my.com.pelviza.android.callertune.event;

import my.com.pelviza.android.callertune.model.ContentHome;

public class OnHomeEvent {
    /**
     * Still usable despite the deprecation; its title is public and final, so it can be read
     * directly or through getTitle.
     */
    @Deprecated
    public static class OnFetchPromotionTitle {
        public final String title;

        public OnFetchPromotionTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class OnLoadCache {
        /**
         * Public and final, like the title above; the fetched variant keeps its content private
         * and exposes it only through getContent.
         */
        public final ContentHome content;

        public OnLoadCache(ContentHome content) {
            this.content = content;
        }

        public ContentHome getContent() {
            return content;
        }
    }

    public static class OnFetched {

        private final ContentHome content;

        public OnFetched(ContentHome content) {
            this.content = content;
        }

        public ContentHome getContent() {
            return content;
        }
    }
}
