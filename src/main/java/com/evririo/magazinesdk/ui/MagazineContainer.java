package com.evririo.magazinesdk.ui;

import android.content.Intent;
import android.view.View;

/**
 * Embeddable magazine surface; getView returns the view to place in a layout.
 */
public interface MagazineContainer {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void loadMagazineUrl(String url);

    boolean onBackPressed();

    void onResume();

    void onPause();

    void onDestroy();

    View getView();
}
