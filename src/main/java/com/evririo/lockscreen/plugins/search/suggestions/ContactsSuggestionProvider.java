/*
 * Suggests device contacts for the typed text, each with a circular photo icon and the contact id
 * as payload. The contacts provider's filter URI narrows the rows first. A regex built from the
 * query's words then keeps only names in which every query word starts a word of the name. Photos
 * are loaded synchronously through Picasso, so fetchSuggestions must run off the main thread, as
 * it does from the suggestion executor.
 */
package com.evririo.lockscreen.plugins.search.suggestions;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;

import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.DrawableUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ContactsSuggestionProvider extends SuggestionSource {
    private final static String[] CONTACT_PROJECTION = {
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.LOOKUP_KEY,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.PHOTO_THUMBNAIL_URI
    };
    /**
     * Wraps the per-word lookaheads so the whole name is matched from its start.
     */
    private String matchPatternFormat = "^%s.*$";
    /**
     * One lookahead per query word: the word must appear at the start of the name or right after
     * one or more non-word characters.
     */
    private String wordMatchFormat = "(?=.*\\W+%s|^%s)";
    private final Picasso picasso;

    /**
     * Package-private constructor that takes a Picasso instance directly; the public constructor
     * passes the shared one from BitmapResolver.
     */
    ContactsSuggestionProvider(Context context, Picasso picasso) {
        super(context);
        this.picasso = picasso;
    }

    public ContactsSuggestionProvider(Context context) {
        this(context, BitmapResolver.getInstance().getPicasso());
    }

    @Override
    public List<SuggestionItem> fetchSuggestions(String query) {
        if (query == null || query.isEmpty()) return null;

        List<SuggestionItem> suggestions = new ArrayList<SuggestionItem>();
        Cursor cursor = mContext.getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(query)), CONTACT_PROJECTION, null, null, null);
        // Splitting on \W+ leaves only letters, digits and underscores in each word, so the words
        // go into the regex unescaped. A leading separator gives an empty first word, whose
        // lookahead always holds.
        String[] words = query.split("\\W+");

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            stringBuilder.append(String.format(wordMatchFormat, words[i], words[i]));
        }
        // For "jo sm" the pattern is ^(?=.*\W+jo|^jo)(?=.*\W+sm|^sm).*$, which matches "John
        // Smith" but not "Joe Adams".
        Pattern pattern = Pattern.compile(String.format(matchPatternFormat, stringBuilder), Pattern.CASE_INSENSITIVE);

        try {
            while(cursor.moveToNext()) {

                int contactId = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                String displayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                String photoUri = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));

                if (pattern.matcher(displayName).matches()) {
                    SuggestionItem item = new SuggestionItem();
                    item.setQuery(displayName);
                    item.setSearchText(query);

                    BitmapDrawable contactIcon;
                    Bitmap contactBitmap;
                    try {
                        // get() blocks until the photo loads; an IOException leaves the icon null,
                        // and that null is passed on to DrawableUtils unchanged.
                        contactBitmap = picasso.load(photoUri).get();
                        contactIcon = new BitmapDrawable(mContext.getResources(), contactBitmap);
                    } catch (IOException e) {
                        contactIcon = null;
                    }
                    // The icon is made circular, set on a background, then made circular again for
                    // display.
                    Drawable icon = DrawableUtils.toCircleDrawable(mContext, contactIcon);
                    BitmapDrawable composedIcon = DrawableUtils.composeBackground(mContext, icon, false, 1f);

                    item.setIcon(DrawableUtils.toCircleDrawable(mContext, composedIcon));
                    item.setType(SuggestionType.CONTACTS);
                    // The contact id is what handleSuggestionClick appends to the contacts URI to
                    // open the contact.
                    item.setPayload(String.valueOf(contactId));
                    suggestions.add(item);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return suggestions;
    }
}
