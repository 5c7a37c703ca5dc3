/*
 * Short-lived screen that reads a request code and permission names from its intent extras, asks
 * the platform for them once, forwards the answer to a callback built by PermissionRequester and
 * then finishes.
 */
package com.evririo.lockscreen.utils.permissions;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.evririo.lockscreen.activities.BaseActivity;
import com.evririo.lockscreen.utils.Logger;

import java.util.Arrays;

/**
 * Permissions activity used to request permissions.
 * <p>
 * Permissions could be requested only from Activity context.
 *
 */
public class PermissionsActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = PermissionsActivity.class.getSimpleName();

    private PermissionRequester.PermissionResultCallback resultListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built before the recreation check, so a result delivered to a recreated instance still
        // finds a listener.
        resultListener = PermissionRequester.getInstance().createResultCallback(this);

        Intent intent = getIntent();
        Logger.debugFormat(TAG, "onCreate: intent=%s", intent);
        if (savedInstanceState != null) {
            // The request sent before recreation is still pending; its result arrives here.
            return;
        }
        // -1 is the fallback when the extra is absent, and it counts as invalid below.
        int reqCode = intent.getIntExtra("extra_reason", -1);

        String[] permissionsArray = intent.getStringArrayExtra("extra_permissions");
        // Without a code or at least one permission the activity just closes, so no result ever
        // reaches the listener.
        if (reqCode != -1 && permissionsArray != null && permissionsArray.length > 0) {
            ActivityCompat.requestPermissions(this, permissionsArray, reqCode);
        } else {
            Logger.w(TAG, "not requesting permissions - invalid parameters");
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.debugFormat(TAG, "onRequestPermissionsResult: requestCode=%d permissions=%s" +
                " grantResults=%s", requestCode, Arrays.toString(permissions), Arrays.toString(grantResults));

        // Forwarded before finishing, with the code, names and results as the platform gave them;
        // the activity lives only until this single answer.
        resultListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        finish();

    }
}
