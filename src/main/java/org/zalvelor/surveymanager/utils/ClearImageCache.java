/*
 * Deletes the temporary picture cache through ImageStorage when run, so the work can be handed to
 * a thread or executor.
 */
package org.zalvelor.surveymanager.utils;

import android.content.Context;

public class ClearImageCache implements Runnable {
  private Context context;
    public ClearImageCache(Context context){
        this.context = context;

    }

    @Override
    public void run() {
        ImageStorage storage = new ImageStorage(context);
        storage.deleteTempPicturesCache();
    }
}
