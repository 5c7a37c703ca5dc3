package com.evririo.magazinesdk.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * A plain disk cache: one file per key in a directory. An edit writes a temporary file that
 * completeEdit publishes under the key or drops; a journal records each published and removed
 * key.
 */
public final class DiskCache {
    private static final String JOURNAL = "journal";

    private final File directory;
    public Writer journalWriter;

    private DiskCache(File directory) {
        this.directory = directory;
    }

    public static DiskCache open(File directory) throws IOException {
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("Cannot create cache directory " + directory);
        }
        DiskCache cache = new DiskCache(directory);
        cache.journalWriter = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(new File(directory, JOURNAL), true), "US-ASCII"));
        return cache;
    }

    /**
     * The published file of the key, or null when the key is not cached.
     */
    public synchronized File get(String key) throws IOException {
        checkNotClosed();
        File file = new File(directory, key);
        return file.exists() ? file : null;
    }

    public synchronized Editor edit(String key) throws IOException {
        checkNotClosed();
        return new Editor(new Entry(key));
    }

    public synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        File dirty = editor.entry.getDirtyFile();
        if (success && dirty.exists()) {
            File clean = editor.entry.getCleanFile();
            if (!dirty.renameTo(clean)) {
                throw new IOException("Cannot publish " + clean);
            }
            journalWriter.write("CLEAN " + editor.entry.key + '\n');
        } else {
            dirty.delete();
        }
    }

    public synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        File file = new File(directory, key);
        if (!file.exists() || !file.delete()) {
            return false;
        }
        journalWriter.write("REMOVE " + key + '\n');
        return true;
    }

    public synchronized void flush() throws IOException {
        checkNotClosed();
        journalWriter.flush();
    }

    private void checkNotClosed() {
        if (journalWriter == null) {
            throw new IllegalStateException("cache is closed");
        }
    }

    public final class Entry {
        public final String key;

        Entry(String key) {
            this.key = key;
        }

        File getCleanFile() {
            return new File(directory, key);
        }

        File getDirtyFile() {
            return new File(directory, key + ".tmp");
        }
    }

    /**
     * Writes one entry. A failed write sets hasErrors instead of throwing.
     */
    public final class Editor {
        public final Entry entry;
        public boolean hasErrors;

        Editor(Entry entry) {
            this.entry = entry;
        }

        public OutputStream newOutputStream() throws FileNotFoundException {
            return new FilterOutputStream(new FileOutputStream(entry.getDirtyFile())) {
                @Override
                public void write(int oneByte) {
                    try {
                        out.write(oneByte);
                    } catch (IOException e) {
                        hasErrors = true;
                    }
                }

                @Override
                public void write(byte[] buffer, int offset, int length) {
                    try {
                        out.write(buffer, offset, length);
                    } catch (IOException e) {
                        hasErrors = true;
                    }
                }

                @Override
                public void flush() {
                    try {
                        out.flush();
                    } catch (IOException e) {
                        hasErrors = true;
                    }
                }

                @Override
                public void close() {
                    try {
                        out.close();
                    } catch (IOException e) {
                        hasErrors = true;
                    }
                }
            };
        }

        public void abort() throws IOException {
            completeEdit(this, false);
        }
    }
}
