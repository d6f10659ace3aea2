/*
 * Puts the content, its type and the receiver into intent extras. On creation it hands them to
 * PurchaseSuccessFragment through showFragment.
 */
package my.com.pelviza.android.callertune;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norrolor.AgmoEnum.ContentType;

import my.com.pelviza.android.callertune.model.Content;

/**
 * Hosts PurchaseSuccessFragment. A receiver is given for a gift and is null for a subscription.
 */
public class PurchaseSuccessActivity extends BaseActivity {

    public static final void show(Activity activity, final Content content, final ContentType contentType, final String receiver) {
        Intent intent = new Intent(activity, PurchaseSuccessActivity.class);
        // The content goes as its string form under CONTENT_DATA, and the type as its numeric
        // value.
        intent.putExtra(PurchaseSuccessFragment.CONTENT_DATA, content.toString());
        intent.putExtra(PurchaseSuccessFragment.CONTENT_TYPE, contentType.value());
        // Put unconditionally, so a subscription carries a null receiver.
        intent.putExtra(PurchaseSuccessFragment.GIFT_RECEIVER, receiver);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation; after a recreate the fragment manager
        // restores it.
        showFragment(savedInstanceState, PurchaseSuccessFragment.newInstance());
    }
}
