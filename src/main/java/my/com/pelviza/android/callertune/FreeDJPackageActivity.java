package my.com.pelviza.android.callertune;

import android.content.Context;
import android.content.Intent;

import com.norrolor.AgmoEnum;

import my.com.pelviza.android.callertune.model.Content;

/**
 * Shows the free DJ package that a first login fetched, as a content detail of rank FREE.
 */
public class FreeDJPackageActivity extends ContentDetailActivity {

    public static final void show(Context context, final Content content) {
        Intent intent = new Intent(context, FreeDJPackageActivity.class);
        intent.putExtra(ContentDetailFragment.CONTENT_DATA, content.toString());
        intent.putExtra(ContentDetailFragment.CONTENT_TYPE, content.getContentType());
        intent.putExtra(ContentDetailFragment.RANK_TYPE, AgmoEnum.RankType.FREE.value());
        context.startActivity(intent);
    }
}
