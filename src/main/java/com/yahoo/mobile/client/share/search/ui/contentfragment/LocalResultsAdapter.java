/*
 * Builds the rows of a list of local places from LocalData items and loads each row's photo
 * through the image loader taken from SearchSettingsManager. getView gives position 0 its own
 * layout and rounded thumbnail. Other positions reuse recycled rows through a LocalItemViewHolder
 * kept in the row's tag. loadThumbnail makes that holder the listener for the row's image request,
 * and each request is counted in ImageLoadMetrics. When an image arrives, the holder checks that
 * it still belongs to its item, draws it and fades it in. Once the metrics report the load
 * complete, the holder tells the IListViewAdapterHandler that the refresh of the current query has
 * finished.
 */
package com.yahoo.mobile.client.share.search.ui.contentfragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yahoo.mobile.client.sdk.search.R;
import com.yahoo.mobile.client.share.search.data.LocalData;
import com.yahoo.mobile.client.share.search.data.SearchQuery;
import com.yahoo.mobile.client.share.search.data.contentmanager.IListViewAdapterHandler;
import com.yahoo.mobile.client.share.search.interfaces.IImageLoadListener;
import com.yahoo.mobile.client.share.search.interfaces.IImageLoader;
import com.yahoo.mobile.client.share.search.metrics.ImageLoadMetrics;
import com.yahoo.mobile.client.share.search.settings.SearchSettingsManager;
import com.yahoo.mobile.client.share.search.ui.view.RatingView;
import com.yahoo.mobile.client.share.search.ui.view.Utils;
import com.yahoo.mobile.client.share.search.util.BitmapUtil;
import com.yahoo.mobile.client.share.search.util.LocalResultUtils;
import com.yahoo.mobile.client.share.search.util.NetworkUtil;
import com.yahoo.mobile.client.share.search.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for local search results.
 */
public final class LocalResultsAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

	/**
	 * Holds the list passed to the constructor itself, not a copy, so appendItems and clearItems
	 * change the caller's list; it is never null after construction.
	 */
	private List<LocalData> items;
	private LayoutInflater inflater;
	private Context context;

	/**
	 * Last value given to setWidth; it is read only there to work out the visible row count.
	 */
	private int width;
	private SearchQuery searchQuery;

	/**
	 * Counts image requests for the current results; tracking stops on any scroll state change or
	 * once loading completes, and clearItems resets it.
	 */
	private ImageLoadMetrics scrollMetrics = null;
	private IImageLoader imageLoader;
	/**
	 * May be null; each call on it is guarded.
	 */
	private IListViewAdapterHandler listHandler;

	/**
	 * A null items list is replaced by an empty ArrayList, so getCount and getView can call size()
	 * without checks.
	 */
	public LocalResultsAdapter(Context context, SearchQuery searchQuery, IListViewAdapterHandler listHandler,
			List<LocalData> items) {
		this.context = context;
		this.searchQuery = searchQuery;
		this.listHandler = listHandler;
		this.scrollMetrics = new ImageLoadMetrics();
		if (items == null) {
			this.items = new ArrayList<LocalData>();
		} else {
			this.items = items;
		}
		this.imageLoader = SearchSettingsManager.getInstance().getImageLoader(this.context);
	}

	/**
	 * Gives the metrics a visible item count of width divided by the row height dimension, using
	 * integer division: a width of 1080 and a row height of 200 give 5.
	 */
	public void setWidth(int width) {
		this.width = width;
		int localItemHeight = (int) this.context.getResources()
				.getDimension(R.dimen.yssdk_local_list_item_height);
		scrollMetrics.setVisibleItemCount(this.width / localItemHeight);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end yield null instead of throwing.
		if (items.size() > position) {
		    return items.get(position);
		}
		
		return null;
	}

	/**
	 * Returns the live list, so changes made through it show up in the adapter.
	 */
	public List<LocalData> getItems() {
		return items;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	/**
	 * Position 0 is always inflated fresh from the row-one layout and ends with a null tag. Other
	 * positions reuse rowView only when its tag holds a LocalItemViewHolder, so a recycled first
	 * row is never reused as a normal row.
	 */
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {

		// Fire event for row
		if (listHandler != null) {
		    listHandler.onShowRowView(this, position, rowView, this.searchQuery);
		}

		// First item style
		if (position == 0) {
			// The passed rowView is ignored here, so the first row never shows content left over
			// from another position.
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(
					R.layout.yssdk_search_local_item_row_one, parent,
					false);

			ImageView localResultThumb = (ImageView) rowView
					.findViewById(R.id.local_result_thumb);
			TextView nameTextView = (TextView) rowView
					.findViewById(R.id.name);
			RatingView ratingRatingBar = (RatingView) rowView
					.findViewById(R.id.rating);
			TextView nRatingTextView = (TextView) rowView
					.findViewById(R.id.nrating);
			TextView priceTextView = (TextView) rowView
					.findViewById(R.id.symbolic_price);
			TextView openNowTextView = (TextView) rowView
					.findViewById(R.id.isopen);
			TextView distanceTextView = (TextView) rowView
					.findViewById(R.id.distance);
			TextView addressTextView = (TextView) rowView
					.findViewById(R.id.address);
			TextView typeTextView = (TextView) rowView
					.findViewById(R.id.type);

			if (items != null && items.size() > 0) {
				nameTextView.setText(Html.fromHtml(items.get(position)
						.getTitle()));

				String rating = items.get(position).getRating();
				String reviewSourceString = items.get(position)
						.getReviewSource();
				// A rating is applied only when it is non-empty and its source is yelp or yahoo,
				// compared ignoring case; any other source leaves the rating view as inflated.
				if (!TextUtils.isEmpty(rating)) {
					if ("yelp"
							.equalsIgnoreCase(reviewSourceString)) {
						LocalResultUtils.setYelpRating(
								ratingRatingBar, rating, context);
					} else if ("yahoo"
							.equalsIgnoreCase(reviewSourceString)) {
						LocalResultUtils.setYahooRating(
								ratingRatingBar, rating, context);
					}
				}

				LocalResultUtils.setOpenStatus(
						openNowTextView, items.get(position)
								.getIsopen(), context);

				addressTextView
						.setText(items.get(position).getAddress());

				distanceTextView.setText(items.get(position)
						.getDistance()
						+ " "
						+ context.getResources().getString(
								R.string.yssdk_local_mi));

				// The symbolic price must be a decimal integer string, because Integer.parseInt
				// throws NumberFormatException otherwise.
				if (!TextUtils.isEmpty(items.get(position)
						.getSymbolicPrice())) {
					priceTextView
							.setText(LocalResultUtils.getSymbolicPriceText(Integer
									.parseInt(items.get(position)
											.getSymbolicPrice())));
				}

				// Must run after the price text is set, because the separator's visibility follows
				// whether that text ended up empty.
				if(!TextUtils.isEmpty(priceTextView.getText())) {				
					rowView.findViewById(R.id.separator_1).setVisibility(View.VISIBLE);
				} else {
					rowView.findViewById(R.id.separator_1).setVisibility(View.GONE);
				}
				
				// setOpenStatus above decides this text, and the open-status separator is hidden
				// when that text is empty.
				if(TextUtils.isEmpty(openNowTextView.getText())) {
					rowView.findViewById(R.id.isOpenSeparator).setVisibility(View.GONE);
				} else {
					rowView.findViewById(R.id.isOpenSeparator).setVisibility(View.VISIBLE);
				}
				
				typeTextView.setText(items.get(position).getType());
				
				String nReview = items.get(position).getNumberOfReviews();
				// Example: 12 reviews from source yelp become "12", a space, the yssdk_local_on
				// string, a space and the source name as returned by StringUtil.capitalize.
				if (nReview != null && reviewSourceString != null) {
					nRatingTextView
							.setText(nReview
									+ " "
									+ context
											.getResources()
											.getString(R.string.yssdk_local_on)
									+ " "
									+ StringUtil.capitalize(reviewSourceString));
				}
				
				// The default icon is shown first and stays if images are not loaded, if the photo
				// URL is empty or if the load never returns.
				localResultThumb
						.setImageDrawable(context
								.getResources()
								.getDrawable(
										R.drawable.yssdk_local_list_default_icon));

				if (NetworkUtil.shouldLoadImages(context))
				{
					loadThumbnail(localResultThumb, items.get(position),
							position, rowView);
				}
				// Clears the holder that loadThumbnail just put on the row, so a recycled first
				// row takes the null-tag path below and is inflated anew rather than reused.
				rowView.setTag(null);
			}
		}

		// Normal item style
		else {

			LocalItemViewHolder itemViewHolder;
			// A fresh row gets a holder with each view looked up once and stored in the row's tag.
			if (rowView == null) {
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(
						R.layout.yssdk_search_local_item, parent, false);
				itemViewHolder = new LocalItemViewHolder();
				itemViewHolder.item = items.get(position);
				
				ImageView localResultThumb = (ImageView) rowView
						.findViewById(R.id.local_result_thumb);
				TextView nameTextView = (TextView) rowView
						.findViewById(R.id.name);
				RatingView ratingRatingBar = (RatingView) rowView
						.findViewById(R.id.rating);
				TextView nRatingTextView = (TextView) rowView
						.findViewById(R.id.nrating);
				TextView priceTextView = (TextView) rowView
						.findViewById(R.id.symbolic_price);
				TextView separatorOneTextView = (TextView) rowView
						.findViewById(R.id.separator_1);
				TextView separatorTwoTextView = (TextView) rowView
						.findViewById(R.id.separator_2);
				TextView openNowTextView = (TextView) rowView
						.findViewById(R.id.isopen);
				TextView distanceTextView = (TextView) rowView
						.findViewById(R.id.distance);
				TextView addressTextView = (TextView) rowView
						.findViewById(R.id.address);
				TextView typeTextView = (TextView) rowView
						.findViewById(R.id.type);

				itemViewHolder.titleView = nameTextView;
				itemViewHolder.ratingView = ratingRatingBar;
				itemViewHolder.priceView = priceTextView;
				itemViewHolder.separatorOneView = separatorOneTextView;
				itemViewHolder.separatorTwoView = separatorTwoTextView;
				itemViewHolder.isOpenView = openNowTextView;
				itemViewHolder.distanceView = distanceTextView;
				itemViewHolder.addressView = addressTextView;
				itemViewHolder.typeView = typeTextView;
				itemViewHolder.thumbnailView = localResultThumb;
				itemViewHolder.reviewCountView = nRatingTextView;

				rowView.setTag(itemViewHolder);

			} else {
				// A row without a holder, such as a recycled first row, is replaced by a new
				// inflation of the normal layout, using the inflater stored by an earlier call.
				if (rowView.getTag() == null) {
					itemViewHolder = new LocalItemViewHolder();

					rowView = inflater.inflate(
							R.layout.yssdk_search_local_item, parent, false);
				} else {
					itemViewHolder = (LocalItemViewHolder) rowView.getTag();
				}

				// loadThumbnail may replace the row's tag with a holder that carries only the
				// thumbnail, so these checks look up any view the holder is missing.
				if (itemViewHolder.thumbnailView == null) {
					itemViewHolder.thumbnailView = (ImageView) rowView
							.findViewById(R.id.local_result_thumb);
				}
				if (itemViewHolder.titleView == null) {
					itemViewHolder.titleView = (TextView) rowView
							.findViewById(R.id.name);
				}
				if (itemViewHolder.ratingView == null) {
					itemViewHolder.ratingView = (RatingView) rowView
							.findViewById(R.id.rating);
				}
				if (itemViewHolder.priceView == null) {
					itemViewHolder.priceView = (TextView) rowView
							.findViewById(R.id.symbolic_price);
				}
				if (itemViewHolder.separatorOneView == null) {
					itemViewHolder.separatorOneView = (TextView) rowView
							.findViewById(R.id.separator_1);
				}
				if (itemViewHolder.separatorTwoView == null) {
					itemViewHolder.separatorTwoView = (TextView) rowView
							.findViewById(R.id.separator_2);
				}
				if (itemViewHolder.isOpenView == null) {
					itemViewHolder.isOpenView = (TextView) rowView
							.findViewById(R.id.isopen);
				}
				if (itemViewHolder.distanceView == null) {
					itemViewHolder.distanceView = (TextView) rowView
							.findViewById(R.id.distance);
				}
				if (itemViewHolder.addressView == null) {
					itemViewHolder.addressView = (TextView) rowView
							.findViewById(R.id.address);
				}
				if (itemViewHolder.typeView == null) {
					itemViewHolder.typeView = (TextView) rowView
							.findViewById(R.id.type);
				}
				if (itemViewHolder.reviewCountView == null) {
					itemViewHolder.reviewCountView = (TextView) rowView
							.findViewById(R.id.nrating);
				}
			}

			if (items != null && items.size() > 0) {
				itemViewHolder.titleView.setText(Html.fromHtml(items
						.get(position).getTitle()));

				String rating = items.get(position).getRating();
				String reviewSourceString = items.get(position)
						.getReviewSource();
				if (!TextUtils.isEmpty(rating)) {
					if ("yelp"
							.equalsIgnoreCase(reviewSourceString)) {
						LocalResultUtils.setYelpRating(
								itemViewHolder.ratingView, rating, context);
					} else if ("yahoo"
							.equalsIgnoreCase(reviewSourceString)) {
						LocalResultUtils.setYahooRating(
								itemViewHolder.ratingView, rating, context);
					}
				}

				String isopen = items.get(position).getIsopen();

				LocalResultUtils.setOpenStatus(
						itemViewHolder.isOpenView, isopen, context);
				itemViewHolder.addressView
						.setText(items.get(position).getAddress());

				itemViewHolder.distanceView.setText(items.get(position)
						.getDistance()
						+ " "
						+ context.getResources().getString(
								R.string.yssdk_local_mi));

				// Unlike the first row, a recycled row may still show an earlier item's price, so
				// the text is cleared when this item has none.
				if (!TextUtils.isEmpty(items.get(position)
						.getSymbolicPrice())) {
					int symnum = Integer.parseInt(items.get(position)
							.getSymbolicPrice());
					itemViewHolder.priceView
							.setText(LocalResultUtils
									.getSymbolicPriceText(symnum));
				} else {
					itemViewHolder.priceView.setText("");
				}

				if(!TextUtils.isEmpty(itemViewHolder.priceView.getText())) {				
					rowView.findViewById(R.id.separator_1).setVisibility(View.VISIBLE);
				} else {
					rowView.findViewById(R.id.separator_1).setVisibility(View.GONE);
				}
				
				if(TextUtils.isEmpty(itemViewHolder.isOpenView.getText())) {
					rowView.findViewById(R.id.isOpenSeparator).setVisibility(View.GONE);
				} else {
					rowView.findViewById(R.id.isOpenSeparator).setVisibility(View.VISIBLE);
				}
				
				itemViewHolder.typeView.setText(items.get(position)
						.getType());

				String nReview = items.get(position)
						.getNumberOfReviews();
				if (nReview != null && reviewSourceString != null) {
					itemViewHolder.reviewCountView
							.setText(nReview
									+ " "
									+ context
											.getResources()
											.getString(R.string.yssdk_local_on)
									+ " "
									+ StringUtil.capitalize(reviewSourceString));
				}

				itemViewHolder.thumbnailView
						.setImageDrawable(context
								.getResources()
								.getDrawable(
										R.drawable.yssdk_local_list_default_icon));

				if (NetworkUtil.shouldLoadImages(context))
				{
					loadThumbnail(itemViewHolder.thumbnailView,
							items.get(position), position, rowView);
				}

			}
		}

		return rowView;
	}

	/**
	 * Reuses the holder on the thumbnail's tag, or a new one, and points it at this item and
	 * position. It then puts the holder on both the row and the thumbnail, so the same holder is
	 * found when the row is recycled. The holder is the listener for the load. An empty photo URL
	 * means no request is made and nothing is counted in the metrics.
	 */
	private void loadThumbnail(ImageView thumbnailView, LocalData item, int position, View rowView) {
		LocalItemViewHolder itemViewHolder = (LocalItemViewHolder) thumbnailView
				.getTag();
		if (itemViewHolder == null) {
			itemViewHolder = new LocalItemViewHolder();
		}
		itemViewHolder.thumbnailView = thumbnailView;
		itemViewHolder.item = item;
		itemViewHolder.position = position;
		rowView.setTag(itemViewHolder);
		itemViewHolder.thumbnailView.setTag(itemViewHolder);

		String url = item.getPhotourl();
		if (!TextUtils.isEmpty(url)) {
			Uri uri = Uri.parse(url);
			this.imageLoader.loadImage(uri, itemViewHolder);
			scrollMetrics.onImageRequested();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		scrollMetrics.stopTracking();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	// Helpers
	public final class LocalItemViewHolder implements IImageLoadListener {

		/**
		 * Views of one row plus the item and position it currently shows; fields are filled by
		 * getView or loadThumbnail and may be null until looked up.
		 */
		ImageView thumbnailView;
		TextView titleView;
		RatingView ratingView;
		TextView priceView;
		TextView separatorOneView;
		TextView separatorTwoView;
		TextView isOpenView;
		TextView distanceView;
		TextView addressView;
		LocalData item;
		TextView typeView;
		TextView reviewCountView;
		int position;
		/**
		 * Each holder loads its own Animation instance from the adapter's context.
		 */
		Animation fadeAnimation = AnimationUtils.loadAnimation(context,
				R.anim.yssdk_image_fade_anim);

		/**
		 * The single-argument callback does nothing; only the URI version below updates the view.
		 */
		@Override
		public void onImageReady(Drawable pDrawable) {
		}

		@Override
		public void onImageReady(Drawable pDrawable, Uri pUri) {
			// Serialises image callbacks that reach the same holder.
			synchronized (this) {

				// A missing URI or drawable leaves the default icon in place.
				if ((pUri == null) || (pDrawable == null)) {
					return;
				}

				// Recycle view and avoid showing different thumbnails
				if (pUri.toString().equalsIgnoreCase(item.getPhotourl())) {
					if (position == 0) { // For 1st item in the list, make
												// round edge corners

						Bitmap inputBitmap = BitmapUtil.drawableToBitmap(pDrawable);
						// The thumbnail size comes from the dimen resources, passed through
						// Utils.convertDpToPixel; the rounding below runs only when both sizes are
						// positive and the drawable converted to a bitmap.
						int thumbWidth = (int) Utils
								.convertDpToPixel(
										context.getResources()
												.getDimension(
														R.dimen.yssdk_local_list_thumb_width),
										context);
						int thumbHeight = (int) Utils
								.convertDpToPixel(
										context.getResources()
												.getDimension(
														R.dimen.yssdk_local_list_thumb_height),
										context);
						Bitmap outputBitmap = null;

						if ((thumbWidth > 0) && (thumbHeight > 0)
								&& (inputBitmap != null)) {
							// create a bitmap for the result
							Bitmap outputBackground = Bitmap.createBitmap(
									thumbWidth, thumbHeight,
									Bitmap.Config.ARGB_8888);

							// set up a canvas for the background
							Canvas canvasBackground = new Canvas(
									outputBackground);

							// calculate scale of the source Bitmap compared to
							// the destination Bitmap
							float resizeRatio = (float) inputBitmap.getWidth()
									/ inputBitmap.getHeight();
							final float dstResizeRatio = (float) thumbWidth
									/ thumbHeight;

							// stretch the source Bitmap to the destination size
							Bitmap secondInputBitmap = Bitmap.createScaledBitmap(
									inputBitmap, thumbWidth,
									thumbHeight, false);

							// Example: a 400x200 source (ratio 2) drawn into a 100x100 thumb
							// (ratio 1) takes this branch. The scale is 100/200 = 0.5, so the
							// scaled width is 200 and left = (100 - 200) / 2 = -50. The image
							// fills the height, is centered, and has 50 pixels cut from each side.
							if (resizeRatio >= dstResizeRatio) {

								if ((thumbWidth != 0) && (thumbHeight != 0)
										&& (inputBitmap != null)) {

									float srcWidth = inputBitmap.getWidth();
									float srcHeight = inputBitmap.getHeight();

									// create a bitmap of the destination size
									// for cropping
									outputBitmap = Bitmap.createBitmap(
											thumbWidth, thumbHeight,
											Bitmap.Config.ARGB_8888);
									Canvas canvas = new Canvas(outputBitmap);

									float scale = 1.0f;
									if (srcHeight != 0.0f) {
										scale = thumbHeight / srcHeight;
									}

									// horizontal offset to draw the bitmap
									// centered
									float left = (thumbWidth - srcWidth * scale) / 2.0f;

									// draw a bitmap scaled and cropped with the
									// same aspect ratio
									Matrix transformation = new Matrix();
									transformation.postTranslate(left, 0);
									// preScale is applied before the translation already in the
									// matrix, so points are scaled first and then shifted by left.
									transformation.preScale(scale, scale);
									Paint paint = new Paint();
									paint.setFilterBitmap(true);
									canvas.drawBitmap(inputBitmap,
											transformation, paint);
								}
							} else {
								// A source narrower than the thumb uses the earlier
								// createScaledBitmap result, stretched to the thumb size without
								// filtering, which changes its aspect ratio.
								outputBitmap = secondInputBitmap;
							}

							// initialize the Canvas object
							Canvas canvas = canvasBackground;

							// initialize the Paint object
							Paint paint = new Paint();
							Rect rect = new Rect(0, 0, thumbWidth, thumbHeight);
							RectF rectF = new RectF(rect);
							int color = 0xff424242;

							// apply the rounded corners
							paint.setAntiAlias(true);
							// Clears the background to transparent so that only the rounded shape
							// is opaque.
							canvas.drawARGB(0, 0, 0, 0);
							paint.setColor(color);

							// Corners have a radius of 10 pixels on both axes.
							canvas.drawRoundRect(rectF, 10, 10, paint);

							// SRC_IN keeps thumbnail pixels only where the rounded rectangle was
							// drawn, which cuts off the corners.
							paint.setXfermode(new PorterDuffXfermode(
									PorterDuff.Mode.SRC_IN));

							// draw the thumbnail inside the rounded shape
							canvas.drawBitmap(outputBitmap, rect, rect, paint);

							// The rounded background, not the cropped bitmap, is what gets shown.
							outputBitmap = outputBackground;
						}

						thumbnailView.setImageBitmap(outputBitmap);
					} else {
						thumbnailView.setImageDrawable(pDrawable);
					}
					this.thumbnailView.startAnimation(this.fadeAnimation);
					// Once the metrics report the load complete, tracking stops and the handler is
					// told that the refresh for this query has finished.
					if (scrollMetrics.isLoadComplete()) {
						scrollMetrics.stopTracking();
						if (listHandler != null) {
							listHandler.onRefreshContentFinished(LocalResultsAdapter.this, searchQuery);
						}
					}
				}

			}
		}
	}

    /**
     * Appends the given non-null items and updates the search query.
     */
    public void appendItems(SearchQuery searchQuery, ArrayList<LocalData> addedItems) {

        // A null list changes nothing, not even the query; null elements inside it are skipped.
        if (addedItems != null) {

            this.searchQuery = searchQuery;

            for (LocalData item : addedItems) {
                if (item != null) {
                    items.add(item);
                }
            }
        }
    }

    public void clearItems() {
        // This also empties the list the caller passed in, and resetting the metrics starts the
        // counts over for the next results.
        items.clear();
        scrollMetrics.reset();
    }

    public SearchQuery getSearchQuery () {
        return this.searchQuery;
    }
}
