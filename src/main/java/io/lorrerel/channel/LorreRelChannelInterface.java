/*
 * Contract every login channel meets: doInit first, then doLogin starts a login screen whose
 * result must come back through doActivityResult. The remaining calls report the signed-in user,
 * log out, unregister, and say whether the login is still valid.
 */
package io.lorrerel.channel;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import io.lorrerel.common.LorreRelListener;

public interface LorreRelChannelInterface {
    void doInit(@NonNull Activity activity);

    void doLogin(@NonNull Activity activity, @NonNull int requestCode, @NonNull LorreRelChannelListener listener);

    void doLocalUser(@NonNull Activity activity, @NonNull LorreRelListener listener);

    void doLogout(@NonNull Activity activity, @NonNull LorreRelListener listener);

    void doUnregister(@NonNull Activity activity);

    /**
     * True while the channel holds a login it considers valid.
     */
    boolean doValidLogin(@NonNull Activity activity);

    /**
     * Returns true when the result was this channel's and has been handled.
     */
    boolean doActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
