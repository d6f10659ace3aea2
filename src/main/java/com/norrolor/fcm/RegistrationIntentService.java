/*
 * Moves token registration off the messaging callback: start() enqueues the token as an intent
 * extra, and onHandleWork later passes it to ServerUtil.register with the application context.
 */
package com.norrolor.fcm;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

public class RegistrationIntentService extends JobIntentService {
    private static final String TOKEN = "token";

    private static final String TAG = "RegIntentService";

    private static final int JOB_ID = 1000;

    public static void start(Context context, String token) {
        Intent intent = new Intent(context, RegistrationIntentService.class);
        intent.putExtra(TOKEN, token);
        // JobIntentService requires one fixed job id for all work enqueued to this class, so
        // JOB_ID must stay constant.
        enqueueWork(context, RegistrationIntentService.class, JOB_ID, intent);
    }

    @Override
    public final void onHandleWork(Intent intent) {
        String refreshedToken = intent.getStringExtra(TOKEN);
        ServerUtil.register(getApplicationContext(), refreshedToken);
    }
}
