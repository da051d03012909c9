/*
 * Takes a video id and title from its launching intent, fetches the JSON form of the watch page
 * for that id, and turns each stream format found in it into a button. Each button opens
 * AudioMainActivity with that stream's URL. onCreate starts the request asynchronously, alongside
 * a banner, an interstitial and a native ad. The success callback hides the loading overlay,
 * builds the buttons, and then schedules the StartApp ad and the interstitial on the shared
 * handler. onDestroy cancels that schedule and destroys the three ads. Back must be pressed twice
 * within two seconds to leave.
 */
package photo.images.wallpapers.hdphoto.app;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import danidaniels.dani.daniels.wallpapers.photo.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import photo.images.wallpapers.hdphoto.app.Utils.PreferenceManager;
import photo.images.wallpapers.hdphoto.app.model.StreamLink;

public class ProcessingMainActivity extends AppCompatActivity {

    /**
     * Both stay empty strings when the intent has no extras, which leaves the v parameter of the
     * request URL empty.
     */
    String videoId = "";
    String title = "";
    LinearLayout container;
    RelativeLayout rl1;
    TextView tv;
    ProgressBar pb;
    /**
     * Filled in format order by the success callback. Each button's id is its index in this list,
     * which its click handler uses to look up the link.
     */
    ArrayList<StreamLink> links = new ArrayList<>();
    // The Native Ad View that contains the Native Ad to display
    LinearLayout nativeAdView;
    // Native ad container which holds the Native ad view
    LinearLayout nativeAdContainer;
    // The Native Ad to show
    NativeAd nativeAd;
    /**
     * True only during the two seconds after a first back press.
     */
    boolean backPressed = false;
    // Fb interstitial Ad
    InterstitialAd interstitialAd;
    private AdView bannerAd;
    /**
     * Holds the timed ads that the response posts, so that leaving the screen cancels them.
     */
    final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Initialises the StartApp SDK used by the delayed ad; the next line turns off its splash
        // ad.
        StartAppSDK.init(this, getString(R.string.start_app_aduint), true);
        StartAppAd.disableSplash();
        setContentView(R.layout.process_activity_main);
        Bundle extras = getIntent().getExtras();
        // Missing extras keep the empty defaults. A missing key inside existing extras makes
        // getString return null, which string concatenation turns into "null" in the URL.
        if (extras != null) {
            videoId = extras.getString("videoId");
            title = extras.getString("title");

        }
        // Find the views within the layout
        rl1 = findViewById(R.id.rl1);
        container = findViewById(R.id.ll);
        tv = findViewById(R.id.tv);
        /////////// banner AD///////////
        bannerAd = new AdView(this, getString(R.string.banner_placement), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(bannerAd);
        // The listener is empty, so the banner's load result is not acted on here.
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
            }
        });

        // initiate a request to load an ad
        bannerAd.loadAd();


        // initialise facebook interstitial audience network
        interstitialAd = new InterstitialAd(this, getString(R.string.interstitial_placement));
        // Loaded now so that it can be ready when the delayed runnable checks isAdLoaded, two
        // minutes after a response.
        interstitialAd.loadAd();

        pb = findViewById(R.id.pb);
        tv.setText(title);
        // The response is expected to be a JSON array, handled by the array overload of onSuccess
        // below.
        String url = "https://www.youtube.com/watch?v=" + videoId + "&pbj=1";

        // Shows the loading overlay until a non-null response arrives and onSuccess hides it.
        showLoading();
        // links starts empty for this screen, and the request callback only appends to it.
        links.clear();
        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        client.addHeader("x-youtube-client-version", "2.20181003");
        client.addHeader("x-youtube-client-name", "1");
        // The request runs asynchronously, so onCreate continues to the native ad request without
        // waiting for it.
        client.get(url, new com.loopj.android.http.JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, JSONArray response) {
                // Update Ui with new data

                if (response != null) {

                    //Hide loading
                    rl1.setVisibility(View.GONE);

                    // An array with fewer than three elements throws at getJSONObject(2) and ends
                    // in the Fail toast.
                    if (response.length() > 0) {
                        try {
                            // The player data is the third element of the response
                            JSONObject playerData = response.getJSONObject(2);

                            // Without a non-null player object nothing is parsed and no buttons
                            // appear, but the delayed ads are still scheduled.
                            if (playerData.has("player") && !playerData.isNull("player")) {
                                playerData = playerData.getJSONObject("player");
                                JSONObject args = playerData.getJSONObject("args");

                                // player_response holds JSON inside a string, so it is parsed a
                                // second time into its own object.
                                JSONObject playerResponse = new JSONObject(args.getString("player_response"));
                                if (playerResponse.has("streamingData") && !playerResponse.isNull("streamingData")) {
                                    playerResponse = playerResponse.getJSONObject("streamingData");
                                    // getJSONArray throws when formats is missing, so that case
                                    // also ends in the Fail toast.
                                    JSONArray formats = playerResponse.getJSONArray("formats");

                                    if (formats != null) {
                                        for (int i1 = 0; i1 < formats.length(); i1++) {
                                            JSONObject format = formats.getJSONObject(i1);
                                            // The same url fills all three StreamLink arguments. A
                                            // format without url throws here, which skips the
                                            // button loop below, so no buttons appear even for
                                            // formats already added to links.
                                            StreamLink streamLink = new StreamLink(format.getString("url"), format.getString("url"), format.getString("url"));
                                            links.add(streamLink);
                                        }
                                    }
                                    // Buttons are built in list order, so button i1 maps to
                                    // links.get(i1). With three formats, the buttons read "Link:
                                    // 0", "Link: 1" and "Link: 2" and have ids 0 to 2.
                                    for (int i1 = 0; i1 < links.size(); i1++) {
                                        Button btn = new Button(ProcessingMainActivity.this);
                                        btn.setId(i1);
                                        // Captured as a final value for the click handler; it
                                        // equals i1.
                                        final int id = btn.getId();
                                        btn.setText("Link: " + String.valueOf(i1));

                                        // Set the text color
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            btn.setTextColor(ProcessingMainActivity.this.getApplicationContext().getColor(R.color.white));
                                        }
                                        btn.setBackground(ProcessingMainActivity.this.getDrawable(R.drawable.btn));

                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT
                                        );


                                        // Margins are given in pixels, not density-independent
                                        // units.
                                        params.setMargins(8, 8, 8, 8);
                                        btn.setLayoutParams(params);
                                        //Add button to LinearLayout
                                        container.addView(btn);
                                        //Button onClickListener
                                        btn.setOnClickListener(new View.OnClickListener() {


                                            @Override
                                            public void onClick(View v) {
                                                Intent myIntent = new Intent(ProcessingMainActivity.this, AudioMainActivity.class);
                                                // The key is videoId, but the value is the stream's
                                                // URL, not the original video id.
                                                myIntent.putExtra("videoId", links.get(id).url);
                                                myIntent.putExtra("title", title);
                                                ProcessingMainActivity.this.startActivity(myIntent);


                                            }
                                        });

                                    }
                                }

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            // All parsing happens before the button loop, so a JSONException means
                            // no buttons were added.
                            Toast.makeText(ProcessingMainActivity.this, "Fail", Toast.LENGTH_SHORT).show();
                        }

                    }

                }
                // Runs two minutes (2 * 60 * 1000 ms) after a successful response, whether or not
                // any links were found, unless the screen was left before. The StartApp ad is
                // requested before the interstitial.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // show startapp ad first
                        StartAppAd.showAd(ProcessingMainActivity.this);
                        // The interstitial is shown only if it finished loading and is still
                        // valid; otherwise only the StartApp ad appears.
                        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                            if (interstitialAd.isAdInvalidated()) {

                            } else {
                                interstitialAd.show();

                            }
                        }


                    }
                }, 2 * 60 * 1000);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable t) {
                // Re-shows the overlay, which then stays visible because nothing hides it after a
                // failure. content is the raw response body, and String.valueOf turns a null body
                // into "null".
                showLoading();
                Toast.makeText(ProcessingMainActivity.this, String.valueOf(content), Toast.LENGTH_SHORT).show();
            }

        });


        //instantiate native ad
        // Instantiate a NativeAd object.
        nativeAd = new NativeAd(this, getString(R.string.native_placement));

        // Set a listener to get notified on changes or when the native ad is loaded.
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Ignore callbacks for an ad other than the current one
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                // Inflate Native Ad into Container
                inflateAd(nativeAd);

            }

        });

        // Loads in parallel with the page request, and either may finish first.
        nativeAd.loadAd();
        // End FB ADs


    }

    // Inflates Native Ad into it's container
    private void inflateAd(NativeAd nativeAd) {
        // Unregister last ad
        nativeAd.unregisterView();

        // Add the Ad view into the ad container.
        nativeAdContainer = findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(ProcessingMainActivity.this);
        // Inflate the Ad view.
        nativeAdView = (LinearLayout) inflater.inflate(R.layout.list_item_fbads, nativeAdContainer, false);
        nativeAdContainer.addView(nativeAdView);
        // Create native UI using the ad metadata.
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        // The AdChoices container is searched in the activity's view tree rather than in
        // nativeAdView, so it can only be found after the addView above.
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd);
        adChoicesContainer.addView(adChoicesView, 0);

        // Set the Text.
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

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the button are clickable; the media and icon views are passed so the
        // ad content can fill them.
        nativeAd.registerViewForInteraction(nativeAdView, nativeAdMedia, nativeAdIcon, clickableViews);


    }

    @Override
    public void onDestroy() {
        // Leaving the screen cancels the timed ads and releases the ads.
        handler.removeCallbacksAndMessages(null);
        // All three ad fields are assigned in onCreate, so they are non-null by the time this
        // runs.
        bannerAd.destroy();
        nativeAd.destroy();
        interstitialAd.destroy();
        super.onDestroy();
    }

    void showLoading() {
        // The overlay is only ever made visible here; the success callback hides it.
        rl1.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // A second press while the flag is still set goes through the normal back handling and
        // leaves the screen.
        if (backPressed) {
            super.onBackPressed();


        } else {
            PreferenceManager.init(this.getApplicationContext());

            backPressed = true;
            // Programmatically set the size of the span
            final SpannableStringBuilder sb = new SpannableStringBuilder("Please click BACK again to EXITS");
            final RelativeSizeSpan bss = new RelativeSizeSpan(1.35f);
            // 32 is the full length of the message, so the whole text is drawn 1.35 times larger.
            sb.setSpan(bss, 0, 32, 0);
            Toast.makeText(this, sb, Toast.LENGTH_LONG).show();
            // RESET THEM BACK TO FALSE
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // After 2000 ms the next press starts the cycle again, with a new toast.
                    backPressed = false;


                }
            }, 2 * 1000);
        }
    }


}
