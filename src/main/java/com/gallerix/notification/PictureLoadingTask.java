/*
 * Downloads an image from the first URL argument on a background thread and decodes it. The
 * resulting bitmap, or null when anything fails, is handed to the listener in onPostExecute on the
 * main thread.
 */
package com.gallerix.notification;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

class PictureLoadingTask extends AsyncTask<String, Void, Bitmap>
{
    private PictureLoadingTaskListener _listener = null;

    private PictureLoadingTask()
    {

    }

    public PictureLoadingTask(PictureLoadingTaskListener listener)
    {
        _listener = listener;
    }

    @Override
    protected Bitmap doInBackground(String... strings)
    {
        Bitmap bitmap = null;
        // Only the first argument is used; any other URLs passed to execute are ignored.
        String url = strings[0];

        try
        {
            URL urlImage = new URL(url);
            InputStream stream = urlImage.openStream();
            // decodeStream returns null for data that is not an image, and that null is passed on
            // as it is.
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
        }
        catch(Exception e) // Catch the download exception
        {
            Log.d("AndroidNative", "Big Picture Loading Error " + e.getMessage());
            e.printStackTrace();
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap)
    {
        if(_listener != null)
        {
            // onPostExecute runs on the main thread, so the listener can post notifications
            // directly.
            _listener.onPictureLoaded(bitmap);
        }
    }
}
