/*
 * Checks two parts of the OpenID token code under Robolectric. First, a JWT's middle segment,
 * written in unpadded Base64URL, passes through getBody, getJson and getTokenPayload in turn and
 * becomes a TokenPayload. Second, OpenIdTokenPref reads back a token it stored, while the plain
 * token text never appears among the stored preference values.
 */
package com.valmefen.library.openid.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;


import com.valmefen.library.openid.token.model.TokenPayload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OpenIdTokenTest {

    @Test
    public void payloadParsesFromUnpaddedBase64Url() {
        String body = Base64.getUrlEncoder().withoutPadding()
                .encodeToString("{\"sub\":\"a>?b\",\"mno\":\"~~~\",\"exp\":\"1900000000\"}".getBytes(StandardCharsets.UTF_8));
        // The JSON is chosen so that its encoding holds '-' or '_'. A decoder for the standard
        // Base64 alphabet does not accept either character, so the parse fails unless the URL-safe
        // alphabet is used.
        assertTrue(body, body.contains("_") || body.contains("-"));

        // The header is a fixed segment and the signature is empty, so only the middle segment
        // decides the result.
        TokenPayload payload = OpenIdJWTUtil.getTokenPayload(OpenIdJWTUtil.getJson(OpenIdJWTUtil.getBody("eyJhbGciOiJub25lIn0." + body + ".")));
        assertEquals("a>?b", payload.getSub());
        assertEquals("~~~", payload.getMno());
        assertEquals("1900000000", payload.getExp());
    }

    @Test
    public void tokenPrefReadsBackWhatItStoredEncrypted() {
        Context context = RuntimeEnvironment.getApplication();
        OpenIdTokenPref.INSTANCE.setCurrentIdToken(context, "head.body.sign", "test");

        // mIdToken is emptied before the read, so the expected value has to come back from the
        // preferences file and not from that field.
        OpenIdTokenPref.INSTANCE.setMIdToken("");
        assertEquals("head.body.sign", OpenIdTokenPref.INSTANCE.getCurrentIdToken(context, "test"));
        // Every stored value is scanned, so the raw token must not appear under any key.
        assertFalse(context.getSharedPreferences("openIdPreference", Context.MODE_PRIVATE).getAll().containsValue("head.body.sign"));
    }
}
