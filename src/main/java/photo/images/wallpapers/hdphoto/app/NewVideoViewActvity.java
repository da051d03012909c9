/*
 * Plays one video in an embedded YouTube player and shows a banner and a native ad with it. The
 * video id comes from the "videoId" intent extra, the player view is added as a lifecycle observer
 * so it receives the activity's lifecycle events, and the video is loaded only once the player
 * reports ready. The native ad's views are inflated and filled only when its load callback fires,
 * and both ads are destroyed in onDestroy.
 */
package photo.images.wallpapers.hdphoto.app;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdView;
import com.facebook.ads.MediaView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;

import danidaniels.dani.daniels.wallpapers.photo.R;

import java.util.ArrayList;
import java.util.List;

import photo.images.wallpapers.hdphoto.app.Utils.PreferenceManager;

public class NewVideoViewActvity extends AppCompatActivity {

    /**
     * Stays empty unless the intent has extras; a bundle that lacks the key sets it to null.
     */
    String videoId = "";

    private AdView bannerAd;


    LinearLayout nativeAdContainer, nativeAdView;

    NativeAd nativeAd;

    boolean backPressedOnce = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_view_activity);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            videoId = bundle.getString("videoId");
        }

        YouTubePlayerView youTubePlayerView = findViewById(R.id.youtube_player_view);
        getLifecycle().addObserver(youTubePlayerView);
        youTubePlayerView.initialize(new YouTubePlayerInitListener() {
            @Override
            public void onInitSuccess(final YouTubePlayer youTubePlayer) {
                youTubePlayer.addListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady() {
                        // The listener is added only after initialization succeeds, and the video
                        // starts from 0 seconds.
                        youTubePlayer.loadVideo(videoId, 0);
                    }
                });
            }
        }, true);


        // The placement ids are string resources shared with the audio screen; the banner is
        // attached to its container before it loads.
        bannerAd = new AdView(this, getString(R.string.banner_placement), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(bannerAd);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {

            }
        });
        bannerAd.loadAd();

        nativeAd = new NativeAd(NewVideoViewActvity.this, getString(R.string.native_placement));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores callbacks for any ad other than the one held in the field, or ones
                // arriving after it is cleared.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }

                // Removes any earlier binding so the views below are the only ones registered.
                nativeAd.unregisterView();

                nativeAdContainer = findViewById(R.id.native_ad_container);
                LayoutInflater inflater = LayoutInflater.from(NewVideoViewActvity.this);

                // The container supplies layout params only; the view is attached by hand on the
                // next line.
                nativeAdView = (LinearLayout) inflater.inflate(R.layout.list_item_fbads, nativeAdContainer, false);
                nativeAdContainer.addView(nativeAdView);

                LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(NewVideoViewActvity.this, nativeAd);
                // The AdChoices container is looked up in the activity layout, not in the inflated
                // ad view, and index 0 puts the view ahead of its other children.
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
                // INVISIBLE keeps the button's space when the ad has no call to action.
                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                // Only the title and the call-to-action button respond to clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);

                nativeAd.registerViewForInteraction(nativeAdView, nativeAdMedia, nativeAdIcon, clickableViews);
            }
        });
        nativeAd.loadAd();
    }

    @Override
    public void onDestroy() {
        // Leaving the screen releases the ads.
        bannerAd.destroy();
        nativeAd.destroy();
        // The superclass call comes last here, after both ads are destroyed.
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. The first press only shows the warning, calls
        // PreferenceManager.init and arms the flag.
        if (backPressedOnce) {
            super.onBackPressed();
            return;
        }

        // Called on each first press only, never on the press that leaves.
        PreferenceManager.init(getApplicationContext());


        this.backPressedOnce = true;
        SpannableStringBuilder cs = new SpannableStringBuilder("Please click BACK again to EXITS");
        // The span covers all 32 characters of the message, enlarging it by 1.35.
        cs.setSpan(new RelativeSizeSpan(1.35f), 0, 32, 0); // set size
        Toast.makeText(this, cs, Toast.LENGTH_LONG).show();

        // A fresh Handler posts the reset, and nothing cancels it when the screen is left.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

}
