/*
 * Shows the account screen: the stored account number, a two-tab pager of caller tunes and
 * transactions, a mini player, and a logout button. Between onStart and onStop the fragment is
 * registered as a sticky EventBus subscriber. Song events show or hide the player and start
 * MediaPlayerService, and fetched pre-listen URLs are re-posted as play events. Confirming logout
 * queues LogoutJob with the current token, then clears the token, logs out of Facebook and posts
 * OnLogoutEvent.OnSuccess, which this fragment answers with a toast.
 */
package my.com.pelviza.android.callertune;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.norrolor.widget.PlayerWidget;
import com.facebook.login.LoginManager;
import com.google.android.material.tabs.TabLayout;

import de.greenrobot.event.EventBus;

import my.com.pelviza.android.callertune.event.OnLogoutEvent;
import my.com.pelviza.android.callertune.event.OnMyCallerTunesEvent;
import my.com.pelviza.android.callertune.event.OnSongEvent;
import my.com.pelviza.android.callertune.job.LogoutJob;
import my.com.pelviza.android.callertune.service.MediaPlayerService;
import my.com.pelviza.android.util.AnalyticsManager;
import my.com.pelviza.android.util.PrefUtil;

public class AccountFragment extends Fragment {
    Unbinder unbinder;
    @BindView(R.id.contact_number)
    TextView mContactNumber;
    @BindView(R.id.tabs)
    TabLayout mTabs;
    @BindView(R.id.pager)
    ViewPager mPager;
    @BindView(R.id.player)
    PlayerWidget mPlayer;

    public static AccountFragment newInstance(){
        return new AccountFragment();
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public AccountFragment() {
        //empty ctor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the host window to plain white as soon as the fragment is created, before any view
        // exists.
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens here, and the Unbinder is kept so that onDestroyView can release the
        // views.
        unbinder = ButterKnife.bind(this, view);
        setHasOptionsMenu(true);

        mContactNumber.setText(PrefUtil.getAccountNumber(getActivity()));

        // The length of this array sets the pager's page count, which is two.
        String[] TITLES = {getString(R.string.account_tab_mycallertunes), getString(R.string.account_tab_transactions)};

        // Uses the child fragment manager so the page fragments are nested in this fragment.
        AccountAdapter adapter = new AccountAdapter(getChildFragmentManager(), TITLES);
        mPager.setAdapter(adapter);
        mTabs.setupWithViewPager(mPager);
    }

    @Override
    public void onStart() {
        super.onStart();
        // registerSticky also delivers the last sticky event of each subscribed type right away. A
        // song event posted sticky earlier can therefore show the player on start.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads static state from MediaPlayerService, so a song that was already playing reappears
        // in the widget when the user returns.
        if (MediaPlayerService.isPlaying) {
            mPlayer.updateData(MediaPlayerService.song);
            mPlayer.show();
        }
    }

    @Override
    public void onPause() {
        // Always hidden on pause. onResume shows it again only if a song is still playing.
        mPlayer.hide();
        super.onPause();
    }

    @Override
    public void onStop() {
        // Pairs with registerSticky in onStart, so events are handled only while the fragment is
        // started.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if(unbinder != null)
            unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.account_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @OnClick(R.id.submit)
    void onLogoutClick(){
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.account_confirm_logout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        AnalyticsManager.sendEvent("LOGOUT", "log out");

                        // The token is read here, before the next statement overwrites it.
                        // Swapping the two would hand LogoutJob an empty token.
                        MyApplication.getInstance().getJobManager().
                                addJobInBackground(new LogoutJob(getActivity().getApplicationContext(), PrefUtil.getAccessToken(getActivity())));

                        // The stored token is overwritten with an empty string rather than
                        // removed.
                        PrefUtil.storeAccessToken(getActivity(), "");
                        LoginManager.getInstance().logOut();

                        // While this fragment is still registered, its own OnSuccess handler
                        // receives this and shows the toast.
                        EventBus.getDefault().post(new OnLogoutEvent.OnSuccess());
                    }
                }).show();
    }

    public void onEventMainThread(OnSongEvent.onPlaySong event) {
        mPlayer.updateData(event.getSong());
        mPlayer.show();
        // The widget is updated before playback starts, using the same song.
        MediaPlayerService.execute(getActivity(), event.getSong());
    }

    public void onEventMainThread(OnSongEvent.onFinishSong event){
        mPlayer.hide();
    }

    public void onEventMainThread(OnMyCallerTunesEvent.onFetchedPreListenUrl event) {
        // Turns a fetched pre-listen URL into a play event. While registered, this fragment's
        // onPlaySong handler then picks it up.
        EventBus.getDefault().post(new OnSongEvent.onPlaySong(event.getSong()));
    }

    public void onEventMainThread(OnLogoutEvent.OnSuccess event) {
        Toast.makeText(getActivity(), R.string.logout_success, Toast.LENGTH_SHORT).show();
    }

    /**
     * Static, so the adapter holds no implicit reference to the fragment.
     */
    static class AccountAdapter extends FragmentPagerAdapter {

        private String[] TITLES;

        public AccountAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            TITLES = titles;
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 returns the transactions page. With two titles, only 0 and
            // 1 are ever requested.
            if(position == 0) {
                return MyTunesFragment2.newInstance();
            } else {
                return TransactionFragment2.newInstance();
            }
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the array passed in, indexed the same way as getItem.
            return TITLES[position];
        }
    }
}
