/*
 * Builds a horizontal strip of theme thumbnails through an async task and attaches it to a parent
 * view. loadThemes first publishes local themes from the theme manager, newest timestamp first and
 * capped by a preference. It then publishes stored promotions sorted by their order.
 * onProgressUpdate turns each batch into views inside a container inflated in the constructor, and
 * onPostExecute swaps that container into the parent. A ThemeLoadingListener hears when loading
 * starts, when it ends or is cancelled, and when the result is shown.
 */
package com.evririo.lockscreen.theme;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ui.utils.CT_AsyncTask;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.ImageViewTarget;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.Typefaces;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Responsible for background loading of themes
 *
 */
public final class ThemeLoader extends CT_AsyncTask<Void, SelectableTheme, Void> {
    /**
     * Static, so every new loader overwrites the cap for all instances. It is read from a
     * preference, with the max_displayed_themes_from_device integer resource as the fallback.
     */
    private static int maxLocalThemes;

    private Typefaces typeface;
    private Context context;
    /**
     * Insert position inside themeContainer for the next thumbnail. addThumbnails moves it within
     * a batch and resets it between batches.
     */
    private int thumbnailIndex = 0;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;
    private LinearLayout.LayoutParams thumbnailLayoutParams;
    private ViewGroup parent;
    private ThemeLoadingListener loadingListener;
    /**
     * Inflated once, filled batch by batch, and added to parent only in showLoadedThemes.
     */
    private ViewGroup themeContainer;

    public ThemeLoader(final Context aContext,final ViewGroup parent, final View.OnClickListener clickListener,
            final ThemeLoadingListener aLoadingListener) {
        super();
        context = aContext;
        this.clickListener = clickListener;
        this.parent = parent;
        loadingListener = aLoadingListener;
        maxLocalThemes = PreferenceManager.getDefaultSharedPreferences(context).getInt("theme_promotion_num_of_local_themes_to_display",
                context.getResources().getInteger(R.integer.max_displayed_themes_from_device));
        typeface = Typefaces.WhitneyLight;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Landscape swaps the thumbnail dimens, using height as width. With preload on external
        // storage the thumbnail is square instead: the height dimen on both sides in landscape,
        // the width dimen on both sides in portrait.
        if(Application.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            if (AppUtils.isPreloadOnExternalStorage()) {
                thumbnailLayoutParams = new LinearLayout.LayoutParams(
                        parent.getResources().getDimensionPixelSize(R.dimen.sm_theme_thumbnail_height),
                        parent.getResources().getDimensionPixelSize(R.dimen.sm_theme_thumbnail_height));
            } else {
                thumbnailLayoutParams = new LinearLayout.LayoutParams(
                parent.getResources().getDimensionPixelSize(R.dimen.sm_theme_thumbnail_height),
                parent.getResources().getDimensionPixelSize(R.dimen.sm_theme_thumbnail_width));
            }
        }
        else
        {
            if (AppUtils.isPreloadOnExternalStorage()) {
                thumbnailLayoutParams = new LinearLayout.LayoutParams(
                        parent.getResources().getDimensionPixelSize(R.dimen.sm_theme_thumbnail_width),
                        parent.getResources().getDimensionPixelSize(R.dimen.sm_theme_thumbnail_width));
            } else {
                thumbnailLayoutParams = new LinearLayout.LayoutParams(
                parent.getResources().getDimensionPixelSize(R.dimen.sm_theme_thumbnail_width),
                parent.getResources().getDimensionPixelSize(R.dimen.sm_theme_thumbnail_height));
            }
        }
        // attachToRoot is false, so parent only supplies layout params and nothing appears in it
        // until showLoadedThemes adds the container.
        themeContainer = (ViewGroup) inflater.inflate(R.layout.customization_prefs_horizontal_list_layout, parent, false);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The listener hears onStartLoading before any background work starts.
        loadingListener.onStartLoading();
    }

    @Override
    protected Void doInBackground(final Void... params) {
        return loadThemes(params);
    }

    /**
     * Local themes and promotions are published as two separate batches, so the first batch can be
     * drawn before promotions are read from the database. A null or empty list publishes nothing.
     */
    protected Void loadThemes(final Void... params) {
        try {
            final List<SelectableTheme> themes = loadLocalThemes();
            if (themes != null && themes.size() != 0) {
                final SelectableTheme[] dry = new SelectableTheme[0];
                // The sorted local list is cut to at most maxLocalThemes. For example, 7 themes
                // with a cap of 4 publish only the first 4. The zero-length array only tells
                // toArray the element type, and toArray allocates one of the right size.
                publishProgress(themes.subList(0, Math.min(themes.size(), maxLocalThemes)).toArray(dry));
            }
            final List<SelectableTheme> promotions = loadPromotions();
            if (promotions != null && promotions.size() != 0) {
                final SelectableTheme[] dry = new SelectableTheme[0];
                Collections.sort(promotions, new PromotionTheme.OrderComparator());
                publishProgress(promotions.toArray(dry));
            }
            // The promotion list is stored as the container's tag, even when it is empty.
            themeContainer.setTag(promotions);
        } catch (Error t) {
            // catch errors as well!
            Logger.w("ThemeLoader", "Problem fetching thumnails: "  + t.getMessage(), t);
        } finally {
            // Runs whether loading completed, threw an Error or threw an exception, so this path
            // always reports onLoaded.
            loadingListener.onLoaded();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(final SelectableTheme... values) {
        addThumbnails(values);

    }

    /**
     * Inserts each thumbnail at thumbnailIndex, stopping early if the task was cancelled. A null
     * or empty batch returns before the index changes.
     */
    protected void addThumbnails(final SelectableTheme...theThemes) {
        if (theThemes == null || theThemes.length == 0) {
            return;
        }
        for (final SelectableTheme theme : theThemes) {
            //Stop adding thumbnails if the loader was cancelled
            if (isCancelled()) {
                break;
            }
            final View v = createThumbnailView(theme, themeContainer);
            themeContainer.addView(v, thumbnailIndex, thumbnailLayoutParams);
            if (AppUtils.isPreloadOnExternalStorage()) {
                ((ImageView) v).setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            thumbnailIndex++;
        }
        // Both batches are non-empty by this point, so the index is reset to 1. Example: local
        // themes A, B and C go to positions 0, 1 and 2. The index then becomes 1, so promotions P
        // and Q land at positions 1 and 2, and the final order is A, P, Q, B, C.
        thumbnailIndex = theThemes.length == 0 ? 0 : 1;

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Logger.debug("ThemeLoader", "onCancelled!!!");
        // Cancellation also reports onLoaded, so the listener learns that loading ended on this
        // path as well.
        loadingListener.onLoaded();
    }

    /**
     * Wraps each stored promotion as a PromotionTheme. An empty table gives an empty, non-null
     * list.
     */
    private List<SelectableTheme> loadPromotions() {
        List<SelectableTheme> promotions = new ArrayList<SelectableTheme>();
        final List<ThemePromotion> list = PromotionStore.getInstance(context).loadPromotions(context);
        for (ThemePromotion promotion : list) {
            promotions.add(new PromotionTheme(promotion));
        }

        return promotions;
    }

    @Override
    protected void onPostExecute(final Void result) {
        showLoadedThemes(result);
    }

    protected void showLoadedThemes(final Void result) {
        Logger.debug("ThemeLoader", "onPostExecute - started");
        // Removes any existing children first, so the container becomes the parent's only child.
        // The listener then gets onStopped followed by onError.
        if (parent.getChildCount() > 0) {
            parent.removeAllViews();
        }
        parent.addView(themeContainer);
        loadingListener.onStopped();
        loadingListener.onError();
        Logger.debug("ThemeLoader", "onPostExecute - Add More added"); 
        
        
    }

    /**
     * A null theme yields the add-more-themes tile, whose slim_theme_tag_key tag is null. A real
     * theme is stored under that key, which lets the shared click listener tell the two apart.
     */
    private View createThumbnailView(final SelectableTheme theme, final ViewGroup parent) {
        ImageView thumbnail;
        View res;
        if (theme == null) {
            res = inflater.inflate(R.layout.sm_menu_theme_add, parent, false);
            TextView addTxt = (TextView) res.findViewById(R.id.add_more_themes_text_view_id);
            addTxt.setTypeface(typeface.getInstance(context));
            if(AppUtils.isPreloadOnExternalStorage()) {
                addTxt.setTextColor(Color.BLACK);
            }
            res.setTag(R.id.slim_theme_tag_key, null);
            res.setOnClickListener(clickListener);
        } else {
            res = inflater.inflate(R.layout.sm_menu_theme_image, parent, false);
            res.setTag(R.id.slim_theme_tag_key, theme);
            res.setOnClickListener(clickListener);
            thumbnail = (ImageView) res;

            // The target's callbacks make the view visible once a bitmap arrives, and set it to
            // GONE if loading fails.
            final Drawable thumb = theme.loadThumbnail(new ImageViewTarget(thumbnail) {
                @Override
                protected void onBitmapLoaded(Bitmap bitmap, ImageView targetView) {
                    super.onBitmapLoaded(bitmap, targetView);
                    thumbnail.setVisibility(View.VISIBLE);
                    Logger.debug("ThemeLoader", "onSuccessAfterValidation");
                }

                @Override
                protected void onFailedView(ImageView targetView) {
                    Logger.debug("ThemeLoader", "onFailedAfterValidation");
                    targetView.setVisibility(View.GONE);
                }
            });

            // A drawable returned directly is shown at once. Otherwise a gray color resource fills
            // the view as a placeholder until a target callback fires.
            if (thumb != null) {
                thumbnail.setImageDrawable(thumb);
                thumbnail.setVisibility(View.VISIBLE);
            } else {
                //set default thumbnail image
                final int color = android.R.color.darker_gray;
                thumbnail.setImageResource(color);
            }
        }

        // Each view is measured with EXACTLY specs from the thumbnail dimens, swapped in landscape
        // to match the constructor's layout params.
        if(Application.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            res.measure(
                    MeasureSpec.makeMeasureSpec(res.getResources().getDimensionPixelSize(R.dimen.sm_theme_thumbnail_height), MeasureSpec.EXACTLY)
                    , MeasureSpec.makeMeasureSpec(res.getResources().getDimensionPixelSize(R.dimen.sm_theme_thumbnail_width), MeasureSpec.EXACTLY)
            );
        }
        else
        {
            res.measure(
                    MeasureSpec.makeMeasureSpec(res.getResources().getDimensionPixelSize(R.dimen.sm_theme_thumbnail_width), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(res.getResources().getDimensionPixelSize(R.dimen.sm_theme_thumbnail_height), MeasureSpec.EXACTLY)
            );
        }
            
        return res;
    }

    private List<SelectableTheme> loadLocalThemes() {
        // Copies the themes into a mutable ArrayList, sorted by createThemeComparator, so that
        // loadThemes can take a subList of it.
        final ArrayList<SelectableTheme> allThemes = Lists.newArrayList(Application.getInstance().getThemeManager().getAllThemes(createThemeComparator(context)));
        Logger.debug("ThemeLoader", "allThemes: " + allThemes);
        return allThemes;
    }


    /**
     * Newest timestamp first; themes never stamped read as 0 and sort last. Ties fall back to the
     * higher getOrder first. E.g. timestamps 200 and 100 put the 200 theme first.
     */
    private static Comparator<SelectableTheme> createThemeComparator(final Context context) {
        Comparator<SelectableTheme> comparator = new Comparator<SelectableTheme>() {
            private ThemeTimeKeeper timeKeeper = ThemeTimeKeeper.getInstance();

            @Override
            public int compare(SelectableTheme lhs, SelectableTheme rhs) {
                final long timestampLHS = timeKeeper.getTimestamp(context, lhs.getPackageName());
                final long timestampRHS = timeKeeper.getTimestamp(context, rhs.getPackageName());
                final long order1 = lhs.getOrder();
                final long order2 = rhs.getOrder();

                // rhs is passed before lhs for both keys, which gives descending order. For
                // example, equal timestamps with orders 3 and 5 put the order-5 theme first.
                return ComparisonChain.start()
                        .compare(timestampRHS, timestampLHS)
                        .compare(order2, order1)
                        .result();
            }
        };
        return comparator;
    }
}
