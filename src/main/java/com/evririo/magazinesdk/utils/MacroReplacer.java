package com.evririo.magazinesdk.utils;

import android.content.Context;

public final class MacroReplacer {
    private Context context;

    public MacroReplacer(Context context) {
        this.context = context;
    }

    /**
     * Takes a string with macros and replaces them with their URL-encoded values.
     * Returns null for null input.
     */
    public final String replaceMacros(final String input) {

        if (input == null) {
            return null;
        }

        String encodedAdUrl = input;
        // Macros are replaced in enum declaration order. A resolver runs only when its pattern
        // occurs in the input.
        for (MacroType macroType : MacroType.values()) {
            if (encodedAdUrl.contains(macroType.mPattern)) {
                encodedAdUrl = encodedAdUrl.replace(macroType.mPattern, macroType.resolveEncoded(context));
            }
        }
        return encodedAdUrl;
    }

}
