package com.bradario.ifmservice;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class StartTest extends AppTestBase {

    @Test
    public void splashWithNoUserOpensLandingPage() {
        open(Splash.class, null);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertScreen(Landing_page.class, nextStarted());
    }
}
