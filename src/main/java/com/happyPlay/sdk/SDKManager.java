/*
 * Process-wide registry and dispatcher for SDK adapters. The game's activity hands itself over
 * through init. Each adapter is registered under its name and initialised at once. Game calls are
 * routed by that name to the adapter's exeSDKFun, with the caller's listener attached first.
 * Registration order is kept, so lifecycle forwarding through getSDKs visits adapters in that
 * order. An exit request only reaches whatever ExitGameListener was last set.
 */
package com.happyPlay.sdk;

import android.app.Activity;
import android.app.Application;

import com.happyPlay.sdk.bean.SDKBean;
import com.happyPlay.sdk.bean.SDKRequestBean;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class SDKManager {

    public interface ExitGameListener {
        void onExitGame();
    }

    public interface ReqListener {
        void onSuccess(SDKSup sdk);

        void onSuccess(SDKSup sdk, SDKRequestBean bean);

        void onFailed(SDKSup sdk, int code);

        void onCancel(SDKSup sdk, int code);
    }

    private static final SDKManager instance = new SDKManager();

    /**
     * Keyed by getSdkName() at registration time; a second adapter under the same name replaces
     * the first but keeps the first one's place in iteration order.
     */
    private final Map<String, SDKSup> sdkMap = new LinkedHashMap<>();
    private Activity mainActivity;
    private Application mainApplication;
    private ExitGameListener exitGameListener;

    public static SDKManager getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        mainActivity = activity;
        mainApplication = activity.getApplication();
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public Application getMainApplication() {
        return mainApplication;
    }

    public Collection<SDKSup> getSDKs() {
        // This is the map's live view, not a copy, so registering an adapter while someone
        // iterates it throws ConcurrentModificationException.
        return sdkMap.values();
    }

    public SDKSup regAndInitSDK(SDKSup sdk) {
        // The name must already be set, by the adapter's constructor or the four-argument
        // overload. initSDK's result is ignored, so an adapter whose init fails still stays
        // registered.
        sdkMap.put(sdk.getSdkName(), sdk);
        sdk.initSDK();
        return sdk;
    }

    public SDKSup regAndInitSDK(SDKSup sdk, String appid, String appkey) {
        sdk.setAppid(appid);
        sdk.setAppkey(appkey);
        return regAndInitSDK(sdk);
    }

    public SDKSup regAndInitSDK(String name, SDKSup sdk, String appid, String appkey) {
        sdk.setSdkName(name);
        return regAndInitSDK(sdk, appid, appkey);
    }

    public void setExitGameListener(ExitGameListener listener) {
        exitGameListener = listener;
    }

    //游戏调用退出
    public void exitGame() {
        if (exitGameListener != null) {
            exitGameListener.onExitGame();
        }
    }

    //游戏调用SDK功能
    public boolean exeSDKFun(String sdkName, int event, SDKBean bean, ReqListener listener) {
        SDKSup sdk = sdkMap.get(sdkName);
        if (sdk == null) {
            return false;
        }
        // The listener stays stored on the adapter until the next call, so an adapter answering
        // later through getReqListener() reaches whichever caller came last.
        sdk.setReqListener(listener);
        return sdk.exeSDKFun(event, bean);
    }
}
