/*
 * Feeds coupon pages to a slider, turning each deal in the list into two adapter positions: a
 * full-screen coupon page followed by a zero-height placeholder. Even positions inflate or reuse
 * the coupon layout, bind text, discount and image, size the page to the screen and choose a
 * background gradient from the image's shape. Odd positions build a placeholder whose pre-draw
 * callback marks the preceding deal as shown, so impressions are counted when the slider actually
 * draws it. A click on a coupon page records the click, opens the landing URL and reports it with
 * the feed's publisher id.
 */
package com.evririo.lockscreen.plugins.coupon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ads.DealAd;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.ui.utils.ImageSize;
import com.evririo.lockscreen.ui.utils.ViewUtils;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.ImageViewTarget;
import com.evririo.lockscreen.utils.Typefaces;
import com.handmark.pulltorefresh.library.internal.ViewCompat;
import com.brilerex.plugin.MainWebViewActivity;

import java.util.List;

/**
 * The CouponSliderAdapter provides Views of coupons
 */
public class CouponSliderAdapter extends ArrayAdapter<DealAd> {
    /**
     * {@link LayoutInflater} involved in {@link #getView(int, View, ViewGroup)
     * construct list view item from layout resource }
     */
    private LayoutInflater mInflater = null;
    /**
     * One typeface for the title, description and discount views.
     */
    private final Typefaces typeface = Typefaces.ProximaRegular;
    /**
     * Target page size, used both to measure each coupon page and as the aspect ratio compared in
     * updateGradient.
     */
    private final ImageSize screenSize;
    /**
     * Optional; when set it is appended to the plugin name reported on click.
     */
    private Integer slotId;
    private CouponFeed feed;

    public CouponSliderAdapter(final Context context, final List<DealAd> coupons, ImageSize screenSize, Integer slotId, CouponFeed feed) {
        super(context, 0, coupons);
        this.mInflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.screenSize = screenSize;
        this.slotId = slotId;
        this.feed = feed;
    }

    /**
     * Three coupons give 6 positions: 0, 2, 4 are coupons 0, 1, 2 and 1, 3, 5 their placeholders.
     */
    @Override
    public int getCount() {
        // Each coupon is followed by a placeholder view
        return super.getCount() * 2;
    }

    @Override
    public int getViewTypeCount() {
        // Adds a type for placeholders so a placeholder is never handed back as convertView for a
        // coupon page, or the reverse.
        return super.getViewTypeCount() +1;
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        assert AppUtils.logWithCaller("position=%s", position);

        // Integer division maps both positions of a pair to the same coupon; e.g. 4 and 5 both
        // give index 2.
        if (position % 2 == 0) {
            return createCouponView(position / 2, convertView, parent);
        } else {
            return createPlaceholderView(position / 2, convertView);
        }
    }

    private View createPlaceholderView(final int couponIndex, View convertView) {
        // A new view is built on every call and convertView is ignored; measuring with an exact
        // height of 0 gives it no visible size.
        View view = new View(getContext());
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
        // The listener returns true and is never removed, so onShown runs before each draw pass
        // while the placeholder is attached.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                assert AppUtils.logWithCaller("couponIndex=%s", couponIndex);
                getItem(couponIndex).onShown();
                return true;
            }
        });
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions take the base type for the coupon and odd positions that type plus one,
        // which stays within getViewTypeCount.
        if (position % 2 == 0) {
            return super.getItemViewType(position / 2);
        } else {
            return super.getItemViewType(position / 2) + 1;
        }
    }

    private View createCouponView(final int couponIndex, View convertView, ViewGroup parent) {
        final View root;
        // Reuse is safe only because getItemViewType gives placeholders their own type, so a
        // recycled view here always has the coupon layout.
        if (convertView == null) {
            View inflate = mInflater.inflate(R.layout.coupon_slider_layout, parent, false);
            root = inflate;
        } else {
            root = convertView;
        }
        final DealAd deal = getItem(couponIndex);

        final TextView title = (TextView) root.findViewById(R.id.cp_coupon_name);
        final TextView description = (TextView) root.findViewById(R.id.cp_coupon_description);
        final TextView discount = (TextView) root.findViewById(R.id.cp_coupon_discounts);
        final ImageView couponImage = (ImageView) root.findViewById(R.id.cp_content);

        title.setTypeface(typeface.getInstance(getContext()));
        description.setTypeface(typeface.getInstance(getContext()));
        discount.setTypeface(typeface.getInstance(getContext()));

        title.setText(deal.getTitle());
        description.setText(deal.getPromotion());
        // Loads the image asynchronously; when the bitmap arrives, the gradient is chosen again
        // from the real image size.
        ViewUtils.setBitmapWithLoading(
                couponImage,
                BitmapResolver.getInstance().resolveBitmapFromSource(deal.getImageUrl().toString(),
                        BitmapResolver.FetchMode.ASYNCHRONOUS, null,
                        new ImageViewTarget(couponImage) {
                            @Override
                            protected void onBitmapLoaded(Bitmap bitmap,
                                                          ImageView targetImageView) {
                                super.onBitmapLoaded(bitmap, targetImageView);
                                updateGradient(targetImageView, root);
                            }
                        }));

        final String discountText = deal.getDiscount();
        // Hides values made only of zeros and dots, such as "0" or "0.00", while "10" or "0.5" are
        // shown with the discount suffix.
        if (!TextUtils.isEmpty(discountText) && !discountText.matches("[0.]+")) {
            discount.setText(discountText + getContext().getString(R.string.coupons_plugin_discount_text));
            discount.setVisibility(View.VISIBLE);
        } else {
            // Don't show zero discount values
            discount.setVisibility(View.GONE);
        }

        // OnClick opens the deal's landing URL, in the in-app browser unless the deal is external
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Context context = getContext();
                // Shown and clicked are both recorded before the network check, so they count even
                // when the page is not opened.
                deal.onShown();
                deal.onClicked();

                if (!ConnectionStateListener.getInstance().isNetworkAllowed()) {
                    Toast.makeText(context,
                            context.getString(R.string.connection_state_no_network), Toast.LENGTH_SHORT).show();
                    return;
                }

                final Intent intent = new Intent(Intent.ACTION_VIEW, deal.getLandingUrl())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra(
                                context.getResources().getString(R.string.msg_action_url_param_name),
                                deal.getLandingUrl().toString()
                        );

                // External deals keep the bare ACTION_VIEW intent for the system to resolve;
                // others go explicitly to the in-app web view with this class name as sender.
                if (!deal.isExternal()) {
                    intent.putExtra(
                            context.getResources().getString(R.string.in_app_browser_sender_param_name),
                            CouponsPlugin.class.getSimpleName()
                    );
                    intent.setClass(context, MainWebViewActivity.class);
                }

                context.startActivity(intent);

                // e.g. slot 2 gives "CouponsPlugin2"; a null slot gives just "CouponsPlugin".
                final String plugin = CouponsPlugin.class.getSimpleName() + (slotId != null ? slotId : "");
                final String publisherId = feed.getPublisherId();
                GA.getInstance(context).reportPluginClick(plugin, publisherId,
                        deal.getLandingUrl().toString());
            }
        });

        layoutFullScreen(root);
        // Runs at once with whatever drawable the image view holds now; the image callback runs it
        // again after loading.
        updateGradient(couponImage, root);

        return root;
    }

    private void updateGradient(ImageView couponImage, final View root) {
        final Drawable drawable = couponImage.getDrawable();
        int gradientBackground;

        // Compares image height/width with screen height/width; e.g. on a 1080x1920 screen (1.78)
        // a 600x400 image (0.67) gets the vertical gradient. No drawable or zero width falls back
        // to horizontal.
        if (drawable == null || drawable.getIntrinsicWidth() == 0 || (float) drawable
                .getIntrinsicHeight() /
                drawable.getIntrinsicWidth() >= (float) screenSize.height / screenSize.width) {
            gradientBackground = R.drawable.background_gradient_hor;
        } else {
            gradientBackground = R.drawable.background_gradient_ver;
        }
        ViewCompat.setBackground(root, getContext().getResources()
                .getDrawable(gradientBackground));
    }

    private void layoutFullScreen(final View itemView) {
        itemView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Width is fixed to the screen width and height is capped at the screen height; layout
        // then places the page at the origin with its measured size.
        itemView.measure(
                View.MeasureSpec.makeMeasureSpec(screenSize.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screenSize.height,
                        View.MeasureSpec.AT_MOST));
        itemView.layout(0, 0, itemView.getMeasuredWidth(), itemView.getMeasuredHeight());
    }
}
