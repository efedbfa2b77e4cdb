/*
 * Exercises push registration and message delivery through PushManager with its JPush worker,
 * following the app's startup and the "registerPush" and "unRegisterPush" channel calls. initPush
 * sets production mode and a listener that records messages, then posts PushInitTask to the main
 * handler, so nothing starts until the main looper is idled; tests use that to order the
 * registration ID's arrival against binding a user. A PushRegisterServer started per test receives
 * each token report, and takeRegistration returns its fields, or null when none arrives in the
 * given milliseconds. setUp clears the PushManager singleton and the push type so each test builds
 * a new client.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import app.core.common.AppHolder;
import app.net2.PushInitTask;
import app.push.center.PushManager;
import app.push.center.PushMessageListener;
import app.push.center.PushTokenStore;
import app.push.jpush.AliasCallback;
import app.push.jpush.JPushWorker;
import app.push.util.PushTypeDetector;
import app.util.HandlerUtil;

import cn.jpush.android.api.JPushInterface;

import com.zenvivo.voicebox.pushlibrary.push.dto.PushMessage;
import com.zenvivo.voicebox.pushlibrary.util.PushSupportEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.push.PushRegisterServer;

/**
 * Push jobs as the app runs them: the test plays AssistantApplication.initPush (its kt:61-72) and
 * its PushMessageListener, and makes the calls CommonMethodChannelManager.kt:231-246 makes for
 * "registerPush" / "unRegisterPush". The registration endpoint is the stand-in server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushJobsTest {
    private Application app;
    private PushRegisterServer server;
    /**
     * Filled by the listener initPush installs, one entry per delivered message.
     */
    private final List<PushMessage> received = new ArrayList<>();
    private final List<PushMessage> clicked = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppHolder.init(app);
        // A null instance makes getInstance() build a new manager with a new client for this test.
        PushManager.sInstance = null;
        // Cleared so a type set by one test, as the Huawei test does, never carries into the next.
        PushTypeDetector.currentPushType = PushSupportEnum.Unknow;
        server = new PushRegisterServer();
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** AssistantApplication.initPush, with the app's listener recording what it would show/open. */
    private void initPush() {
        // This comparison is always true, so initPush starts in production mode until registerPush
        // sets otherwise.
        PushManager.getInstance().setProd("release".equals("release"));
        PushManager.getInstance().setMessageListener(new PushMessageListener() {
            @Override
            public void onMessageClicked(PushMessage pushMessage) {
                clicked.add(pushMessage);
            }

            @Override
            public void onMessageReceived(PushMessage pushMessage) {
                received.add(pushMessage);
            }
        });
        // Posted rather than run, so the registration ID is still "" until the main looper idles.
        HandlerUtil.post(PushInitTask.INSTANCE);
    }

    /** CommonMethodChannelManager "registerPush" {environment, userId}. */
    private void registerPush(boolean production, String userId) {
        // Production mode is set before binding, so the report goes out with the matching host and
        // appid, as the production and test registration tests show.
        PushManager.getInstance().setProd(production);
        PushManager.getInstance().bindUser(userId);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JPushWorker worker() {
        // The cast holds only when the JPush worker is the chosen client.
        return (JPushWorker) PushManager.getInstance().getPushClient();
    }

    @Test
    public void startInitialisesJPushWhichRegistersButReportsNothingWithoutUser() throws Exception {
        initPush();
        assertEquals("", JPushInterface.getRegistrationID(app));
        idle();
        assertFalse(JPushInterface.getRegistrationID(app).isEmpty());
        // A registration ID alone sends no report: no user has been bound.
        assertNull(server.takeRegistration(500));
    }

    @Test
    public void registerPushBindsUserSetsAliasAndReportsTokenToProdServer() throws Exception {
        initPush();
        idle();
        registerPush(true, "u1");
        // Binding a user once the ID exists sends a report, awaited for up to 5 s.
        Map<String, String> reg = server.takeRegistration(5000);
        assertNotNull(reg);
        assertEquals("speech.service.example", reg.get("host"));
        assertEquals("u1", reg.get("userid"));
        assertEquals(JPushInterface.getRegistrationID(app), reg.get("devicetoken"));
        assertEquals("184", reg.get("appid"));
        assertEquals("jp", reg.get("device"));
        assertEquals("7", reg.get("flag"));
        assertEquals("1.5.3", reg.get("version"));
        assertFalse(reg.get("uuid").isEmpty());
        // Idled again so the alias result reaches the worker before lastRegisterAlias is read.
        idle();
        assertEquals("u1", worker().lastRegisterAlias);
    }

    @Test
    public void userBoundBeforeFirstRegistrationIsReportedWhenTheIdArrives() throws Exception {
        initPush();
        registerPush(false, "u2");
        // Bound before the ID arrives: no report within 300 ms, because init has not run yet.
        assertNull(server.takeRegistration(300));
        idle();
        // When the ID arrives, the user bound earlier is reported to the test host.
        Map<String, String> reg = server.takeRegistration(5000);
        assertNotNull(reg);
        assertEquals("testm.service.example", reg.get("host"));
        assertEquals("243", reg.get("appid"));
        assertEquals(JPushInterface.getRegistrationID(app), reg.get("devicetoken"));
        idle();
        assertEquals("u2", worker().lastRegisterAlias);
    }

    @Test
    public void emptyUserIdReportsNothing() throws Exception {
        initPush();
        idle();
        registerPush(true, "");
        idle();
        assertNull(server.takeRegistration(500));
        // An empty user ID sends no report and sets no alias.
        assertEquals("", worker().lastRegisterAlias);
    }

    @Test
    public void unRegisterPushStopsPushAndANewBindResumesAndReportsAgain() throws Exception {
        initPush();
        idle();
        registerPush(true, "u1");
        assertNotNull(server.takeRegistration(5000));
        idle();
        // Unregistering stops push and clears the alias.
        PushManager.getInstance().unregister();
        assertTrue(JPushInterface.isPushStopped(app));
        assertEquals("", worker().lastRegisterAlias);

        registerPush(true, "u1");
        // Binding again resumes push, reports again and sets the alias again after the looper
        // idles.
        assertFalse(JPushInterface.isPushStopped(app));
        assertNotNull(server.takeRegistration(5000));
        idle();
        assertEquals("u1", worker().lastRegisterAlias);
    }

    @Test
    public void aliasTimeoutIsRetriedAfterFiveSecondsOnlyForTheCurrentUser() {
        initPush();
        idle();
        worker().lastWillRegisterAlias = "u1";
        // One failed result for the alias the worker last tried to set, and one for another alias;
        // only the first is retried.
        new AliasCallback(worker()).gotResult(6002, "u1", null);
        new AliasCallback(worker()).gotResult(6014, "old", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("", worker().lastRegisterAlias);
        // Still unset after 4 s but set after 6 s, so the retry fires between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("u1", worker().lastRegisterAlias);
        new AliasCallback(worker()).gotResult(6001, "u2", null);
        // A result for another alias with another code leaves the alias as it was.
        assertEquals("u1", worker().lastRegisterAlias);
    }

    @Test
    public void messagesArriveParsedAsReceivedOrClicked() {
        initPush();
        idle();
        String json = "{\"id\":\"12\",\"title\":\"T\",\"description\":\"D\","
                + "\"pushDataPackageInfo\":{\"m\":{\"route\":\"/web%3Fx%3D1\",\"param\":\"{\\\"a\\\":1}\"}}}";
        // Both broadcasts carry the app's package as category and target package, so they stay
        // within the app.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_MESSAGE, json));
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, "{\"id\":\"13\",\"title\":\"N\"}"));
        idle();
        assertEquals(1, received.size());
        PushMessage msg = received.get(0);
        assertEquals("12", msg.getId());
        assertEquals("T", msg.getTitle());
        assertEquals("D", msg.getContent());
        assertEquals("/web%3Fx%3D1", msg.getRoute());
        // The route keeps its URL encoding, while param becomes the inner JSON text with its
        // escapes removed.
        assertEquals("{\"a\":1}", msg.getParam());
        // A message without its data package has no route (it threw before the null check).
        assertEquals(1, clicked.size());
        assertEquals("13", clicked.get(0).getId());
        assertNull(clicked.get(0).getRoute());
        assertNull(clicked.get(0).getParam());
        // An empty string parses to a message with a null id rather than throwing.
        assertNull(PushTokenStore.INSTANCE.parseMessage("").getId());
    }

    @Test
    public void huaweiReportsFlagZeroWhenNotificationsAreOff() throws Exception {
        // Set before initPush so the manager is built for this push type.
        PushTypeDetector.currentPushType = PushSupportEnum.Huawei;
        initPush();
        idle();
        shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        // The token is reported directly; with notifications off the report carries flag "0",
        // device "hw" and this token.
        PushTokenStore.INSTANCE.requestThsWeb("hwtoken");
        Map<String, String> reg = server.takeRegistration(5000);
        assertNotNull(reg);
        assertEquals("0", reg.get("flag"));
        assertEquals("hw", reg.get("device"));
        assertEquals("hwtoken", reg.get("devicetoken"));
    }
}
