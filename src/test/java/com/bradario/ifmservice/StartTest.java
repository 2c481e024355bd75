/*
 * Checks the Splash screen's timed hand-off. With no signed-in user, 4 s of main-looper time make
 * it start Landing_page. If Splash is paused and stopped before then, nothing starts until it is
 * restarted and resumed, and another 4 s then bring up the landing page.
 */
package com.bradario.ifmservice;

import static org.junit.Assert.assertNull;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class StartTest extends AppTestBase {

    @Test
    public void splashWithNoUserOpensLandingPage() {
        open(Splash.class, null);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertScreen(Landing_page.class, nextStarted());
    }

    @Test
    public void splashLeftBeforeItsTimeOpensTheNextScreenOnlyWhenBack() {
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        splash.pause().stop();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // While Splash is stopped the timer's hand-off starts nothing.
        assertNull(nextStarted());
        splash.restart().resume();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertScreen(Landing_page.class, nextStarted());
    }
}
