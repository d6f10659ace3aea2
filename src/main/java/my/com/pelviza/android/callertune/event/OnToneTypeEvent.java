/*
 * Tone type list messages. LoadCache, which lacks the On prefix of its sibling, holds a cached
 * list in a public field, while OnFetched keeps a fetched list private.
 */
package my.com.pelviza.android.callertune.event;

import java.util.List;

import my.com.pelviza.android.callertune.model.ToneType;

public class OnToneTypeEvent {

    public static class LoadCache {

        public final List<ToneType> list;

        public LoadCache(List<ToneType> list) {
            this.list = list;
        }

        public List<ToneType> getList() {
            return list;
        }
    }

    public static class OnFetched {
        private final List<ToneType> list;

        public OnFetched(List<ToneType> list) {
            this.list = list;
        }

        public List<ToneType> getList() {
            return list;
        }
    }

}
