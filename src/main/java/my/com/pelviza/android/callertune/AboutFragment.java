/*
 * Shows an About screen with the app version, buttons that each log an analytics event and open an
 * outside destination through SocialUtil, and a terms link. onCreateView sets a blurred window
 * background and a transparent action bar, and onDestroyView puts a solid action bar drawable
 * back. One shared listener decides what to do by comparing the clicked view against the stored
 * fields.
 */
package my.com.pelviza.android.callertune;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import my.com.pelviza.android.util.AnalyticsManager;
import my.com.pelviza.android.util.SocialUtil;
import my.com.pelviza.android.util.Util;

public class AboutFragment extends Fragment {
    private TextView mVersion;
    private TextView mAboutTnc;

    private Button mAboutFb;
    private Button mAboutTw;
    private Button mAboutEmail;
    private Button mAboutDigi;
    private Button mAboutCtweb;
    private Button mAboutDigiapps;

    /**
     * Takes no arguments, so the fragment needs no bundle.
     */
    public static final Fragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restyles the host every time the view is created. The cast on the next line requires the
        // host to be an AppCompatActivity that has a support action bar.
        getActivity().getWindow().setBackgroundDrawableResource(R.drawable.blur_bg);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);

        mVersion = (TextView) rootView.findViewById(R.id.version);

        mAboutFb = (Button)rootView.findViewById(R.id.about_fb);
        mAboutTw = (Button)rootView.findViewById(R.id.about_tw);
        mAboutEmail = (Button)rootView.findViewById(R.id.about_email);
        mAboutDigi = (Button)rootView.findViewById(R.id.about_digi);
        mAboutCtweb = (Button)rootView.findViewById(R.id.about_ctweb);
        mAboutDigiapps = (Button)rootView.findViewById(R.id.about_digiapps);
        mAboutTnc = (TextView) rootView.findViewById(R.id.tnc);

        // Inserts the version from Util into the version_text string resource.
        mVersion.setText(getString(R.string.version_text, Util.getVersion(getActivity())));

        // All seven views share one listener, so the order of the branches in onClick decides
        // nothing; each view matches at most one branch.
        mAboutFb.setOnClickListener(clickListener);
        mAboutTw.setOnClickListener(clickListener);
        mAboutEmail.setOnClickListener(clickListener);
        mAboutDigi.setOnClickListener(clickListener);
        mAboutCtweb.setOnClickListener(clickListener);
        mAboutDigiapps.setOnClickListener(clickListener);
        mAboutTnc.setOnClickListener(clickListener);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ab_solid_digi));
        super.onDestroyView();
    }

    /**
     * A field initializer, so the listener exists before onCreateView assigns it. It compares by
     * reference against the fields set there, and a view that matches none of them does nothing.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view == mAboutFb) {
                AnalyticsManager.sendEvent("ABOUT_FACEBOOK", "Facebook");
                SocialUtil.launchFacebookPage(getActivity());
            }
            else if(view == mAboutTw) {
                AnalyticsManager.sendEvent("ABOUT_TWITTER", "Twitter");
                SocialUtil.launchTwitter(getActivity());
            }
            else if(view == mAboutEmail) {
                AnalyticsManager.sendEvent("ABOUT_EMAIL", "Email");
                SocialUtil.launchEmail(getActivity());
            }
            else if(view == mAboutDigi) {
                AnalyticsManager.sendEvent("ABOUT_WEBSITE", "Website");
                SocialUtil.launchDigiWebsite(getActivity());
            }
            else if(view == mAboutCtweb) {
                AnalyticsManager.sendEvent("ABOUT_CALLERTUNE_WEBSITE", "CallerTunes website");
                SocialUtil.launchCallerTuneWebsite(getActivity());
            }
            else if(view == mAboutDigiapps) {
                AnalyticsManager.sendEvent("ABOUT_APP", "Digi Apps");
                SocialUtil.launchPlayStoreDevApp(getActivity());
            }
            else if(view == mAboutTnc){
                String url = "http://short.example/CTtnc";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                // FLAG_ACTIVITY_NEW_DOCUMENT asks for the page to open as its own document in the
                // recent-apps list.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                // If no installed app can handle the VIEW intent, the same URL opens in a
                // WebFragment dialog tagged "tnc" instead.
                if(i.resolveActivity(getActivity().getPackageManager()) != null)//if there is a browser in the phone
                    startActivity(i);
                else
                    WebFragment.newInstance(url).show(getFragmentManager(), "tnc");
            }
        }
    };
}
