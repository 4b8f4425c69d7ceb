/*
 * Voice SDK adapter that names itself "driftAudio" when built, initialises successfully and
 * handles no events, returning false.
 */
package com.hlw.sdk.driftAudio;

import com.happyPlay.sdk.SDKSup;
import com.happyPlay.sdk.bean.SDKBean;

//语音SDK：此处只注册、初始化
public class DriftAudioSDK extends SDKSup {

    public DriftAudioSDK() {
        setSdkName("driftAudio");
    }

    @Override
    public boolean initSDK() {
        return true;
    }

    @Override
    public boolean exeSDKFun(int event, SDKBean bean) {
        return false;
    }
}
