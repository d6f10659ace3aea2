/*
 * Shows a date picker for a preset day, month and year and reports the chosen date to a target
 * fragment. The newInstance overloads store the date in the arguments Bundle. onAttach reads the
 * listener from the target fragment and fails if none is set. onCreateDialog then builds the
 * dialog from the stored date. On Jelly Bean and above, the OK button delivers the date through
 * dialogClick; on older versions, the constructor callback delivers it.
 */
package com.norrolor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

public class DatePickerDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "date_picker_dialog";
    public static final String YEAR = "Year";
    public static final String MONTH = "Month";
    public static final String DATE = "Day";

    private DatePickerDialog.OnDateSetListener mListener;

    /**
     * Only the positive button reports a date. Cancel closes the dialog without calling the
     * listener.
     */
    private final DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                final DatePicker datePicker = ((DatePickerDialog) dialogInterface).getDatePicker();
                mListener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker
                        .getDayOfMonth());
            }
        }
    };

    /**
     * Converts the Date through the default-timezone Calendar.
     */
    public static DatePickerDialogFragment newInstance(final Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return newInstance(c);
    }

    /**
     * 
     * @param cal calendar holding the initial date
     */
    public static DatePickerDialogFragment newInstance(final Calendar cal) {
        // The argument order is day, month, year, which is the reverse of Calendar field order.
        return newInstance(cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH), cal.get(Calendar.YEAR));
    }

    /**
     * 
     * @param day day of month
     * @param month January is 0, February is 1 etc
     * @param year
     */
    public static DatePickerDialogFragment newInstance(final int day, final int month, final int year) {
        Bundle arguments = new Bundle();
        arguments.putInt(YEAR, year);
        arguments.putInt(MONTH, month);
        arguments.putInt(DATE, day);
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Starts on today's date.
     */
    public static DatePickerDialogFragment newInstance() {
        final Calendar c = Calendar.getInstance();
        return newInstance(c);
    }

    /**
     * Precondition: the target fragment must be set with setTargetFragment before the dialog
     * attaches. Casting a null target succeeds, so the null check below catches an unset target,
     * while a target of the wrong type fails the cast.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (DatePickerDialog.OnDateSetListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new RuntimeException("Must implement onDateSetListener on caller fragment");
        }

        if (mListener == null) {
            throw new RuntimeException("No Target fragment has been set");
        }
    }

    @Override
    public void onDetach() {
        // Dropping the listener here means callbacks after detach have no target.
        this.mListener = null;
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Assumes the fragment was built with newInstance. Missing keys read as 0.
        final Bundle arguments = getArguments();
        int year = arguments.getInt(YEAR);
        int month = arguments.getInt(MONTH);
        int date = arguments.getInt(DATE);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), getConstructorListener(), year, month,
                date);

        // Replaces both buttons so the date goes through dialogClick, matching the null
        // constructor listener on these versions.
        if (hasJellyBeanAndAbove()) {
            datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), dialogClick);
            datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                    dialogClick);
        }

        setMinDateIfRequired(datePickerDialog);

        return datePickerDialog;
    }

    /**
     * If the picker's current minimum date falls after 1970, it is reset to -1 ms, one millisecond
     * before the epoch.
     */
    private void setMinDateIfRequired(final DatePickerDialog datePicker) {
        if (hasHoneyCombAndAbove()) {
            final DatePicker picker = datePicker.getDatePicker();
            final Calendar c = Calendar.getInstance();
            c.setTimeInMillis(picker.getMinDate());
            if (c.get(Calendar.YEAR) > 1970) {
                picker.setMinDate(-1);
            }
        }
    }

    private boolean hasHoneyCombAndAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private static boolean hasJellyBeanAndAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * On Jelly Bean and above the dialog buttons deliver the date, so no constructor callback is passed
     * 
     * @return null for Jelly Bean and above, else the callback
     */
    private DatePickerDialog.OnDateSetListener getConstructorListener() {
        // This runs in onCreateDialog after onAttach, so on older versions mListener is already
        // set when passed to the dialog.
        return hasJellyBeanAndAbove() ? null : mListener;
    }
}
