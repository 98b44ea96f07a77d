/*
 * Tests the memory and process helpers in RAM and Tool against the Robolectric ActivityManager
 * shadow. Memory figures are driven by setting the available bytes to half the total, process
 * lists by setProcesses, and the pre-Lollipop process summary by forcing SDK_INT to KitKat and
 * installing a shadow that gives each pid a PSS equal to its pid in MB.
 */
package util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Debug;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RAMTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the same ActivityManager the code under test obtains from the application, so
     * memory info and process lists set here are what it reads.
     */
    private final ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));

    private void setAvailable(long bytes) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = bytes;
        am.setMemoryInfo(info);
    }

    private static RunningAppProcessInfo process(int pid, int importance, String... packages) {
        // The first package doubles as the process name.
        RunningAppProcessInfo info = new RunningAppProcessInfo(packages[0], pid, packages);
        info.importance = importance;
        return info;
    }

    @Test
    public void memoryFiguresAgreeInTheirUnits() throws Exception {
        long total = RAM.total(app);
        assertTrue(total > 0);
        assertEquals(total, Tool.getTotalMemory(app));
        // The bytes make the expected units visible: with a total of 2048, availMem is 1073741824
        // bytes, RAM.available must give 1024 (MB) and Tool.getAvailableMemory 1048576 (KB).
        setAvailable(total * 1024 * 1024 / 2);
        assertEquals(total / 2, RAM.available(app));
        assertEquals(total * 1024 / 2, Tool.getAvailableMemory(app));
        // Used is expected as total minus available, so an odd total such as 2047 gives 1023
        // available and 1024 used.
        assertEquals(total - total / 2, RAM.used(app));
        assertEquals(50, RAM.percent(app));
        assertEquals(50, Tool.getUsedPercentRAM(app));
    }

    @Test
    public void cleanKillsOtherBackgroundPackagesOnly() throws Exception {
        // Process 11 is cached and hosts this app plus a.one and a.two, 12 is foreground and 13 is
        // a service; the expected count of 3 covers a.one, a.two and c.three, skipping this app
        // and the foreground process.
        am.setProcesses(Arrays.asList(
                process(11, RunningAppProcessInfo.IMPORTANCE_CACHED, app.getPackageName(), "a.one", "a.two"),
                process(12, RunningAppProcessInfo.IMPORTANCE_FOREGROUND, "b.front"),
                process(13, RunningAppProcessInfo.IMPORTANCE_SERVICE, "c.three")));
        assertEquals(3, RAM.cleanRunningProcess(app));
        // The shadow records the last package passed to killBackgroundProcesses, so c.three is
        // killed last.
        assertEquals("c.three", am.getBackgroundPackage());
    }

    @Test
    public void cleanWithNothingToKillReportsZero() throws Exception {
        am.setProcesses(Arrays.asList(
                process(11, RunningAppProcessInfo.IMPORTANCE_CACHED, app.getPackageName()),
                process(12, RunningAppProcessInfo.IMPORTANCE_VISIBLE, "b.visible")));
        // This app's own package and a visible process are both expected to be left alone, and no
        // kill call is made at all.
        assertEquals(0, RAM.cleanRunningProcess(app));
        assertEquals(null, am.getBackgroundPackage());
    }

    @Test
    public void runningProcessSummary() {
        int[] result = RAM.getRunningProcessNumber(app);
        // Only ranges are checked, since the default process list and memory come from the shadow
        // rather than from the test.
        assertTrue(result[0] >= 1 && result[0] <= 5);
        assertTrue(result[1] >= 1 && result[1] <= 30);
    }

    /** Reports a PSS of pid MB for each pid, which the host itself does not give. */
    @Implements(ActivityManager.class)
    public static class ShadowProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                // PSS values are in KB, so pid * 1024 is pid MB: pid 11 gives 11264 KB.
                infos[i].otherPss = pids[i] * 1024;
            }
            return infos;
        }
    }

    @Test
    @Config(shadows = ShadowProcessMemory.class)
    public void runningProcessSummaryBeforeLollipopCountsOtherBackgroundPackages() {
        am.setProcesses(Arrays.asList(
                process(11, RunningAppProcessInfo.IMPORTANCE_CACHED, app.getPackageName(), "a.one", "a.two"),
                process(12, RunningAppProcessInfo.IMPORTANCE_FOREGROUND, "b.front")));
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field shared by later tests, so the finally block restores it even
        // when the assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        try {
            // Process 11 hosts two other packages and is summed once: 11 MB.
            assertArrayEquals(new int[]{2, 11}, RAM.getRunningProcessNumber(app));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void randomFiguresStayInRange() {
        // 200 draws for each helper; both bounds are expected to be inclusive.
        for (int i = 0; i < 200; i++) {
            int r = RAM.getRandomNUM(3, 5);
            int t = Tool.getRandomNUM(3, 5);
            assertTrue(r >= 3 && r <= 5 && t >= 3 && t <= 5);
        }
    }
}
