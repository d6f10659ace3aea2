/*
 * Shows caller groups in an endless list, fetched in pages of 100 by a background job whose
 * results come back as EventBus events. onCreateView and the load-more listener call addJob, which
 * asks for the page after the rows already held. Each onFetched event goes through
 * populateAdapter, which builds the adapter and footer on the first page and appends the rest.
 * Add, modify, delete and member-change events drop the adapter and reload from page 0, and error
 * events put a message in the empty view. Events are received only between onResume and onPause.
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

import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import com.norrolor.widget.EndlessListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.event.OnMyGroupEvent;
import my.com.pelviza.android.callertune.job.GetMyGroupsJob;
import my.com.pelviza.android.callertune.model.AgmoError;
import my.com.pelviza.android.callertune.model.UserGroup;
import my.com.pelviza.android.util.Util;

public class MyGroupFragment extends Fragment {
    private EndlessListView mListView;
    private TextView mEmpty;
    private ContentLoadingProgressBar mProgressbar;
    /**
     * Null until the first page arrives, and null again after any reload event; addJob,
     * ifAddCGAllow and the click listener all read null as no rows loaded.
     */
    private MyGroupAdapter adapter;

    /**
     * Called by EndlessListView when it wants more rows; addJob works out the page from the row
     * count.
     */
    private final EndlessListView.OnLoadMoreListener onLoadMore = new EndlessListView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            addJob();
        }
    };

    public static final Fragment newInstance() {
        return new MyGroupFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        View view = inflater.inflate(R.layout.list_view, container, false);
        mListView = (EndlessListView) view.findViewById(R.id.listView);
        mEmpty = (TextView) view.findViewById(R.id.empty);
        mProgressbar = (ContentLoadingProgressBar) view.findViewById(R.id.progressbar);
        // A new view gets its own adapter and footer; the old ones belong to the old list.
        adapter = null;
        footer = null;
        mListView.setOnItemClickListener(onItemClick);
        mListView.setOnLoadMoreListener(onLoadMore);

        setHasOptionsMenu(true);

        // Stays shown until a fetched or error event hides it, or addJob finds no connection.
        mProgressbar.show();
        addJob();

        return view;
    }

    @Override
    public void onResume() {
        // Sticky registration delivers the latest sticky event of each handled type on resume, so
        // a group change posted while paused still triggers a reload.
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
        //ikon new group on top right
        inflater.inflate(R.menu.group_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.group_add:
                // The limit counts only rows already loaded, so adding is allowed before the first
                // page arrives.
                if (ifAddCGAllow()) {

                    // This overload passes no group, only the latest fetched list.
                    MyGroupDetailActivity.show(getActivity(),oriGroupList);

                }

                else
                    //toast if exceed the limit no. of group created
                    Toast.makeText(getActivity(), R.string.only_support_up_to_20_caller_group, Toast.LENGTH_SHORT).show();

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Allows at most 20 groups: 19 rows gives true, 20 gives false, and a null adapter counts as
     * zero.
     */
    private boolean ifAddCGAllow(){
        if(adapter==null || adapter.getCount()<20)
            return true;
        else
            return false;
    }

    /**
     * Page size for each fetch; a page with exactly this many rows is taken to mean more may
     * follow.
     */
    private static final int TAKE_LIMIT = 100;


    private void addJob() {
        if (Util.hasInternet(getActivity())) {
            // The page index is rows held divided by page size: none held gives page 0, 100 gives
            // page 1, and 150 also gives 1.
            MyApplication.getInstance().getJobManager().addJobInBackground(new GetMyGroupsJob(getActivity(), TAKE_LIMIT, (adapter != null) ? adapter.getCount() / TAKE_LIMIT : 0));
            return;
        }

        // Offline, nothing is queued, so no event will hide the progress bar; only this toast is
        // shown.
        mProgressbar.hide();
        Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
    }

    /**
     * Any job failure hides the spinner and picks the empty-view text. An error with code 10 whose
     * message contains 301001 gets the not-subscribed text; every other error gets the generic
     * one.
     */
    public void onEventMainThread(OnExceptionEvent event) {
        mProgressbar.hide();

        if (event.getError() instanceof AgmoError && ((AgmoError) event.getError()).getCode() == 10 &&
                event.getError().getMessage().contains("301001"))
            mEmpty.setText(R.string.you_have_not_subsribe_to_any_callertunes);
        else
            mEmpty.setText(R.string.could_not_complete_request);
        // A reload that fails (or finds no group left) shows no rows from before it.
        if (adapter == null) mListView.setAdapter(null);
        // The list shows this view whenever it has no adapter or the adapter is empty.
        mListView.setEmptyView(mEmpty);
    }

    //to maintain the original group list
    private List<UserGroup> oriGroupList;
    /**
     * Each fetch replaces the saved copy with that event's list alone; rows from earlier pages
     * stay in the adapter but not here.
     */
    public void onEventMainThread(OnMyGroupEvent.onFetched event) {

        oriGroupList = new ArrayList<>(event.getList());

        populateAdapter(event.getList());


    }

    //below listeners for refresh
    public void onEventMainThread(OnMyGroupEvent.onGroupAdd event) {
        resetAndRemoveSticky(event);

    }

    public void onEventMainThread(OnMyGroupEvent.onGroupModify event) {
        resetAndRemoveSticky(event);
    }

    public void onEventMainThread(OnMyGroupEvent.onGroupDelete event) {
        resetAndRemoveSticky(event);
    }

    //to sync after add/delete member in group
    public void onEventMainThread(OnMyGroupEvent.onCompleteManageMemberJob event) {
        resetAndRemoveSticky(event);
    }

    /**
     * Shared by every group-changing event. Removing the sticky event stops the next
     * registerSticky from replaying it and reloading again. Nulling the adapter makes the next
     * onFetched build a fresh one and makes addJob ask for page 0.
     */
    private void resetAndRemoveSticky(Object event){
        EventBus.getDefault().removeStickyEvent(event);

        adapter = null;

        mProgressbar.show();

        addJob();
    }

    /**
     * More pages are flagged only after a full page: 100 rows means ask again, 37 means done.
     * onLoadMoreComplete tells the list this load has finished before the rows are added.
     */
    private void populateAdapter(List<UserGroup> list){
        mListView.hasMorePages(list.size() >= TAKE_LIMIT);
        mListView.onLoadMoreComplete();

        if (adapter == null) {
            adapter = new MyGroupAdapter(getActivity(), new ArrayList<UserGroup>());
            // The note becomes the empty text only when a fresh adapter's first page is empty.
            if (list.isEmpty()) {
                mEmpty.setText(R.string.group_note);
                mListView.setEmptyView(mEmpty);
            }
            // The footer is added before setAdapter, since ListView on older platforms accepts
            // footers only before an adapter is set.
            addFooterView();
            mListView.setAdapter(adapter);
        }

        adapter.addAll(list);
        mProgressbar.hide();
    }

    private View footer;

    /**
     * The null check stops a second footer being added to the same list. The false flag makes the
     * footer unselectable, so taps on it never reach onItemClick.
     */
    private void addFooterView(){
        if(footer!= null)
            return;

        footer =
                LayoutInflater.from(getActivity())
                        .inflate(R.layout.list_item_my_tunes_footer, mListView,false);

        ((TextView) footer.findViewById(android.R.id.text1)).setText(R.string.group_note);
        mListView.addFooterView(footer, null, false);

    }
    private final AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions map straight onto adapter rows because the only extra view is the footer
            // after them.
            if (adapter != null) {
                UserGroup group = adapter.getItem(position);
                MyGroupDetailActivity.show(getActivity(), group,oriGroupList);
            }
        }
    };
}
