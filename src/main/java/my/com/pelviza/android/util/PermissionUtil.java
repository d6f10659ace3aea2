package my.com.pelviza.android.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class PermissionUtil {


    /**
     * If the permission is already granted on API 22 or higher, the activity's result callback is
     * called directly with GRANTED. The caller then handles a grant in one place. Below 22 nothing
     * is called.
     */
    public static void requestPermissionIfRequired(final AppCompatActivity activity, final String permission, String message, final int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    permission)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                new AlertDialog.Builder(activity)
                        .setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request is made only when the user taps OK. Dismissing the dialog
                        // any other way sends no request and gets no callback.
                        ActivityCompat.requestPermissions(activity,
                                new String[]{permission},
                                requestCode);
                    }
                }).show();


            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(activity,
                        new String[]{permission},
                        requestCode);

            }
        } else {
            // LOLLIPOP_MR1 is API 22.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                activity.onRequestPermissionsResult(requestCode,
                        new String[]{permission},
                        new int[]{PackageManager.PERMISSION_GRANTED});
            }
        }
    }


    /**
     * The fragment must be attached, since getContext() and getActivity() are used. Unlike the
     * activity version, the granted path calls the callback on every API level.
     */
    public static void requestPermissionIfRequired(final Fragment fragment, final String permission, String message, final int requestCode) {
        if (ContextCompat.checkSelfPermission(fragment.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(),
                    permission)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                new AlertDialog.Builder(fragment.getContext())
                        .setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Requesting through the fragment delivers the result to the fragment's
                        // own onRequestPermissionsResult.
                        fragment.requestPermissions(
                                new String[]{permission},
                                requestCode);
                    }
                }).show();


            } else {
                // No explanation needed, we can request the permission.
                fragment.requestPermissions(
                        new String[]{permission},
                        requestCode);

            }
        } else {
            fragment.onRequestPermissionsResult(requestCode,
                    new String[]{permission},
                    new int[]{PackageManager.PERMISSION_GRANTED});

        }
    }

    /**
     * Only checks; never prompts.
     */
    public static boolean checkIsPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
