/*
 * Runs the first-run language choice: it fetches tone types with GetToneTypeJob, preselects a row
 * from the device locale, and stores the checked row on each pause. Events are received only
 * between onStart and onStop, while it is registered with EventBus. The Next button clears the
 * first-install flag and moves to MainActivity.
 */
package my.com.pelviza.android.callertune;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.widget.ContentLoadingProgressBar;

import com.norrolor.ErrorUtil;
import com.birbit.android.jobqueue.JobManager;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Locale;

import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.event.OnLanguageEvent;
import my.com.pelviza.android.callertune.event.OnToneTypeEvent;
import my.com.pelviza.android.callertune.job.GetToneTypeJob;
import my.com.pelviza.android.callertune.model.ToneType;
import my.com.pelviza.android.util.AnalyticsManager;
import my.com.pelviza.android.util.PrefUtil;
import my.com.pelviza.android.util.Util;

public class LanguageFirstActivity extends Activity {

	public static void show(Context context) {
		context.startActivity(new Intent(context, LanguageFirstActivity.class));
	}

	private ListView mListView;
	private ContentLoadingProgressBar mProgress;
	int initialToneTypeId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language_first);

		mListView = (ListView) findViewById(R.id.listView);
		mProgress = (ContentLoadingProgressBar) findViewById(R.id.progressbar);
		Button btnNext = (Button) findViewById(R.id.next_btn);
		
		if(Util.hasInternet(this)) {
			JobManager jobManager = MyApplication.getInstance().getJobManager();
			// Without internet no job is queued, the spinner is not shown and the list stays
			// empty; Next still works.
			jobManager.addJobInBackground(new GetToneTypeJob(this));

			mProgress.show();
		} else {
			Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
		}
		
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the first-install flag before opening the main screen. This activity is
				// finished, so Back from the main screen does not return to it.
				PrefUtil.setIsFirstInstall(LanguageFirstActivity.this, false);
				final Intent intent = new Intent(LanguageFirstActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	protected void onPause() {
		int position = mListView.getCheckedItemPosition();
		// Both checks are needed because the list may not have arrived yet; a null item is skipped
		// as well.
		if (position != ListView.INVALID_POSITION && mListView.getAdapter() != null) {
			@SuppressWarnings("unchecked")
			ArrayAdapter<ToneType> adapter = (ArrayAdapter<ToneType>) mListView.getAdapter();
			ToneType toneType = adapter.getItem(position);
			
			if (toneType != null) {
				PrefUtil.storeLanguagePref(this, toneType.getToneTypeId());
				
				// initialToneTypeId starts at 0, so the first saved id is posted as a change; later
				// pauses post only a different choice.
				if (initialToneTypeId != toneType.getToneTypeId()) {
					AnalyticsManager.sendEvent("LANGUAGE", toneType.getToneTypeLabel());
					EventBus.getDefault().postSticky(new OnLanguageEvent.OnChanged());
					// Updating the baseline means a later pause with the same choice stores it
					// again but posts nothing.
					initialToneTypeId = toneType.getToneTypeId();
				}
			}
		}
		
		super.onPause();
	}
	
	public void onEventMainThread(OnToneTypeEvent.OnFetched event) {
		final List<ToneType> list = event.getList();

		ArrayAdapter<ToneType> adapter = new ArrayAdapter<ToneType>(this, R.layout.list_item_language_first, list);
		
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setAdapter(adapter);

		// The locale's language code is tested in the order below and mapped to a label, then to a
		// row. For example "zh" selects the row labelled chinese, or row 0 if no such label
		// exists; codes that match no test fall to international.
		String language = Locale.getDefault().getLanguage();
		int position = 0;

		if (language.contains("ms")) {
			position = getLanguagePosition(list, "malay");
		} else if (language.contains("zh")) {
			position = getLanguagePosition(list, "chinese");
		} else if (language.contains("ko")||language.contains("ja")) {
			position = getLanguagePosition(list, "Other");
		} else if (language.contains("in")) {
			position = getLanguagePosition(list, "indonesia");
		} else if (language.contains("bn")) {
			position = getLanguagePosition(list, "bangladesh");
		} else if (language.contains("hi") || language.contains("ta")) {
			position = getLanguagePosition(list, "tamil");
		} else {
			position = getLanguagePosition(list, "international");
		}
		
		// Works because single-choice mode was set above, before the adapter.
		mListView.setItemChecked(position, true);

		mProgress.hide();
	}

	/**
	 * Returns the first row whose label equals the given one, ignoring case, and 0 when none does,
	 * so the fallback is the first row.
	 */
	private int getLanguagePosition(List<ToneType> list, String toneTypeLabel) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getToneTypeLabel().equalsIgnoreCase(toneTypeLabel)) {
				return i;
			}
		}
		return 0;
	}
	
	public void onEventMainThread(final OnExceptionEvent event) {
		// Hides the spinner and shows the error through ErrorUtil; the list stays empty.
		mProgress.hide();
		ErrorUtil.croutonErrorMessage(this, event.getError());
	}
}
