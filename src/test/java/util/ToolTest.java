/*
 * Exercises many Tool helpers under Robolectric: bitmap resizing, service and activity starts,
 * device identifiers, screen figures, navigation bar detection, connectivity, storage state, the
 * home check and installed package lookups. Started intents are read back from the
 * ShadowApplication, and addActivity registers fake packages with the ShadowPackageManager. Tests
 * that change SDK_INT or system properties reset or override them within the test.
 */
package util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ToolTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final ShadowPackageManager packages = shadowOf(app.getPackageManager());

    /** Registers an installed package whose activity answers MAIN with the given category. */
    private void addActivity(String pck, String category) {
        PackageInfo info = new PackageInfo();
        info.packageName = pck;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pck;
        packages.installPackage(info);
        ComponentName main = new ComponentName(pck, pck + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        // The default category is added so the filter still matches where resolution requires it
        // for implicit intents.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(main, filter);
    }

    @Test
    public void thumbnailKeepsAspectWhenOneSideIsGiven() {
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // For a 200x100 bitmap, a width of 100 with height 0 scales the height to 100 * 100 / 200
        // = 50, and a height of 50 alone gives width 100.
        assertSize(100, 50, Tool.reSizeBitmap(b, 100, 0));
        assertSize(100, 50, Tool.reSizeBitmap(b, 0, 50));
        // When both sides are given the aspect is not kept: 50x80 comes out exactly.
        assertSize(50, 80, Tool.reSizeBitmap(b, 50, 80));
        // With neither side positive the same bitmap object is returned unchanged, and a null
        // bitmap yields null.
        assertSame(b, Tool.reSizeBitmap(b, 0, -1));
        assertNull(Tool.reSizeBitmap(null, 100, 0));
    }

    private static void assertSize(int w, int h, Bitmap b) {
        assertArrayEquals(new int[]{w, h}, new int[]{b.getWidth(), b.getHeight()});
    }

    @Test
    public void startServiceNamesClassActionAndExtra() {
        // The action is expected to be a fixed package prefix joined with the suffix, the
        // component to use that prefix with the given class, and the class name to be repeated in
        // the "service" extra.
        Tool.startService(app, "util.DownloadService", ".DOWNLOAD");
        Intent started = shadowApp.getNextStartedService();
        assertEquals("we.dss.re.module_main.DOWNLOAD", started.getAction());
        assertEquals(new ComponentName("we.dss.re.module_main", "util.DownloadService"), started.getComponent());
        assertEquals("util.DownloadService", started.getStringExtra("service"));
    }

    @Test
    public void deviceIdentifiers() throws Exception {
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // With no ids set on the shadow, both helpers are expected to return an empty string
        // rather than null.
        assertEquals("", Tool.getIMEI(app));
        assertEquals("", Tool.getIMSI(app));
        tm.setDeviceId("358240051111110");
        tm.setSubscriberId("460001234567890");
        assertEquals("358240051111110", Tool.getIMEI(app));
        assertEquals("460001234567890", Tool.getIMSI(app));
        NetworkInterface wlan = NetworkInterface.getByName("wlan0");
        String mac = Tool.getMAC(app);
        // The MAC result depends on the host: without a wlan0 interface a fixed fallback value is
        // expected, otherwise uppercase hex pairs separated by colons, or an empty string.
        if (wlan == null) {
            assertEquals("02:00:00:00:00:00", mac);
        } else {
            assertTrue(mac, mac.matches("([0-9A-F]{2}(:[0-9A-F]{2})*)?"));
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-hdpi")
    public void screenFiguresAndUnits() {
        float[] pixels = Tool.getPixels(app);
        assertEquals(540, pixels[0], 0);
        assertEquals(960, pixels[1], 0);
        assertEquals(240, pixels[2], 0);
        // 7 dp is 10.5 pixels, which rounds to 11; 11 pixels back is 7.33 dp, which rounds to 7;
        // the icon size of 72 pixels is 48 dp at this density.
        assertEquals(11, Tool.dip2px(app, 7));
        assertEquals(7, Tool.px2dip(app, 11));
        assertEquals(72, Tool.getIconSize(app));
        assertTrue(Tool.getStatusBarHeight(app) > 0);
    }

    @Test
    public void navigationBarFollowsTheMainkeysOverride() {
        // A mainkeys value of "0" means no hardware keys, so a navigation bar with a positive
        // height is expected; "1" means none and a height of 0.
        ShadowSystemProperties.override("qemu.hw.mainkeys", "0");
        assertTrue(Tool.hasNavigationBar(app));
        assertTrue(Tool.getNavigationBarHeight(app) > 0);
        ShadowSystemProperties.override("qemu.hw.mainkeys", "1");
        assertFalse(Tool.hasNavigationBar(app));
        assertEquals(0, Tool.getNavigationBarHeight(app));
    }

    @Test
    public void connectedOnlyWhenAvailableAndConnected() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is counted as connected only when it is both available (the fourth argument)
        // and in the CONNECTED state; CONNECTING, unavailable, a null network and a null context
        // all give false.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(Tool.isConnected(app));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertFalse(Tool.isConnected(app));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.CONNECTED));
        assertFalse(Tool.isConnected(app));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(Tool.isConnected(app));
        assertFalse(Tool.isConnected(null));
    }

    @Test
    public void browserViewsTheLinkInANewTask() {
        Tool.browser(app, "https://example.org/a");
        Intent started = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.org/a"), started.getData());
        // NEW_TASK is needed because the activity is started from the Application rather than an
        // Activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void launchStartsTheOtherAppsLauncherActivity() {
        addActivity("com.other", Intent.CATEGORY_LAUNCHER);
        Tool.launch(app, "com.other");
        Intent started = shadowApp.getNextStartedActivity();
        assertEquals(new ComponentName("com.other", "com.other.Main"), started.getComponent());
        // The flags must match exactly, so no other flag may be added to the launch intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, started.getFlags());
        assertNull(Tool.launchIntent(app, "com.absent"));
        // For a package without a launch intent, launch is expected to start nothing instead of
        // throwing.
        Tool.launch(app, "com.absent");
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void installViewsTheApkWithReadGrantFromAndroid7() {
        File apk = new File(app.getCacheDir(), "a.apk");
        Tool.install(app, apk);
        Intent started = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.fromFile(apk), started.getData());
        // The MIME type for APK files is what lets the intent reach the package installer.
        assertEquals("application/vnd.android.package-archive", started.getType());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, started.getFlags());
        int sdk = Build.VERSION.SDK_INT;
        // At SDK 23 the read grant is expected to be absent, so only NEW_TASK remains; the finally
        // block restores SDK_INT for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, Tool.getIntent(apk).getFlags());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void externalStorageOnlyWhenMountedWritable() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(Tool.isExternalStorage());
        // A read-only mount is expected to count as no external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertFalse(Tool.isExternalStorage());
    }

    @Test
    public void homeWhenTheRecentTaskIsALauncher() {
        addActivity("com.launcher", Intent.CATEGORY_HOME);
        addActivity("com.other", Intent.CATEGORY_LAUNCHER);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        task.baseIntent = new Intent().setComponent(new ComponentName("com.launcher", "com.launcher.Main"));
        shadowOf(am).setRecentTasks(Collections.singletonList(task));
        assertTrue(Tool.isHome(app));
        // The shadow keeps the same task object in its list, so changing its baseIntent alters the
        // result without setting the list again.
        task.baseIntent = new Intent().setComponent(new ComponentName("com.other", "com.other.Main"));
        assertFalse(Tool.isHome(app));
        shadowOf(am).setRecentTasks(Collections.emptyList());
        // With no recent tasks the home check is expected to be false.
        assertFalse(Tool.isHome(app));
    }

    @Test
    public void installedPackagesAndTheirIcons() {
        addActivity("com.other", Intent.CATEGORY_LAUNCHER);
        assertTrue(Tool.isInstall(app, "com.other"));
        assertFalse(Tool.isInstall(app, "com.absent"));
        assertNotNull(Tool.getIconFromPck(app, "com.other"));
        // An absent package is expected to give null rather than throw.
        assertNull(Tool.getIconFromPck(app, "com.absent"));
    }
}
