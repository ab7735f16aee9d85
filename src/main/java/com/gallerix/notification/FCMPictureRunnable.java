/*
 * Carries a listener and a picture URI to whichever thread runs it, then starts a
 * PictureLoadingTask with that URI; nothing starts if either value is null.
 */
package com.gallerix.notification;

public class FCMPictureRunnable implements Runnable
{
    private PictureLoadingListener _listener = null;
    private String _pictureURI =null;

    public FCMPictureRunnable(PictureLoadingListener listener, String pictureURI)
    {
        _listener = listener;
        _pictureURI = pictureURI;
    }

    public void run()
    {
        if (_listener != null && _pictureURI != null)
        {
            PictureLoadingTask pictureLoadingTask = new PictureLoadingTask(_listener);
            pictureLoadingTask.execute(_pictureURI);
        }
    }
}
