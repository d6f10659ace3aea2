/*
 * Runs a paged content search from an expanded action-bar SearchView and lists the results. Typing
 * three or more characters queues SearchSuggestionJob; submitting a query queues SearchContentJob
 * for pages of TAKE_LIMIT items. Results come back through the onEventMainThread handlers, which
 * swap the suggestion cursor or reset or extend the list adapter. A header row shows while no
 * results are listed; it is removed when a result page arrives and added back when the query is
 * cleared. mQuery holds the last submitted text, so load-more requests keep the same search.
 */
package my.com.pelviza.android.callertune;

import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.norrolor.AgmoEnum;
import com.norrolor.widget.EndlessListView;

import my.com.pelviza.android.callertune.event.OnSearchEvent;
import my.com.pelviza.android.callertune.job.SearchContentJob;
import my.com.pelviza.android.callertune.job.SearchSuggestionJob;
import my.com.pelviza.android.callertune.model.Content;
import my.com.pelviza.android.util.Util;

public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        SearchView.OnQueryTextListener, SearchView.OnSuggestionListener {

    public static final String SUGGESTION_DATA_KEY = "data";

    /**
     * Page size for each request; a returned page at least this long is taken to mean more may
     * follow.
     */
    private final int TAKE_LIMIT = 15;

    private View header;
    private TextView mEmpty;
    private EndlessListView mListView;
    private ContentLoadingProgressBar mProgressbar;

    private Toast mToast;
    /**
     * Last submitted trimmed query; load-more reuses it, so text typed after submitting does not
     * change later pages.
     */
    private String mQuery;

    private SearchAdapter mAdapter;
    private SearchView mSearchView;

    public static final void show(Context context) {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_view);

        mListView = (EndlessListView) findViewById(R.id.listView);
        mEmpty = (TextView) findViewById(R.id.empty);
        mEmpty.setText("No results found");
        mProgressbar = (ContentLoadingProgressBar) findViewById(R.id.progressbar);

        mListView.setOnItemClickListener(this);
        mListView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // The current list size is the skip, e.g. after two full pages of 15 the next
                // request asks for skip 30, count 15.
                getData(mAdapter.getList().size());
            }
        });
        // Paging starts off and is turned on only when a full result page comes back.
        mListView.hasMorePages(false);
        mListView.onLoadMoreComplete();
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(false);
        initHeaderView();
        // The header is added before any adapter is set and cannot be selected; it stays until the
        // first search result arrives.
        mListView.addHeaderView(header, null, false);
        mListView.setAdapter(null);

        // One toast is built once and shown for every offline warning.
        mToast = Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT);
    }

    @Override
    public void onDestroy() {
        if (mSearchView != null)
            Util.hideKeyboard(this, mSearchView);
        super.onDestroy();
    }

    private void initHeaderView() {
        if (header == null)
            header = getLayoutInflater().inflate(R.layout.list_item_search_header, mListView, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);

        // Expands the search view at once so the field is open when the screen appears;
        // mSearchView is set only here, and the other handlers read it afterwards.
        MenuItemCompat.expandActionView(searchMenuItem);
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        setupSearchView(mSearchView);

        return super.onCreateOptionsMenu(menu);
    }

    private void setupSearchView(SearchView searchView) {
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchView.setOnQueryTextListener(this);
        searchView.setOnSuggestionListener(this);
    }

    public void onEventMainThread(OnSearchEvent.OnSuggestion event) {
        // The first suggestion cursor creates an adapter mapping the "data" column to text1; later
        // cursors go through changeCursor, which also closes the previous cursor.
        if (mSearchView.getSuggestionsAdapter() == null) {
            String[] from = new String[] {
                SUGGESTION_DATA_KEY
            };
            int[] to = new int[] {
                android.R.id.text1
            };
            SimpleCursorAdapter simpleCursorAdapter = new SimpleCursorAdapter(this,
                    android.R.layout.simple_list_item_1, event.getCursor(), from, to, 0);
            mSearchView.setSuggestionsAdapter(simpleCursorAdapter);
        } else
            mSearchView.getSuggestionsAdapter().changeCursor(event.getCursor());
    }

    public void onEventMainThread(OnSearchEvent.OnSearchResult event) {
        // When page 0 or null, (re-)set the adapter, Or append data to
        // the existing adapter
        if (mAdapter == null || event.getSkip() == 0) {
            mAdapter = new SearchAdapter(this, event.getList());
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.addAll(event.getList());
            mAdapter.notifyDataSetChanged();
        }

        // A full page keeps paging on, e.g. 15 results enable load-more, while 9 results turn it
        // off.
        mListView.hasMorePages(event.getList().size() >= TAKE_LIMIT);
        mListView.onLoadMoreComplete();

        // The header is removed once any result page arrives, even an empty one.
        mListView.removeHeaderView(header);

        // The empty view is shown only when the whole accumulated list is empty, not just the last
        // page.
        if (mAdapter.getList().isEmpty()) {
            mEmpty.setVisibility(View.VISIBLE);
            mListView.setEmptyView(mEmpty);
        } else {
            mEmpty.setVisibility(View.GONE);
            mListView.setEmptyView(null);
        }

        mProgressbar.hide();
    }

    // ==========================================================================
    // Search View Listeners
    // ==========================================================================

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The trimmed text is kept for paging; a blank query starts nothing, and while offline
        // only the toast is shown and the list stays as it is.
        mQuery = query.trim();

        if (!TextUtils.isEmpty(mQuery)) {
            if (Util.hasInternet(this)) {
                mProgressbar.show();
                getData(0);
            } else
                mToast.show();
        }

        if (mSearchView != null)
            Util.hideKeyboard(this, mSearchView);

        // Looks up the inner text field by its ID to close the suggestion drop-down after a
        // submit; any exception from the lookup is swallowed.
        try {
            final AutoCompleteTextView searchTextView = (AutoCompleteTextView) mSearchView
                    .findViewById(R.id.search_src_text);
            if (searchTextView != null)
                searchTextView.dismissDropDown();
        } catch (Exception e) {
            // The search text field is optional here
        }

        // Returning true tells SearchView the submit was handled here.
        return true;
    }

    private void getData(int skip) {
        MyApplication.getInstance().getJobManager()
                .addJobInBackground(new SearchContentJob(this, mQuery, skip, TAKE_LIMIT));
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Acts on the trimmed length: 0 clears suggestions, list and empty text and restores the
        // header; 1 or 2 does nothing; 3 or more queues a suggestion job per change, e.g. "ab"
        // sends nothing and "abc" sends one.
        newText = newText.trim();

        if (newText.length() == 0) {
            CursorAdapter cursorAdapter = mSearchView.getSuggestionsAdapter();
            if (cursorAdapter != null)
                cursorAdapter.changeCursor(null);

            mEmpty.setVisibility(View.GONE);
            mListView.setEmptyView(null);
            mListView.setAdapter(null);

            // Not to add header more than once
            if (mListView.getHeaderViewsCount() == 0)
                try {
                    mListView.addHeaderView(header, null, false);
                } catch (IllegalStateException e) {
                    // The header is already added
                }

            // Returns false so the SearchView handles a cleared query itself.
            return false;
        } else if (newText.length() > 2) {
            if (Util.hasInternet(this))
                MyApplication.getInstance().getJobManager()
                        .addJobInBackground(new SearchSuggestionJob(this, newText));
            else
                mToast.show();
            return true;
        }

        return false;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        return onSelected(position);
    }

    @Override
    public boolean onSuggestionClick(int position) {
        return onSelected(position);
    }

    /**
     * Both select and click come here. The suggestion text is read from column index 1 of the row,
     * and setQuery with submit true passes it on to onQueryTextSubmit, which starts a new search
     * from skip 0.
     */
    private boolean onSelected(int position) {
        if (mSearchView.getSuggestionsAdapter() == null)
            return false;

        String suggestion = ((MatrixCursor) mSearchView.getSuggestionsAdapter().getItem(position))
                .getString(1);
        mSearchView.setQuery(suggestion, true);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // parent.getAdapter() includes the header row, so the position is resolved through it
        // rather than through mAdapter; the content's int type is converted and no rank type is
        // passed.
        Content content = (Content) parent.getAdapter().getItem(position);
        ContentDetailActivity.show(this, content, AgmoEnum.ContentType.convert(content.getContentType()),
                AgmoEnum.RankType.NULL);
    }

}
