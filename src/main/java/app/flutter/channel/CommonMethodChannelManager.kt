/*
 * Bridges a Flutter method channel named "CommonMethodChannel" to Android services such as
 * contacts, permissions, push, sharing, the dialer, SMS, the camera flashlight, the calendar,
 * location and image compression. Dart calls arrive in onMethodCall and are dispatched on the
 * method name. Most are answered at once. Others store their Result in pendingResults under the
 * method name and post an EventBus event, so that other code can reply later through
 * getPendingResult or completeChoosePic. Native-to-Dart calls go out through the post methods, and
 * only after register has bound the channel.
 */
package app.flutter.channel

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Vibrator
import android.text.TextUtils
import android.util.Base64
import androidx.core.app.NotificationManagerCompat
import app.core.common.AppHolder
import app.account.UserSession
import app.autostart.AutoStartHelper
import app.contact.sort.ContactSync
import app.device.AppTarget
import app.device.CalendarHelper
import app.device.FlashLight
import app.device.LocationHelper
import com.client.app.flutter.FlutterViewHolder
import app.flutter.channel.camera.CameraPermissionChecker
import app.monitor2.SvnVersion
import app.push.center.PushManager
import app.quicklogin.CmccQuickLoginManager
import app.push.util.DeviceIdUtil
import app.util.AssetStreams
import app.util.EventBusUtil
import app.util.GsonUtil
import app.util.LogUtil
import app.util.NetworkUtil
import app.util.ThreadUtils
import app.wechatshare.WeChatShareHelper
import com.baidu.mobstat.StatService
import com.evtanix.performancemonitor.CustomExceptionSave
import com.evtanix.performancemonitor.PerformanceMonitor
import com.zenvivo.tellus.config.AccessPermissionGrantType
import com.zenvivo.tellus.config.PermissionConfig
import com.zenvivo.tellus.config.PermissionStatus
import com.zenvivo.tellus.entity.ContactEntity
import com.zenvivo.tellus.entity.ContactParamsEntity
import com.zenvivo.tellus.flutter.config.Environment
import com.zenvivo.tellus.flutter.event.EventBackToDesktop
import com.zenvivo.tellus.flutter.event.EventCameraPermission
import com.zenvivo.tellus.flutter.event.EventChoosePic
import com.zenvivo.tellus.flutter.event.EventContactOpt
import com.zenvivo.tellus.flutter.event.EventDialTel
import com.zenvivo.tellus.flutter.event.EventDownloadApk
import com.zenvivo.tellus.flutter.event.EventGotoAutoManager
import com.zenvivo.tellus.flutter.event.EventGotoMarketScore
import com.zenvivo.tellus.flutter.event.EventJoinQQGroup
import com.zenvivo.tellus.flutter.event.EventLocation
import com.zenvivo.tellus.flutter.event.EventSavePic
import com.zenvivo.tellus.flutter.event.EventSyncContactInfo
import com.zenvivo.tellus.flutter.event.EventWriteCalendar
import com.zenvivo.tellus.module.webview.CommonWebViewActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import top.zibin.luban.Luban
import java.io.File
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import voice.channel.params.CacheCleaner
import voice.channel.params.PermissionSettingsRedirector

class CommonMethodChannelManager : MethodCallHandler {

  /**
   * Stays null until register runs, so any post made earlier is dropped without error.
   */
  private var channel: MethodChannel? = null
  /**
   * Holds at most one Result per method name, so a repeat call made before the first is answered
   * replaces the earlier Result. Whoever answers a stored Result is expected to remove its entry.
   */
  val pendingResults = ConcurrentHashMap<String, Result>()

  companion object {

    // Lazily created shared instance; register hands this object, not the receiver, to the
    // channel, so every Dart call reaches the same pendingResults map.
    val instance by lazy { CommonMethodChannelManager() }

    // Written by the Dart "setStatusBarHeight" call. A value that is not a Double, such as an Int
    // 24, is stored as 0.0.
    var statusBarHeight: Double = 0.0
  }

  fun register() {
    // Needs FlutterViewHolder.flutterView to be set already, because the channel is built on it.
    channel = MethodChannel(FlutterViewHolder.flutterView, "CommonMethodChannel")
    channel?.setMethodCallHandler(instance)
  }

  fun postMapMethod(method: String, data: HashMap<String, *>) {
    // Flutter requires invokeMethod to run on the platform main thread, so each post hops to the
    // UI thread first.
    ThreadUtils.runOnUiThread {
      channel?.invokeMethod(method, data)
    }
  }

  fun postStringMethod(method: String, data: String?) {
    ThreadUtils.runOnUiThread {
      channel?.invokeMethod(method, data)
    }
  }

  fun postBooleanMethod(method: String, data: Boolean) {
    ThreadUtils.runOnUiThread {
      channel?.invokeMethod(method, data)
    }
  }

  /**
   * Branches that never call result.success, such as "exit", "gotoScore" or an unknown method,
   * send no reply at all. Dart code awaiting one of those calls keeps waiting.
   */
  override fun onMethodCall(call: MethodCall, result: Result) {
    LogUtil.info(
      "xx_flutter",
      "CommonMethodChannelManager--onMethodCall: call method = ${call.method} "
        + "call arguments ${call.arguments}, result = $result"
    )
    when (call.method) {
      "initTargetInfo" -> {
        val map = mapOf("type" to AppTarget.INSTANCE.target)
        result.success(map)
      }
      "requestCalendarPermission" -> {
        // The Result is stored before the event is posted, so the subscriber can find it under the
        // same key when it replies.
        pendingResults["requestCalendarPermission"] = result
        EventBusUtil.post(EventWriteCalendar())
      }
      "requestLocationPermission" -> {
        pendingResults["requestLocationPermission"] = result
        EventBusUtil.post(EventLocation())
      }
      "getPermissionStatus" -> {
        val map = call.arguments as? HashMap<String, Any?>
        // A missing or non-Int "type" becomes 0 and is matched against PermissionConfig ordinals.
        replyPermissionStatus(map?.get("type") as? Int ?: 0, result)
      }
      "redirectToPermissionSettings" -> {
        val map = call.arguments as? HashMap<String, Any?>
        PermissionSettingsRedirector.redirect(map?.get("type") as? Int ?: 0)
      }
      "requestCameraPermission" -> {
        pendingResults["requestCameraPermission"] = result
        EventBusUtil.post(EventCameraPermission())
      }
      "requestContactWritePermisson" -> {
        pendingResults["requestContactWritePermisson"] = result
        EventBusUtil.post(EventContactOpt())
      }
      "requestAccessContactPermisson" -> {
        pendingResults["requestAccessContactPermisson"] = result
        EventBusUtil.post(EventSyncContactInfo())
      }
      "requestAlbumPermission" -> {
        // Answers the grant ordinal at once and checks no runtime permission.
        result.success(AccessPermissionGrantType.grant.ordinal)
      }
      "updateLocalContacts" -> {
        val map = call.arguments as? HashMap<String,Any?>
        val from = map?.get("src_contact") as? Map<String, *>
        val to = map?.get("tar_contact") as? Map<String, *>
        pendingResults["updateLocalContacts"] = result
        updateLocalContacts(from, to)
      }
      "operateContacts" -> {
        // The argument is Base64 of UTF-8 JSON. It is decoded to text and then parsed into
        // ContactParamsEntity. True is answered as soon as the operation has been dispatched.
        val json = Base64.decode(call.arguments.toString(), Base64.DEFAULT).toString(Charsets.UTF_8)
        val params = GsonUtil.fromJson(json, ContactParamsEntity::class.java)
        ContactSync.dispatchOperation(
          AppHolder.getApplication(),
          params.action,
          params.keyWord,
          params.contacts
        )
        result.success(true)
      }
      "choosePic" -> {
        pendingResults["choosePic"] = result
        EventBusUtil.post(EventChoosePic())
      }
      "callOCR" -> {
        result.success(true)
      }
      "savePicToPhone" -> {
        // Stored before the data check, so the empty-data branch must both answer false and remove
        // the entry itself.
        pendingResults["savePicToPhone"] = result
        val map = call.arguments as? HashMap<String, Any?>
        val data = map?.get("data") as? String ?: ""
        val fileName = map?.get("fileName") as? String ?: ""
        if (!TextUtils.isEmpty(data)) {
          // With non-empty data, the reply is left to whoever handles EventSavePic.
          EventBusUtil.post(EventSavePic(data, fileName))
        } else {
          result.success(false)
          pendingResults.remove("savePicToPhone")
        }
      }
      "share" -> {
        val map = call.arguments as? HashMap<String, Any?>
        WeChatShareHelper.shareByType(map?.get("type") as? Int ?: 0,map?.get("content")as? String ?: "" )
        result.success(true)
      }
      "backToDesktop" -> {
        EventBusUtil.post(EventBackToDesktop())
        result.success(true)
      }
      "exit" -> {
        System.exit(0)
      }
      "openWebView" -> {
        val map = call.arguments as? HashMap<String, Any?>
        // Uses a hard cast, so a missing or non-Int "fromTag" throws here. The "url" value arrives
        // Base64-encoded and is decoded as UTF-8.
        val fromTag = map?.get("fromTag") as Int
        val url = Base64.decode(map!!["url"].toString(), Base64.DEFAULT).toString(Charsets.UTF_8)
        val param = map["param"] as? HashMap<String, Any>
        CommonWebViewActivity.Companion().launch(
          AppHolder.getApplication(),
          url,
          map["title"] as? String ?: "",
          true,
          fromTag,
          map["rightText"] as? String ?: "",
          param
        )
        result.success(true)
      }
      "setStatusBarHeight" -> {
        statusBarHeight = call.arguments as? Double ?: 0.0
      }
      "registerPush" -> {
        val map = call.arguments as? HashMap<String, Any?>
        // The Dart side sends the Environment ordinal. Only a match with production switches push
        // to prod mode, and the mode is set before the user is bound.
        val environment = map!!["environment"] as Int
        if (environment == Environment.production.ordinal) {
          PushManager.getInstance().setProd(true)
        } else {
          PushManager.getInstance().setProd(false)
        }
        PushManager.getInstance().bindUser(map["userId"].toString())
        result.success(true)
      }
      "unRegisterPush" -> {
        PushManager.getInstance().unregister()
      }
      "notifyUserInfoChange" -> {
        PerformanceMonitor.getPMContext().initUserInfo()
      }
      "getAutoStartConfig" -> {
        result.success(GsonUtil.toJson(AutoStartHelper.getConfig()))
      }
      "gotoScore" -> {
        EventBusUtil.post(EventGotoMarketScore())
      }
      "getUDID" -> {
        result.success(DeviceIdUtil.getDeviceId(AppHolder.getApplication()))
      }
      "reportFlutterException" -> {
        // Exceptions are saved under the current time in milliseconds as their key. An empty
        // message is skipped.
        val flutterExMessage = call.arguments.toString()
        if (flutterExMessage.isNotEmpty()) {
          CustomExceptionSave.saveCustomException(
            System.currentTimeMillis().toString(),
            flutterExMessage
          )
        }
      }
      "getOldUserInfo" -> {
        UserSession.instance.getUserId()
        val map = HashMap<String, Any>()
        // Both values are read before clearUserInfo runs, because clearing first would leave
        // nothing to return.
        map["oldUserId"] = UserSession.instance.getCachedUserId()
        map["oldThsCookie"] = UserSession.instance.resolveHostAddress()
        LogUtil.info(
          "xx_flutter",
          "CommonMethodChannelManager--onMethodCall: locUserId = ${UserSession.instance.getCachedUserId()}"
        )
        UserSession.instance.clearUserInfo()
        result.success(map)
      }
      "isNetworkConnected" -> {
        result.success(NetworkUtil.isNetworkConnected())
      }
      "sendBuryPoint" -> {
        // 无需处理
      }
      "sendBaiDuBuryPoint" -> {
        val map = call.arguments as? HashMap<String, Any?>
        StatService.onEvent(
          AppHolder.getApplication(),
          map!!["eventId"].toString(),
          map["eventLabel"].toString()
        )
        result.success(true)
      }
      "isCanCmccQuickLogin" -> {
        result.success(
          CmccQuickLoginManager.getInstance()
            .isMobileDataEnabled(AppHolder.getApplication())
        )
      }
      "getAppConfigInfo" -> {
        val map = HashMap<String, String?>()
        map["versionName"] = "1.5.3"
        map["versionCode"] = 35.toString()
        map["variantType"] = "release"
        // The version name, code and variant are fixed strings here. Only the git version and the
        // device fields are read at runtime.
        map["gitVersion"] = SvnVersion.Companion.getInstance().readProperty("svnver")
        map["systemVersion"] = android.os.Build.VERSION.RELEASE ?: ""
        // Falls back to the manufacturer, then to an empty string, when the model is null.
        map["deviceModel"] = android.os.Build.MODEL ?: android.os.Build.MANUFACTURER ?: ""
        result.success(map)
      }
      "getDeviceInfo" -> {
        val map = HashMap<String, String?>()
        map["appType"] = AppTarget.INSTANCE.target.toString()
        map["versionName"] = "1.5.3"
        result.success(map)
      }
      "cleanCahce" -> {
        CacheCleaner.clearCache(AppHolder.getApplication())
        result.success(true)
      }
      "dialTel" -> {
        val map = call.arguments as? HashMap<String,Any?>
        // "isDirect" is cast hard, so it must be present and Boolean. When it is true, the call is
        // handed to an EventDialTel subscriber, which answers the stored Result. When it is false,
        // the dialer opens at once and true is answered.
        val num = map!!["num"] as? String
        val isDirect = map["isDirect"] as Boolean
        if (isDirect) {
          pendingResults["dialTel"] = result
          EventBusUtil.post(EventDialTel(num ?: ""))
        } else {
          dialNumber(num ?: "")
          result.success(true)
        }
      }
      "sendSms" -> {
        val map = call.arguments as? HashMap<String,Any?>
        val num = map!!["num"] as? String
        val content = map["content"] as? String
        sendSms(num, content, result)
      }
      "quickLogin" -> {
        pendingResults["quickLogin"] = result
        // The same Result that was just stored is passed to the quick-login manager, which answers
        // it. This branch leaves the entry in pendingResults.
        CmccQuickLoginManager.getInstance().quickLogin(getPendingResult("quickLogin"))
      }
      "quickLoginResult" -> {
        val map = call.arguments as? HashMap<String,Any?>
        val isSuccess = map?.get("result") as? Boolean
        val msg = map?.get("msg") as? String
        // finishAuthPage runs only when "result" is a Boolean, but the reply is true in either
        // case.
        isSuccess?.let {
          CmccQuickLoginManager.getInstance().finishAuthPage(it, msg)
        }
        result.success(true)
      }
      "getFlutterDiskCacheFolder" -> {
        result.success(AssetStreams.diskCacheFolder(call.arguments.toString()))
      }
      "clearFlutterDiskCache" -> {
        AssetStreams.deleteFile(AssetStreams.diskCacheFolder(call.arguments.toString()))
      }
      "getApplicationDocumentsDirectory" -> {
        val file =
          AppHolder.getApplication().getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS)
        result.success(file?.absolutePath.toString())
      }
      "vibrator" -> {
        // A missing or non-Int argument gives a 1000 ms vibration.
        val time = (call.arguments as? Int) ?: 1000
        val vibrator = AppHolder.getApplication().getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        vibrator?.vibrate(time.toLong())
        result.success(true)
      }
      "postAppDownloadUrl" -> {
        val url = call.arguments.toString()
        EventBusUtil.post(EventDownloadApk(url))
        result.success(true)
      }
      "changeFlashlight" -> {
        // Only an argument that is exactly true turns the light on. False, null or any other value
        // turns it off.
        if (call.arguments as? Boolean== true) {
          FlashLight.getInstance().open()
        } else {
          FlashLight.getInstance().close()
        }
        result.success(true)
      }
      "addEventToCalendar" -> {
        val map = call.arguments as? HashMap<String, Any?>
        val eventName = map?.get("content") as? String
        // The content string is passed twice to CalendarHelper, which also receives the Result and
        // answers it. The timestamp must arrive as a Long, or the `!!` throws.
        val timeStamp = map?.get("timeStamp") as? Long
        CalendarHelper.addEventWithReminder(
          AppHolder.getApplication(),
          eventName,
          eventName,
          timeStamp!!,
          0,
          result
        )
      }
      "getLocationData" -> {
        val isSuccess = LocationHelper.requestLocation(
          AppHolder.getApplication(),
          0,
          0,
          LocationCallback(result)
        )
        // When requestLocation returns false, an empty string is answered here. Otherwise
        // LocationCallback answers later.
        if (!isSuccess) {
          result.success("")
        }
      }
      "joinQQGroup" -> {
        // Stored even when the key is empty. In that case no event is posted, and the entry stays
        // in pendingResults.
        pendingResults["joinQQGroup"] = result
        val map = call.arguments as? HashMap<String, Any?>
        val key = map?.get("key") as? String
        if (!TextUtils.isEmpty(key)) {
          EventBusUtil.post(EventJoinQQGroup(key!!))
        }
      }
      "autoConfigClick" -> {
        val map = call.arguments as? HashMap<String, Any?>
        val key = map?.get("key") as? Int
        key?.let {
          EventBusUtil.post(EventGotoAutoManager(it))
        }
      }
      "compressPic" -> {
        val map = call.arguments as? HashMap<String, Any?>
        val compressPicPath = map?.get("compressPicPath") as? String
        val saveDir = map?.get("saveDir") as? String
        Luban.with(AppHolder.getApplication()).apply {
          load(compressPicPath)
          setTargetDir(saveDir)
          // Luban compresses the single path into saveDir, and CompressPicListener answers the
          // Result.
          setCompressListener(CompressPicListener(result))
          launch()
        }
      }
      "compressImage" -> {
        val map = call.arguments as? HashMap<String, Any?>
        val imageList = map?.get("imageList") as? ArrayList<String> ?: ArrayList()
        val picTemp = AppHolder.getApplication().getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES)
          .absolutePath + "/picTemp"
        val zipTemp =
          AppHolder.getApplication().getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).absolutePath + "/zipTemp"
        LogUtil.info("xx", "CommonMethodChannelManager--onMethodCall: srcContact = $imageList")
        // Both temp folders are deleted and recreated, so each call starts with empty output
        // folders under the app's external Pictures directory.
        AssetStreams.deleteFile(picTemp)
        AssetStreams.deleteFile(zipTemp)
        File(picTemp).mkdirs()
        File(zipTemp).mkdirs()
        // 压缩回调共享的计数器
        val index = Ref.IntRef()
        // Starts at 1, and the same IntRef object is handed to the listener, so its updates are
        // shared across the callbacks for the whole list.
        index.element = 1
        Luban.with(AppHolder.getApplication()).apply {
          load(imageList)
          setTargetDir(picTemp)
          // CompressImageListener gets the source list, both folders and the Result, and is the
          // only place this call is answered.
          setCompressListener(CompressImageListener(index, imageList, zipTemp, picTemp, result))
          launch()
        }
      }
      else -> {

      }
    }
  }

  /**
   * 返回指定权限的授权状态
   */
  private fun replyPermissionStatus(type: Int, result: Result) {
    // Each branch answers a string: the checker's value converted with toString, or, for
    // notifications, the PermissionStatus ordinal. A type matching none of the checked ordinals
    // gets no reply.
    if (type
      == PermissionConfig.userContact.ordinal
    ) {
      result.success(
        ContactSync.checkPermission(
          AppHolder.getApplication(),
          Manifest.permission.READ_CONTACTS
        ).toString()
      )
    } else if (type == PermissionConfig.writeContact.ordinal) {
      result.success(ContactSync.checkPermission(
        AppHolder.getApplication(),
        Manifest.permission.WRITE_CONTACTS
      ).toString()
      )
    } else if (type == PermissionConfig.notification.ordinal) {
      val manager = NotificationManagerCompat.from(AppHolder.getApplication())
      val enable =
        if (manager.areNotificationsEnabled()) PermissionStatus.agreed else PermissionStatus.refused
      result.success(enable.ordinal.toString())
    } else if (type == PermissionConfig.calendar.ordinal) {
      result.success(CalendarHelper.hasCalendarPermission(AppHolder.getApplication()).toString())
    } else if (type == PermissionConfig.location.ordinal) {
      result.success(LocationHelper.isLocationEnabled(AppHolder.getApplication()).toString())
    } else if (type == PermissionConfig.camera.ordinal) {
      result.success(
        CameraPermissionChecker.isCameraPermissionGranted(AppHolder.getApplication())
          .toString()
      )
    }
  }

  fun completeChoosePic(picPath: String?) {
    // Does nothing when no "choosePic" call is waiting. A null path is answered as an empty
    // string, and the entry is then removed.
    val result = pendingResults["choosePic"]
    result?.success(picPath ?: "")
    pendingResults.remove("choosePic")
  }

  fun getPendingResult(methodName: String): Result? {
    return pendingResults[methodName]
  }

  private fun dialNumber(phone: String?) {
    LogUtil.info("xx_flutter", "CommonMethodChannelManager--dialTel: num = $phone")
    val intent = Intent(Intent.ACTION_DIAL)
    // The number is URL-encoded before it goes into the tel: URI, so "+1 555" becomes "%2B1+555".
    // ACTION_DIAL only opens the dialer with the number filled in.
    intent.data = Uri.parse("tel:" + URLEncoder.encode(phone))
    // NEW_TASK is needed because the activity is started from the application context, not from an
    // activity.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK;
    AppHolder.getApplication().startActivity(intent);
  }

  private fun sendSms(phone: String?, content: String?, result: Result) {
    LogUtil.info("xx_flutter", "CommonMethodChannelManager--sendSMS: num = $phone")
    // A null or empty number answers false and opens nothing; otherwise the SMS screen opens and
    // true is answered.
    if (phone.isNullOrEmpty()) {
      result.success(false);
    } else {
      val intent = Intent(Intent.ACTION_SENDTO)
      intent.data = Uri.parse("smsto:$phone")
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK;
      // The message text is passed as the "sms_body" extra, which the SMS screen uses to prefill
      // the message.
      intent.putExtra("sms_body", content);
      AppHolder.getApplication().startActivity(intent);
      result.success(true)
    }
  }

  private fun updateLocalContacts(src : Map<String, *>?,tar: Map<String, *>?) {
    // Without a target contact, false is answered and the method returns before the removal at the
    // end, so the entry stays stored.
    if (tar == null) {
      val result = getPendingResult("updateLocalContacts")
      result?.success(false)
      return
    }
    var contactToUpdate = ContactEntity()
    // A missing key turns into the string "null" through toString.
    contactToUpdate.phoneNumber = tar["phoneNumber"].toString()
    contactToUpdate.name = tar["name"].toString()
    if (src == null) {
      // With no source contact, the target is inserted as a new contact and true is answered here.
      ContactSync.insertContact(AppHolder.getApplication(), contactToUpdate)
      val result = getPendingResult("updateLocalContacts")
      result?.success(true)
    } else {
      var contactNeedUpdate = ContactEntity()
      contactNeedUpdate.phoneNumber = src["phoneNumber"].toString()
      contactNeedUpdate.name = src["name"].toString()
      // When updating, ContactSync receives the stored Result and is the one that answers it.
      ContactSync.updateContact(AppHolder.getApplication(), contactNeedUpdate, contactToUpdate, getPendingResult("updateLocalContacts"))
    }
    // Removal happens right after ContactSync.updateContact is called, so if ContactSync replies
    // asynchronously it must use the Result it was given, not look it up again.
    pendingResults.remove("updateLocalContacts")
  }
}
