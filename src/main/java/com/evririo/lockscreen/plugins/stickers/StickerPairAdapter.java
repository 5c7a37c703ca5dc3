/*
 * Lays out a sticker package as rows of two images taken in list order, each image drawn straight
 * from its resource id. getView recycles row layouts through a ViewHolder tag and sizes every row
 * to a third of the height given to setSize. getTotalHeight inflates and measures every row once
 * and caches the sum.
 */
package com.evririo.lockscreen.plugins.stickers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.stickers.packages.StickerPackage;
import com.evririo.lockscreen.ui.viewWithTouch.ChildRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class StickerPairAdapter extends BaseAdapter {
    private final List<StickerPair> pairs;

    /**
     * Number of rows that share the setSize height; with mHeight 900, each row is 300 pixels tall.
     */
    private int columns = 3;
    private int totalHeight = 0;

    private LayoutInflater inflater;
    private ViewGroup parent;

    private int mHeight;
    private int mWidth;

    static class ViewHolder{
        ChildImageView leftImage;
        ChildImageView rightImage;
    }

    public StickerPairAdapter(Context context, StickerPackage sticker) {
        inflater = LayoutInflater.from(context);
        pairs = new ArrayList<StickerPair>();

        loadStickers(sticker);
    }

    private void loadStickers(StickerPackage sticker) {
        List<StickerResource> stickers = sticker.getStickers();
        // Steps two at a time, so an odd count leaves StickerResource.NONE on the right of the
        // last pair. Five stickers give three pairs, the last being (fifth, NONE).
        for(int i = 0; i < stickers.size(); i+=2) {
            StickerResource left = stickers.get(i);
            StickerResource right = (i+1) < stickers.size() ? stickers.get(i+1) : StickerResource.NONE;
            pairs.add(new StickerPair(left, right));
        }
    }

    @Override
    public Object getItem(int position) {
        return getPair(position);
    }

    @Override
    public int getCount() {
        return pairs.size();
    }

    public StickerPair getPair(int position) {
        return pairs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Kept so getTotalHeight can inflate rows against the last parent seen.
        this.parent=parent;

        ChildRelativeLayout itemLayout = (ChildRelativeLayout) convertView;

        ViewHolder holder = new ViewHolder();

        if (itemLayout == null){
            itemLayout = (ChildRelativeLayout) inflater.inflate(R.layout.stickers_item_layout, parent, false);

            itemLayout.setLayoutParams(new RelativeLayout.LayoutParams(mWidth, mHeight/columns));

            holder.leftImage=(ChildImageView)itemLayout.findViewById(R.id.stickers_left_image);
            holder.rightImage=(ChildImageView)itemLayout.findViewById(R.id.stickers_right_image);

            itemLayout.setTag(holder);
        } else {
            holder=(ViewHolder) itemLayout.getTag();
        }

        StickerPair stickers = pairs.get(position);

        bindImage(holder.leftImage, stickers.getLeftSticker());
        bindImage(holder.rightImage, stickers.getRightSticker());

        return itemLayout;
    }

    private static void bindImage(ChildImageView image, StickerResource sticker) {
        // Clears both the bitmap and the resource, so a recycled view shows nothing instead of its
        // previous sticker.
        if (StickerResource.NONE.equals(sticker)) {
            image.setImageBitmap(null);
            image.setImageResource(0);
        } else {
            image.setImageResource(sticker.getResId());
        }
    }

    public int getTotalHeight() {
        // Zero means the total has not been computed yet, so the sum is built once and reused. If
        // every row measures zero, it is recomputed on each call.
        if(totalHeight==0) {
            for(int i = 0; i < getCount(); i++) {
                // Passing null inflates a new row for each position rather than reusing one.
                View view = getView(i, null, parent);
                // measure items
                view.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                // Rows are measured with UNSPECIFIED specs, so each reports the height its content
                // asks for, and these heights are summed.
                totalHeight += view.getMeasuredHeight();
            }
        }

        return totalHeight;
    }

    public void setSize(int width,int height){
        this.mWidth=width;
        this.mHeight=height;
    }

    public void clear(){
    }
}
