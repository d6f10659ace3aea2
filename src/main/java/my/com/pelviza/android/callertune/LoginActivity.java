/*
 * Hosts LoginFragment in the content frame and closes itself when an OnLoginEvent.OnSuccess
 * arrives or Up is pressed.
 */
package my.com.pelviza.android.callertune;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import my.com.pelviza.android.callertune.event.OnLoginEvent;

public class LoginActivity extends BaseActivity {
	
	public static final void show(Context context) {
		context.startActivity(new Intent(context, LoginActivity.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_layout);

		getSupportActionBar().setTitle("Login");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The fragment manager restores the fragment after recreation, so adding it only on first
		// creation avoids a second copy.
		if (savedInstanceState == null) {
			Fragment fragment = LoginFragment.newInstance();

			getSupportFragmentManager().beginTransaction()
					.add(R.id.content, fragment)
					.commit();
		}
	}
	
	public void onEventMainThread(OnLoginEvent.OnSuccess event) {
		finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Finishing, rather than navigating up, returns to whichever screen opened login.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
}
