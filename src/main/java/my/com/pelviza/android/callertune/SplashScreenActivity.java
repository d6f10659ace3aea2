/*
 * Shows the splash layout for two seconds, then picks where the user goes. A view intent whose
 * data URI names a screen becomes one or more activity intents. Any other launch goes to
 * LanguageFirstActivity when PrefUtil.isFirstInstall is true, or to MainActivity otherwise.
 * onCreate also queues a GetUnreadCountJob and fetches a messaging token for
 * RegistrationIntentService. The routing runnable is posted in onResume and removed in onPause, so
 * a route is chosen only while the splash is in front. It fills the intents list through
 * addIntents and resolveRankType, starts the result and finishes the splash.
 */
package my.com.pelviza.android.callertune;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.norrolor.AgmoEnum;
import com.norrolor.fcm.RegistrationIntentService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

import my.com.pelviza.android.PromotionDetailActivity;
import my.com.pelviza.android.callertune.job.GetUnreadCountJob;
import my.com.pelviza.android.util.PrefUtil;

public class SplashScreenActivity extends Activity {

	// Set the duration of the splash screen
	private final int SPLASH_DISPLAY_LENGTH = 2000;
	/**
	 * Posts and cancels the delayed routing runnable on the main thread; it is created in
	 * onCreate, before onResume can use it.
	 */
	protected Handler handler;
	protected Bundle extras = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		handler = new Handler();

		checkAlert(getIntent());

		MyApplication.getInstance().getJobManager().addJobInBackground(new GetUnreadCountJob());

		// The token arrives asynchronously; only a successful result is passed on, and a failed
		// fetch does nothing.
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
			@Override
			public void onComplete(Task<String> task) {
				if(task.isSuccessful()) {
					RegistrationIntentService.start(SplashScreenActivity.this, task.getResult());
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume restarts the full wait, so coming back to the splash after leaving it waits
		// another two seconds before routing.
		if (handler != null) handler.postDelayed(showMain, SPLASH_DISPLAY_LENGTH);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removing the callback keeps routing from starting another activity while the splash is
		// not in front.
		if (handler != null) handler.removeCallbacks(showMain);
	}

	private void checkAlert(Intent intent) {
		extras = intent.getExtras();
	}

	/**
	 * Filled by addIntents during routing; when it holds two entries, the first is a MainActivity
	 * intent and the second a detail or list screen opened on top of it.
	 */
	ArrayList<Intent> intents = new ArrayList<>();

	private final Runnable showMain = new Runnable() {
		public void run() {
			Uri uri = getIntent().getData();

			// Only a view action that carries data is read as a link; any other launch falls
			// through to the default route below.
			if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && uri != null) {
				String screenType = uri.getQueryParameter("screenType");
				String contentId = uri.getQueryParameter("contentId");
				String[] authorities = uri.getAuthority().split(":");

				// Query parameters win; the path and authority forms are tried only when
				// screenType is missing from the query.
				if (TextUtils.isEmpty(screenType)) {
					if (uri.getPathSegments().size() > 0 &&
							uri.getPathSegments().get(0) != null) {
						// Path form: authority "screenType" with path "/promotion/contentId/42"
						// gives screenType "promotion" and contentId "42". If path segments exist
						// under any other authority, nothing is added and the default route is
						// used.
						if ("screenType".equals(uri.getAuthority())) {
							List<String> paths = uri.getPathSegments();
							screenType = paths.get(0);

							// contentId comes from the third segment only when the second is
							// literally "contentId"; otherwise the query value, if any, is kept.
							contentId = paths.size() > 2 && "contentId".equals(paths.get(1)) ? paths.get(2) : contentId;

							addIntents(screenType, contentId);
						}
					} else if (authorities != null && authorities.length > 1) {
						// The authority is read as key:value tokens. For example,
						// "screenType:promotion:contentId:42" gives screenType "promotion" and
						// contentId "42". A key in the last position has no value and is ignored.
						// Without a screenType key the link is not recognised.
						for (int i = 0; i < authorities.length; i++) {
							if ("screenType".equals(authorities[i])) {
								if (i + 1 < authorities.length) screenType = authorities[i + 1];
							} else if ("contentId".equals(authorities[i])) {
								if (i + 1 < authorities.length) contentId = authorities[i + 1];
							}
						}

						if (screenType != null) addIntents(screenType, contentId);
					}
				} else {
					addIntents(screenType, contentId);
				}
			}

			// No recognised link, so the user goes to the language screen or the main screen.
			if (intents.isEmpty()) {
				if (PrefUtil.isFirstInstall(SplashScreenActivity.this)) {
					LanguageFirstActivity.show(SplashScreenActivity.this);
				} else {
					Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
					startActivity(intent);
				}
			} else if (intents.size() == 1) {
				startActivity(intents.get(0));
			} else {
				// startActivities opens them as one stack with the last on top, so back from the
				// detail screen returns to the main screen.
				final Intent[] i = intents.toArray(new Intent[intents.size()]);
				ContextCompat.startActivities(SplashScreenActivity.this, i);
			}

			// The splash finishes after every route, so back never returns to it.
			finish();
		}

	};

	/**
	 * Adds a MainActivity intent first, then a second screen only when contentId is valid for the
	 * screen name. "home", "compilations" and "djpackages" need "new", "top" or "recommended" and
	 * add a list of single, compilation or package content. "promotion" and "song" need an
	 * all-digit contentId. An unknown name adds the plain MainActivity intent only.
	 */
	private void addIntents(String screenType, String contentId) {
		switch (screenType) {
			case "home":
				intents.add(new Intent(SplashScreenActivity.this, MainActivity.class));

				if (!TextUtils.isEmpty(contentId)) {
					AgmoEnum.RankType type = resolveRankType(contentId);
					if (type != null) {
						intents.add(ContentListActivity.getIntent(this, type, AgmoEnum.ContentType.SINGLE));
					}
				}
				break;
			case "compilations":
				intents.add(MainActivity.getIntent(SplashScreenActivity.this, 3));
				if (!TextUtils.isEmpty(contentId)) {
					AgmoEnum.RankType type = resolveRankType(contentId);
					if (type != null) {
						intents.add(ContentListActivity.getIntent(this, type, AgmoEnum.ContentType.COMPILATION));
					}
				}
				break;
			case "djpackages":
				intents.add(MainActivity.getIntent(SplashScreenActivity.this, 4));
				if (!TextUtils.isEmpty(contentId)) {
					AgmoEnum.RankType type = resolveRankType(contentId);
					if (type != null) {
						intents.add(ContentListActivity.getIntent(this, type, AgmoEnum.ContentType.PACKAGE));
					}
				}
				break;
			case "promotion":
				intents.add(MainActivity.getIntent(SplashScreenActivity.this, 2));
				if (!TextUtils.isEmpty(contentId)) {
					if (TextUtils.isDigitsOnly(contentId)) {
						intents.add(PromotionDetailActivity.getIntent(this, Long.parseLong(contentId)));
					}
				}
				break;
			case "song":
				intents.add(new Intent(SplashScreenActivity.this, MainActivity.class));
				if (!TextUtils.isEmpty(contentId)) {
					if (TextUtils.isDigitsOnly(contentId)) {
						intents.add(ContentDetailActivity.getIntent(this, contentId));
					}
				}
				break;
			default:
				intents.add(new Intent(this, MainActivity.class));
				break;
		}
	}

	/**
	 * Returns null for any other string, so the caller adds no list screen and keeps just the main
	 * one.
	 */
	private AgmoEnum.RankType resolveRankType(String rankType) {
		switch (rankType) {
			case "new":
				return AgmoEnum.RankType.NEW;
			case "top":
				return AgmoEnum.RankType.TOP;
			case "recommended":
				return AgmoEnum.RankType.RECOMMENDED;
		}

		return null;
	}
}
