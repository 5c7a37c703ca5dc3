package com.evririo.lockscreen.ui;

import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.ui.sliderPlugin.SliderChild;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.widgets.WidgetManager;

/**
 * This class is responsible for positioning overlay image (like overlay images
 * for sliding/sticky plugins).
 * 
 */
public class OverlayPositioner {
    
    private static final String TAG = OverlayPositioner.class.getSimpleName();
    private DrawController drawController;
    private LockerRing ring;
    private WidgetManager widgetManager;
    private SettingsIcon settingsBounds;
    private static OverlayPositioner instance;
    
    private OverlayPositioner(DrawController drawController, LockerRing ring,
            WidgetManager widgetManager, SettingsIcon settingsBounds) {
        
        this.drawController = drawController;
        this.ring = ring;
        this.widgetManager = widgetManager;
        this.settingsBounds = settingsBounds;
    }
    
    /**
     * Must run before getInstance, which otherwise returns null.
     */
    static void init(DrawController drawController, LockerRing ring,
            WidgetManager widgetManager, SettingsIcon settingsBounds) {
        instance = new OverlayPositioner(drawController, ring, widgetManager,
                settingsBounds);
    }
    
    /**
     * Gets overlay image position info (x and y coordinates) according to
     * position description for usage in overlay image center point.
     * 
     * @param position
     *            The position description as ENUM, or as more precise
     *            definition
     * @param overlayImageWidth
     *            The overlay image width, used to calculate center
     * @param overlayImageHeight
     *            The overlay image height, used to calculate center
     * @param pluginId
     *            The plugin whose drawer is used for SPECIFIC_RIGHT_TO_DRAWER
     * @return Position info in integers array: x bounded to the screen :
     *         <b>[0]</b> &middot; y bounded to the screen : <b>[1]</b>
     *         &middot; unbounded x for SPECIFIC_RIGHT_TO_DRAWER, else [0] :
     *         <b>[2]</b> &middot; unbounded y for SPECIFIC_RIGHT_TO_DRAWER,
     *         else [1] : <b>[3]</b>
     */
    public int[] decodePosition(final OverlayImage.ImagePosition position,
            final int overlayImageWidth, final int overlayImageHeight, String pluginId) {
        // The returned points are image centers. Half-size offsets put an image edge against the
        // reference.
        Logger.debug(TAG,"decodePosition "+position+":"+overlayImageWidth+":"+overlayImageHeight);
        int posX = 0;
        int posY = 0;
        
        switch (position) {
        case TOP_LEFT:
            posY = 0;
            posX = 0;
            break;
            
        case TOP_CENTER:
            posY = 0;
            posX = drawController.getWidth() / 2;
            break;
            
        case CENTER_LEFT:
            posY = drawController.getHeight() / 2;
            posX = 0;
            break;
            
        case CENTER_CENTER:
            posY = drawController.getHeight() / 2;
            posX = drawController.getWidth() / 2;
            break;
        case CENTER_CENTER_OFF_PANEL:
            posY = drawController.getHeight() / 2;
            // Centers in the area right of the slider panel. Width 1080 and panel 200 give 200 +
            // 440 = 640.
            posX = drawController.getSliderPanel().getWidth() + (drawController.getWidth() - drawController.getSliderPanel().getWidth()) / 2;
            break;
            
        case CENTER_RIGHT:
            posY = drawController.getHeight() / 2;
            posX = drawController.getWidth();
            break;
            
        case BOTTOM_LEFT:
            posY = drawController.getHeight();
            posX = 0;
            break;
            
        case BOTTOM_CENTER:
            posY = drawController.getHeight();
            posX = drawController.getWidth() / 2;
            break;
            
        case BOTTOM_RIGHT:
            posY = drawController.getHeight();
            posX = drawController.getWidth();
            break;
        
        case SPECIFIC_LEFT_TO_SETTINGS:
            posY = settingsBounds.getY();
            posX = settingsBounds.getX() - overlayImageWidth / 2;
            break;
            
        case SPECIFIC_BELOW_SETTINGS:
            posY = settingsBounds.getY() + settingsBounds.getHeight()
                    + overlayImageHeight / 2;
            posX = settingsBounds.getX();
            break;
            
        case SPECIFIC_LEFT_TO_PANEL:
            posY = widgetManager.getBounds().centerY();
            posX = widgetManager.getBounds().left - overlayImageWidth / 2;
            break;
            
        case SPECIFIC_LEFT_TO_START:
            posY = ring.getY();
            // Ring x and y are its center. Half the ring width reaches its edge, and half the
            // image width clears the image from it.
            posX = ring.getX() - ring.getWidth() / 2 - overlayImageWidth / 2;
            break;
            
        case SPECIFIC_ABOVE_START:
            posY = ring.getY() - ring.getHeight() / 2 - overlayImageHeight / 2;
            posX = ring.getX();
            break;
            
        case SPECIFIC_ABOVE_PANEL:
            posY = widgetManager.getBounds().top - overlayImageHeight / 2;
            posX = widgetManager.getBounds().centerX();
            break;
            
        case SPECIFIC_RIGHT_TO_START:
            posY = ring.getY();
            posX = ring.getX() + ring.getWidth() / 2 + overlayImageWidth / 2;
            break;
            
        case SPECIFIC_RIGHT_TO_PANEL:
            posY = widgetManager.getBounds().centerY();
            posX = widgetManager.getBounds().right + overlayImageWidth / 2;
            break;
            
        case SPECIFIC_BELOW_START:
            posY = ring.getY() + ring.getHeight() / 2 + overlayImageHeight / 2;
            posX = ring.getX();
            break;
            
        case SPECIFIC_BELOW_PANEL:
            posY = widgetManager.getBounds().bottom + overlayImageHeight / 2;
            posX = widgetManager.getBounds().centerX();
            break;
        // Falls back to screen center when pluginId is null, or when no matching plugin or slider
        // is found. The recursive call passes null because CENTER_CENTER ignores it.
        case SPECIFIC_RIGHT_TO_DRAWER:
        	// if we are on center - position the overlay in the center of the screen
        	if(pluginId == null){
        		return decodePosition(OverlayImage.ImagePosition.CENTER_CENTER, overlayImageWidth, 
	        			overlayImageHeight,null);
        	}
        	ILockScreenPlugin plugin = PluginsController.getDefaultInstance()
	        			.getPluginById(pluginId);
        	// if we didn't find an active plugin - position the overlay in the center of the screen.
	        if (plugin == null) {
	        	return decodePosition(OverlayImage.ImagePosition.CENTER_CENTER, overlayImageWidth, 
	        			overlayImageHeight,null);
        	}
	        SliderChild slider = drawController.getSliderPanel().findChildByPluginId(plugin.getPluginId());
	        
	        // if we didn't find a slider - position the overlay in the center of the screen.
	        if(slider == null){
	        	return decodePosition(OverlayImage.ImagePosition.CENTER_CENTER, overlayImageWidth, 
	        			overlayImageHeight,null);
	        }
        	
            // Puts the image just right of the slider, vertically centered on it.
            posX = slider.getX()+slider.getIconWidth() + overlayImageWidth / 2;
            posY = slider.getY() + slider.getIconHeight()/2;
            break;
        }
        
        int[] resXY = new int[4];
        int boundedX = posX;
        int boundedY = posY;
        // bound the start X & Y coordinates to be near to screen borders
        // left
        if (posX - overlayImageWidth / 2 < 0) {
            boundedX = overlayImageWidth / 2;
        }
        // right
        else if (posX + overlayImageWidth / 2 > drawController.getWidth()) {
            boundedX = drawController.getWidth() - overlayImageWidth / 2;
        }
        // top
        if (posY - overlayImageHeight / 2 < 0) {
            boundedY = overlayImageHeight / 2;
        }
        // bottom
        else if (posY + overlayImageHeight / 2 > drawController.getHeight()) {
            boundedY = drawController.getHeight() - overlayImageHeight / 2;
        }
        
        resXY[0] = boundedX;
        resXY[1] = boundedY;
        
        // Only the drawer position keeps the unclamped point in [2] and [3]. Every other position
        // repeats the clamped values.
        if (position == OverlayImage.ImagePosition.SPECIFIC_RIGHT_TO_DRAWER) {
            resXY[2] = posX;
            resXY[3] = posY;
        } else {
            resXY[2] = resXY[0];
            resXY[3] = resXY[1];
        }
        
        return resXY;
    }
    
    public static OverlayPositioner getInstance() {
        return instance;
    }
}
