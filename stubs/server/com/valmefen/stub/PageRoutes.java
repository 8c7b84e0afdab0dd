/* Stand-in server routes of what the pages hand to the app: the images of the share links (see StubServer). */
package com.valmefen.stub;

import static com.valmefen.stub.StubServer.Reply;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

final class PageRoutes {
    private PageRoutes() {
    }

    static void register(StubServer server) {
        server.on("img.stayapp.example", "*", PageRoutes::shareImage);
    }

    /** A PNG of one colour in the size that the data gives for the path; 404 for a path it has none for. */
    private static Reply shareImage(StubServer server, StubServer.Request request) throws IOException {
        JsonObject image = server.data().getAsJsonObject("pageShareImages").getAsJsonObject(request.path);
        if (image == null) {
            return Reply.text(404, "no image " + request.path);
        }
        BufferedImage picture = new BufferedImage(image.get("width").getAsInt(), image.get("height").getAsInt(), BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode("#" + image.get("color").getAsString()).getRGB();
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                picture.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        return new Reply(200, "image/png", png.toByteArray());
    }
}
