/*
 * Share SDK adapter that initialises successfully but handles no events: every exeSDKFun call
 * returns false.
 */
package com.brivelor.share;

import com.happyPlay.sdk.SDKSup;
import com.happyPlay.sdk.bean.SDKBean;

//分享SDK：此处只注册、初始化
public class ShareSDK extends SDKSup {

    @Override
    public boolean initSDK() {
        return true;
    }

    @Override
    public boolean exeSDKFun(int event, SDKBean bean) {
        return false;
    }
}
