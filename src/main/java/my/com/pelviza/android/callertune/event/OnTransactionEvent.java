/*
 * Transaction history messages: a failure holding an exception returned by getError, and a fetched
 * list of TransactionHistory records.
 */
package my.com.pelviza.android.callertune.event;

import java.util.List;

import my.com.pelviza.android.callertune.model.TransactionHistory;

public class OnTransactionEvent {

    public static class onFailed {

        /**
         * Not final, yet nothing in the class reassigns it after the constructor.
         */
        private Exception ex;

        public onFailed(Exception ex) {
            this.ex = ex;
        }

        public Exception getError() {
            return ex;
        }

    }

    public static class onFetched {

        private final List<TransactionHistory> list;

        public onFetched(List<TransactionHistory> list) {
            this.list = list;
        }

        public List<TransactionHistory> getList() {
            return list;
        }
    }
}
