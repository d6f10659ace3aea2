package my.com.pelviza.android.callertune;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.norrolor.ErrorUtil;

import de.greenrobot.event.EventBus;

import my.com.pelviza.android.callertune.event.OnExceptionEvent;

/**
 * Receives EventBus events while the screen is shown and reports errors that reach it.
 */
public class BaseActivity extends AppCompatActivity {

	@Override
	protected void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	public void onEventMainThread(OnExceptionEvent event) {
		ErrorUtil.croutonErrorMessage(this, event.getError());
	}

	/**
	 * Hosts the fragment in frame_layout with this screen's extras as its arguments. After a
	 * recreate the fragment manager restores it, so it is added on first creation only.
	 */
	protected void showFragment(Bundle savedInstanceState, Fragment fragment) {
		setContentView(R.layout.frame_layout);
		if (savedInstanceState == null) {
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
		}
	}
}
