/*
 * Stand-in server routes of the OpenID sign-in server (apis.openid.example): login, OTP login (the SNS web
 * screen's end), member status and logout, for the members under "members" in stub-data.json (see StubServer).
 * It reads and writes values with the app's own SEED cipher and the keys the app's BaseOpenIdManager names:
 * the id and password arrive under the auth key, member numbers under the server seed key, and the id token's
 * claims go out under the cookie seed key.
 */
package com.valmefen.stub;

import static com.valmefen.stub.StubServer.Reply;
import static com.valmefen.stub.StubServer.Request;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valmefen.library.openid.security.OpenIdSecurityDigest;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class MemberRoutes {
    private static final String HOST = "apis.openid.example";
    private static final String AUTH_KEY = "YOUR_AUTH_KEY";
    private static final String SERVER_SEED_KEY = "YOUR_SERVER_SEED_KEY";
    private static final String COOKIE_SEED_KEY = "YOUR_COOKIE_SEED_KEY";
    private static final Charset EUC_KR = Charset.forName("EUC-KR");
    private static final long TOKEN_SECONDS = 60 * 60;

    private MemberRoutes() {
    }

    static void register(StubServer server) {
        server.on(HOST, "/v1/login", MemberRoutes::login);
        server.on(HOST, "/v1/login/otp", MemberRoutes::otpLogin);
        server.on(HOST, "/v1/member/status", MemberRoutes::status);
        server.on(HOST, "/v1/logout", (s, r) -> answer("200", message(s, "logout"), null));
    }

    private static Reply login(StubServer s, Request r) throws IOException {
        JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
        String id = OpenIdSecurityDigest.decrypt(body.get("memId").getAsString(), AUTH_KEY, EUC_KR);
        String password = OpenIdSecurityDigest.decrypt(body.get("memPwd").getAsString(), AUTH_KEY, EUC_KR);
        JsonObject member = find(s, "id", id);
        if (member == null || !member.get("password").getAsString().equals(password)) {
            return answer("401", message(s, "wrongPassword"), null);
        }
        return answer("200", message(s, "login"), idToken(member, body.get("clientId").getAsString()));
    }

    private static Reply otpLogin(StubServer s, Request r) throws IOException {
        JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
        JsonObject member = find(s, "otp", body.get("otp").getAsString());
        if (member == null) {
            return answer("401", message(s, "wrongOtp"), null);
        }
        return answer("200", message(s, "login"), idToken(member, body.get("clientId").getAsString()));
    }

    /** The member number as the app sends it from its session (MEM_NO: URL-encoded, server-key encrypted). */
    static String memberNumber(String sent) throws IOException {
        return OpenIdSecurityDigest.decrypt(java.net.URLDecoder.decode(sent, "UTF-8"), SERVER_SEED_KEY, StandardCharsets.UTF_8);
    }

    /** 200 renews the id token; 409 / 410 tell the app to log the member out. */
    private static Reply status(StubServer s, Request r) throws IOException {
        JsonObject body = JsonParser.parseString(r.body).getAsJsonObject();
        String memNo = OpenIdSecurityDigest.decrypt(body.get("memNo").getAsString(), SERVER_SEED_KEY, StandardCharsets.UTF_8);
        JsonObject member = find(s, "memNo", memNo);
        if (member == null) {
            return answer("404", message(s, "noMember"), null);
        }
        String status = member.get("status").getAsString();
        if (!status.equals("200")) {
            return answer(status, member.get("statusMessage").getAsString(), null);
        }
        return answer("200", message(s, "status"), idToken(member, body.get("clientId").getAsString()));
    }

    private static JsonObject find(StubServer s, String field, String value) {
        for (JsonElement element : s.data().getAsJsonObject("members").getAsJsonArray("list")) {
            JsonObject member = element.getAsJsonObject();
            if (member.has(field) && member.get(field).getAsString().equals(value)) {
                return member;
            }
        }
        return null;
    }

    private static String message(StubServer s, String name) {
        return s.data().getAsJsonObject("members").getAsJsonObject("messages").get(name).getAsString();
    }

    private static Reply answer(String code, String message, String idToken) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("message", message);
        if (idToken != null) {
            json.addProperty("idToken", idToken);
        }
        return Reply.json(json);
    }

    /** An unsigned JWT whose TokenPayload claims name the member; its set_cookies carry the temp guest cookie. */
    private static String idToken(JsonObject member, String clientId) throws IOException {
        String memNo = member.get("memNo").getAsString();
        JsonObject cookies = new JsonObject();
        cookies.addProperty("tempinterparkGUEST", URLEncoder.encode(encrypt(memNo), "UTF-8"));

        long now = System.currentTimeMillis() / 1000;
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", "https://" + HOST);
        claims.addProperty("aud", clientId);
        claims.addProperty("sub", encrypt(member.get("id").getAsString()));
        claims.addProperty("nm", encrypt(member.get("name").getAsString()));
        claims.addProperty("mno", encrypt(memNo));
        claims.addProperty("grd", encrypt(member.get("grade").getAsString()));
        claims.addProperty("set_cookies", encrypt(cookies.toString()));
        claims.addProperty("iat", String.valueOf(now));
        claims.addProperty("exp", String.valueOf(now + TOKEN_SECONDS));
        return base64Url("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64Url(claims.toString()) + ".";
    }

    private static String encrypt(String value) {
        return OpenIdSecurityDigest.encrypt(value, COOKIE_SEED_KEY, EUC_KR);
    }

    private static String base64Url(String json) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }
}
