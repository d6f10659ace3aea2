/*
 * Static helpers for an Android app, with no instance state. `getGson` lazily builds one shared
 * Gson, and `prettyMoney` reuses one static StringBuilder, clearing it on each call. The other
 * helpers read only their arguments and the Android services they name: photo loading with a URL
 * cache kept in the view tag, connectivity checks, dp to pixel conversion, price and renewal
 * labels, dialog icons, contact lookup, version lookup, keyboard hiding, switching between a list
 * and a progress view, and the launcher badge count.
 */
package my.com.pelviza.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.norrolor.AgmoEnum;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import my.com.pelviza.android.callertune.R;
import my.com.pelviza.android.callertune.model.Member;
import my.com.pelviza.android.callertune.model.Photo;

import org.joda.time.DateTime;

public class Util {
    
    /**
     * Stays null until the first getGson call, then that instance is reused.
     */
    private static Gson gson;
    private static StringBuilder sb = new StringBuilder();
    
    /**
     * Registers DateTimeConverter for Joda DateTime, so every caller serializes DateTime the same
     * way.
     */
    public static Gson getGson(){
        if(gson == null) {
            gson = new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new DateTimeConverter())
                .create();
        }
        
        return gson;
    }
    
    /**
     * The view's tag stores the last thumbnail URL requested, so rebinding the same photo skips
     * another displayImage call. A null model shows the default drawable and clears the tag, so
     * the next non-null photo always loads.
     */
    public static void loadPhoto(ImageView view, Photo model, int defaultIconResId) {
        if(model==null){
            view.setImageDrawable( ContextCompat.getDrawable(view.getContext(), defaultIconResId) );
            view.setTag(null);
        } else {
            String prev = (String) view.getTag();
            String current = model.getThumbnailUrl();

            if(prev==null || !prev.equals(current)) {
                ImageLoader.getInstance().displayImage(current, view);
                view.setTag(current);
            }
        }
    }
    
    public static boolean hasInternet(Context c){
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // False both when there is no active network and when one exists but is not connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }
    
    public static int dipToPixel(Context c, float dp) {
        final float scale = c.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive results to the nearest pixel, e.g. 10dp at
        // density 1.5 gives 15.5, which becomes 15.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * The amount is a whole-number string whose last two digits become decimals. For example,
     * "250" gives "RM 2.50" and "5" is padded to "005" to give "RM 0.05". The "0" and "N/A" cases
     * return before formatting.
     */
    public static String prettyMoney(Context c, String amount) {
        // is free???
        if ("0".equals(amount)) {
            return c.getString(R.string.free);
        }

        // exception for 'N/A' string
        if ("N/A".equalsIgnoreCase(amount)) {
            return "N/A";
        }

        // normal pretty money...
        sb.setLength(0);
        sb.append("RM ");

        // pad with zeros to three digits if less than 100
        try {
            // Non-numeric input throws here, which skips padding, and the raw text is appended
            // unchanged.
            if (Integer.valueOf(amount) < 100) {
                sb.append("0");
            }
            if (Integer.valueOf(amount) < 10) {
                sb.append("0");
            }
        } catch (Exception e) {
        }

        sb.append(amount);

        // insert decimal point
        sb.insert(sb.length() - 2, ".");

        return sb.toString();
    }

    public static String prettyDuration(String renewalType) {
        // Unparseable input stays -1 and is handed to convert as is.
        int rt = -1;

        try {
            rt = Integer.parseInt(renewalType);
        } catch (NumberFormatException e) {
        }

        AgmoEnum.RenewalType renew = AgmoEnum.RenewalType.convert(rt);

        String s;

        switch (renew) {
            case DAILY:
                s = "/day";
                break;

            case MONTHLY:
                s = "/month";
                break;

            // Any renewal type other than DAILY or MONTHLY is labelled weekly.
            default:
                s = "/week";
        }

        return s;
    }    
    
    public static AlertDialog.Builder addDialogAlertIcon(AlertDialog.Builder builder) {
        
        // Older platforms use the fixed alert drawable, and newer ones resolve the theme's alert
        // icon attribute.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            
        }else {
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
        }
        
        return builder;
    }
    
    /**
     * Reads only the first row of the picked contact. The name and number are set only when
     * HAS_PHONE_NUMBER is "1", and only the first phone row is used, so otherwise the Member comes
     * back without them.
     */
    public static Member extractContactData(Context c, Uri data){
        Member m = new Member();
        
        ContentResolver cr = c.getContentResolver();
        Cursor cur = cr.query(data, null, null, null, null);

        if (cur.moveToFirst()) {
            Map<String,String> map = new HashMap<String,String>();
            String contactId;
            
            for (int i = 0; i < cur.getColumnCount(); i++) {
                map.put(cur.getColumnName(i), cur.getString(i));
            }

            contactId = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

            if ("1".equalsIgnoreCase(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)))) {
                // The contact id taken from the first cursor is placed directly into the selection
                // text.
                Cursor pCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID+" = " + contactId, null, null);

                String contactName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                // No phone row leaves the number empty.
                String contactNumber = pCursor.moveToFirst() ? pCursor.getString(pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) : null;
                pCursor.close();
             
                m.withMemberName(contactName).withMemberNumber(contactNumber);
            }
        }
        cur.close();
        
        return m;
    }
    
    public static String getVersion(Context context) {
        // Stays empty if the package lookup throws NameNotFoundException.
        String version = "";
        
        try {
            PackageInfo pi;
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {}
        
        return version;
    }
    
    public static void hideKeyboard(Context context, View view){
        // Null arguments return silently instead of reaching the system service.
        if(context==null || view==null)return;
        
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    
    public static void setListShown(View listView, View progressView, boolean shown, boolean animate) {

        // Parsed as (visible == VISIBLE) == shown, so it returns early when the list already
        // matches the requested state, e.g. shown=true with the list VISIBLE.
        if (listView.getVisibility() == View.VISIBLE == shown) return;

        Context context =  listView.getContext();

        if (shown) {// show the listview

            if (animate) {// fadeIn-fadeOut
                progressView.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
                listView.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));

            } else {// cleanup
                // Clearing animations on the non-animated path stops an earlier fade from still
                // running after the switch.
                progressView.clearAnimation();
                listView.clearAnimation();
            }

            // toggle view
            progressView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

        } else {// show the loader
            if (animate) {// fadeIn-fadeOut
                progressView.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
                listView.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
                
            } else {// cleanup
                progressView.clearAnimation();
                listView.clearAnimation();
            }

            // toggle view
            progressView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }
    
    public static void displayBadgeCount(Context context, int count) {
        // Clamps the count to 0..99, e.g. -3 becomes 0 and 150 becomes 99.
        int badgeCount = Math.min( Math.max(0, count), 99);
        ShortcutBadger.with(context).count(badgeCount);
    }
}
