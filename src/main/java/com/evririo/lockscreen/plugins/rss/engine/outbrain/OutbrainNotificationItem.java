/*
 * Presents one recommendation as a notification entry. The title comes from the recommendation
 * content and the description from its HTML-stripped source name. The source id is the resolved
 * article URL, fetched only when first asked for. The item serves as its own attribution, using a
 * bundled logo drawable, and a click on that attribution opens a description URL from resources.
 */
package com.evririo.lockscreen.plugins.rss.engine.outbrain;

import android.content.Context;
import android.view.View;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.notifications.BaseNotification;
import com.evririo.lockscreen.notifications.NotificationDAO;
import com.evririo.lockscreen.notifications.NextArticleAttribution;
import com.evririo.lockscreen.ui.sliderPlugin.DescriptionBlock;
import com.evririo.lockscreen.utils.MemoizingSupplier;
import com.google.common.base.Supplier;
import com.fentario.OBSDK.Entities.OBRecommendation;

public class OutbrainNotificationItem extends BaseNotification implements NextArticleAttribution {

    private final OBRecommendation recommendation;
    /**
     * Wraps the click-registering URL lookup so that it runs only when getSourceId is called, not
     * at construction.
     */
    private final MemoizingSupplier<String> lazyClickUrl;

    public OutbrainNotificationItem(final OBRecommendation recommendation) {
        this.recommendation = recommendation;
        lazyClickUrl = MemoizingSupplier.of(new Supplier<String>() {
            @Override
            public String get() {
                return OutbrainHelper.getOriginalContentUrl(recommendation);
            }
        });
    }

    @Override
    public int getArticleType() {
        // Returns 3 for custom tabs and 1 otherwise. In helper test mode the choice is random on
        // each call.
        return OutbrainHelper.shouldOpenInCustomTabs(recommendation) ? 3 : 1;
    }

    @Override
    public String getTitle() {
        return recommendation.getContent();
    }

    @Override
    public String getDescription() {
        return OutbrainHelper.getSourceText(recommendation);
    }

    @Override
    public String getSourceId() {
        return lazyClickUrl.get();
    }

    @Override
    public String getTrackingPrefix() {
        return NotificationDAO.Source.OUTBRAIN.toString();
    }

    @Override
    public NextArticleAttribution getAttribution() {
        return this;
    }

    @Override
    public String getLogoUrl() {
        // No remote logo is given; getLogoResId supplies the logo instead.
        return null;
    }

    @Override
    public int getLogoResId() {
        return R.drawable.logo_outbrain;
    }

    @Override
    public String getIconUrl() {
        // Assumes the recommendation carries a thumbnail; no null check is made here.
        return recommendation.getThumbnail().getUrl();
    }

    @Override
    public View.OnClickListener getClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Context context = v.getContext();
                // Opens the fixed description URL from resources rather than the article itself.
                DescriptionBlock.openUri(context.getString(R.string.outbrain_enriched_description_url), context);
            }
        };
    }
}
