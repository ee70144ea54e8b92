/*
 * Connects a WebView page to device features, with most methods taking their arguments as a JSON
 * string parsed with fastjson. getLocation, getContacts, push_getNotifyUserId and dataList answer
 * at once with a JSON string. The camera, album, video, scan, upload and share methods instead
 * start an activity or background task and return nothing. Each first saves a non-empty
 * callback_obj_name in the "native_kv_db" preferences under its own method name. Upload results
 * and errors caught in these methods reach the page by loading
 * javascript:<name>.<method>('<json>') into the WebView.
 */
package com.dalnomex.onekm.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dalnomex.onekm.R;
import com.dalnomex.onekm.beans.RfDataPo;
import com.dalnomex.onekm.beans.ShareBean;
import com.dalnomex.onekm.db.RfDataDaoImpl;
import com.dalnomex.onekm.main.App;
import com.dalnomex.onekm.main.activitys.CaptureActivity;
import com.dalnomex.onekm.main.activitys.DefaultWebViewActivity;
import com.dalnomex.onekm.tasks.DownloadImageTask;
import com.dalnomex.onekm.tasks.FilesUploadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import so.laji.android.dev.camera.CropHelper;
import so.laji.android.dev.camera.CropParams;
import so.laji.android.dev.log.Logger;
import so.laji.android.dev.tasks.impl.TaskHandlerImpl;
import so.laji.android.dev.utils.SharedPreferencesUtils;
import so.laji.android.dev.utils.Tips;
import so.laji.android.dev.view.BitmapUtils;
import so.laji.android.dev.webview.NativeJavaScript;

/**
 * 项目中使用的nativate js方法集合
 */
public class LocalNativeJavaScript extends NativeJavaScript {

    /**
     * Camera, album and video calls overwrite its uri on every call, and camera and album also set
     * its aspect and output size when both dimensions are given, so values carry over from one
     * call to the next.
     */
    private CropParams mCropParams;
    /**
     * Target for the javascript: callbacks this class loads itself, namely upload results and
     * failures caught inside the launching methods.
     */
    private WebView webView;

    public LocalNativeJavaScript(Context context, CropParams mCropParams, WebView webView) {
        super(context);
        this.mCropParams = mCropParams;
        this.webView = webView;
    }

    /**
     * 定位方法
     * 参数		{"coord_type":"gcj02/bd09ll"}
     * 返回：
     * {
     * "lng": "经度(没有返回-1):",
     * "lat": "纬度(没有返回-1):"
     * "update_time":"最后更新时间"
     * }
     */
    @Override
    @JavascriptInterface
    public String getLocation(String paramJsonStr) {
        // Preset with the fallback answer, so with nothing found the page still gets all three
        // keys: lng -1, lat -1 and the epoch time string.
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("lng", -1);
        result.put("lat", -1);
        result.put("update_time", "1970-01-01 00:00");
        String resultString = null;
        // An empty or null parameter skips the location lookup entirely, so the defaults come back
        // even when a location is available.
        if (!TextUtils.isEmpty(paramJsonStr)) {
            Logger.d("参数:", paramJsonStr);
            // Reads the location held by App; no new fix is requested here, so the answer is only
            // as recent as that stored value.
            if (App.getApp().getBdLocation() != null) {
                Map<String, String> param = JSON.parseObject(paramJsonStr, Map.class);
                String coord_type = param.get("coord_type");
                BDLocation bdLocation = App.getApp().getBdLocation();
                if (bdLocation != null) {
                    result.put("lng", bdLocation.getLongitude());
                    result.put("lat", bdLocation.getLatitude());
                    // update_time becomes whatever string BDLocation.getTime gives, and lng and
                    // lat become doubles in place of the integer -1.
                    result.put("update_time", bdLocation.getTime());
                }
                resultString = JSON.toJSONString(result);
            } else {
                resultString = JSON.toJSONString(result);
            }
        } else {
            resultString = JSON.toJSONString(result);
        }
        return resultString;
    }

    /**
     * 新窗口打开网页
     * 参数 {"url":"https://www.baidu.com"}
     */
    @Override
    @JavascriptInterface
    public void openWV(String paramJsonStr) {
        // Errors, including a null or malformed parameter, are only logged; openWV gives the page
        // no result either way.
        try {
            Logger.d("参数:", paramJsonStr);
            Map<String, String> param = JSON.parseObject(paramJsonStr, Map.class);
            Intent intent = new Intent(context, DefaultWebViewActivity.class);
            // A parameter without a url key still starts the activity, with a null url extra.
            intent.putExtra("url", param.get("url"));
            Logger.d("新窗口打开 : " + param.get("url"));
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * 照相
     * 参数  {"width":宽度,"height":高度,"is_cut":"true/false","callback_obj_name":"xxx"}//is_cut:true/false
     * 返回  {"result":"true/false","photo_url":"本地图片保存地址"}
     */
    @Override
    @JavascriptInterface
    public void cameraOpen(String paramJsonStr) {
        // Declared before the try so the catch block can name the callback object; if parsing
        // fails before it is read, the script is built with an empty name.
        String callback_obj_name = "";
        try {
            Logger.d("参数:", paramJsonStr);
            Map<String, String> param = JSON.parseObject(paramJsonStr, Map.class);
            String width = param.get("width");
            String height = param.get("height");
            String is_cut = param.get("is_cut");
            callback_obj_name = param.get("callback_obj_name");
            if (!TextUtils.isEmpty(callback_obj_name)) {
                // Persisted under the key "cameraOpen" because the photo only exists after this
                // method has returned; only the failure branch below calls the page directly.
                boolean saveFlag = SharedPreferencesUtils.getInstance(context, "native_kv_db").putString("cameraOpen", callback_obj_name);
                Logger.d("缓存 cameraOpen 的callback_obj_name ", saveFlag);
            }
            // With a context that is not an Activity nothing is launched and no callback is made.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                int _width = 0;
                int _height = 0;
                if (!TextUtils.isEmpty(width)) {
                    // Non-numeric text makes Integer.valueOf throw, which lands in the catch block
                    // and sends a failed cameraOpen callback.
                    _width = Integer.valueOf(width);
                }
                if (!TextUtils.isEmpty(height)) {
                    _height = Integer.valueOf(height);
                }
                // Size is applied only when both values are non-zero; for example width "300" with
                // height "0" leaves the aspect and output from the previous call in place.
                if (_width != 0 && _height != 0) {
                    // Aspect and output use the same numbers, so 300 by 200 asks for a 3:2 crop
                    // written at 300 by 200 pixels.
                    mCropParams.aspectX = _width;
                    mCropParams.outputX = _width;
                    mCropParams.aspectY = _height;
                    mCropParams.outputY = _height;
                }
                // Each call builds a new random .jpg name and stores its URI in mCropParams,
                // replacing the previous one.
                mCropParams.uri = CropHelper.buildUri(LocalFileUtils.getRandomName(".jpg"));
                Intent intent = CropHelper.buildCaptureIntent(mCropParams.uri);
                // The request code alone tells the two results apart: 129 only when is_cut is
                // exactly the string "true", otherwise 128, including when is_cut is missing.
                if ("true".equals(is_cut)) {
                    activity.startActivityForResult(intent, 129);
                } else {
                    activity.startActivityForResult(intent, 128);
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("result", "false");
            result.put("photo_url", "");
            // The JSON sits inside single quotes; this fixed payload contains no quote or
            // backslash, so it needs no escaping.
            webView.loadUrl("javascript:" + callback_obj_name + ".cameraOpen('" + JSON.toJSONString(result) + "')");
        }
    }

    /**
     * 从相册中取照片，结果回调 callback_obj_name.albumOpen(resultString)
     * 参数  {"width":宽度,"height":高度,"is_cut":"true/false","callback_obj_name":"xxx"}
     * 返回  {"result":"true/false","photo_url":"本地图片保存地址"}
     */
    @Override
    @JavascriptInterface
    public void albumOpen(String paramJsonStr) {
        String callback_obj_name = "";
        try {
            Logger.d("参数:", paramJsonStr);
            Map<String, String> param = JSON.parseObject(paramJsonStr, Map.class);
            String width = param.get("width");
            String height = param.get("height");
            String is_cut = param.get("is_cut");
            callback_obj_name = param.get("callback_obj_name");

            if (!TextUtils.isEmpty(callback_obj_name)) {
                // Stored under "albumOpen", so an album request does not overwrite the name saved
                // for a camera request.
                boolean saveFlag = SharedPreferencesUtils.getInstance(context, "native_kv_db").putString("albumOpen", callback_obj_name);
                Logger.d("缓存 albumOpen 的callback_obj_name ", saveFlag);
            }
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                int _width = 0;
                int _height = 0;
                if (!TextUtils.isEmpty(width)) {
                    _width = Integer.valueOf(width);
                }
                if (!TextUtils.isEmpty(height)) {
                    _height = Integer.valueOf(height);
                }
                // Same rule as cameraOpen: both dimensions must be non-zero to replace the size
                // kept in mCropParams.
                if (_width != 0 && _height != 0) {
                    mCropParams.aspectX = _width;
                    mCropParams.outputX = _width;
                    mCropParams.aspectY = _height;
                    mCropParams.outputY = _height;
                }
                mCropParams.uri = CropHelper.buildUri(LocalFileUtils.getRandomName(".jpg"));
                if ("true".equals(is_cut)) { //裁剪
                    // The crop intent is built from the whole CropParams, so the uri and size must
                    // be assigned first; its result arrives with request code 130.
                    Intent intent = CropHelper.buildCropFromGalleryIntent(mCropParams);
                    activity.startActivityForResult(intent, 130);
                } else { //直接使用不裁剪
                    // setData clears the type set by setDataAndType, so the picker is addressed
                    // through the external images URI, while EXTRA_OUTPUT still carries the new
                    // file URI.
                    Intent intent = new Intent(Intent.ACTION_PICK, null)
                            .setDataAndType(mCropParams.uri, "image/*")
                            .setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                            .putExtra(MediaStore.EXTRA_OUTPUT, mCropParams.uri)
                            .putExtra("android.intent.extra.screenOrientation", 2);
                    // Uncropped picks come back with CropHelper.REQUEST_PICK in place of the
                    // numeric codes used above.
                    activity.startActivityForResult(intent, CropHelper.REQUEST_PICK);
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
            Logger.e("albumOpen callback");
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("result", "false");
            result.put("photo_url", "");
            webView.loadUrl("javascript:" + callback_obj_name + ".albumOpen('" + JSON.toJSONString(result) + "')");
        }
    }

    @Override
    public void albumListOpen(String paramJsonStr) {
        Logger.d("参数:", paramJsonStr);
    }

    @Override
    @JavascriptInterface
    public void fileUpload(String paramJsonStr) {
        String callback_obj_name = "";
        try {
            Logger.d("参数:", paramJsonStr);
            // Read as Map<String, Object> because the list entry is a JSON array, which fastjson
            // returns as a List rather than a string.
            Map<String, Object> param = JSON.parseObject(paramJsonStr, Map.class);
            callback_obj_name = (String) param.get("callback_obj_name");
            if (!TextUtils.isEmpty(callback_obj_name)) {
                SharedPreferencesUtils.getInstance(context, "native_kv_db").putString("fileUpload", callback_obj_name);
            }
            String upload_url = (String) param.get("upload_url");
            // A missing list key hands the task null.
            List<String> list = (List<String>) param.get("list");
            // Copied into a final local so the anonymous handler below can capture it.
            final String finalCallback_obj_name = callback_obj_name;
            FilesUploadTask filesUploadTask = new FilesUploadTask(context);
            filesUploadTask.setUpload_url(upload_url);
            filesUploadTask.setList(list);
            // The upload runs as a task, and whichever of the two handlers below fires delivers
            // the page's fileUpload callback.
            filesUploadTask.execute(new TaskHandlerImpl<Void, Void, String>(context) {

                @Override
                public void onTaskFinish(String result) {
                    super.onTaskFinish(result);
                    Map<String, Object> resultMap = new HashMap<>();
                    // A null response counts as failure; otherwise the server text goes back under
                    // content, as in {"result":"true","content":"..."}.
                    if (result != null) {
                        resultMap.put("result", "true");
                        resultMap.put("content", result);
                    } else {
                        resultMap.put("result", "false");
                    }
                    // 服务器的返回可能带 ' 和 \，转义后再放入单引号包裹的 JS 字符串中
                    String json = JSON.toJSONString(resultMap).replace("\\", "\\\\").replace("'", "\\'");
                    webView.loadUrl("javascript:" + finalCallback_obj_name + ".fileUpload('" + json + "')");
                }

                @Override
                public void onTaskFailed(String result, Exception exception) {
                    super.onTaskFailed(result, exception);
                    // The upload exception is sent to Bugly crash reporting before the page is
                    // told.
                    CrashReport.postCatchedException(exception);
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("result", "false");
                    // No escaping is needed here because {"result":"false"} contains neither a
                    // quote nor a backslash.
                    webView.loadUrl("javascript:" + finalCallback_obj_name + ".fileUpload('" + JSON.toJSONString(resultMap) + "')");
                }

            });
        } catch (Exception e) {
            Logger.exception(e);
            CrashReport.postCatchedException(e);
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("result", "false");
            webView.loadUrl("javascript:" + callback_obj_name + ".fileUpload('" + JSON.toJSONString(result) + "')");
        }
    }

    /**
     * @功能详细描述 : 微信分享
     */
    @Override
    @JavascriptInterface
    public void umengShare(String paramJsonStr) {
        String callback_obj_name = "";
        try {
            Logger.d("参数:", paramJsonStr);
            // Sharing only proceeds when the page is hosted in DefaultWebViewActivity; in any
            // other context the call does nothing and no callback is made.
            if (context instanceof DefaultWebViewActivity) {
                Map<String, String> param = JSON.parseObject(paramJsonStr, Map.class);
                callback_obj_name = param.get("callback_obj_name");
                if (!TextUtils.isEmpty(callback_obj_name)) {
                    SharedPreferencesUtils.getInstance(context, "native_kv_db").putString("umengShare", callback_obj_name);
                }
                final DefaultWebViewActivity activity = (DefaultWebViewActivity) context;
                // The same JSON is parsed a second time, now into ShareBean for the title,
                // content, url, picture and type.
                final ShareBean shareBean = JSON.parseObject(paramJsonStr, ShareBean.class);
                if (shareBean != null) {
                    // A WeChat API handle is created on each call, only to check whether the
                    // WeChat app is installed.
                    IWXAPI iwxapi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), "YOUR_WECHAT_APP_ID");
                    if (iwxapi.isWXAppInstalled()) {
                        DownloadImageTask downloadImageTask = new DownloadImageTask();
                        downloadImageTask.setPicUrl(shareBean.getPic_url());
                        // The share picture is downloaded first, and sending happens only in the
                        // finish handler once the bitmap is available.
                        downloadImageTask.execute(new TaskHandlerImpl<Void, Void, Bitmap>(context) {
                            @Override
                            public void onTaskFinish(Bitmap bitmap) {
                                //处理bitmap
                                if (bitmap == null) {
                                    // A failed download falls back to the launcher icon, so the
                                    // share still has a thumbnail.
                                    bitmap = BitmapUtils.drawableToBitmap(activity.getResources().getDrawable(R.drawable.ic_launcher));
                                }
                                // Types "1" and "2" differ only in the last sendWX flag, false and
                                // true; any other type sends nothing and reports nothing to the
                                // page.
                                if ("1".equals(shareBean.getType())) {
                                    ShareUtils.sendWX(LocalNativeJavaScript.this.context, bitmap, shareBean.getTitle(), shareBean.getContent(), shareBean.getUrl(), false);
                                } else if ("2".equals(shareBean.getType())) {
                                    ShareUtils.sendWX(LocalNativeJavaScript.this.context, bitmap, shareBean.getTitle(), shareBean.getContent(), shareBean.getUrl(), true);
                                }
                            }
                        });
                    } else {
                        // Without WeChat the user sees a short toast and the page receives no
                        // callback.
                        Tips.tipShort(context, "没有安装微信哟");
                    }
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
            CrashReport.postCatchedException(e);
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("result", "false");
            webView.loadUrl("javascript:" + callback_obj_name + ".umengShare('" + JSON.toJSONString(result) + "')");
        }
    }

    @Override
    @JavascriptInterface
    public void scanQrcode(String paramJsonStr) {
        String callback_obj_name = "";
        try {
            Logger.d("参数:", paramJsonStr);
            Map<String, String> param = JSON.parseObject(paramJsonStr, Map.class);
            callback_obj_name = param.get("callback_obj_name");

            if (!TextUtils.isEmpty(callback_obj_name)) {
                SharedPreferencesUtils.getInstance(context, "native_kv_db").putString("scanQrcode", callback_obj_name);
            }
            if (context instanceof Activity) {
                Activity activity = (Activity) context;

                Intent intent = new Intent(context, CaptureActivity.class);
                // onActivityResult receives RequestCode.SCAN_QR_CODE, 211222, for this launch.
                activity.startActivityForResult(intent, RequestCode.SCAN_QR_CODE);
            }
        } catch (Exception e) {
            Logger.exception(e);
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("result", "false");
            // The failure reply carries an empty qrcode next to result false.
            result.put("qrcode", "");
            webView.loadUrl("javascript:" + callback_obj_name + ".scanQrcode('" + JSON.toJSONString(result) + "')");
        }
    }

    @Override
    @JavascriptInterface
    public String getContacts() {
        // Reads every contact row, then runs one phone query per contact, so the cost grows with
        // the number of contacts; the query needs the contacts read permission.
        Uri uri = Uri.parse("content://com.android.contacts/contacts");
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, null, null, null, null);
        List<Map<String, Object>> resultList = new ArrayList<>();
        while (cursor.moveToNext()) {
            Map<String, Object> contact = new HashMap<>();
            String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            // Phone rows are matched on CONTACT_ID, so a contact with several numbers yields
            // several rows and one with none yields an empty list.
            Cursor phone = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null);
            contact.put("name", name);
            StringBuilder sb = new StringBuilder();
            sb.append("contactid=").append(id + "\t").append(name).append("\t");
            List<String> phones = new ArrayList<>();
            while (phone.moveToNext()) {
                int phoneFieldColumnIndex = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String phoneNumber = phone.getString(phoneFieldColumnIndex);
                // Whitespace is removed, so "138 0000 0000" becomes "13800000000"; a null number
                // stays null in the list.
                if (phoneNumber != null) phoneNumber = phoneNumber.replaceAll("\\s", "");
                sb.append(phoneNumber + "   ");
                phones.add(phoneNumber);
            }
            // Each entry ends as {"name":..., "mobile":[...]}, and the method returns the JSON
            // array of these entries.
            contact.put("mobile", phones);
            resultList.add(contact);
            // The per-contact cursor is closed before the next contact, so only one phone cursor
            // is open at a time.
            phone.close();
        }
        cursor.close();
        return JSON.toJSONString(resultList);
    }

    /**
     * 录像
     * 参数  {"second":15}
     * 返回  {"result":"true/false","video_url":"本地视频保存地址"}
     */
    @Override
    @JavascriptInterface
    public void videoRecord(String paramJsonStr) {
        String callback_obj_name = "";
        try {
            Logger.d("参数:", paramJsonStr);
            Map<String, Object> param = JSON.parseObject(paramJsonStr, Map.class);
            // String.valueOf turns a missing key into "null", which parseInt below rejects,
            // sending a failed videoRecord callback; {"second":15} gives a 15 second limit.
            String second = String.valueOf(param.get("second"));
            callback_obj_name = (String) param.get("callback_obj_name");
            if (!TextUtils.isEmpty(callback_obj_name)) {
                SharedPreferencesUtils.getInstance(context, "native_kv_db").putString("videoRecord", callback_obj_name);
            }
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // The .mp4 URI replaces any photo URI kept in the shared mCropParams.
                mCropParams.uri = CropHelper.buildUri(LocalFileUtils.getRandomName(".mp4"));
                Intent intent = new Intent("android.media.action.VIDEO_CAPTURE")
                        .putExtra(MediaStore.EXTRA_OUTPUT, mCropParams.uri)
                        .putExtra(MediaStore.EXTRA_DURATION_LIMIT, Integer.parseInt(second))    // 录像的最长时间（秒）
                        .putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0) // 视频质量 (0:低质量,1为高质量)
                        .putExtra("android.intent.extra.screenOrientation", 2);
                // Video results come back with request code 132.
                activity.startActivityForResult(intent, 132);
            }
        } catch (Exception e) {
            Logger.exception(e);
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("result", "false");
            result.put("video_url", "");
            webView.loadUrl("javascript:" + callback_obj_name + ".videoRecord('" + JSON.toJSONString(result) + "')");
        }
    }

    /**
     * 获取getNotifyUserId
     * <p>
     * 参数  {}
     * 返回  {"notify_user_id":"xxxxxxxxxxxx","type":"android/ios"}
     */
    @Override
    @JavascriptInterface
    public String push_getNotifyUserId() {
        Map<String, Object> result = new HashMap<String, Object>();
        // Reads installationId from the same "native_kv_db" store that holds the callback names;
        // this class never writes it.
        String installationId = SharedPreferencesUtils.getInstance(context, "native_kv_db").getString("installationId");
        result.put("notify_user_id", installationId);
        result.put("type", "android");
        return JSON.toJSONString(result);
    }

    @JavascriptInterface
    public String dataList(String paramJsonStr) {
        // Filled step by step, so after an exception the reply keeps whatever was already set,
        // such as ext, plus result false.
        Map<String, Object> result = new HashMap<String, Object>();
        try {
            Logger.d("参数:", paramJsonStr);
            Map<String, String> param = JSON.parseObject(paramJsonStr, Map.class);

            String type = param.get("type");
            // type chooses which RfDataDaoImpl call receives the sql text.
            String sql = param.get("sql");

            result.put("ext", param.get("ext"));// 返回给前台

            // Stays false for an unknown or missing type, which then reports result "false" with
            // no data.
            boolean flag = false;
            if ("insert".equals(type)) {
                flag = RfDataDaoImpl.getInstance(context.getApplicationContext()).insert(sql);
            } else if ("update".equals(type)) {
                flag = RfDataDaoImpl.getInstance(context.getApplicationContext()).update(sql);

            } else if ("delete".equals(type)) {
                flag = RfDataDaoImpl.getInstance(context.getApplicationContext()).delete(sql);
            } else if ("select".equals(type)) {
                List<RfDataPo> dataPos = RfDataDaoImpl.getInstance(context.getApplicationContext()).select(sql);
                // A null or empty select result is replaced by an empty list, so data is always an
                // array for a select.
                if (dataPos != null && !dataPos.isEmpty()) {
                    result.put("data", dataPos);
                } else {
                    result.put("data", new ArrayList<>());
                }
                // A select counts as success even when it finds no rows.
                flag = true;
            }
            // result is sent as the string "true" or "false", not as a JSON boolean.
            result.put("result", String.valueOf(flag));
        } catch (Exception e) {
            Logger.exception(e);
            result.put("result", "false");
        }
        return JSON.toJSONString(result);
    }

}
