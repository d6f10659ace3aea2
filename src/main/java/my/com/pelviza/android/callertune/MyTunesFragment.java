/*
 * Empty fragment subclass, marked deprecated, with no behavior of its own.
 */
package my.com.pelviza.android.callertune;

import androidx.fragment.app.Fragment;

@Deprecated
public class MyTunesFragment extends Fragment {
}
