package com.evririo.lockscreen.tutorial;

import android.content.Context;
import android.text.TextUtils;

/**
 * The user's e-mail address: the one the user saved, else the one the accounts suggest.
 */
public class UserAccount {

    private static UserAccount instance;
    private final Context context;

    private UserAccount(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UserAccount getInstance(Context context) {
        if (instance == null) {
            instance = new UserAccount(context);
        }
        return instance;
    }

    public String getEmail() {
        final String saved = UserMailCollector.getSavedUserMail(context);
        if (!TextUtils.isEmpty(saved)) {
            return saved;
        }
        return UserMailCollector.collectAccounts(context).getSelectedMail();
    }
}
