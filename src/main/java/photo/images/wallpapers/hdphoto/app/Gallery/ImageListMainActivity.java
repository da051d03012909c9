/*
 * Shows a two-column grid of wallpapers fetched page by page from a JSON endpoint whose URL is
 * built from string resources, with banner and interstitial ads around it. onCreate requests page
 * 1, fills the shared images list from each entry's "dlink" and "url_screen" fields, and only then
 * creates the adapter over that list. The scroll listener requests later pages, appends them to
 * the same list and notifies that adapter. Each later page that passes the validity check also
 * posts a two-minute ad timer on handler, and onDestroy clears those timers before releasing the
 * ads. A back press must be repeated within two seconds to leave.
 */
package photo.images.wallpapers.hdphoto.app.Gallery;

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

import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import danidaniels.dani.daniels.wallpapers.photo.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import photo.images.wallpapers.hdphoto.app.Adapter.ImageRvListAdapter;
import photo.images.wallpapers.hdphoto.app.Utils.EndlessScrollListener;
import photo.images.wallpapers.hdphoto.app.Utils.PreferenceManager;
import photo.images.wallpapers.hdphoto.app.model.WallpaperItem;

public class ImageListMainActivity extends AppCompatActivity {

    /**
     * Shared by the first-page and later-page handlers. The adapter is built over this same list,
     * so appending here and then notifying the adapter is how new pages reach the grid. It is
     * created in the constructor, so it exists before onCreate runs.
     */
    ArrayList<WallpaperItem> images;
    RecyclerView recyclerView;
    ImageRvListAdapter adapter;
    /**
     * loadingLayout is visible while the first page is pending and again after it fails.
     * contentLayout is made visible once a response passes the "valid" check.
     */
    RelativeLayout loadingLayout, contentLayout;
    ProgressBar progressBar;
    private AdView bannerAd;
    InterstitialAd interstitialAd;
    /**
     * Holds the timed ads that the pages post, so that leaving the screen cancels them.
     */
    final Handler handler = new Handler();
    /**
     * Set by the first back press and cleared by a two-second timer. A press made while it is true
     * closes the screen.
     */
    boolean exitPressed = false;

    /**
     * The first request reads this field, so page 1 is always fetched first. The scroll handler
     * declares its own local pageNumber that shadows this field, so the field stays 1.
     */
    int pageNumber = 1;

    public ImageListMainActivity() {
        images = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StartAppSDK.init(this, getString(R.string.start_app_aduint), true);
        StartAppAd.disableSplash();

        setContentView(R.layout.image_list_activity_main);

        loadingLayout = findViewById(R.id.rl1);
        contentLayout = findViewById(R.id.rl2);

        recyclerView = findViewById(R.id.recycler_view);
        progressBar = findViewById(R.id.pb);

        recyclerView.setNestedScrollingEnabled(false);

        // Two columns. Nested scrolling is switched off above, so the surrounding NestedScrollView
        // does the scrolling. That is why the end-of-list listener is set on that view and not on
        // the RecyclerView.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);


        recyclerView.setLayoutManager(gridLayoutManager);

        // Kept as a final local so the anonymous handlers below can pass the activity to the
        // StartApp call and to Toast.
        final ImageListMainActivity activity = this;

                    NestedScrollView nestedScrollView = findViewById(R.id.scrollView);

                    // Loads the next page when the list is scrolled to its end
                    nestedScrollView.setOnScrollChangeListener(new EndlessScrollListener(gridLayoutManager) {
                        @Override
                        public void onLoadMore(int page) {
                            // The listener's page plus one. For example, a page of 1 from the
                            // listener requests pageNumber=2, which continues after the page that
                            // onCreate fetched.
                            int pageNumber = page +1;
                            try {
                                // Same URL as the first request except for the page number, asking
                                // for ten items per page.
                                String query = getString(R.string.query) + getString(R.string.query1) + "?pageSize=10" + "&pageNumber="+pageNumber;

                                progressBar.setVisibility(View.VISIBLE);
                                AsyncHttpClient client = new AsyncHttpClient();
                                client.get(query, new JsonHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                        if (response != null) {
                                            progressBar.setVisibility(View.GONE);
                                            try {
                                                // A "valid" of "false" returns here, so nothing is
                                                // appended and no ad timer is posted. A missing
                                                // "valid" key throws a JSONException, which is
                                                // logged, and processing then continues as though
                                                // the page were valid.
                                                if (response.getString("valid").equalsIgnoreCase("false")) {
                                                    return;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            hideLoadingLayout();
                                            showContentLayout();

                                            try
                                            {
                                                // "content" is read as an object keyed by names, not
                                                // as an array. Each value that is an object with
                                                // both fields becomes one WallpaperItem. An entry
                                                // that is missing either field is skipped by the
                                                // inner catch, and the next key is tried.
                                                JSONObject responseObject = response.getJSONObject("content");
                                                Iterator<String> keys = responseObject.keys();
                                                while (keys.hasNext())
                                                {
                                                    String key = keys.next();
                                                    try {
                                                        JSONObject obj = responseObject.getJSONObject(key);

                                                        images.add(new WallpaperItem(obj.getString("dlink"), obj.getString("url_screen")));
                                                    } catch (JSONException e) {}
                                                }

                                                // notifyDataSetChanged rebinds every item, so all
                                                // entries appended from this page are shown. Any
                                                // exception in this block, such as a missing
                                                // "content" object, is swallowed by the outer catch.
                                                adapter.notifyDataSetChanged();
                                                adapter.notifyItemInserted(images.size());
                                            }
                                            catch (Exception e) {
                                            }

                                            // Each later page that loads posts another run 120000
                                            // ms (two minutes) ahead, so loading three pages
                                            // queues three runs. All pending runs are cancelled in
                                            // onDestroy.
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {

                                                    // StartApp ad
                                                    StartAppAd.showAd(activity);

                                                    //// for facebook
                                                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                                                        // show() is reached only when interstitialAd exists,
                                                        // has loaded and is not invalidated. The
                                                        // StartApp ad above is shown either way.
                                                        if (interstitialAd.isAdInvalidated()) {
                                                            return;
                                                        }
                                                        interstitialAd.show();
                                                    }
                                                }
                                            }, 120000);
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                        // A failed later page shows a short "Fail" toast and hides
                                        // the progress bar. The list keeps what it already has,
                                        // and no retry is made here.
                                        Toast.makeText(activity, "Fail", Toast.LENGTH_SHORT).show();
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });
                            } catch (Exception e) {
                            }

                        }

                    });

        // Page 1 from the field. The URL is the two query resources followed by
        // ?pageSize=10&pageNumber=1.
        String query = getString(R.string.query) + getString(R.string.query1) + "?pageSize=10" + "&pageNumber="+pageNumber;

        showLoadingLayout();

        // Empties the shared list so the first page starts from nothing.
        images.clear();

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(query, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // A top-level JSON array goes to the default handling, so nothing is added to the
                // list and no adapter is created.
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    try {
                        // In this first-page handler, hideLoadingLayout sits inside the try. A
                        // missing "valid" key therefore skips it, and the content is shown with
                        // the loading layout still visible.
                        if (response.getString("valid").equalsIgnoreCase("false")) {
                            return;
                        }
                        hideLoadingLayout();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    showContentLayout();

                    try
                    {
                        JSONObject responseObject = response.getJSONObject("content");
                        Iterator<String> keys = responseObject.keys();
                        while (keys.hasNext())
                        {
                            String key = keys.next();
                            try {
                                JSONObject obj = responseObject.getJSONObject(key);

                                images.add(new WallpaperItem(obj.getString("dlink"), obj.getString("url_screen")));
                            } catch (JSONException e) {}
                        }

                        // The adapter is created only here, after the first page has been parsed.
                        // The later-page handlers notify this instance.
                        adapter = new ImageRvListAdapter(ImageListMainActivity.this, images);
                        recyclerView.setAdapter(adapter);

                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed first page keeps the loading layout, hides the content and toasts the
                // response text. String.valueOf turns a null response text into "null".
                showLoadingLayout();
                contentLayout.setVisibility(View.GONE);
                Toast.makeText(ImageListMainActivity.this, String.valueOf(responseString), Toast.LENGTH_SHORT).show();
            }
        });

        //Retrieve the banner ad
        String placement_id = getString(R.string.banner_placement);


        // A 50-high banner built from the banner placement resource, added to banner_container and
        // then loaded.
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



        // Loaded once here. The ad timers posted by later pages show it only if it has loaded and
        // is still valid.
        interstitialAd = new InterstitialAd(this, getString(R.string.interstitial_placement));
        interstitialAd.loadAd();

    }

    @Override
    public void onDestroy() {
        // Leaving the screen cancels the timed ads and releases the ads.
        handler.removeCallbacksAndMessages(null);
        bannerAd.destroy();
        interstitialAd.destroy();
        super.onDestroy();
    }

    void showLoadingLayout()
    {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    void hideLoadingLayout()
    {
        loadingLayout.setVisibility(View.GONE);
    }

    void showContentLayout()
    {
        contentLayout.setVisibility(View.VISIBLE);
    }



    @Override
    public void onBackPressed() {
        if (exitPressed) {
            super.onBackPressed();
        } else {
            // Runs on the first press only. The second press leaves without calling it.
            PreferenceManager.init(getApplicationContext());
            exitPressed = true;

            SpannableStringBuilder cs = new SpannableStringBuilder("Please click BACK again to EXITS");
            // The span covers characters 0 to 32, which is the whole 32-character message, drawn
            // at 1.35 times the normal text size.
            cs.setSpan(new RelativeSizeSpan(1.35f), 0, 32, 0);

            Toast.makeText(this, cs, Toast.LENGTH_LONG).show();
            // A new Handler, not the handler field, clears the flag after 2000 ms, so the second
            // press must come within two seconds. This timer is not cancelled in onDestroy.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPressed = false;
                }
            }, 2000);
        }
    }

}
