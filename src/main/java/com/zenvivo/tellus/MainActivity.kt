package com.zenvivo.tellus

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import android.view.WindowManager
import androidx.core.net.toUri

import app.util.EventBusUtil
import app.util.FlymeDetector
import app.util.GsonUtil
import app.util.HandlerUtil
import app.util.KeyboardWatcher
import app.util.LogUtil
import app.util.PermissionUtil
import app.util.StringUtils

import app.core.common.AppHolder
import com.client.base.settings.AutoManagerNavigator
import app.account.UserSession
import com.client.app.module.market.MarketHelper
import app.contact.sort.ContactSync
import com.client.app.system.DeviceInfo
import app.flutter.channel.AudioMethodChannelManager
import app.flutter.channel.AudioTrackMethodChannelManager
import app.flutter.channel.CommonMethodChannelManager
import app.flutter.channel.PayMethodChannelManager
import app.flutter.channel.VoiceCollectChannelManager
import app.flutter.channel.VoiceRecordMethodChannelManager
import app.net2.AdClickHandler
import app.net2.DeepLinkHandler
import app.net2.DelayedSplashTask
import app.net2.KeyboardStatusListener
import app.net2.MainActivityFirstFrameListener
import app.net2.PushMessageHandler
import app.net2.SplashDialog
import com.client.app.flutter.FlutterPluginRegistrant
import com.client.app.flutter.FlutterViewHolder
import com.client.app.module.photo.chooser.NewPhotoChooser
import app.photo.PhotoChooser
import app.plugin.PluginBridge
import app.quicklogin.CmccQuickLoginManager
import app.screenshot.ScreenshotObserverManager
import com.client.app.module.openad.OpenAdManager
import app.splash.ad.SplashAdDialog
import app.ums.UmsPayload
import app.push.util.DeviceIdUtil
import voice.channel.params.ParamsInitChannelManager

import com.zenvivo.tellus.config.AccessPermissionGrantType
import com.zenvivo.tellus.entity.FlutterParamsEntity
import com.zenvivo.tellus.flutter.event.EventBackToDesktop
import com.zenvivo.tellus.flutter.event.EventCameraPermission
import com.zenvivo.tellus.flutter.event.EventChoosePic
import com.zenvivo.tellus.flutter.event.EventContactOpt
import com.zenvivo.tellus.flutter.event.EventDecibelExamine
import com.zenvivo.tellus.flutter.event.EventDialTel
import com.zenvivo.tellus.flutter.event.EventDownloadApk
import com.zenvivo.tellus.flutter.event.EventExternalStorage
import com.zenvivo.tellus.flutter.event.EventGotoAutoManager
import com.zenvivo.tellus.flutter.event.EventGotoMarketScore
import com.zenvivo.tellus.flutter.event.EventJoinQQGroup
import com.zenvivo.tellus.flutter.event.EventLocation
import com.zenvivo.tellus.flutter.event.EventRecord
import com.zenvivo.tellus.flutter.event.EventSavePic
import com.zenvivo.tellus.flutter.event.EventShortRecord
import com.zenvivo.tellus.flutter.event.EventSyncContactInfo
import com.zenvivo.tellus.flutter.event.EventWakeLock
import com.zenvivo.tellus.flutter.event.EventWriteCalendar
import com.zenvivo.tellus.flutter.event.EventYTOOcr
import com.zenvivo.tellus.flutter.framework.FlutterActivity2
import com.zenvivo.tellus.module.force.DownLoadService

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : FlutterActivity2() {
    /**
     * Created once in onCreate and reachable by other handlers through getSplashDialog; showOpenAd
     * dismisses it directly when ad preload is disabled.
     */
    private var splashDialog: SplashDialog? = null
    /**
     * Built lazily by showOpenAd and replaceable through setOpenAdDialog, so the dialog is reused
     * across shows unless a handler clears it.
     */
    private var openAdDialog: SplashAdDialog? = null
    /**
     * These three flags are written through the companion setters; isShownAd is also reset to
     * false in onCreate after init() runs.
     */
    private var isShownAd = false
    private var isAdDue = false
    private var isInitialized = false

    private var mNewPhotoChooser: NewPhotoChooser? = null

    private var mPhotoChooser: PhotoChooser? = null

    private var pleaseMakeCall = false

    /**
     * Route and parameter map held back by onNewIntent when an ad should show first; both are
     * cleared together when a route is forwarded at once, so they are always set or cleared as a
     * pair there.
     */
    private var mRoute: String? = null
    private var mParams: HashMap<String, Any>? = null
    /**
     * mUri and mSelfChange carry the media-change arguments from onEventExternalPermission to the
     * storage-granted branch of handlePermissionGranted, which runs only after the permission
     * dialog.
     */
    private var mUri: Uri? = null
    private var mSelfChange: Boolean? = null
    /**
     * The save-picture event is parked here until the storage permission answer arrives; both the
     * granted and the denied branch reset it to null.
     */
    private var mSavePicEvent: EventSavePic? = null
    /**
     * Number to dial, kept from onEventDialTel until the dial permission is answered; a null value
     * is dialed as an empty string.
     */
    private var mNum: String? = null
    /**
     * Filled asynchronously by ContactsCallback once ContactSync has produced its JSON; stays null
     * until then.
     */
    private var contacts: String? = null
    /**
     * Each request code ties one permission request to its own branch in handlePermissionGranted,
     * handlePermissionDenied and getPermissionRationale, so the values must stay distinct.
     */
    private val PERMISSION_READ_CONTACTS_CODE = 1
    private val PERMISSION_DECIBEL_CODE = 2
    private val PERMISSION_OPEN_VOICE_CODE = 3
    private val PERMISSION_SHORT_RECORD_CODE = 4
    private val PERMISSION_WRITE_CONTACTS_CODE = 5
    private val PERMISSION_DIAL_CODE = 6
    private val PERMISSION_CALENDAR_CODE = 7
    private val PERMISSION_LOCATION_CODE = 8
    private val PERMISSION_EXTERNAL_STORAGE_CODE = 9
    private val PERMISSION_SAVE_CODE = 10
    private val PERMISSION_CAMERA_CODE = 11
    private val PERMISSION_OCR_CODE = 12
    /**
     * Gates onNewIntent: while true, incoming route extras are not read there; handlers flip it
     * through setFirstOpen.
     */
    private var isFirstOpen = true

    /**
     * Created eagerly, registered in onCreate via registerNetReceiver and unregistered in
     * onDestroy.
     */
    private var netReceiver: BroadcastReceiver? = NetReceiver()

    companion object{
        // Extra key under which onNewIntent expects a serialized HashMap whose "route" entry holds
        // the target route; getRouteKey lets senders use the same key.
        private var flutterRouteKey = "FLUTTER_ROUTE"
        fun getRouteKey(): String {
            return flutterRouteKey
        }

        // Accessors through which the app.net2 handlers reach this activity's state.
        @JvmStatic fun getSplashDialog(activity: MainActivity): SplashDialog? = activity.splashDialog
        @JvmStatic fun getOpenAdDialog(activity: MainActivity): SplashAdDialog? = activity.openAdDialog
        @JvmStatic fun setOpenAdDialog(activity: MainActivity, dialog: SplashAdDialog?) { activity.openAdDialog = dialog }
        @JvmStatic fun getPendingRoute(activity: MainActivity): String? = activity.mRoute
        @JvmStatic fun setPendingRoute(activity: MainActivity, route: String?) { activity.mRoute = route }
        @JvmStatic fun getPendingParams(activity: MainActivity): HashMap<String, Any>? = activity.mParams
        @JvmStatic fun setPendingParams(activity: MainActivity, params: HashMap<String, Any>?) { activity.mParams = params }
        @JvmStatic fun isFirstOpen(activity: MainActivity): Boolean = activity.isFirstOpen
        @JvmStatic fun setFirstOpen(activity: MainActivity, firstOpen: Boolean) { activity.isFirstOpen = firstOpen }
        @JvmStatic fun isAdDue(activity: MainActivity): Boolean = activity.isAdDue
        @JvmStatic fun setAdDue(activity: MainActivity, due: Boolean) { activity.isAdDue = due }
        @JvmStatic fun isAdShown(activity: MainActivity): Boolean = activity.isShownAd
        @JvmStatic fun setAdShown(activity: MainActivity, shown: Boolean) { activity.isShownAd = shown }
        @JvmStatic fun setInitialized(activity: MainActivity, initialized: Boolean) { activity.isInitialized = initialized }
        @JvmStatic fun checkJumpToWebRoute(activity: MainActivity, uri: String): Boolean = activity.isJumpToWebRoute(uri)
        @JvmStatic fun invokeShouldShowAd(activity: MainActivity): Boolean = activity.shouldShowAd()
        @JvmStatic fun invokeShowOpenAd(activity: MainActivity) = activity.showOpenAd()
        @JvmStatic fun invokeInitFlutterParams(activity: MainActivity) = activity.initFlutterParams()
    }

    /** Keeps the cached contacts' JSON that ContactSync reads at start. */
    private class ContactsCallback(private val activity: MainActivity) : (String) -> Unit {
        override fun invoke(json: String) {
            activity.contacts = json
        }
    }

    /**
     * Passes the system's answer on to handlePermissionResults, which decides between the granted
     * and denied paths by request code.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        handlePermissionResults(grantResults, permissions, requestCode)
    }

    /**
     * The Flyme check here must match the one in onEventChoosePic, so a result is delivered to the
     * same chooser that started the pick.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (FlymeDetector.INSTANCE.isFlyme()) {
            mNewPhotoChooser?.onActivityResult(requestCode, resultCode, data)
        } else {
            mPhotoChooser?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The choosers are built first so onActivityResult and onEventChoosePic have a target as
        // soon as the activity exists.
        initPicHandlers()
        initContacts()
        // Registering subscribes every @Subscribe method below; they run on the main thread as
        // declared.
        EventBusUtil.registerIfAbsent(this)
        PluginBridge.reportEvent(UserSession.instance.getUserId())//initPluginReport
        FlutterViewHolder.bind(flutterView)
        // init() registers plugins and channel managers, prepares quick login and starts loading
        // the open-screen ad; onNewIntent calls it again.
        init()
        isShownAd = false
        // The first-frame listener receives this activity so it can reach the splash and ad state
        // through the companion accessors.
        flutterView.addFirstFrameListener(
            MainActivityFirstFrameListener(
                this
            )
        )
        //一开始显示开屏
        if (null == splashDialog) {
            // The splash dialog is shown only when none exists yet, and DelayedSplashTask is
            // scheduled 1000 ms later with access to this activity.
            splashDialog = SplashDialog()
            splashDialog?.show(supportFragmentManager, "splash")
            HandlerUtil.postDelayed(DelayedSplashTask(this), 1000L)
        }
        registerNetReceiver()
        ScreenshotObserverManager.getInstance().registerObservers(this)
        // Each screenshot notification is forwarded to Flutter as the "onScreenshot" method with
        // the listener's string argument.
        ScreenshotObserverManager.getInstance().mListener = ScreenshotObserverManager.ScreenshotListener {
            CommonMethodChannelManager.instance.postStringMethod("onScreenshot", it)
        }
        KeyboardWatcher.register(this, KeyboardStatusListener())
    }


    /**
     * Teardown mirrors onCreate: event bus subscription, audio channel resources, the network
     * receiver and the screenshot observers are released.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregisterIfPresent(this)
        AudioMethodChannelManager.instance.release()
        if (netReceiver != null) {
            unregisterReceiver(netReceiver)
        }

        ScreenshotObserverManager.release()
    }

    @Suppress("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBackToDesktop(eventBackToDesktop: EventBackToDesktop) {
        // Passing true sends the whole task to the background, so the app stays alive.
        moveTaskToBack(true) // 将应用隐藏，不退出
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventCameraPermission(eventCameraPermission: EventCameraPermission) {
        // The lambda passed to PermissionUtil runs the granted branch for this request code; the
        // system's answer to a shown dialog arrives through onRequestPermissionsResult instead.
        val permissions = arrayOf(Manifest.permission.CAMERA)
        PermissionUtil.requestPermissions(this, permissions, PERMISSION_CAMERA_CODE) {
            handlePermissionGranted(
                PERMISSION_CAMERA_CODE
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventChoosePic(eventChoosePic: EventChoosePic) {
        // Picks the chooser by ROM; the result comes back through onActivityResult using the same
        // check.
        if (FlymeDetector.INSTANCE.isFlyme()) {
            mNewPhotoChooser?.choosePhoto()
        } else {
            mPhotoChooser?.choosePhoto()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventContactOpt(eventContactOpt: EventContactOpt) {
        // Grant or denial is reported to the Flutter call stored under
        // "requestContactWritePermisson".
        val permission = arrayOf(Manifest.permission.WRITE_CONTACTS)
        PermissionUtil.requestPermissions(this, permission, PERMISSION_WRITE_CONTACTS_CODE) {
            handlePermissionGranted(PERMISSION_WRITE_CONTACTS_CODE)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDecibelExamine(eventDecibelExamine: EventDecibelExamine) {
        // On grant the decibel check starts; on denial VoiceCollectChannelManager is told to
        // refuse it.
        val permission = arrayOf(Manifest.permission.RECORD_AUDIO)
        PermissionUtil.requestPermissions(this, permission, PERMISSION_DECIBEL_CODE) {
            handlePermissionGranted(
                PERMISSION_DECIBEL_CODE
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDialTel(eventDialTel: EventDialTel) {
        // The number is stored before the request because the reply is asynchronous and dialPhone
        // reads it from mNum.
        mNum = eventDialTel.num
        val basePermission = arrayOf(Manifest.permission.CALL_PHONE)
        // CALL_PRIVILEGED is requested only when DeviceInfo.supportsPrivilegedCall() holds and the
        // SDK is at least 28 (Android P); otherwise CALL_PHONE is requested.
        val permission =
            if (DeviceInfo.supportsPrivilegedCall() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                arrayOf(Manifest.permission.CALL_PRIVILEGED)
            }
            else basePermission
        PermissionUtil.requestPermissions(this, permission, PERMISSION_DIAL_CODE) {
            handlePermissionGranted(
                PERMISSION_DIAL_CODE
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDownloadApk(eventDownloadApk: EventDownloadApk) {
        // An empty download URL is ignored; otherwise DownLoadService is started with the URL
        // under the "download_url" extra.
        if (StringUtils.isEmpty(eventDownloadApk.downloadUrl)) return
        val intent = Intent(this, DownLoadService::class.java)
        intent.putExtra("download_url", eventDownloadApk.downloadUrl)
        startService(intent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventExternalPermission(eventExternalStorage: EventExternalStorage) {
        // Both arguments are stored before requesting storage access because onMediaChange reads
        // them only once the grant arrives.
        mSelfChange = eventExternalStorage.selfChange
        mUri = eventExternalStorage.contentUri
        val permission = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        PermissionUtil.requestPermissions(
            this,
            permission,
            PERMISSION_EXTERNAL_STORAGE_CODE
        ) { handlePermissionGranted(PERMISSION_EXTERNAL_STORAGE_CODE) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventGotoAutoManager(eventGotoAutoManager: EventGotoAutoManager) {
        AutoManagerNavigator.open(eventGotoAutoManager.key, this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventGotoMarketScore(eventGotoMarketScore: EventGotoMarketScore) {
        MarketHelper.gotoScore(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventJoinQQGroup(eventJoinQQGroup: EventJoinQQGroup) {
        // An empty key is ignored, so joinQqGroup always receives a non-empty key from here.
        if (TextUtils.isEmpty(eventJoinQQGroup.key)) return
        joinQqGroup(eventJoinQQGroup.key)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventLocationPermission(eventLocation: EventLocation) {
        // Coarse and fine location are requested together; the outcome goes to the Flutter call
        // stored under "requestLocationPermission".
        val permission = arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        PermissionUtil.requestPermissions(this, permission, PERMISSION_LOCATION_CODE) {
            handlePermissionGranted(
                PERMISSION_LOCATION_CODE
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBuryPoint(eventBuryPoint: UmsPayload) {
        // Copies every key of the JSON payload into a HashMap so it can be sent over the method
        // channel; an exception while copying skips the post altogether.
        val jsonObject = eventBuryPoint.json
        jsonObject?.let {
            val params = java.util.HashMap<String, Any>()
            try {
                val iterator = it.keys()
                while (iterator.hasNext()) {
                    val key: String = iterator.next()
                    val value: Any = it[key]
                    params[key] = value
                }
                // The map is sent only after every key has been copied, so Flutter never receives
                // a partial payload.
                CommonMethodChannelManager.instance.postMapMethod("sendBuryPoint", params)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventRecord(eventRecord: EventRecord) {
        // On grant voice collection is finished with true; on denial with false.
        val permission = arrayOf(Manifest.permission.RECORD_AUDIO)
        PermissionUtil.requestPermissions(this, permission, PERMISSION_OPEN_VOICE_CODE) {
            handlePermissionGranted(
                PERMISSION_OPEN_VOICE_CODE
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventSavePic(onEventSavePic: EventSavePic) {
        val permission = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Stored before the request so the granted branch can decode the picture data and file
        // name later.
        mSavePicEvent = onEventSavePic
        PermissionUtil.requestPermissions(this, permission, PERMISSION_SAVE_CODE) {
            handlePermissionGranted(
                PERMISSION_SAVE_CODE
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventShortRecord(eventShortRecord: EventShortRecord) {
        val permission = arrayOf(Manifest.permission.RECORD_AUDIO)
        // The pending recording reply gets true on grant and false on denial.
        PermissionUtil.requestPermissions(this, permission, PERMISSION_SHORT_RECORD_CODE) {
            handlePermissionGranted(
                PERMISSION_SHORT_RECORD_CODE
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventSyncContactInfo(eventSyncContactInfo: EventSyncContactInfo) {

        // Grant or denial is reported to the Flutter call stored under
        // "requestAccessContactPermisson".
        val permission = arrayOf(Manifest.permission.READ_CONTACTS)
        PermissionUtil.requestPermissions(this, permission, PERMISSION_READ_CONTACTS_CODE) {
            handlePermissionGranted(
                PERMISSION_READ_CONTACTS_CODE
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventWakeLock(eventWakeLock: EventWakeLock) {
        try {
            // FLAG_KEEP_SCREEN_ON keeps the display awake only while this window is visible;
            // clearing it restores the normal timeout.
            if (eventWakeLock.isWake) {
                this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                this.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        } catch (e: Exception) {
            LogUtil.info("xx", "MainActivity--onEventWakeLock: e = " + e)
        }
    }

    @Suppress("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventWriteCalendar(eventWriteCalendar: EventWriteCalendar) {
        val permission = arrayOf(
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.READ_CALENDAR
        )
        PermissionUtil.requestPermissions(this, permission, PERMISSION_CALENDAR_CODE) {
            handlePermissionGranted(
                PERMISSION_CALENDAR_CODE
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventYTOOcr(ytoOcr: EventYTOOcr) {
        // Camera and both storage permissions are requested together under one code, and all must
        // be granted for the granted branch to run.
        val permission = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        PermissionUtil.requestPermissions(this,
            permission, PERMISSION_OCR_CODE) { handlePermissionGranted(
            PERMISSION_OCR_CODE
        ) }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Route extras are read only once isFirstOpen is false; before that the intent is just
        // stored and init() runs.
        if (!isFirstOpen) {
            val params = intent?.getSerializableExtra(flutterRouteKey) as? HashMap<String, Any>
            // A missing map or a missing or non-string "route" entry yields an empty string, which
            // skips the routing block.
            val uri = params?.get("route") as? String ?: ""
            if (StringUtils.isNotEmpty(uri)) {
                // A /root push route with pushtype 1 is parked in mRoute and mParams when an ad
                // should show; any other route is sent to Flutter at once as "redirectPage".
                if (isJumpToWebRoute(uri) && shouldShowAd()) {
                    mRoute = uri
                    mParams = params
                } else {
                    mRoute = null
                    mParams = null
                    // params cannot be null here, because a non-empty uri can only have come from
                    // a non-null params map.
                    CommonMethodChannelManager.instance.postMapMethod("redirectPage", params!!)
                }
            }
            LogUtil.info("xx_push", "MainActivity--onNewIntent: routeUri = $uri")
        }
        // setIntent makes later getIntent() calls see this new intent instead of the launching
        // one.
        setIntent(intent)
        init()
    }

    override fun onResume() {
        super.onResume()
        // pleaseMakeCall is set by dialPhone, so the first resume after the dialer or call screen
        // answers the pending "dialTel" call with true and removes it.
        if (pleaseMakeCall) {
            pleaseMakeCall = false
            val manager = CommonMethodChannelManager.instance
            val dialTel = manager.pendingResults["dialTel"]
            if (dialTel != null) {
                dialTel.success(true)
            }
            manager.pendingResults.remove("dialTel")
        }
    }

    /**
     * 初始化图片处理器
     */
    private fun initPicHandlers() {
        // Both choosers get their own handler object; onActivityResult and onEventChoosePic pick
        // between them with the Flyme check.
        mNewPhotoChooser = NewPhotoChooser(this, DeepLinkHandler())
        mPhotoChooser = PhotoChooser(this, PushMessageHandler())
    }

    /**
     * 初始化联系人
     */
    private fun initContacts() {
        val callback = ContactsCallback(this)
        // The callback stores the resulting JSON in the contacts field whenever ContactSync
        // invokes it.
        ContactSync.fetchContactsJson(this, callback)
    }

    private fun initFlutterParams() {
        // Only the device id is sent; it is serialized to JSON and posted through the params
        // channel as "initFlutterParams".
        val params = FlutterParamsEntity(
            DeviceIdUtil.getDeviceId(this)
        )
        val manager = ParamsInitChannelManager.instance
        manager.postChannelMethod("initFlutterParams", GsonUtil.toJson(params))
    }

    /**
     * Called from init(), so each onNewIntent runs these registrations again.
     */
    private fun registerPlugins() {
        FlutterPluginRegistrant.registerWith(this)
        CommonMethodChannelManager.instance.register()
        AudioMethodChannelManager.instance.register()
        AudioTrackMethodChannelManager.instance.register()
        VoiceCollectChannelManager.instance.register()
        VoiceRecordMethodChannelManager.instance.register()
        PayMethodChannelManager.instance.register()
        ParamsInitChannelManager.instance.register()
    }

    private fun registerNetReceiver() {
        // Listens for Ethernet, connectivity and Wi-Fi state broadcasts; what happens on a change
        // is up to NetReceiver.
        val intentFilter = IntentFilter()
        intentFilter.addAction("android.net.ethernet.ETHERNET_STATE_CHANGED") //监听以太网网络状态改变
        intentFilter.addAction("android.net.ethernet.STATE_CHANGE") // 监听以太网网络连接状态改变
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        //监听wifi网络状态改变
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED")
        //监听wifi网络连接状态
        intentFilter.addAction("android.net.wifi.STATE_CHANGE")
        intentFilter.addAction("android.net.wifi.STATE_CHANGE")
        registerReceiver(netReceiver, intentFilter) //注册网络监听的Receiver
    }

    private fun isLoggedIn(): Boolean {
        // A user counts as logged in exactly when UserSession has a non-empty user id.
        return !TextUtils.isEmpty(UserSession.instance.getUserId())
    }

    private fun showOpenAd() {
        // Without ad preload there is nothing to show, so the splash is dismissed and no ad dialog
        // is created.
        if (!OpenAdManager.getInstance().isAdPreloadEnabled()) {
            splashDialog?.dismissAllowingStateLoss()
            return
        }

        if (null == openAdDialog) {
            // The click handler gets this activity so it can reach the pending route and ad flags
            // through the companion.
            openAdDialog = SplashAdDialog(AdClickHandler(this))
        }
        if (null != openAdDialog) {
            // The ad is set on every call, so a reused dialog shows the latest open-screen ad from
            // OpenAdManager.
            openAdDialog!!.setAd(OpenAdManager.getInstance().getOpenScreenAd())
        }
        //开屏广告
        openAdDialog?.show(supportFragmentManager, "openad")
    }

    private fun shouldShowAd(): Boolean {
        // All three must hold: the isFirstOpen flag, a non-empty userId, and ad preload enabled.
        return isFirstOpen && isLoggedIn() && OpenAdManager.getInstance().isAdPreloadEnabled()
    }

    private fun isJumpToWebRoute(routeUri: String): Boolean {
        TextUtils.isEmpty(routeUri)
        // Only the path and the pushtype query parameter decide the result; a missing parameter
        // becomes an empty string.
        val uri = routeUri.toUri()
        val path = uri.path
        val type = uri.getQueryParameter("pushtype") ?: ""
        LogUtil.info("xx", "MainActivity--isJumpToWebRoute: uri = $uri, queryParameter = $type")
        // For example, a route with path /root and pushtype=1 gives true, while pushtype=2, a
        // missing pushtype or any other path gives false.
        return path == "/root" && type == "1"
    }

    fun joinQqGroup(key: String) {
        val manager = CommonMethodChannelManager.instance
        // The pending "joinQQGroup" call is answered with 1 when DeviceInfo.isQqInstalled is
        // false, 0 once the activity starts and 2 if starting it throws.
        val joinQQGroup = manager.pendingResults["joinQQGroup"]
        if (!DeviceInfo.isQqInstalled(this)) {
            if (joinQQGroup != null) {
                joinQQGroup.success(1)
            }
            return
        }
        val intent = Intent()
        // The group key is appended to the encoded deep link, which the installed app has to
        // handle.
        intent.data =
            ("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D$key").toUri()
        // FLAG_ACTIVITY_NEW_TASK opens the target app in its own task rather than on top of this
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            startActivity(intent)
            if (joinQQGroup != null) {
                joinQQGroup.success(0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (joinQQGroup != null) {
                joinQQGroup.success(2)
            }
        }
        // Removed after replying so no later event answers the same Flutter call twice.
        manager.pendingResults.remove("joinQQGroup")
    }

    private fun init() {
        // Plugins are registered before the quick-login setup and ad load.
        registerPlugins()
        CmccQuickLoginManager.getInstance().init(this)
        // Loading starts early so an ad can be ready by the time showOpenAd asks OpenAdManager for
        // it.
        OpenAdManager.getInstance().loadAd()
    }

    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
        // 不保存实例状态
    }

    private fun getPermissionRationale(requestCode: Int): String {
        // An empty string means there is no rationale text for
        // PermissionUtil.checkNeverAskAgain to show.
        if (requestCode == PERMISSION_READ_CONTACTS_CODE) return ""
        else if (requestCode == PERMISSION_DECIBEL_CODE ||
            requestCode == PERMISSION_OPEN_VOICE_CODE ||
            requestCode == PERMISSION_SHORT_RECORD_CODE
        ) return "注意：当前缺少麦克风权限！请点击“设置”-“权限”-打开麦克风权限"
        else if (requestCode == PERMISSION_SAVE_CODE) return "注意：当前缺少存储权限！请点击“设置”-“权限”-打开存储权限"
        else if (requestCode == PERMISSION_OCR_CODE) return "注意：当前缺少相机和存储权限！请点击“设置”-“权限”-打开相机和存储权限"
        return ""
    }

    private fun handlePermissionGranted(requestCode: Int){
        // Each Flutter-facing branch replies with the ordinal of AccessPermissionGrantType.grant
        // and then removes the entry, so later results find nothing to answer.
        if (requestCode == PERMISSION_READ_CONTACTS_CODE) {
            val manager = CommonMethodChannelManager.instance
            manager.pendingResults["requestAccessContactPermisson"]?.let {
                it.success(
                    AccessPermissionGrantType.grant.ordinal
                )
            }
            manager.pendingResults.remove("requestAccessContactPermisson")
        } else if (requestCode == PERMISSION_WRITE_CONTACTS_CODE) {
            val manager = CommonMethodChannelManager.instance
            manager.pendingResults["requestContactWritePermisson"]?.let {
                it.success(
                    AccessPermissionGrantType.grant.ordinal
                )
            }
            manager.pendingResults.remove("requestContactWritePermisson")
        } else if (requestCode == PERMISSION_DECIBEL_CODE) {
            VoiceCollectChannelManager.instance.startDecibelExamine()
        } else if (requestCode == PERMISSION_OPEN_VOICE_CODE) {
            VoiceCollectChannelManager.instance.finishCollect(true)
        } else if (requestCode == PERMISSION_SHORT_RECORD_CODE) {
            VoiceRecordMethodChannelManager.instance.replyPendingResult(true)
        } else if (requestCode == PERMISSION_DIAL_CODE) {
            // With call set to true, dialPhone places the call directly using ACTION_CALL.
            dialPhone(mNum ?: "", true)
        } else if (requestCode == PERMISSION_CALENDAR_CODE) {
            val manager = CommonMethodChannelManager.instance
            manager.pendingResults["requestCalendarPermission"]?.let {
                it.success(
                    AccessPermissionGrantType.grant.ordinal
                )
            }
            manager.pendingResults.remove("requestCalendarPermission")
        } else if (requestCode == PERMISSION_LOCATION_CODE) {
            val manager = CommonMethodChannelManager.instance
            manager.pendingResults["requestLocationPermission"]?.let {
                it.success(
                    AccessPermissionGrantType.grant.ordinal
                )
            }
            manager.pendingResults.remove("requestLocationPermission")
        } else if (requestCode == PERMISSION_EXTERNAL_STORAGE_CODE) {
            val instance = ScreenshotObserverManager.getInstance()
            // mSelfChange is set together with mUri in onEventExternalPermission, before this request.
            instance.onMediaChange(mUri, mSelfChange!!)
        } else if (requestCode == PERMISSION_SAVE_CODE) {
            val manager = CommonMethodChannelManager.instance
            try {
                // The picture arrives as Base64 text; an absent event decodes the empty string
                // instead.
                val decodedString =
                    Base64.decode(mSavePicEvent?.data ?: "", Base64.DEFAULT)
                val decodedByte =
                    BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                // The bitmap is inserted into the shared image collection with the event's file
                // name as title and an empty description.
                MediaStore.Images.Media.insertImage(
                    AppHolder.getApplication().contentResolver,
                    decodedByte,
                    mSavePicEvent?.fileName ?: "",
                    ""
                )
                // The bitmap is recycled once MediaStore has stored it, since nothing else holds
                // it.
                decodedByte?.recycle()
                manager.pendingResults["savePicToPhone"]?.let {
                    it.success(
                        true
                    )
                }
            } catch (e: java.lang.Exception) {
                // Any failure while decoding or inserting is reported to Flutter as false instead
                // of leaving the call unanswered.
                manager.pendingResults["savePicToPhone"]?.let {
                    it.success(
                        false
                    )
                }
                LogUtil.error("savePic", e.toString())
            }
            // The event and the pending entry are cleared on both success and failure, so a new
            // save request starts fresh.
            mSavePicEvent = null
            manager.pendingResults.remove("savePicToPhone")
        } else if (requestCode == PERMISSION_CAMERA_CODE) {
            val manager = CommonMethodChannelManager.instance
            manager.pendingResults["requestCameraPermission"]?.let {
                it.success(
                    AccessPermissionGrantType.grant.ordinal
                )
            }
            manager.pendingResults.remove("requestCameraPermission")
        } else if (requestCode == PERMISSION_OCR_CODE) {

        }
    }

    /**
     * The alwaysDenied flag decides between the alwaysDeny and deny ordinals in the replies to
     * Flutter; voice, recording and dial branches ignore it.
     */
    fun handlePermissionDenied(requestCode: Int, alwaysDenied: Boolean){
        if (requestCode == PERMISSION_READ_CONTACTS_CODE) {
            val manager = CommonMethodChannelManager.instance
            manager.pendingResults["requestAccessContactPermisson"]?.let {
                it.success(
                    (if (alwaysDenied) AccessPermissionGrantType.alwaysDeny else AccessPermissionGrantType.deny).ordinal
                )
            }
            manager.pendingResults.remove("requestAccessContactPermisson")
        } else if (requestCode == PERMISSION_WRITE_CONTACTS_CODE) {
            val manager = CommonMethodChannelManager.instance
            manager.pendingResults["requestContactWritePermisson"]?.success(
                (if (alwaysDenied) AccessPermissionGrantType.alwaysDeny else AccessPermissionGrantType.deny).ordinal
            )
            manager.pendingResults.remove("requestContactWritePermisson")
        } else if (requestCode == PERMISSION_DECIBEL_CODE) {
            // The decibel check is refused instead of started, so Flutter does not wait for a
            // measurement.
            VoiceCollectChannelManager.instance.refuseDecibelExamine()
        } else if (requestCode == PERMISSION_OPEN_VOICE_CODE) {
            (VoiceCollectChannelManager.instance.finishCollect(false))
        } else if (requestCode == PERMISSION_SHORT_RECORD_CODE) {
            VoiceRecordMethodChannelManager.instance.replyPendingResult(false)
        } else if (requestCode == PERMISSION_DIAL_CODE) {
            // With call set to false dialPhone uses ACTION_DIAL, which only fills in the number in
            // the dialer and needs no call permission.
            dialPhone(mNum ?: "", false)
        } else if (requestCode == PERMISSION_CALENDAR_CODE) {
            val manager = CommonMethodChannelManager.instance!!
            manager.pendingResults["requestCalendarPermission"]?.let {
                it.success(
                    (if (alwaysDenied) AccessPermissionGrantType.alwaysDeny else AccessPermissionGrantType.deny).ordinal
                )
            }
            manager.pendingResults.remove("requestCalendarPermission")
        } else if (requestCode == PERMISSION_LOCATION_CODE) {
            val manager: CommonMethodChannelManager? = CommonMethodChannelManager.instance
            manager!!.pendingResults["requestLocationPermission"]?.success(
                (if (alwaysDenied) AccessPermissionGrantType.alwaysDeny else AccessPermissionGrantType.deny).ordinal
            )
            manager.pendingResults.remove("requestLocationPermission")
        } else if (requestCode == PERMISSION_EXTERNAL_STORAGE_CODE) {
        } else if (requestCode == PERMISSION_SAVE_CODE) {
            // The parked event is dropped and the pending save call is answered with false, so
            // Flutter stops waiting for a picture.
            mSavePicEvent = null
            val manager: CommonMethodChannelManager? = CommonMethodChannelManager.instance
            manager!!.pendingResults["savePicToPhone"]?.success(
                false
            )
            manager.pendingResults.remove("savePicToPhone")
        } else if (requestCode == PERMISSION_CAMERA_CODE) {
            val manager: CommonMethodChannelManager = CommonMethodChannelManager.instance
            manager.pendingResults["requestCameraPermission"]?.success(
                (if (alwaysDenied) AccessPermissionGrantType.alwaysDeny else AccessPermissionGrantType.deny).ordinal
            )
            manager.pendingResults.remove("requestCameraPermission")
        } else if (requestCode == PERMISSION_OCR_CODE) {

        }
    }

    private fun handlePermissionResults(grantResults: IntArray, permissions: Array<out String>, requestCode: Int) {
        // An empty result array comes from an interrupted request: it is answered as a denial.
        if (grantResults.isEmpty()) {
            handlePermissionDenied(requestCode, false)
            return
        }
        var allGranted = true
        // One denied entry is enough: for example, OCR results of granted, denied, granted stop at
        // the second entry and take the denied path.
        for (result in grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                allGranted = false
                break
            }
        }

        if (allGranted) {
            handlePermissionGranted(requestCode)
        } else {
            // The rationale for the code and the requested permissions go to
            // PermissionUtil.checkNeverAskAgain, whose answer becomes alwaysDenied.
            val rationale = getPermissionRationale(requestCode)
            val always =
                PermissionUtil.checkNeverAskAgain(this, permissions, rationale)
            handlePermissionDenied(requestCode, always)
        }
    }

    @SuppressLint("MissingPermission")
    private fun dialPhone(num: String, call: Boolean) {
        LogUtil.info("xx_flutter", "CommonMethodChannelManager--dialTel: num = $num")
        // Set before leaving the app so that onResume, on return, answers the pending "dialTel"
        // call.
        pleaseMakeCall = true
        val intent =
            Intent(if (call) Intent.ACTION_CALL else Intent.ACTION_DIAL)
                .setData("tel:${Uri.encode(num)}".toUri())
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val application: Application = AppHolder.getApplication()
        // Starting from the Application context instead of this activity is why
        // FLAG_ACTIVITY_NEW_TASK is set on the intent.
        application.startActivity(intent)
    }
}
