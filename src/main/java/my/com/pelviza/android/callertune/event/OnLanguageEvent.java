/*
 * Empty marker type signalling a language change; it carries no data.
 */
package my.com.pelviza.android.callertune.event;

public class OnLanguageEvent {

    public static class OnChanged {

    }
}
