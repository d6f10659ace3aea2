/*
 * Builds the drawer's ListView in code, with an inflated header row, and fills it with a
 * NavigationAdapter chosen by the login flag in PrefUtil. Each tap is passed by position to the
 * host activity through NavigationDrawerCallbacks. setUp must come after the view exists: it wires
 * an ActionBarDrawerToggle into the DrawerLayout, then selects the current position, which checks
 * a list row and calls back the host. Login and logout success events from EventBus rebuild the
 * header and adapter.
 */
package my.com.pelviza.android.callertune;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import de.greenrobot.event.EventBus;

import my.com.pelviza.android.callertune.event.OnLoginEvent;
import my.com.pelviza.android.callertune.event.OnLogoutEvent;
import my.com.pelviza.android.util.PrefUtil;

/**
 * The menu drawer. Position 0 is the header row (account or login), and list row i is position
 * i + 1. The menu is rebuilt when the user logs in or out.
 */
public class NavigationDrawerFragment extends Fragment {

	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	private NavigationDrawerCallbacks mCallbacks;

	private ActionBarDrawerToggle mDrawerToggle;

	private DrawerLayout mDrawerLayout;

	private ListView mDrawerListView;

	private TextView mHeader;

	private View mFragmentContainerView;

	/**
	 * Defaults to 1, the first menu row after the header, unless setCurrentSelectedPosition
	 * changes it first.
	 */
	private int mCurrentSelectedPosition = 1;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement NavigationDrawerCallbacks; otherwise this cast throws
		// ClassCastException on attach.
		mCallbacks = (NavigationDrawerCallbacks) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Registered from onCreate to onDestroy, so events are received for the fragment's whole
		// life, not only while it is shown.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDrawerListView = new ListView(getActivity());
		mDrawerListView.setBackgroundColor(Color.WHITE);
		mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Inflated with the list as parent for its layout params but not attached, since
		// addHeaderView attaches it; it is added before buildMenu sets the adapter.
		View header = inflater.inflate(R.layout.list_item_navigation, mDrawerListView, false);
		mHeader = (TextView) header.findViewById(android.R.id.text1);
		mDrawerListView.addHeaderView(header);

		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position the ListView reports counts the header, so a tap on the header
				// arrives as 0.
				selectItem(position);
			}
		});
		buildMenu();
		return mDrawerListView;
	}

	/**
	 * Called before setUp, so the drawer starts on the requested screen.
	 */
	public void setCurrentSelectedPosition(int position) {
		mCurrentSelectedPosition = position;
	}

	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// Keeps the drawer's container view, which selectItem passes to closeDrawer.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.string.app_name, R.string.app_name);
		mDrawerLayout.addDrawerListener(mDrawerToggle);
		// syncState makes the toggle's icon match whether the drawer is open or closed right now.
		mDrawerToggle.syncState();

		// Reports the starting screen to the host at once.
		selectItem(mCurrentSelectedPosition);
	}

	private void buildMenu() {
		boolean isLogin = PrefUtil.isLogin(getActivity());
		mHeader.setText(isLogin ? PrefUtil.getAccountNumber(getActivity()) : getString(R.string.login));
		// A new adapter is built each time, so the rows match the login state just read.
		mDrawerListView.setAdapter(new NavigationAdapter(getActivity(), isLogin));
	}

	private void selectItem(int position) {
		mCurrentSelectedPosition = position;
		mDrawerListView.setItemChecked(position, true);
		// Before setUp there is no drawer to close, and only the check and the callback happen.
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
		mCallbacks.onNavigationDrawerItemSelected(position);
	}

	public void onEventMainThread(OnLoginEvent.OnSuccess event) {
		buildMenu();
	}

	public void onEventMainThread(OnLogoutEvent.OnSuccess event) {
		buildMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle gets the home button first, to open or close the drawer; other items go to
		// the default handling.
		return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}
}
