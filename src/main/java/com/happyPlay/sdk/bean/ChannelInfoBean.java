/*
 * Channel data attached to a pay request through SDKPayBean.
 */
package com.happyPlay.sdk.bean;

public class ChannelInfoBean {

    //下单地址
    private String exURL2;

    public String getExURL2() {
        return exURL2;
    }

    public void setExURL2(String exURL2) {
        this.exURL2 = exURL2;
    }
}
