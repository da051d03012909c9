/*
 * Shows one wallpaper taken from the "url" intent extra, lets the user save it to external
 * storage, and surrounds it with banner, native and interstitial ads. onCreate asks for the
 * storage write permission, loads the preview with Glide while the progress bar shows, starts the
 * three ad loads and posts the first two-minute ad timer. The download button checks the
 * permission again and, once it is granted, downloads the image URL into a folder named after the
 * app. onStop cancels the pending timer and onRestart posts a new one, so at most one timer is
 * pending at a time. onDestroy releases the ads.
 */
package photo.images.wallpapers.hdphoto.app.Gallery;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.request.DownloadRequest;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAdListener;
import com.startapp.android.publish.adsCommon.StartAppAd;

import danidaniels.dani.daniels.wallpapers.photo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyImageViewActivity extends AppCompatActivity {

    /**
     * Set from the "url" extra in onCreate. It is both the Glide source for the preview and the
     * download source.
     */
    String imageUrl;
    Button downloadButton;
    ProgressBar progressBar;

    private AdView bannerAd;
    InterstitialAd interstitialAd;
    NativeAd nativeAd;
    LinearLayout nativeAdContainer;
    LinearLayout nativeAdView;
    /**
     * Set by the first back press and cleared two seconds later. A press made while it is true
     * closes the screen.
     */
    boolean exitPressed = false;
    /**
     * Holds the timed ad, so that leaving the screen cancels it.
     */
    final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_process_activity_main);

        imageUrl = getIntent().getStringExtra("url");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is the app name in upper case.
        setTitle(getString(R.string.app_name).toUpperCase());


        ImageView previewImageView = findViewById(R.id.image_preview);
        progressBar = findViewById(R.id.progress);
        downloadButton = findViewById(R.id.download);



        // Asks only when the permission is not granted and no rationale is due. Once the user has
        // declined and a rationale is due, no request is made here, and the download button asks
        // again. The request code is 0.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }

        // Built from imageUrl. The listener is attached before into() starts the load, so it sees
        // both outcomes.
        RequestBuilder glideRequest = Glide.with(MyImageViewActivity.this).load(imageUrl);

        // Both callbacks only hide the progress bar. Returning false lets Glide carry on and set
        // the drawable, or handle the failure, on the target itself.
        RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }
        };


        // Replace any previous request listeners with this one
        glideRequest.listener(requestListener);

        glideRequest.into(previewImageView);


        interstitialAd = new InterstitialAd(this, getString(R.string.interstitial_placement));
        interstitialAd.loadAd();

        // The first timer is posted at creation. What happens when it fires is set out in
        // scheduleInterstitialAd.
        scheduleInterstitialAd();

        //Retrieve the banner ad
        String placement_id = getString(R.string.banner_placement);
        bannerAd = new AdView(this, placement_id, AdSize.BANNER_HEIGHT_50);
        // Add the ad view to your activity layout
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(bannerAd);

        bannerAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded(Ad ad) {

            }
        });
        // Request an ad
        bannerAd.loadAd();


        ///// for native ad

        final MyImageViewActivity activity = this;
        nativeAd = new NativeAd(this, getString(R.string.native_placement));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores the callback if it reports any ad other than the current nativeAd.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                // Drops any earlier view registration before the ad views are rebuilt and
                // registered again below.
                nativeAd.unregisterView();
                nativeAdContainer = findViewById(R.id.native_ad_container);

                LayoutInflater inflater = LayoutInflater.from(activity);

                // Add the Ad view into the ad container.
                nativeAdView = (LinearLayout) inflater.inflate(R.layout.list_item_fbads, nativeAdContainer, false);
                // Inflated with the container as parent but not attached, so it takes the
                // container's layout params. It is then added here explicitly.
                nativeAdContainer.addView(nativeAdView);

                // Add the AdChoices icon
                LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(activity, nativeAd);
                // Index 0 places the AdChoices icon first in its container.
                adChoicesContainer.addView(adChoicesView, 0);

                AdIconView adIcon = nativeAdView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = nativeAdView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = nativeAdView.findViewById(R.id.native_ad_body);
                TextView sponsoredLabel = nativeAdView.findViewById(R.id.native_ad_sponsored_label);
                Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);


                // Create native UI using the ad metadata.
                // Set the Text.
                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has
                // no call to action.
                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                // The text is set even when the button is hidden.
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                // Create a list of clickable views
                List<View> clickableViews = new ArrayList<>();
                // Only the title and the call-to-action button take clicks. The media and icon
                // views are passed to the registration separately.
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);

                // Register the Title and CTA button to listen for clicks.
                nativeAd.registerViewForInteraction(nativeAdView, nativeAdMedia, adIcon, clickableViews);
            }
        });
        // The listener above builds the views only when this load reports success.
        nativeAd.loadAd();


        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission is checked on every click. If it is not granted, the click asks
                // with request code 0 and returns without downloading, so the user taps again
                // after granting.
                if (ContextCompat.checkSelfPermission(MyImageViewActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MyImageViewActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    return;
                }

                // A folder at the root of external storage named after the app with " App"
                // appended. It is created with its parents on first use.
                final File file = new File(Environment.getExternalStorageDirectory(), getApplicationContext().getString(R.string.app_name) + " App");

                if (!file.exists()) {
                    file.mkdirs();
                }

                // The last path segment of the URL, for example "b.jpg" from ".../a/b.jpg". It is
                // used only by the completion handler.
                final String name = new File(imageUrl).getName();

                // Saved under the current time in milliseconds plus ".jpeg", for example
                // 1700000000000.jpeg. Repeated downloads of the same image therefore get distinct
                // names.
                DownloadRequest downloadRequest = PRDownloader.download(imageUrl, file.getAbsolutePath(), System.currentTimeMillis() + ".jpeg").build();
                downloadRequest.setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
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

                                String path = file + "/" + name;
                                BitmapFactory.decodeFile(new File(path).getPath());
                                String method = "d";
                                if (method.equals("d")) {
                                    Toast.makeText(getApplicationContext(),"Phone Storage Download Folder "+getString(R.string.app_name), Toast.LENGTH_SHORT).show();
                                } else if (method.equals("s")) {

                                    Uri uri = Uri.parse(path);
                                    Intent share = new Intent(Intent.ACTION_SEND);
                                    share.setType( "image/jpeg");
                                    share.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(Intent.createChooser(share, "Share Image"));
                                    Toast.makeText(getApplicationContext(),"Share", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(Error error) {
                                // Any download error shows a short "error" toast. Nothing is
                                // retried here.
                                Toast.makeText(getApplicationContext(),"error", Toast.LENGTH_SHORT).show();
                            }
                        });

            }
        });

    }

    @Override
    public void onBackPressed() {
        if (exitPressed) {
            super.onBackPressed();
        } else {
            exitPressed = true;

            SpannableStringBuilder cs = new SpannableStringBuilder("Please click BACK again to EXITS");
            cs.setSpan(new RelativeSizeSpan(1.35f), 0, 32, 0);

            Toast.makeText(this, cs, Toast.LENGTH_LONG).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPressed = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen cancels the pending timer. onRestart posts a new one.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen releases the ads.
        bannerAd.destroy();
        nativeAd.destroy();
        interstitialAd.destroy();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Each return to the screen posts a new two-minute timer. The one pending when the screen
        // was left was cancelled in onStop, so only one runs.
        scheduleInterstitialAd();
    }

    /**
     * Posts one run on handler 120000 ms (two minutes) ahead. The StartApp call runs on every
     * firing, whatever state the Facebook interstitial is in.
     */
    private void scheduleInterstitialAd() {
        // Final local so the Runnable can pass the activity to the StartApp call.
        final MyImageViewActivity activity = this;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // StartApp ad
                StartAppAd.showAd(activity);

                //// for facebook
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    // show() is reached only when interstitialAd exists, has loaded and is not
                    // invalidated.
                    if (interstitialAd.isAdInvalidated()) {
                        return;
                    }
                    interstitialAd.show();
                }
            }
        }, 120000);
    }
}
