package com.evririo.lockscreen.security.widget;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.security.PinViewCallback;
import com.evririo.lockscreen.security.SecurityService;
import com.evririo.lockscreen.security.SecurityUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The pattern screen: in settings it takes a new pattern and its confirmation, on the lock screen
 * it unlocks when the pattern drawn matches the stored one.
 */
public class PatternViewHelper implements PinViewCallback, LockPatternView.OnPatternListener {

    private Context context;
    private boolean standalone;
    private TextView titleView;
    private LockPatternView patternView;
    private String firstHash;

    @Override
    public ViewGroup createView(Context context, boolean lightTheme, boolean standalone) {
        this.context = context;
        this.standalone = standalone;
        final LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(lightTheme ? Color.BLACK : ContextCompat.getColor(context, R.color.background));
        titleView = new TextView(context);
        titleView.setTextColor(lightTheme ? Color.WHITE : ContextCompat.getColor(context, R.color.foreground));
        titleView.setTextSize(20);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(R.string.security_type_pattern);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        patternView = new LockPatternView(context);
        patternView.setOnPatternListener(this);
        final int side = Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
        root.addView(patternView, new LinearLayout.LayoutParams(side, side));
        return root;
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        final String hash = PatternCodec.hashCells(pattern);
        if (!standalone || firstHash == null || !firstHash.equals(hash)) {
            patternView.clearPattern();
        }
        if (!standalone) {
            if (Arrays.equals(SecurityService.getStoredPin(context), hash.toCharArray())) {
                SecurityService.dismissSecurityScreen(context);
                SecurityService.finishSecurity(context, "SecurityPatternViewHelper user entered correct pattern", false);
            } else {
                titleView.setText(R.string.security_pin_wrong_pin);
            }
        } else if (firstHash == null) {
            firstHash = hash;
            titleView.setText(R.string.security_pin_confirm);
        } else if (firstHash.equals(hash)) {
            final File image = SecurityUtils.saveScreenshot("/pattern.jpg", patternView);
            patternView.clearPattern();
            if (image != null) {
                SecurityService.setPatternImageUri(Uri.fromFile(image));
            }
            SecurityService.savePin(context, "SecurityPatternViewHelper", hash.toCharArray(), 2, PatternCodec.cellsToString(pattern));
            SecurityService.setSecurityEnabled(true);
            SecurityService.finishSecurity(context, "SecurityPatternViewHelper new pattern", false);
            SecurityService.onPinSet();
        } else {
            titleView.setText(R.string.security_pin_wrong_pin);
        }
    }

    @Override
    public void onBackPressed() {
        if (standalone) {
            SecurityService.setSetupInProgress(false);
            SecurityService.dismissSecurityScreen(context);
        }
    }
}
