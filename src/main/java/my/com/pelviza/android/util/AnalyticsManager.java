/*
 * Sends screen views, events, errors and social actions to both Firebase Analytics and the
 * Facebook app events logger, which are held in static fields set by initializeAnalyticsTracker.
 * Each send checks canSend before the Firebase call, but the Facebook call runs every time, so
 * initializeAnalyticsTracker must run before any send. The two-argument event methods read the
 * login state and account number from PrefUtil through the application instance.
 */
package my.com.pelviza.android.util;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import my.com.pelviza.android.callertune.MyApplication;

public class AnalyticsManager {


    private static final String TAG = "AnalyticsManager";

    private static FirebaseAnalytics mFirebaseAnalytics;
    private static AppEventsLogger logger;

    private static Context sAppContext;


    public static void sendScreenView(String screenName) {
        if (canSend()) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "screen name");

            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
        }
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, screenName);
        logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, params); // Send Event to Facebook
    }

    /**
     * True only after initializeAnalyticsTracker has set both the application context and the
     * Firebase instance.
     */
    private static boolean canSend() {
        return sAppContext != null && mFirebaseAnalytics != null;
    }

    public static void sendEvent(String event, String description, String phoneNumber) {
        if (canSend()) {
            Bundle params = new Bundle();
            params.putString("phoneNumber", phoneNumber);
            params.putString("value", description);
            // The Firebase event name is the upper-cased event, so "login" becomes "LOGIN", while
            // Facebook receives the event name as it was passed.
            mFirebaseAnalytics.logEvent(event.toUpperCase(), params);
        }
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, description);

        logger.logEvent(event, params); // Send Event to Facebook
    }

    public static void sendEvent(String event, String description) {

        boolean isLogin = PrefUtil.isLogin(MyApplication.getInstance());
        // A logged-out user sends an empty phone number rather than null, because isLogin is false
        // whenever the stored access token is empty.
        String phoneNumber = "";
        if (isLogin) {
            phoneNumber = PrefUtil.getAccountNumber(MyApplication.getInstance());
        }

        sendEvent(event, description, phoneNumber);
    }

    public static void sendErrorEvent(String event, String description) {
        boolean isLogIn = PrefUtil.isLogin(MyApplication.getInstance());
        String phoneNumber = "";
        if (isLogIn) {
            phoneNumber = PrefUtil.getAccountNumber(MyApplication.getInstance());
        }
        if (canSend()) {

            Bundle params = new Bundle();
            params.putString("phoneNumber", phoneNumber);
            params.putString("error", description);
            mFirebaseAnalytics.logEvent(event.toUpperCase(), params);
        }
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, description);
        logger.logEvent(event, params); // Send Event to Facebook
    }


    public static void sendSocialInteractions(String network, String action, String targetUrl) {
        if (canSend()) {
            Bundle params = new Bundle();
            params.putString("network", network);
            params.putString("action", action);
            params.putString("target", targetUrl);
            // The network string is the event name on both Firebase and Facebook, with network,
            // action and target sent as Firebase parameters.
            mFirebaseAnalytics.logEvent(network, params);
        }

        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, action);
        logger.logEvent(network, params); // Send Event to Facebook
    }


    /**
     * Synchronized so concurrent callers create each shared logger at most once; repeat calls only
     * reassign the application context.
     */
    public synchronized static void initializeAnalyticsTracker(Context context) {
        sAppContext = context.getApplicationContext();
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }

        // Create the shared AppEventsLogger once
        if (logger == null) {
            logger = AppEventsLogger.newLogger(context);
        }
    }
}
