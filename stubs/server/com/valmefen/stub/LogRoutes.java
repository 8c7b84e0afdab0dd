/* Stand-in server routes of the app's logging host (EGS): it takes each log and answers OK; the requests stay recorded (see StubServer). */
package com.valmefen.stub;

import static com.valmefen.stub.StubServer.Reply;

final class LogRoutes {
    private LogRoutes() {
    }

    static void register(StubServer server) {
        server.on("es.stayapp.example", "*", (s, r) -> r.param("json") == null
                ? Reply.text(400, "no json field") : Reply.text(200, "OK"));
    }
}
