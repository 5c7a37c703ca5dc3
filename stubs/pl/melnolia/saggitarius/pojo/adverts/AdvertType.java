// Stand-in for the Saggitarius ad SDK (not served): the kinds of advert a slot may hold.
package pl.melnolia.saggitarius.pojo.adverts;

public class AdvertType {
    public enum ADVERT_TYPE {
        NATIVE_BANNER, AD_MOB_BANNER
    }
}
