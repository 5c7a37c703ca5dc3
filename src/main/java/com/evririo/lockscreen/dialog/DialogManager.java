/*
 * Decides after an unlock whether to show a forced-upgrade dialog, an upgrade suggestion or the
 * rate screen, and records the answer to upgrade dialogs. The click flags are static: the
 * constructor loads them from default shared preferences, and they are written back on the queue
 * executor. recheckDialogs increments the unlock count and then runs showDialogsIfNeeded, which
 * compares the counters against fixed lists. The manager is also the button listener for the
 * upgrade dialogs it creates.
 */
package com.evririo.lockscreen.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.settings.SmartRateUsDialog;
import com.evririo.lockscreen.settings.UnlockCounter;
import com.evririo.lockscreen.upgrade.UpgradeChecker;
import com.evririo.lockscreen.upgrade.UpgradeSuggestionDialog;
import com.evririo.lockscreen.utils.Logger;

public class DialogManager implements DialogInterface.OnClickListener {
    /**
     * Static, so all instances share these flags, and each new instance reloads them from
     * preferences, overwriting the values in memory.
     */
    private static boolean upgradeDialogClicked = false;
    private static boolean rateDialogClicked = false;

    private boolean needUpgradeSuggestion = false;
    private boolean needShouldUpgrade = false;
    private boolean needRate = false;

    /**
     * A suggestion is eligible only when the upgrade counter is exactly 1 or 5; for example, a
     * count of 3 matches neither.
     */
    private static int[] upgradeCounts = new int[] { 1, 5 };
    /**
     * The rate screen is eligible only when the unlock counter is exactly 5 or 15.
     */
    private static final int[] rateCounts = new int[] { 5, 15 };

    public DialogManager(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        upgradeDialogClicked = prefs.getBoolean("isUserClickedUpgradeDialog", false);
        rateDialogClicked = prefs.getBoolean("isUserClickedRateDialog", false);
    }

    public static void setUpgradeDialogClicked(Context context, boolean isClicked) {
        // The in-memory flag changes at once, so the next check sees it even before the preference
        // write finishes.
        upgradeDialogClicked = isClicked;

        saveBooleanPref(context, "isUserClickedUpgradeDialog", upgradeDialogClicked);
    }

    private static void saveBooleanPref(final Context context, final String key, final boolean value) {
        // The write runs on the queue executor rather than the caller's thread, and apply() also
        // persists it asynchronously.
        ExecutorsController.INSTANCE.QUEUE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(key, value);
                editor.apply();
            }
        });
    }

    public void showDialogsIfNeeded(Context context) {

        needUpgradeSuggestion = shouldShowUpgradeSuggestion(UnlockCounter
                .getTimesUnlockedForUpgrade(context));
        needShouldUpgrade = shouldShowUpgradeRequired(UnlockCounter
                .getTimesUnlockedForUpgrade(context));
        // The rate check reads a different counter from the two upgrade checks.
        needRate = shouldShowRate(UnlockCounter.getTimesUnlocked(context));

        Logger.debug("DialogManager", "isNeedToShowUpgradeSuggestionDialog: " + needUpgradeSuggestion);
        Logger.debug("DialogManager", "isNeedToShowShouldUpgradeDialog: " + needShouldUpgrade);
        Logger.debug("DialogManager", "isNeedToShowRateDialog: " + needRate);

        // Once the positive button has stored true, no upgrade dialog shows. The negative button
        // stores false, so dialogs stay eligible.
        // A forced upgrade takes precedence over a suggestion, and both over the rate dialog. At
        // most one dialog shows per call.
        if (!upgradeDialogClicked && needShouldUpgrade && UpgradeChecker.isForcedUpgrade(context)) {
            new ShouldUpgradeDialog(context, this).show();
        } else if (!upgradeDialogClicked && needUpgradeSuggestion && UpgradeChecker.isUpgradeAvailable(context)) {
            new UpgradeSuggestionDialog(context, this).show();
        } else if (needRate && !rateDialogClicked) {
            // The rate screen is an activity; NEW_TASK lets it start from a context that may not
            // be an activity.
            context.startActivity(new Intent(context, SmartRateUsDialog.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public void recheckDialogs(Context context) {
        // The counter is incremented before the check, so the check sees this unlock; for example,
        // a count going from 4 to 5 matches rateCounts.
        UnlockCounter.incrementTimesUnlocked(context);
        showDialogsIfNeeded(context);
    }

    private boolean shouldShowRate(int unlockCounter) {
        return containsValue(unlockCounter, rateCounts);
    }

    private boolean shouldShowUpgradeRequired(int unlockCounter) {
        // Ignores the counter and returns true, so the forced-upgrade branch depends only on the
        // click flag and UpgradeChecker.isForcedUpgrade.
        return true;
    }

    private boolean shouldShowUpgradeSuggestion(int unlockCounter) {
        return containsValue(unlockCounter, upgradeCounts);
    }

    /**
     * Linear scan that stops at the first match; an empty array gives false.
     */
    private boolean containsValue(int value, int[] array) {
        boolean result = false;

        for (int current : array) {
            if (current == value) {
                result = true;
                break;
            }
        }

        return result;
    }

    @Override
    public void onClick(DialogInterface dialog, int buttonId) {
        // Every dialog using this listener must be an AbstractClickDialog; any other dialog fails
        // this cast with a ClassCastException.
        AbstractClickDialog d = (AbstractClickDialog) dialog;
        switch (buttonId) {
            case DialogInterface.BUTTON_NEGATIVE:
                markDialogClicked(d, false);
                d.dismiss();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                // With no download URL, the button opens the app's market page; otherwise it views
                // the URL, with NEW_TASK because the dialog's context may not be an activity.
                if (TextUtils.isEmpty(UpgradeChecker.getDownloadUrl()))
                    d.rateApp();
                else
                    d.getContext()
                            .startActivity(
                                    new Intent(Intent.ACTION_VIEW, Uri.parse(UpgradeChecker.getDownloadUrl())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                // There is no explicit dismiss here, because AlertDialog buttons close the dialog
                // after calling the listener.
                markDialogClicked(d, true);
                break;
            default:
                break;
        }
    }

    private void markDialogClicked(AbstractClickDialog dialog, boolean isClicked) {
        // Always writes the upgrade flag, whichever dialog was clicked.
        setUpgradeDialogClicked(dialog.getContext(), isClicked);
    }
}
