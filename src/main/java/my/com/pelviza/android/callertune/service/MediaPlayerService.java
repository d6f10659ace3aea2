package my.com.pelviza.android.callertune.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import my.com.pelviza.android.callertune.event.OnSongEvent;
import my.com.pelviza.android.callertune.model.Song;
import my.com.pelviza.android.util.AnalyticsManager;
import my.com.pelviza.android.util.Util;

/**
 * Plays one song preview at a time from its URL. Callers read playback state from the static
 * fields, not from the service.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    public static final String ACTION_PLAY = "my.com.pelviza.android.callertune.action.PLAY";

    public static final String ACTION_STOP = "my.com.pelviza.android.callertune.action.STOP";

    public static boolean isPlaying = false;

    public static Song song;

    MediaPlayer mediaPlayer;

    AudioManager audioManager;

    private WifiManager.WifiLock wifiLock;


    /**
     * A null song sends STOP, with or without internet; any other song does nothing without
     * internet. An empty preview URL sends STOP. Otherwise isPlaying and song are set here,
     * before the player has loaded anything.
     */
    public static void execute(Context context, Song song) {
        if (song == null || Util.hasInternet(context)) {
            Intent intent = new Intent(context, MediaPlayerService.class);

            if (song != null) {
                String previewUrl = song.getPreListenUrl();
                if (TextUtils.isEmpty(previewUrl)) {
                    isPlaying = false;
                    intent.setAction(ACTION_STOP);
                } else {
                    isPlaying = true;
                    MediaPlayerService.song = song;
                    intent.setAction(ACTION_PLAY);
                    intent.setData(Uri.parse(previewUrl));

                    AnalyticsManager.sendEvent("PREVIEW_SONG", song.getName());
                }
            } else {
                isPlaying = false;
                intent.setAction(ACTION_STOP);
            }
            context.startService(intent);
        }
    }

    /**
     * Goes through execute, which sends STOP with or without internet.
     */
    public static void stop(Context context) {
        isPlaying = false;
        MediaPlayerService.execute(context, null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        setupPlayer();
        super.onCreate();
    }

    /**
     * Releases the previous player and Wi-Fi lock, if any, then builds a fresh player, takes a
     * Wi-Fi lock and registers this service as listener. Runs on create and again after any
     * failure, so the next PLAY gets a new instance.
     */
    private void setupPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (wifiLock != null) {
            wifiLock.release();
        }
        mediaPlayer = new MediaPlayer();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        mediaPlayer.setVolume(volume, volume);
        // The stream type must be set before prepare to take effect.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");

        wifiLock.acquire();

        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Any action other than PLAY stops the service.
        if (intent.getAction().equals(ACTION_PLAY)) {
            String previewUrl = intent.getData().toString();
            try {
                // setDataSource is valid only in the Idle state, which reset() returns the player
                // to.
                mediaPlayer.stop();
                mediaPlayer.reset();
                // replace() changes every "https" in the string, not only the scheme.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
                    previewUrl = previewUrl.replace("https", "http");
                }
                mediaPlayer.setDataSource(previewUrl);
                // Asynchronous, so buffering over the network does not block the main thread.
                // Playback starts in onPrepared.
                mediaPlayer.prepareAsync();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            } catch (SecurityException e) {
                e.printStackTrace();
                onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            } catch (final IOException e) {
                e.printStackTrace();
                onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        } else {
            stopSelf();
        }
        // Not restarted if the process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        wifiLock.release();
        isPlaying = false;
        super.onDestroy();
    }

    /**
     * Replaces the failed player and reports the song finished. Returns true, so onCompletion is
     * not called on the released player.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        isPlaying = false;
        setupPlayer();
        EventBus.getDefault().post(new OnSongEvent.onFinishSong());

        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    /**
     * Stops mp and keeps it, so the next PLAY resets and reuses it.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {

        isPlaying = false;
        EventBus.getDefault().post(new OnSongEvent.onFinishSong());
        mp.stop();
    }
}
