package my.com.pelviza.android.callertune;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import my.com.pelviza.android.callertune.model.ToneSetting;

/**
 * Hosts TimeZoneDetailFragment, in create mode or for an existing time zone. The fragment always
 * reads arguments, so both forms put an extra.
 */
public class TimeZoneDetailActivity extends BaseActivity {

    public static final void show(Activity activity) {
        Intent intent = new Intent(activity, TimeZoneDetailActivity.class);
        intent.putExtra(TimeZoneDetailFragment.NEW_GROUP, true);
        activity.startActivity(intent);
    }

    public static final void show(Activity activity, ToneSetting toneSetting) {
        Intent intent = new Intent(activity, TimeZoneDetailActivity.class);
        intent.putExtra(TimeZoneDetailFragment.TONE_SETTINGS_DATA, toneSetting.toString());
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(savedInstanceState, TimeZoneDetailFragment.newInstance());
    }
}
