// Stand-in for the Saggitarius ad SDK (not served): a loaded advert, ready to show.
package pl.melnolia.saggitarius.factory;

public interface ISaggitariusFactory {
    void showAdvert();
}
