/*
 * Shows the detail screen for one caller-tune content item, either a single song or a package of
 * songs, and lets the user subscribe, gift, unsubscribe or share it. onCreateView picks one of
 * three sources from the fragment arguments: a related id that starts a background content fetch,
 * a serialized tone for an item the user already owns, or serialized content with a rank type and
 * content type. Results of background jobs come back through the onEventMainThread handlers, which
 * are live between the EventBus register in onCreateView and the unregister in onDestroyView.
 * Every loading path ends in addHeaderView, which builds the list header and, for content without
 * a single ring detail, first fetches the song list.
 */
package my.com.pelviza.android.callertune;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import com.norrolor.AgmoEnum;
import com.norrolor.PriorityShareDialog;
import com.norrolor.widget.PackageDetailHeaderView;
import com.norrolor.widget.SinglesDetailHeaderView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import my.com.pelviza.android.callertune.event.OnContentEvent;
import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.event.OnMyCallerTunesEvent;
import my.com.pelviza.android.callertune.event.OnSongEvent;
import my.com.pelviza.android.callertune.event.OnSongListEvent;
import my.com.pelviza.android.callertune.job.DeleteTunesJob;
import my.com.pelviza.android.callertune.job.GetContentJob;
import my.com.pelviza.android.callertune.job.GetSongListJob;
import my.com.pelviza.android.callertune.model.Content;
import my.com.pelviza.android.callertune.model.Song;
import my.com.pelviza.android.callertune.model.Tone;
import my.com.pelviza.android.callertune.service.MediaPlayerService;
import my.com.pelviza.android.util.AnalyticsManager;
import my.com.pelviza.android.util.PrefUtil;
import my.com.pelviza.android.util.ShareUtil;
import my.com.pelviza.android.util.TimeUtil;
import my.com.pelviza.android.util.Util;

public class ContentDetailFragment extends Fragment implements PriorityShareDialog.OnSocialNetworkClickListener {

    /**
     * Argument keys read in onCreateView; RANK_TYPE and CONTENT_TYPE carry int values that
     * AgmoEnum converts back to enums.
     */
    public static final String TONE_DATA = "tone_data";
    public static final String CONTENT_DATA = "content_data";
    public static final String RANK_TYPE = "rankType";
    public static final String CONTENT_TYPE = "contentType";
    public static final String RELATED_ID = "RelatedId";


    /**
     * Read by the headers, the subscribe and gift screens and sharing; it comes from the arguments
     * or from OnContentEvent.OnFetched.
     */
    private Content content;
    /**
     * Stays null on the tone path and on the related-id path, so addHeaderView sends RankType.NULL
     * when it fetches songs.
     */
    private AgmoEnum.RankType rankType;
    private AgmoEnum.ContentType contentType;

    /**
     * Non-null only when the screen was opened with TONE_DATA; it switches the screen to
     * owned-item mode with an unsubscribe action and a renewal header.
     */
    private Tone tone;
    private ListView mListView;

    private View mSubscribe;
    private View mGift;
    private View mUnsubscribe;
    private View actionLayout;

    /**
     * Null until a song list is built; addHeaderView treats null as the signal to fetch the song
     * list.
     */
    private ContentDetailAdapter adapter;
    /**
     * Blocking dialog shown while an unsubscribe runs; the event handlers and onDestroyView
     * dismiss it.
     */
    private ProgressDialog pDialog;

    private ContentLoadingProgressBar mProgressbar;


    /**
     * At most one of these two headers is created, because addHeaderView returns early once either
     * is set, so repeated calls never stack headers.
     */
    private SinglesDetailHeaderView singlesHeader;
    private PackageDetailHeaderView packageHeader;

    public ContentDetailFragment() {
    }

    public static final Fragment newInstance() {
        return new ContentDetailFragment();
    }

    @Override

    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.list_view_package, container, false);


        mListView = (ListView) v.findViewById(R.id.listView);
        mProgressbar = (ContentLoadingProgressBar) v.findViewById(R.id.progressbar);

        actionLayout = v.findViewById(R.id.bottom_bar);
        mSubscribe = v.findViewById(R.id.action_subscribe);
        mGift = v.findViewById(R.id.action_gift);
        mUnsubscribe = v.findViewById(R.id.confirm);

        String toneData = getArguments().getString(TONE_DATA);
        String relatedId = getArguments().getString(RELATED_ID);

        // A related id takes priority over the other arguments; content is unknown until
        // OnContentEvent.OnFetched, so the header and click listeners are set up there. The job is
        // queued even offline, and the toast only warns.
        if (!TextUtils.isEmpty(relatedId)) {
            if (!Util.hasInternet(getActivity())) {
                Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
            MyApplication.getInstance().getJobManager().addJobInBackground(new GetContentJob(getActivity(), relatedId));
            mProgressbar.show();
        } else {

            // On the tone path rankType is left null and contentType comes from the tone instead
            // of the arguments.
            if (TextUtils.isEmpty(toneData)) {
                content = Content.toObject(getArguments().getString(CONTENT_DATA));
                rankType = AgmoEnum.RankType.convert(getArguments().getInt(RANK_TYPE));
                contentType = AgmoEnum.ContentType.convert(getArguments().getInt(CONTENT_TYPE));

            } else {
                tone = Tone.toObject(toneData);
                content = tone.toContent();
                contentType = AgmoEnum.ContentType.convert(tone.getContentType());
            }

            addHeaderView();

            // Unowned content gets subscribe and gift; an owned tone hides the bottom bar and
            // shows the unsubscribe action instead.
            if (tone == null) {
                mGift.setOnClickListener(clickListener);
                mSubscribe.setOnClickListener(clickListener);
            } else {
                actionLayout.setVisibility(View.GONE);
                mUnsubscribe.setVisibility(View.VISIBLE);
                mUnsubscribe.setOnClickListener(clickListener);
                mListView.setHeaderDividersEnabled(false);
            }
        }

        setHasOptionsMenu(true);
        // Registered after the views are found, because the handlers use mListView, mProgressbar
        // and the action views.
        EventBus.getDefault().register(this);
        return v;
    }

    @Override
    public void onDestroyView() {
        // Dismissed here so the dialog does not outlive the view it was shown over.
        if (pDialog != null) {
            pDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_launch, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                getActivity().onBackPressed();
                return true;

            case R.id.action_share:
                onShare();
                return true;

            case R.id.action_search_launch:
                SearchActivity.show(getActivity());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One listener for all three actions, told apart by view identity; subscribe and gift open the
     * login screen instead and stop when the user is not logged in.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mSubscribe) {

                if (!PrefUtil.isLogin(getActivity())) {
                    LoginActivity.show(getActivity());
                    return;
                }

                AnalyticsManager.sendEvent("SUBSCRIBE_CLICK", "Subscribe");
                SubscribeConfirmActivity.show(getActivity(), content, contentType, rankType);

            } else if (v == mGift) {

                if (!PrefUtil.isLogin(getActivity())) {
                    LoginActivity.show(getActivity());
                    return;
                }

                AnalyticsManager.sendEvent("GIFT_IT_CLICK", "gift it");
                GiftConfirmActivity.show(getActivity(), content, contentType, rankType);

            } else if (v == mUnsubscribe) {
                showUnsubscribeDialog();
            }
        }
    };

    /**
     * Any job failure only clears the progress indicators and leaves the screen as it is.
     */
    public void onEventMainThread(OnExceptionEvent event) {
        if (pDialog != null) {
            pDialog.dismiss();
        }
        mProgressbar.hide();
    }

    public void onEventMainThread(OnContentEvent.OnFetched event) {
        if (pDialog != null) {
            pDialog.dismiss();
        }
        mProgressbar.hide();

        // With no content to show, the whole activity is closed.
        if (event.getContent() == null) {
            getActivity().finish();
            return;
        }

        content = event.getContent();
        contentType = AgmoEnum.ContentType.convert(event.getContent().getContentType());
        // The related-id path skipped listener setup in onCreateView, and tone is always null
        // there, so subscribe and gift apply.
        mGift.setOnClickListener(clickListener);
        mSubscribe.setOnClickListener(clickListener);

        addHeaderView();
    }

    public void onEventMainThread(OnSongListEvent.OnFetched event) {
        mProgressbar.hide();

        // An empty list shows a dialog whose OK button closes the activity.
        if (event.getList().isEmpty()) {
            showNoContentDialog();
        } else {
            // The adapter is set before addHeaderView so that call picks a header by song count
            // instead of fetching again.
            adapter = new ContentDetailAdapter(getActivity(), event.getList());
            addHeaderView();
            mListView.setAdapter(adapter);
        }
    }

    public void onEventMainThread(OnMyCallerTunesEvent.onUnsubscribed event) {
        if (pDialog != null) {
            pDialog.dismiss();
        }

        Toast.makeText(getActivity(), R.string.the_selected_callertunes_have_been_stopped, Toast.LENGTH_SHORT).show();

        getActivity().finish();
    }

    /**
     * Ignored while no list has been built yet.
     */
    public void onEventMainThread(OnSongEvent.onFinishSong event) {
        if (adapter != null) {
            adapter.finishSong();
        }
    }


    /**
     * The song is handed to MediaPlayerService for playback, while a separate short-lived
     * MediaPlayer here only reads its duration.
     */
    public void onEventMainThread(OnMyCallerTunesEvent.onFetchedPreListenUrl event) {

        // Start the service
        MediaPlayerService.execute(getActivity(), event.getSong());

        final Song song = event.getSong();
        // Prepares the pre-listen URL in the background only to read the song's duration
        new AsyncTask() {
            MediaPlayer player = new MediaPlayer();
            private int duration = 0;

            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    String url = song.getPreListenUrl();

                    player.reset();

                    // Below HONEYCOMB_MR1 every occurrence of "https" in the URL is replaced with
                    // "http".
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
                        url = url.replace("https", "http");
                    }

                    player.setDataSource(url);
                    player.prepare();
                    duration = player.getDuration();
                } catch (Exception e) {
                    player.release();
                    player = new MediaPlayer();
                }
                return null;
            }

            private void applyDuration() {
                song.setDuration(duration);
                if (adapter != null) {
                    adapter.updateSongDuration(song);
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                player.release();
                song.setDuration(duration);
                if (adapter != null) {
                    adapter.updateSongDuration(song);
                }
            }
        }.execute();

    }


    /**
     * Example: content with ring details gets a singles header and a one-song adapter at once.
     * Without ring details, the first call sees a null adapter, queues GetSongListJob and shows
     * progress; when 5 songs arrive the second call finds a count of 5 and adds a package header
     * showing 5, while a count of 1 gives a singles header.
     */
    private void addHeaderView() {

        if (singlesHeader == null && packageHeader == null) {
            if (content != null && content.getRingDetails() != null) {
                // The flag is true only for content the user does not own yet.
                singlesHeader = new SinglesDetailHeaderView(getActivity(), tone == null ? true : false);
                singlesHeader.updateData(content);
                mListView.addHeaderView(singlesHeader);

                // Added right after the main header so the renewal line sits below it.
                if (tone != null) {
                    addNextRenewalHeader();
                }

                List<Song> list = new ArrayList<>(1);
                list.add(content.getRingDetails());
                adapter = new ContentDetailAdapter(getActivity(), list);
                mListView.setAdapter(adapter);
            } else {
                if (adapter == null) {
                    // contentType must be set here, since its value() is read without a null
                    // check.
                    MyApplication.getInstance().getJobManager().addJobInBackground(
                            new GetSongListJob(getActivity(), contentType.value(), rankType == null ? AgmoEnum.RankType.NULL.value() : rankType.value(), content.getContentID()));
                    mProgressbar.show();
                } else if (adapter.getCount() == 1) {

                    singlesHeader = new SinglesDetailHeaderView(getActivity(), tone == null ? true : false);
                    singlesHeader.updateData(content);
                    mListView.addHeaderView(singlesHeader);

                    if (tone != null) {
                        addNextRenewalHeader();
                    }
                } else {

                    packageHeader = new PackageDetailHeaderView(getActivity(), tone == null ? true : false);
                    packageHeader.updateData(content, contentType);
                    packageHeader.setSongCount(adapter.getCount(), contentType);
                    mListView.addHeaderView(packageHeader);

                    if (tone != null) {
                        addNextRenewalHeader();
                    }
                }
            }
        }
    }

    /**
     * Called only when tone is set, since it reads its renewal price and dates; the header is
     * added as not selectable.
     */
    private void addNextRenewalHeader() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_song_next_renew_header, mListView, false);
        TextView renewText = (TextView) header.findViewById(R.id.renewText);
        TextView priceText = (TextView) header.findViewById(R.id.song_price);
        TextView renewalText = (TextView) header.findViewById(R.id.next_renewal);

        // Per month is the default; the content's renewal type string is compared to the string
        // form of the WEEKLY and DAILY values, and any other value, null included, keeps per
        // month.
        renewText.setText(getActivity().getString(R.string.renewal_per_month));
        if (String.valueOf(AgmoEnum.RenewalType.WEEKLY.value()).equals(content.getRenewalType())) {
            renewText.setText(getActivity().getString(R.string.renewal_per_week));
        } else if (String.valueOf(AgmoEnum.RenewalType.DAILY.value()).equals(content.getRenewalType())) {
            renewText.setText(getActivity().getString(R.string.renewal_per_day));
        }

        priceText.setText(Util.prettyMoney(getActivity(), tone.getRenewalPrice()));

        // No suspend date means the next renewal date shows in grey; otherwise the suspension date
        // shows in red.
        if (TextUtils.isEmpty(tone.getSuspendDate())) {
            renewalText.setTextColor(Color.parseColor("#808080"));
            renewalText.setText(getString(R.string.next_renewal_on, TimeUtil.toLongDate(tone.getNextRenewalDate())));
        } else {
            renewalText.setTextColor(getResources().getColor(R.color.red));
            renewalText.setText(getString(R.string.suspended_on, TimeUtil.toLongDate(tone.getSuspendDate())));
        }

        mListView.addHeaderView(header, null, false);
    }

    private void showNoContentDialog() {

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.no_content)
                .setMessage(R.string.no_content_available)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                })
                .show();
    }

    private void showUnsubscribeDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.unsubscribe)
                .setMessage(R.string.you_are_about_to_unsubscribe_this_callertune)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.unsubscribe, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The last argument makes the dialog non-cancelable, so it stays until
                        // onUnsubscribed, OnExceptionEvent or onDestroyView dismisses it.
                        pDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), true, false);

                        AnalyticsManager.sendEvent("UNSUBSCRIBE_CLICK", "unsubscribe");

                        // Success arrives as OnMyCallerTunesEvent.onUnsubscribed, which shows a
                        // toast and closes the activity.
                        MyApplication.getInstance().getJobManager().addJobInBackground(
                                new DeleteTunesJob(getActivity(), tone.getContentId(), tone.getContentType()));
                    }
                })
                .show();

    }


    private void onShare() {

        // The same text is sent to analytics and offered in the share dialog, with apps ordered by
        // ShareUtil.getCustomList.
        String shareText = ShareUtil.resolveContentTypeShareString(getActivity(), contentType, content);

        AnalyticsManager.sendEvent("SHARE", shareText);

        new PriorityShareDialog.Builder(getActivity())
                .withSubject(R.string.app_name)
                .withText(shareText)
                .withOnSocialNetworkClickListener(this)
                .withAppPriorityList(ShareUtil.getCustomList())
                .show();
    }

    @Override
    public boolean OnSocialNetworkClicked(String packageName) {

        switch (packageName) {

            case "com.facebook.katana": {

                String shareText = ShareUtil.resolveContentTypeShareString(getActivity(), contentType, content);

                // The ring details picture is used when present; packages without ring details or
                // with an empty picture get the fixed logo URL.
                String imageUrl = content.getRingDetails() != null ? content.getRingDetails().getPictureUrl() : null;
                if (TextUtils.isEmpty(imageUrl)) {
                    imageUrl = "https://media.example/000/ct_logo.png";
                }

                PriorityShareDialog.shareToFacebook(this
                        , content.getContentName()
                        , ShareUtil.resolveContentTypeShareURL(getActivity(), contentType, content)
                        , shareText, imageUrl);

                return true;
            }

            default: {
                return false;
            }
        }

    }


}
