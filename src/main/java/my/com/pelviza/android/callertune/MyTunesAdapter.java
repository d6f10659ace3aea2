/*
 * Plain ArrayAdapter of tones, built with layout resource 0 and no view override, and marked
 * deprecated.
 */
package my.com.pelviza.android.callertune;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import my.com.pelviza.android.callertune.model.Tone;

@Deprecated
public class MyTunesAdapter extends ArrayAdapter<Tone> {
    public MyTunesAdapter(Context context, List<Tone> list) {
        super(context, 0, list);
    }
}
