/*
 * Builds the contacts shown on phone buttons, one entry per pool slot. Slots come from phone row
 * IDs saved in shared preferences, and free slots are filled from recent call-log numbers not
 * already shown. Entries are looked up through the contacts provider, with photos decoded to a
 * size taken from the current theme. Contacts order by date, newest first, and are equal when
 * their phone numbers match, which removes duplicates between saved and call-log entries.
 * saveContact writes a slot's key that loadSavedContacts later reads; an empty key frees the slot.
 */
package com.evririo.lockscreen.settings;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ui.PhoneButton;
import com.evririo.lockscreen.ui.PhoneButtonPool;
import com.evririo.lockscreen.ui.utils.BitmapDecoder;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.TrackedCursor;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A contact displayed in the Phones screen, taken from the user's saved contacts
 * or from the call log.
 *
 */
public class Contact implements Comparable {
	private static final String TAG = Contact.class.getSimpleName();
	
	private String mName;
	public Drawable photo;
	public String phoneNumber;
	public long mId;
	/**
	 * Incoming, Missed or Outgoing for call-log entries; None for contacts read from the contacts
	 * provider.
	 */
	public PhoneButton.CallState callState;
	/**
	 * Call time from the call log; 0 for contacts read from the contacts provider.
	 */
	public long date;
	
	private boolean fromCallLog = false;
	
	@Override
	public int compareTo(Object another) {
		// Casts without a check, so comparing with a non-Contact throws ClassCastException.
		return compareDate((Contact)another);
	}
	
	/**
	 * Orders newer dates first: date 200 against 100 gives -1. A null other, or an older own date,
	 * gives 1.
	 */
	public int compareDate(Contact other) {
		if (other != null) {
			if (other.date == date) {
				return 0;
			} else if (date > other.date) {
				return -1;
			}
		}
		return 1;
	}
	
	@Override
	public boolean equals(Object another) {
		Contact other = (Contact)another;
		// Contacts are equal when their numbers match, with null treated as an empty string; names
		// and IDs are ignored.
		return other != null && Strings.nullToEmpty(other.phoneNumber).equals(Strings.nullToEmpty(this.phoneNumber));
	}
	
	@Override
	public int hashCode() {
		// Null maps to 0, the same hash as the empty string, which keeps hashCode consistent with
		// equals.
		return phoneNumber == null ? 0 : phoneNumber.hashCode();
	}
	
	/**
	 * Photo edge in pixels, shared by every call; -1 means it has not yet been read from the
	 * theme.
	 */
	private static Integer contactPhotoSize = -1;	
	
	public String getName() {
		return mName;
	}
	
	public Drawable getPhoto() {
		return photo;
	}
	
	public String getPhoneNumber() {
		return phoneNumber;
	}
	
	public static boolean isInvalidNumber(String number) {
		// Empty numbers and the literal values "-1" and "-2" count as invalid.
		return TextUtils.isEmpty(number) || number.equalsIgnoreCase("-1") || number.equalsIgnoreCase("-2");
	}	
	
	public boolean isFromCallLog() {
		return fromCallLog;
	}

	public void setFromCallLog(boolean fromCallLog) {
		this.fromCallLog = fromCallLog;
	}

	/**
	 * Saved contacts stay in their slots and each null slot takes the next call-log contact. For
	 * slots [A, null, B, null], two recents are requested and the result is [A, r0, B, r1].
	 */
	public static List<Contact> getContactsWithRecents(Context context)
	{
		List<Contact> contacts = loadSavedContacts(context);
		// Asks for as many call-log contacts as there are free slots, with saved contacts' numbers
		// already excluded.
		List<Contact> recents = loadCallLogContacts(context, countNulls(contacts), contacts);
		
		int recentsIndex = 0;
		List<Contact> resultContacts = new ArrayList<Contact>();
		for (Contact contact : contacts) {
			if (contact != null) {
				resultContacts.add(contact); continue;
			}
			
			// If the recents run out, or the next one matches a saved contact, the slot stays null
			// and the index still advances.
			if ((recentsIndex < recents.size()) && !contacts.contains(recents.get(recentsIndex))) {
				resultContacts.add(recents.get(recentsIndex++)); continue;
			} else {
				resultContacts.add(null);  recentsIndex++; continue;
			}
		}
		
		return resultContacts;
	}

	public static ArrayList<Contact> loadCallLogContacts(Context context, 
			int count, List<Contact> favorites) {
		
		ArrayList<Contact> contacts = new ArrayList<Contact>();			
		
		// A count of 0 skips the query and photo loading and returns an empty list.
		if (count != 0) {
			Uri callLogUri = CallLog.Calls.CONTENT_URI;
			// fromCallLogCursor reads columns by index 0 to 4, so this order must be kept.
			String[] callLogProjection = new String[] {
					CallLog.Calls._ID,
					CallLog.Calls.CACHED_NAME,
					CallLog.Calls.NUMBER,
					CallLog.Calls.TYPE,
					CallLog.Calls.DATE,
					CallLog.Calls._ID
			};
			Cursor cursor = null;
			// Exceptions from both queries are kept and logged only when neither query yields a
			// cursor.
			Exception e1 = null;
			Exception e2 = null;
			// Try the filtered query first and fall back to the unfiltered one.
			try {
				ContentResolver cr = context.getContentResolver();
				cursor = TrackedCursor.wrap(cr.query(callLogUri, callLogProjection, 
							"logtype = 100", null, CallLog.Calls.DATE + " DESC"));
			} catch (Exception e) {
				e1 = e;
				cursor = null;
			}
			if (cursor == null) {
				try {
					ContentResolver cr = context.getContentResolver();
					cursor = TrackedCursor.wrap(cr.query(callLogUri, callLogProjection, 
							null, null, CallLog.Calls.DATE + " DESC"));
				} catch (Exception e) {
					e2 = e;
				}				
			}
			
			try {
				if (cursor != null) {
					boolean hasCursor = cursor.moveToFirst();
					
					for (; hasCursor; hasCursor = cursor.moveToNext()) {
						Contact contact = fromCallLogCursor(cursor);
						contact.setFromCallLog(true);
						
						// Numbers already collected or belonging to a saved contact are skipped,
						// so each number appears once.
						if (contact != null && !contacts.contains(contact)
								&& !favorites.contains(contact)) { 
							contacts.add(contact);
						}
						
						// Stops once count unique contacts are collected; rows arrive newest first
						// because of the DATE DESC order.
						if (contacts.size() >= count)
							break;
					}
				} else {
					if (e1 != null) {
						Logger.w(TAG, "Problem quering the call logs - method1", e1);
					}
					if (e2 != null) {
						Logger.w(TAG, "Problem quering the call logs - method2", e2);
					}
				}
				
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}			
			
			// Photos are loaded after the call-log cursor has been closed.
			loadPhotos(context, contacts);
		}
		return contacts;
	}

	private static Contact fromCallLogCursor(Cursor cursor) {
		Contact contact = new Contact();
		
		contact.mId = cursor.getLong(0);
		contact.mName = cursor.getString(1);
		contact.phoneNumber = cursor.getString(2);
		if (isInvalidNumber(contact.phoneNumber)) {
			// Every invalid number becomes this same text, so equals treats all such entries as
			// one contact.
			contact.phoneNumber = "unknown";
		}
		
		final int callType = cursor.getInt(3);		
		if (callType == CallLog.Calls.INCOMING_TYPE) {
			contact.callState = PhoneButton.CallState.Incoming;
		} else if (callType == CallLog.Calls.MISSED_TYPE) {
			contact.callState = PhoneButton.CallState.Missed;
		} else {
			// Any other call type is treated as outgoing.
			contact.callState = PhoneButton.CallState.Outgoing;
		}
		
		contact.date = cursor.getLong(4);
		
		return contact;
	}

	private static void loadPhotos(Context context,
			ArrayList<Contact> contacts) {
		for (Contact contact : contacts) {
			loadContactPhoto(context, contact);
		}
	}

	private static void loadContactPhoto(Context context, Contact contact) {
		if (contact == null) {
			return;
		}

		// A photo is looked up only when the contact has a name and a number and a context is
		// given; otherwise photo is left unchanged.
		boolean canLoad = !TextUtils.isEmpty(contact.getName());
		canLoad = canLoad && !TextUtils.isEmpty(contact.phoneNumber);
		canLoad = canLoad && context != null;
		
		if (canLoad) {
			ContentResolver cr = context.getContentResolver();
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contact.phoneNumber));
	        String[] projection = new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID };
	        
	        Cursor cursor = null;
	        try {
	        	cursor = TrackedCursor.wrap(cr.query(uri, projection, null, null, null));
	        	if (cursor != null)  {
	        		boolean moved = cursor.moveToFirst();
	        		while (moved) {					
	        			// Only the first matching row is used; the loop exits after one pass.
	        			contact.photo = loadPhotoDrawable(context, cursor.getLong(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID)));
	        			break;				
	        		}
	        	}
	        } finally {
	        	if (cursor != null) cursor.close();
	        }			
		}
	}

	public static List<Contact> loadSavedContacts(Context context)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		List<Contact> contacts = new ArrayList<Contact>();
		
		// One entry per phone button in the pool, kept in slot order.
		final int poolSize= PhoneButtonPool.getInstance(context).getPoolSize();
		for(int i = 0 ; i < poolSize ; i++) {
			String id = pref.getString("contacts_number" + i, null);
			// A missing or empty key leaves the slot null; a key with no matching phone row also
			// yields null, so countNulls counts that slot as free.
			if (id != null && (!id.equalsIgnoreCase(""))) {
				Contact contact = findContactById(context, id);
					contacts.add(contact);
				
			} else {
				contacts.add(null);
			}
		}
		
		return contacts;
	}
	
	public static void saveContact(Context context, String lookupKey, int pos)
	{
		// Negative slots are rejected; no upper bound is checked here.
		if(pos < 0) throw new RuntimeException("pos can't be less then 0!");
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		// Writing an empty key frees the slot for call-log entries on the next load; apply changes
		// the in-memory preferences at once and writes to disk asynchronously.
		editor.putString("contacts_number" + pos , lookupKey);
		editor.apply();
	}
	
	

	public static Contact findContactById(Context context, String lookupKey) {
		
		ContentResolver cr = context.getContentResolver();
		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Phone._ID,
	            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
	            ContactsContract.CommonDataKinds.Phone.NUMBER,
	        };
		// The stored value is matched against the phone row's _ID and passed as a selection
		// argument.
		String selectionClause = ContactsContract.CommonDataKinds.Phone._ID + "=?";
		String[] selectionArgs = {lookupKey};
		String order = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC";
		
		Cursor cursor = null;
	
		Contact contact = null;
		try
		{
			cursor = TrackedCursor.wrap(cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, 
					selectionClause, selectionArgs, order));
			if (cursor != null) {
				contact = fromCursor(cursor, context);
			}
		}
		finally
		{
			if (cursor != null) cursor.close();
		}		
		return contact;
	}

	public static Contact findContactByNumber(Context context, String phoneNumber) {
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] projection = new String[] {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME, 
        		ContactsContract.PhoneLookup.NUMBER};
        
        Cursor cursor = null;
        try {
        	cursor = TrackedCursor.wrap(cr.query(uri, projection, null, null, null));
		
	        // fromCursor reads the first row by column index, so this projection must keep ID,
	        // name and number in that order.
	        Contact contact = fromCursor(cursor, context);
        	
		
	        return contact;
	        
        } finally {
        	if (cursor != null) cursor.close();
        }				
	}
	
	private static Contact fromCursor(Cursor cursor, Context context) {
		Contact contact = null;
		// An empty cursor gives null. Columns 0, 1 and 2 must be ID, name and number, as in both
		// callers' projections.
		if (cursor.moveToFirst()) {
    		contact = new Contact();
    		contact.mId = cursor.getLong(0);
    		contact.mName = cursor.getString(1);
    		contact.phoneNumber = cursor.getString(2);
    		contact.callState = PhoneButton.CallState.None;
    		// Date 0 places these contacts after any dated entry under compareDate.
    		contact.date = 0l;
    		
    		loadContactPhoto(context,contact);
    	}
		
		return contact;
	}

	private static Drawable loadPhotoDrawable(Context context, long id) {
		Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
		InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
				context.getContentResolver(), photoUri);

		// Read once from the theme's contact photo rim width, or set to 0 when the theme has none,
		// and then reused by every later call.
		if (contactPhotoSize == -1) 
		{
			if (Application.getInstance().getThemeManager().getCurrentTheme().getContactPhotoRim() != null) {
				contactPhotoSize = Application.getInstance().getThemeManager().getCurrentTheme().getContactPhotoRim().getIntrinsicWidth();
			} else {
				contactPhotoSize = 0;
			}
		} 
		
		// The stream is decoded and then closed; a failure to close is only logged.
		Bitmap bitmap = decodeSampledBitmap(input, contactPhotoSize, contactPhotoSize);
		
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				Logger.w(Contact.class.getSimpleName(), "Unexpected error", e);
			}
		}
		// Null when decoding produced no bitmap, so a contact may end up without a photo.
		return  (bitmap != null) ? new BitmapDrawable(context.getResources(), bitmap) : null;
	}

	static Bitmap decodeSampledBitmap(InputStream input,
			int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		int scale = (int)Math.ceil((float)options.outHeight / reqHeight);
		int widthScale = (int) Math.ceil((float)options.outWidth / reqWidth);

		// When either ratio exceeds 1, the larger one becomes inSampleSize; otherwise the bitmap
		// decodes at full size.
		if (scale > 1 || widthScale > 1) {
			if (scale > widthScale) {
				options.inSampleSize = scale;
			} else {
				options.inSampleSize = widthScale;
			}
		}
		options.inJustDecodeBounds = false;
		
		return BitmapDecoder.decodeStream(input, null, options);
	}
	
	  /**
	   * Each null is a free slot to be filled from the call log.
	   */
	  private static int countNulls(List<?> list) {
	        int count = 0;
	        for(Object obj : list)
	        {
	            if(obj == null)
	                count++;
	        }
	        return count;
	    }
}
