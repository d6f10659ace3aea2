/*
 * Callback told which list position has had its back view shown.
 */
package my.com.pelviza.android.callertune;

public interface OnOpenBackViewListener {

    void onBackViewShown(int position);

}
