/*
 * Feeds a RecyclerView of wallpaper thumbnails from a list that the constructor shuffles in place
 * and keeps by reference. Each bind loads the item's thumbnailUrl with Glide, shows a random size
 * label, and sets a click listener that opens MyImageViewActivity with the item's url. add
 * replaces the contents of that shared list and redraws every row.
 */
package photo.images.wallpapers.hdphoto.app.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import danidaniels.dani.daniels.wallpapers.photo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import photo.images.wallpapers.hdphoto.app.Gallery.MyImageViewActivity;
import photo.images.wallpapers.hdphoto.app.model.WallpaperItem;

@Keep
public class ImageRvListAdapter extends RecyclerView.Adapter<ImageRvListAdapter.ImageViewHolder> {

    private final Context mContext;
    private final List<WallpaperItem> dpList;
    private Random mRandom = new Random();



    public ImageRvListAdapter(final Context context, final List<WallpaperItem> dpList) {
        mContext = context;
        this.dpList = dpList;

        // Reorders the caller's list as well, since the adapter keeps the same object.
        Collections.shuffle(dpList);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        return new ImageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.image_recylerview_item, null));
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {

         final WallpaperItem item = dpList.get(position);

        Glide.with(mContext)
                .load(item.thumbnailUrl)
                .apply(new RequestOptions().placeholder(R.drawable.ph).error(R.drawable.ph))
                .into(holder.imageView);

        // The size is random and not read from the item. getRandomIntInRange(3000, 500) gives a
        // value in 500..3000, for example "1742 KB", and a new value is drawn each time the row is
        // rebound.
        holder.durationView.setText(getRandomIntInRange(3000, 500) + " KB");
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(mContext, MyImageViewActivity.class);
                // The extra carries url, while the list itself loads thumbnailUrl.
                myIntent.putExtra("url", item.url);
                mContext.startActivity(myIntent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return dpList.size();
    }


    public void add(ArrayList<WallpaperItem> items) {
        // Clearing first makes add replace rather than append. Passing the adapter's own list
        // would empty it before addAll copies anything.
        dpList.clear();
        dpList.addAll(items);
        ImageRvListAdapter.this.notifyDataSetChanged();
    }

    /**
     * Returns a random number between min and max, both included.
     */
    protected int getRandomIntInRange(int max, int min) {
        // Inclusive range with max first: for 3000 and 500 the bound is 2501, giving 500..3000. If
        // max is less than min, the bound floors at 1 and min is returned.
        return mRandom.nextInt(Math.max(max - min, 0) + 1) + min;

    }

    public final class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
 TextView titleView,durationView, viewCountView;
 LinearLayout container;

        public ImageViewHolder(View v) {
            super(v);
            // init views

            imageView = v.findViewById(R.id.iv_photo);
            titleView = v.findViewById(R.id.title);
            durationView = v.findViewById(R.id.tv_TimeDuration);
            viewCountView = v.findViewById(R.id.viewCount);
            container = v.findViewById(R.id.ll_MainLayout);
        }
    }

}
