/*
 * Streams one audio URL, passed in with a title through the launching intent, in a MediaPlayer,
 * and can save it to external storage with PRDownloader. The play button toggles: a click while
 * playing releases the player, and any other click builds or reuses one, prepares it
 * asynchronously and starts it, after which a background thread drives the seek bar through run().
 * The seek bar both shows progress and seeks. Stopping goes through stopPlayback, which releases
 * and nulls the shared mediaPlayer field, so every other method null-checks it. Banner, native and
 * interstitial ads load in onCreate and are destroyed in onDestroy, together with the delayed ad
 * that a download request schedules.
 */
package photo.images.wallpapers.hdphoto.app;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.request.DownloadRequest;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdView;
import com.facebook.ads.MediaView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.startapp.android.publish.adsCommon.StartAppAd;

import danidaniels.dani.daniels.wallpapers.photo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import photo.images.wallpapers.hdphoto.app.Utils.PreferenceManager;

/**
 * Implements Runnable only for the progress thread started in onPrepared; each start wraps this
 * same object in a new Thread.
 */
public class AudioMainActivity extends AppCompatActivity implements Runnable {


    FloatingActionButton playButton;

    LinearLayout nativeAdContainer, nativeAdView;
    InterstitialAd interstitialAd;
    String videoId = "";
    String title = "";
    /**
     * Created with the activity and set to null whenever stopPlayback releases it; the play button
     * recreates it when it is needed.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    private AdView bannerAd;
    NativeAd nativeAd;

    /**
     * Lives only within one click: true makes that click stop without restarting, and the same
     * click sets it back to false at its end.
     */
    boolean stopped = false;
    SeekBar seekBar;
    TextView titleText;
    /**
     * Default source, used only when the intent has no extras; onCreate otherwise replaces it with
     * the "videoId" extra.
     */
    String audioUrl = "https://r2---sn-bu2a-nu8e.googlevideo.com/videoplayback?txp=5431432&mime=video%2F3gpp&expire=1546608941&ipbits=0&initcwndbps=442500&c=WEB&gir=yes&fvip=2&mn=sn-bu2a-nu8e%2Csn-cvh7knes&mm=31%2C29&key=yt6&clen=2333832&signature=SIGNATURE_PLACEHOLDER&ms=au%2Crdu&ei=zQwvXPb9Itek1Aa19JjQCQ&mv=m&pl=24&mt=1546587221&requiressl=yes&itag=17&lmt=1541083133426269&ip=203.0.113.1&dur=235.264&sparams=clen%2Cdur%2Cei%2Cgir%2Cid%2Cinitcwndbps%2Cip%2Cipbits%2Citag%2Clmt%2Cmime%2Cmm%2Cmn%2Cms%2Cmv%2Cpcm2cms%2Cpl%2Crequiressl%2Csource%2Cexpire&source=youtube&pcm2cms=yes&id=o-ACg_S8KYRvJWx8MkXUhyC6YlgYZOhgs7Wn8aTwDr1mIR";

    /**
     * Armed by the first back press and cleared 2000 ms later by a posted runnable.
     */
    boolean backPressedOnce = false;
    /**
     * Holds the timed ads that a download posts, so that leaving the screen cancels them.
     */
    final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_play_activity);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The "videoId" extra holds the URL to stream and download here; a bundle that lacks a
            // key gives null, which replaces the default.
            audioUrl = bundle.getString("videoId");
            title = bundle.getString("title");
        }

        playButton = findViewById(R.id.button);
        titleText = findViewById(R.id.tv);
        titleText.setText(title);

        // Downloads are written under the external storage root, so the permission is asked for at
        // start. When a rationale is due, no request is made, and the download item asks again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }
        }

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    Toast.makeText(AudioMainActivity.this, "Process......", Toast.LENGTH_SHORT).show();
                    // A playing player is stopped and released here, and stopped keeps the code
                    // below from starting it again in the same click.
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            stopPlayback();
                            seekBar.setProgress(0);
                            stopped = true;
                            playButton.setImageDrawable(ContextCompat.getDrawable(AudioMainActivity.this, android.R.drawable.ic_media_play));
                        }
                    }
                    // Example: on the first click the player is fresh and idle, so it takes the
                    // URL and is prepared. setDataSource is allowed only in the idle state, so on
                    // a player that has already played it throws, the catch releases it through
                    // playbackFailed, and the next click starts from a new one.
                    if (!stopped) {
                        if (mediaPlayer == null)
                            mediaPlayer = new MediaPlayer();
                        playButton.setImageDrawable(ContextCompat.getDrawable(AudioMainActivity.this, android.R.drawable.ic_media_pause));
                        mediaPlayer.setDataSource(audioUrl);
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        // The stream is prepared in the background and plays once it is ready. A
                        // failure here or in setDataSource lands in the catch below, one while
                        // preparing or playing in the error listener.
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer player) {
                                mediaPlayer.setVolume(0.5f, 0.5f);
                                mediaPlayer.setLooping(false);
                                // The max is the duration in ms, so seek bar progress and
                                // MediaPlayer positions share one unit.
                                seekBar.setMax(mediaPlayer.getDuration());

                                mediaPlayer.start();
                                // Progress updates run on a background thread, see run()
                                new Thread(AudioMainActivity.this).start();
                            }
                        });
                        // Returning true marks the error as handled, so MediaPlayer does not go on
                        // to report a completion.
                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer player, int what, int extra) {
                                playbackFailed();
                                return true;
                            }
                        });
                        mediaPlayer.prepareAsync();
                    }
                    // Reset even when nothing was started, so the next click can play again.
                    stopped = false;

                } catch (Exception e) {
                    e.printStackTrace();
                    playbackFailed();
                }

            }
        });

        bannerAd = new AdView(this, getString(R.string.banner_placement), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(bannerAd);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {

            }
        });
        bannerAd.loadAd();


        nativeAd = new NativeAd(AudioMainActivity.this, getString(R.string.native_placement));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Callbacks for any ad other than the one in the field, or arriving after the
                // field is cleared, are ignored.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }

                // Drops any earlier binding before the freshly inflated views are registered
                // below.
                nativeAd.unregisterView();

                nativeAdContainer = findViewById(R.id.native_ad_container);
                LayoutInflater inflater = LayoutInflater.from(AudioMainActivity.this);

                // The container is passed only for layout params; the view is attached by hand on
                // the next line.
                nativeAdView = (LinearLayout) inflater.inflate(R.layout.list_item_fbads, nativeAdContainer, false);
                nativeAdContainer.addView(nativeAdView);

                LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(AudioMainActivity.this, nativeAd);
                // Index 0 puts the AdChoices view ahead of any children the container already has.
                adChoicesContainer.addView(adChoicesView, 0);

                AdIconView nativeAdIcon = nativeAdView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = nativeAdView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = nativeAdView.findViewById(R.id.native_ad_body);
                TextView sponsoredLabel = nativeAdView.findViewById(R.id.native_ad_sponsored_label);
                Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);

                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                // INVISIBLE keeps the button's space in the layout when the ad has no call to
                // action.
                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                // Only the title and the call-to-action button react to clicks; the media and icon
                // views are passed separately for display.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);

                nativeAd.registerViewForInteraction(nativeAdView, nativeAdMedia, nativeAdIcon, clickableViews);
            }
        });
        nativeAd.loadAd();


        interstitialAd = new InterstitialAd(this, getString(R.string.interstitial_placement));
        // Loaded up front so it can be ready when the delayed callback after a download request
        // tries to show it.
        interstitialAd.loadAd();


        final TextView timeText = findViewById(R.id.textView);
        seekBar = findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                timeText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                timeText.setVisibility(View.VISIBLE);
                // Rounds up to whole seconds, so 7400 ms shows "0:08" and 72000 ms shows "1:12".
                int val = (int) Math.ceil(i / 1000f);
                // Seconds under 10 get a leading zero, so 65 s shows "1:05" rather than "1:5".
                if (val % 60 < 10) {
                    timeText.setText(val / 60 + ":0" + String.valueOf(val % 60));
                } else {
                    timeText.setText(val / 60 + ":" + String.valueOf(val % 60));
                }
                // Keep the time label positioned above the seek bar thumb
                double pos = i;
                double max = seekBar.getMax();
                double percent = pos / max;
                int thumboffset = seekBar.getThumbOffset();
                // Example: width 500, thumb offset 20, progress at half the max, so percent is 0.5
                // and percentInPixel is round(460 × 0.5) = 230; left is 20 + x + 230 − 10 = x +
                // 240, and a label 60 px wide moves back 15 more, to x + 225.
                int percentInPixel = (int) Math.round((seekBar.getWidth() - (2 * thumboffset)) * percent);
                float timeTagLeft = thumboffset + seekBar.getX() + percentInPixel - Math.round(thumboffset * percent);
                timeTagLeft = timeTagLeft - Math.round((percent * timeText.getWidth()) / 2);
                timeText.setX(timeTagLeft);
                // While nothing plays, any move past zero releases the player, restores the play
                // icon and snaps the bar back; that setProgress(0) calls this listener again with
                // 0, which stops the chain.
                if (i > 0 && mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    stopPlayback();
                    playButton.setImageDrawable(ContextCompat.getDrawable(AudioMainActivity.this, android.R.drawable.ic_media_play));
                    seekBar.setProgress(0);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    // Seeks only while playing; a drag while stopped has already been snapped back
                    // to 0 above.
                    mediaPlayer.seekTo(seekBar.getProgress());
                }
            }
        });

    }

    @Override
    public void run() {
        try {
            // Position and duration are read once before the loop; total stays fixed and only the
            // position is refreshed on each pass.
            int currentPosition = mediaPlayer.getCurrentPosition();
            int total = mediaPlayer.getDuration();
            // Updates the bar once a second until the player is released, paused or reaches its
            // duration. An exception from a released or nulled player, in the loop's checks too,
            // also ends the thread.
            while (mediaPlayer != null && mediaPlayer.isPlaying() && currentPosition < total) {
                try {
                    Thread.sleep(1000);
                    currentPosition = mediaPlayer.getCurrentPosition();
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    return;
                }
                // Progress is in ms, matching the max set in onPrepared.
                seekBar.setProgress(currentPosition);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing and nulling the player also lets the progress thread's loop end at its next
        // check.
        stopPlayback();
        // Leaving the screen also cancels the timed ads and releases the ads.
        handler.removeCallbacksAndMessages(null);
        bannerAd.destroy();
        nativeAd.destroy();
        interstitialAd.destroy();
    }

    /**
     * Called from the click handler, the seek bar, playbackFailed and onDestroy; with no player it
     * does nothing.
     */
    final void stopPlayback() {
        if (mediaPlayer != null) {
            // stop() is valid only once the player has started; an idle or failed one is only
            // released.
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
            // A null field tells every other method the player is gone; the play button then
            // creates a fresh one.
            mediaPlayer = null;
        }
    }

    /**
     * A stream that can't be played releases the player, so the next click starts anew, and says
     * so.
     */
    final void playbackFailed() {
        stopPlayback();
        playButton.setImageDrawable(ContextCompat.getDrawable(AudioMainActivity.this, android.R.drawable.ic_media_play));
        Toast.makeText(AudioMainActivity.this, "something wrong!!!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Any press while the flag is armed falls through to the framework's back handling.
        if (backPressedOnce) {
            super.onBackPressed();
            return;
        }

        // Runs on each first press only, never on the press that leaves.
        PreferenceManager.init(getApplicationContext());


        this.backPressedOnce = true;
        SpannableStringBuilder cs = new SpannableStringBuilder("Please click BACK again to EXITS");
        // The message is 32 characters long, so the span from 0 to 32 enlarges all of it by 1.35.
        cs.setSpan(new RelativeSizeSpan(1.35f), 0, 32, 0); // set size
        Toast.makeText(this, cs, Toast.LENGTH_LONG).show();

        // Posted on a new Handler rather than the field, so onDestroy's removal does not cancel
        // this reset.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == R.id.down) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Without the permission this only asks for it and returns; the download starts
                // only if the item is picked again once it is granted.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                return super.onOptionsItemSelected(item);
            }

            // This runs 120000 ms, two minutes, after the download item is picked, unless the
            // screen was left before.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The StartApp ad is shown each time; the interstitial is shown only when it
                    // has loaded and is not invalidated, and otherwise nothing more happens.
                    StartAppAd.showAd(AudioMainActivity.this);
                    if (interstitialAd == null || !interstitialAd.isAdLoaded()) {

                    } else {
                        if (interstitialAd.isAdInvalidated()) {

                        } else {
                            interstitialAd.show();
                        }

                    }
                }
            }, 120000);

            Toast.makeText(AudioMainActivity.this, "Download Requesting......", Toast.LENGTH_SHORT).show();

            // The target folder is the app name under the external storage root; mkdirs also
            // creates any missing parents.
            final File file = new File(Environment.getExternalStorageDirectory(), getApplicationContext().getString(R.string.app_name));
            if (!file.exists()) {
                file.mkdirs();
            }

            // Takes the text after the URL's last '/', as "a/b/c.mp3" gives "c.mp3".
            String name = new File(audioUrl).getName();
            // Saved as the title with spaces removed plus ".mp3", so "My Song" becomes
            // "MySong.mp3".
            final DownloadRequest downloadRequest = PRDownloader.download(audioUrl, file.getAbsolutePath(), title.replace(" ", "") + ".mp3").build();
            downloadRequest.setOnStartOrResumeListener(new OnStartOrResumeListener() {
                @Override
                public void onStartOrResume() {
                    Toast.makeText(AudioMainActivity.this, "Download Start......", Toast.LENGTH_SHORT).show();
                }
            });
            downloadRequest.setOnPauseListener(new OnPauseListener() {
            });
            downloadRequest.setOnCancelListener(new OnCancelListener() {
            });
            downloadRequest.setOnProgressListener(new OnProgressListener() {
            });
            downloadRequest.start(new OnDownloadListener() {
                @Override
                public void onDownloadComplete() {
                    String filePath = file + "/" + name;
                    if ("d".equals("d")) {
                        Toast.makeText(getApplicationContext(), "Download Folder Name: " + getString(R.string.app_name) + " Phone Storage", Toast.LENGTH_SHORT).show();
                    } else {
                        filePath = file + name;
                    }

                }

                @Override
                public void onError(Error error) {
                    // A failed download shows the same toast text as a failed playback.
                    Toast.makeText(getApplicationContext(), "something wrong!!!", Toast.LENGTH_SHORT).show();
                }
            });


        }


        // Every path, including the permission request, ends in the superclass call, so items this
        // method does not handle keep their default behavior.
        return super.onOptionsItemSelected(item);
    }

}
