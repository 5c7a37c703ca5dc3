// Stand-in for the Saggitarius ad SDK (not served): the activity that opens a clicked advert. No
// advert loads, so nothing starts it.
package pl.melnolia.saggitarius.core;

import android.app.Activity;

public class SaggitariusWebView extends Activity {
}
