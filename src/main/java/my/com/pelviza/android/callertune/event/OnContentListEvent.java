/*
 * Three content messages: a cached list, a single item of a DJ package, and a freshly fetched
 * list. Cached and fetched lists are separate types, so a receiver can tell them apart by class
 * alone.
 */
package my.com.pelviza.android.callertune.event;

import java.util.List;

import my.com.pelviza.android.callertune.model.Content;

public class OnContentListEvent {
    public static class OnLoadCache {
        /**
         * Public as well as final, unlike the list in OnFetched, so it can be read directly or
         * through getList; the reference can't change, but the list's contents can.
         */
        public final List<Content> list;

        public OnLoadCache(List<Content> list) {
            this.list = list;
        }

        public List<Content> getList() {
            return list;
        }
    }

    public static class OnDJPackageFetched {
        private final Content item;

        public OnDJPackageFetched(Content item) {
            this.item = item;
        }

        public Content getItem() {
            return item;
        }
    }

    public static class OnFetched {

        private final List<Content> list;

        public OnFetched(List<Content> list) {
            this.list = list;
        }

        public List<Content> getList() {
            return list;
        }
    }

}
