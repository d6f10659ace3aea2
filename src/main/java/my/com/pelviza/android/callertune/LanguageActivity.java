/*
 * Lets the user pick a tone-type language from a list loaded by GetToneTypeJob, with the saved
 * choice checked when the list arrives. The choice is stored in onPause, and a sticky
 * OnLanguageEvent.OnChanged is posted only when it differs from the id saved at load time, which
 * makes the home list fetch again. Tapping a row just finishes, and the resulting onPause does the
 * saving.
 */
package my.com.pelviza.android.callertune;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.NavUtils;
import androidx.core.widget.ContentLoadingProgressBar;

import com.norrolor.ErrorUtil;
import com.birbit.android.jobqueue.JobManager;

import de.greenrobot.event.EventBus;

import java.util.List;

import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.event.OnLanguageEvent;
import my.com.pelviza.android.callertune.event.OnToneTypeEvent;
import my.com.pelviza.android.callertune.job.GetToneTypeJob;
import my.com.pelviza.android.callertune.model.ToneType;
import my.com.pelviza.android.util.AnalyticsManager;
import my.com.pelviza.android.util.PrefUtil;
import my.com.pelviza.android.util.Util;

public class LanguageActivity extends BaseActivity {

	public static final void show(Context context) {
		context.startActivity(new Intent(context, LanguageActivity.class));
	}

	private ListView mListView;
	private ContentLoadingProgressBar mProgress;
	/**
	 * Set to the saved id when the list arrives; it stays 0 until then.
	 */
	int initialToneTypeId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.languages);

		mListView = (ListView) findViewById(R.id.listView);
		mProgress = (ContentLoadingProgressBar) findViewById(R.id.progressbar);
		
		if(Util.hasInternet(this)) {
			JobManager jobManager = MyApplication.getInstance().getJobManager();
			jobManager.addJobInBackground(new GetToneTypeJob(this));
			
			mProgress.show();
		} else {
			Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPause() {
		// Until the list arrives no choice mode is set, so this is INVALID_POSITION and nothing is
		// stored.
		int position = mListView.getCheckedItemPosition();
		if (position != ListView.INVALID_POSITION) {
			@SuppressWarnings("unchecked")
			ArrayAdapter<ToneType> adapter = (ArrayAdapter<ToneType>) mListView.getAdapter();
			ToneType toneType = adapter.getItem(position);
			
			PrefUtil.storeLanguagePref(this, toneType.getToneTypeId());
			
			if (initialToneTypeId != toneType.getToneTypeId()) {
				AnalyticsManager.sendEvent("LANGUAGE", toneType.getToneTypeLabel());
				// Sticky, so a home screen that is not registered now still gets it when it next
				// registers.
				EventBus.getDefault().postSticky(new OnLanguageEvent.OnChanged());
			}
		}
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up returns to the parent activity within the same task.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void onEventMainThread(OnToneTypeEvent.OnFetched event) {
		final List<ToneType> list = event.getList();

		ArrayAdapter<ToneType> adapter = new ArrayAdapter<ToneType>(this, R.layout.list_item_language, list);
		
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setAdapter(adapter);

		int toneTypeId = PrefUtil.getToneType(this);
		initialToneTypeId = toneTypeId;
		boolean check = false;
		
		// Checks the row whose id matches the saved one; if none matches, the first row is
		// checked. Example: saved id 7 with ids 1, 2, 3 checks row 0.
		for (int i = 0, count = list.size(); i < count; i++) {
			if (toneTypeId == list.get(i).getToneTypeId()) {
				mListView.setItemChecked(i, true);
				check = true;
				break;
			}
		}

		if (!check) {
			mListView.setItemChecked(0, true);
		}
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Single-choice mode has already checked the tapped row before this listener runs,
				// so onPause reads the new choice.
				finish();
			}
		});

		mProgress.hide();
	}
	
	@Override
	public void onEventMainThread(final OnExceptionEvent event) {
		mProgress.hide();
		ErrorUtil.croutonErrorMessage(this, event.getError());
	}
}
