/*
 * Shows search results for a query as a flat list in which each non-empty group of tracks, albums
 * or artists gets a header row followed by its items. setData cancels a running search, empties
 * the list and starts a SearchTask. The task queries the DAO off the main thread and builds a
 * SparseArray of sections keyed by each header's position, and applyResults swaps it in on the
 * main thread. Binding, counting and clicks all map a flat position to a section through those
 * keys under a shared lock. Tapping a track plays just that track, while other items go to the
 * listener.
 */
package com.evririo.lockscreen.plugins.musicplayer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.musicplayer.MusicPlayer;
import com.evririo.lockscreen.plugins.musicplayer.dao.MusicPlayerDao;
import com.evririo.lockscreen.plugins.musicplayer.imagedownload.ImageSearchManager.BitmapCallback;
import com.evririo.lockscreen.plugins.musicplayer.model.Album;
import com.evririo.lockscreen.plugins.musicplayer.model.Artist;
import com.evririo.lockscreen.plugins.musicplayer.model.MediaItem;
import com.evririo.lockscreen.plugins.musicplayer.model.Track;
import com.evririo.lockscreen.plugins.musicplayer.ui.PlayerCallback;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsAdapter extends RecyclerView.Adapter {
    private static final int TYPE_RESULT = 0;
    private static final int TYPE_SECTION = 1;

    /**
     * Orders the reads of sections in binding, counting and clicks against the swap in
     * applyResults.
     */
    private final Object lock = new Object();
    private final Context context;
    private final PlayerCallback listener;

    /**
     * Keys are header positions, and each value stores the same number as its offset; a key
     * present at a position is what makes that row a header.
     */
    private SparseArray<SearchSection> sections;
    private SearchTask searchTask;

    public SearchResultsAdapter(final Context context, final PlayerCallback listener) {
        this.context = context;
        this.listener = listener;
        sections = new SparseArray<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder rvHolder = null;
        View rowView;
        // Only these two types come from getItemViewType; any other type would leave the holder
        // null.
        switch (viewType) {
            case TYPE_RESULT:
                rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_player_list_cell, parent, false);
                rvHolder = new ResultViewHolder(rowView);
                break;
            case TYPE_SECTION:
                rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_player_section_view, parent, false);
                rvHolder = new SectionViewHolder(rowView);
                break;
        }
        return rvHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder rvHolder, final int position) {
        if (rvHolder instanceof SectionViewHolder) {
            SectionViewHolder holder = (SectionViewHolder) rvHolder;
            holder.title.setText(sections.get(position).name);
        } else {
            //set item
            final ResultViewHolder holder = (ResultViewHolder) rvHolder;
            // With headers at 0, 4 and 7, position 5 maps to key 4 and to item index 5 - 4 - 1 =
            // 0, the first item of that section.
            int sectionKey = findSectionKey(position);
            MediaItem item;

            synchronized (lock) {
                SearchSection section = sections.get(sectionKey);
                item = section.items.get(position - section.offset - 1);
            }

            holder.title.setText(item.getTitle());
            // The item's icon shows until its image loads, and the callback then replaces it.
            holder.image.setImageResource(item.getIconRes());
            item.loadImage(new BitmapCallback() {
                @Override
                public void onComplete(final Bitmap bmp) {
                    holder.image.setImageBitmap(bmp);
                }
            });
            if (item instanceof Track) {
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(item.getDurationText());
            } else {
                // INVISIBLE rather than GONE keeps the space the time takes in the layout.
                holder.time.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        int size = 0;
        synchronized (lock) {
            if (sections != null) {
                for (int index = 0; index < sections.size(); index++) {
                    // Each section adds one header row plus its items, so 3 tracks, 2 albums and 1
                    // artist count as 4 + 3 + 2 = 9 rows.
                    size += sections.valueAt(index).items.size() + 1;
                }
            }
        }
        return size;
    }

    @Override
    public int getItemViewType(final int position) {
        // A position is a header exactly when a section is keyed at it.
        return (sections.get(position) != null) ? TYPE_SECTION : TYPE_RESULT;
    }

    public void setData(final String query) {
        // A cancelled AsyncTask does not run onPostExecute, so results of the old search cannot
        // replace the new ones.
        if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
            searchTask.cancel(true);
        }
        // Cleared and notified at once. The view refreshes again when applyResults runs.
        sections.clear();
        notifyDataSetChanged();
        searchTask = new SearchTask();
        searchTask.execute(query);
    }

    /**
     * Scans keys from the highest down and returns the first one not past position, which is the
     * header at or before it, since SparseArray keeps its keys ascending. It returns -1 when there
     * are no sections or when position lies before the first key.
     */
    public int findSectionKey(final int position) {
        synchronized (lock) {
            for (int current = 1; ; current++) {
                int index = sections.size() - current;
                int key;
                if (index < 0 || index >= sections.size()) {
                    key = -1;
                    return key;
                }

                key = sections.keyAt(index);
                if (key <= position) {
                    return key;
                }
            }
        }
    }

    /**
     * Empties the results at once without starting a search.
     */
    public void clear() {
        sections.clear();
        notifyDataSetChanged();
    }


    private class SearchTask extends AsyncTask<String, Void, SparseArray> {
        @Override
        protected SparseArray doInBackground(final String... params) {
            return searchSections(params);
        }

        @Override
        protected void onPostExecute(final SparseArray array) {
            applyResults(array);
        }

        protected SparseArray searchSections(final String... params) {
            SparseArray sections = null;

            // An empty or null query returns null, which applyResults ignores, so the list cleared
            // by setData stays empty.
            if (!TextUtils.isEmpty(params[0])) {
                List<Track> tracks = MusicPlayerDao.getInstance().searchSongs(params[0]);
                List<Album> albums = MusicPlayerDao.getInstance().searchAlbums(params[0]);
                List<Artist> artists = MusicPlayerDao.getInstance().searchArtists(params[0]);

                sections = new SparseArray();
                // offset is the header position of the next section. Each added section advances
                // it by its items plus one header, so 3 tracks and 2 albums put headers at 0 and 4
                // and the artist header at 7.
                int offset = 0;

                // Null or empty results add no section, so no header appears without items.
                if (tracks != null && tracks.size() != 0) {
                    sections.put(offset, new SearchSection(context.getString(R.string.music_player_search_section_tracks),
                            tracks, offset));
                    offset += tracks.size() + 1;
                }

                if (albums != null && albums.size() != 0) {
                    sections.put(offset, new SearchSection(context.getString(R.string.music_player_search_section_albums),
                            albums, offset));
                    offset += albums.size() + 1;
                }

                // Artists come last, so the offset is not advanced after them.
                if (artists != null && artists.size() != 0) {
                    sections.put(offset, new SearchSection(context.getString(R.string.music_player_search_section_artists),
                            artists, offset));
                }
            }

            return sections;
        }

        /**
         * Runs on the main thread, and the view is notified even when results are null, so the
         * list cleared by setData is shown.
         */
        protected void applyResults(final SparseArray results) {
            synchronized (lock) {
                if (results != null) {
                    sections = results;
                }
            }
            notifyDataSetChanged();
        }
    }

    private class ResultViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView description;
        TextView time;

        public ResultViewHolder(final View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.music_player_cell_image);
            title = (TextView) view.findViewById(R.id.music_player_cell_title);
            description = (TextView) view.findViewById(R.id.music_player_cell_description);
            time = (TextView) view.findViewById(R.id.music_player_cell_time);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    MediaItem item;
                    // The adapter position is NO_POSITION while the row has no current place in
                    // the adapter, and the tap is ignored then.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    int sectionKey = findSectionKey(getAdapterPosition());

                    synchronized (lock) {
                        SearchSection section = sections.get(sectionKey);
                        item = section.items.get(getAdapterPosition() - section.offset - 1);
                    }

                    // A track is played alone as a one-item list; albums and artists go to the
                    // listener.
                    if (item instanceof Track) {
                        List<Track> tracks = new ArrayList<>();
                        tracks.add((Track) item);
                        MusicPlayer.getInstance().playTracks(tracks, 0);
                    } else {
                        listener.onItemSelected(item);
                    }
                }
            });
        }
    }

    private class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public SectionViewHolder(final View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.music_player_cell_title);
        }
    }

    /**
     * A header plus its items: offset is the header's flat position, so item i sits at offset + 1
     * + i.
     */
    private class SearchSection {
        private final String name;
        private final List<MediaItem> items;
        private final int offset;

        SearchSection(final String name, final List items, final int offset) {
            this.name = name;
            this.items = items;
            this.offset = offset;
        }
    }
}
