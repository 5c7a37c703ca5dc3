// Stand-in for the Saggitarius ad SDK (not served): an advert for one slot. No ad server stands behind
// it, so showing it adds nothing and tells the listener that no advert came (no fill).
package pl.melnolia.saggitarius.constructor;

import android.widget.LinearLayout;

import pl.melnolia.saggitarius.listener.AdEventListener;
import pl.melnolia.saggitarius.listener.AdvertError;

public class SaggitariusAdvert {
    public void showAdvert(String slot, LinearLayout container, AdEventListener listener) {
        if (listener != null) {
            listener.onAdvertError(new AdvertError(AdvertError.NO_FILL));
        }
    }
}
