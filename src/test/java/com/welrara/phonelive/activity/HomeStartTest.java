/*
 * Opens the main screen against a local back-end server in a 360 by 640 dp configuration with
 * native graphics, draws the window's decor view into a bitmap and saves it as a PNG. It prints
 * the texts it finds on screen. It passes when the file is non-empty and those texts include
 * "Chess night".
 */
package com.welrara.phonelive.activity;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.welrara.phonelive.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubserver.BackendServer;

/** The start: the back-end stand-in on 127.0.0.1, MainActivity, a screenshot in target/home.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class HomeStartTest {

    @Test
    public void startsTheHomeAndSavesAScreenshot() throws Exception {
        BackendServer server = TestBackend.start();
        try {
            View root = MainActivityTest.open().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The relative path resolves against the working directory of the test run.
            File file = new File("target/home.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            List<String> texts = MainActivityTest.texts(root);
            System.out.println("home screen (" + file + "): " + String.join(" | ", texts));
            assertTrue(file.length() > 0 && texts.contains("Chess night"));
        } finally {
            // Stopped even when an assertion fails, so the server does not carry over into later
            // tests.
            server.stop();
        }
    }
}
