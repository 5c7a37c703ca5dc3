/*
 * Queues a MagazineTask for a non-null URL on the shared serial executor and passes along the
 * stored listener; a null URL is ignored, so no callback fires.
 */
package com.evririo.lockscreen.notifications.magazine;

import com.evririo.lockscreen.ExecutorsController;

public class MagazineLoader {

    private MagazineTask.Listener listener;

    public MagazineLoader(MagazineTask.Listener listener) {
        this.listener = listener;
    }

    public void load(String url) {
        if (url != null) {
            MagazineTask task = new MagazineTask(url, listener);
            ExecutorsController.INSTANCE.SERIAL_EXECUTOR.submit(task);
        }
    }

}
