/*
 * Robolectric tests drive MainActivity3 through its views (list rows, the play, next and back
 * buttons, the seek bar, the time label and the back key). They check the shadow player's data
 * source, state and playing flag, the play button's icon and the time label's text. setUp installs
 * a media info provider and a create listener before the activity starts, so the player field
 * always holds the most recently created player. Each helper that clicks idles the main looper
 * afterwards, so work the activity posts runs before any assertion.
 */
package com.dordalia.hmusicpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Comparator;

/**
 * Each test but the guard's begins behind the package-name guard: it sets the three name parts to
 * the running package name before create(). MediaPlayer is Robolectric's shadow; every song lasts
 * 4000000 ms. Clicks idle the main looper, so each interstitial loads and shows through the ads
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivity3Test {
    /**
     * Set only by the create listener, so after a pick or skip it refers to the newest player, not
     * the first one.
     */
    private MediaPlayer player;
    private ActivityController<MainActivity3> controller;
    private MainActivity3 activity;

    @Before
    public void setUp() {
        // MediaInfo takes the duration and then the preparation delay: 4000000 ms long and
        // prepared with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000000, 0));
        ShadowMediaPlayer.setCreateListener((created, shadow) -> {
            player = created;
            // Calls made in the wrong state act as on a real player instead of being ignored.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
        start();
    }

    @After
    public void tearDown() {
        // Ends the polling thread, so that it posts nothing into later tests.
        controller.pause().stop().destroy();
    }

    /**
     * Part one holds the whole running package name and the other two are empty; they are set on
     * the unstarted activity so that setup's create passes the guard.
     */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity3.class);
        activity = controller.get();
        activity.packageNamePartOne = RuntimeEnvironment.getApplication().getPackageName();
        activity.packageNamePartTwo = "";
        activity.packageNamePartThree = "";
        controller.setup();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The view is null; the position and the id are both the row.
     */
    private void pick(int row) {
        ListView list = activity.findViewById(R.id.listView);
        list.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The check holds only if the newest player was given this row's path and was started.
     */
    private void assertPlaying(int song) {
        assertEquals(DataSource.toDataSource(activity.fullsongpath.get(song).Path),
                shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
    }

    private void assertIcon(int drawable) {
        ImageButton play = activity.findViewById(R.id.play);
        // getCreatedFromResId names the resource the drawable came from, so the check does not
        // depend on pixels.
        assertEquals(drawable, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    private String time() {
        return ((TextView) activity.findViewById(R.id.time)).getText().toString();
    }

    @Test
    public void guardStopsStartUnderAnotherPackageAfterTheLayoutIsSet() {
        ActivityController<MainActivity3> controller = Robolectric.buildActivity(MainActivity3.class);
        // This controller is separate from the one setUp built and never gets the name parts, so
        // create throws; each view is still found, so the layout is set before the guard stops.
        assertThrows(NullPointerException.class, controller::create);
        for (int id : new int[] {R.id.seekBar, R.id.play, R.id.next, R.id.buck, R.id.time,
                R.id.unitads1, R.id.listView}) {
            assertNotNull(controller.get().findViewById(id));
        }
    }

    @Test
    public void startListsTheThirtyTitles() {
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(30, list.getAdapter().getCount());
        TextView first = (TextView) list.getAdapter().getView(0, null, list);
        TextView last = (TextView) list.getAdapter().getView(29, null, list);
        // Titles carry a two-digit index prefix, from 00 to 29.
        assertEquals("00.Ca va", first.getText().toString());
        assertEquals("29.Rani Halaf Ndir Madam", last.getText().toString());
    }

    @Test
    public void pickReleasesTheLastPlayerAndPlaysTheRowOnceItIsPrepared() {
        pick(0);
        MediaPlayer first = player;
        // Only players created after this line wait 3000 ms to prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000000, 3000));
        long clicked = SystemClock.uptimeMillis();
        pick(10);
        // Uptime under 3000 ms shows the pick returned before preparation ended, so preparation
        // does not block the click.
        assertTrue("the click waited for the stream", SystemClock.uptimeMillis() - clicked < 3000);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // Advancing the clock 3 s finishes preparation, and only then is the new row playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertPlaying(10);
        // The bar's maximum is the song's 4000000 ms duration.
        assertEquals(4000000, ((SeekBar) activity.findViewById(R.id.seekBar)).getMax());
        assertIcon(R.drawable.btn_pause);
    }

    @Test
    public void playPausesAPlayingTrackAndStartsItAgain() {
        pick(0);
        click(R.id.play);
        assertFalse(player.isPlaying());
        assertIcon(R.drawable.btn_play);
        click(R.id.play);
        assertPlaying(0);
        assertIcon(R.drawable.btn_pause);
    }

    @Test
    public void nextStepsFromTheCurrentSongAndWrapsAtTheEnd() {
        // With no pick, next plays song 1, so the current song starts at 0; from 29 it wraps to 0.
        click(R.id.next);
        assertPlaying(1);
        assertIcon(R.drawable.btn_pause);
        pick(29);
        click(R.id.next);
        assertPlaying(0);
    }

    @Test
    public void backWrapsAtTheStartThenSteps() {
        // From the start song 0, back wraps to 29, and a second press goes to 28.
        click(R.id.buck);
        assertPlaying(29);
        click(R.id.buck);
        assertPlaying(28);
    }

    @Test
    public void seekBarWritesTheTimeLabelAndReleaseSeeksPastThePolling() throws InterruptedException {
        pick(0);
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // A drag holds the bar pressed while the polling thread goes on.
        seekBar.setPressed(true);
        // 65000 ms is 65 s, shown as 1:05.
        seekBar.setProgress(65000);
        assertEquals("1:05", time());
        // 3723000 ms is 1 h 2 min 3 s, shown as 1:2:03, with minutes not padded when hours appear.
        seekBar.setProgress(3723000);
        assertEquals("1:2:03", time());
        // The real sleep gives the polling thread time to run while the bar stays pressed; the
        // seek on release must still land on 3723000.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3723000, player.getCurrentPosition());
    }

    @Test
    public void pollingThreadMovesTheSeekBarToThePosition() throws InterruptedException {
        pick(0);
        // Advancing the clock moves the shadow player's position; the sleep lets the polling
        // thread post its update, and idle runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.getCurrentPosition() >= 2000);
        assertEquals(player.getCurrentPosition(), ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress());
    }

    @Test
    public void destroyEndsThePollingThreadAndTheNextScreenReleasesTheOldPlayer() throws InterruptedException {
        pick(0);
        MediaPlayer old = player;
        Thread polling = Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread instanceof MainActivity3.mythread1)
                .max(Comparator.comparingLong(Thread::getId)).get();
        controller.pause().stop().destroy();
        // join waits up to 3 s, so a thread that keeps running fails the test instead of hanging
        // it.
        polling.join(3000);
        assertFalse(polling.isAlive());
        // The second screen is built while the old player is still held here; its state must be
        // END after the new screen starts.
        start();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
    }

    @Test
    public void timeLabelClickCountsDownFromThePosition() {
        pick(0);
        click(R.id.play);
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // Pressed, so that the polling thread leaves the bar where the test puts it.
        seekBar.setPressed(true);
        // Play was clicked to pause, so 65000 ms stays the position; the label counts down from
        // 1:05 to 1:03 over 2 s of looper time.
        seekBar.setProgress(65000);
        click(R.id.time);
        assertEquals("1:05", time());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("1:03", time());
    }

    @Test
    public void backKeyPausesAndCloses() {
        pick(0);
        // The key goes straight to onKeyDown, which must both pause the player and finish the
        // activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(player.isPlaying());
        assertTrue(activity.isFinishing());
    }
}
