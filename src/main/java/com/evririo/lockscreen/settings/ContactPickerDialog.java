/*
 * Shows a list of phone entries from the contacts provider, sorted by display name, and narrows it
 * as the user types in a search field. onCreate sets up the window, inflates the layout and keeps
 * the search field. onStart queries the full list, binds it through ContactAdapter and connects
 * text changes to the adapter's filter, which calls runQuery for a LIKE match on name or number.
 * Tapping a row passes the row id to the listener and dismisses the dialog, and onStop closes the
 * cursor opened in onStart. The column array chosen at class load decides what column 3 holds, and
 * bindView reads it with the same SDK check.
 */
package com.evririo.lockscreen.settings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CursorAdapter;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.TrackedCursor;

import java.io.IOException;
import java.io.InputStream;

/**
 * A dialog for picking a contact phone entry, with a search filter on name and number.
 */
public class ContactPickerDialog extends Dialog implements AdapterView.OnItemClickListener, FilterQueryProvider {
    private static final String TAG = ContactPickerDialog.class.getSimpleName();
    /**
     * bindView reads these columns by position (0 id, 1 name, 2 number, 3 photo), so their order
     * must stay as written.
     */
    private static String[] contactColumns;
    static {
        initContactColumns();
    }

    @SuppressLint("InlinedApi")
    private static void initContactColumns() {
        // From Honeycomb on, column 3 is a thumbnail URI string. On older SDKs it is a photo row
        // id, which bindView resolves through loadContactPhoto.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            contactColumns = new String[] {
                    ContactsContract.Data._ID,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.DATA1,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI
            };
        } else {
            contactColumns = new String[]{
                    ContactsContract.Data._ID,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.DATA1,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_ID
            };
        }
    }

    private Context mContext;
    private EditText searchEditText;
    private Cursor contactCursor;
    /**
     * The same object is also passed to super as the cancel listener, so one listener gets both
     * the cancel and the selection callbacks.
     */
    private OnContactSelectedListener selectionListener;

    public ContactPickerDialog(Context context, boolean cancelable,
            OnContactSelectedListener cancelListener) {
        super(context, cancelable, cancelListener);

        mContext = context;
        selectionListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Puts the window in the system-alert layer rather than the normal application layer.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        setCanceledOnTouchOutside(true);
        // requestWindowFeature has to come before setContentView, which is why it is called first
        // here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Rect rect = new Rect();
        // Reads the visible display frame of the decor view; its height sets the minimum height of
        // the content.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.app_select_layout, null);
        // The content is at least 90% of the visible height. For example, a 1000 px frame gives a
        // minimum of 900 px.
        contentView.setMinimumHeight((int) (rect.height() * 0.9f));
        setContentView(contentView);

        searchEditText = (EditText)findViewById(R.id.app_name_edit);
        TextView description = ((TextView)findViewById(R.id.shortcuts_customize_title));
        description.setText(mContext.getString(R.string.contact_pick_dialog_description_only_contact));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (selectionListener != null) {
            // id is the _id value of the tapped row, taken from column 0 of the phone-data query,
            // and is passed through unchanged.
            selectionListener.onContactSelected(id);
        }
        dismiss();
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        // Wraps the typed text in % so it matches anywhere in the value. For example, "an" becomes
        // "%an%", and the same pattern fills both placeholders.
        String filter = "%" + constraint.toString() + "%";
        return TrackedCursor.wrap(mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contactColumns,
                ContactsContract.Contacts.DISPLAY_NAME + " LIKE ? OR " +
                        ContactsContract.CommonDataKinds.Phone.DATA1 + " LIKE ?" ,
                new String[]{filter, filter},
                ContactsContract.Contacts.DISPLAY_NAME));
    }

    @Override
    protected void onStop() {
        // Closes the cursor that onStart opened and clears the field, so the two methods must stay
        // paired.
        contactCursor.close();
        this.contactCursor = null;
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();

        ListView listView = (ListView) findViewById(R.id.apps_list);

        // Each start runs an unfiltered query over all phone entries, sorted by display name.
        this.contactCursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                contactColumns, null, null, ContactsContract.Contacts.DISPLAY_NAME);
        final ContactAdapter contactAdapter = new ContactAdapter(mContext, contactCursor, false);
        listView.setAdapter(contactAdapter);
        // From here on, the adapter's filter gets its cursors from runQuery on this dialog.
        contactAdapter.setFilterQueryProvider(this);

        listView.setEmptyView(findViewById(R.id.empty_list_item));

        // Each text change filters with the full current text, not just the characters that
        // changed.
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                contactAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        listView.setOnItemClickListener(this);
    }

    /**
     * Extends the cancel listener so the constructor can pass the same object to Dialog as its
     * cancel callback.
     */
    public interface OnContactSelectedListener extends DialogInterface.OnCancelListener {
        void onContactSelected(long contactId);
    }

    /**
     * Binds phone-entry rows to shortcut_item_layout views: the name with the search text
     * highlighted, the number, and a photo or a placeholder icon.
     */
    public class ContactAdapter extends CursorAdapter{

        private Context mContext;
        public ContactAdapter(Context context, Cursor c, boolean autoRequery){
            super(context, c, autoRequery);
            mContext = context;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView title = (TextView) view.findViewById(R.id.shortcut_title);
            TextView desc = (TextView) view.findViewById(R.id.shortcut_description);
            ImageView icon = (ImageView) view.findViewById(R.id.shortcut_icon);

            Long id= cursor.getLong(0);
            CharSequence name = cursor.getString(1);
            String number = cursor.getString(2);
            // Highlights only the first case-insensitive match of the search text in the name. For
            // example, name "Anna" with filter "nn" gives index 1 and a span over 1..3. Rows that
            // matched only by number get no highlight, because index is -1.
            CharSequence filter = searchEditText.getText();
            if(!TextUtils.isEmpty(filter)) {
                int index = ((String) name).toLowerCase().indexOf(filter.toString().toLowerCase());
                if (index >= 0) {
                    int color = ContextCompat.getColor(mContext, R.color.pref_green_light);
                    Spannable spannable = new SpannableString(name);
                    spannable.setSpan(new BackgroundColorSpan(color), index, index + filter.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    name = spannable;
                }
            }

            title.setText(name);
            desc.setText(number);

            // Reads column 3 with the same SDK check that chose the columns: a URI string on newer
            // SDKs, a photo id on older ones.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                String thumbnailUri = cursor.getString(3);
                if (!TextUtils.isEmpty(thumbnailUri)) {
                    icon.setImageURI(Uri.parse(thumbnailUri));
                } else {
                    Drawable unknownDrawable = mContext.getResources().getDrawable(R.drawable.contacts_unknown);
                    // MULTIPLY with black tints the placeholder drawable's color channels black
                    // before it is shown.
                    unknownDrawable.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                    icon.setImageDrawable(unknownDrawable);
                }
            } else {
                // On older SDKs the photo is loaded synchronously while the row is bound, and the
                // placeholder is used when that yields null.
                long photoId = cursor.getLong(3);
                Bitmap bmp = loadContactPhoto(mContext.getContentResolver(), id, photoId);
                if (bmp == null) {
                    icon.setImageResource(R.drawable.contacts_unknown);
                } else {
                    icon.setImageBitmap(bmp);
                }
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(mContext).inflate(R.layout.shortcut_item_layout, parent, false);
        }

        /**
         * Tries the contact photo stream for a Contacts URI built from id first. If there is no
         * stream, it reads the PHOTO blob from the Data row with photo_id. It returns null when
         * both fail.
         */
        public Bitmap loadContactPhoto(ContentResolver cr, long id, long photo_id) {
            Bitmap photo = null;
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
            if (input != null) {
                // decodeStream returns null for data it cannot decode, and that null is what gets
                // returned.
                photo = BitmapFactory.decodeStream(input);
                try {
                    input.close();
                } catch (IOException e) {
                    Logger.warning(ContactPickerDialog.class.getSimpleName(), "Unexpected error", e);
                }
            } else {
                Logger.debug(TAG, "first try failed to load photo");
                // The fallback looks up the Data row whose id is photo_id and reads only its PHOTO
                // column.
                uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photo_id);
                byte[] photoBytes = null;
                Cursor cursor = cr.query(uri, new String[]{
                        ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null);
                try {
                    if (cursor.moveToFirst()) {
                        photoBytes = cursor.getBlob(0);
                    }
                } catch (Exception e) {
                    Logger.logException(TAG, e);
                } finally {
                    // The cursor is closed in finally, so it is released even when reading the
                    // blob throws.
                    cursor.close();
                }
                if (photoBytes != null) {
                    photo = BitmapFactory.decodeByteArray(photoBytes,
                            0, photoBytes.length);
                } else {
                    Logger.debug(TAG, "second try also failed");
                }
            }
            return photo;
        }
    }
}
