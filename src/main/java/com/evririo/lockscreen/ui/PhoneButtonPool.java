package com.evririo.lockscreen.ui;

import android.content.Context;

import com.evririo.lockscreen.settings.LeafShortcut;

import java.util.ArrayList;

/**
 * A singleton pool of reusable phone buttons, kept to save memory.
 */
public class PhoneButtonPool {
	private final int poolSize;
	
	private static PhoneButtonPool instance = null;
	
	// current list of cached phone buttons
	private static ArrayList<PhoneButton> buttons = null;
	
	private PhoneButtonPool(Context context){
		// The initial size matches the contact shortcut limit. It stays at that value even when
		// getButton grows the list.
		poolSize = LeafShortcut.Category.Contact.getMaxItems();
		buttons = new ArrayList<PhoneButton>(poolSize);
		for(int i=0; i<poolSize; i++){
			buttons.add(new PhoneButton(context, 0));
		}
	}
	
	public static PhoneButtonPool getInstance(Context context){
		if(instance == null){
			// The application context keeps the shared pool from holding an Activity.
			instance = new PhoneButtonPool(context.getApplicationContext());
		}
		
		return instance;
	}
	
	/**
	 * will add more buttons to an existing pool, if the index parameter is bigger then the pool size
	 */
	public PhoneButton getButton(Context context, int index){
		if(index < 0)
			throw new IllegalArgumentException("Index should be > 0");
		
		PhoneButton pb;
		// Indices at or past the list size append one new button at the end. With size 5, index 8
		// is stored at 5.
		if(index < buttons.size()){
			pb = buttons.get(index);
		}else{
			pb = new PhoneButton(context, 0);
			buttons.add(pb);
		}
		return pb;
	}
	
	public int getPoolSize(){
		return poolSize;
	}
	
	
}
