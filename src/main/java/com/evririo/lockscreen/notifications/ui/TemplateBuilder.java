/*
 * Base for the notification templates: Template maps each enum constant to a concrete builder. A
 * caller configures the builder through chained setters (bitmap, touch listener, plugin id) before
 * bindView runs the subclass's buildView and keeps the resulting view. Subclasses assemble layouts
 * from the protected helpers, which read shared state. bindTexts stores the title and description
 * that findTitleView and applyTitle use, bitmap feeds the image helpers, and touchListener is
 * attached to the open and close targets. The base also picks the primary and secondary animations
 * and computes the block height that templates size their views to.
 */
package com.evririo.lockscreen.notifications.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.notifications.AbstractNotification;
import com.evririo.lockscreen.notifications.AbstractNotification.NotificationDetails;
import com.evririo.lockscreen.notifications.OutbrainNotification.OutbrainTemplateData;
import com.evririo.lockscreen.notifications.animation.DecelerateAnimation;
import com.evririo.lockscreen.notifications.animation.NotificationAnimation;
import com.evririo.lockscreen.notifications.animation.OvershootAnimation;
import com.evririo.lockscreen.plugins.AbstractPlugin;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.plugins.rss.feedAbstract.TruncatedTextView;
import com.evririo.lockscreen.ui.sliderPlugin.DescriptionBlock;
import com.evririo.lockscreen.ui.sliderPlugin.SliderChild;
import com.evririo.lockscreen.ui.sliderPlugin.SliderPanel;
import com.evririo.lockscreen.ui.touchHandling.ClickListener;
import com.evririo.lockscreen.ui.viewWithTouch.ChildImageView;
import com.evririo.lockscreen.ui.viewWithTouch.ChildRelativeLayout;
import com.evririo.lockscreen.utils.CustomTypefaceSpan;
import com.evririo.lockscreen.utils.KeepClass;
import com.evririo.lockscreen.utils.MemoizingSupplier;
import com.evririo.lockscreen.utils.Typefaces;
import com.google.common.base.Supplier;

import java.util.ArrayList;
import java.util.List;

public abstract class TemplateBuilder {
    /**
     * Each constant overrides createTemplateBuilder, so adding a layout means adding a constant
     * with its own override; TEMPLATE_F and TEMPLATE_G map to the extended C and D builders.
     */
    public enum Template implements KeepClass {
        TEMPLATE_A {
            @Override
            public TemplateBuilder createTemplateBuilder(Context context) {
                return new TemplateA(context);
            }
        },
        TEMPLATE_B {
            @Override
            public TemplateBuilder createTemplateBuilder(Context context) {
                return new LayoutBTemplateBuilder(context);
            }
        },
        TEMPLATE_C {
            @Override
            public TemplateBuilder createTemplateBuilder(Context context) {
                return new LayoutCTemplateBuilder(context);
            }
        },
        TEMPLATE_D {
            @Override
            public TemplateBuilder createTemplateBuilder(Context context) {
                return new LayoutDTemplateBuilder(context);
            }
        },
        TEMPLATE_E {
            @Override
            public TemplateBuilder createTemplateBuilder(Context context) {
                return new LayoutETemplateBuilder(context);
            }
        },
        TEMPLATE_F {
            @Override
            public TemplateBuilder createTemplateBuilder(Context context) {
                return new LayoutCExtendedTemplateBuilder(context);
            }
        },
        TEMPLATE_G {
            @Override
            public TemplateBuilder createTemplateBuilder(Context context) {
                return new LayoutDExtendedTemplateBuilder(context);
            }
        },
        TEMPLATE_H {
            @Override
            public TemplateBuilder createTemplateBuilder(Context context) {
                return new LayoutHTemplateBuilder(context);
            }
        },
        TEMPLATE_I {
            @Override
            public TemplateBuilder createTemplateBuilder(Context context) {
                return new LayoutITemplateBuilder(context);
            }

        },TEMPLATE_J {
            @Override
            public TemplateBuilder createTemplateBuilder(Context context) {
                return new LayoutJTemplateBuilder(context);
            }
        };

        protected abstract TemplateBuilder createTemplateBuilder(Context context);
    }

    protected final Context mContext;
    protected final Typefaces mMediumTypeface;
    private final Typefaces mLightTypeface;
    private String mTitle;
    private String mDescription;
    protected Bitmap bitmap;
    protected ClickListener<View> touchListener;
    protected List<NotificationAnimation> primaryHandlers = new ArrayList<NotificationAnimation>();
    protected List<NotificationAnimation> secondaryHandlers = new ArrayList<NotificationAnimation>();
    protected View mView;
    private String pluginId;

    /**
     * Delegates to the enum constant's factory, and each call returns a new builder.
     */
    public static TemplateBuilder create(Template template, Context context) {
        return template.createTemplateBuilder(context);
    }

    public View bindView(NotificationDetails details) {
        // Stores the view in mView, replacing any view from an earlier bind.
        mView = buildView(details);
        return mView;
    }

    public View bindView(OutbrainTemplateData details) {
        mView = buildView(details);
        return mView;
    }

    protected void bindAttribution(View container, OutbrainTemplateData details) {
        // The container is shown first, and the promoted label is then shown only for paid
        // content.
        container.setVisibility(View.VISIBLE);
        TextView author = (TextView) container.findViewById(R.id.attribution_author);
        author.setText(details.getSourceName());
        ChildImageView logo = (ChildImageView) container.findViewById(R.id.attribution_logo);
        // The logo reacts through its own gesture controller and listener, not the shared
        // touchListener.
        logo.getGestureController().setClickListener(createAttributionClickListener());
        View promoted = container.findViewById(R.id.attribution_promoted);
        promoted.setVisibility(details.isPaid() ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the description page of the enriched content when the attribution logo is clicked.
     */
    @NonNull
    protected ClickListener<View> createAttributionClickListener() {
        return new ClickListener<View>() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // Resolves the description URL from resources and opens it via DescriptionBlock
                // with the clicked view's context.
                DescriptionBlock.openUri(context.getString(R.string.outbrain_enriched_description_url), context);
            }
        };
    }

    public TemplateBuilder(Context context) {
        mContext = context;
        // Every template uses the Whitney medium face for titles and the light face for
        // description spans.
        mMediumTypeface = Typefaces.WhitneyMedium;
        mLightTypeface = Typefaces.WhitneyLight;
        // Each list starts with one variant, so pickRandom returns these instances unless a
        // subclass adds more.
        primaryHandlers.add(new OvershootAnimation());
        secondaryHandlers.add(new DecelerateAnimation());
    }

    public NotificationAnimation selectPrimary(AbstractNotification notification) {
        return pickRandom(primaryHandlers, notification);
    }

    public NotificationAnimation selectSecondary(AbstractNotification notification) {
        return pickRandom(secondaryHandlers, notification);
    }

    private NotificationAnimation pickRandom(List<NotificationAnimation> variants, AbstractNotification notification) {
        if (variants == null || variants.isEmpty()) {
            return null;
        }
        // With a single variant, any long value % 1 is 0, so the index is 0; more variants spread
        // the choice over nanoTime.
        int index = (int)(System.nanoTime() % variants.size());
        NotificationAnimation chosen = variants.get(index);
        // The chosen instance belongs to the builder and is re-bound to each notification it is
        // picked for.
        chosen.setNotification(notification);
        return chosen;
    }

    public abstract View buildView(NotificationDetails details);

    protected abstract View buildView(OutbrainTemplateData details);

    /**
     * Read by findStarterIcon, which shows the generic icon when no plugin is found for this id.
     */
    public TemplateBuilder setPluginId(String pluginId) {
        this.pluginId = pluginId;
        return this;
    }

    protected void bindTexts(NotificationDetails details) {
        // Null texts become empty strings, which lets applyTitle test mDescription.isEmpty()
        // without a null check.
        mTitle = com.google.common.base.Strings.nullToEmpty(details.getTitle());
        mDescription = com.google.common.base.Strings.nullToEmpty(details.getDescription());
    }

    /**
     * fitImage requires the bitmap, and findImageView and createView-style helpers use it as set;
     * setters return this so calls can be chained before bindView.
     */
    public TemplateBuilder setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public TemplateBuilder setTouchListener(ClickListener<View> listener) {
        touchListener = listener;
        return this;
    }

    protected void showPlayIcon(View view) {
        View playIcon = view.findViewById(R.id.play_icon);
        playIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Needs bitmap to be set. If the image is wider than the view's aspect, scale is
     * height/heightImage and dx centres it. For a 100x100 view and a 200x100 image, scale is 1 and
     * dx is -50. Otherwise the image width is fitted to the view width and the image is anchored
     * at the top: a 100x100 image in a 200x100 view scales by 2.
     */
    protected void fitImage(ImageView view, float width, float height) {
        float widthImage = bitmap.getWidth();
        float heightImage = bitmap.getHeight();

        // The view's own matrix is reused: setScale replaces its previous scale and translation,
        // and postTranslate then shifts it horizontally only.
        Matrix matrix = view.getImageMatrix();
        view.setScaleType(ImageView.ScaleType.MATRIX);

        float dx = 0F;
        final float scale;
        // Cross-multiplying compares the image aspect ratio with the view's without dividing.
        if (widthImage * height > width * heightImage) {
            //wide rectangle, zoom image
            scale = height/heightImage;
            dx = (width - widthImage * scale) * 0.5f;
        } else {
            //high rectangle
            scale = width/widthImage;
        }
        // In the tall case dx stays 0, so the image is pinned to the top; e.g. a 50x200 image in a
        // 100x100 view scales by 2 to 100x400, and its lower 300 px fall outside the view.
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, 0);
        view.setImageMatrix(matrix);
    }

    public boolean handleSwipe(View root, int panel[], SliderChild clickedChild, SliderPanel slider) {
        // The default leaves swipe handling to the caller; templates such as TemplateA override it
        // to reposition their view.
        return false; // Swipe not processed
    }

    /**
     * Held per builder instance in a MemoizingSupplier and read through getBlockHeight.
     */
    private final MemoizingSupplier<Float> dimensions = MemoizingSupplier.of(new Supplier<Float>() {
        @Override
        public Float get() {
            return computeDimension();
        }

        Float computeDimension(){
            float height = mContext.getResources().getDrawable(R.drawable.add_new_plugin_icon).getIntrinsicHeight();
            TypedValue mScale = new TypedValue();
            // The true flag resolves resource references, so the stored float is the final value.
            mContext.getResources().getValue(R.dimen.draggable_block_scale, mScale, true);
            // Intrinsic icon height times the scale, minus 1.5 dp in pixels; e.g. height 96, scale
            // 0.5 and density 2 give 48 - 3 = 45.
            return (float) (height * mScale.getFloat() - mContext.getResources().getDisplayMetrics().density * 1.5);
        }
    });

    public float getBlockHeight() {
        return dimensions.get();
    }

    protected TextView findTitleView(View view) {
        TextView title = (TextView) view.findViewById(R.id.notification_title);
        title.setTypeface(mMediumTypeface.getInstance(mContext));
        title.setText(mTitle);
        return title;
    }

    protected ImageView findImageView(View view) {
        ImageView imageView = (ImageView) view.findViewById(R.id.notification_image);
        imageView.setImageBitmap(bitmap);
        return imageView;
    }

    /**
     * The open area and the close button share touchListener, so one listener handles clicks on
     * both targets.
     */
    protected ChildRelativeLayout findOpenContainer(View view) {
        ChildRelativeLayout container = (ChildRelativeLayout) view.findViewById(R.id.open_notification_id);
        container.getGestureController().setClickListener(touchListener);
        return container;
    }

    protected ChildImageView findCloseButton(View view) {
        ChildImageView imageView = (ChildImageView) view.findViewById(R.id.close_notification_id);
        imageView.getGestureController().setClickListener(touchListener);
        return imageView;
    }

    protected ImageView findStarterIcon(View view) {
        ImageView imageView = (ImageView)view.findViewById(R.id.starter_icon);
        AbstractPlugin plugin = (AbstractPlugin) PluginsController.getDefaultInstance().getPluginById(pluginId);
        if (plugin != null) {
            // A new drawable from the constant state gives this view its own instance instead of
            // the plugin's icon object.
            imageView.setImageDrawable(plugin.getSliderIconCollapsed().getConstantState()
                    .newDrawable(mContext.getResources()));
        } else {
            imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.start_generic_icon));
        }
        return imageView;
    }

    protected void applyTitle(TextView titleView, float authorFontSizePx) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // E.g. title "News" and description "Today" give "News - Today" with the span over
        // positions 7 to 12; an empty description leaves the plain title.
        builder.append(mTitle);
        if (!mDescription.isEmpty()) {
            builder.append(" - ");
            int pos = builder.length();
            builder.append(mDescription);
            // The description part gets a CustomTypefaceSpan built with the light typeface and the
            // given pixel size.
            builder.setSpan(new CustomTypefaceSpan("", authorFontSizePx, mLightTypeface), pos, builder.length(), 256);
        }

        titleView.setText(builder, TextView.BufferType.SPANNABLE);
    }

    /**
     * hideAuthor, hidePromoted and hideLogo each hide one attribution child of the given view, for
     * templates that show only part of the attribution.
     */
    protected void hideAuthor(View view) {
        TruncatedTextView textView = (TruncatedTextView) view.findViewById(R.id.attribution_author);
        textView.setVisibility(View.GONE);
    }

    protected void hidePromoted(View view) {
        TruncatedTextView textView = (TruncatedTextView) view.findViewById(R.id.attribution_promoted);
        textView.setVisibility(View.GONE);
    }

    protected void hideLogo(View view) {
        ChildImageView imageView = (ChildImageView) view.findViewById(R.id.attribution_logo);
        imageView.setVisibility(View.GONE);
    }

}
