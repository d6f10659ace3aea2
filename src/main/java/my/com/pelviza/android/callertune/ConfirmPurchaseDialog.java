/*
 * Shows a confirmation popup for a content purchase or gift, then reports the user's confirmation
 * to the rest of the app. The static show method packs the content and the two enum codes into the
 * fragment arguments. onCreateView unpacks them and looks up the views, and onViewCreated fills in
 * the album art, title, artist line, note and price. Tapping confirm logs an analytics event,
 * posts OnPurchaseEvent.OnConfirm on the default EventBus and closes the dialog. The posted event
 * carries no data, so whoever receives it must already know what was being bought.
 */
package my.com.pelviza.android.callertune;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.norrolor.AgmoEnum.ContentType;
import com.norrolor.AgmoEnum.PurchaseType;

import de.greenrobot.event.EventBus;

import my.com.pelviza.android.callertune.event.OnPurchaseEvent;
import my.com.pelviza.android.callertune.model.Content;
import my.com.pelviza.android.callertune.model.Song;
import my.com.pelviza.android.util.AgmoImageLoader;
import my.com.pelviza.android.util.AnalyticsManager;
import my.com.pelviza.android.util.Util;

public class ConfirmPurchaseDialog extends DialogFragment {

    /**
     * Argument keys for the bundle built in show; the first two match the literal extra names that
     * ContentDetailActivity.show uses.
     */
    public static final String CONTENT_DATA = "content_data";
    public static final String CONTENT_TYPE = "contentType";
    public static final String PURCHASE_TYPE = "purchaseType";

    private Button mConfirm;
    private ImageView mSongAlbum;
    private TextView mSongTitle;
    private TextView mSongArtist;
    private TextView mNote;
    private TextView mSongPrice;

    private ContentType contentType;
    private Content content;
    private PurchaseType purchaseType;

    /**
     * The content is passed as its toString form and rebuilt with Content.toObject in
     * onCreateView, so those two must stay inverse to each other. The enums go in as their value()
     * ints and come back through convert. The capacity of 1 is only a sizing hint; three entries
     * are stored.
     */
    public static void show(FragmentManager fm, Content content, ContentType contentType, PurchaseType purchaseType) {
        Bundle b = new Bundle(1);
        b.putString(CONTENT_DATA, content.toString());
        b.putInt(CONTENT_TYPE, contentType.value());
        b.putInt(PURCHASE_TYPE, purchaseType.value());

        ConfirmPurchaseDialog dialog = new ConfirmPurchaseDialog();
        dialog.setArguments(b);
        dialog.show(fm, "confirmdialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's content view is set, which
        // happens after this method returns. The custom background replaces the default window
        // frame.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.popout_card);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirm_purchase, container, false);
        // The arguments are parsed here so the fields are already set when onViewCreated reads
        // them.
        content = Content.toObject(getArguments().getString(CONTENT_DATA));
        contentType = ContentType.convert(getArguments().getInt(CONTENT_TYPE));
        purchaseType = PurchaseType.convert(getArguments().getInt(PURCHASE_TYPE));

        mSongAlbum = (ImageView) view.findViewById(R.id.song_album);
        mSongTitle = (TextView) view.findViewById(R.id.song_title);
        mSongArtist = (TextView) view.findViewById(R.id.song_artist);
        mNote = (TextView) view.findViewById(R.id.note);
        mSongPrice = (TextView) view.findViewById(R.id.song_price);
        mConfirm = (Button) view.findViewById(R.id.confirm);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without ring details there is no picture URL, so the loader is given an empty string
        // instead.
        Song song = content.getRingDetails();
        if (song == null) {
            AgmoImageLoader.displayImage("", mSongAlbum);
        } else {
            AgmoImageLoader.displayImage(content.getRingDetails().getPictureUrl(), mSongAlbum);
        }

        mSongTitle.setText(content.getContentName());

        // PACKAGE and COMPILATION show a fixed label even when ring details exist. Other types
        // show the singer name, or stay blank when there are no ring details.
        String artist = "";
        if (contentType == ContentType.PACKAGE) {
            artist = getString(R.string.package1);
        } else if (contentType == ContentType.COMPILATION) {
            artist = getString(R.string.compilation);
        } else if (content.getRingDetails() != null) {
            artist = content.getRingDetails().getSingerName();
        }

        mSongArtist.setText(artist);

        // Any purchase type other than SUBSCRIBE gets the gift note.
        if (PurchaseType.SUBSCRIBE == purchaseType) {
            mNote.setText(getString(R.string.purchase_note));
        } else {
            mNote.setText(getString(R.string.gift_note));
        }
        mSongPrice.setText(Util.prettyMoney(getActivity(), content.getPurchasePrice()));

        mConfirm.setOnClickListener(clickListener);
    }

    /**
     * Only the confirm button is given this listener. The analytics event name follows the same
     * SUBSCRIBE-or-gift split as the note, and the event is posted before the dialog is dismissed.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == mConfirm) {
                if (PurchaseType.SUBSCRIBE == purchaseType) {
                    AnalyticsManager.sendEvent("CONFIRM_SUBSCRIBE_CLICK", "confirm subscription");

                } else {
                    AnalyticsManager.sendEvent("CONFIRM_GIFT_IT_CLICK", "confirm gift");

                }
                EventBus.getDefault().post(new OnPurchaseEvent.OnConfirm());
                getDialog().dismiss();
            }
        }
    };
}
