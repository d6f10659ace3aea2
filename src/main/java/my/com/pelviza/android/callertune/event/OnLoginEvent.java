/*
 * Login outcome markers; constructing the success type also sends a LOGIN analytics event.
 */
package my.com.pelviza.android.callertune.event;

import my.com.pelviza.android.util.AnalyticsManager;

public class OnLoginEvent {
    public static class OnSuccess {

        public OnSuccess() {
            // This runs on every construction, so creating OnSuccess twice sends two analytics
            // events.
            AnalyticsManager.sendEvent("LOGIN", "log in");
        }
    }

    public static class OnRequireTac {

    }
}
