/*
 * Lets the user sign in with a phone number and a verification code (TAC), or sign out when an
 * access token is stored. The submit button's label doubles as the screen state: login() reads it
 * to choose between queueing a LoginJob and signing out, while the text watcher, initLayoutState
 * and the event handlers rewrite it. Results of the background job come back as EventBus events,
 * which are handled only between onResume and onPause. A static Countdown shared by all instances
 * enforces a cooldown after a code is requested and survives the view being recreated.
 */
package my.com.pelviza.android.callertune;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.norrolor.Countdown;

import de.greenrobot.event.EventBus;

import my.com.pelviza.android.callertune.event.OnExceptionEvent;
import my.com.pelviza.android.callertune.event.OnLoginEvent;
import my.com.pelviza.android.callertune.event.OnLogoutEvent;
import my.com.pelviza.android.callertune.job.LoginJob;
import my.com.pelviza.android.callertune.job.LogoutJob;
import my.com.pelviza.android.callertune.model.Login;
import my.com.pelviza.android.util.AnalyticsManager;
import my.com.pelviza.android.util.PrefUtil;
import my.com.pelviza.android.util.Util;

public class LoginFragment extends Fragment {

	/**
	 * 1 × 60000 ms, so the cooldown lasts one minute.
	 */
	private static final long TAC_COOLDOWN_PERIOD = 1 * 60000;
	/**
	 * Static, so a running cooldown outlives this fragment and its views; onResume hands it the
	 * new button and a successful login clears it.
	 */
	private static Countdown timer;
	/**
	 * Attached to both the number and the TAC field; it keeps the button label in step with the
	 * length of the TAC text.
	 */
	private final TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Acts only when the edited Editable hashes the same as the TAC field's current text,
			// so edits to the number field normally fall through with no effect.
			if (s.hashCode() == mTac.getText().hashCode()) {
				// With six or more characters the label becomes Login, and any timer first gets
				// shouldUpdateButton(false).
				if (s.length() >= 6) {
					if (timer != null) {
						timer.shouldUpdateButton(false);
					}
					mSubmit.setText(getString(R.string.login));

				} else {
					// Below six characters with a timer, the label goes back to Request TAC only
					// once the timer has finished, and shouldUpdateButton(true) is passed either
					// way.
					if (timer != null) {
						if (timer.isFinish()) {
							mSubmit.setText(getString(R.string.request_tac));
						}
						timer.shouldUpdateButton(true);

					} else {
						// With no timer (none started yet, or cleared by a successful login) the
						// stored requested-TAC flag decides: any typed character gives Login and
						// an emptied field gives Request TAC; with the flag unset the label is
						// left as it is.
						if (PrefUtil.getIsRequestedTac(getActivity())) {
							if (s.length() > 0) {
								mSubmit.setText(getString(R.string.login));

							} else {
								mSubmit.setText(getString(R.string.request_tac));

							}
						}
					}
				}
			}
		}
	};
	/**
	 * Shown while a LoginJob runs; the result handlers and onDestroyView dismiss it.
	 */
	ProgressDialog progressDialog;

	private TextView mNote;
	private EditText mNumber;
	private EditText mTac;
	private Button mSubmit;
	/**
	 * True when an access token is stored; initLayoutState uses it to build either the logout
	 * layout or the login layout.
	 */
	private boolean isLogin;

	private final View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mSubmit) {
				login();
			}
		}
	};

	public static final Fragment newInstance() {
		return new LoginFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Replaces the window and action bar backgrounds; onDestroyView puts the standard ones
		// back.
		getActivity().getWindow().setBackgroundDrawableResource(R.drawable.blur_bg);
		((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(null);
		View v = inflater.inflate(R.layout.fragment_login, container, false);
		mNote = (TextView) v.findViewById(R.id.note);
		mNumber = (EditText) v.findViewById(R.id.number);
		mTac = (EditText) v.findViewById(R.id.tac);
		mSubmit = (Button) v.findViewById(R.id.submit);
		// Prefills the number saved in onPause or on the last login attempt.
		String accountNumber = PrefUtil.getAccountNumber(getActivity());
		mNumber.setText(accountNumber);

		mSubmit.setOnClickListener(clickListener);

		isLogin = !TextUtils.isEmpty(PrefUtil.getAccessToken(getActivity()));

		// The layout is set up before the watchers are attached, so text written during setup does
		// not trigger them.
		initLayoutState();
		mNumber.addTextChangedListener(textWatcher);
		mTac.addTextChangedListener(textWatcher);
		return v;
	}

	@Override
	public void onResume() {
		EventBus.getDefault().register(this);
		if (timer != null) {
			if (!timer.isFinish()) {
				// A cooldown still running from an earlier view is given the current button.
				timer.onResume(mSubmit);
			}
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		EventBus.getDefault().unregister(this);
		// Saves the typed number so it is restored when the view is next created.
		PrefUtil.storeAccountNumber(getActivity(), mNumber.getText().toString().trim());

		super.onPause();
	}

	@Override
	public void onDestroyView() {
		getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.digi_gray_bg)));
		((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ab_solid_digi));
		Util.hideKeyboard(getActivity(), mSubmit);
		// Dismissing here stops a pending progress dialog from outliving the view.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroyView();
	}

	/**
	 * When logged in, the number is locked, the TAC field is hidden but keeps its space
	 * (INVISIBLE), and the button offers Logout. Otherwise the TAC field's state is chosen in this
	 * order: running cooldown, empty number, then the stored requested-TAC flag.
	 */
	private void initLayoutState() {
		if (isLogin) {
			mNote.setText(getString(R.string.account_tap_logout));
			mSubmit.setText(getString(R.string.logout));
			mNumber.setEnabled(false);
			mTac.setVisibility(View.INVISIBLE);
		} else {
			mNumber.setEnabled(true);
			mSubmit.setText(getString(R.string.login));
			mNote.setText(getString(R.string.account_enter_digi_num));
			boolean isEmpty = mNumber.getText().toString().trim().isEmpty();
			if (timer != null && !timer.isFinish()) {
				// Cooldown still running, keep the TAC field visible
				mTac.setVisibility(View.VISIBLE);
				// IME_ACTION_NEXT lets the keyboard move on instead of submitting.
				mNumber.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			} else if (isEmpty) {
				mTac.setVisibility(View.INVISIBLE);
				mTac.setText("");
				mNumber.setImeOptions(EditorInfo.IME_ACTION_DONE);
			} else {
				// With a number typed and a code already requested, the TAC field is shown and the
				// button offers Request TAC again; without that flag the label stays Login.
				if (PrefUtil.getIsRequestedTac(getActivity())) {
					mTac.setVisibility(View.VISIBLE);
					mNumber.setImeOptions(EditorInfo.IME_ACTION_NEXT);
					mSubmit.setText(getString(R.string.request_tac));
				}
			}

			// Done on either field runs the same path as tapping the button; these listeners are
			// set only in the logged-out layout.
			mNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						login();
						return true;
					}
					return false;
				}
			});
			mTac.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						login();
						return true;
					}
					return false;
				}
			});
		}
	}

	/**
	 * Clears the cooldown and the requested flag, so a later logout starts from a plain Login
	 * button. The view is not rebuilt here; the activity's handler for the same event reloads
	 * position 0.
	 */
	public void onEventMainThread(OnLoginEvent.OnSuccess event) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		isLogin = true;
		timer = null;

		PrefUtil.setIsRequestedTac(getActivity(), false);
		Toast.makeText(getActivity(), R.string.login_success, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The server asked for a code, so the flag is stored and a one-minute cooldown starts; the
	 * dialog's OK reveals the TAC field.
	 */
	public void onEventMainThread(OnLoginEvent.OnRequireTac event) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		popupTacDialog();
		PrefUtil.setIsRequestedTac(getActivity(), true);
		setupTimer(TAC_COOLDOWN_PERIOD);
	}

	public void onEventMainThread(OnLogoutEvent.OnSuccess event) {
		Toast.makeText(getActivity(), R.string.logout_success, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Any failure event closes the progress dialog and empties the TAC field.
	 */
	public void onEventMainThread(OnExceptionEvent event) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (mTac != null) {
			mTac.setText("");
		}
	}

	private void popupTacDialog() {
		String number = mNumber.getText().toString().trim();
		String msg = String.format(getActivity().getString(R.string.verification_code_sent_msg), number);
		new AlertDialog.Builder(getActivity()).setTitle(R.string.verification_required).setMessage(msg)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						displayTacField(true);
					}
				}).show();
	}

	private void displayTacField(boolean isAnimate) {
		if (isAnimate) {
			Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.grow_from_top);
			// The grow animation starts after an 800 ms delay, while the field is made visible
			// straight away.
			anim.setStartOffset(800);
			mTac.startAnimation(anim);
		}
		mTac.setVisibility(View.VISIBLE);
	}

	private void setupTimer(long countDownMilis) {
		// Cooldown period after each login request
		timer = new Countdown(countDownMilis, mSubmit);
		timer.start();
	}

	/**
	 * Spaces are removed from both fields, e.g. " 012 345 " becomes "012345". A blank code is left
	 * unset, so a first request carries only the number.
	 */
	private Login getLoginData() {
		String phoneNumber = mNumber.getText().toString().trim().replace(" ", "");
		String verificationCode = mTac.getText().toString().trim().replace(" ", "");
		Login loginData = new Login(getActivity());
		loginData.setPhoneNumber(phoneNumber);
		if (!verificationCode.isEmpty()) {
			loginData.setVerificationCode(verificationCode);
		}
		return loginData;
	}

	private void login() {
		Util.hideKeyboard(getActivity(), mSubmit);
		// The button label selects the action, so any label other than Login, Request TAC or
		// Logout makes this call do nothing.
		String button = mSubmit.getText().toString();
		if (getString(R.string.login).equals(button) || getString(R.string.request_tac).equals(button)) {
			// Counts the trimmed text with inner spaces included; fewer than 8 characters shows a
			// field error and sends nothing.
			if (mNumber.getText().toString().trim().length() < 8) {
				mNumber.setError(getActivity().getString(R.string.digi_number_required));
				return;
			}
			Login loginData = getLoginData();
			// Stored before the job runs, so the number is kept even if the attempt fails.
			PrefUtil.storeAccountNumber(getActivity(), loginData.getPhoneNumber());
			progressDialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.loading));
			MyApplication.getInstance().getJobManager().addJobInBackground(new LoginJob(getActivity(), loginData));

		} else if (getString(R.string.logout).equals(button)) {
			// The access token is read for the LogoutJob before the next lines blank it, and the
			// local state is reset without waiting for the job.
			AnalyticsManager.sendEvent("LOGOUT", "log out");
			MyApplication.getInstance().getJobManager()
					.addJobInBackground(new LogoutJob(getActivity().getApplicationContext(), PrefUtil.getAccessToken(getActivity())));
			PrefUtil.storeAccessToken(getActivity(), "");
			mNumber.setText("");
			isLogin = false;
			initLayoutState();
			// Posted locally: the activity switches to position 1, and this fragment's own handler
			// shows the logout toast.
			EventBus.getDefault().post(new OnLogoutEvent.OnSuccess());
		}
	}
}
