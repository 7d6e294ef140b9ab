/*
 * Robolectric tests of MainFragment's player. Each test fakes track metadata through
 * ShadowMediaPlayer, taps the play/stop button and advances the main looper to drive preparing,
 * playback, position polling and completion. They check the icon, buffering spinner, time labels
 * and seek bar. Further tests cover the choice of a saved local copy over the stream, the network
 * check, the font buttons and release on destroy. JUnit makes a new instance per test, so the
 * fields give every test a fresh resumed activity.
 */
package com.elvania.mmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();
    private final ImageButton playStop = activity.findViewById(R.id.play_stop);

    /** What the phone's player would learn from the track: its length and how long preparing takes. */
    private static void track(String path, int lengthMs) {
        // Must be registered before the player is given this path; the 500 ms preparing delay is
        // why tests idle 500 ms before expecting playback.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(lengthMs, 500));
    }

    private int icon() {
        // Identifies the icon by the drawable resource it was created from, so asserts compare
        // against R.drawable ids.
        return shadowOf(playStop.getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private File localCopy() throws Exception {
        // Creates an empty file under Vars.DIR in the app's external files directory; the assert
        // also fails if the directory or file already existed.
        File file = new File(activity.getExternalFilesDir(null), Vars.DIR + File.separator + Vars.save_name);
        assertTrue(file.getParentFile().mkdirs() && file.createNewFile());
        track(file.getPath(), 3000);
        return file;
    }

    private void setTransport(int transport) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network's capabilities with ones holding only the given transport,
        // which is what connAvailable is judged on.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    @Test
    public void streamShowsSpinnerThenPlaysAndFollowsPosition() {
        // 65 000 ms is chosen so the end label shows minutes and seconds: 65 s is 1 min 5 s,
        // displayed unpadded as "1:5".
        track(Vars.chalisa_link, 65_000);
        View spinner = activity.findViewById(R.id.prog_bar_buffering);
        SeekBar seekBar = activity.findViewById(R.id.seekBar);

        playStop.performClick();
        // With no local copy present, the player is pointed at the stream link.
        assertEquals(DataSource.toDataSource(Vars.chalisa_link), shadowOf(MainFragment.mediaPlayer).getDataSource());
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(R.drawable.pause, icon());
        assertFalse(MainFragment.mediaPlayer.isPlaying());
        playStop.performClick(); // a second tap while buffering must not break the stream
        // Still PREPARING proves the second tap neither reset nor restarted the player
        // mid-buffering.
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(MainFragment.mediaPlayer).getState());

        // 500 ms matches the preparing delay set in track(), after which playback starts and the
        // spinner hides.
        idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(MainFragment.mediaPlayer.isPlaying());
        assertEquals(View.INVISIBLE, spinner.getVisibility());
        assertEquals("1:5", text(R.id.end_text));
        assertEquals(65_000, seekBar.getMax());

        // Playback began at 500 ms, so 61 500 ms later the position is about 61 s, shown as "1:1";
        // the seek bar may trail the player by up to 200 ms between polls.
        idleMainLooper(61_500, TimeUnit.MILLISECONDS);
        assertEquals("1:1", text(R.id.start_text));
        assertEquals(MainFragment.mediaPlayer.getCurrentPosition(), seekBar.getProgress(), 200);
    }

    @Test
    public void tapsPauseAndResumeAndTrackEndShowsPlay() {
        // With a 3000 ms track, the first second is 500 ms preparing plus 500 ms playing before
        // the pause.
        track(Vars.chalisa_link, 3000);
        playStop.performClick();
        idleMainLooper(1000, TimeUnit.MILLISECONDS);

        playStop.performClick();
        assertFalse(MainFragment.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, icon());
        idleMainLooper(1000, TimeUnit.MILLISECONDS);

        playStop.performClick();
        assertTrue(MainFragment.mediaPlayer.isPlaying());
        assertEquals(R.drawable.pause, icon());

        // Resumed at about 500 ms into the 3000 ms track, so 3000 ms more passes its end and
        // completion restores the play icon.
        idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertFalse(MainFragment.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, icon());
    }

    @Test
    public void localCopyPlaysInsteadOfStream() throws Exception {
        File file = localCopy();

        playStop.performClick();
        // A local file still goes through the 500 ms preparing delay before it plays.
        idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(MainFragment.mediaPlayer).getDataSource());
        assertTrue(MainFragment.mediaPlayer.isPlaying());
    }

    @Test
    public void localCopyWithoutWifiOrCellularShowsErrorAndPlaysNothing() throws Exception {
        localCopy();
        // Ethernet is neither Wi-Fi nor cellular, so the connection check fails even though the
        // file is local.
        setTransport(NetworkCapabilities.TRANSPORT_ETHERNET);

        playStop.performClick();
        idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(activity.getString(R.string.net_err), ShadowToast.getTextOfLatestToast());
        // A null data source means the player was never given any track.
        assertNull(shadowOf(MainFragment.mediaPlayer).getDataSource());
        assertFalse(MainFragment.mediaPlayer.isPlaying());

        MainFragment fragment = (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Switching to Wi-Fi makes connAvailable true, showing the earlier refusal came from the
        // transport type alone.
        setTransport(NetworkCapabilities.TRANSPORT_WIFI);
        assertTrue(fragment.connAvailable());
    }

    @Test
    public void fontButtonsChangeTextSizeOnePixelATap() {
        TextView text = activity.findViewById(R.id.tv_file);
        float start = activity.getResources().getDimension(R.dimen.text_size);
        // Each tap moves the size by one pixel from the dimension value, so two ups and one down
        // leave start + 1.
        activity.findViewById(R.id.font_up).performClick();
        activity.findViewById(R.id.font_up).performClick();
        assertEquals(start + 2, text.getTextSize(), 0);
        activity.findViewById(R.id.font_down).performClick();
        assertEquals(start + 1, text.getTextSize(), 0);
    }

    @Test
    public void destroyReleasesPlayerAndStopsPolling() {
        track(Vars.chalisa_link, 65_000);
        playStop.performClick();
        idleMainLooper(1000, TimeUnit.MILLISECONDS);

        // After the full teardown the player must be released (state END) and the shared stopDwnld
        // flag set by the fragment's detach.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(MainFragment.mediaPlayer).getState());
        assertTrue(MainActivity.stopDwnld);
        // No task left on the main looper after idling shows the position polling was cancelled
        // rather than still rescheduling itself.
        idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Duration.ZERO, shadowMainLooper().getNextScheduledTaskTime());
    }
}
