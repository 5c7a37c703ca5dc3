/*
 * Maps each setter data type string to the handler that processes it, so a caller can look up the
 * handler for an incoming GeneralSetter and then call handle on it. createDefault builds six
 * handlers from Application singletons and the given context. Lookup is a HashMap get keyed by
 * GeneralSetter.getDataType().
 */
package com.evririo.lockscreen.customization.handling;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ads.BannerAdStore;
import com.evririo.lockscreen.ads.NativeAdStore;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.plugins.interstitials.InterstitialsManager;
import com.evririo.start.server.recommender.model.GeneralSetter;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of {@link SetterHandler}s. Assigns handlers to {@link SetterHandler#getDataType() handled data types}.
 */
public class SetterHandlerRegistry {
    private final Map<String, SetterHandler> handlersByType;

    /**
     * Assigns provided setterHandlers to {@link GeneralSetter#getDataType() handled data types}
     */
    SetterHandlerRegistry(@NonNull SetterHandler... setterHandlers) {
        // The map is sized for the handler count and is filled only here, through register, during
        // construction.
        handlersByType = new HashMap<>(setterHandlers.length);
        for (SetterHandler setterHandler : setterHandlers) {
            register(setterHandler);
        }
    }

    /**
     * Initializes registry with all known {@code SetterHandlers}.
     *
     * @param context is used in initialization of {@link SetterHandler setter handlers} constructors
     */
    public static SetterHandlerRegistry createDefault(@NonNull Context context) {
        final Application appInstance = Application.getInstance();
        // The context is used only for InterstitialsManager. The other handlers get their
        // collaborators from the Application instance, PluginsController or newly created stores.
        SetterHandler[] handlers = new SetterHandler[]{
                new MagazineConfigHandler(appInstance.getShortcutComponent(), appInstance.getComponentProvider()),
                new PartnerIdHandler(),
                new InterstitialHandler(InterstitialsManager.getInstance(context)),
                new StarterPositionHandler(PluginsController.getDefaultInstance()),
                new NativeAdHandler(new NativeAdStore()),
                new BannerAdHandler(new BannerAdStore())
        };
        return new SetterHandlerRegistry(handlers);
    }

    private void register(@NonNull SetterHandler setterHandler) {
        // A second handler with the same data type replaces the first, so the later entry in the
        // array wins.
        handlersByType.put(setterHandler.getDataType(), setterHandler);
    }

    @Nullable
    public SetterHandler findHandler(@NonNull GeneralSetter generalSetter) {
        // Returns null for any data type that has no registered handler.
        return handlersByType.get(generalSetter.getDataType());
    }
}
