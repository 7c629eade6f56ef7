/*
 * Lists songs by title and artist and uses one shared MediaPlayer together with the controls in
 * MainActivity.sheetDialog. Tapping a row shows the play layout, fills the title and artist, sets
 * the seek bar range in seconds, saves both names to shared preferences, starts a refresher that
 * moves the seek bar each second, and plays the song. When a song completes, the next one plays
 * until the list ends. Each bind also sets the play, pause, next, previous and seek listeners on
 * the sheet again, so those controls act on the adapter that bound a row most recently.
 * MainActivity.sheetDialog must exist before any row is bound.
 */
package olive.next.aptereada.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import olive.next.aptereada.Account.MainActivity;
import olive.next.aptereada.Model.Song;
import olive.next.aptereada.R;
import olive.next.aptereada.Utility.SharedPrefs;

public class SongAdapter extends BaseAdapter {
    Context context;
    List<Song> songList;
    SharedPreferences shp;
    /**
     * Index in songList of the song now playing. A row tap sets it, and next, previous and
     * completion move it; all of this adapter's listeners share it.
     */
    int current=0;
    /**
     * Static, so every adapter drives the same player, and each constructor replaces it with the
     * player it is given.
     */
    public static MediaPlayer mMediaPlayer;
    /**
     * Playback position in whole seconds, last written by the refresher.
     */
    public static int seekPosition;
    /**
     * Moves the seek bar; shared by every adapter, so one refresher runs at a time.
     */
    static final Handler handler = new Handler(Looper.getMainLooper());
    public SongAdapter(Context context, List<Song> songList,MediaPlayer mMediaPlayer){
        this.context=context;
        this.songList=songList;
        SongAdapter.mMediaPlayer=mMediaPlayer;
        // The same prefs file other classes read through SharedPrefs keys; here it receives the
        // tapped song's title and artist.
        shp = context.getSharedPreferences(SharedPrefs.SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }
    @Override
    public int getCount() {
        return songList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    class Holder{
        TextView title,artistName,duration;
    }
    /**
     * Static and fetched from the sheet again on every bind, so it always refers to the sheet's
     * current seek bar.
     */
    public static SeekBar seek;
    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
       final Song song = songList.get(pos);
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.song_row,null);
            holder.title=convertView.findViewById(R.id.title);
            holder.artistName=convertView.findViewById(R.id.artistName);
            convertView.setTag(holder);
        }else {
            holder= (Holder) convertView.getTag();
        }
        holder.title.setText(song.getTitle());
        holder.artistName.setText(song.getArtist());
        // Fails if the sheet has not been created yet.
        seek = MainActivity.sheetDialog.findViewById(R.id.seekbar);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.opened++;
                MainActivity.sheetDialog.findViewById(R.id.playLayout).setVisibility(View.VISIBLE);
                TextView title = MainActivity.sheetDialog.findViewById(R.id.title);
                title.setText(song.getTitle());
                TextView artistName = MainActivity.sheetDialog.findViewById(R.id.artistName);
                artistName.setText(song.getArtist());
                MainActivity.sheetDialog.findViewById(R.id.play).setVisibility(View.GONE);
                MainActivity.sheetDialog.findViewById(R.id.pause).setVisibility(View.VISIBLE);
                current = pos;
                // The song's duration text is read as milliseconds, so "215000" gives a maximum of
                // 215, the same unit the refresher uses for progress.
                seek.setMax(Integer.parseInt(song.getDuration())/1000);
                shp.edit().putString(SharedPrefs.Title,song.getTitle()).apply();
                shp.edit().putString(SharedPrefs.ArtistName,song.getArtist()).apply();
                // refresh the seek bar with the playback position every second, in place of the
                // refresher an earlier tap started
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mMediaPlayer != null) {
                            seekPosition = mMediaPlayer.getCurrentPosition() / 1000;
                            seek.setProgress(seekPosition);
                        }
                        // The runnable posts itself again each time, so it keeps running until the
                        // next tap clears the handler.
                        handler.postDelayed(this, 1000);

                    }
                }, 1000);
                try {
                    // reset returns the player to its idle state from any state, which
                    // setDataSource needs, whether a song was playing, paused or finished.
                    mMediaPlayer.reset();
                    mMediaPlayer.setDataSource(song.getData());
                    // prepare is synchronous, so this click handler waits on the main thread until
                    // the file is ready.
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                    // Set after start and kept for the next songs as well, because playSong reuses
                    // the same player without replacing this listener.
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // After the last song the player stays as it is and the sheet offers Play.
                            if(current==songList.size()-1){
                                MainActivity.sheetDialog.findViewById(R.id.play).setVisibility(View.VISIBLE);
                                MainActivity.sheetDialog.findViewById(R.id.pause).setVisibility(View.GONE);
                            }else {
                                // The index moves first so that the title, artist and playSong all
                                // use the new song.
                                current++;
                                TextView title = MainActivity.sheetDialog.findViewById(R.id.title);
                                title.setText(songList.get(current).getTitle());
                                TextView artistName = MainActivity.sheetDialog.findViewById(R.id.artistName);
                                artistName.setText(songList.get(current).getArtist());
                                playSong(mMediaPlayer,songList.get(current).getData());
                            }
                        }

                    });
                }catch (Exception e){e.printStackTrace();}
            }
        });
        // Pause only pauses the player and swaps the buttons; the seek refresher keeps running.
        MainActivity.sheetDialog.findViewById(R.id.pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMediaPlayer.pause();
                MainActivity.sheetDialog.findViewById(R.id.play).setVisibility(View.VISIBLE);
                MainActivity.sheetDialog.findViewById(R.id.pause).setVisibility(View.GONE);
            }
        });
        MainActivity.sheetDialog.findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMediaPlayer.start();
                MainActivity.sheetDialog.findViewById(R.id.play).setVisibility(View.GONE);
                MainActivity.sheetDialog.findViewById(R.id.pause).setVisibility(View.VISIBLE);
            }
        });
        MainActivity.sheetDialog.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next wraps around: with three songs and current at 2, it plays song 0.
                if(current+1 < songList.size()){
                    // Plays current + 1 and only then increments, so current stays on the old song
                    // until the switch is done.
                    playSong(mMediaPlayer,songList.get(current+1).getData());
                    TextView title = MainActivity.sheetDialog.findViewById(R.id.title);
                    title.setText(songList.get(current+1).getTitle());
                    TextView artistName = MainActivity.sheetDialog.findViewById(R.id.artistName);
                    artistName.setText(songList.get(current+1).getArtist());
                    current++;
                }else {
                    current=0;
                    playSong(mMediaPlayer,songList.get(current).getData());
                    TextView title = MainActivity.sheetDialog.findViewById(R.id.title);
                    title.setText(songList.get(current).getTitle());
                    TextView artistName = MainActivity.sheetDialog.findViewById(R.id.artistName);
                    artistName.setText(songList.get(current).getArtist());
                }
            }
        });
        MainActivity.sheetDialog.findViewById(R.id.previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous does not wrap: at the first song it restarts song 0.
                if(current > 0){
                    playSong(mMediaPlayer,songList.get(current-1).getData());
                    TextView title = MainActivity.sheetDialog.findViewById(R.id.title);
                    title.setText(songList.get(current-1).getTitle());
                    TextView artistName = MainActivity.sheetDialog.findViewById(R.id.artistName);
                    artistName.setText(songList.get(current-1).getArtist());
                    current--;
                } else {
                    playSong(mMediaPlayer,songList.get(0).getData());
                    TextView title = MainActivity.sheetDialog.findViewById(R.id.title);
                    title.setText(songList.get(0).getTitle());
                    TextView artistName = MainActivity.sheetDialog.findViewById(R.id.artistName);
                    artistName.setText(songList.get(0).getArtist());
                    current=0;
                }
            }
        });

        // The player seeks only when the user drags, so the refresher's own setProgress calls do
        // not seek back. Progress in seconds becomes milliseconds, e.g. 42 becomes 42000.
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mMediaPlayer != null && fromUser) {
                    mMediaPlayer.seekTo(progress * 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        return convertView;
    }
    /**
     * Both branches reset the player. If nothing was playing, as when paused or finished, the
     * sheet also switches to the pause button because playback starts below. The seek bar range
     * here comes from the prepared player's own duration, not from the Song.
     */
    public void playSong(MediaPlayer mediaPlayer,String song){
        try {
            if(mediaPlayer.isPlaying()){
                mediaPlayer.reset();
            }else {
                MainActivity.sheetDialog.findViewById(R.id.play).setVisibility(View.GONE);
                MainActivity.sheetDialog.findViewById(R.id.pause).setVisibility(View.VISIBLE);
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(song);
            mediaPlayer.prepare();
            seek.setMax(mediaPlayer.getDuration()/1000);
            mediaPlayer.start();
        }catch (Exception e){e.printStackTrace();}
    }
    /**
     * After release the player cannot be used again; the caller must not pass it to playSong
     * afterwards.
     */
    public void stopPlayer(MediaPlayer player){
        if(player != null){
            player.stop();
            player.release();
        }
    }
    /**
     * Turns milliseconds into "h:m:ss", or "m:ss" under an hour, padding only the seconds. 3723000
     * gives hours 1, then 123000 left, minutes 2, then 3000 left, so "1:2:03"; 65000 gives "1:05".
     */
    public String convertDuration(long duration){
        try {
            long hours = (duration) / (60 * 60 * 1000);
            long remaining = duration - hours * (60 * 60 * 1000);
            long minutes = (remaining) / (60 * 1000);
            if(String.valueOf(minutes).equals(0)){
                minutes = 00;
            }
            remaining = remaining - minutes * (60 * 1000);
            String seconds;
            // The seconds left, padded to two digits: 5000 gives "05" and 59999 gives "59".
            if(remaining/1000 < 10){
                seconds = "0" + remaining/1000;
            }else {
                seconds = String.valueOf(remaining/1000);
            }
            if(hours > 0) {
                return hours + ":" + minutes + ":" + seconds;
            }else {
                return minutes+":"+seconds;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Null is returned only when an exception was caught.
        return null;
    }
}
