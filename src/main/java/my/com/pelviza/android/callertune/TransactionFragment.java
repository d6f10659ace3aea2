/*
 * Deprecated fragment that registers as a date-picker listener but does nothing with the picked
 * date, as onDateSet is empty.
 */
package my.com.pelviza.android.callertune;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import androidx.fragment.app.Fragment;

@Deprecated
public class TransactionFragment extends Fragment implements DatePickerDialog.OnDateSetListener {

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

    }
}
