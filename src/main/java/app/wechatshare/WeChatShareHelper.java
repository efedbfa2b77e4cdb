/*
 * Sends WeChat share requests for text, web pages, music, pictures and mini programs, each built
 * from a JSON string. A static initializer creates and registers one IWXAPI when the class loads,
 * and every share method sends through it. Each method first checks that WeChat is installed. It
 * then parses the JSON, wraps the payload in a WXMediaMessage, sets a transaction id and scene on
 * a SendMessageToWX.Req and sends it. Any exception along the way becomes a failure toast.
 * shareByType routes a ShareEnum ordinal to a method, and the two scene fields let the click
 * listeners pick timeline or chat.
 */
package app.wechatshare;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.Toast;

import app.core.common.AppHolder;
import app.util.AppJudge;
import app.util.LogUtil;
import app.util.StringUtils;
import app.util.ToastUtil;

import com.zenvivo.tellus.share.ShareEnum;
import com.zenvivo.yt.tellus.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class WeChatShareHelper {
    /**
     * Assigned in the static initializer below and used by every share method.
     */
    public static IWXAPI wxApi;
    /**
     * The click listeners copy these values into the JSON "scene" key; timeline posts to Moments
     * and session sends to a chat.
     */
    public static int timelineScene = SendMessageToWX.Req.WXSceneTimeline;
    public static int sessionScene = SendMessageToWX.Req.WXSceneSession;

    static {
        String appId;
        // Runs once at class load, so the app ID stays fixed for the process and depends only on
        // AppJudge.isHwqApp().
        if (AppJudge.INSTANCE.isHwqApp()) {
            appId = "YOUR_WECHAT_APP_ID_HWQ";
        } else {
            appId = "YOUR_WECHAT_APP_ID_JTB";
        }
        wxApi = WXAPIFactory.createWXAPI(AppHolder.getApplication(), appId);
        // Registration comes before any sendReq so that WeChat links requests to this app ID.
        wxApi.registerApp(appId);
    }

    /**
     * Appends the current millisecond time to the type, so "text" at 12345 ms gives "text12345",
     * and a null type gives just the digits. Two calls with the same type in the same millisecond
     * produce equal ids.
     */
    public static String makeTransactionId(String type) {
        if (type == null) {
            return String.valueOf(System.currentTimeMillis());
        } else {
            return type + System.currentTimeMillis();
        }
    }

    public static void shareText(String data) {
        // Shows a toast saying the app is not installed and sends nothing; every share method
        // starts with the same guard.
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(AppHolder.getApplication(), "未安装该应用，请安装后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Needs the keys text, description and scene. A missing key throws JSONException,
            // which the catch turns into a failure toast.
            JSONObject json = new JSONObject(data);
            WXTextObject wxTextObject = new WXTextObject();
            wxTextObject.text = json.getString("text");
            WXMediaMessage wxMediaMessage = new WXMediaMessage(wxTextObject);
            wxMediaMessage.description = json.getString("description");
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = makeTransactionId("text");
            req.message = wxMediaMessage;
            // scene must be an int such as timelineScene or sessionScene, which the click
            // listeners put in before calling.
            req.scene = json.getInt("scene");
            wxApi.sendReq(req);
        } catch (Exception o_O) {
            ToastUtil.INSTANCE.showToast("分享失败", Toast.LENGTH_SHORT);
        }
    }

    public static void shareWebPage(String data) {
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(AppHolder.getApplication(), "未安装该应用，请安装后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            WXWebpageObject webpage = new WXWebpageObject();
            // Needs url, title, description and scene. The thumbnail never comes from the JSON; it
            // is always the app's launcher icon from getIcon.
            webpage.webpageUrl = json.getString("url");
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = json.getString("title");
            msg.description = json.getString("description");
            Bitmap mutableBitmap = BitmapFactory.decodeResource(AppHolder.getApplication().getResources(), getIcon());
            // Scaling to 150x150 keeps thumbData small. The full-size decode is recycled at once,
            // and bitmapToPngBytes recycles the scaled copy because needRecycle is true.
            Bitmap thumb = Bitmap.createScaledBitmap(mutableBitmap, 150, 150, true);
            mutableBitmap.recycle();
            msg.thumbData = bitmapToPngBytes(thumb, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.transaction = makeTransactionId("webpage");
// 分享位置
            req.scene = json.getInt("scene");
            wxApi.sendReq(req);
        } catch (Exception o_O) {
            ToastUtil.INSTANCE.showToast("分享失败", Toast.LENGTH_SHORT);
        }
    }

    public static void shareMusic(String data) {
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(AppHolder.getApplication(), "未安装该应用，请安装后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            WXMusicObject music = new WXMusicObject();
            // Same keys as the web page share, but no thumbnail is attached.
            music.musicUrl = json.getString("url");
            WXMediaMessage msg = new WXMediaMessage(music);
            msg.title = json.getString("title");
            msg.description = json.getString("description");
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.transaction = makeTransactionId("music");
            req.scene = json.getInt("scene");
            wxApi.sendReq(req);
        } catch (Exception o_O) {
            ToastUtil.INSTANCE.showToast("分享失败", Toast.LENGTH_SHORT);
        }
    }

    public static void sharePicture(String data) {
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(AppHolder.getApplication(), "未安装该应用，请安装后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            WXImageObject image = new WXImageObject();
            // The whole img value is decoded as Base64, so it must carry no data URI prefix,
            // unlike the input of sharePictureFromWebView.
            byte[] bytes = Base64.decode(json.getString("img"), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // WeChat receives the image as a file path, not as bytes. imagePath is set only when
            // the save returned a non-empty path.
            String imagePath = saveBitmapToTempJpeg(bitmap);
            LogUtil.info("xx", "sharePictureToWX path = " + imagePath);
            if (!StringUtils.isEmpty(imagePath)) {
                image.imagePath = imagePath;
            }
            // Recycled only after saving, once the JPEG has been written from it.
            bitmap.recycle();
// 设置内容
            WXMediaMessage msg = new WXMediaMessage(image);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.transaction = makeTransactionId("img");
// 分享位置
            req.scene = json.getInt("scene");
            wxApi.sendReq(req);
        } catch (Exception o_O) {
            ToastUtil.INSTANCE.showToast("分享失败", Toast.LENGTH_SHORT);
        }
    }

    public static void sharePictureFromWebView(String data) {
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(AppHolder.getApplication(), "未安装该应用，请安装后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            WXImageObject image = new WXImageObject();
            // 去掉data URI前缀，只解码逗号后的Base64部分
            byte[] bytes = Base64.decode(json.getString("img").split(",")[1], Base64.DEFAULT);
            // Only the part after the comma is decoded. An img value with no comma makes index 1
            // out of bounds, and the catch shows the failure toast.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            String imagePath = saveBitmapToTempJpeg(bitmap);
            LogUtil.info("xx", "sharePictureToWXFromWebView path = " + imagePath);
            if (!StringUtils.isEmpty(imagePath)) {
                image.imagePath = imagePath;
            }
            bitmap.recycle();
// 设置内容
            WXMediaMessage msg = new WXMediaMessage(image);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            req.transaction = makeTransactionId("img");
// 分享位置
            req.scene = json.getInt("scene");
            wxApi.sendReq(req);
        } catch (Exception o_O) {
            ToastUtil.INSTANCE.showToast("分享失败", Toast.LENGTH_SHORT);
        }
    }

    public static void shareMiniProgram(String data) {
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(AppHolder.getApplication(), "未安装该应用，请安装后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
            //用于控制目标跳转小程序的类型，有(测试版/开发版/正式版)
            miniProgramObject.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
            // Needs appId, path, url, title, description and img. The img Base64 goes straight
            // into thumbData with no resizing.
            miniProgramObject.userName = json.getString("appId");
            miniProgramObject.path = json.getString("path");
            miniProgramObject.webpageUrl = json.getString("url");
            WXMediaMessage msg = new WXMediaMessage(miniProgramObject);
            msg.title = json.getString("title");
            msg.description = json.getString("description");
            msg.thumbData = Base64.decode(json.getString("img"), Base64.DEFAULT);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = makeTransactionId("miniProgram");
            req.message = msg;
            // The scene is always a chat session and any scene key in the JSON is ignored, so the
            // Moments button also sends this type to a chat.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);
        } catch (Exception o_O) {
            o_O.printStackTrace();
            ToastUtil.INSTANCE.showToast("分享失败", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Writes the bitmap as PNG into memory; PNG is lossless, so quality 100 has no effect. With
     * needRecycle the bitmap is recycled after compressing, so callers must not use it afterwards.
     */
    public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bitmap.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream does nothing; toByteArray has already copied the
            // bytes out.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Every call overwrites the same share_temp.jpg, so the previous image is replaced. Returns ""
     * when external storage is unavailable or the JPEG can't be written.
     */
    public static String saveBitmapToTempJpeg(Bitmap bitmap) {
        File file = AppHolder.getApplication().getExternalFilesDir("share");
        if (file == null) {
            return "";
        }
        if (!file.exists()) {
            // The mkdir result is ignored; if it fails, opening the stream throws and the method
            // returns "".
            file.mkdir();
        }
        File file1 = new File(file, "share_temp.jpg");
        try (FileOutputStream output = new FileOutputStream(file1)) {
            // Quality 60 lowers image quality to keep the file handed to WeChat small.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, output);
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        // Joins the directory's path string with the same file name used for file1.
        return file + "/share_temp.jpg";
    }

    /**
     * Compares against ShareEnum ordinals, so reordering that enum changes which method a given
     * int reaches. Pictures go to sharePicture, and a type that matches no branch sends nothing.
     */
    public static void shareByType(int type, String data) {
        if (type == ShareEnum.WX_TEXT.ordinal()) {
            shareText(data);
        } else if (type == ShareEnum.WX_PICTURE.ordinal()) {
            sharePicture(data);
        } else if (type == ShareEnum.WX_WEB_URL.ordinal()) {
            shareWebPage(data);
        } else if (type == ShareEnum.WX_AUDIO.ordinal()) {
            shareMusic(data);
        } else if (type == ShareEnum.WX_MINI_PROGRAM.ordinal()) {
            shareMiniProgram(data);
        }
    }

    /**
     * One of the two branches always replaces the initial -1, so the result is a launcher icon
     * resource either way.
     */
    public static int getIcon() {
        int icon = -1;
        if (AppJudge.INSTANCE.isHwqApp()) {
            icon = R.mipmap.ic_launcher_hwq;
        } else {
            icon = R.mipmap.ic_launcher_jtb;
        }
        return icon;
    }

}
