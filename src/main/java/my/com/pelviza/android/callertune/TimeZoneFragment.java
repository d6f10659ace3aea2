/*
 * Lists the user's time zone settings in pages of TAKE_LIMIT, fetched by GetTimeZoneJob and
 * delivered as EventBus events while the fragment is resumed. Sticky registration hands over a
 * result posted while paused, and the fetch and change handlers remove their sticky event so it is
 * not handled twice. Tapping a row opens the detail screen for that setting, and the add item
 * opens the detail screen too. A create, modify or delete event drops the adapter and reloads from
 * the first page.
 */
package my.com.pelviza.android.callertune;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import com.norrolor.widget.EndlessListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.event.OnTimeZoneEvent;
import my.com.pelviza.android.callertune.job.GetTimeZoneJob;
import my.com.pelviza.android.callertune.model.AgmoError;
import my.com.pelviza.android.callertune.model.ToneSetting;
import my.com.pelviza.android.util.Util;

public class TimeZoneFragment extends Fragment {

    public static final Fragment newInstance() {
        return new TimeZoneFragment();
    }

    /**
     * Page size for the fetch job, and the row count at which the list reports that more pages
     * exist.
     */
    private static final int TAKE_LIMIT = 100;

    private EndlessListView mListView;
    private View footer;
    private TextView mEmpty;
    private ContentLoadingProgressBar mProgressbar;
    private TimeZoneAdapter adapter;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        View rootView = inflater.inflate(R.layout.list_view, container, false);

        mListView = (EndlessListView) rootView.findViewById(R.id.listView);
        mEmpty = (TextView) rootView.findViewById(R.id.empty);
        mProgressbar = (ContentLoadingProgressBar) rootView.findViewById(R.id.progressbar);
        // A new view gets its own adapter and footer; the old ones belong to the old list.
        adapter = null;
        footer = null;

        mListView.setOnItemClickListener(onItemClick);
        mListView.setOnLoadMoreListener(onLoadMore);
        setHasOptionsMenu(true);

        mProgressbar.show();
        addJob();

        return rootView;
    }

    @Override
	public void onResume() {
        // Sticky registration delivers the latest posted event of each handled type at once, so a
        // fetch that finished, or a time zone changed while this screen was paused, is applied on
        // return.
        EventBus.getDefault().registerSticky(this);
        super.onResume();
    }

    @Override
	public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }
    
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.timezone_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch( item.getItemId() ) {
            case R.id.timezone_add :
                TimeZoneDetailActivity.show(getActivity());
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
    
    /* =====================================================
                       JOB HANDLING
     =====================================================*/
    
    private void addJob() {
        if (Util.hasInternet(getActivity())) {
            // The page argument is rows loaded divided by TAKE_LIMIT: a null adapter gives 0, 100
            // rows give 1, 200 give 2.
            MyApplication.getInstance().getJobManager().addJobInBackground(new GetTimeZoneJob(getActivity(), TAKE_LIMIT, (adapter != null ? adapter.getCount() / TAKE_LIMIT : 0)));
        }
        else {
            // Nothing is queued, so no event will hide the progress bar.
            mProgressbar.hide();
            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
    }
    
    /* =====================================================
                       EVENT LISTENERS
     =====================================================*/
    
    public void onEventMainThread(OnExceptionEvent event) {
        mProgressbar.hide();
        // This one error shape gets the not-subscribed message; any other error gets the generic
        // one.
        if (event.getError() instanceof AgmoError && ((AgmoError) event.getError()).getCode() == 10 && event.getError().getMessage().contains("301001")) {
            mEmpty.setText( R.string.you_have_not_subsribe_to_any_callertunes );
        }
        else {
            mEmpty.setText( R.string.could_not_complete_request );
        }
        // A reload that fails (or finds no time zone left) shows no rows from before it.
        if (adapter == null) mListView.setAdapter(null);
        mListView.setEmptyView(mEmpty);
    }

    public void onEventMainThread(OnTimeZoneEvent.onFetched event) {
        populateAdapter(event.getList());
        // Removing the sticky event keeps the next onResume from appending the same page again.
        EventBus.getDefault().removeStickyEvent(event);
    }
    
    /* =====================================================
                       HELPER METHODS
     =====================================================*/

    private void populateAdapter(List<ToneSetting> list) {
        // True only when a full page came back; 99 rows end the paging.
        mListView.hasMorePages(list.size() >= TAKE_LIMIT);
        mListView.onLoadMoreComplete();
        if (adapter == null) {
            adapter = new TimeZoneAdapter(getActivity(), new ArrayList<ToneSetting>());
            // The empty hint is set only on the first page of a fresh list; later pages only
            // append.
            if (list.isEmpty()) {
                mEmpty.setText( getString(R.string.click_button_to_add_a_time_zone) + "\n" + getString(R.string.timezone_note) );
                mListView.setEmptyView(mEmpty);
            }
            addFooter();
            mListView.setAdapter(adapter);
        }
        // Pages accumulate; e.g. 100 then 30 rows gives 130, and addJob would then ask for page 1.
        adapter.addAll(list);
        mProgressbar.hide();
    }
    
    private void addFooter() {
        if (footer != null)
            return;

        footer = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_my_tunes_footer, mListView, false);
        ((TextView) footer.findViewById(android.R.id.text1)).setText(R.string.timezone_note);
        // The footer is added once per list and, being non-selectable, takes no item clicks.
        mListView.addFooterView(footer, null, false);
    }
    
    private final AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // The list has no header view, so pos indexes the adapter directly.
            ToneSetting toneSetting = adapter.getItem(pos);
            TimeZoneDetailActivity.show(getActivity(), toneSetting);
        }
    };
    
    private final EndlessListView.OnLoadMoreListener onLoadMore = new EndlessListView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            // addJob works out the next page from the rows already loaded.
            addJob();
        }
    };

    public void onEventMainThread(OnTimeZoneEvent.onCreated event) {
        resetAndRemoveSticky(event);
    }

    public void onEventMainThread(OnTimeZoneEvent.onModified event) {
        resetAndRemoveSticky(event);
    }

    public void onEventMainThread(OnTimeZoneEvent.onDeleted event) {
        resetAndRemoveSticky(event);
    }

    private void resetAndRemoveSticky(Object event) {
        // Removed first so the next onResume does not reload again for the same change; with
        // adapter null the coming fetch builds a new adapter instead of appending to the old rows,
        // and paging restarts at 0.
        EventBus.getDefault().removeStickyEvent(event);
        adapter = null;
        mProgressbar.show();
        addJob();
    }
}
