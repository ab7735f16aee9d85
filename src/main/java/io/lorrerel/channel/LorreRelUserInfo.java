/*
 * Immutable profile of a signed-in user that a channel builds and passes to onSuccess. Every field
 * is final and set only in the constructor.
 */
package io.lorrerel.channel;

public class LorreRelUserInfo {
    private final String userId;
    private final String name;
    private final String pictureUrl;
    private final String email;
    private final String accessToken;

    /**
     * Each value is stored as given, so a null argument comes back as null from its getter.
     */
    public LorreRelUserInfo(String userId, String name, String pictureUrl, String email, String accessToken) {
        this.userId = userId;
        this.name = name;
        this.pictureUrl = pictureUrl;
        this.email = email;
        this.accessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
