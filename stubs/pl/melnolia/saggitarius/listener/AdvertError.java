// Stand-in for the Saggitarius ad SDK (not served): why an advert failed.
package pl.melnolia.saggitarius.listener;

public class AdvertError {
    /** The code of an ad request that the network answered with no advert. */
    public static final int NO_FILL = 3;

    private final int mErrorCode;

    public AdvertError(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getmErrorCode() {
        return mErrorCode;
    }
}
