/*
 * Bridges page JavaScript to native features: each exposed method takes a JSON string, works
 * through the Context passed in, and answers with a JSON string that script can parse. The
 * key-value methods dataPut, dataGet and dataRemove share one preferences store named
 * native_kv_db, so a value written by one is read or removed by the others. The concrete methods
 * catch failures and turn them into a false result rather than throwing back into the WebView.
 * Device-specific actions such as location, camera, sharing and upload are abstract and left to
 * subclasses.
 */
package so.laji.android.dev.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import so.laji.android.dev.log.Logger;
import so.laji.android.dev.utils.SharedPreferencesUtils;

public abstract class NativeJavaScript {
    protected Context context;
    public NativeJavaScript(Context context) {
        this.context = context;
    }

    /**
     * 网络类型
     * 0:未联网，1：Wifi，2：2G，3：3G，4：4G，5：未知
     */
    @JavascriptInterface
    public String getNetworkinfo() {
        // The map is filled only on the mobile branch or on error; no network and Wi-Fi return the
        // bare strings "0" and "1" instead.
        Map<String, Object> map = new HashMap<>();
        try {
            ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
            if (null == mNetworkInfo){
                return "0";//未联网
            } else if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                //Wi-Fi网络
                return "1";
            } else if (mNetworkInfo != null && mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Each subtype maps to a generation code, e.g. NETWORK_TYPE_LTE yields
                // {"type":"4"} and NETWORK_TYPE_EDGE yields {"type":"2"}.
                switch (mNetworkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT: //2G
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        map.put("type", "2");
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA://3G
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        map.put("type", "3");
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE://4G
                        map.put("type", "4");
                        break;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    default:
                        map.put("type", "5");
                        break;
                }
            }
        } catch (Exception ex) {
            //未知
            map.put("type", "5");
            Logger.exception(ex);
        }
        // A connected network that is neither Wi-Fi nor mobile leaves the map empty, so the reply
        // is {}.
        return JSON.toJSONString(map);
    }

    /**
     * 打开WebView容器
     */
    @JavascriptInterface
    public abstract void openWV(String param);

    /**
     * 关闭WebView容器，即结束当前的Activity
     */
    @JavascriptInterface
    public void closeWV() {
        // Only an Activity can be finished; with any other Context the call does nothing.
        if (null != context && context instanceof Activity) {
            Logger.d("关闭当前的Activity");
            ((Activity)context).finish();
        }
    }

    @JavascriptInterface
    public String dataPut(String param) {
        Map<String, Boolean> map = new HashMap<>();
        try {
            // param must be a JSON object such as {"key":"k","value":"v"}; a parse error or any
            // storage exception yields {"result":false}.
            Map<String, String> params = JSON.parseObject(param, Map.class);
            String key = params.get("key");
            String value = params.get("value");
            Logger.d("key = " + key + "  value = " + value);
            // The value is stored as a string under the given key, and the helper's boolean
            // success becomes the reply.
            boolean result = SharedPreferencesUtils.getInstance(context,"native_kv_db").putString(key, value);
            map.put("result", result);
        } catch (Exception e) {
            Logger.exception(e);
            map.put("result", false);
        }
        return JSON.toJSONString(map);
    }

    @JavascriptInterface
    public String dataGet(String param) {
        Map<String, Object> map = new HashMap<>();
        try {
            Logger.d("param =" + param);
            Map<String, String> params = JSON.parseObject(param, Map.class);
            // result is set to true before the lookup, so a missing key still answers true, with
            // value "" taken from the default.
            map.put("result", true);
            SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(context,"native_kv_db");
            String value = sharedPreferencesUtils.getString(params.get("key"),"");
            map.put("value", value);
        } catch (Exception ex) {
            // On failure both fields are reset, so script receives result and value in either
            // case.
            Logger.exception(ex);
            map.put("result", false);
            map.put("value", "");
        }
        return JSON.toJSONString(map);
    }

    @JavascriptInterface
    public String dataRemove(String param) {
        Map<String, Object> map = new HashMap<>();
        try {
            Logger.d("param =" + param);
            Map<String, String> params = JSON.parseObject(param, Map.class);
            SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(context,"native_kv_db");
            // The reply carries whatever the preferences helper reports for the removal.
            boolean result = sharedPreferencesUtils.remove(params.get("key"));
            map.put("result", result);
        } catch (Exception ex) {
            Logger.exception(ex);
            map.put("result", false);
        }
        return JSON.toJSONString(map);
    }

    /**
     * 获取位置
     */
    @JavascriptInterface
    public abstract String getLocation(String param);

    /**
     * 获取通知用户ID
     */
    public abstract String push_getNotifyUserId();

    /**
     * @param param {"type":"1/2/3/4/5"}
     */
    @JavascriptInterface
    public String authStatus(String param) {
        Map<String, Object> map = new HashMap<>();
        // result holds the strings "true" and "false", not JSON booleans, and an unrecognised type
        // leaves this default in place.
        map.put("result", "false");//默认false
        try {
            Logger.d("param =" + param);
            Map<String, String> params = JSON.parseObject(param, Map.class);
            String type = params.get("type");
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            if ("1".equals(type)) {//相机
                // Types 1, 2 and 4 each check a single permission and report its grant state
                // directly.
                boolean camera = pm.checkPermission("android.permission.CAMERA", packageName) == PackageManager.PERMISSION_GRANTED;
                map.put("result", String.valueOf(camera));
            } else if ("2".equals(type)) {//相册
                boolean write = pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", packageName) == PackageManager.PERMISSION_GRANTED;
                map.put("result", String.valueOf(write));
            } else if ("3".equals(type)) {//定位
                boolean coarse = pm.checkPermission("android.permission.ACCESS_COARSE_LOCATION", packageName) == PackageManager.PERMISSION_GRANTED;
                boolean fine = pm.checkPermission("android.permission.ACCESS_FINE_LOCATION", packageName) == PackageManager.PERMISSION_GRANTED;
                boolean extraCommands = pm.checkPermission("android.permission.ACCESS_LOCATION_EXTRA_COMMANDS", packageName) == PackageManager.PERMISSION_GRANTED;
                boolean mock = pm.checkPermission("android.permission.ACCESS_MOCK_LOCATION", packageName) == PackageManager.PERMISSION_GRANTED;
                // Any one of the four location permissions counts as granted.
                if (coarse || fine || extraCommands || mock) {
                    map.put("result", "true");
                }
            } else if ("4".equals(type)) {//手机联系人
                boolean granted = pm.checkPermission("android.permission.READ_CONTACTS", packageName) == PackageManager.PERMISSION_GRANTED;
                map.put("result", String.valueOf(granted));
            } else if ("5".equals(type)) {//添加日历事件
                // Calendar access is reported as granted without any permission check.
                map.put("result","true");
            }
        } catch (Exception ex) {
            // An exception anywhere, such as a parse failure, resets the answer to false.
            map.put("result", "false");
            Logger.exception(ex);
        }
        return JSON.toJSONString(map);
    }

    public abstract String getContacts();

    public abstract void cameraOpen(String param);

    public abstract void videoRecord(String param);

    public abstract void scanQrcode(String param);

    public abstract void albumOpen(String param);

    public abstract void albumListOpen(String param);

    public abstract void umengShare(String param);

    public abstract void fileUpload(String param);
}
