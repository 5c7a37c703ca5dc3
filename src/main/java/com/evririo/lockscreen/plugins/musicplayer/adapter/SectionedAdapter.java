/*
 * Lays out lists as sections, each a header row followed by its item rows, in one flat position
 * space. The sections map is keyed by each header's position; getItemViewType, getItemCount,
 * getSectionIndex and getItem all derive rows from those keys and the sections' sizes. Subclasses
 * build it in buildSections, which populate calls, and addSections builds and swaps in a complete
 * new map.
 */
package com.evririo.lockscreen.plugins.musicplayer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.musicplayer.model.MediaItem;
import com.evririo.lockscreen.plugins.musicplayer.model.Track;

import java.util.List;

/**
 * <p>The adapter allows to show the content that has section headers.</p>
 */
public abstract class SectionedAdapter extends CellAdapter {

    /**
     * Sections to show. Populate runs off the UI thread, so this is replaced by a fully built
     * array and never changed in place.
     */
    protected volatile SparseArray<Section> sections = new SparseArray<>();

    public SectionedAdapter(Context context) {
        super(context);
    }

    /**
     * Each non-empty list becomes one header row followed by its items, keyed by the header's
     * position. Sizes 2, 0, 3 give headers at 0 and 3 and 7 rows in all. The new sections replace
     * the shown ones only once all are built.
     */
    public void addSections(String[] names, List... items) {
        // Each name pairs with the list at the same index, so the counts must match.
        if (names.length != items.length) {
            throw new IllegalArgumentException("Lists does not match in size");
        }
        final SparseArray<Section> built = new SparseArray<>();
        int offset = 0;
        for (int i = 0; i < names.length; i++) {
            // Empty lists get no header and take up no positions.
            if (items[i].size() == 0) {
                continue;
            }
            Section section = new Section(names[i], items[i], offset);
            built.put(offset, section);
            // The next header follows this header and all its items.
            offset += items[i].size() + 1;
        }
        sections = built;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is a header and type 0 an item cell, matching getItemViewType.
        switch (viewType) {
            case 0: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.music_player_list_cell, parent, false);
                return new CellViewHolder(v);
            }
            case 1: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.music_player_section_view, parent, false);
                return new HeaderViewHolder(v);
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows skip the base binding, so they carry no item or image callback.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).title.setText(sections.get(position).name);
        } else {
            super.onBindViewHolder(holder, position);
            CellViewHolder vh = (CellViewHolder) holder;
            MediaItem item = getItem(position);
            vh.title.setText(item.getTitle());
            vh.image.setImageResource(item.getIconRes());
            item.loadImage(vh.getImageCallback());
            // Only tracks show a duration; INVISIBLE rather than GONE keeps the time view's space
            // in the layout for other items.
            if (item instanceof Track) {
                vh.time.setVisibility(View.VISIBLE);
                vh.time.setText(item.getDurationText());
            } else {
                vh.time.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected MediaItem getItem(int position) {
        Section sec = sections.get(getSectionIndex(position));
        // Item rows start one past the header. Example: with headers at 0 and 3, position 4 falls
        // in the section at 3, giving index 4 - 3 - 1 = 0.
        return sec.items.get(position - sec.offset - 1);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (sections == null) {
            return count;
        }
        for (int i = 0; i < sections.size(); i++) {
            // The +1 counts each section's header row; sizes 2 and 3 give 7 rows.
            count += sections.valueAt(i).items.size() + 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // A position is a header exactly when it is a key of sections.
        if (sections.get(position) != null) {
            return 1;
        }
        return 0;
    }

    public int getSectionIndex(int pos) {
        int index;
        // Stops at the first section whose key is below pos and whose next key is above it,
        // otherwise at the last section. Example with keys 0 and 3: pos 1 stops at i = 0 and
        // returns 0; pos 4 fails 0 < 4 < 3 and returns 3.
        for (int i = 0; ; i++) {
            index = sections.keyAt(i);
            if (i < sections.size() - 1) {
                int next = sections.keyAt(i + 1);
                if (index < pos && pos < next) {
                    break;
                }
            } else {
                break;
            }
        }
        return index;
    }

    @Override
    public void populate() {
        // Delegates to the subclass with the map currently held in sections.
        buildSections(sections);
    }

    public abstract void buildSections(SparseArray<Section> sections);

    /** A collection of items to display. */
    protected class Section {
        private final List<MediaItem> items;
        /** Name of items set. */
        private final String name;
        /**
         * Position of this section's header; its first item sits at offset + 1.
         */
        private final int offset;

        Section(String name, List items, int offset) {
            this.name = name;
            this.items = items;
            this.offset = offset;
        }

        public String getName() {
            return name;
        }

        public int getOffset() {
            return offset;
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView title;

        public HeaderViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.music_player_cell_title);
        }
    }
}
