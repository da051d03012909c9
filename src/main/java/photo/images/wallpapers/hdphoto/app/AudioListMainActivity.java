/*
 * Shows a single-column list of videos read from the YouTube search JSON, with StartApp and
 * Facebook ads around it. onCreate requests the first results page for the query2 string and fills
 * the shared videos list. After that, the scroll listener's onLoadMore appends further pages,
 * choosing its request from the continuation token kept by PreferenceManager, which each parsed
 * page overwrites. Each scroll-triggered success callback schedules a delayed ad on the handler
 * field, and onDestroy clears those and releases the ad views. The two panels switch between a
 * pending view and a loaded view, and back must be pressed twice within two seconds to leave.
 */
package photo.images.wallpapers.hdphoto.app;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.facebook.ads.AdView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import cz.msebera.android.httpclient.Header;

import danidaniels.dani.daniels.wallpapers.photo.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import photo.images.wallpapers.hdphoto.app.Adapter.AudioRvListAdapter;
import photo.images.wallpapers.hdphoto.app.Utils.EndlessScrollListener;
import photo.images.wallpapers.hdphoto.app.Utils.PreferenceManager;
import photo.images.wallpapers.hdphoto.app.model.VideoItem;

public class AudioListMainActivity extends AppCompatActivity {
    /**
     * firstPanel is visible while a full-page request is pending or after it failed; secondPanel
     * is shown once a response arrives.
     */
    RelativeLayout firstPanel, secondPanel;
    AudioRvListAdapter adapter;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    private AdView bannerAdView;
    InterstitialAd interstitialAd;
    /**
     * Holds the timed ads that the loads post, so that leaving the screen cancels them.
     */
    final Handler handler = new Handler();

    /**
     * The one list behind every adapter: the initial load and both scroll branches append to it,
     * and it is never cleared, so rows accumulate across pages and a later adapter wraps this same
     * list.
     */
    ArrayList<VideoItem> videos = new ArrayList<>();

    /**
     * True for 2000 ms after a first back press; a second press inside that window finishes the
     * activity.
     */
    boolean exitPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialised before the scroll listener or any response handler reads or writes the
        // continuation token.
        PreferenceManager.init(getApplicationContext());
        String devId = getString(R.string.start_app_aduint);
        // The SDK is set up here, before StartAppAd.showAd can be reached from the delayed ad
        // runnables.
        StartAppSDK.init(this, devId, true);
        StartAppAd.disableSplash();
        setContentView(R.layout.audio_list_activity_main);
        firstPanel = findViewById(R.id.rl1);
        secondPanel = findViewById(R.id.rl2);
        recyclerView = findViewById(R.id.recycler_view);
        progressBar = findViewById(R.id.pb);
        // Nested scrolling is off so the surrounding NestedScrollView does the scrolling, which is
        // why the endless-load listener is attached to that view and not to the RecyclerView.
        recyclerView.setNestedScrollingEnabled(false);
        // A span count of 1 makes the grid a single-column list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        NestedScrollView nestedScrollView = findViewById(R.id.scrollView);
        nestedScrollView.setOnScrollChangeListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // currentPage is not used; which request comes next is decided only by the stored
                // continuation token.
                try {
                    // "so" is the value stored when the last response carried no continuation. In
                    // that case the next scroll takes this branch and requests query1 instead of
                    // continuing the search. "end" is stored once query1's page carried none, and
                    // nothing more is asked for. Any other value is used as the continuation token
                    // in the else branch.
                    if (PreferenceManager.getContinuationToken().equalsIgnoreCase("end")) {
                        return;
                    }
                    if (PreferenceManager.getContinuationToken().equalsIgnoreCase("so")) {
                        String query1= getString(R.string.query1);
                        showFirstPanel();
                        com.loopj.android.http.AsyncHttpClient asyncHttpClient = new com.loopj.android.http.AsyncHttpClient();
                        // Every client in this class gets the same two headers before its GET, and
                        // each load builds a fresh client.
                        asyncHttpClient.addHeader("x-youtube-client-version", "2.20181003");
                        asyncHttpClient.addHeader("x-youtube-client-name", "1");
                        // The body is expected to be a JSON array; with JsonHttpResponseHandler a
                        // body that parses to a JSON object goes to a different onSuccess
                        // overload, not overridden here, so nothing is added in that case.
                        asyncHttpClient.get(query1, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                                if (response != null) {
                                    hideFirstPanel();
                                    showSecondPanel();
                                    try {
                                        // Index 1 of the array holds the page object; the chain
                                        // below descends to the gridRenderer of the first section
                                        // in the second tab. A missing key anywhere on this path
                                        // throws before the token is stored, so the token stays so
                                        // and the next scroll requests query1 again.
                                        JSONObject pageData = response.getJSONObject(1);

                                        JSONObject pageResponse = pageData.getJSONObject("response");

                                        JSONObject gridRenderer = pageResponse.getJSONObject("contents")
                                                .getJSONObject("twoColumnBrowseResultsRenderer")
                                                .getJSONArray("tabs").getJSONObject(1)
                                                .getJSONObject("tabRenderer")
                                                .getJSONObject("content")
                                                .getJSONObject("sectionListRenderer")
                                                .getJSONArray("contents").getJSONObject(0)
                                                .getJSONObject("itemSectionRenderer").getJSONArray("contents").getJSONObject(0).getJSONObject("gridRenderer");
                                        JSONArray jarrayContent = gridRenderer.getJSONArray("items");
                                        String cnToken;
                                        // The token is stored before the items are read, so the
                                        // next scroll can still continue even if some items fail
                                        // to parse. With no continuations key, "end" is stored and
                                        // later scrolls load nothing more.
                                        if (gridRenderer.has("continuations") && !gridRenderer.isNull("continuations")) {
                                            JSONArray jarrayCnToken = gridRenderer.getJSONArray("continuations");
                                            cnToken = jarrayCnToken.getJSONObject(0).getJSONObject("nextContinuationData").getString("continuation");
                                            PreferenceManager.setContinuationToken(cnToken);
                                        } else {
                                            PreferenceManager.setContinuationToken("end");
                                        }

                                        // Each item needs a gridVideoRenderer with all five
                                        // fields; if one is absent, getJSONObject or getString
                                        // throws and the inner catch drops just that item. For
                                        // example, 30 items of which 2 lack lengthText add 28
                                        // videos.
                                        for (int i = 0; i < jarrayContent.length(); i++) {
                                            try {
                                                JSONObject renderer = jarrayContent.getJSONObject(i).getJSONObject("gridVideoRenderer");

                                                String vID = renderer.getString("videoId");
                                                JSONObject titleText = renderer.getJSONObject("title");
                                                JSONObject publishedTimeText = renderer.getJSONObject("publishedTimeText");
                                                JSONObject viewCountText = renderer.getJSONObject("viewCountText");
                                                JSONObject lengthText = renderer.getJSONObject("lengthText");

                                                String title = titleText.getString("simpleText");
                                                String ptxt = publishedTimeText.getString("simpleText");
                                                String vCntText = viewCountText.getString("simpleText");
                                                String dur = lengthText.getString("simpleText");

                                                VideoItem videoItem = new VideoItem();
                                                videoItem.videoId = vID;
                                                videoItem.title = title;
                                                videoItem.viewCount = vCntText;
                                                videoItem.publishedTime = ptxt;
                                                videoItem.length = dur;

                                                videos.add(videoItem);

                                            } catch (Exception e) {
                                            }
                                        }
                                        if (videos != null) {
                                            // A new adapter is set over the same videos list, so
                                            // rows from earlier pages stay and the new ones follow
                                            // them.
                                            adapter = new AudioRvListAdapter(AudioListMainActivity.this, videos);
                                            recyclerView.setAdapter(adapter);
                                            adapter.notifyDataSetChanged();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Posted on every success callback, even when response was null.
                                // Each post shows a StartApp ad after 120000 ms, then the Facebook
                                // interstitial if it has loaded and is not invalidated, so several
                                // loads within two minutes queue several of these runnables.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        StartAppAd.showAd(AudioListMainActivity.this);
                                        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                                            if (interstitialAd.isAdInvalidated()) {
                                                return;
                                            }

                                            interstitialAd.show();
                                        }
                                    }
                                }, 120000);


                            }

                            //On Failure-

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable
                                    throwable) {
                                // On failure the pending panel returns and the raw body is
                                // toasted; String.valueOf turns a null body into the text null.
                                // Only the onFailure overload with a String body is overridden.
                                showFirstPanel();
                                hideSecondPanel();
                                Toast.makeText(AudioListMainActivity.this, String.valueOf(responseString), Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Shown right after the request is queued, before any response has
                        // arrived.
                        Toast.makeText(AudioListMainActivity.this, "Processing......", Toast.LENGTH_SHORT).show();

                    } else {
                        // Any other stored value is sent twice in the URL, as ctoken and as
                        // continuation, against the query2 search.
                        String continuationToken = PreferenceManager.getContinuationToken();
                        // Hidden again on failure, or on success once a non-null response starts
                        // parsing.
                        progressBar.setVisibility(View.VISIBLE);
                        com.loopj.android.http.AsyncHttpClient asyncHttpClient = new com.loopj.android.http.AsyncHttpClient();
                        asyncHttpClient.addHeader("x-youtube-client-version", "2.20181003");
                        asyncHttpClient.addHeader("x-youtube-client-name", "1");
                        asyncHttpClient.get("https://www.youtube.com/results?search_query=" + getString(R.string.query2) + "&pbj=1&ctoken=" + continuationToken + "&continuation=" + continuationToken, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int i, Header[] headers, JSONArray response) {

                                if (response != null) {
                                    try {
                                        progressBar.setVisibility(View.GONE);
                                        // Continuation pages carry their items under
                                        // continuationContents.itemSectionContinuation rather than
                                        // the contents tree used by the first page.
                                        JSONObject pageData = response.getJSONObject(1);

                                        JSONObject pageResponse = pageData.getJSONObject("response");

                                        JSONObject itemSection = pageResponse.getJSONObject("continuationContents")
                                                .getJSONObject("itemSectionContinuation");
                                        JSONArray jarrayContent = itemSection.getJSONArray("contents");

                                        // When this page has no continuations, so is stored, and
                                        // the next scroll switches to the query1 branch above.
                                        if (itemSection.has("continuations") && !itemSection.isNull("continuations")) {
                                            JSONArray jarrayCnToken = itemSection.getJSONArray("continuations");
                                            String cnToken = jarrayCnToken.getJSONObject(0).getJSONObject("nextContinuationData").getString("continuation");
                                            PreferenceManager.setContinuationToken(cnToken);
                                        } else PreferenceManager.setContinuationToken("so");
                                        for (int i1 = 0; i1 < jarrayContent.length(); i1++) {
                                            try {
                                                JSONObject entry = jarrayContent.getJSONObject(i1);

                                                // Entries of any kind other than videoRenderer are
                                                // skipped, and a videoRenderer missing one of the
                                                // five fields is dropped by the inner catch.
                                                if (entry.has("videoRenderer") && !entry.isNull("videoRenderer")) {

                                                    JSONObject renderer = jarrayContent.getJSONObject(i1).getJSONObject("videoRenderer");

                                                    String vID = renderer.getString("videoId");
                                                    JSONObject titleText = renderer.getJSONObject("title");
                                                    JSONObject publishedTimeText = renderer.getJSONObject("publishedTimeText");
                                                    JSONObject viewCountText = renderer.getJSONObject("viewCountText");
                                                    JSONObject lengthText = renderer.getJSONObject("lengthText");

                                                    String title = titleText.getString("simpleText");
                                                    String ptxt = publishedTimeText.getString("simpleText");
                                                    String vCntText = viewCountText.getString("simpleText");
                                                    String dur = lengthText.getString("simpleText");

                                                    VideoItem videoItem = new VideoItem();
                                                    videoItem.videoId = vID;
                                                    videoItem.title = title;
                                                    videoItem.viewCount = vCntText;
                                                    videoItem.publishedTime = ptxt;
                                                    videoItem.length = dur;

                                                    videos.add(videoItem);
                                                } else continue;
                                            } catch (Exception e) {
                                            }
                                        }
                                        // This relies on adapter having been created by an earlier
                                        // successful load. Otherwise the exception ends in the
                                        // catch below, and the fetched items sit in videos without
                                        // being shown.
                                        adapter.notifyDataSetChanged();
                                        adapter.notifyItemInserted(videos.size());
                                    } catch (Exception e) {
                                        // Any exception in this block, including a missing key on
                                        // the page path, ends here; the token has been updated
                                        // only if the failure came after it was stored.
                                        Toast.makeText(AudioListMainActivity.this, "Fail", Toast.LENGTH_SHORT).show();
                                    }

                                }

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        StartAppAd.showAd(AudioListMainActivity.this);
                                        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                                            if (interstitialAd.isAdInvalidated()) {
                                                return;
                                            }

                                            interstitialAd.show();
                                        }
                                    }
                                }, 120000);


                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable
                                    throwable) {
                                Toast.makeText(AudioListMainActivity.this, "Fail", Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (Exception e) {

                }
            }
        });


        // The first page is requested as soon as the activity is created, without waiting for a
        // scroll.
        String query2 = getString(R.string.query2);
        showFirstPanel();
        com.loopj.android.http.AsyncHttpClient asyncHttpClient = new com.loopj.android.http.AsyncHttpClient();
        asyncHttpClient.addHeader("x-youtube-client-version", "2.20181003");
        asyncHttpClient.addHeader("x-youtube-client-name", "1");
        asyncHttpClient.get(" https://www.youtube.com/results?search_query="
                + query2 + "&pbj=1", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                if (response != null) {
                    hideFirstPanel();
                    showSecondPanel();
                    try {
                        // The page is read from contents.twoColumnSearchResultsRenderer down to
                        // the first itemSectionRenderer. The same path is walked twice, once for
                        // its contents array and once for the section itself, which carries the
                        // continuations.
                        JSONObject pageData = response.getJSONObject(1);
                        JSONObject pageResponse = pageData.getJSONObject("response");
                        JSONArray jarrayContent = pageResponse.getJSONObject("contents").getJSONObject("twoColumnSearchResultsRenderer")
                                .getJSONObject("primaryContents").getJSONObject("sectionListRenderer").getJSONArray("contents")
                                .getJSONObject(0).getJSONObject("itemSectionRenderer").getJSONArray("contents");
                        String cnToken;
                        JSONObject itemSection = pageResponse.getJSONObject("contents").getJSONObject("twoColumnSearchResultsRenderer")
                                .getJSONObject("primaryContents").getJSONObject("sectionListRenderer")
                                .getJSONArray("contents").getJSONObject(0).getJSONObject("itemSectionRenderer");
                        // Example: the first page stores token A; a scroll sends A and that page
                        // stores B; when a later page has no continuations, so is stored, and the
                        // scroll after that requests query1.
                        if (itemSection.has("continuations") && !itemSection.isNull("continuations")) {
                            JSONArray jarrayCnToken = itemSection.getJSONArray("continuations");
                            cnToken = jarrayCnToken.getJSONObject(0).getJSONObject("nextContinuationData").getString("continuation");
                            PreferenceManager.setContinuationToken(cnToken);
                        } else {
                            PreferenceManager.setContinuationToken("so");
                        }

                        // The same filter as the continuation pages applies: only videoRenderer
                        // entries with all five fields become items.
                        for (int i = 0; i < jarrayContent.length(); i++) {
                            try {
                                JSONObject entry = jarrayContent.getJSONObject(i);
                                if (entry.has("videoRenderer") && !entry.isNull("videoRenderer")) {

                                    JSONObject renderer = jarrayContent.getJSONObject(i).getJSONObject("videoRenderer");

                                    String vID = renderer.getString("videoId");
                                    JSONObject titleText = renderer.getJSONObject("title");
                                    JSONObject publishedTimeText = renderer.getJSONObject("publishedTimeText");
                                    JSONObject viewCountText = renderer.getJSONObject("viewCountText");
                                    JSONObject lengthText = renderer.getJSONObject("lengthText");

                                    String title = titleText.getString("simpleText");
                                    String ptxt = publishedTimeText.getString("simpleText");
                                    String vCntText = viewCountText.getString("simpleText");
                                    String dur = lengthText.getString("simpleText");

                                    VideoItem videoItem = new VideoItem();
                                    videoItem.videoId = vID;
                                    videoItem.title = title;
                                    videoItem.viewCount = vCntText;
                                    videoItem.publishedTime = ptxt;
                                    videoItem.length = dur;

                                    videos.add(videoItem);

                                } else continue;
                            } catch (Exception e) {
                            }
                        }
                        if (videos != null) {
                            // An adapter is created only here and in the query1 branch; the
                            // continuation branch only notifies an existing one.
                            adapter = new AudioRvListAdapter(AudioListMainActivity.this, videos);
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        // A parse failure is only logged; the second panel has already been shown
                        // and no adapter is set.
                        e.printStackTrace();
                    }
                }


            }

            //On Failure-

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable
                    throwable) {
                // The same failure handling as the query1 branch: the pending panel returns and
                // the body text is toasted.
                showFirstPanel();
                hideSecondPanel();
                Toast.makeText(AudioListMainActivity.this, String.valueOf(responseString), Toast.LENGTH_SHORT).show();

            }
        });
        // The banner is created with its placement string and added to banner_container before
        // loading, so it appears there once filled.
        bannerAdView = new AdView(this, getString(R.string.banner_placement), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(bannerAdView);
        // A loaded banner needs nothing more, and the container simply holds the view.
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
            }
        });
        bannerAdView.loadAd();
        // Loaded up front; the delayed runnables show it only if by then it reports loaded and not
        // invalidated.
        interstitialAd = new InterstitialAd(this, getString(R.string.interstitial_placement));
        interstitialAd.loadAd();

    }

    @Override
    public void onDestroy() {
        // Leaving the screen cancels the timed ads and releases the ads.
        handler.removeCallbacksAndMessages(null);
        // The ads are destroyed after the pending ad runnables are removed, so no queued runnable
        // reaches a destroyed interstitial.
        bannerAdView.destroy();
        interstitialAd.destroy();
        super.onDestroy();
    }

    /**
     * These four helpers only set visibility; GONE takes the panel out of layout rather than just
     * hiding it.
     */
    final void showFirstPanel() {
        firstPanel.setVisibility(View.VISIBLE);
    }

    final void hideFirstPanel() {
        firstPanel.setVisibility(View.GONE);
    }

    final void showSecondPanel() {
        secondPanel.setVisibility(View.VISIBLE);
    }

    final void hideSecondPanel() {
        secondPanel.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {

        // Example: a press at 0 s shows the toast; a press at 1.5 s finishes the activity, while
        // one at 2.5 s finds the flag reset and shows the toast again.
        if (exitPending)
            super.onBackPressed(); // finish activity
        else {
            PreferenceManager.init(getApplicationContext());
            exitPending = true;
            String toastMsg = "Please click BACK again to EXITS";
            SpannableStringBuilder stopSpan = new SpannableStringBuilder(toastMsg);
            // The span enlarges the whole message to 1.35 times the normal text size.
            stopSpan.setSpan(new RelativeSizeSpan(1.35f), 0, toastMsg.length(), 0);
            Toast.makeText(this, stopSpan, Toast.LENGTH_LONG).show();
            int delay = 2000; // 2 seconds
            // This reset uses its own new Handler, not the field, so it is not among the callbacks
            // removed in onDestroy.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, delay);
        }
    }
}
