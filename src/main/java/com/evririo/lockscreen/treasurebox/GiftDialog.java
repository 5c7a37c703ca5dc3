/*
 * Shows a gift's promotion image in a dialog with no title and sends a tap on it to the gift's
 * click intent. onCreate builds the image view and asks Picasso to load the image into the dialog
 * itself. As the Picasso Target, the dialog fills the view in onBitmapLoaded. A tap runs an
 * optional extra listener, then either opens a lock-screen plugin or starts the intent, and
 * finally dismisses the dialog and reports the click to analytics.
 */
package com.evririo.lockscreen.treasurebox;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.ui.sliderPlugin.AnimatedImageView;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class GiftDialog extends Dialog implements View.OnClickListener, Target {

    private AnimatedImageView imageView;
    private Gift gift;
    private android.view.View.OnClickListener userClickListener;

    /**
     * Create new Dialog object
     * @param context
     * @param gift the gift object to show in the dialog
     */
    GiftDialog(Context context, Gift gift) {
        super(context, R.style.Theme_GiftViewDialog);
        this.gift = gift;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The system-alert window type lets the dialog appear above other windows rather than only
        // inside an activity. Touches outside the image do not dismiss it.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        setCanceledOnTouchOutside(false);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The view must exist before the load starts, because Picasso may call onBitmapLoaded
        // synchronously from its memory cache, and that callback writes into imageView.
        imageView = new AnimatedImageView(getContext());
    

        BitmapResolver.getInstance()
                .getPicasso()
                .load(gift.getPromotionImage())
                .into(this);
        
        imageView.setOnClickListener(this);
        setContentView(imageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View v) {
        if (userClickListener != null) {
            userClickListener.onClick(v);
        }
        Intent intent = gift.getClickIntent();
        if ("startdrawer".equalsIgnoreCase(intent.getData().getScheme())) {
            String pluginId = intent.getData().getHost();
            ILockScreenPlugin plugin = PluginsController.getDefaultInstance().getPluginById(pluginId);
            LockerActivity.getCurrentActivity().openPluginById(plugin.getPluginId());
        } else {
            getContext().startActivity(intent);
        }
        dismiss();
        GA.getInstance(getContext()).reportGiftAction(gift.getName(), GA.GiftAction.CLICK_OPENED);
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {
        
    }
    
    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
       // Marking the bitmap as xhigh (320 dpi) makes it scale to the screen density when drawn,
       // for example 1.5 times on a 480 dpi display.
       bitmap.setDensity(DisplayMetrics.DENSITY_XHIGH);
        
        imageView.setImageBitmap(bitmap);
    }
    
    @Override
    public void onPrepareLoad(Drawable drawable) {
        
    }

}
