/*
 * Feeds a RecyclerView of video entries. The constructor shuffles the caller's list in place and
 * keeps that same list object, so later calls to add append to what is shown, and the caller sees
 * the new order. onCreateViewHolder and onBindViewHolder both switch on the view type.
 * getItemViewType returns the grid type for every position, so each row is bound from the
 * VideoItem at its index. A tapped row opens ProcessingMainActivity with the video's id and title,
 * which that activity reads back from its extras. An ad-type row creates and loads a native ad and
 * fills its holder when the ad arrives.
 */
package photo.images.wallpapers.hdphoto.app.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import danidaniels.dani.daniels.wallpapers.photo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import photo.images.wallpapers.hdphoto.app.ProcessingMainActivity;
import photo.images.wallpapers.hdphoto.app.model.VideoItem;

@Keep
public class AudioRvListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes: onCreateViewHolder maps 0 to a video row and every other value to an ad
     * row, while onBindViewHolder binds only 0 and 1.
     */
    public final int SET_GRID_ITEMS = 0;
    public final int SET_AD_POSITIONS = 1;
    public static final int spancount = 5;
    private final Context mContext;
    /**
     * This is the same list object the caller passed in: the constructor's shuffle and add both
     * change it, and getItemCount reads its size.
     */
    private final List<VideoItem> dpList;
    // The Native Ad
    private NativeAd nativeAd;
    /**
     * Source of randomness for getRandomIntInRange.
     */
    private Random mRandom = new Random();

    public AudioRvListAdapter(final Context context, final List<VideoItem> dpList) {
        mContext = context;
        this.dpList = dpList;

        // Shuffles in place, so the caller's list is reordered too. Items appended later through
        // add are not shuffled.
        Collections.shuffle(dpList);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Any type other than SET_GRID_ITEMS gets an ad holder, so an unexpected code still yields
        // a view rather than null.
        switch (i) {
            case SET_GRID_ITEMS:
                return new MusicViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.music_recylerview_item, null));
            default:
                // Inflated against the parent without attaching it, since RecyclerView attaches
                // the holder's view itself.
                View adView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad_main, viewGroup, false);
                return new NativeAdViewHolder(adView);
        }

    }


    // Body binding

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {


        // Any exception while binding, such as a bad cast or an out-of-range index, is caught and
        // dropped, leaving the row with whatever it showed before.
        try {
            // getItemViewType returns SET_GRID_ITEMS for every position, so the first case handles
            // each row. A type of 1 would take the ad case, and any other value binds nothing.
            switch (getItemViewType(position)) {
                case SET_GRID_ITEMS:
                    final MusicViewHolder holder = (MusicViewHolder) viewHolder;
                    // Position indexes the shuffled list directly, because each position maps to
                    // exactly one item.
                    final VideoItem item = dpList.get(position);

                    // The same placeholder drawable shows while the thumbnail loads and when it fails.
                    Glide.with(mContext)
                            .load("http://img.youtube.com/vi/" + item.videoId + "/0.jpg")
                            .apply(new RequestOptions().placeholder(R.drawable.ph).error(R.drawable.ph))
                            .into(holder.thumbnail);
                    // Holders are reused, so every field is set on each bind, overwriting the
                    // previous item's values.
                    holder.viewCountView.setText(item.viewCount);
                    holder.titleView.setText(item.title);
                    holder.durationView.setText(item.length);
                    // The listener captures this bind's final item and replaces the holder's
                    // earlier listener, so a tap opens the item currently shown in the row.
                    holder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // ProcessingMainActivity reads these extras under the same keys,
                            // "videoId" and "title"; renaming either side breaks the hand-off.
                            Intent myIntent = new Intent(mContext, ProcessingMainActivity.class);
                            myIntent.putExtra("videoId", item.videoId);
                            myIntent.putExtra("title", item.title);
                            mContext.startActivity(myIntent);
                        }
                    });
                    break;

                case SET_AD_POSITIONS:
                    final NativeAdViewHolder nativeHolder = (NativeAdViewHolder) viewHolder;

                    // The field is replaced on every ad-row bind, so only the most recent request
                    // passes the identity check in onAdLoaded below. An earlier request that
                    // finishes later is ignored.
                    nativeAd = new NativeAd(mContext, mContext.getString(R.string.native_placement));

                    // Set a listener to get notified on changes or when the native ad is loaded.
                    nativeAd.setAdListener(new NativeAdListener() {
                        @Override
                        public void onAdLoaded(Ad ad) {
                            // Ignore callbacks for an ad other than the current one
                            if (nativeAd == null || nativeAd != ad) {
                                return;
                            }
                            // Unregister last ad
                            nativeAd.unregisterView();
                            // If the ad layout has no native_ad_container, the loaded ad is simply
                            // not shown.
                            if (nativeHolder.adContainer != null) {
                                // Clears whatever a previous ad put into this reused holder, so ad
                                // views do not pile up.
                                nativeHolder.adContainer.removeAllViews();
                                nativeHolder.adContainer.removeAllViewsInLayout();
                                // Add the Ad view into the ad container.
                                LayoutInflater inflater = LayoutInflater.from(mContext);
                                // Inflate the Ad view.
                                LinearLayout nativeAdView = (LinearLayout) inflater.inflate(R.layout.list_item_fbads, nativeHolder.adContainer, false);
                                nativeHolder.adContainer.addView(nativeAdView);
                                // Create native UI using the ad metadata.
                                LinearLayout adChoicesContainer = nativeAdView.findViewById(R.id.ad_choices_container);
                                AdChoicesView adChoicesView = new AdChoicesView(mContext, nativeAd);
                                // Index 0 places the AdChoices view first in its container.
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
                                // INVISIBLE rather than GONE keeps the button's space in the
                                // layout when the ad has no call to action.
                                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                                // Only the title and the call-to-action respond to clicks. The
                                // media and icon views are passed separately to
                                // registerViewForInteraction.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdCallToAction);
                                nativeAd.registerViewForInteraction(nativeAdView, nativeAdMedia, nativeAdIcon, clickableViews);
                            }

                        }

                    });
                    // after attaching a listener load the native ad
                    nativeAd.loadAd();
                    // Each bind of an ad row starts a new request, and the row stays empty until
                    // onAdLoaded fills it.
                    break;


            }
        } catch (Exception exc) {
        }


    }


    /**
     * Returns a random number between min and max, both included.
     */
    protected int getRandomIntInRange(int max, int min) {
        // The bound is max - min + 1, floored at 1. For max 3000 and min 500, nextInt(2501) gives
        // 0..2500, and adding 500 yields 500..3000. If max is less than min, the bound is 1 and
        // min is returned. Note that max comes first in the arguments.
        return mRandom.nextInt(Math.max(max - min, 0) + 1) + min;

    }


    @Override
    public int getItemViewType(int position) {
        // The value is constant, so position never affects the row type.
        return SET_GRID_ITEMS;
    }

    @Override
    public int getItemCount() {
        // The count is the list size alone, so no extra positions are reserved for ad rows.
        return dpList.size();
    }


    /**
     * Appends to the shared list without shuffling or removing duplicates, then redraws every row,
     * so a repeated item shows twice.
     */
    public void add(ArrayList<VideoItem> items) {
        dpList.addAll(items);
        AudioRvListAdapter.this.notifyDataSetChanged();
    }


    /**
     * Holds the frame that onAdLoaded clears and fills with the inflated ad layout.
     */
    public final class NativeAdViewHolder extends RecyclerView.ViewHolder {


        private LinearLayout adContainer;

        NativeAdViewHolder(View v) {
            super(v);

            // This stays null if ad_main lacks this id, a case onAdLoaded checks for.
            adContainer = v.findViewById(R.id.native_ad_container);


        }
    }

    /**
     * Looks up the row's views once per inflation, so binding does not search the view tree each
     * time.
     */
    public final class MusicViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView titleView,durationView, viewCountView;
        LinearLayout container;

        public MusicViewHolder(View v) {
            super(v);
            // init views

            thumbnail = v.findViewById(R.id.iv_photo);
            titleView = v.findViewById(R.id.title);
            durationView = v.findViewById(R.id.tv_TimeDuration);
            viewCountView = v.findViewById(R.id.viewCount);
            // Clicks are taken on the ll layout rather than on the whole item view.
            container = v.findViewById(R.id.ll);
        }
    }


}
