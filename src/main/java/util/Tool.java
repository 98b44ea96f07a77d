/*
 * Groups static helpers for an Android app that keep no state. They cover memory and screen
 * queries, bitmap scaling, device identifiers, connectivity, system bar sizes and home screen
 * detection. They also start activities, services and installs, and post notifications through
 * NotifyManager. Several methods build on each other: launch and notifyInstall get their intent
 * from launchIntent, install and notifyLoad get theirs from getIntent, getNavigationBarHeight
 * checks hasNavigationBar, and getUsedPercentRAM pairs /proc/meminfo with getAvailableMemory. Many
 * lookups that can fail return a default such as 0, null, an empty string or a fixed value instead
 * of throwing.
 */
package util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import http.NotifyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class Tool {


    /**
     * 获取可用内存
     *
     * @return 当前可用内存大小(KB)
     */
    public static long getAvailableMemory(Context context) {// 获取android当前可用内存大小
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is in bytes, so this gives kilobytes, the same unit as the MemTotal value that
        // getUsedPercentRAM reads.
        return mi.availMem / (1024);// 将获取的内存大小规格化
    }

    /**
     * Gives a value from min to max inclusive. The check below lifts results that fall under min,
     * which only happens when max is less than min.
     */
    public static int getRandomNUM(int min, int max) {
        int num = min + (int) (Math.random() * (max - min + 1));
        if (num < min) {
            num = min;
        }
        return num;
    }

    /**
     * 转换原始图片的尺寸为缩略值
     */
    public static Bitmap reSizeBitmap(Bitmap bitmap, int destWidth, int destHeight) {

        // A null bitmap gives null.
        if (bitmap != null) {

            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            float scaleWidth = 1;
            float scaleHeight = 1;

            // With both sizes set, each axis scales on its own, so the aspect ratio can change:
            // 200x100 to 100x100 gives factors 0.5 and 1.0.
            if (destWidth > 0 && destHeight > 0) {

                scaleWidth = (float) destWidth / w;
                scaleHeight = (float) destHeight / h;

            } else if (destWidth > 0 || destHeight > 0) {

                // With only one size positive, that size picks the axis and the same factor goes
                // to both axes, keeping the aspect ratio. A 400x200 bitmap with width 100 and
                // height 0 scales by 0.25 to 100x50.
                if (destWidth > destHeight) {
                    scaleWidth = (float) destWidth / w;
                    scaleHeight = scaleWidth;
                } else {
                    scaleHeight = (float) destHeight / h;
                    scaleWidth = scaleHeight;
                }

            } else {
                // When neither size is positive, the original bitmap is returned as it is.
                return bitmap;
            }

            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);

            // Draws the whole source through the scale matrix into a new bitmap, with filtering on
            // for smoother scaling.
            return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);

        } else {
            return null;
        }


    }

    /**
     * 启动一个service
     */
    public static void startService(Context context, String className, String action) {
        // The action is the package name plus the given suffix. The class name is also passed as
        // the "service" extra.
        context.startService(new Intent().setAction(context.getPackageName() + action).setClassName(context.getPackageName(), className).putExtra("service", className));

    }

    /**
     * 获得手机的IMEI值
     */
    public static String getIMEI(Context context) {

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // getDeviceId can return null, which becomes an empty string, so callers get no null from
        // here.
        String imei = tm.getDeviceId();

        if (imei == null)
            imei = "";

        return imei;

    }

    /**
     * 获取 mac 地址
     */
    public static String getMAC(Context context) {

        // This fixed value is returned when no wlan0 interface is found or the lookup throws.
        String strMacAddr = "02:00:00:00:00:00";

        try {
            NetworkInterface networkInterface;

            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                networkInterface = en.nextElement();
                if (networkInterface.getName().equalsIgnoreCase("wlan0")) {

                    byte[] macBytes = networkInterface.getHardwareAddress();

                    if (macBytes != null) {

                        StringBuilder builder = new StringBuilder();

                        // Each byte becomes two uppercase hex digits and a colon. %X prints a
                        // negative byte unsigned, so -1 gives FF.
                        for (byte b : macBytes)
                            builder.append(String.format("%02X:", b));

                        // Drops the trailing colon, so six bytes give a 17-character address.
                        if (builder.length() > 0)
                            builder.deleteCharAt(builder.length() - 1);

                        strMacAddr = builder.toString();

                    } else
                        strMacAddr = "";
                    // Only the first interface named wlan0 is used. An interface without a
                    // hardware address leaves an empty string.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "02:00:00:00:00:00";
        }

        return strMacAddr;
    }

    /**
     * 获得手机的IMSI值
     */
    public static String getIMSI(Context context) {

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String imsi = tm.getSubscriberId();

        // getSubscriberId can return null, which becomes an empty string.
        if (imsi == null)
            imsi = "";

        return imsi;
    }

    /**
     * 获得设备像素单位
     */
    public static float[] getPixels(Context context) {
        // The slots hold, in order: width and height in pixels, density in dpi, and the exact
        // horizontal and vertical dpi.
        float[] pixels = new float[5];

        //获取屏幕尺寸
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        pixels[0] = dm.widthPixels;
        pixels[1] = dm.heightPixels;
        pixels[2] = dm.densityDpi;
        pixels[3] = dm.xdpi;
        pixels[4] = dm.ydpi;

        return pixels;
    }

    /**
     * 像素单位转换规则
     */
    public static int dip2px(Context context, float dipValue) {

        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive results to the nearest pixel: 3dp at density
        // 1.5 is 4.5, and adding 0.5 gives 5.
        return (int) (dipValue * scale + 0.5f);

    }

    public static int px2dip(Context context, float pxValue) {

        final float scale = context.getResources().getDisplayMetrics().density;
        // The same rounding in the other direction: 45px at density 3.0 is 15, and 15.5 truncates
        // to 15.
        return (int) (pxValue / scale + 0.5f);

    }

    /**
     * 是否有网络连接
     */
    public static boolean isConnected(Context context) {

        // A null context, no active network, or a network that is not available all give false.
        // Otherwise the result is true only in the CONNECTED state.
        if (context != null) {

            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                if (mNetworkInfo.isAvailable()) {
                    return mNetworkInfo.getState() == NetworkInfo.State.CONNECTED;
                } else {
                    return false;
                }
            } else {
                return false;

            }
        }

        return false;
    }

    /**
     * 打开链接
     */
    public static void browser(Context context, String url) {
        // NEW_TASK lets this start from a context that is not an activity, such as a service.
        context.startActivity(new Intent().setAction(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(Uri.parse(url)));

    }

    /**
     * 获取status_bar_height栏目
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            // Reads the id of status_bar_height from the framework's internal dimen class by
            // reflection. Any failure is printed and leaves the height at 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resourceId = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * 启动一个Activity
     **/
    public static void launch(Context context, String pck) {
        Intent i = launchIntent(context, pck);
        // Does nothing when the package is not installed or has no launcher activity.
        if (i != null) {
            context.startActivity(i);
        }
    }

    /**
     * 获取Activity的Intent
     */
    public static Intent launchIntent(Context context, String pck) {
        Intent i = context.getPackageManager().getLaunchIntentForPackage(pck);
        // A package without a launch intent gives null.
        if (i != null) {
            // NEW_TASK lets any context start the activity. RESET_TASK_IF_NEEDED lets an existing
            // task of that app be reset when it is brought forward.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        return i;
    }


    /**
     * 获得本工具的默认屏保图标尺寸
     */
    public static int getIconSize(Context c) {
        // getDimension gives pixels as a float, and the cast drops the fraction.
        return (int) c.getResources().getDimension(android.R.dimen.app_icon_size);
    }

    public static void notifyLoad(App app, File file, Context context) {

        // The notification id is the hash of the package name, the same id notifyInstall uses for
        // that package. Tapping the notification opens the APK install intent from getIntent.
        NotifyManager.newBuild(context)
                .setIsCancel(false)
                .setIcon(app.getIcon())
                .setInfo("点击安装")
                .setId(app.getPck().hashCode())
                .setIsGoing(false)
                .setTitle(app.getName() + " 已下载")
                .setIntent(getIntent(file))
                .noticeAsyActivity();
    }

    public static void notifyInstall(Context context, String pck, App app) {
        // This is null when the package has no launch intent, and it is passed to the builder as
        // it is.
        Intent intent = launchIntent(context, pck);
        String title = app.getName() + " 下载完成";
        String info = "点击运行";
        String icon = app.getIcon();

        NotifyManager.newBuild(context)
                .setIntent(intent)
                .setTitle(title)
                .setInfo(info)
                .setIcon(icon)
                .setId(app.getPck().hashCode())
                .setIsCancel(true)
                .noticeAsyActivity();

    }

    public static void install(Context context, File file) {
        // Opens the system install screen for the given APK file.
        context.startActivity(Tool.getIntent(file));
    }

    public static Intent getIntent(File file) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 7.0以上要添加才能安装
        }
        // The APK MIME type routes the intent to the package installer, and Uri.fromFile gives a
        // file: URI.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        return intent;

    }

    public static int getNavigationBarHeight(Context context) {


        int navigationBarHeight = 0;
        try {

            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height",
                    "dimen", "android");
            // The height counts only when the framework defines navigation_bar_height and
            // hasNavigationBar agrees. Any exception leaves 0.
            if (resourceId > 0) {
                if (hasNavigationBar(context))
                    navigationBarHeight = resources.getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
        }
        return navigationBarHeight;
    }

    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        try {
            Resources rs = context.getResources();
            // Starts from the framework's config_showNavigationBar flag, which stays false if that
            // resource is missing.
            int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
            if (id > 0) {
                hasNavigationBar = rs.getBoolean(id);
            }
            // Then reads the hidden system property qemu.hw.mainkeys by reflection. "1" forces
            // false, "0" forces true, and any other value keeps the config result. A reflection
            // failure keeps whatever was found so far.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
        }
        return hasNavigationBar;

    }

    public static boolean isExternalStorage() {
        String sdcardState = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so a read-only mount, which has its own state, gives false.
        if (!sdcardState.equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        return true;
    }

    /**
     * 判断是否为桌面代码，是返true
     */
    public static boolean isHome(Context context) {
        List<String> homes = new ArrayList<>();

        PackageManager packageManager = context.getPackageManager();
        //获得主屏的Intent
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        // Every package with an activity that answers the HOME intent counts as a launcher.
        List<ResolveInfo> resolves = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo resolve : resolves) {
            homes.add(resolve.activityInfo.packageName);
        }

        String runningPackage = null;
        try {
            ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                List<ActivityManager.RecentTaskInfo> recentTask = actManager.getRecentTasks(1, 0);
                // From 5.0 the list holds only this app's own tasks, and may be empty.
                if (!recentTask.isEmpty()) {
                    ActivityManager.RecentTaskInfo rti = recentTask.get(0);
                    // The package is taken from the component of the task's base intent.
                    runningPackage = rti.baseIntent.getComponent().getPackageName();
                }

            } else {
                List<ActivityManager.RunningTaskInfo> runningTask = actManager.getRunningTasks(1);
                if (!runningTask.isEmpty()) {
                    ActivityManager.RunningTaskInfo rti = runningTask.get(0);
                    // Before 5.0, the package comes from the top activity of the frontmost running
                    // task.
                    runningPackage = rti.topActivity.getPackageName();
                }
            }
        } catch (SecurityException e) {
            //防止没有 android:protectionLevel="signature" 权限
            Logger.i("判断是否为桌面代码异常");
        }
        // If the task lookup failed or found no task, runningPackage is null and the result is
        // false.
        return homes.contains(runningPackage);

    }

    /**
     * 判断某个程序是否已安装，是返true
     */
    public static Boolean isInstall(Context context, String pck) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pck, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // An unknown package throws NameNotFoundException, which leaves packageInfo null and gives
        // false. The result is a boxed Boolean.
        return packageInfo != null;
    }


    /**
     * 根据包名获取图标
     */
    public static Drawable getIconFromPck(Context c, String pckName) {

        // Stays null when the package is not found or any lookup throws.
        Drawable icon = null;
        try {

            PackageManager pckManager = c.getPackageManager();
            ApplicationInfo info = pckManager.getApplicationInfo(pckName, 0);
            if (info == null) {
                info = pckManager.getApplicationInfo(c.getPackageName(), 0);
            }
            if (info != null)
                icon = info.loadIcon(pckManager);

        } catch (Exception e) {
        }
        return icon;
    }


    public static long getTotalMemory(Context context) {
        String path = "/proc/meminfo";// 系统内存信息文件
        String line;
        // This value of 1024 is returned when the file can't be read.
        long totalMemory = 1024;
        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader reader = new BufferedReader(fileReader, 3072);
            line = reader.readLine();// 读取meminfo第一行，系统总内存大小

            // Keeps the text from "MemTotal:" on, and the next steps strip every non-digit. So
            // "MemTotal:  3915084 kB" becomes 3915084, and dividing by 1024 gives 3823 MB.
            line = line.substring(line.indexOf("MemTotal:"));
            reader.close();
            line = line.replaceAll("\\D+", "");

            totalMemory = Integer.parseInt(line) / 1024;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return totalMemory;
    }

    public static int getUsedPercentRAM(Context context) {

        try {
            String path = "/proc/meminfo";// 系统内存信息文件
            String line;
            long memory_total = 1024;

            FileReader fileReader = new FileReader(path);
            BufferedReader reader = new BufferedReader(fileReader, 3072);
            line = reader.readLine();// 读取meminfo第一行，系统总内存大小
            line = line.substring(line.indexOf("MemTotal:"));
            reader.close();

            line = line.replaceAll("\\D+", "");

            // Unlike getTotalMemory, the total stays in kB here, matching the kB from
            // getAvailableMemory.
            memory_total = Integer.parseInt(line);

            long memory_free=Tool.getAvailableMemory(context);

            // The float division keeps the fraction before the cast: a total of 4000000 kB with
            // 1000000 kB free gives 75.
            return (int) ((float) (memory_total - memory_free) / memory_total * 100);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A read failure gives a fixed 15 percent.
            return 15;
        } catch (IOException e) {
            e.printStackTrace();
            return 15;
        }
    }


}
