// Stand-in for the Saggitarius ad SDK (not served): what an ad request is made for.
package pl.melnolia.saggitarius.core;

import android.content.Context;

public class SaggitariusConfig {
    final Context context;
    final int rekId;
    final String params;
    final String keywords;

    public SaggitariusConfig(Context context, int rekId, String params, String keywords) {
        this.context = context;
        this.rekId = rekId;
        this.params = params;
        this.keywords = keywords;
    }
}
