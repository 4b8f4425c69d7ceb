/*
 * Base request bean: a mutable map of named string parameters that callers and adapters read and
 * fill.
 */
package com.happyPlay.sdk.bean;

import java.util.HashMap;

public class SDKBean {

    private HashMap<String, String> param = new HashMap<>();

    public HashMap<String, String> getParam() {
        return param;
    }

    public void setParam(HashMap<String, String> param) {
        this.param = param;
    }
}
