package com.bradario.ifmservice;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import ifmserver.ReplacementServer;

/**
 * The app's start on its host (Robolectric): starts the replacement server on port 8089, runs the
 * launcher activity Splash, lets the 4 s splash pass, then prints the screen that comes up and draws
 * it to target/start.png. Run it with the README's start command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ReplacementServer server = ReplacementServer.start(Integer.getInteger("ifm.port", 8089));
        AppTestBase.pointAt(server);
        try {
            Robolectric.buildActivity(Splash.class).setup();
            ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
            Intent next = AppTestBase.nextStarted();
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(type, next).setup().get();
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            View root = screen.getWindow().getDecorView();
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            System.out.println("Title: " + ((AppCompatActivity) screen).getSupportActionBar().getTitle());
            System.out.println("Texts: " + AppTestBase.texts(root));
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
