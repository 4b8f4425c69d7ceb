/*
 * Runnable walk-through of one session. It launches AppActivity with phone-state permission
 * granted, then logs in and pays against a local GameWebServer using AppActivityTest's helpers. It
 * prints what the listener received and the last toast, so the flow can be read from the output.
 */
package com.jalrimex.zzddz.mm.aligames;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import gameserver.GameWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The start example: Robolectric, the Android host, launches AppActivity; this does the game's part. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        GameWebServer server = new GameWebServer("YOUR_WEB_SERVER_MD5");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        // The recorder plays the game's side, receiving every SDK answer.
        AppActivityTest.Recorder game = new AppActivityTest.Recorder();

        AppActivityTest.login(server.url("/login"), game);
        System.out.println("login: " + game.events + " user " + game.bean.getUserName() + ", password "
                + game.bean.getUserPw() + ", " + game.bean.getParam());
        AppActivityTest.pay(server.url("/order"), game);
        // With the UC stub unpaid by default, pay ends in a failure event or only a toast, so the
        // test waits for either.
        AppActivityTest.await(() -> game.events.size() > 1 || ShadowToast.getLatestToast() != null);
        System.out.println("pay: " + game.events + " toast " + ShadowToast.getTextOfLatestToast());

        // Destroying the activity before stopping the server lets the UC receiver be unregistered.
        controller.destroy();
        server.stop();
    }
}
