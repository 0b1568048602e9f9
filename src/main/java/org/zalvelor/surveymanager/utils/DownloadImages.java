/*
 * Downloads an image from a URL, decodes it into a Bitmap and saves it through ImageStorage. Run
 * as an AsyncTask, it fetches in doInBackground and saves in onPostExecute on the main thread,
 * then passes the saved path to responseListener, which must be set first. download instead does
 * both steps on a background thread and reports to a CallbackInterface.
 */
package org.zalvelor.surveymanager.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.zalvelor.surveymanager.interfaces.CallbackInterface;
import org.zalvelor.surveymanager.interfaces.ResponseListener;

public class DownloadImages extends AsyncTask<Object, Object, Object> {
    private FileOutputStream fos;
    private String requestUrl;
    private Bitmap bitmap;
    private Context context;
    private String imageName;
    //return the response as a callback function
    public ResponseListener responseListener;
    //Constructor
    public DownloadImages(String requestUrl, String imageName, Context context){
        this.requestUrl = requestUrl;
        this.imageName = imageName;
        this.context = context;
    }
    /**
     * Any failure is only logged, which leaves bitmap null so that onPostExecute reports a
     * failure.
     */
    @Override
    protected Object doInBackground(Object... objects) {
        try {
            URL url = new URL(this.requestUrl);
            //get the downloaded image
            bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
        } catch (Exception e) {
            Log.d("Exception: ", e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        // A failed download and a failed save are both reported as the string null rather than a
        // null reference.
        String path;
        //only save if the image was downloaded
        if (bitmap != null){
            ImageStorage storage = new ImageStorage(context);
            path = storage.saveToPictures(bitmap,this.imageName);
            if (path == null){
                path = "null";
            }
        } else {
            path = "null";
        }
        responseListener.responseReceiver(path, this.imageName);
    }

    /**
     * The delegate is called on the background thread. It gets onSuccess only when the image was
     * both decoded and saved, and onFailure otherwise. responseListener is not used on this path.
     */
    public void download(CallbackInterface delegate) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                URL url = new URL(requestUrl);
                URLConnection urlConnection = url.openConnection();
                //get the downloaded image
                bitmap = BitmapFactory.decodeStream(urlConnection.getInputStream());
                if (bitmap != null) {
                    ImageStorage storage = new ImageStorage(context);
                    String path = storage.saveToPictures(bitmap, imageName);
                    if (path != null){
                        delegate.onSuccess(null);
                    } else {
                        delegate.onFailure(null);
                    }

                } else {
                    delegate.onFailure(null);
                }
                } catch (Exception e) {
                    Log.d("Exception: ", e.getMessage());
                    delegate.onFailure(null);
                }
            }
        });
    }
}
