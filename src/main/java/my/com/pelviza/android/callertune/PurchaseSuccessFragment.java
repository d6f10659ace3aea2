/*
 * Shows a successful-purchase screen for a subscription or a gift, with a card for the bought
 * content, and meanwhile fetches one item to offer next. onCreateView reads the content, its type
 * and the receiver from the argument bundle, fills the texts and the song card, queues
 * GetDJTopListJob and opens a loading dialog. The onEventMainThread handlers, reached only between
 * onStart and onStop while registered on the default EventBus, dismiss that dialog and store any
 * fetched item. The confirm button opens that item's detail screen, or navigates up when none was
 * stored.
 */
package my.com.pelviza.android.callertune;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;

import com.norrolor.AgmoEnum;

import de.greenrobot.event.EventBus;

import my.com.pelviza.android.callertune.event.AppEvent;
import my.com.pelviza.android.callertune.event.OnContentListEvent;
import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.job.GetDJTopListJob;
import my.com.pelviza.android.callertune.model.Content;
import my.com.pelviza.android.util.AgmoImageLoader;

public class PurchaseSuccessFragment extends Fragment {
    /**
     * Argument keys the caller must fill before the fragment is shown; CONTENT_TYPE is read as an
     * int and CONTENT_DATA as the string parsed by Content.toObject.
     */
    public static final String GIFT_RECEIVER = "receiver";
    public static final String CONTENT_TYPE = "contentType";
    public static final String CONTENT_DATA = "content";

    private ImageView mSongAlbum;
    private TextView mText1, mText2;
    private TextView mSongTitle, mSongArtist;
    private TextView mName;
    private Button mConfirm;

    private ProgressDialog mProgressDialog;
    /**
     * Null until an OnDJPackageFetched event sets it; the confirm click branches on it.
     */
    private Content mCrossSellContent = null;

    /**
     * Creates the fragment without arguments, so setArguments must be called before display,
     * because onCreateView reads getArguments() with no null check.
     */
    public static final Fragment newInstance() {
        return new PurchaseSuccessFragment();
    }

    public PurchaseSuccessFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_purchase_success, container, false);
        mText1 = (TextView) rootView.findViewById(android.R.id.text1);
        mText2 = (TextView) rootView.findViewById(android.R.id.text2);
        mName = (TextView) rootView.findViewById(R.id.name);

        mSongAlbum = (ImageView) rootView.findViewById(R.id.song_album);
        mSongTitle = (TextView) rootView.findViewById(R.id.song_title);
        mSongArtist = (TextView) rootView.findViewById(R.id.song_artist);
        mConfirm = (Button) rootView.findViewById(R.id.confirm);

        Content item = Content.toObject(getArguments().getString(CONTENT_DATA));
        // The int argument is mapped through AgmoEnum.ContentType.convert; the type only steers
        // the artist line further down.
        AgmoEnum.ContentType type = AgmoEnum.ContentType.convert(getArguments().getInt(CONTENT_TYPE));
        String receiver = getArguments().getString(GIFT_RECEIVER);
        // A null or empty receiver selects the subscription texts and hides the name row; a
        // non-empty one shows the gift texts with the receiver's name.
        if (TextUtils.isEmpty(receiver)) {
            mText1.setText(R.string.success_subscribe);
            mName.setVisibility(View.GONE);
            mText2.setText(R.string.success_subscribe_note);
        } else {
            mText1.setText(R.string.success_gift);
            mName.setText(receiver);
            mText2.setText(R.string.success_gift_note);
        }

        // Content without ring details has no picture URL, so an empty string is passed rather
        // than calling getPictureUrl on null.
        if (item.getRingDetails() == null)
            AgmoImageLoader.displayImage("", mSongAlbum);
        else
            AgmoImageLoader.displayImage(item.getRingDetails().getPictureUrl(), mSongAlbum);

        mSongTitle.setText(item.getContentName());

        // Chooses the artist line in order: a PACKAGE shows the package1 label and a COMPILATION
        // the compilation label, even when ring details exist; any other type shows the singer
        // name from ring details, or stays empty when there are none. For example, a single tune
        // whose ring details name a singer shows that singer.
        String artistName = "";
        if (type == AgmoEnum.ContentType.PACKAGE)
            artistName = getActivity().getString(R.string.package1);
        else if (type == AgmoEnum.ContentType.COMPILATION)
            artistName = getActivity().getString(R.string.compilation);
        else if (item.getRingDetails() != null)
            artistName = item.getRingDetails().getSingerName();
        mSongArtist.setText(artistName);

        mConfirm.setOnClickListener(clickListener);

        // Queues the fetch with the bought content, then opens the loading dialog; it stays until
        // an event handler or onDestroy dismisses it.
        MyApplication.getInstance().getJobManager()
                .addJobInBackground(new GetDJTopListJob(getActivity(), item));
        mProgressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));

        return rootView;
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mConfirm) {
                // Taken when the fetch has not completed or ended in an exception event: the
                // screen-change event is posted and the user goes up.
                if (mCrossSellContent == null) {
                    EventBus.getDefault().post(new AppEvent.OnChangeScreen(4));
                    NavUtils.navigateUpFromSameTask(getActivity());
                    return;
                }

                // Opens the detail screen for the fetched item's ID, then goes up and finishes
                // this activity.
                getActivity().startActivity(ContentDetailActivity.getIntent(getActivity(),
                        mCrossSellContent.getContentID()));
                NavUtils.navigateUpFromSameTask(getActivity());
                getActivity().finish();
            }
        }
    };


    @Override
    public void onDestroy() {
        // Dismissed here as well, so the dialog does not outlive the fragment when no event came.
        if (mProgressDialog != null)
            mProgressDialog.dismiss();

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Delivery is limited to the span between onStart and onStop; events posted while stopped
        // are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    /**
     * An exception only closes the dialog, leaving mCrossSellContent null.
     */
    public void onEventMainThread(OnExceptionEvent event) {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    /**
     * Closes the dialog and keeps the fetched item for the confirm click.
     */
    public void onEventMainThread(OnContentListEvent.OnDJPackageFetched event) {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();

        mCrossSellContent = event.getItem();
    }
}
