/*
 * Playback messages: a finish marker with no data, and a play message carrying the Song to play.
 */
package my.com.pelviza.android.callertune.event;

import my.com.pelviza.android.callertune.model.Song;

public class OnSongEvent {

    public static class onFinishSong {

    }

    public static class onPlaySong {

        private final Song song;

        public onPlaySong(Song song) {
            this.song = song;
        }

        public Song getSong() {
            return song;
        }

    }
}
