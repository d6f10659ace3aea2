/*
 * Dialog fragment that shows a web page in a WebView built in code, loading the URL passed in its
 * arguments. Links are followed inside the same WebView, except mailto links, which are handed to
 * an email-sending activity when one is installed.
 */
package my.com.pelviza.android.callertune;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

public class WebFragment extends DialogFragment {

    public static final String URL_KEY = "url_key";

    public static final String FAQ_URL_VALUE = "http://www.carrier.example/live/Entertainment/CallerTunes/landing.do";
    public static final String TERMS_URL_VALUE = "http://carrier.example/CTtnc";

    /**
     * The URL travels in the arguments bundle, so creating the fragment any other way leaves
     * onCreateView without a URL to load.
     */
    public static WebFragment newInstance(String url) {
        Bundle bundle = new Bundle(1);
        bundle.putString(URL_KEY, url);

        WebFragment fragment = new WebFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());

        webView.setWebViewClient(webViewClient);

        webView.loadUrl(getArguments().getString(URL_KEY));

        return webView;
    }

    private final WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("mailto:")) {
                // Splitting "mailto:x" on ':' yields the address as the second element.
                String[] split = url.split(":");

                Intent sendTo = new Intent(Intent.ACTION_SEND);

                sendTo.putExtra(Intent.EXTRA_EMAIL, new String[]{split[1]});
                // The message/rfc822 type narrows the chooser to email apps.
                sendTo.setType("message/rfc822");

                // Starting only when an activity resolves avoids a crash on devices with no email
                // app.
                if (sendTo.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(sendTo);
                }
            }
            else {
                view.loadUrl(url);
            }

            // Returning true tells the WebView the app handled the link, which is why other links
            // are loaded explicitly above.
            return true;
        }
    };
}
