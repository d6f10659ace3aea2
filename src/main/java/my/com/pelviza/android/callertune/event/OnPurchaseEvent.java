/*
 * Purchase outcome types. The failure type exposes its exception as a public, non-final field,
 * while success and confirm carry nothing.
 */
package my.com.pelviza.android.callertune.event;

public class OnPurchaseEvent {

    public static class OnFailed {
        public Exception ex;

        public OnFailed(Exception ex) {
            this.ex = ex;
        }
    }

    public static class OnSuccess {

    }

    public static class OnConfirm {

    }
}
