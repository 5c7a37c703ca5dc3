/*
 * Binds sticker rows to list views, two images per row, each filled from a cached bitmap on its
 * StickerItem or fetched in the background from the item's URL. getView recycles row layouts
 * through a ViewHolder tag, shows a loading placeholder, and hands the empty side to loadImage.
 * loadImage caches the result on the item and applies it on the main thread only if the view is
 * still tagged with that item. The holders list keeps the first holder bound at each position, so
 * later binds can copy a horizontal offset back onto it. Row height is mHeight/columns, so setSize
 * must run before rows are inflated.
 */
package com.evririo.lockscreen.plugins.stickers;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.surface.SurfaceView;
import com.evririo.lockscreen.ui.viewWithTouch.ChildRelativeLayout;
import com.evririo.lockscreen.utils.BitmapResolver;

import java.io.IOException;
import java.util.List;

public class StickerGridAdapter extends BaseAdapter {
	private int columns;

	private List<StickerItem> items;
	private List<ViewHolder> holders;

	private LayoutInflater inflater;
	private ViewGroup parent;

	private int mHeight;
	private int mWidth;

	/**
	 * Picks which URL each side fetches: the left image loads the left URL when this is true and
	 * the right URL otherwise, and the right image takes the opposite.
	 */
	private boolean showLeft;


	/**
	 * Bitmaps start null and are set only by loadImage's main-thread callback, so a null bitmap
	 * means the image has not been fetched yet or the fetch failed.
	 */
	public class StickerItem{
		private String leftUrl;
		private String rightUrl;

		private Bitmap leftBitmap;
		private Bitmap rightBitmap;

        public String getLeftUrl() {
            return leftUrl;
        }

        public String getRightUrl() {
            return rightUrl;
        }

        public Bitmap getLeftBitmap() {
            return leftBitmap;
        }

        public Bitmap getRightBitmap() {
            return rightBitmap;
        }
	}

	static class ViewHolder{
		ChildImageView leftImage;
		ChildImageView rightImage;
	}

	@Override
	public Object getItem(int position) {
		return getStickerItem(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public StickerItem getStickerItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		this.parent=parent;

		ChildRelativeLayout itemLayout = (ChildRelativeLayout) convertView;

		// When a view is recycled this is replaced by the tagged holder; only a freshly inflated
		// row keeps this instance.
		ViewHolder holder = new ViewHolder();

		if (itemLayout == null){
			itemLayout = (ChildRelativeLayout) inflater.inflate(R.layout.stickers_item_layout, parent, false);

			itemLayout.setLayoutParams(new RelativeLayout.LayoutParams(mWidth,mHeight/columns));

			holder.leftImage=(ChildImageView)itemLayout.findViewById(R.id.stickers_left_image);
			holder.rightImage=(ChildImageView)itemLayout.findViewById(R.id.stickers_right_image);

			itemLayout.setTag(holder);
		}else{
			holder=(ViewHolder) itemLayout.getTag();
		}

		StickerItem item = items.get(position);
		// Both images use the left-image id as their tag key, so loadImage reads the same key
		// whichever side it fills. A finished load uses the tag to tell whether the view was
		// rebound to another item.
		holder.leftImage.setTag(R.id.stickers_left_image, item);
		holder.rightImage.setTag(R.id.stickers_left_image, item);

        if(item.getLeftBitmap()==null){
            holder.leftImage.setImageResource(R.drawable.loading);

            loadImage(holder.leftImage,showLeft,item);
        }else{
            holder.leftImage.setImageBitmap(item.getLeftBitmap());
        }

        // Runs after the branch above, so a missing URL blanks the view even if the loading
        // placeholder was just set.
        if(item.getLeftUrl()==null){
            holder.leftImage.setImageResource(0);
        }

        if(item.getRightBitmap()==null){
            holder.rightImage.setImageResource(R.drawable.loading);

            loadImage(holder.rightImage,!showLeft,item);
        }else{
            holder.rightImage.setImageBitmap(item.getRightBitmap());
        }

        if(item.getRightUrl()==null){
            holder.rightImage.setImageResource(0);
        }

        // Only fills a slot the caller has already created and left null; positions beyond the
        // list size are ignored, and an existing entry is never replaced.
        if(position < holders.size() && holders.get(position)==null){
            ViewHolder aux=new ViewHolder();
            aux.leftImage=holder.leftImage;
            aux.rightImage=holder.rightImage;

            holders.set(position,aux);
        }

        // Restore the horizontal position of the stored images when it was reset
        if(position < holders.size() && holder.leftImage.getLeft()!=0 && holders.get(position).leftImage.getLeft()==0){
            // Only the left coordinate is copied across; top, right and bottom keep the stored
            // image's own values.
            holders.get(position).leftImage.layout(holder.leftImage.getLeft(), holders.get(position).leftImage.getTop(), holders.get(position).leftImage.getRight(), holders.get(position).leftImage.getBottom());
            holders.get(position).rightImage.layout(holder.rightImage.getLeft(), holders.get(position).rightImage.getTop(), holders.get(position).rightImage.getRight(), holders.get(position).rightImage.getBottom());
        }

        return itemLayout;
	}

	private static void loadImage(final ImageView image,final boolean left,final StickerItem item){
	    ExecutorsController.INSTANCE.QUEUE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bm =null;
                try{
                    String url=left?item.getLeftUrl():item.getRightUrl();
                    bm = BitmapResolver.getInstance().getPicasso().load(url).get();
                }catch(IOException e1){
                    e1.printStackTrace();
                }
                final Bitmap result=bm;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(result!=null){
                            if(left){
                                item.leftBitmap=result;
                            }else{
                                item.rightBitmap=result;
                            }
                        }
                        // Stops if the view now shows a different item, so an old load cannot
                        // overwrite the newer image.
                        if(image.getTag(R.id.stickers_left_image)!=item){
                            return;
                        }
                        if(result!=null){
                            image.setImageBitmap(result);
                            SurfaceView.getInstance().invalidateView();
                        }else{
                            image.setImageResource(0);
                        }
                    }
                });
            }
        });
	}


	public void setSize(int width,int height){
		this.mWidth=width;
		this.mHeight=height;
	}


    public void clear(){
        this.holders.clear();
        this.items.clear();
    }
}
