/*
 * Robolectric tests that launch AppActivity and drive the "uc" adapter through
 * SDKManager.exeSDKFun. Event 5 logs in, 2 pays and 7 switches account. The tests check toasts,
 * dialogs, requested permissions and the calls a recording ReqListener receives. Each test runs a
 * GameWebServer on loopback keyed "YOUR_WEB_SERVER_MD5", which the app's signs match. A second
 * server keyed "other" makes the sign check fail. UCGameSdk.defaultSdk() and SDKManager are shared
 * singletons, so teardown resets what tests change.
 */
package com.jalrimex.zzddz.mm.aligames;

import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import com.happyPlay.sdk.SDKManager;
import com.happyPlay.sdk.SDKSup;
import com.happyPlay.sdk.bean.ChannelInfoBean;
import com.happyPlay.sdk.bean.SDKBean;
import com.happyPlay.sdk.bean.SDKPayBean;
import com.happyPlay.sdk.bean.SDKRequestBean;

import cn.uc.gamesdk.UCGameSdk;
import gameserver.GameWebServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * Records each listener call as a string in call order ("success", "login", "failed <code>",
     * "cancel <code>") and keeps the latest login bean, so tests can compare whole event lists.
     */
    static class Recorder implements SDKManager.ReqListener {
        final List<String> events = new ArrayList<>();
        SDKRequestBean bean;

        public void onSuccess(SDKSup sdk) { events.add("success"); }

        public void onSuccess(SDKSup sdk, SDKRequestBean bean) { this.bean = bean; events.add("login"); }

        public void onFailed(SDKSup sdk, int code) { events.add("failed " + code); }

        public void onCancel(SDKSup sdk, int code) { events.add("cancel " + code); }
    }

    private final Recorder listener = new Recorder();
    private GameWebServer server;
    private ActivityController<AppActivity> controller;

    @Before
    public void startServer() throws Exception {
        // Each test gets a fresh server with an empty account table, so the first login in a test
        // is always reported as new.
        server = new GameWebServer("YOUR_WEB_SERVER_MD5");
    }

    @After
    public void stop() {
        if (controller != null) {
            // Destroying the activity lets it unregister its UC receiver; a test that already
            // destroyed it sets controller to null to skip this.
            controller.destroy();
        }
        server.stop();
        // The UC stub is one process-wide instance, so a paid flag set by one test would otherwise
        // leak into the next.
        UCGameSdk.defaultSdk().setPaid(false);
    }

    private AppActivity launch(String... granted) {
        // Grants exactly the listed permissions before setup, which runs create, start and resume,
        // so onCreate sees only these as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        return controller.get();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper each time so that
        // callbacks posted with runOnUiThread actually run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never came true within the polling window.
        assertTrue(done.getAsBoolean());
    }

    static void login(String url, Recorder listener) throws InterruptedException {
        int before = listener.events.size();
        SDKBean bean = new SDKBean();
        bean.getParam().put("loginUrlPath", url);
        // An accepted call only means the "uc" adapter exists and took event 5; the outcome
        // arrives later through the listener or a toast.
        assertTrue(SDKManager.getInstance().exeSDKFun("uc", 5, bean, listener));
        // An empty URL produces no listener event (see loginFailuresToastAndReport), so waiting
        // for one would time out.
        if (!url.isEmpty()) {
            await(() -> listener.events.size() > before);
        }
    }

    static void pay(String orderUrl, Recorder listener) {
        ChannelInfoBean channel = new ChannelInfoBean();
        channel.setExURL2(orderUrl);
        SDKPayBean bean = new SDKPayBean();
        // 600 fen, under order number "order-1", with the order URL carried in the channel's
        // exURL2.
        bean.setMoney(600);
        bean.setOrderno("order-1");
        bean.setChannelInfo(channel);
        // Does not wait, leaving each test to await its own outcome.
        assertTrue(SDKManager.getInstance().exeSDKFun("uc", 2, bean, listener));
    }

    @Test
    public void launchRegistersSdksAndAsksForMissingPermissions() {
        AppActivity activity = launch(INTERNET);

        List<String> names = new ArrayList<>();
        for (SDKSup sdk : SDKManager.getInstance().getSDKs()) {
            names.add(sdk.getSdkName());
        }
        // Registration is checked by name only, so order and any further adapters don't matter
        // here.
        assertTrue(names.containsAll(Arrays.asList("uc", "driftAudio", "weichat")));
        // INTERNET was granted at launch and READ_PHONE_STATE was not, so only the latter should
        // appear in the permission request.
        List<String> asked = Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.contains(READ_PHONE_STATE));
        assertFalse(asked.contains(INTERNET));
        // An unregistered name is refused by SDKManager before any listener is set.
        assertFalse(SDKManager.getInstance().exeSDKFun("none", 5, new SDKBean(), listener));
    }

    @Test
    public void loginAnswersGameAccountNewOnlyTheFirstTime() throws Exception {
        launch(READ_PHONE_STATE);

        login(server.url("/login"), listener);
        SDKRequestBean first = listener.bean;
        assertEquals(Arrays.asList("login"), listener.events);
        // The server prefixes "zz_" to the UC account, which the UC stub builds as "uc" plus eight
        // characters, hence "zz_uc".
        assertTrue(first.getUserName().startsWith("zz_uc"));
        assertFalse(first.getUserPw().isEmpty());
        // "true" because this fresh server had not seen the UC account before.
        assertEquals("true", first.getParam().get("isNewUser"));
        // loginData carries the server's JSON reply, where code 1 marks an accepted login.
        assertTrue(first.getParam().get("loginData").contains("\"code\":1"));

        // The UC stub keeps one account per process and this server now knows it, so the same game
        // account returns, flagged as not new.
        login(server.url("/login"), listener);
        assertEquals(first.getUserName(), listener.bean.getUserName());
        assertEquals("false", listener.bean.getParam().get("isNewUser"));
    }

    @Test
    public void loginWithoutPhoneStatePermissionStartsOnceGranted() throws Exception {
        AppActivity activity = launch();

        // Without READ_PHONE_STATE the login is held back: the permission is requested and nothing
        // else happens.
        login("", listener);
        assertArrayEquals(new String[] {READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // No empty-URL toast yet shows that the login has not started.
        assertNull(ShadowToast.getLatestToast());

        shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE);
        // Pausing and resuming lets the app check again; the held-back login now runs, and its
        // empty-URL toast proves it started.
        controller.pause().resume();
        assertEquals("未配置服务器请求地址！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginFailuresToastAndReport() throws Exception {
        launch(READ_PHONE_STATE);

        login("", listener);
        // An empty URL is rejected with a toast before any request is sent.
        assertEquals("未配置服务器请求地址！", ShadowToast.getTextOfLatestToast());

        GameWebServer otherKey = new GameWebServer("other");
        // The server keyed "other" computes a different ClientSign and answers code 0 with msg
        // "sign error", which the app shows in a toast.
        login(otherKey.url("/login"), listener);
        otherKey.stop();
        assertEquals("sign error", ShadowToast.getTextOfLatestToast());

        // That server is now stopped, so the connection fails, sendHttpRequestPost reports -1 and
        // the network-error toast appears.
        login(otherKey.url("/login"), listener);
        assertEquals("网络异常，请重新登录！", ShadowToast.getTextOfLatestToast());
        // Only the two server round trips reach the listener, code 0 from the refusing server and
        // -1 from the unreachable one; the empty URL added nothing.
        assertEquals(Arrays.asList("failed 0", "failed -1"), listener.events);
    }

    @Test
    public void payAfterLoginFailsUnpaidAndSucceedsPaid() throws Exception {
        launch(READ_PHONE_STATE);
        login(server.url("/login"), listener);

        // The order request succeeds, but the UC stub's pay fires its failure event with "unpaid"
        // unless setPaid(true) was called.
        pay(server.url("/order"), listener);
        await(() -> ">> 支付失败unpaid".equals(ShadowToast.getTextOfLatestToast()));
        // The unpaid failure is reported as failed 0, after the earlier login.
        assertEquals(Arrays.asList("login", "failed 0"), listener.events);

        // In paid mode the stub needs a sign and the logged-in UC account in the pay params, so
        // success here shows the app forwards both from the server and the login.
        UCGameSdk.defaultSdk().setPaid(true);
        pay(server.url("/order"), listener);
        await(() -> listener.events.contains("success"));
    }

    @Test
    public void payBeforeLoginOrRefusedOrderFails() throws Exception {
        launch(READ_PHONE_STATE);
        // No login has happened in this test, so the pay is refused at once with a toast and no
        // request is sent.
        pay(server.url("/order"), listener);
        assertEquals("用户信息异常，请重新登录游戏！", ShadowToast.getTextOfLatestToast());

        login(server.url("/login"), listener);
        // This server's order reply is refused on the sign check, since its key differs from the
        // one the app signs with.
        GameWebServer otherKey = new GameWebServer("other");
        pay(otherKey.url("/order"), listener);
        // The order request is asynchronous, so the test waits for the failure before stopping the
        // server and reading the toast.
        await(() -> listener.events.contains("failed 0"));
        otherKey.stop();
        assertEquals("下单失败！服务器返回异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchAccountShowsRelaunchDialog() {
        AppActivity activity = launch();
        // Confirms that the package has a launch intent before switching account.
        assertNotNull(activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName()));

        // Event 7 is accepted and answers at once with a dialog, without waiting on a server.
        assertTrue(SDKManager.getInstance().exeSDKFun("uc", 7, new SDKBean(), listener));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("注销成功", shadowOf(dialog).getTitle().toString());
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void backKeyAndExitGameOpenUcExitConfirmation() {
        AppActivity activity = launch();

        // A full down/up back key reaches GameActivity.onBackPressed, which hands it to the
        // adapters; the dialog that appears is the UC exit confirmation.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The negative button fires the stub's event 16, cancelling the exit.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the cancel the dialog is closed and the activity keeps running.
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // exitGame only reaches the ExitGameListener, so a dialog here shows the app set one that
        // opens the same confirmation.
        SDKManager.getInstance().exitGame();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void destroyUnregistersUcReceiver() throws Exception {
        AppActivity activity = launch();
        controller.destroy();
        controller = null;

        // The UC stub is still initialised from launch, so login fires event 4 at every registered
        // receiver; no toast afterwards shows the destroyed activity's receiver was removed.
        UCGameSdk.defaultSdk().login(activity, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }
}
