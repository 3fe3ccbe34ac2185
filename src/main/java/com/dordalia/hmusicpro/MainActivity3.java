/*
 * Streams a fixed playlist of thirty remote tracks through one shared static MediaPlayer and lists
 * their titles, with play/pause, next, back and a seek bar with a time label. onCreate wires the
 * views and listeners, fills fullsongpath, sets the list adapter and starts a polling thread. List
 * taps and the next/back buttons load a track by index, either through playSong or by replacing
 * the player. prepareAsync then hands control to onPrepared, which starts playback and sizes the
 * seek bar, while currentSongIndex records the current track for next/back to step from with
 * wraparound. Starting playback, next, back and list taps each also request an interstitial that
 * is shown as soon as it loads.
 */
package com.dordalia.hmusicpro;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;

public class MainActivity3 extends AppCompatActivity {
    /**
     * The three parts are concatenated and compared with getPackageName() at the start of
     * onCreate.
     */
    String packageNamePartOne = "com.chaabi";
    String packageNamePartTwo = "nabila.hm";
    String packageNamePartThree = "usicpro";
    /**
     * Static, so one player outlives a single activity instance; onCreate releases any earlier
     * player before creating its own, and every listener and the polling thread read this field at
     * call time.
     */
    private static MediaPlayer mp;
    private ImageButton Play, Next, Buck;
    private TextView Tv_time1;
    private SeekBar seekBar1;
    /**
     * Last seek bar value in milliseconds. It is applied only when a drag ends; the
     * once-per-second progress updates overwrite it only while the bar is not pressed.
     */
    private int fprogress1;
    /**
     * Holds the latest interstitial; each click replaces it, and the onAdLoaded callbacks read
     * this field when they fire rather than the instance they were attached to.
     */
    private InterstitialAd interstitial;
    /**
     * Index into fullsongpath of the track last loaded; next and back compute their target from
     * it.
     */
    private int currentSongIndex = 0;
    /**
     * Filled once in onCreate; list rows, list positions and next/back indexes all use this order.
     */
    ArrayList<Song> fullsongpath = new ArrayList<>();
    InterstitialAd mInterstitialAd;
    /**
     * prepareAsync() returns at once, so the UI thread does not wait for the stream; once it is
     * ready, the track starts and the seek bar range becomes its duration in milliseconds,
     * matching getCurrentPosition().
     */
    private MediaPlayer.OnPreparedListener onPrepared = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer player) {
            mp.start();
            seekBar1.setMax(mp.getDuration());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);
        // Crash on purpose when running under a different package name
        if ((getPackageName().compareTo(packageNamePartOne + packageNamePartTwo + packageNamePartThree)) != 0) {
            String er = null;
            er.getBytes();
        }
        seekBar1 = findViewById(R.id.seekBar);
        Play = findViewById(R.id.play);
        Next = findViewById(R.id.next);
        Buck = findViewById(R.id.buck);
        Tv_time1 = findViewById(R.id.time);
        if (mp != null) {
            mp.release();
        }
        mp = new MediaPlayer();
        // The banner ad is requested once per activity creation; the interstitials are requested
        // separately on each track action.
        AdView adView = this.findViewById(R.id.unitads1);
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();
        adView.loadAd(adRequest);

        Play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pausing only swaps the icon, while resuming swaps it back and also requests an
                // interstitial.
                if (mp.isPlaying()) {
                    if (mp != null) {
                        mp.pause();
                        Play.setImageResource(R.drawable.btn_play);
                    }
                } else {
                    if (mp != null) {
                        mp.start();
                        Play.setImageResource(R.drawable.btn_pause);
                        interstitial = new InterstitialAd(getApplicationContext());
                        interstitial.setAdUnitId(getString(R.string.unitads2));
                        AdRequest adRequest = new AdRequest.Builder().build();
                        interstitial.loadAd(adRequest);
                        interstitial.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                // The isLoaded check guards show() inside the load callback.
                                if (interstitial.isLoaded()) {
                                    interstitial.show();

                                }
                            }
                        });
                    }

                }
            }
        });
        Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 30 songs, index 29 fails 29 < 29 and wraps to 0; index 5 moves to 6.
                if (currentSongIndex < (fullsongpath.size() - 1)) {
                    playSong(currentSongIndex + 1);
                    // The index is updated after playSong, which takes the target index as its
                    // argument and does not read this field.
                    currentSongIndex = currentSongIndex + 1;
                } else {
                    // play first song
                    playSong(0);
                    currentSongIndex = 0;
                }
                interstitial = new InterstitialAd(getApplicationContext());
                interstitial.setAdUnitId(getString(R.string.unitads2));
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitial.loadAd(adRequest);
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        if (interstitial.isLoaded()) {
                            interstitial.show();

                        }
                    }
                });
            }
        });
        Buck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At index 0 Back wraps to size - 1, which is 29 for the 30 entries.
                if (currentSongIndex > 0) {
                    playSong(currentSongIndex - 1);
                    currentSongIndex = currentSongIndex - 1;
                } else {
                    // play last song
                    playSong(fullsongpath.size() - 1);
                    currentSongIndex = fullsongpath.size() - 1;
                }
                interstitial = new InterstitialAd(getApplicationContext());
                interstitial.setAdUnitId(getString(R.string.unitads2));
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitial.loadAd(adRequest);
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        if (interstitial.isLoaded()) {
                            interstitial.show();

                        }
                    }
                });
            }
        });

        // Each Song takes the stream URL first and the list title second; each title's two-digit
        // prefix matches its position in the list.
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Chaabi%20Marocaine/Cheba-Nabila-2017/Ca%20va.mp3",
                "00.Ca va"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Chaabi%20Marocaine/Cheba-Nabila-2017/Chehal%20Kadak%20Tebkay%20Hakda.mp3",
                "01.Chehal Kadak Tebkay Hakda"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Chaabi%20Marocaine/Cheba-Nabila-2017/Chehal%20Sbarti%20Yammi%20Lahnina.mp3",
                "02.Chehal Sbarti Yammi Lahnina"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Chaabi%20Marocaine/Cheba-Nabila-2017/Alala.mp3",
                "03.Alala"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Chaabi%20Marocaine/Cheba-Nabila-2017/Allah%20Allah%20Ya%20Zine.mp3",
                "04.Allah Allah Ya Zine"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Chaabi%20Marocaine/Cheba-Nabila-2017/Bla%20Ma%20Tadwi%20Ou%20Taghmaz.mp3",
                "05.Bla Ma Tadwi Ou Taghmaz"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Chaabi%20Marocaine/Cheba-Nabila-2017/01.Nabila%202017%20-%20Ghir%20Sir%20Blama%20N3atlek.mp3",
                "06.Ghir Sir Blama N3atlek"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Chaabi%20Marocaine/Cheba-Nabila-2017/Charak%20Wla%20Gharab.mp3",
                "07.Charak Wla Gharab"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Chaabi%20Marocaine/Cheba-Nabila-2017/Alach%20Faye9tini%20Alach.mp3",
                "08.Alach Faye9tini Alach"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Chaabi%20Marocaine/Cheba-Nabila-2017/Chkoun%20Hiya.mp3",
                "09.Chkoun Hiya"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Chaabi%20Marocaine/Cheba-Nabila-2017/Chkoun%20Kan%20Yssadak.mp3",
                "10.Chkoun Kan Yssadak"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Chaabi%20Marocaine/Cheba-Nabila-2017/Dayaat%20Wakti%20Maak.mp3",
                "11.Dayaat Wakti Maak"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Chaabi%20Marocaine/Cheba-Nabila-2017/Demaa%20Flaayn%20Seknat.mp3",
                "12.Demaa Flaayn Seknat"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Chaabi%20Marocaine/Cheba-Nabila-2017/Dertek%20Hbibi.mp3",
                "13.Dertek Hbibi"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Chaabi%20Marocaine/Cheba-Nabila-2017/Dima%20Nachtin.mp3",
                "14.Dima Nachtin"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Chaabi%20Marocaine/Cheba-Nabila-2017/Ghir%20Ana%20We%20Zine.mp3",
                "15.Ghir Ana We Zine"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Chaabi%20Marocaine/Cheba-Nabila-2017/Hada%20Nta%20Hada%20Wa3dak.mp3",
                "16.Hada Nta Hada Wa3dak"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Chaabi%20Marocaine/Cheba-Nabila-2017/Hiyani%203likoum%20Ya%20Labnat.mp3",
                "17.Hiyani 3likoum Ya Labnat"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Chaabi%20Marocaine/Cheba-Nabila-2017/Lehbila.mp3",
                "18.Lehbila"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Chaabi%20Marocaine/Cheba-Nabila-2017/Lherguawi.mp3",
                "19.Lherguawi"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Chaabi%20Marocaine/Cheba-Nabila-2017/Ma%20b9it%20Nti9.mp3",
                "20.Ma b9it Nti9"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Chaabi%20Marocaine/Cheba-Nabila-2017/Maban%20Liya%20Manzid.mp3",
                "21.Maban Liya Manzid"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Chaabi%20Marocaine/Cheba-Nabila-2017/Mazal%20Liyam%20Twarrik.mp3",
                "22.Mazal Liyam Twarrik"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Chaabi%20Marocaine/Cheba-Nabila-2017/Rah%20Aakou%20Bik.mp3",
                "23.Rah Aakou Bik"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Chaabi%20Marocaine/Cheba-Nabila-2017/Sahra%20Had%20Lila.mp3",
                "24.Sahra Had Lila"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Chaabi%20Marocaine/Cheba-Nabila-2017/Sir%20Amoul%20Dou.mp3",
                "25.Sir Amoul Dou"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Chaabi%20Marocaine/Cheba-Nabila-2017/Thawli%203lih%20Ya%20Lemra.mp3",
                "26.Thawli 3lih Ya Lemra"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Chaabi%20Marocaine/Cheba-Nabila-2017/Zahwani%20Galbi%20Bghah.mp3",
                "27.Zahwani Galbi Bghah"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Chaabi%20Marocaine/Cheba-Nabila-2017/Wach%20Jabti%20Liha%20Laf9ih.mp3",
                "28.Wach Jabti Liha Laf9ih"));
        fullsongpath.add(new Song("http://hibamp3.co/music/mp3/Music%20Chaabi%20Marocaine/Cheba-Nabila-2017/Rani%20Halaf%20Ndir%20Madam.mp3",
                "29.Rani Halaf Ndir Madam"));

        // The adapter is attached after fullsongpath is filled, so getCount sees all entries on
        // the first layout.
        ListView ls = findViewById(R.id.listView);
        ls.setAdapter(new MyCustomAdapter1());
        ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, android.view.View view,
                                    int position, long id) {

                try {
                    // The list path stops, releases and replaces the player instead of resetting
                    // it. Next and Back keep the same instance through playSong.
                    mp.stop();
                    mp.release();
                    // Assigning the static field makes the buttons, seek bar and polling thread
                    // use the new player on their next read.
                    mp = new MediaPlayer();
                    // position indexes fullsongpath directly, because the adapter draws rows in
                    // the same order and reports the position as the item id.
                    mp.setDataSource(fullsongpath.get(position).Path);
                    // The listener is attached to the new instance, since the released player is
                    // no longer used.
                    mp.setOnPreparedListener(onPrepared);
                    mp.prepareAsync();
                    // Set only after setDataSource succeeds, so a failed load leaves the previous
                    // index for next/back.
                    currentSongIndex = position;
                    Play.setImageResource(R.drawable.btn_pause);
                    interstitial = new InterstitialAd(getApplicationContext());
                    interstitial.setAdUnitId(getString(R.string.unitads2));
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitial.loadAd(adRequest);
                    interstitial.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            if (interstitial.isLoaded()) {
                                interstitial.show();

                            }
                        }
                    });

                } catch (Exception e) {
                    // Failures from stop, setDataSource or the ad setup are only printed, and the
                    // rest of the tap is skipped.
                    e.printStackTrace();
                }


            }
        });
        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            public void onStopTrackingTouch(SeekBar seekBar) {

                // Seeks only when the drag ends, to the last value onProgressChanged stored.
                mp.seekTo(fprogress1);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // Called for user drags and for the polling thread's setProgress alike, so the
                // time label follows playback as well as drags.
                fprogress1 = progress;
                update(progress);
            }
        });
        new mythread1().start();
    }

    /**
     * Formats milliseconds as [h:]m:ss, padding seconds but not minutes. Example: 3,725,000 gives
     * hrs 1, mns 2, scs 5 and shows "1:2:05"; 65,000 gives hrs 0, mns 1, scs 5 and shows "1:05".
     */
    public void update(int progress) {
        String totalTimeString = "";
        int hrs = (progress / 3600000);
        int mns = progress % 3600000 / 60000;
        int scs = progress % 3600000 % 60000 / 1000;

        if (hrs > 0) {
            totalTimeString = hrs + ":";
        }
        String sec;
        if (scs < 10) {
            sec = "0" + scs;
        } else {
            sec = scs + "";
        }

        Tv_time1.setText(totalTimeString + mns + ":" + sec);
    }

    /**
     * Counts down once per second from the current progress, passing the milliseconds left to
     * update().
     */
    public void timeControl(View v) {
        new CountDownTimer(seekBar1.getProgress(), 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // millisUntilFinished starts no higher than the int progress, so the cast keeps
                // its value.
                update((int) millisUntilFinished);
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    /**
     * Reuses the current player: reset returns it to the idle state so setDataSource can be called
     * again, and onPrepared starts it once the stream is ready. songIndex must be within
     * fullsongpath; an out-of-range index throws IndexOutOfBoundsException, which none of these
     * catch clauses take.
     */
    public void playSong(int songIndex) {
        try {
            mp.reset();
            mp.setDataSource(fullsongpath.get(songIndex).Path);
            mp.setOnPreparedListener(onPrepared);
            mp.prepareAsync();
            // Shows the pause icon because playback starts once the stream is prepared.
            Play.setImageResource(R.drawable.btn_pause);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Polls the player once per second to move the seek bar, except while the user drags it, until
     * the activity is destroyed.
     */
    class mythread1 extends Thread {
        @Override
        public void run() {

            // The condition is checked only between sleeps, so after destruction the loop can
            // still post one more update.
            while (mp != null && !isDestroyed()) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                // setProgress must run on the UI thread, so the read and update are posted to the
                // seek bar's message queue.
                seekBar1.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skipping while pressed keeps a drag from being overwritten, so
                        // fprogress1 still holds the dragged value when the touch ends.
                        if (!seekBar1.isPressed()) {
                            // The position and the seek bar maximum set in onPrepared are both in
                            // milliseconds.
                            seekBar1.setProgress(mp.getCurrentPosition());
                        }
                    }
                });

            }
        }
    }

    /**
     * Draws one row per entry in fullsongpath; getItem returns null, so rows depend only on their
     * position.
     */
    private class MyCustomAdapter1 extends BaseAdapter {
        @Override
        public int getCount() {
            return fullsongpath.size();
        }

        @Override
        public String getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused.
            View myView = getLayoutInflater().inflate(R.layout.row, null);
            Song s = fullsongpath.get(position);
            TextView textView = myView.findViewById(R.id.textView);
            // Only Titles is shown; Path is read by the playback code.
            textView.setText(s.Titles);
            return myView;
        }

    }

    /**
     * Back pauses playback and finishes the activity, leaving the static player paused rather than
     * released; the key event is still passed to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mp.isPlaying()) {
                if (mp != null) {
                    mp.pause();

                }
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


}
