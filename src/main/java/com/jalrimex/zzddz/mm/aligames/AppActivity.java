/*
 * Starts the game's activity and wires its platform SDKs through the shared SDKManager singleton
 * during onCreate. After the base activity is created, the audio SDK is registered and
 * initialised, runtime permissions are requested, and then the UC SDK and a share SDK keyed
 * "weichat" are registered with their parameters. The UC SDK is also given a web server MD5 value.
 */
package com.jalrimex.zzddz.mm.aligames;

import android.Manifest;
import android.os.Bundle;

import com.happyPlay.sdk.SDKManager;
import com.happyPlay.sdk.tools.UtilTools;
import com.hlw.core.GameActivity;
import com.hlw.sdk.driftAudio.DriftAudioSDK;
import com.brivelor.share.ShareSDK;
import com.brivelor.uc.UcSDK;

public class AppActivity extends GameActivity  {

    /**
     * Passed whole to UtilTools.requestDynamicPermission; entries mix Manifest constants with
     * permission names written as plain strings.
     */
    private static String[] permission = {
            Manifest.permission.INTERNET,

            Manifest.permission.CHANGE_NETWORK_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,

            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.GET_TASKS,
            "android.permission.RESTART_PACKAGES",
            "android.permission.SYSTEM_ALERT_WINDOW",
            Manifest.permission.READ_EXTERNAL_STORAGE,
            "android.permission.RESTART_PACKAGES",

            "android.permission.READ_SMS",
            "android.permission.SEND_SMS",
            "android.permission.WRITE_SETTINGS",
            "android.permission.MOUNT_UNMOUNT_FILESYSTEMS",
            "android.permission.READ_PHONE_STATE"

    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android throws if an activity's onCreate skips the super call, so it runs before any SDK
        // registration.
        super.onCreate(savedInstanceState);

        //注册并初始化DriftAudio SDK
        SDKManager.getInstance().regAndInitSDK(new DriftAudioSDK());
        //申请动态权限
        UtilTools.requestDynamicPermission(this, permission);

        //注册UC SDK
        SDKManager.getInstance().regAndInitSDK(new UcSDK(), "1234567", "")
                .setWebServerMd5("YOUR_WEB_SERVER_MD5");

        //注册微信分享SDK
        SDKManager.getInstance().regAndInitSDK("weichat", new ShareSDK(), "", "");

    }

}
