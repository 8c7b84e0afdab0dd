package com.valmefen.app.stay.interfaces;

/** Receives the title of the page a web view shows. */
public interface WebTitleCallback {
    void setWebTitle(String title);
}
