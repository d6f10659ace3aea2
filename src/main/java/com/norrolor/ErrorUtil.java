/*
 * Turns exceptions into user-facing Crouton alerts on an Activity. For AgmoError code 1005, it
 * also clears the stored access token and posts a logout event on the default EventBus. The
 * message text is worked out before the logout side effect runs.
 */
package com.norrolor;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import my.com.pelviza.android.callertune.event.OnLogoutEvent;
import my.com.pelviza.android.callertune.model.AgmoError;
import my.com.pelviza.android.util.PrefUtil;

public class ErrorUtil {

   /**
    * Only an AgmoError with code 1005 acts. Any other exception, or a null context or exception,
    * does nothing.
    */
   private static void errorHandler(Context context, Exception e) {
      if (context == null || e == null)
         return;

      if (e instanceof AgmoError) {
         AgmoError error = (AgmoError) e;
         if (error.getCode() == 1005) { // Invalid Token
            PrefUtil.storeAccessToken(context, "");
            EventBus.getDefault().post(new OnLogoutEvent.OnSuccess());
         }
      }
   }

   public static void croutonErrorMessage(Activity context, Exception e) {
      croutonErrorMessage(context, e, 0);
   }

   /**
    * A viewGroupResourceId of 0 shows the alert in Crouton's default place. Any other value shows
    * it inside that view group.
    */
   public static void croutonErrorMessage(Activity context, Exception e, int viewGroupResourceId) {
      if (context == null)
         return;
      final String error = getErrorMessage(e);
      errorHandler(context, e);
      if (viewGroupResourceId == 0)
         Crouton.makeText(context, error, Style.ALERT).show();
      else
         Crouton.makeText(context, error, Style.ALERT, viewGroupResourceId).show();
   }

   /**
    * Only an AgmoError's own message is shown. Any other exception, null, or an AgmoError with an
    * empty message falls back to the generic sentence.
    */
   public static String getErrorMessage(Exception e) {
      String message = null;
      if (e != null && e instanceof AgmoError) {
            message = e.getMessage();
            e.printStackTrace();
      }
      if (TextUtils.isEmpty(message))
         message = "We could not complete your request. Please try again later.";
      return message;
   }

}
