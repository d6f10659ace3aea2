/*
 * Wraps a single fetched Content object that is set once in the constructor and returned unchanged
 * by getContent; null is accepted as is.
 */
package my.com.pelviza.android.callertune.event;

import my.com.pelviza.android.callertune.model.Content;

public class OnContentEvent {
    public static class OnFetched {

        private final Content content;

        public OnFetched(Content content) {
            this.content = content;
        }

        public Content getContent() {
            return content;
        }
    }

}
