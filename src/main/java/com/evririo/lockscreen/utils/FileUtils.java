package com.evririo.lockscreen.utils;

import java.io.File;

/**
 * Utility methods for files.
 */
public class FileUtils {

    /**
     * Recursively clear directory content including child directories.
     * WARNING - ALL CONTENT WILL BE DELETED
     *
     * @param file - path to the directory to be cleared.
     *        If given path does not exist or it is not a directory nothing is done.
     * @return cleared directory
     */
    public static File clearDirectory(final File file) {
        //WARNING - ALL CONTENT WILL BE DELETED
        if (file.exists() && file.isDirectory()) {
            final String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                if (!recursiveClearDir(new File(file, children[i]))) {
                    break;
                }
            }
        }

        return file;
    }

    /**
     * Recursively clear directory content and directory itself.
     * WARNING - ALL CONTENT WILL BE DELETED
     *
     * @param file - path to the directory to be cleared.
     * @return <code>true</code> if directory and all childs directories was removed and <code>false</code> otherwise.
     */
    public static boolean recursiveClearDir(final File file) {
        //WARNING - ALL CONTENT WILL BE DELETED
        boolean result = false;
        // Children go first because File.delete fails on a non-empty directory. On a child failure
        // this returns false without trying to delete the directory.
        if (file.isDirectory()) {
            final String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                //clear child directory
                final boolean success = recursiveClearDir(new File(file, children[i]));
                if (!success) {
                    return result;
                }
            }
        }
        // The directory is empty, and could be deleted
        result = file.delete();
        return result;
    }

    /**
     * @param filePath path divided by system File Separator.
     * @return "" in case there are no segments, last segment of the path otherwise.
     */
    public static String getLastPathSegment(final String filePath) {
        // split takes a regular expression and drops trailing empty segments. For example, "a/b/c"
        // gives "c", "a/b/" gives "b", and "" gives "".
        final String[] results = filePath.split(File.separatorChar + "");
        return (results == null || results.length == 0) ? "" : results[results.length - 1];
    }
}
