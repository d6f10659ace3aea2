/*
 * Holds a screen-change message whose one int is fixed at construction and returned unchanged by
 * getScreen.
 */
package my.com.pelviza.android.callertune.event;

public class AppEvent {

    public static class OnChangeScreen {

        private int screen = 0;

        public OnChangeScreen(int screen) {
            this.screen = screen;
        }

        public int getScreen() {
            return screen;
        }


    }
}
