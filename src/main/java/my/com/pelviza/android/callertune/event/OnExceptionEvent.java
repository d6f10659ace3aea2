package my.com.pelviza.android.callertune.event;

/**
 * Event which carries an exception raised in the app
 */

public class OnExceptionEvent {


    private final Exception exception;

    /**
     * A null exception is accepted; nothing is printed, and getError then returns null.
     */
    public OnExceptionEvent(Exception exception) {

        this.exception = exception;

        /**
         * Print the stack trace
         */
        if (exception != null)
            exception.printStackTrace();
    }

    public Exception getError() {
        return exception;
    }
}
