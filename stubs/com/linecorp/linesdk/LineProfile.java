// Stand-in for LINE Login's LineProfile (a sign-in service, not available here).
package com.linecorp.linesdk;

import android.net.Uri;

/**
 * Holds a LINE user's profile fields exactly as the constructor gets them.
 */
public class LineProfile {
    private final String userId;
    private final String displayName;
    private final String statusMessage;
    private final Uri pictureUrl;

    public LineProfile(String userId, String displayName, String statusMessage, Uri pictureUrl) {
        this.userId = userId;
        this.displayName = displayName;
        this.statusMessage = statusMessage;
        this.pictureUrl = pictureUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public Uri getPictureUrl() {
        return pictureUrl;
    }
}
