package my.com.pelviza.android.callertune;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norrolor.AgmoEnum.ContentType;
import com.norrolor.AgmoEnum.RankType;

import my.com.pelviza.android.callertune.model.Content;

/**
 * Hosts GiftConfirmFragment with the launching intent's extras as its arguments.
 */
public class GiftConfirmActivity extends BaseActivity {

    /**
     * rankType may be null; it is then left out, and the fragment keeps none.
     */
    public static final void show(Context context, final Content content, final ContentType contentType, final RankType rankType) {
        Intent intent = new Intent(context, GiftConfirmActivity.class);
        intent.putExtra(GiftConfirmFragment.CONTENT_DATA, content.toString());
        intent.putExtra(GiftConfirmFragment.CONTENT_TYPE, contentType.value());
        if (rankType != null)
            intent.putExtra(GiftConfirmFragment.RANK_TYPE, rankType.value());
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(savedInstanceState, GiftConfirmFragment.newInstance());
    }
}
