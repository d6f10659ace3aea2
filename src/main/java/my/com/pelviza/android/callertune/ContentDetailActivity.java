/*
 * Hosts a ContentDetailFragment in a plain frame layout under a transparent action bar. The three
 * entry points differ only in which extras they set: serialized content with content type and rank
 * type, a serialized tone, or a related id. onCreate hands the launching intent's extras unchanged
 * to the fragment as its arguments, so the fragment has to handle whichever of these sets is
 * present.
 */
package my.com.pelviza.android.callertune;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.norrolor.AgmoEnum.ContentType;
import com.norrolor.AgmoEnum.RankType;

import my.com.pelviza.android.callertune.model.Content;
import my.com.pelviza.android.callertune.model.Tone;

public class ContentDetailActivity extends BaseActivity {

    public static final void show(Context context, final Content content, final ContentType contentType, final RankType rankType) {
        Intent intent = new Intent(context, ContentDetailActivity.class);
        intent.putExtra("content_data", content.toString());
        intent.putExtra("contentType", contentType.value());
        intent.putExtra("rankType", rankType.value());
        context.startActivity(intent);
    }

    public static final void show(Context context, final Tone tone) {
        Intent intent = new Intent(context, ContentDetailActivity.class);
        intent.putExtra("tone_data", tone.toString());
        context.startActivity(intent);
    }

    public static Intent getIntent(Context context, String id) {
        Intent intent = new Intent(context, ContentDetailActivity.class);
        intent.putExtra("RelatedId", id);
        return intent;
    }

    /**
     * The stored intent is replaced only when the new one carries extras, so a bare re-launch
     * keeps the previous data. Nothing here re-creates the fragment, so the new extras reach only
     * code that reads getIntent afterwards.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            this.setIntent(intent);
        }

        super.onNewIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_layout);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.ab_transparent_digi));

        // After recreation the fragment manager restores the existing fragment; adding another one
        // here would stack a second copy in the same container.
        if (savedInstanceState == null) {
            Fragment fragment = ContentDetailFragment.newInstance();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
        }
    }
}
