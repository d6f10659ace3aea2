/*
 * Shows a failed-purchase screen for either a subscription or a gift, filled from the fragment's
 * argument bundle, and meanwhile fetches one item to offer in its place. onCreateView reads the
 * arguments, fills the texts, queues GetDJTopListJob and opens a loading dialog. The two
 * onEventMainThread handlers close that dialog and keep any fetched item in mCrossSellContent;
 * they are reached only between onStart and onStop, while the fragment is registered on the
 * default EventBus. The confirm button then opens that item's detail screen, or just navigates up
 * when no item was stored.
 */
package my.com.pelviza.android.callertune;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;

import de.greenrobot.event.EventBus;

import my.com.pelviza.android.callertune.event.AppEvent;
import my.com.pelviza.android.callertune.event.OnContentListEvent;
import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.job.GetDJTopListJob;
import my.com.pelviza.android.callertune.model.Content;

public class PurchaseFailedFragment extends Fragment {
    /**
     * Argument keys for the bundle the caller passes to setArguments; CONTENT_DATA holds the
     * string that Content.toObject parses back into a Content.
     */
    public static final String GIFT_RECEIVER = "receiver";
    public static final String ERROR_MSG = "errorMsg";
    public static final String CONTENT_TYPE = "contentType";
    public static final String CONTENT_DATA = "content";

    private TextView mText1, mText2, mName;
    private Button mConfirm;

    private ProgressDialog mProgressDialog;
    /**
     * Stays null until an OnDJPackageFetched event arrives, and the confirm click uses that null
     * to choose plain up-navigation.
     */
    private Content mCrossSellContent = null;

    /**
     * Returns a fragment with no arguments, so the caller must call setArguments before it is
     * shown, because onCreateView reads getArguments() directly.
     */
    public static final Fragment newInstance() {
        return new PurchaseFailedFragment();
    }

    public PurchaseFailedFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_purchase_failed, container, false);

        mText1 = (TextView) rootView.findViewById(android.R.id.text1);
        mText2 = (TextView) rootView.findViewById(android.R.id.text2);
        mName = (TextView) rootView.findViewById(R.id.name);
        mConfirm = (Button) rootView.findViewById(R.id.confirm);

        Content item = Content.toObject(getArguments().getString(CONTENT_DATA));
        String receiver = getArguments().getString(GIFT_RECEIVER);
        String errorMsg = getArguments().getString(ERROR_MSG);

        // A null or empty receiver means the user's own subscription, so the name row is hidden;
        // otherwise it is a gift and the receiver's name is shown. Both branches show the passed
        // error message.
        if (TextUtils.isEmpty(receiver)) {
            mText1.setText(R.string.failed_subscribe);
            mName.setVisibility(View.GONE);
            mText2.setText(errorMsg);
        } else {
            mText1.setText(R.string.failed_gift);
            mName.setText(receiver);
            mText2.setText(errorMsg);
        }

        mConfirm.setOnClickListener(clickListener);

        // Queues the fetch with the failed content, then opens the loading dialog, which stays up
        // until an event handler below or onDestroy dismisses it.
        MyApplication.getInstance().getJobManager()
                .addJobInBackground(new GetDJTopListJob(getActivity(), item));
        mProgressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));

        return rootView;
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mConfirm) {
                // Null when the fetch has not finished or ended with an exception event, so the
                // user only posts the screen-change event and goes up.
                if (mCrossSellContent == null) {
                    EventBus.getDefault().post(new AppEvent.OnChangeScreen(4));
                    NavUtils.navigateUpFromSameTask(getActivity());
                    return;
                }

                // Opens the detail screen for the fetched item's ID, then leaves this activity by
                // going up and finishing it.
                getActivity().startActivity(ContentDetailActivity.getIntent(getActivity(),
                        mCrossSellContent.getContentID()));
                NavUtils.navigateUpFromSameTask(getActivity());
                getActivity().finish();
            }
        }
    };


    @Override
    public void onDestroy() {
        // Dismissed here too, so the dialog does not outlive the fragment when no event arrived.
        if (mProgressDialog != null)
            mProgressDialog.dismiss();

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registering in onStart and unregistering in onStop limit delivery to the started span;
        // events posted while stopped do not reach this fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    /**
     * A failed fetch only closes the dialog, and mCrossSellContent stays null.
     */
    public void onEventMainThread(OnExceptionEvent event) {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    public void onEventMainThread(OnContentListEvent.OnDJPackageFetched event) {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();

        mCrossSellContent = event.getItem();
    }
}
