/*
 * Adapts UCGameSdk to the SDKSup interface: initSDK registers an event receiver and starts the
 * channel SDK, exeSDKFun dispatches login, account-switch and pay requests, and the receiver's
 * annotated handlers carry results back through getReqListener(). Login waits on two conditions, a
 * granted phone-state permission and the init event. These are tracked by isInit, needSendLogin
 * and needPermissionLogin so that whichever arrives last triggers doLogin. The sid from a login is
 * exchanged with the game server in doGetAuth, which stores ucAccountId. Payment first posts to
 * the server for a sign and notify URL and only then calls the SDK's pay. Exit, from the back key
 * or the exit listener, ends in the receiver's exit handler, which kills the process.
 */
package com.brivelor.uc;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.happyPlay.custom.toast.T;
import com.happyPlay.sdk.SDKManager;
import com.happyPlay.sdk.SDKSup;
import com.happyPlay.sdk.bean.SDKBean;
import com.happyPlay.sdk.bean.SDKPayBean;
import com.happyPlay.sdk.bean.SDKRequestBean;
import com.happyPlay.sdk.tools.Rsa;
import com.happyPlay.sdk.tools.UtilTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.PermissionUtils;

public class UcSDK extends SDKSup {

    private static final String SDK_NAME="uc";
    /**
     * Overwritten from the "loginUrlPath" parameter on each login request; doGetAuth stops without
     * a callback while it is null or empty.
     */
    private String login_url="";
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 1;
    /**
     * Each entry is checked before login; any missing one is requested with request code 1, and
     * login then resumes from activityOnResume.
     */
    private static String[] permission= {//列出需要的权限
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Set only by the init-success handler and never cleared, so once true, login requests call
     * doLogin directly.
     */
    private boolean isInit=false;
    /**
     * Set when login is requested before init completes, so that the init-success handler calls
     * doLogin itself.
     */
    private boolean needSendLogin=false;
    /**
     * Set while a permission request is pending; activityOnResume clears it once every listed
     * permission is held.
     */
    private boolean needPermissionLogin=false;
    /**
     * Empty until doGetAuth gets code 1 from the server; onCreateUcOrder and doPay refuse to
     * proceed while it is empty, so payment requires a completed login.
     */
    private String ucAccountId="";

    public  UcSDK() {
        setSdkName(SDK_NAME);
    }


    private final SDKEventReceiver receiver = new SDKEventReceiver() {

        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            // The sid is not passed to the listener; doGetAuth trades it with the game server for
            // account credentials first.
            doGetAuth(sid);
        }

        @Subscribe(event = 5)
        private void onLoginFailed(String msg) {
            showLoginToast("登录失败，请重试！");
        }

        @Subscribe(event = 1)
        private void onInitSucc() {
            Log.v("SDKManager","SDKEventReceiver 初始化成功！");
            // Set before checking needSendLogin, so that later login requests take the direct path
            // in exeSDKFun.
            isInit=true;
            if(needSendLogin){
                doLogin();
            }
        }

        @Subscribe(event = 2)
        private void onInitFailed(String msg) {
            Log.v("SDKManager","SDKEventReceiver 初始化失败！");
        }


        @Subscribe(event = 7)
        private void onPaySucc(Bundle bundle) {
            // A null bundle reports nothing, so the listener gets neither success nor failure from
            // this event.
            if (bundle != null) {
                //支付成功
                getReqListener().onSuccess(UcSDK.this);
                // The result field is added after the listener call, and the bundle is then only
                // logged.
                bundle.putString("result", "00");
                Log.i("alisdk", "pay succ" + bundle);
            }
        }

        @Subscribe(event = 8)
        private void onPayFail(String msg) {
            Log.i("SDKManager", "支付失败: msg = " + msg);
            //支付失败
            Toast.makeText(getMainActivity(),">> 支付失败" + msg,Toast.LENGTH_LONG).show();
            // Failure code 0 is reported whatever msg says; the message reaches the user only
            // through the toast.
            getReqListener().onFailed(UcSDK.this,0);
        }

        @Subscribe(event = 15)
        private void onExit(String data) {
            Log.d("=====test===", "ON_EXIT_SUCC");
            //退出游戏
            SDKManager.getInstance().getMainActivity().finish();
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            SDKManager.getInstance().getMainActivity().startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);


        }

        @Subscribe(event = 16)
        private void onExitCanceled(String data) {

        }


    };

    /**
     * Does nothing for an empty list; the grant result is not handled here, and activityOnResume
     * rechecks the permissions instead.
     */
    private static void startRequestPermission(List<String> permissions){
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(SDKManager.getInstance().getMainActivity(), permissions.toArray(new String[permissions.size()]), MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }
    }

    @Override
    public boolean initSDK() {

        // Registering before initSdk means the receiver is already in place when the init result
        // event is posted.
        UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);
        // 配置横竖屏初始化渠道
        ParamInfo gameParamInfo = new ParamInfo();
        // 填写游戏ID
        gameParamInfo.setGameId(Integer.parseInt(getAppid()));
        // 横屏游戏参数设置
        gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);

        // 调用初始化接口
        SDKParams sdkParams = new SDKParams();
        // Integer.parseInt above throws NumberFormatException for a non-numeric app id, and that
        // exception is not caught inside initSDK.
        sdkParams.put("gameParams", gameParamInfo);

        try {
            // Success or failure arrives later through the receiver's init events; initSDK returns
            // true either way, and a thrown AliLackActivityException is only printed.
            UCGameSdk.defaultSdk().initSdk(getMainActivity(), sdkParams);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }

        //接管退出游戏
        SDKManager.getInstance().setExitGameListener(new SDKManager.ExitGameListener() {
            @Override
            public void onExitGame(){
                //调用退出接口
                try {
                    // Completion is reported through the receiver's exit event, which ends the
                    // process; a cancel leaves the game running.
                    UCGameSdk.defaultSdk().exit(getMainActivity(), null);
                } catch (AliLackActivityException e) {
                    e.printStackTrace();
                } catch (AliNotInitException e) {
                    e.printStackTrace();
                }

            }
        });
        return true;
    }
    @Override
    public boolean exeSDKFun(int event, SDKBean bean) {
        // Case 5 runs the login flow, 7 switches account, 2 starts payment, and 6 is accepted with
        // no action; every event, known or not, returns true.
        switch (event){
            case 5:
                // Stored on every login request, so doGetAuth uses the URL from the latest call.
                login_url=bean.getParam().get("loginUrlPath");
                //检查是否需要权限
                List<String> permissions = new ArrayList<>();
                for (int i = 0; i < permission.length; i++) {
                    if(!PermissionUtils.hasSelfPermissions(getMainActivity(),permission[i])){
                        permissions.add(permission[i]);
                    }
                }
                // Example: with READ_PHONE_STATE missing, the list holds one entry and login is
                // deferred to activityOnResume; with it granted but isInit false, needSendLogin
                // defers login to the init-success handler.
                if(!permissions.isEmpty()){
                    needPermissionLogin=true;
                    startRequestPermission(permissions);
                }else{
                    if(isInit){
                        needSendLogin=false;
                        doLogin();
                    }else{
                        needSendLogin=true;
                    }
                }
                break;
            case 7:
                //注销-切换账号
                onSwitchAccount();
                break;
            case 2:
                //开始支付
                onPay((SDKPayBean) bean);
                break;
            case 6:
                break;
        }

        return true;
    }


    private void onSwitchAccount() {

        // The dialog cannot be cancelled, so the confirm button, which restarts the app, is the
        // only way out.
        AlertDialog.Builder builder = new AlertDialog.Builder(SDKManager.getInstance().getMainActivity());
        builder.setTitle("注销成功");
        builder.setMessage("点击确定后，将重新登录游戏！");
        builder.setCancelable(false);
        builder.setPositiveButton(
                "确定",
                new  DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Writes platform 0 to the default preferences before reporting success,
                        // so the value is stored before the process exits.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getMainActivity()).edit();
                        editor.putInt("platform",0);
                        editor.commit();
                        editor.apply();
                        getReqListener().onSuccess(UcSDK.this);
                        //重启游戏
                        Intent intent = getMainActivity().getPackageManager().getLaunchIntentForPackage(getMainActivity().getPackageName());
                        // The launch intent for this package is wrapped in a one-shot
                        // PendingIntent, which the alarm below fires about 600 ms after the
                        // current wall-clock time, after System.exit has ended this process.
                        final PendingIntent restartIntent = PendingIntent.getActivity(SDKManager.getInstance().getMainApplication(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                        //退出程序
                        AlarmManager mgr = (AlarmManager) getMainActivity().getSystemService(Context.ALARM_SERVICE);
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 600, restartIntent); // 600ms后重启应用
                        System.exit(0);

                    }
                }
        );

        builder.create().show();
    }


    private void doLogin() {
        // Posted to the UI thread so the call runs there whichever path triggers it (exeSDKFun,
        // the init handler or activityOnResume); exceptions are only printed and no listener
        // callback is made.
        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UCGameSdk.defaultSdk().login(getMainActivity(), null);
                } catch (AliNotInitException e) {
                    e.printStackTrace();
                } catch (AliLackActivityException e) {
                    e.printStackTrace();
                }
            }
        });

    }


    //获取token
    private void doGetAuth(String sid) {

        // Without a server URL the login stops here and the listener is not called.
        if(login_url==null || login_url.equals("")){
            Toast.makeText(getMainActivity(),"未配置服务器请求地址！",Toast.LENGTH_LONG).show();
            return;
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("appId",getAppid()));
        params.add(new BasicNameValuePair("sid",sid));
        // Seconds since the epoch, truncated to int, sent both as a field and inside the
        // signature.
        String Timestamp= Integer.toString((int) (System.currentTimeMillis()/1000));
        params.add(new BasicNameValuePair("Timestamp",Timestamp));
        params.add(new BasicNameValuePair("ChannelCode", UtilTools.getChannelCode()));
        params.add(new BasicNameValuePair("Idfa", UtilTools.getIMEI()));

        // ClientSign is the MD5 of "Timestamp=" plus the seconds value, with the web MD5 key
        // appended when one is configured: for seconds T and key K the input is "Timestamp=T"
        // followed by K, and with no key it is just "Timestamp=T".
        String md5Str=Rsa.getMD5("Timestamp="+Timestamp+(hasWebMD5Key()?getWebServerMd5():""));

        JSONObject params_json=new JSONObject();
        try {
            for(NameValuePair item:params){
                params_json.put(item.getName(),item.getValue());
            }
            params_json.put("ClientSign",md5Str);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is one flat JSON object holding appId, sid, Timestamp, ChannelCode, Idfa and
        // ClientSign.
        final String data=params_json.toString();

        UtilTools.HttpResponseCallback callback=new UtilTools.HttpResponseCallback() {
            @Override
            public void success(byte[] d) {

                String result=new String(d);

                try {
                    JSONObject jb=new JSONObject(result);

                    int code=jb.getInt("code");
                    // Only code 1 counts as success; account, pwd, isReg and accountId must all be
                    // present, or the JSONException branch reports failure instead.
                    if(code==1){
                        String userName=jb.getString("account");
                        String userPw=jb.getString("pwd");
                        boolean isNew=jb.getBoolean("isReg");
                        // Kept for the payment calls, which refuse to run without it.
                        ucAccountId=jb.getString("accountId");

                        SDKRequestBean rb=new SDKRequestBean();
                        rb.setUserName(userName);
                        rb.setUserPw(userPw);
                        HashMap<String,String> po=new HashMap<>();
                        po.put("isNewUser",Boolean.toString(isNew));
                        // The whole server response is passed on as loginData, alongside the
                        // isNewUser flag.
                        po.put("loginData",result);
                        rb.setParam(po);
                        getReqListener().onSuccess(UcSDK.this,rb);

                    }else {
                        String msg=jb.getString("msg");
                        showLoginToast(msg);
                        getReqListener().onFailed(UcSDK.this,0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showLoginToast("登录参数异常！");
                    getReqListener().onFailed(UcSDK.this,0);
                }
            }

            @Override
            public void failed(int code) {
                showLoginToast("网络异常，请重新登录！");
                // A network failure forwards the HTTP callback's code, while the other failure
                // paths report 0.
                getReqListener().onFailed(UcSDK.this,code);
            }
        };

        UtilTools.sendHttpRequestPost(getMainActivity(),login_url,data,"请求服务器，获取鉴权中..",callback);

    }

    /**
     * Logs an error when the key is missing; callers then sign without a key rather than stop.
     */
    private boolean hasWebMD5Key(){
        String key=getWebServerMd5();
        if(key==null || key.equals("")){
            Log.e("SDKManager","未配置网站md5加密key！");
            return false;
        }
        return true;
    }


    private void showLoginToast(String msg){
        Toast.makeText(getMainActivity(),msg,Toast.LENGTH_LONG).show();

    }

    /**
     * Payment always goes through the server order step first; doPay is reached only from its
     * success callback.
     */
    private void onPay(SDKPayBean bean){
        onCreateUcOrder(bean);
    }

    //启动支付前获取订单号
    private void onCreateUcOrder(final SDKPayBean payBean){
        // The order URL comes from the pay bean's channel info, not from login_url.
        final String url=payBean.getChannelInfo().getExURL2();
        if(url==null || url.equals("")){
            Toast.makeText(getMainActivity(),"未配置服务器请求地址！",Toast.LENGTH_LONG).show();
            return;
        }
        if(ucAccountId==null || ucAccountId.equals("")){
            Toast.makeText(getMainActivity(),"用户信息异常，请重新登录游戏！",Toast.LENGTH_LONG).show();
            return;
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // For a money value of 1 the amount is "0.01"; otherwise it is getMoney()/100 followed by
        // ".00".
        String money=payBean.getMoney()/100+".00";
        if(payBean.getMoney()==1){
            money="0.01";
        }
        params.add(new BasicNameValuePair("appId",getAppid()));
        // The same pass-through string that doPay sends as attach_info: channel code, app id and
        // NewNotify joined by "|".
        params.add(new BasicNameValuePair("callbackInfo", UtilTools.getChannelCode()+"|"+getAppid()+"|NewNotify"));
        params.add(new BasicNameValuePair("amount",money));
        params.add(new BasicNameValuePair("cpOrderId",payBean.getOrderno()));
        params.add(new BasicNameValuePair("accountId",ucAccountId));
        String Timestamp= Integer.toString((int) (System.currentTimeMillis()/1000));
        params.add(new BasicNameValuePair("Timestamp",Timestamp));
        params.add(new BasicNameValuePair("ChannelCode", UtilTools.getChannelCode()));
        params.add(new BasicNameValuePair("Idfa", UtilTools.getIMEI()));

        String md5Str=Rsa.getMD5("Timestamp="+Timestamp+(hasWebMD5Key()?getWebServerMd5():""));

        JSONObject params_json=new JSONObject();
        try {
            for(NameValuePair item:params){
                params_json.put(item.getName(),item.getValue());
            }
            params_json.put("ClientSign",md5Str);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String data=params_json.toString();



        UtilTools.HttpResponseCallback callback=new UtilTools.HttpResponseCallback() {
            @Override
            public void success(byte[] d) {
                // An empty or null body counts as failure, with code 0.
                if(d==null || d.length==0){
                    Log.e("SDKManager","onCreateUcOrder failed.. data = 0");
                    getReqListener().onFailed(UcSDK.this,0);
                    return;
                }

                String result=new String(d);

                try {
                    JSONObject jb=new JSONObject(result);
                    if(jb.getInt("code")!=1){
                        T.showAnimErrorToast(getMainActivity(),"下单失败！服务器返回异常");
                        getReqListener().onFailed(UcSDK.this,0);
                        return;
                    }

                    // sign and notifyUrl from the server are passed on to doPay, which checks both
                    // again for emptiness.
                    String sign=jb.getString("sign");
                    String notifyUrl=jb.getString("notifyUrl");
                    doPay(payBean,sign,notifyUrl);

                } catch (JSONException e) {
                    T.showAnimErrorToast(getMainActivity(),"下单失败！服务器返回异常");
                    getReqListener().onFailed(UcSDK.this,0);
                }
            }

            @Override
            public void failed(int code) {
                T.showAnimErrorToast(getMainActivity(),"下单失败！");
                // A network failure here is reported as onCancel, not onFailed.
                getReqListener().onCancel(UcSDK.this,0);
            }
        };

        UtilTools.sendHttpRequestPost(getMainActivity(),url,data,"下单中..",callback);


    }

    private void doPay(SDKPayBean bean,String sign,String notifyUrl){

        // Each failed check shows a toast and returns without any listener callback.
        if(notifyUrl==null || notifyUrl.equals("")){
            Toast.makeText(getMainActivity(),"回调地址异常，请重试！",Toast.LENGTH_LONG).show();
            return;
        }
        if(ucAccountId==null || ucAccountId.equals("")){
            Toast.makeText(getMainActivity(),"用户信息异常，请重新登录游戏！",Toast.LENGTH_LONG).show();
            return;
        }
        if(sign==null || sign.equals("")){
            Toast.makeText(getMainActivity(),"订单信息异常，请重试！",Toast.LENGTH_LONG).show();
            return;
        }

        // Computed the same way as in onCreateUcOrder, so the amount passed to pay matches the
        // amount sent with the order request.
        String money=bean.getMoney()/100+".00";
        if(bean.getMoney()==1){
            money="0.01";
        }

        SDKParams sdkParams = new SDKParams();
        sdkParams.put("app_name", "转转斗地主");
        sdkParams.put("product_name", "商品");
        sdkParams.put("attach_info", UtilTools.getChannelCode()+"|"+getAppid()+"|NewNotify");// 透传信息
        sdkParams.put("notify_url", notifyUrl);
        sdkParams.put("order_amount", money);
        sdkParams.put("cp_order_id", bean.getOrderno());
        sdkParams.put("account_id", ucAccountId);
        sdkParams.put("sign", sign);

        try {
            // The outcome arrives through the receiver's pay success or failure events; the caught
            // exceptions are only printed.
            UCGameSdk.defaultSdk().pay(getMainActivity(),sdkParams);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }

    }
    //--------生命周期-----------

    @Override
    public void activityOnResume() {
        super.activityOnResume();
        //权限授予后继续登录
        if(needPermissionLogin && PermissionUtils.hasSelfPermissions(getMainActivity(),permission)){
            needPermissionLogin=false;
            needSendLogin=!isInit;
            if(isInit){
                doLogin();
            }
        }
    }

    @Override
    public void activityOnCreate() {
        super.activityOnCreate();
    }

    @Override
    public void activityOnStop() {
        super.activityOnStop();
    }

    @Override
    public void activityOnPause() {
        super.activityOnPause();
    }
    @Override
    public void activityOnStart() {
        super.activityOnStart();
    }
    @Override
    public void activityOnDestroy() {
        super.activityOnDestroy();
        // Pairs with the registration in initSDK, so the receiver is no longer called after the
        // activity is destroyed.
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
    }
    @Override
    public void activityOnRestart() {
        super.activityOnRestart();
    }
    @Override
    public void activityOnNewIntent(Intent intent) {
        super.activityOnNewIntent(intent);
    }
    @Override
    public void activityOnActivityResult(int requestCode, int resultCode, Intent data) {
        super.activityOnActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void activityOnBackKeyPressed() {
        super.activityOnBackKeyPressed();
        //退出游戏
        try {
            // The same exit call as the listener installed in initSDK; the process ends only when
            // the receiver's exit event arrives.
            UCGameSdk.defaultSdk().exit(getMainActivity(), null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }

}
