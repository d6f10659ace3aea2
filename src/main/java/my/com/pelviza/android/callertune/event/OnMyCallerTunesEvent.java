/*
 * Caller-tune messages. One carries the content id that was unsubscribed, and one carries a Song
 * whose pre-listen URL was fetched. The third carries a list of Tone entries together with a
 * boolean flag read through isClearArray.
 */
package my.com.pelviza.android.callertune.event;

import java.util.List;

import my.com.pelviza.android.callertune.model.Song;
import my.com.pelviza.android.callertune.model.Tone;

public class OnMyCallerTunesEvent {
    public static class onUnsubscribed {

        private final String contentId;

        public onUnsubscribed(String contentId) {
            this.contentId = contentId;
        }

        public String getContentId() {
            return contentId;
        }
    }

    public static class onFetchedPreListenUrl {

        private final Song song;

        public onFetchedPreListenUrl(Song song) {
            this.song = song;
        }

        public Song getSong() {
            return song;
        }
    }

    public static class onFetched {

        /**
         * The false initializer is always overwritten by the only constructor, so the value read
         * is whatever the caller passed.
         */
        private boolean clearArray = false;

        private final List<Tone> list;

        public onFetched(List<Tone> list, boolean clearArray) {
            this.list = list;
            this.clearArray = clearArray;
        }

        public List<Tone> getList() {
            return list;
        }

        public boolean isClearArray() {
            return clearArray;
        }
    }

}
