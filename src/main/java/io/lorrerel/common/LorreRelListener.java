package io.lorrerel.common;

/**
 * onSuccess gets "" or a LorreRelUserInfo.
 */
public interface LorreRelListener {
    void onSuccess(Object result);

    void onFailure(LorreRelError error);
}
