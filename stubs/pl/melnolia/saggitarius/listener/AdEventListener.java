// Stand-in for the Saggitarius ad SDK (not served): what a shown advert reports.
package pl.melnolia.saggitarius.listener;

import pl.melnolia.saggitarius.factory.ISaggitariusFactory;

public interface AdEventListener {
    void onAdvertLoaded(ISaggitariusFactory advert);

    void onAdvertError(AdvertError advertError);

    void onAdvertClicked();

    void onAdvertClosed();

    void onAdvertLeftApplication();
}
