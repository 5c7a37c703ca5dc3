package com.evririo.magazinesdk.ui;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.webkit.ValueCallback;

/**
 * Container for a file chooser callback, either for multiple files or for a single file.
 */
final class FileChooserHolder {
    ValueCallback<Uri[]> fileCallback;
    ValueCallback<Uri> singleFileCallback;

    /**
     * Only the multi-file callback is set, and it may be null; singleFileCallback stays null
     * unless assigned directly.
     */
    public FileChooserHolder(@Nullable ValueCallback<Uri[]> fileCallback) {
        this.fileCallback = fileCallback;
        this.singleFileCallback = null;
    }
}
