/*
 * Counts down once per second and writes the remaining seconds onto a Button. When the countdown
 * ends, it sets the button to the request_tac string. The button is held only weakly, and onResume
 * can rebind it to a new one. The updateButton flag turns all text changes on or off, while
 * finished records that onFinish has run.
 */
package com.norrolor;

import android.os.CountDownTimer;
import android.widget.Button;

import java.lang.ref.WeakReference;

import my.com.pelviza.android.callertune.R;

public class Countdown extends CountDownTimer {
    boolean finished = false;
    boolean updateButton = true;
    /**
     * A weak reference, so the timer does not keep the button alive. Each use checks get() for
     * null.
     */
    private WeakReference<Button> ref;


    public Countdown(long millisInFuture, Button button) {
        // Ticks every 1000 ms.
        super(millisInFuture, 1000);
        ref = new WeakReference<Button>(button);
    }

    /**
     * Call this with the newly created button so later ticks write to it. If the timer already
     * finished while unbound, the final text is restored here.
     */
    public void onResume(Button button) {
        ref = new WeakReference<Button>(button);
        if (finished && updateButton)  {
            button.setText(button.getContext().getString(R.string.request_tac));
        }
    }

    public void shouldUpdateButton(boolean update) {
        this.updateButton = update;
    }

    public boolean isFinish() {
        return finished;
    }

    @Override
    public void onFinish() {
        Button button = ref.get();
        if (button != null && updateButton){
            button.setText(button.getContext().getString(R.string.request_tac));
        }
        // finished is set even when no button text changes, so isFinish reports the end either
        // way.
        finished = true;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (ref.get() != null && updateButton) {
            // Integer division rounds down: 4,500 ms left shows 4.
            int progress = (int) (millisUntilFinished / 1000 );
            String seconds = ref.get().getContext().getResources().getQuantityString(R.plurals.seconds_left, progress, progress);
            ref.get().setText(seconds);
        }
    }
}
