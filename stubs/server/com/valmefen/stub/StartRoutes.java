/* Stand-in server routes of the app's start: splash data, app popup and version check (see StubServer). */
package com.valmefen.stub;

import static com.valmefen.stub.StubServer.Reply;

final class StartRoutes {
    private StartRoutes() {
    }

    static void register(StubServer server) {
        server.on("api-mobile.stayapp.example", "/app/splash/android/housing", (s, r) -> Reply.json(s.data().get("splash")));
        server.on("api-mobile.stayapp.example", "/app/apppopup/android/housing", (s, r) -> Reply.json(s.data().get("appPopup")));
        server.on("mtravel.stayapp.example", "/api/app/v1/tour/versions", (s, r) -> Reply.json(s.data().get("appVersion")));
    }
}
