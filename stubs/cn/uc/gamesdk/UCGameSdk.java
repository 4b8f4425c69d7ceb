// Stand-in for the UC game SDK, a sign-in and billing service that is not rebuilt here. It delivers
// each event to the @Subscribe methods of the registered receivers: 1/2 init ok/failed, 4/5 login
// ok/failed, 7/8 pay ok/failed, 15/16 exit confirmed/cancelled. Pay answers unpaid unless a test set it paid;
// it needs the server's sign and this account.
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UCGameSdk {

    private static final UCGameSdk sdk = new UCGameSdk();

    private final List<SDKEventReceiver> receivers = new ArrayList<>();
    //本设备上唯一的UC账号
    private final String ucAccount = "uc" + UUID.randomUUID().toString().substring(0, 8);
    private boolean init;
    private boolean paid;

    public static UCGameSdk defaultSdk() {
        return sdk;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.add(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    //只由测试调用
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        requireActivity(activity);
        Object gameParams = params.get("gameParams");
        init = gameParams instanceof ParamInfo && ((ParamInfo) gameParams).getGameId() > 0;
        if (init) {
            fire(1);
        } else {
            fire(2, "no game id");
        }
    }

    //sid = UC账号 + "." + 本次会话
    public void login(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        requireReady(activity);
        fire(4, ucAccount + "." + UUID.randomUUID());
    }

    public void pay(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        requireReady(activity);
        if (!paid) {
            fire(8, "unpaid");
            return;
        }
        if (params.get("sign") == null || !ucAccount.equals(params.get("account_id"))) {
            fire(8, "unsigned order");
            return;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        fire(7, bundle);
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        requireReady(activity);
        new AlertDialog.Builder(activity)
                .setMessage("Quit the game?")
                .setPositiveButton("Quit", (dialog, which) -> fire(15, ""))
                .setNegativeButton("Cancel", (dialog, which) -> fire(16, ""))
                .show();
    }

    private void requireActivity(Activity activity) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
    }

    private void requireReady(Activity activity) throws AliNotInitException, AliLackActivityException {
        requireActivity(activity);
        if (!init) {
            throw new AliNotInitException();
        }
    }

    private void fire(int event, Object... args) {
        for (SDKEventReceiver receiver : new ArrayList<>(receivers)) {
            for (Method method : receiver.getClass().getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe != null && subscribe.event() == event) {
                    method.setAccessible(true);
                    try {
                        method.invoke(receiver, args);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }
}
