/*
 * Plays one mantra recording with play/pause, a seek bar and elapsed and total times, and shows an
 * HTML text asset whose size two buttons change. A tap goes to handle_play_stop. On first use it
 * opens the saved file through initPlayer when one exists, or else streams the remote address
 * through playAudio. onPrepared then starts playback, fills in the times and starts the 100 ms
 * UpdateSongTime loop. The player and player_init are static, so every instance shares them;
 * onCreate resets them and onDetach releases the player.
 */
package com.elvania.mmm;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

public class MainFragment extends Fragment implements
        MediaPlayer.OnPreparedListener {
    static final String ARG_POSITION = "position";
    View rootView;
    /**
     * Shared by every instance; onCreate replaces it and onDetach releases it, so a released
     * player is never reused.
     */
    static MediaPlayer mediaPlayer;
    public static boolean dwnld_btn_state;
    /**
     * Set once a data source was given and preparation began; it chooses between first-time setup
     * and resume in handle_play_stop.
     */
    public static boolean player_init;
    private ImageButton play_stop, font_up, font_down;
    private SeekBar seekbar;
    private TextView start_tv, end_tv, detail_tv;
    private ProgressBar prog_bar_buffering;
    /**
     * Both times are milliseconds kept as doubles; the seek bar takes them cast to int and
     * time_format casts them to long.
     */
    private double startTime = 0;
    private double finalTime = 0;
    /**
     * Bound to the looper of the thread that constructs the fragment; it runs UpdateSongTime.
     */
    private Handler myHandler = new Handler();
    /**
     * Pixels, since getDimension converts the dimen to pixels; each font button adds or removes
     * one pixel, so 48 becomes 49 after one tap up.
     */
    public float text_Size;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Static state is reset so a newly created fragment starts with no prepared player and
        // MainActivity.stopDwnld cleared; onDetach sets that flag again.
        MainActivity.stopDwnld = false;
        dwnld_btn_state = false;
        player_init = false;
        mediaPlayer = new MediaPlayer();
        text_Size = getResources().getDimension(R.dimen.text_size);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        rootView =
                inflater.inflate(R.layout.fragment_main, container, false);

        View scrollView = rootView.findViewById(R.id.scroll_view);
        // Alpha runs from 0 to 255, so 30 leaves the background about 12 percent opaque.
        scrollView.getBackground().setAlpha(30);

        seekbar = rootView.findViewById(R.id.seekBar);
        start_tv = rootView.findViewById(R.id.start_text);
        end_tv = rootView.findViewById(R.id.end_text);
        prog_bar_buffering = rootView.findViewById(R.id.prog_bar_buffering);

        // The listeners use rootView and readTxt writes into its TextView, so both must run after
        // inflation.
        initListeners();
        readTxt();
        return rootView;
    }

    public void readTxt() {
        String line;
        BufferedReader bufferedReader = null;
        StringBuilder txt_Content = new StringBuilder();
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(getContext().getAssets().open("chalisa.txt")));
            // readLine strips line endings, so each one is added back as '\n' before the text is
            // parsed as HTML.
            while ((line = bufferedReader.readLine()) != null) {
                txt_Content.append(line);
                txt_Content.append('\n');
            }
        } catch (IOException e) {
            Toast.makeText(getContext(), "Error reading file!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    //ignore
                }
            }
            // Runs even after a read error, so the view gets whatever was read, possibly nothing;
            // LinkMovementMethod makes links in the HTML respond to taps.
            TextView tv = rootView.findViewById(R.id.tv_file);
            tv.setText(Html.fromHtml(txt_Content.toString()));
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(mediaPlayer != null) {
            // After release the object cannot be used again; the next onCreate makes a fresh
            // player.
            mediaPlayer.release();
        }
        MainActivity.stopDwnld = true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void initListeners() {
        play_stop = rootView.findViewById(R.id.play_stop);
        play_stop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handle_play_stop();
            }
        });

        // Only the icon changes on completion; player_init stays true, so the next tap takes the
        // resume branch, and start() on a completed player plays again from the beginning.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                play_stop.setImageResource(R.drawable.play);
            }
        });
        //Button listener for text size increase
        font_up = rootView.findViewById(R.id.font_up);
        font_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detail_tv = rootView.findViewById(R.id.tv_file);
                text_Size += 1;
                detail_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_Size);
            }
        });
        //Button listener for text size decrease
        font_down = rootView.findViewById(R.id.font_down);
        font_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detail_tv = rootView.findViewById(R.id.tv_file);
                text_Size -= 1;
                detail_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_Size);
            }
        });
    }

    /**
     * There are three states: playing pauses; never initialized loads the local file if present,
     * otherwise streams; initialized but paused resumes. A tap while the stream is still buffering
     * does nothing, because onPrepared starts it.
     */
    public void handle_play_stop() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            play_stop.setImageResource(R.drawable.play);
        } else if (!player_init) {
            // The saved copy is preferred; streaming is the fallback when nothing exists at the
            // path file_exists builds.
            if (file_exists()) {
                initPlayer();
            } else {
                playAudio();
            }
            // The pause icon is set at once if the player was set up, even while a stream is still
            // buffering.
            if (player_init) {
                play_stop.setImageResource(R.drawable.pause);
            }
        } else if (prog_bar_buffering.getVisibility() != View.VISIBLE) {
            mediaPlayer.start();
            play_stop.setImageResource(R.drawable.pause);
        }
    }

    /**
     * player_init becomes true only if prepare() does not throw. After a failure the player is reset
     * and player_init stays false, so the next tap tries again.
     */
    public void initPlayer() {
        // The saved file is opened only when connAvailable reports Wi-Fi or cellular; otherwise a
        // net_err toast shows and player_init stays false.
        if (connAvailable()) {
            try {
                // Same path that file_exists checks: the app's external files folder, then
                // Vars.DIR, then Vars.save_name.
                String save_loc = getContext().getExternalFilesDir(null) + File.separator + Vars.DIR +
                        File.separator + Vars.save_name;
                mediaPlayer.setDataSource(save_loc);
                // prepare() blocks until the file is ready; the prepared listener is attached only
                // afterwards.
                mediaPlayer.prepare();
                mediaPlayer.setOnPreparedListener(this);
                player_init = true;
            } catch (Exception e) {
                // reset() returns the player to the idle state so setDataSource can be called
                // again on the next tap.
                mediaPlayer.reset();
                Log.e(Vars.DIR, "Error initilaizing player");
            }

        } else {
            Toast.makeText(getActivity(), R.string.net_err, Toast.LENGTH_SHORT).show();
        }
    }

    public void playAudio() {
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(Vars.chalisa_link);
            mediaPlayer.setOnPreparedListener(this);
            // prepareAsync returns at once; the buffering bar stays visible until onPrepared hides
            // it.
            mediaPlayer.prepareAsync();
            prog_bar_buffering.setVisibility(View.VISIBLE);
            player_init = true;
        } catch (IOException e) {
            // Only IOException is caught here, and player_init is then left false, so a later tap
            // retries.
            Log.e(Vars.DIR, "Error playing media");
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts playback once the source is ready, then reads the duration so the seek bar spans
        // it in milliseconds: a 185000 ms track gives a max of 185000 and an end label of 3:5.
        mp.start();
        prog_bar_buffering.setVisibility(View.INVISIBLE);


        finalTime = mediaPlayer.getDuration();
        startTime = mediaPlayer.getCurrentPosition();

        start_tv.setText(time_format(startTime));
        end_tv.setText(time_format(finalTime));


        seekbar.setMax((int) finalTime);
        seekbar.setProgress((int) startTime);
        myHandler.postDelayed(UpdateSongTime, 100);
    }

    // fires every 100 ms to update the elapsed time and the seek bar
    private Runnable UpdateSongTime = new Runnable() {
        @Override
        public void run() {
            try {
                // If any call here throws, the repost below is skipped and the loop stops until
                // onPrepared starts it again.
                startTime = mediaPlayer.getCurrentPosition();
                start_tv.setText(time_format(startTime));
                seekbar.setProgress((int) startTime);
                myHandler.postDelayed(this, 100);
            } catch (Exception e) {

            }
        }
    };

    /**
     * Minutes and seconds without zero padding: 125000 ms is 125 s, giving 2 minutes and 125 - 120
     * = 5 seconds, so 2:5.
     */
    public String time_format(double milliSecs) {
        return String.format("%d:%d",
                TimeUnit.MILLISECONDS.toSeconds((long) milliSecs) / 60,
                TimeUnit.MILLISECONDS.toSeconds((long) milliSecs) -
                        TimeUnit.MILLISECONDS.toSeconds((long) milliSecs) / 60 * 60);
    }

    /**
     * Builds the same path as initPlayer and reports whether anything exists there.
     */
    public boolean file_exists() {
        String fl_path = getContext().getExternalFilesDir(null) + File.separator + Vars.DIR + File.separator + Vars.save_name;
        File mp3_file = new File(fl_path);
        if (mp3_file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Counts only Wi-Fi and cellular as connected; any other transport, or no active network,
     * returns false.
     */
    public boolean connAvailable() {
        ConnectivityManager conn_manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // From API 23 the capabilities of the active network are read; older versions check the
        // type of the active NetworkInfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (conn_manager != null) {
                NetworkCapabilities ntwkcapabilities = conn_manager.getNetworkCapabilities(conn_manager.getActiveNetwork());
                if (ntwkcapabilities != null) {
                    if (ntwkcapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else if (ntwkcapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    }
                }
            }
        } else {
            if (conn_manager != null) {
                NetworkInfo activeNetwork = conn_manager.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        return true;
                    } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
