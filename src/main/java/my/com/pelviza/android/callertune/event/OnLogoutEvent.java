/*
 * Single empty marker type signalling a successful logout.
 */
package my.com.pelviza.android.callertune.event;

public class OnLogoutEvent {

    public static class OnSuccess {

    }

}
