/*
 * Search messages: a page of content results tagged with its skip offset, and a MatrixCursor
 * holding suggestion rows.
 */
package my.com.pelviza.android.callertune.event;

import android.database.MatrixCursor;

import java.util.List;

import my.com.pelviza.android.callertune.model.Content;

public class OnSearchEvent {

    public static class OnSearchResult {
        /**
         * Public and final, and also returned by getList, so both ways of access read the same
         * reference.
         */
        public final List<Content> list;
        private final int skip;

        public OnSearchResult(List<Content> list, int skip) {
            this.list = list;
            this.skip = skip;
        }

        public List<Content> getList() {
            return list;
        }

        public int getSkip() {
            return skip;
        }
    }

    public static class OnSuggestion {
        /**
         * The cursor is stored as passed in, so the receiver reads whatever rows the sender placed
         * in it.
         */
        public final MatrixCursor cursor;

        public OnSuggestion(MatrixCursor cursor) {
            this.cursor = cursor;
        }

        public MatrixCursor getCursor() {
            return cursor;
        }
    }

}
