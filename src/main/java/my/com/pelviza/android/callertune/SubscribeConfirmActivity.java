package my.com.pelviza.android.callertune;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norrolor.AgmoEnum.ContentType;
import com.norrolor.AgmoEnum.RankType;

import my.com.pelviza.android.callertune.model.Content;

/**
 * Hosts SubscribeConfirmFragment with the launching intent's extras as its arguments.
 */
public class SubscribeConfirmActivity extends BaseActivity {

    /**
     * rankType may be null; it is then left out, and the fragment keeps none.
     */
    public static final void show(Context context, final Content content, final ContentType contentType, final RankType rankType) {
        Intent intent = new Intent(context, SubscribeConfirmActivity.class);
        intent.putExtra(SubscribeConfirmFragment.CONTENT_DATA, content.toString());
        intent.putExtra(SubscribeConfirmFragment.CONTENT_TYPE, contentType.value());
        if (rankType != null)
            intent.putExtra(SubscribeConfirmFragment.RANK_TYPE, rankType.value());
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(savedInstanceState, SubscribeConfirmFragment.newInstance());
    }
}
