package com.valmefen.app.stay.interfaces;

/** Called once the permissions an image send asked for are granted. */
public interface SendImageCallback {
    void sendImageCallback();
}
