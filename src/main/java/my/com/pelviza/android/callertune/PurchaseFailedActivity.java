/*
 * Puts the content, its type, the receiver and the error message into intent extras. On creation
 * it hands them to PurchaseFailedFragment through showFragment.
 */
package my.com.pelviza.android.callertune;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norrolor.AgmoEnum.ContentType;

import my.com.pelviza.android.callertune.model.Content;

/**
 * Hosts PurchaseFailedFragment with the server's error message. A receiver is given for a gift.
 */
public class PurchaseFailedActivity extends BaseActivity {

    public static final void show(Activity activity, final Content content, final ContentType contentType, final String receiver, final String errorMsg) {
        Intent intent = new Intent(activity, PurchaseFailedActivity.class);
        // The content goes as its string form under CONTENT_DATA, and the type as its numeric
        // value.
        intent.putExtra(PurchaseFailedFragment.CONTENT_DATA, content.toString());
        intent.putExtra(PurchaseFailedFragment.CONTENT_TYPE, contentType.value());
        // The receiver is put even when null.
        intent.putExtra(PurchaseFailedFragment.GIFT_RECEIVER, receiver);
        intent.putExtra(PurchaseFailedFragment.ERROR_MSG, errorMsg);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showFragment adds the fragment only when savedInstanceState is null, so a recreated
        // screen keeps the restored one.
        showFragment(savedInstanceState, PurchaseFailedFragment.newInstance());
    }
}
