package com.evririo.lockscreen.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evririo.lockscreen.settings.shortcuts.LeafShortcutDatabase;

/**
 * The contacts and apps settings: a list of the shortcut categories, then the slots of the chosen
 * one. A contact slot is set through ContactPickDialog (the system picker answers with request
 * code 10001), any other slot through AppSelectDialog, whose choice is stored in the slot.
 */
public class ShortcutSettingsActivity extends Activity {
    private static final int PICK_CONTACT_REQUEST = 10001;
    private static final String LEAVES_COUNT_KEY_PREFIX = "shortcut_leaves_count_";

    private static boolean visible;

    private ListView listView;
    private LeafShortcutAdapter leafAdapter;
    private int pendingContactPosition = -1;

    /**
     * True while the screen is in front; the shortcut fetcher then leaves the stored shortcuts
     * alone.
     */
    public static boolean isVisible() {
        return visible;
    }

    /**
     * The number of slots of a category: a stored count, else the category's maximum.
     */
    public static int getLeavesCount(SharedPreferences preferences, LeafShortcut.Category category) {
        return preferences.getInt(LEAVES_COUNT_KEY_PREFIX + category.name(), category.getMaxItems());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        showCategories();
    }

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        visible = false;
    }

    @Override
    public void onBackPressed() {
        if (leafAdapter != null) {
            showCategories();
        } else {
            super.onBackPressed();
        }
    }

    private void showCategories() {
        leafAdapter = null;
        final ShortcutCategoryAdapter adapter = new ShortcutCategoryAdapter(this, LeafShortcut.Category.values());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showLeaves(adapter.getItem(position));
            }
        });
    }

    private void showLeaves(final LeafShortcut.Category category) {
        leafAdapter = new LeafShortcutAdapter(this, category);
        listView.setAdapter(leafAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (category == LeafShortcut.Category.Contact) {
                    pendingContactPosition = position;
                    new ContactPickDialog(ShortcutSettingsActivity.this, position, null).show();
                } else {
                    final LeafShortcutDatabase store = new LeafShortcutDatabase(ShortcutSettingsActivity.this);
                    new AppSelectDialog(ShortcutSettingsActivity.this, leafAdapter.getItem(position), store,
                            new AppSelectDialog.ShortcutSelectListener() {
                                @Override
                                public void onShortcutSelected(LeafShortcut shortcut) {
                                    store.saveShortcut(shortcut);
                                    leafAdapter.update();
                                }
                            }).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_CONTACT_REQUEST && resultCode == RESULT_OK && data != null
                && data.getData() != null && pendingContactPosition >= 0) {
            final Uri picked = data.getData();
            Contact.saveContact(this, picked.getLastPathSegment(), pendingContactPosition);
            if (leafAdapter != null) {
                leafAdapter.update();
            }
        }
    }
}
