// Stand-in for the Saggitarius ad SDK (not served): receives what a load brings for the slots and
// advert types it was made with.
package pl.melnolia.saggitarius.handler;

import java.util.EnumSet;
import java.util.Map;

import pl.melnolia.saggitarius.constructor.SaggitariusAdvert;
import pl.melnolia.saggitarius.pojo.Response;
import pl.melnolia.saggitarius.pojo.adverts.AdvertType;

public abstract class SaggitariusHandlerAutomatic {
    private final Map<String, EnumSet<AdvertType.ADVERT_TYPE>> slotAdvertTypes;

    public SaggitariusHandlerAutomatic(Map<String, EnumSet<AdvertType.ADVERT_TYPE>> slotAdvertTypes) {
        this.slotAdvertTypes = slotAdvertTypes;
    }

    public abstract void onAdvert(SaggitariusAdvert advert, String slot, Response response);

    public abstract void onAdvertNotHandled(String slot, AdvertType.ADVERT_TYPE type);

    public abstract void onAdvertError(Exception exception);
}
