/*
 * Lists tones in a RecyclerView backed by MyTunesAdapter2, loading them page by page through
 * background jobs whose results arrive as EventBus events. onViewCreated binds the views, installs
 * the adapter and requests page 0. Each full page that arrives triggers a request for the next, so
 * fetching continues until a short page comes back. Events are received only between onStart and
 * onStop. Tapping a tone opens its detail screen, and an unsubscribe event removes its row and
 * reloads from page 0.
 */
package my.com.pelviza.android.callertune;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.norrolor.widget.DividerItemDecoration;
import com.norrolor.widget.EmptyRecyclerView;

import de.greenrobot.event.EventBus;

import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.event.OnMyCallerTunesEvent;
import my.com.pelviza.android.callertune.job.GetMyTunesJob;
import my.com.pelviza.android.callertune.model.AgmoError;
import my.com.pelviza.android.callertune.model.Tone;
import my.com.pelviza.android.util.Util;

public class MyTunesFragment2 extends Fragment {
    @BindView(android.R.id.list)
    EmptyRecyclerView mList;
    @BindView(android.R.id.empty)
    TextView mEmpty;
    @BindView(R.id.listContainer)
    View mListContainer;
    @BindView(R.id.progressContainer)
    View mProgressContainer;

    Unbinder unbinder;

    private MyTunesAdapter2 adapter;

    /**
     * Page size; a page with exactly this many tones prompts a request for the next page.
     */
    private static final int TAKE_LIMIT = 100;

    public static final Fragment newInstance() {
        return new MyTunesFragment2();
    }

    public MyTunesFragment2() {
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_tunes_2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before any use of the fields below; onDestroyView releases it.
        unbinder = ButterKnife.bind(this, view);
        mList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        mList.setEmptyView(mEmpty);
        adapter = new MyTunesAdapter2(getActivity());
        mList.setAdapter(adapter);

        adapter.setOnItemClickListener((v, pos) -> {
            // A row tapped while a layout is pending has no position (-1).
            if (pos >= 0 && adapter.getItemCount() > pos) {
                final Tone tone = adapter.getItem(pos);
                ContentDetailActivity.show(getActivity(), tone);
            }
        });
        // Only the first page is requested here; later pages are requested from the fetched-event
        // handler.
        addJob(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sticky registration replays the latest sticky event of each handled type, so an
        // unsubscribe posted while stopped is handled on return.
        EventBus.getDefault().registerSticky(this);

    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null)
            unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * Offline, only a toast is shown and no job is queued, so no fetched or error event will
     * follow.
     */
    private void addJob(final int page) {
        if (Util.hasInternet(getActivity())) {
            MyApplication.getInstance().getJobManager().addJobInBackground(new GetMyTunesJob(getActivity(), TAKE_LIMIT, page));
            return;
        }

        Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
    }

    /**
     * Calls setListShown with the same arguments as the fetched handler, then clears the rows. An
     * error with code 10 whose message contains 301001 gets the not-subscribed text; any other
     * error gets the generic one.
     */
    public void onEventMainThread(OnExceptionEvent event) {
        Util.setListShown(mListContainer, mProgressContainer, true, true);

        if (adapter != null)
            adapter.clear();

        if (event.getError() instanceof AgmoError && ((AgmoError) event.getError()).getCode() == 10 &&
                event.getError().getMessage().contains("301001"))
            mEmpty.setText(R.string.you_have_not_subsribe_to_any_callertunes);
        else
            mEmpty.setText(R.string.could_not_complete_request);
    }

    public void onEventMainThread(OnMyCallerTunesEvent.onUnsubscribed event) {
        // Removed first so a later registerSticky does not replay it and run the remove and reload
        // again.
        EventBus.getDefault().removeStickyEvent(event);

        if (adapter != null)
            adapter.remove(event.getContentId());

        // Reloads from page 0 without clearing; the fetched event's isClearArray flag decides
        // whether old rows are dropped.
        addJob(0);
    }

    public void onEventMainThread(OnMyCallerTunesEvent.onFetched event) {
        // The adapter is in use here without a null check; it exists while registered, because
        // onStart follows onViewCreated and onStop comes before onDestroyView.
        if (event.isClearArray())
            adapter.clear();

        adapter.addAll(event.getList());

        Util.setListShown(mListContainer, mProgressContainer, true, true);

        // A full page means there may be more to fetch.
        if (event.getList().size() >= TAKE_LIMIT)
            addJob(adapter.getItemCount() / TAKE_LIMIT);
    }
}
