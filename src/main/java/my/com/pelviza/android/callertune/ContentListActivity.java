/*
 * Opens the content list screen and hosts ContentListFragment in its frame layout. show and
 * getIntent store the rank type and content type as int extras, show also a title, and onCreate
 * passes all intent extras on as the fragment's arguments.
 */
package my.com.pelviza.android.callertune;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.norrolor.AgmoEnum;

public class ContentListActivity extends BaseActivity {

    public static final void show(Context context, AgmoEnum.RankType rankType, AgmoEnum.ContentType contentType, String title) {
        Intent intent = new Intent(context, ContentListActivity.class);
        intent.putExtra("rankType", rankType.value());
        intent.putExtra("contentType", contentType.value());
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    public static Intent getIntent(Context context, AgmoEnum.RankType rankType, AgmoEnum.ContentType contentType) {
        Intent intent = new Intent(context, ContentListActivity.class);
        intent.putExtra("rankType", rankType.value());
        intent.putExtra("contentType", contentType.value());
        return intent;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // An intent without extras keeps the old one, so later getIntent reads still see the
        // previous rank and content type.
        if (intent != null && intent.getExtras() != null) {
            setIntent(intent);
        }
        super.onNewIntent(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_layout);
        // On recreation the fragment manager restores the existing fragment, so adding another
        // would stack a duplicate.
        if (savedInstanceState == null) {

            Fragment fragment = ContentListFragment.newInstance();
            fragment.setArguments(getIntent().getExtras());

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, fragment)
                    .commit();
        }
    }

}
