/*
 * Stand-in server routes of the screens opened from the main screen (see StubServer): the drawer's
 * member card (my-page data), the notification box's messages and the store page from which the app
 * info screen reads the published version.
 */
package com.valmefen.stub;

import static com.valmefen.stub.StubServer.Reply;
import static com.valmefen.stub.StubServer.Request;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

final class ScreenRoutes {
    private ScreenRoutes() {
    }

    static void register(StubServer server) {
        server.on("api-mobile.stayapp.example", "/Members/checkinnow", ScreenRoutes::myPage);
        server.on("api-mobile.stayapp.example", "/ntf/message/index.html", ScreenRoutes::messages);
        server.on("play.google.com", "/store/apps/details", ScreenRoutes::storePage);
    }

    /** The card of the member that MemberNO names. */
    private static Reply myPage(StubServer server, Request request) throws java.io.IOException {
        JsonElement page = server.data().getAsJsonObject("myPage").get(MemberRoutes.memberNumber(request.param("MemberNO")));
        return page == null ? Reply.text(404, "no member " + request.param("MemberNO")) : Reply.json(page);
    }

    /** A page of the member's messages (newest first): at most "limit", older than "under_msg_id" unless that is 0. */
    private static Reply messages(StubServer server, Request request) throws java.io.IOException {
        JsonObject answer = new JsonObject();
        if (!"GetMsgBoxList".equals(request.param("CMD"))) {
            answer.addProperty("res_code", 1);
            answer.addProperty("res_msg", "unknown CMD " + request.param("CMD"));
            return Reply.json(answer);
        }
        JsonArray all = server.data().getAsJsonObject("messages").getAsJsonArray(MemberRoutes.memberNumber(request.param("mem_no")));
        long under = Long.parseLong(request.param("under_msg_id"));
        int limit = Integer.parseInt(request.param("limit"));
        JsonArray page = new JsonArray();
        for (int i = 0; all != null && i < all.size() && page.size() < limit; i++) {
            long id = all.get(i).getAsJsonObject().get("msg_id").getAsLong();
            if (under == 0 || id < under) {
                page.add(all.get(i));
            }
        }
        answer.addProperty("res_code", 0);
        answer.addProperty("res_msg", "OK");
        answer.addProperty("res_cnt", String.valueOf(page.size()));
        answer.add("res_data", page);
        return Reply.json(answer);
    }

    /** The store's details page of the app that "id" names, with its published version. */
    private static Reply storePage(StubServer server, Request request) {
        JsonElement version = server.data().getAsJsonObject("storePage").get(String.valueOf(request.param("id")));
        if (version == null) {
            return Reply.text(404, "no app " + request.param("id"));
        }
        String html = "<html><head><title>" + request.param("id") + "</title></head><body>"
                + "<div class=\"details\"><div class=\"title\">Current Version</div>"
                + "<div itemprop=\"softwareVersion\"> " + version.getAsString() + " </div>"
                + "<div class=\"title\">Requires Android</div><div itemprop=\"operatingSystems\"> 5.0 and up </div></div>"
                + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
