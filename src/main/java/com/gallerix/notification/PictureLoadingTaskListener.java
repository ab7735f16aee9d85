/*
 * Callback through which PictureLoadingTask hands over its decoded bitmap, which may be null.
 */
package com.gallerix.notification;

import android.graphics.Bitmap;

interface PictureLoadingTaskListener
{
    void onPictureLoaded(Bitmap bitmap);
}
