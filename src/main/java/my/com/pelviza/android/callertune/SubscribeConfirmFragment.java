/*
 * Shows a confirmation screen for subscribing to one content item, built from fragment arguments,
 * and starts the purchase when the user confirms. The content is parsed from the CONTENT_DATA
 * string, rankType is read only when RANK_TYPE is present, and CONTENT_TYPE selects the artist
 * label and is sent with the purchase. The confirm button and an OnConfirm event run the same
 * check: an OCM user first sees an upgrade dialog, and others subscribe when online. subscribe
 * queues a PurchaseContentJob and shows a blocking progress dialog. The success, failure and
 * exception events from EventBus dismiss that dialog, and success and failure also open a result
 * screen.
 */
package my.com.pelviza.android.callertune;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import com.norrolor.AgmoEnum;

import de.greenrobot.event.EventBus;

import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.event.OnPurchaseEvent;
import my.com.pelviza.android.callertune.job.PurchaseContentJob;
import my.com.pelviza.android.callertune.model.AgmoError;
import my.com.pelviza.android.callertune.model.Content;
import my.com.pelviza.android.callertune.model.PurchaseTone;
import my.com.pelviza.android.util.AgmoImageLoader;
import my.com.pelviza.android.util.AnalyticsManager;
import my.com.pelviza.android.util.PrefUtil;
import my.com.pelviza.android.util.Util;

public class SubscribeConfirmFragment extends Fragment {

	/**
	 * Argument keys read in onCreateView; CONTENT_DATA and CONTENT_TYPE are always read, RANK_TYPE
	 * only when present.
	 */
	public static final String CONTENT_DATA = "content";
	public static final String RANK_TYPE = "rankType";
	public static final String CONTENT_TYPE = "contentType";

	private ImageView mSongAlbum;
	private TextView mSongTitle, mSongArtist;

	private TextView mSongId;
	private LinearLayoutCompat mFeesLayout;

	private Button mConfirm;

	/**
	 * Progress dialog shown during a purchase; null until the first subscribe, and dismissed by
	 * each result or exception event.
	 */
	private ProgressDialog pDialog;

	private Content content;

	/**
	 * Stays null when no RANK_TYPE argument is given, and then the purchase request carries no
	 * rank type.
	 */
	private AgmoEnum.RankType rankType;

	private AgmoEnum.ContentType contentType;

	/**
	 * Sets no arguments; the caller must supply them before the view is created, because
	 * onCreateView reads getArguments without a null check.
	 */
	public static final Fragment newInstance() {
		return new SubscribeConfirmFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setTitle(R.string.confirmation);

		View rootView = inflater.inflate(R.layout.fragment_subscribe_confirm, container, false);

		mSongAlbum = (ImageView) rootView.findViewById(R.id.song_album);
		mSongTitle = (TextView) rootView.findViewById(R.id.song_title);
		mSongArtist = (TextView) rootView.findViewById(R.id.song_artist);
		mSongId = (TextView) rootView.findViewById(R.id.song_id);
		mFeesLayout = (LinearLayoutCompat) rootView.findViewById(R.id.fees_layout);

		mConfirm = (Button) rootView.findViewById(R.id.confirm);

		content = Content.toObject(getArguments().getString(CONTENT_DATA));
		if (getArguments().containsKey(RANK_TYPE)) {
			rankType = AgmoEnum.RankType.convert(getArguments().getInt(RANK_TYPE));
		}
		contentType = AgmoEnum.ContentType.convert(getArguments().getInt(CONTENT_TYPE));

		// Display song image.
		if (content.getRingDetails() == null) {
			// Without ring details an empty URL is passed, so no artwork is loaded.
			AgmoImageLoader.displayImage("", mSongAlbum);
		} else {
			AgmoImageLoader.displayImage(content.getRingDetails().getPictureUrl(), mSongAlbum); // Album Artwork Image
		}
		mSongTitle.setText(content.getContentName()); // Song Title
		mSongId.setText(String.format(getActivity().getString(R.string.id_s), content.getContentID())); // Song ID

		// Display Singer or Package or Compilation name
		String singer = "";
		// Package and compilation rows show a fixed label in place of a singer; other types show
		// the singer name only when ring details exist, else an empty string.
		if (contentType == AgmoEnum.ContentType.PACKAGE) singer = getActivity().getString(R.string.package1);
		else if (contentType == AgmoEnum.ContentType.COMPILATION) singer = getActivity().getString(R.string.compilation);
		else if (content.getRingDetails() != null) singer = content.getRingDetails().getSingerName();
		mSongArtist.setText(singer);

		// Display entire fees.
		View first = getFeesStructureRow(getActivity().getString(R.string.first_subscription), content.getPurchasePrice()); // First subscription fees.
		View renewal = getFeesStructureRow(getActivity().getString(R.string.renewal_per_month), content.getMonthlyRenewalPrice()); // Default renewal fees
		// The renewal type is held as a string, so it is compared with the decimal text of each
		// enum value; anything other than weekly or daily keeps the monthly row.
		if (String.valueOf(AgmoEnum.RenewalType.WEEKLY.value()).equals(content.getRenewalType())) {
			renewal = getFeesStructureRow(getActivity().getString(R.string.renewal_per_week), content.getWeeklyRenewalPrice()); // Weekly
		} else if (String.valueOf(AgmoEnum.RenewalType.DAILY.value()).equals(content.getRenewalType())) {
			renewal = getFeesStructureRow(getActivity().getString(R.string.renewal_per_day), content.getDailyRenewalPrice()); // Daily
		}

		mFeesLayout.addView(first);
		mFeesLayout.addView(renewal);

		// Set listeners.
		mConfirm.setOnClickListener(clickListener);

		// Registered here and unregistered in onDestroyView, so events arrive only while the view
		// exists and each new view registers once.
		EventBus.getDefault().register(this);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	/**
	 * Dismisses the progress dialog when an exception is reported.
	 *
	 * @param e Exception event.
	 */
	public void onEventMainThread(OnExceptionEvent e) {
		if (pDialog != null) pDialog.dismiss();
	}

	/**
	 * Confirmation dialog.
	 *
	 * @param confirm Confirm event.
	 */
	public void onEventMainThread(OnPurchaseEvent.OnConfirm confirm) {
		// Check user type.
		if (PrefUtil.getUserType(getActivity()) == AgmoEnum.UserType.OCM.value()) {
			displayUpgradeNoticeDialog(getActivity().getString(R.string.upgraded_to_ncm));
		} else if (Util.hasInternet(getActivity())) {
			subscribe();
		} else {
			Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * EventBus delivers this on the main thread by its method name; the success screen is opened
	 * before the progress dialog is dismissed.
	 */
	public void onEventMainThread(OnPurchaseEvent.OnSuccess success) {
		AnalyticsManager.sendEvent("SUBSCRIBE_SUCCESS", "success");
		PurchaseSuccessActivity.show(getActivity(), content, contentType, null);
		if (pDialog != null) pDialog.dismiss();
	}

	/**
	 * The dialog is dismissed first, then the failure screen opens with a message taken from the
	 * exception.
	 */
	public void onEventMainThread(OnPurchaseEvent.OnFailed failed) {
		if (pDialog != null) pDialog.dismiss();
		displayFailedDialog(failed.ex);
	}

	/**
	 * Inflates one title and price row; giving mFeesLayout as parent without attaching gives the
	 * row that layout's parameters, and the caller adds it. The price text goes through
	 * Util.prettyMoney.
	 */
	private View getFeesStructureRow(String title, String price) {
		View feesRow = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_fees, mFeesLayout, false);

		TextView titleView = (TextView) feesRow.findViewById(android.R.id.text1);
		TextView priceView = (TextView) feesRow.findViewById(android.R.id.text2);

		titleView.setText(title);
		priceView.setText(Util.prettyMoney(getActivity(), price));
		return feesRow;
	}

	private void displayConfirmationDialog() {
		ConfirmPurchaseDialog.show(getFragmentManager(), content, contentType, AgmoEnum.PurchaseType.SUBSCRIBE);
	}

	private void displayFailedDialog(Exception e) {
		String errorMsg = getString(R.string.could_not_complete_request);
		// The exception's own text is used only when it is an AgmoError with a non-empty message;
		// a null exception, another type or an empty message keeps the generic text.
		if (e != null && !TextUtils.isEmpty(e.getMessage()) && e instanceof AgmoError) errorMsg = e.getMessage();
		AnalyticsManager.sendErrorEvent("SUBSCRIBE_FAIL", errorMsg);
		PurchaseFailedActivity.show(getActivity(), content, contentType, null, errorMsg);
	}

	/**
	 * Same check as the OnConfirm handler: OCM users get the upgrade notice, others subscribe when
	 * a connection exists, and otherwise they see a toast.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mConfirm) {
				// Check user type.
				if (PrefUtil.getUserType(getActivity()) == AgmoEnum.UserType.OCM.value()) {
					displayUpgradeNoticeDialog(getActivity().getString(R.string.upgraded_to_ncm));
				} else if (Util.hasInternet(getActivity())) {
					subscribe();
				} else {
					Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Yes stores the user type as NCM and subscribes, but only when online; with no connection the
	 * type stays unchanged and a toast is shown. No just closes the dialog.
	 */
	private void displayUpgradeNoticeDialog(String msg) {
		Util.addDialogAlertIcon(new AlertDialog.Builder(getActivity()))
				.setTitle(R.string.alert)
				.setMessage(msg)
				.setNegativeButton(android.R.string.no, null)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (Util.hasInternet(getActivity())) {
							PrefUtil.storeUserType(getActivity(), AgmoEnum.UserType.NCM.value());
							subscribe();
						} else {
							Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
						}
					}
				}).show();
	}

	// Reusable codes start from here.

	private void subscribe() {
		AnalyticsManager.sendEvent("CONFIRM_SUBSCRIBE_CLICK", "confirm subscription");
		// Builds the request from the content id and the content type's value; the rank type is
		// added only when it was given as an argument.
		PurchaseTone tone = new PurchaseTone().withContentId(content.getContentID()).withContentType(contentType.value());
		if (rankType!= null) {
			tone.setRankType(rankType.value());
		}
		MyApplication.getInstance().getJobManager().addJobInBackground(new PurchaseContentJob(getActivity(), tone));
		// Any earlier dialog is dismissed before its reference is replaced, so at most one
		// progress dialog stays open.
		if (pDialog != null) pDialog.dismiss();
		// Indeterminate and not cancelable, so the user cannot close it; only an event handler
		// dismisses it.
		pDialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.loading), true, false);
	}

}
