package com.valmefen.library.cameraview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Test helper: plays the device's camera and crop apps for the cameraview tests.
 */
public final class DeviceApps {
    private DeviceApps() {
    }

    /**
     * FileProvider keeps each authority's folders in a static cache, while every Robolectric test
     * has a data folder of its own.
     */
    public static void forgetFileProviderFolders() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Writes a width x height PNG where the app started by intent was told to write its image.
     */
    public static void writeImage(Context context, Intent intent, int width, int height) throws IOException {
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = context.getContentResolver().openOutputStream(output)) {
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        }
    }
}
