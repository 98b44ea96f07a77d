/*
 * Runs Tool.notifyLoad and Tool.notifyInstall end to end and inspects the posted notifications
 * through the Robolectric NotificationManager shadow. A local HTTP server started before each test
 * serves PNG icons of a size read from the path, so each notification's large icon width shows
 * which URL it loaded. Because the notifications are posted from a background thread, posted polls
 * for them by the package name's hash code, the notification id the tests expect Tool to use.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class NotifyTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;

    /** Serves /N.png as an N x N PNG image on 127.0.0.1. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // All non-digits are stripped from the path, so "/16.png" gives 16; a path without
            // digits makes parseInt throw.
            int size = Integer.parseInt(exchange.getRequestURI().getPath().replaceAll("\\D", ""));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // The image content is irrelevant; only its width is asserted.
            ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", png);
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Waits for the notification that the background thread posts. */
    private Notification posted(String pck) throws InterruptedException {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Up to 200 polls 50 ms apart, about ten seconds, before the test fails.
        for (int i = 0; i < 200; i++) {
            Notification n = shadowOf(nm).getNotification(pck.hashCode());
            if (n != null) {
                return n;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no notification for " + pck);
    }

    private Intent tapIntent(Notification n) {
        // The shadow exposes the Intent stored inside the PendingIntent and whether it targets an
        // activity.
        ShadowPendingIntent tap = shadowOf(n.contentIntent);
        assertTrue(tap.isActivityIntent());
        return tap.getSavedIntent();
    }

    @Test
    public void notifyLoadOffersToInstallTheApk() throws Exception {
        File apk = new File(app.getCacheDir(), "one.apk");
        // Both calls share one apk file but differ in package and icon size, so the widths 16 and
        // 24 prove each notification kept its own icon although both load concurrently.
        Tool.notifyLoad(new App("One", "com.one", base + "16.png"), apk, app);
        Tool.notifyLoad(new App("Two", "com.two", base + "24.png"), apk, app);
        Notification one = posted("com.one");
        assertEquals("One 已下载", one.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("点击安装", one.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(16, one.getLargeIcon().getBitmap().getWidth());
        assertEquals(24, posted("com.two").getLargeIcon().getBitmap().getWidth());
        assertEquals(app.getApplicationInfo().icon, one.getSmallIcon().getResId());
        // A download notification is expected to be neither auto-cancelling nor ongoing.
        assertEquals(0, one.flags & (Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT));
        Intent tap = tapIntent(one);
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(Uri.fromFile(apk), tap.getData());
    }

    @Test
    public void notifyInstallOffersToRunTheApp() throws Exception {
        ComponentName main = new ComponentName("com.one", "com.one.Main");
        // Registering a launcher activity for com.one lets a launch intent resolve, which becomes
        // the tap target.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        Tool.notifyInstall(app, "com.one", new App("One", "com.one", base + "16.png"));
        Notification one = posted("com.one");
        assertEquals("One 下载完成", one.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("点击运行", one.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(16, one.getLargeIcon().getBitmap().getWidth());
        // An install notification is expected to auto-cancel on tap but not be ongoing.
        assertEquals(Notification.FLAG_AUTO_CANCEL, one.flags & (Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT));
        assertEquals(main, tapIntent(one).getComponent());
        Tool.notifyInstall(app, "com.absent", new App("Two", "com.two", base + "24.png"));
        // No launcher activity exists for com.absent, so no intent reaches the builder and no tap
        // action is attached.
        assertNull(posted("com.two").contentIntent);
    }

    @Test
    public void anIconThatCannotBeLoadedLeavesOutTheLargeIcon() throws Exception {
        // A file URL to a missing file and an empty address both fail in loadIcon, so each
        // notification is still posted, only without a large icon.
        Tool.notifyLoad(new App("One", "com.one", "file:" + new File(app.getCacheDir(), "none.png")), new File("a.apk"), app);
        Tool.notifyLoad(new App("Two", "com.two", ""), new File("a.apk"), app);
        assertNull(posted("com.one").getLargeIcon());
        assertNull(posted("com.two").getLargeIcon());
    }
}
