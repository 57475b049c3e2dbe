/*
 * Starts the app at SplashActivity and follows where it leads, advancing Robolectric's main looper
 * in steps of 1200 ms to pace the splash. On a fresh install, the splash must show two texts in
 * turn and then open LoginActivity. Leaving the splash halfway must hold the next screen back
 * until the splash is resumed. With the flow already complete, the splash goes straight to
 * HomeActivity with its tabs and drawer. reached prints the started screen's short class name and
 * returns its intent.
 */
package com.velvivik.sayhi;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.velvivik.sayhi.activity.HomeActivity;
import com.velvivik.sayhi.activity.LoginActivity;
import com.velvivik.sayhi.activity.SplashActivity;
import com.velvivik.sayhi.prefs.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: SayHiApp from the manifest, then the launcher activity. Prints the screen it reaches,
 * so that running this class is also the way to start the app (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Takes the next started intent, which must not be null since getComponent is read from it.
     */
    private static Intent reached(SplashActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Screen reached: " + next.getComponent().getShortClassName());
        return next;
    }

    @Test
    public void freshInstallShowsSplashTextThenLogin() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        TextView text = (TextView) splash.get().findViewById(R.id.text2);

        // After 1200 ms the text reads "SayHi", and after 2400 ms "SayHi friend". At that point no
        // screen has been started yet.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        assertEquals("SayHi", text.getText().toString());
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        assertEquals("SayHi friend", text.getText().toString());
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
        // A further 9600 ms, 12000 ms in all, is enough for the splash to open LoginActivity and
        // finish itself.
        ShadowLooper.idleMainLooper(8 * 1200, TimeUnit.MILLISECONDS);

        Intent next = reached(splash.get());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(login.findViewById(R.id.btn_go).isShown());
    }

    @Test
    public void splashLeftMidwayOpensLoginOnlyOnceBackOnScreen() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(2 * 1200, TimeUnit.MILLISECONDS);
        // Stopping the splash after 2400 ms, then letting 10800 ms pass, must start nothing.
        splash.pause().stop();
        ShadowLooper.idleMainLooper(9 * 1200, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());

        // Once the splash is restarted and resumed, another 9600 ms is enough for it to open
        // LoginActivity.
        splash.restart().resume();
        ShadowLooper.idleMainLooper(8 * 1200, TimeUnit.MILLISECONDS);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void completedFlowOpensHomeWithTabsAndDrawer() {
        // With the flow marked complete before the splash is built, the splash starts HomeActivity
        // without the clock being advanced.
        Prefs.init(RuntimeEnvironment.getApplication()).setFlowComplete(true);
        Intent next = reached(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabs);
        assertEquals("CHATS", tabs.getTabAt(0).getText().toString());
        assertEquals("CONTACTS", tabs.getTabAt(1).getText().toString());
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        // Opening without animation, then running the looper for one second, must leave the
        // start-edge drawer open.
        drawer.openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }
}
