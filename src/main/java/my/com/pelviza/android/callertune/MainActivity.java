/*
 * Hosts the navigation drawer and swaps the main content fragment for each drawer position,
 * picking the login or account screen from the stored login state. EventBus handlers react to
 * login, logout, screen-change and notification-count events by reselecting a position or
 * refreshing the menu. After a first login they also queue GetFreeContentJob. Launch and new
 * intents may carry a drawer position and notification extras; checkAlert turns URL and INFO
 * notifications into a dialog that can open an http or https link found in the text. The
 * notification menu item opens the end drawer and resets the unread count.
 */
package my.com.pelviza.android.callertune;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.norrolor.AgmoEnum;

import de.greenrobot.event.EventBus;

import java.net.MalformedURLException;
import java.net.URL;

import my.com.pelviza.android.callertune.event.AppEvent;
import my.com.pelviza.android.callertune.event.NotificationEvent;
import my.com.pelviza.android.callertune.event.OnContentEvent;
import my.com.pelviza.android.callertune.event.OnLoginEvent;
import my.com.pelviza.android.callertune.event.OnLogoutEvent;
import my.com.pelviza.android.callertune.job.GetFreeContentJob;
import my.com.pelviza.android.callertune.job.MarkAllNotificationReadJob;
import my.com.pelviza.android.callertune.service.MediaPlayerService;
import my.com.pelviza.android.util.AnalyticsManager;
import my.com.pelviza.android.util.PrefUtil;

@SuppressWarnings("deprecation")
public class MainActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

	private NavigationDrawerFragment mNavigationDrawerFragment;

	private DrawerLayout mDrawerLayout;

	/**
	 * Builds a launch intent whose "pos" extra picks the drawer position; this static overload is
	 * separate from the inherited getIntent() that onCreate reads.
	 */
	public static Intent getIntent(Context context, int pos) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("pos", pos);
		return intent;
	}

	/**
	 * Splits on each single whitespace character and returns the first token that java.net.URL
	 * accepts and that also has an http or https scheme. Words that fail to parse and other
	 * schemes are skipped, and null comes back when nothing matches. The message must not be null.
	 */
	private static String extractUrl(String message) {
		final String[] tokens = message.split("\\s");
		for (final String token : tokens) {
			try {
				new URL(token);
				if (URLUtil.isHttpUrl(token) || URLUtil.isHttpsUrl(token)) {
					return token;
				}
			} catch (final MalformedURLException e) {
				// This token isn't a URL
			}

		}

		// no URL
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

		// -1 marks a missing extra; only non-negative positions are applied, and they are applied
		// before setUp runs.
		int pos = getIntent().getIntExtra("pos", -1);
		if (pos >= 0) {

			mNavigationDrawerFragment.setCurrentSelectedPosition(pos);
		}

		PrefUtil.setDefaultToneType(this);

		// On a first login with a stored session the free content is fetched; the OnFetched
		// handler then clears the flag.
		if (PrefUtil.isLogin(this)) {
			if (PrefUtil.isFirstLogin(this)) {
				MyApplication.getInstance().getJobManager().addJobInBackground(new GetFreeContentJob(this));
			}
		}

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, mDrawerLayout);

		// Notification extras on the launch intent are checked here; later intents go through
		// onNewIntent.
		checkAlert(getIntent().getExtras());
	}

	/**
	 * Sets the first-login flag to false even when no content came back, so neither onCreate nor
	 * the login handler queues GetFreeContentJob again.
	 */
	public void onEventMainThread(OnContentEvent.OnFetched event) {
		if (event.getContent() != null) {
			FreeDJPackageActivity.show(this, event.getContent());
		}
		PrefUtil.setIsFirstLogin(this, false);
	}

	/**
	 * Reloads position 0, which getFragment resolves from the login state read at that moment,
	 * then applies the same first-login fetch as onCreate.
	 */
	public void onEventMainThread(OnLoginEvent.OnSuccess event) {
		onNavigationDrawerItemSelected(0);
		if (PrefUtil.isLogin(this)) {
			if (PrefUtil.isFirstLogin(this)) {
				MyApplication.getInstance().getJobManager().addJobInBackground(new GetFreeContentJob(this));
			}
		}
	}

	/**
	 * After logout the drawer goes to position 1, the SINGLE content list.
	 */
	public void onEventMainThread(OnLogoutEvent.OnSuccess event) {
		onNavigationDrawerItemSelected(1);
	}

	public void onEventMainThread(NotificationEvent.OnUpdateNotificationCount event) {
		// Invalidating the menu makes onPrepareOptionsMenu recolor the notification icon.
		supportInvalidateOptionsMenu();
	}

	public void onEventMainThread(AppEvent.OnChangeScreen event) {
		onNavigationDrawerItemSelected(event.getScreen());
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// The fragment is chosen and the title set before the transaction; replace removes
		// whatever was in the container.
		Fragment targetFragment = getFragment(position);
		setActionBarTitle(position);

		getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
				.replace(R.id.container, targetFragment).commit();
	}

	/**
	 * Positions 0 to 4 are mapped here, e.g. 3 gives the COMPILATION list, and any other value
	 * goes to resolveFragments. Positions 0 and 6 depend on the login state read now, so
	 * reselecting them after login or logout changes the screen.
	 */
	private Fragment getFragment(int position) {
		boolean isLogin = PrefUtil.isLogin(MainActivity.this);
		Fragment targetFragment;
		switch (position) {
		case 0:
			targetFragment = (isLogin) ? AccountFragment.newInstance() : LoginFragment.newInstance();
			break;
		case 1:
			targetFragment = HomeFragment.newInstance(AgmoEnum.ContentType.SINGLE);
			break;
		case 2:
			targetFragment = PromotionFragment.newInstance();
			break;
		case 3:
			targetFragment = HomeFragment.newInstance(AgmoEnum.ContentType.COMPILATION);
			break;
		case 4:
			targetFragment = HomeFragment.newInstance(AgmoEnum.ContentType.PACKAGE);
			break;
		default:
			targetFragment = resolveFragments(position, isLogin);
			break;
		}
		return targetFragment;
	}

	/**
	 * 6 shows groups when logged in and About otherwise, 7 shows time zones, 9 shows About, and 5
	 * and 8 give null. Anything else, negatives included, gets PlaceholderFragment.
	 */
	private Fragment resolveFragments(int position, boolean isLogin) {
		Fragment fragment;
		switch (position) {
		case 6:
			fragment = (isLogin) ? MyGroupFragment.newInstance() : AboutFragment.newInstance();
			break;
		case 7:
			fragment = TimeZoneFragment.newInstance();
			break;
		case 9:
			fragment = AboutFragment.newInstance();
			break;
		case 5:
		case 8:
			fragment = null;
			break;
		default:
			fragment = PlaceholderFragment.newInstance();
			break;
		}
		return fragment;
	}

	private void setActionBarTitle(int position) {
		String title;
		if (position == 0) {
			title = getString(R.string.account);
		} else {
			// Adapter titles sit one index lower than drawer positions, because position 0 has its
			// own title.
			title = NavigationAdapter.getTitle(position - 1);
		}

		getSupportActionBar().setTitle(title);
		// Spaces become underscores before upper-casing, e.g. a title "My Group" sends
		// LANDING_PAGE_CATEGORY_MY_GROUP with the label My_Group.
		if (title.contains(" ")) {
			title = title.replaceAll(" ", "_");
		}
		AnalyticsManager.sendEvent("LANDING_PAGE_CATEGORY_" + title.toUpperCase(), title);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.action_notification);
		if (item != null) {
			// The new-notification color needs both unread items and a login; otherwise the idle
			// color is used.
			int color = getResources().getColor((PrefUtil.getUnreadCount(this) > 0 && PrefUtil.isLogin(this)) ? R.color.noti_new : R.color.noti_no_new);
			Drawable draw = item.getIcon();
			// mutate() gives this icon its own drawable state, so the tint does not spread to
			// other uses of the same resource.
			draw.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
			item.setIcon(draw);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.action_notification) {
			if (mDrawerLayout != null) {
				// Toggles the end drawer. Opening it first closes the start drawer, then zeroes
				// the unread count, queues MarkAllNotificationReadJob and posts the count event,
				// which comes back to this activity's handler and recolors the icon.
				if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
					mDrawerLayout.closeDrawer(Gravity.END);
				} else {
					if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
						mDrawerLayout.closeDrawer(Gravity.START);
					}
					mDrawerLayout.openDrawer(Gravity.END);
					PrefUtil.setUnreadCount(this, 0);
					MyApplication.getInstance().getJobManager().addJobInBackground(new MarkAllNotificationReadJob());
					EventBus.getDefault().post(new NotificationEvent.OnUpdateNotificationCount());
				}
			}
			return true;

		} else if (itemId == android.R.id.home) {
			// Returning false lets the home item go on to other handlers, such as fragment menu
			// handlers.
			if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
				mDrawerLayout.closeDrawer(Gravity.END);
			}
			if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
				mDrawerLayout.openDrawer(Gravity.START);
			}

			return false;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation; on yes, MediaPlayerService is stopped before the default
		// back handling runs.
		new AlertDialog.Builder(this).setTitle(R.string.exit).setMessage(R.string.are_you_sure_you_want_to_exit)
				.setNegativeButton(android.R.string.no, null).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MediaPlayerService.stop(MainActivity.this);
						superOnBackPressed();
					}
				}).show();
	}

	/**
	 * Plain super inside the dialog listener would refer to the listener's own class, so this
	 * helper forwards to the activity's default back handling.
	 */
	private void superOnBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Intents without extras are ignored, so a bare relaunch keeps the current screen.
		if (intent != null && intent.getExtras() != null) {
			checkAlert(intent.getExtras());
			handleDeeplinkIntent(intent);
		}
	}

	/**
	 * Shows an alert for URL and INFO notifications. "Title" holds the message,
	 * "NotificationType" the type and "RelatedId" text that may contain a link.
	 */
	private void checkAlert(Bundle extras) {
		if (extras == null)
			return;
		final AgmoEnum.NotificationType type;
		String messageBody = "";
		String url = "";
		try {
			messageBody = extras.containsKey("Title") ? extras.getString("Title") : "";
			// A missing type means no alert, while a missing Title just leaves the message empty.
			if (!extras.containsKey("NotificationType"))
				return;
			// The type arrives as a string; a non-numeric value throws and the outer catch
			// swallows it, so nothing is shown.
			type = AgmoEnum.NotificationType.convert(Integer.parseInt(extras.getString("NotificationType")));
			switch (type) {
				case URL:
				case INFO:
					// A missing RelatedId becomes "", which yields no URL and so a dialog with
					// only an OK button.
					url = extras.containsKey("RelatedId") ? extras.getString("RelatedId") : "";
					url = extractUrl(url);
					AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.app_name)).setMessage(messageBody);

					if (TextUtils.isEmpty(url)) {
						builder.setNeutralButton(android.R.string.ok, null);
					} else {
						final String goToPage = url;
						// With a link the dialog offers Cancel and Go To Page. The view intent is
						// wrapped in a try, so a device with no handler only logs the error.
						builder.setNegativeButton(android.R.string.cancel, null).setPositiveButton("Go To Page", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(goToPage)));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
					builder.show();

					break;
				default:
					break;

			}
		} catch (Exception e) {
			// Any failure while reading the extras or building the dialog is logged and the alert
			// is skipped.
			e.printStackTrace();
		}
	}

	private void handleDeeplinkIntent(Intent intent) {
		int pos = intent.getIntExtra("pos", -1);
		if (pos >= 0) {
			// Reselects the deep-link position 100 ms later on this thread's looper rather than
			// inside onNewIntent.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					onNavigationDrawerItemSelected(pos);
				}
			}, 100);
		}
	}

	/**
	 * Blank screen for drawer positions that have no fragment of their own.
	 */
	public static class PlaceholderFragment extends Fragment {

		public static PlaceholderFragment newInstance() {
			return new PlaceholderFragment();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_hello, container, false);
			return v;
		}
	}

}
