/*
 * Song list messages that tell a cached list from a fetched one by type alone. The cached list
 * field is public, while the fetched one stays private behind getList.
 */
package my.com.pelviza.android.callertune.event;

import java.util.List;

import my.com.pelviza.android.callertune.model.Song;

public class OnSongListEvent {

    public static class OnLoadCache {

        public final List<Song> list;

        public OnLoadCache(List<Song> list) {
            this.list = list;
        }

        public List<Song> getList() {
            return list;
        }
    }

    public static class OnFetched {

        private final List<Song> list;

        public OnFetched(List<Song> list) {
            this.list = list;
        }

        public List<Song> getList() {
            return list;
        }
    }
}
