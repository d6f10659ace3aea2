/*
 * Lists the songs in a content detail screen, with a number, title, artist, play toggle, playing
 * indicator and duration on each row. Which row shows as playing comes from lastPlayedSong
 * together with the static isPlaying and song fields of MediaPlayerService. Toggling a row starts
 * or stops that service and redraws the list. A duration of zero means it is unknown; it is
 * measured by preparing the preview URL on the shared MediaPlayer in an AsyncTask, and the result
 * is stored on the Song. finishSong and updateSongDuration let outside code clear the playing row
 * or copy in a duration.
 */
package my.com.pelviza.android.callertune;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norrolor.widget.ProgressView;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import my.com.pelviza.android.callertune.job.GetPreListenUrlJob;
import my.com.pelviza.android.callertune.model.Song;
import my.com.pelviza.android.callertune.service.MediaPlayerService;
import my.com.pelviza.android.util.PrefUtil;
import my.com.pelviza.android.util.Util;

public class ContentDetailAdapter extends ArrayAdapter<Song> {

    private final LayoutInflater mInflater;
    /**
     * A value of -1 means no row is marked as playing. It is set by the toggle or by a getView
     * match against the service's current song, and cleared by unchecking or by finishSong.
     */
    private int lastPlayedSong = -1;

    /**
     * One player is shared by every duration probe and is replaced with a fresh one whenever a
     * probe throws.
     */
    private MediaPlayer mp;

    public ContentDetailAdapter(Context context, List<Song> objects) {
        super(context, 0, objects);
        mInflater = LayoutInflater.from(context);
        mp = new MediaPlayer();
    }

    /**
     * Matches by content id, updates only the first match and redraws; when no item matches,
     * nothing changes.
     */
    public void updateSongDuration(Song song) {
        for (int i = 0; i < getCount(); i++) {
            Song item = getItem(i);
            if (item.getContentId().equals(song.getContentId())) {
                item.setDuration(song.getDuration());
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_song_package, parent, false);
            holder = ViewHolder.create(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        final Song song = getItem(position);
        holder.number.setText(String.valueOf(position + 1));
        holder.songTitle.setText(song.getName());
        holder.songArtist.setText(song.getSingerName());
        holder.songPlay.setEnabled(true);
        holder.songPlaying.setVisibility(View.VISIBLE);
        // The listener is detached before setChecked so that restoring a recycled row's state does
        // not fire playButton and start or stop playback.
        holder.songPlay.setOnCheckedChangeListener(null);

        // A row is checked if it is the remembered row, or if the service is playing a song with
        // the same preview URL, in which case this position becomes the remembered row.
        if (lastPlayedSong == position) {
            holder.songPlay.setChecked(true);
            holder.songPlaying.setVisibility(View.VISIBLE);
        } else {
            if (MediaPlayerService.isPlaying && MediaPlayerService.song.getPreListenUrl().equals(song.getPreListenUrl())) {
                lastPlayedSong = position;
                holder.songPlay.setChecked(true);
                holder.songPlaying.setVisibility(View.VISIBLE);
            } else {
                holder.songPlay.setChecked(false);
                holder.songPlaying.setVisibility(View.GONE);
            }
        }

        holder.songPlay.setOnCheckedChangeListener(playButton);
        // The position tag lets playButton and the async callback find this row's song.
        holder.songPlay.setTag(position);

        // Zero means the duration is unknown. INVISIBLE keeps the layout space, and
        // getDurationTimeString(0) clears any text left over from a recycled row.
        if (song.getDuration() == 0) {
            holder.songDuration.setVisibility(View.INVISIBLE);
            holder.songDuration.setText(getDurationTimeString(song.getDuration()));

            // With no connection or no preview URL the duration just stays hidden. Otherwise every
            // bind of a row whose duration is still zero starts another probe.
            if (Util.hasInternet(getContext()) && !TextUtils.isEmpty(song.getPreListenUrl())) {
                // Prepare the preview stream in the background to read its duration
                new AsyncTask<Void, Void, Void>() {
                    private int duration = 0;

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            String preListenUrl = song.getPreListenUrl();
                            // Reset lets the player accept a new data source. On failure the
                            // duration stays 0, so the song is probed again on a later redraw.
                            mp.reset();

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
                                preListenUrl = preListenUrl.replace("https", "http");
                            }
                            mp.setDataSource(preListenUrl);
                            mp.prepare();
                            duration = mp.getDuration();
                        } catch (Exception e) {
                            mp.release();
                            mp = new MediaPlayer();
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // This runs on the main thread and stores the result even when it is 0.
                        song.setDuration(duration);

                        // The row may have been recycled for another song meanwhile.
                        if (getItem((Integer) holder.songPlay.getTag()) == song) {
                            holder.songDuration.setVisibility(View.VISIBLE);
                            holder.songDuration.setText(getDurationTimeString(duration));
                        }
                    }
                }.execute();
            }
        } else {
            holder.songDuration.setVisibility(View.VISIBLE);
            holder.songDuration.setText(getDurationTimeString(song.getDuration()));
        }

        return holder.rootView;
    }

    /**
     * Converts milliseconds to minutes and seconds with the hours dropped. For example, 125000 ms
     * gives 2 minutes and 125 − 120 = 5 seconds, so "02:05"; 3725000 ms (1 h 2 min 5 s) also shows
     * "02:05".
     */
    private String getDurationTimeString(int duration) {
        if (duration == 0) {
            return "";
        } else {
            return String.format(Locale.US, "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
                    TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
        }
    }

    private final CompoundButton.OnCheckedChangeListener playButton = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (Util.hasInternet(getContext())) {
                // Returns before any playback state or lastPlayedSong changes; the redraw restores
                // the toggle.
                if (!PrefUtil.isLogin(getContext())) {
                    LoginActivity.show(getContext());
                    notifyDataSetChanged();
                    return;
                }

                // Checking a row remembers its position and starts the service for that song. If
                // the song has no preview URL yet, a GetPreListenUrlJob is queued for it.
                // Unchecking clears the mark and stops the service.
                if (isChecked) {
                    lastPlayedSong = (Integer) buttonView.getTag();
                    Song item = getItem(lastPlayedSong);
                    MediaPlayerService.execute(getContext(), item);

                    if (TextUtils.isEmpty(item.getPreListenUrl())) {
                        MyApplication.getInstance().getJobManager().addJobInBackground(new GetPreListenUrlJob(getContext(), item));
                    }
                } else {
                    lastPlayedSong = -1;
                    MediaPlayerService.stop(getContext());
                }

                // The redraw unchecks whichever row was playing before, so at most one toggle
                // stays checked.
                notifyDataSetChanged();

            } else {
                // Unchecking fires this listener again with false; with still no connection it
                // lands here once more, and because the state no longer changes there is no
                // further call.
                buttonView.setChecked(false);
            }
        }
    };

    /**
     * Caches the row's view lookups and is stored as the row view's tag.
     */
    static class ViewHolder {
        public TextView number;
        public TextView songTitle;
        public TextView songArtist;
        public CheckBox songPlay;
        public ProgressView songPlaying;
        public TextView songDuration;
        public View rootView;

        private ViewHolder() {
        }

        public static ViewHolder create(View rootView) {
            ViewHolder holder = new ViewHolder();
            holder.rootView = rootView;
            holder.number = (TextView) rootView.findViewById(R.id.number);
            holder.songTitle = (TextView) rootView.findViewById(R.id.song_title);
            holder.songArtist = (TextView) rootView.findViewById(R.id.song_artist);
            holder.songPlay = (CheckBox) rootView.findViewById(R.id.song_play);
            holder.songPlaying = (ProgressView) rootView.findViewById(R.id.song_playing);
            holder.songDuration = (TextView) rootView.findViewById(R.id.song_duration);
            return holder;
        }
    }

    /**
     * Clears the playing mark and redraws only when a row was actually marked.
     */
    public void finishSong() {
        if (lastPlayedSong != -1) {
            lastPlayedSong = -1;
            notifyDataSetChanged();
        }
    }

    public void setDuration(int duration) {

    }
}
