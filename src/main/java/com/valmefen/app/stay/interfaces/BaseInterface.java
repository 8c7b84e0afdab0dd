package com.valmefen.app.stay.interfaces;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * What the web screens offer the fragments and page callbacks that they host.
 */
public interface BaseInterface {
    void openUrl(String url);

    void reLoadUrl();

    void openWebViewBrowser(String url, int type);

    /** Adds a Fragment, or else the login screen with data as its target. */
    void addFragment(Object data);

    /** animations: none, or the four animators of FragmentTransaction.setCustomAnimations. */
    void addFragment(Fragment fragment, int... animations);

    boolean removeFragment(View v);

    void closeDrawers();

    GoogleApiClient getGoogleApiClient();
}
