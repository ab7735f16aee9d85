package io.lorrerel.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * The LorreRel SDK's singleton. The app gives it its context at start, and the channels read that
 * context back.
 */
public class LorreRel {
    private static LorreRel instance;

    private Context applicationContext;

    public static LorreRel getInstance() {
        if (instance == null) {
            instance = new LorreRel();
        }

        return instance;
    }

    public void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Shows the message as a toast on the main thread, whatever thread calls it.
     */
    public void safetyToast(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
