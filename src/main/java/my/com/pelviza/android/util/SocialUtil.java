/*
 * Opens external apps from an Activity: social profiles, an email composer, websites and the app
 * store's publisher search. Each method builds an ACTION_VIEW or send intent and first asks the
 * PackageManager through resolveActivity whether any app can handle it. The social links fall back
 * to a web link on the same intent. The store search falls back to launchWebsite. Email and web
 * launches show a short Toast when nothing can handle them.
 */
package my.com.pelviza.android.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.app.ShareCompat;

public class SocialUtil {

    private static final String twitterUsername = "ExampleOperator";
    private static final String facebookPageId = "YOUR_FACEBOOK_PAGE_ID";
    private static final String contactEmail = "ct@mail.example";
    private static final String devAccName = "Example+Developer";

    private static final String ctWeb = "http://www.example/ecomm_C/services/default/CallerTunes";
    private static final String mainWeb = "http://links.example/CTwebsite";

    /**
     * Tries the app's own URI scheme first. If no installed app resolves it, only the data is
     * swapped for the web link, so the same ACTION_VIEW intent then opens in a browser.
     */
    public static void launchTwitter(Activity activity) {

        Uri uri = Uri.parse("twitter://user?screen_name=" + twitterUsername);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        if (i.resolveActivity(activity.getPackageManager()) == null) {
            uri = Uri.parse("http://links.example/CTtwitter");
            i.setData(uri);
        }
        activity.startActivity(i);
    }

    /**
     * Same app-first, web-fallback order as launchTwitter, using a page URI.
     */
    public static void launchFacebookPage(Activity activity) {

        Uri uri = Uri.parse("fb://page/" + facebookPageId);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        if (i.resolveActivity(activity.getPackageManager()) == null) {
            uri = Uri.parse("http://links.example/CTfacebook");
            i.setData(uri);
        }
        activity.startActivity(i);
    }

    /**
     * The message/rfc822 type limits the chooser to email-capable apps, and the recipient and
     * subject are filled in ahead of time.
     */
    public static void launchEmail(Activity activity) {

        ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(activity)
                .setType("message/rfc822")
                .addEmailTo(contactEmail)
                .setSubject("Example Tunes App");

        Intent i = intentBuilder.getIntent();
        if (i.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(i);
        } else {
            Toast.makeText(activity, "No Email app installed", Toast.LENGTH_SHORT).show();
        }
    }

    public static void launchDigiWebsite(Activity activity) {
        launchWebsite(activity, mainWeb);
    }

    public static void launchCallerTuneWebsite(Activity activity) {
        launchWebsite(activity, ctWeb);
    }

    /**
     * Used by both site launchers and by the store fallback. The URL is parsed as given, with no
     * scheme check.
     */
    public static void launchWebsite(Activity activity, String url) {

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (i.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(i);
        } else {
            Toast.makeText(activity, "No browser app installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Searches by publisher name through the market URI scheme. When no store app resolves that,
     * it runs the equivalent web search through launchWebsite, which in turn shows a Toast if
     * there is no browser.
     */
    public static void launchPlayStoreDevApp(Activity activity) {

        Uri uri = Uri.parse("market://search?q=pub:" + devAccName);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        if (i.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(i);
        } else {
            launchWebsite(activity, "http://play.google.com/store/search?q=pub:" + devAccName);
        }
    }
}
