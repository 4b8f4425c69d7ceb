/*
 * Static helpers for the SDK layer. They request missing runtime permissions, read the channel
 * code from manifest meta-data and the device id through the application SDKManager holds, and
 * post JSON on a worker thread behind a progress dialog, answering on the UI thread. The channel
 * and device-id helpers need SDKManager.init to have run first; otherwise their context is null.
 */
package com.happyPlay.sdk.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.happyPlay.sdk.SDKManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class UtilTools {

    public interface HttpResponseCallback {
        void success(byte[] d);

        void failed(int code);
    }

    /**
     * Request code passed to requestPermissions; the user's answer comes back to the activity's
     * onRequestPermissionsResult with this value.
     */
    private static final int REQUEST_PERMISSION_CODE = 1;
    private static final String CHANNEL_CODE_KEY = "ChannelCode";

    //申请未授予的权限
    public static void requestDynamicPermission(Activity activity, String[] permissions) {
        // Only ungranted permissions are requested, so a fully granted list shows no dialog;
        // AppActivityTest checks that INTERNET, granted at launch, is left out.
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (!denied.isEmpty()) {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), REQUEST_PERMISSION_CODE);
        }
    }

    //渠道号，读取manifest的meta-data
    public static String getChannelCode() {
        Context context = SDKManager.getInstance().getMainApplication();
        try {
            // A missing ChannelCode key gives null, not the empty string; the empty string only
            // comes when the package lookup itself fails.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString(CHANNEL_CODE_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getIMEI() {
        Context context = SDKManager.getInstance().getMainApplication();
        try {
            // Without READ_PHONE_STATE, getDeviceId throws SecurityException, which becomes the
            // empty string, as a null id does.
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    //POST json数据，UI线程回调；无应答时code为-1
    public static void sendHttpRequestPost(final Activity activity, final String url, final String data,
                                           String loadingMsg, final HttpResponseCallback callback) {
        // The dialog is created on the calling thread, so this must be called from the UI thread;
        // it is dismissed before either callback runs.
        final ProgressDialog dialog = ProgressDialog.show(activity, null, loadingMsg);
        new Thread(() -> {
            // The code stays -1 unless a response status was read, which covers a failed
            // connection or a failed write.
            int code = -1;
            byte[] body = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(data.getBytes(StandardCharsets.UTF_8));
                }
                code = conn.getResponseCode();
                // Only HTTP 200 yields a body. Any other status reaches failed with that status,
                // so a 500 reply gives failed(500).
                if (code == HttpURLConnection.HTTP_OK) {
                    try (InputStream in = conn.getInputStream()) {
                        body = in.readAllBytes();
                    }
                }
            } catch (IOException e) {
                // An IOException after the status was read, for example while reading the body,
                // also resets the code to -1, so a 200 without a body is reported as -1.
                code = -1;
            }
            final int status = code;
            final byte[] result = body;
            // Posted to the UI thread so callbacks may touch views; a non-null body is the only
            // thing that selects success.
            activity.runOnUiThread(() -> {
                dialog.dismiss();
                if (result != null) {
                    callback.success(result);
                } else {
                    callback.failed(status);
                }
            });
        }).start();
    }
}
