package my.com.pelviza.android.callertune;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import my.com.pelviza.android.callertune.model.TransactionHistory;

/**
 * Adds nothing to ArrayAdapter and passes no row layout resource.
 */
@Deprecated
public class TransactionAdapter extends ArrayAdapter<TransactionHistory> {

    public TransactionAdapter(Context context, List<TransactionHistory> objects) {
        super(context, 0, objects);
    }
}
