/*
 * Shows a confirmation screen for gifting a content item to another phone number, and submits that
 * gift as a background purchase. onCreateView reads the item, content type and optional rank type
 * from the fragment arguments, fills in the title, artist, price and renewal price, wires the
 * buttons, and registers on the EventBus. The receiver comes from a picked contact or a typed
 * number, held in cName and cNumber. Confirm validates and opens ConfirmPurchaseDialog; an
 * OnConfirm event then queues PurchaseContentJob behind a progress dialog. Success, failure and
 * exception events dismiss that dialog and open the result screens.
 */
package my.com.pelviza.android.callertune;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.norrolor.AgmoEnum;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.event.OnPurchaseEvent;
import my.com.pelviza.android.callertune.job.PurchaseContentJob;
import my.com.pelviza.android.callertune.model.AgmoError;
import my.com.pelviza.android.callertune.model.Content;
import my.com.pelviza.android.callertune.model.Member;
import my.com.pelviza.android.callertune.model.PurchaseTone;
import my.com.pelviza.android.util.AgmoImageLoader;
import my.com.pelviza.android.util.AnalyticsManager;
import my.com.pelviza.android.util.PermissionUtil;
import my.com.pelviza.android.util.Util;

public class GiftConfirmFragment extends Fragment {

    /**
     * Argument keys: CONTENT_DATA holds a string parsed by Content.toObject, CONTENT_TYPE an int
     * enum value, and RANK_TYPE an optional int enum value.
     */
    public static final String CONTENT_DATA = "content";
    public static final String CONTENT_TYPE = "contentType";
    public static final String RANK_TYPE = "rankType";
    /**
     * Request code for the contact picker, matched in onActivityResult.
     */
    private final static int PICK_CONTACT = 412;
    /**
     * Request code for the READ_CONTACTS request, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION = 101;
    private EditText mContactNumber;
    private Button mContactSelected;
    private Button mConfirm;
    private ImageView mSongAlbum;
    private TextView mSongTitle;
    private TextView mSongArtist;
    private TextView mSongId;
    private TextView mPrice;
    private TextView mRenewText;
    private TextView mRenewPrice;
    private Content content;
    private AgmoEnum.RankType rankType;
    private AgmoEnum.ContentType contentType;
    /**
     * Receiver from the picked contact; the text watcher clears both fields whenever the number
     * field is edited.
     */
    private String cNumber;
    private String cName;
    /**
     * Set by purchaseGift and dismissed by the result events; it stays null until a purchase
     * starts, hence the null checks.
     */
    private ProgressDialog pDialog;

    /**
     * Returns an instance without arguments, yet onCreateView reads getArguments(), so the caller
     * must attach a Bundle with these keys before the view is created.
     */
    public static final Fragment newInstance() {
        return new GiftConfirmFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.confirmation);
        View root = inflater.inflate(R.layout.fragment_gift_confirm, container, false);
        mSongAlbum = (ImageView) root.findViewById(R.id.song_album);
        mSongTitle = (TextView) root.findViewById(R.id.song_title);
        mSongArtist = (TextView) root.findViewById(R.id.song_artist);
        mSongId = (TextView) root.findViewById(R.id.song_id);
        mPrice = (TextView) root.findViewById(R.id.price);
        mContactSelected = (Button) root.findViewById(R.id.contact_selected);
        mContactNumber = (EditText) root.findViewById(R.id.contact_number);
        mConfirm = (Button) root.findViewById(R.id.confirm);
        mRenewText = (TextView) root.findViewById(R.id.renewText);
        mRenewPrice = (TextView) root.findViewById(R.id.renewPrice);
        content = Content.toObject(getArguments().getString(CONTENT_DATA));
        // Rank type is optional; when absent it stays null and purchaseGift leaves it off the
        // request.
        if (getArguments().containsKey(RANK_TYPE)) {
            rankType = AgmoEnum.RankType.convert(getArguments().getInt(RANK_TYPE));
        }
        contentType = AgmoEnum.ContentType.convert(getArguments().getInt(CONTENT_TYPE));
        // Without ring details, the image loader gets an empty URL and the artist line stays
        // empty.
        if (content.getRingDetails() == null) {
            AgmoImageLoader.displayImage("", mSongAlbum);
        } else {
            AgmoImageLoader.displayImage(content.getRingDetails().getPictureUrl(), mSongAlbum);
        }
        mSongTitle.setText(content.getContentName());
        mSongId.setText("ID: " + content.getContentID());
        String singer = "";
        // Packages and compilations show a fixed label instead of a singer.
        if (contentType == AgmoEnum.ContentType.PACKAGE) {
            singer = getActivity().getString(R.string.package1);
        } else if (contentType == AgmoEnum.ContentType.COMPILATION) {
            singer = getActivity().getString(R.string.compilation);
        } else {
            singer = content.getRingDetails() == null ? "" : content.getRingDetails().getSingerName();
        }
        mSongArtist.setText(singer);
        mPrice.setText(Util.prettyMoney(getActivity(), content.getPurchasePrice()));
        // The renewal type is stored as a string and compared with the enum's int value turned to
        // text. Any other value, null included, falls through to the monthly price.
        if (String.valueOf(AgmoEnum.RenewalType.WEEKLY.value()).equals(content.getRenewalType())) {
            mRenewText.setText(R.string.renewal_per_week);
            mRenewPrice.setText(Util.prettyMoney(getActivity(), content.getWeeklyRenewalPrice()));
        } else if (String.valueOf(AgmoEnum.RenewalType.DAILY.value()).equals(content.getRenewalType())) {
            mRenewText.setText(R.string.renewal_per_day);
            mRenewPrice.setText(Util.prettyMoney(getActivity(), content.getDailyRenewalPrice()));
        } else {
            mRenewText.setText(R.string.renewal_per_month);
            mRenewPrice.setText(Util.prettyMoney(getActivity(), content.getMonthlyRenewalPrice()));
        }

        mContactNumber.addTextChangedListener(textWatcher);
        mContactSelected.setOnClickListener(clickListener);
        mConfirm.setOnClickListener(clickListener);

        // Registration lets the onEventMainThread methods below receive events; onDestroyView
        // undoes it.
        EventBus.getDefault().register(this);
        return root;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the contact picker result is handled here.
        switch (requestCode) {
            case (PICK_CONTACT):
                if (resultCode == Activity.RESULT_OK) {
                    // Clearing the field fires the text watcher, which nulls cName and cNumber. It
                    // must run before they are set below, or the watcher would wipe the picked
                    // contact.
                    mContactNumber.setText("");
                    Uri contactData = data.getData();
                    Member member = Util.extractContactData(getActivity(), contactData);
                    cName = member.getMemberName();
                    cNumber = member.getMemberNumber();
                    mContactSelected.setText(member.getMemberName() + " (" + member.getMemberNumber() + ")");
                }
                break;
        }
    }

    private final OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves both buttons, told apart by identity.
            if (v == mConfirm) {
                if (isValid()) {
                    displayConfirmationDialog();
                }
            } else if (v == mContactSelected) {
                // Without the permission, the picker opens only after the grant arrives in
                // onRequestPermissionsResult.
                if (PermissionUtil.checkIsPermissionGranted(getActivity(), Manifest.permission.READ_CONTACTS)) {
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, PICK_CONTACT);
                } else {
                    PermissionUtil.requestPermissionIfRequired(GiftConfirmFragment.this, Manifest.permission.READ_CONTACTS,
                            getString(R.string.read_contact_permission), REQUEST_PERMISSION);
                }
            }
        }
    };

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Typing a number manually discards the picked contact
            cName = null;
            cNumber = null;
            mContactSelected.setText(R.string.choose_contact);
        }
    };

    /**
     * An exception event only dismisses the progress dialog; no error is shown here.
     */
    public void onEventMainThread(OnExceptionEvent event) {
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }

    /**
     * Fires after the user confirms in ConfirmPurchaseDialog; with no connection, nothing is
     * queued and only a toast appears.
     */
    public void onEventMainThread(OnPurchaseEvent.OnConfirm event) {
        if (Util.hasInternet(getActivity())) {
            purchaseGift();
        } else
            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
    }

    public void onEventMainThread(OnPurchaseEvent.OnSuccess event) {
        // The contact name is preferred for display; a typed number leaves cName null, so the
        // number is used.
        String receiver = TextUtils.isEmpty(cName) ? cNumber : cName;
        PurchaseSuccessActivity.show(getActivity(), content, contentType, receiver);
        AnalyticsManager.sendEvent("GIFT_SUCCESS", "Success");
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }

    public void onEventMainThread(OnPurchaseEvent.OnFailed event) {
        if (pDialog != null) {
            pDialog.dismiss();
        }
        displayFailedDialog(event.ex);
    }

    private void displayConfirmationDialog() {
        ConfirmPurchaseDialog.show(getFragmentManager(), content, contentType, AgmoEnum.PurchaseType.GIFT);
    }

    private void displayFailedDialog(Exception ex) {
        String error = getString(R.string.could_not_complete_request);
        // Only an AgmoError with a non-empty message replaces the generic text; any other
        // exception, or a null one, shows the generic string.
        if (ex != null && !TextUtils.isEmpty(ex.getMessage()) && ex instanceof AgmoError) {
            error = ex.getMessage();
        }
        AnalyticsManager.sendErrorEvent("GIFT_FAIL", error);
        String receiver = TextUtils.isEmpty(cName) ? cNumber : cName;
        PurchaseFailedActivity.show(getActivity(), content, contentType, receiver, error);
    }

    private void purchaseGift() {
        // A typed number overrides cNumber. Typing has already cleared any picked contact, so a
        // picked number is used only while the field is empty.
        if (!mContactNumber.getText().toString().trim().isEmpty()) {
            cNumber = mContactNumber.getText().toString().trim();
        }
        PurchaseTone item = new PurchaseTone()
                .withContentId(content.getContentID())
                .withContentType(contentType.value())
                .withReceiverPhoneNumber(cNumber);
        if (rankType != null) item.setRankType(rankType.value());
        MyApplication.getInstance().getJobManager().addJobInBackground(new PurchaseContentJob(getActivity(), item));
        // Indeterminate and not cancelable, so the dialog stays up until a success, failure or
        // exception event dismisses it.
        pDialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.loading), true, false);
    }

    private boolean isValid() {
        boolean valid = true;
        // Valid when either a typed number or a picked number exists. For example, an empty field
        // with cNumber set from a contact passes, and whitespace alone with no contact fails.
        if (mContactNumber.getText().toString().trim().isEmpty() && TextUtils.isEmpty(cNumber)) {
            Crouton.makeText(getActivity(), R.string.please_select_a_contact_to_gift_this_song, Style.INFO).show();
            valid = false;
            return valid;
        }
        return valid;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            // Denial, or an empty result array, does nothing; the user must tap the contact button
            // again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, PICK_CONTACT);
            }
        }
    }
}
