/*
 * Base class for SDK adapters. It holds the name, app id, key and server MD5 key that SDKManager
 * and the game fill in, plus the listener of the latest call, and leaves initSDK and exeSDKFun to
 * each adapter. The activity hooks do nothing by default; GameActivity calls them on every
 * registered adapter, so an adapter overrides only the ones it needs.
 */
package com.happyPlay.sdk;

import android.app.Activity;
import android.content.Intent;

import com.happyPlay.sdk.bean.SDKBean;

public abstract class SDKSup {

    private String sdkName;
    private String appid;
    private String appkey;
    private String webServerMd5;
    private SDKManager.ReqListener reqListener;

    public String getSdkName() {
        return sdkName;
    }

    public void setSdkName(String sdkName) {
        this.sdkName = sdkName;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getWebServerMd5() {
        return webServerMd5;
    }

    public void setWebServerMd5(String webServerMd5) {
        this.webServerMd5 = webServerMd5;
    }

    public SDKManager.ReqListener getReqListener() {
        return reqListener;
    }

    public void setReqListener(SDKManager.ReqListener reqListener) {
        this.reqListener = reqListener;
    }

    /**
     * Reads through the manager, so this is null until the activity's onCreate has called
     * SDKManager.init.
     */
    public Activity getMainActivity() {
        return SDKManager.getInstance().getMainActivity();
    }

    public abstract boolean initSDK();

    public abstract boolean exeSDKFun(int event, SDKBean bean);

    //--------生命周期-----------
    public void activityOnCreate() {}

    public void activityOnStart() {}

    public void activityOnRestart() {}

    public void activityOnResume() {}

    public void activityOnPause() {}

    public void activityOnStop() {}

    public void activityOnDestroy() {}

    public void activityOnNewIntent(Intent intent) {}

    public void activityOnActivityResult(int requestCode, int resultCode, Intent data) {}

    public void activityOnBackKeyPressed() {}
}
