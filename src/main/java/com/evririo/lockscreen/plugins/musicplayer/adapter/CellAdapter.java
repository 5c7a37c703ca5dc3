/*
 * Base adapter for media rows that ties each bound row to a MediaItem and an image-load callback.
 * onBindViewHolder, which subclasses call before their own binding, cancels the load tied to the
 * row's previous item, stores the item from getItem and installs a new callback; onViewRecycled
 * cancels the pending load when a row is recycled. Subclasses supply getItem and populate, and
 * start the load themselves with the stored callback.
 */
package com.evririo.lockscreen.plugins.musicplayer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.musicplayer.imagedownload.ImageSearchManager;
import com.evririo.lockscreen.plugins.musicplayer.imagedownload.ImageSearchManager.BitmapCallback;
import com.evririo.lockscreen.plugins.musicplayer.model.MediaItem;
import com.evririo.lockscreen.ui.utils.ImageSize;

/**
 * <p>Base set of actions for the adapter. Shows the list of elements,
 * which related to base {@link MediaItem} entity.</p>
 */
public abstract class CellAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Context the adapter was created with. */
    protected final Context context;

    public CellAdapter(Context context) {
        this.context = context;
    }

    public static ImageSize getDefaultImageSize() {
        // Builds a new 600 by 600 ImageSize on each call.
        return new ImageSize(600, 600);
    }

    @Override
    @CallSuper
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final CellViewHolder cellHolder = (CellViewHolder) holder;
        if (cellHolder.item != null) {
            // Uses the previous item and its callback, so this must run before both are replaced
            // below.
            cellHolder.item.cancelImageLoad(cellHolder.imageCallback);
        }
        cellHolder.item = getItem(position);

        BitmapCallback imageCallback = new ImageSearchManager.BitmapCallback() {
            @Override
            public void onComplete(final Bitmap bmp) {
                if (bmp != null) {
                    cellHolder.image.setImageBitmap(bmp);
                } else {
                    // A null bitmap falls back to the item's icon resource; cellHolder.item is
                    // read when the callback fires, not when it was created.
                    cellHolder.image.setImageResource(cellHolder.item.getIconRes());
                }
            }
        };
        cellHolder.setImageCallback(imageCallback);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // SectionedAdapter's header rows are not CellViewHolders, so only cell rows have a load to
        // cancel.
        if (holder instanceof CellViewHolder) {
            CellViewHolder cellHolder = (CellViewHolder) holder;
            if (cellHolder.item != null) {
                cellHolder.item.cancelImageLoad(cellHolder.getImageCallback());
            }
        }
    }

    protected abstract MediaItem getItem(int position);

    /** Loads the data to show. */
    public abstract void populate();

    /** Base view holder related to the {@link CellAdapter}. */
    class CellViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set only by onBindViewHolder; null until the holder is first bound.
         */
        MediaItem item;
        ImageView image;
        TextView title;
        TextView description;
        TextView time;

        /** Action to take when the image loaded. */
        private BitmapCallback imageCallback;

        public CellViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.music_player_cell_image);
            title = (TextView) view.findViewById(R.id.music_player_cell_title);
            description = (TextView) view.findViewById(R.id.music_player_cell_description);
            time = (TextView) view.findViewById(R.id.music_player_cell_time);
        }

        public BitmapCallback getImageCallback() {
            return imageCallback;
        }

        public void setImageCallback(BitmapCallback imageCallback) {
            this.imageCallback = imageCallback;
        }
    }
}
