/*
 * Pay request: amount, game order number and channel data, on top of the shared parameter map.
 */
package com.happyPlay.sdk.bean;

public class SDKPayBean extends SDKBean {

    //金额，单位：分
    private int money;
    private String orderno;
    private ChannelInfoBean channelInfo;

    public int getMoney() {
        return money;
    }

    /**
     * The amount is in whole fen, so 600 is 6.00 yuan; no range check is made here.
     */
    public void setMoney(int money) {
        this.money = money;
    }

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public ChannelInfoBean getChannelInfo() {
        return channelInfo;
    }

    public void setChannelInfo(ChannelInfoBean channelInfo) {
        this.channelInfo = channelInfo;
    }
}
