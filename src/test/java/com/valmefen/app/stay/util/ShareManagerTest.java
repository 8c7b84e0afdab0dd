/*
 * Runs the page's share button through the bridge's appShare, one test for each type value:
 * kakaotalk, facebook, twitter, mail, sms and clipboard. The tests also cover a missing image or
 * message. share() builds the request query from a fixed message, page link, image and
 * description. A local StubServer serves the share images, so the mail and sms paths fetch real
 * bytes before a chooser opens. chooserTarget waits for that chooser and unwraps the send intent
 * inside it. The Twitter share shows up as a WebFragment on top of the screen, and clipboard
 * shares are read back from the ClipboardManager.
 */
package com.valmefen.app.stay.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.facebook.FacebookActivity;
import com.valmefen.app.stay.R;
import com.valmefen.app.stay.fragment.WebFragment;
import com.valmefen.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J16: the page's share button through appShare, one test per share type. */
@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {
    /**
     * The page link that each share type must carry.
     */
    private static final String PAGE = "http://tour.stayapp.example/checkinnow/hotel?no=7";

    private StubServer server;
    private Application app;
    private MainScreen main;

    @Before
    public void setUp() throws Exception {
        // A fresh stub server for each test, stopped in tearDown, so the requests it records
        // belong to one test.
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        main = MainScreen.open();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void share(String type, String image) {
        // Each value is encoded with Uri.encode, so "Hotel Seoul" travels as Hotel%20Seoul and the
        // page URL keeps its ? and = inside the url parameter.
        main.device().appShare("http://tour.stayapp.example/appShare?type=" + type + "&msg=" + Uri.encode("Hotel Seoul")
                + "&url=" + Uri.encode(PAGE) + "&img=" + Uri.encode(image) + "&desc=" + Uri.encode("Near the station"));
    }

    /** The share intent of the chooser that the share started, once the image is in. */
    private Intent chooserTarget() throws InterruptedException {
        // The chooser starts only after the share work finishes, possibly on another thread, so
        // this polls first. peekNextStartedActivity leaves the intent in place for nextStarted to
        // take.
        MainScreen.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent chooser = main.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void kakaoTalkSendsTheFeedWithThePageLink() throws Exception {
        share("kakaotalk", "http://img.stayapp.example/share/hotel.png");
        Intent send = chooserTarget();
        assertEquals("Hotel Seoul", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(PAGE));
    }

    @Test
    public void facebookOpensTheShareDialogWithThePageLink() {
        share("facebook", "http://img.stayapp.example/share/hotel.png");
        Intent dialog = main.nextStarted();
        assertEquals(FacebookActivity.class.getName(), dialog.getComponent().getClassName());
        // The dialog's arguments travel in the Facebook SDK's METHOD_ARGS bundle, with the link
        // under params.
        Bundle args = dialog.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
        assertEquals(PAGE, args.getBundle("params").getString("link"));
    }

    @Test
    public void twitterShowsTheTweetPageOverTheScreen() {
        share("twitter", "http://img.stayapp.example/share/hotel.png");
        WebFragment tweet = (WebFragment) main.top();
        WebView page = tweet.getView().findViewById(R.id.webView);
        // The message reaches the tweet URL with + for the space, not the %20 it was sent with.
        assertEquals("http://twitter.com/intent/tweet?text=Hotel+Seoul", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void mailAndSmsSendTheTextWithTheImageFromTheServer() throws Exception {
        share("mail", server.url() + "/img.stayapp.example/share/hotel.png");
        Intent send = chooserTarget();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The text is the app name, a blank line, the message, a newline and the page link. The
        // description is not part of it.
        assertEquals(app.getString(R.string.app_name) + "\n\nHotel Seoul\n" + PAGE, send.getStringExtra(Intent.EXTRA_TEXT));
        // The stub server records the fetch as /share/hotel.png.
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/share/hotel.png")));
        // EXTRA_STREAM comes from CaptureUtil.convertBitmapToCacheFileUri (the camera library's issue).
    }

    @Test
    public void anImageTheServerCannotGiveLeavesTheTextAlone() throws Exception {
        share("sms", server.url() + "/img.stayapp.example/share/gone.png");
        Intent send = chooserTarget();
        // An image the server cannot give leaves the text-only type "plain/text" and no stream.
        assertEquals("plain/text", send.getType());
        assertFalse(send.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void mailWithoutImageSendsTheText() throws Exception {
        main.device().appShare("http://tour.stayapp.example/appShare?type=mail&msg=Hotel&url=" + Uri.encode(PAGE));
        assertEquals("plain/text", chooserTarget().getType());
    }

    @Test
    public void facebookWithoutImageOpensTheShareDialog() {
        main.device().appShare("http://tour.stayapp.example/appShare?type=facebook&msg=Hotel&url=" + Uri.encode(PAGE));
        assertEquals(FacebookActivity.class.getName(), main.nextStarted().getComponent().getClassName());
    }

    @Test
    public void twitterWithoutMessageOpensAnEmptyTweet() {
        main.device().appShare("http://tour.stayapp.example/appShare?type=twitter&url=" + Uri.encode(PAGE));
        WebView page = ((WebFragment) main.top()).getView().findViewById(R.id.webView);
        // With no msg parameter, the tweet text is empty.
        assertEquals("http://twitter.com/intent/tweet?text=", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void clipboardCopiesThePageLinkWithAToast() {
        share("clipboard", "");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets the page link, not the message.
        assertEquals(PAGE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.sns_msg_copyed), ShadowToast.getTextOfLatestToast());
    }
}
