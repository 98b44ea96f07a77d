/*
 * Reports device memory in megabytes and manages background processes. total reads the first line
 * of /proc/meminfo and available asks ActivityManager. used and percent combine those two calls,
 * so each call to them reads both sources again. cleanRunningProcess kills background packages
 * other than this app. getRunningProcessNumber returns a count and a memory figure, measured on
 * systems before 5.0 and random from 5.0 on.
 */
package util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class RAM {


    //总内存
    public static long total(Context context) throws Exception {
        String path = "/proc/meminfo";
        String memTotal = null;
        long totalRam = 0;
        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader br = new BufferedReader(fileReader, 8192);
            // The first line looks like "MemTotal:  3915084 kB", so splitting on whitespace makes
            // the number the second token.
            memTotal = br.readLine().split("\\s+")[1];
            br.close();
        } catch (IOException e) {
            // If the file can't be read, the result is 0.
            return totalRam / 1024;
        }

        if (memTotal != null) {
            totalRam = Integer.valueOf(memTotal);
        }
        // The value is in kB, so dividing by 1024 gives megabytes: 3915084 kB gives 3823.
        return totalRam / 1024;//M
    }

    //可用内存
    public static long available(Context context) throws Exception {

        ActivityManager act = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        act.getMemoryInfo(outInfo);
        // availMem is in bytes, so dividing by 1024*1024 gives megabytes, the same unit total
        // uses.
        return outInfo.availMem / (1024*1024);
    }
    //已用内存
    public static long used(Context context) throws Exception {
        return total(context)-available(context);

    }
    //内存使用百分比
    public static int percent(Context context) throws Exception {
        long tot = total(context);
        // used is a double, so used/tot divides in floating point instead of truncating to 0. A
        // total of 4000 with 1000 available gives 100*(3000/4000) = 75.
        double used = tot - available(context);
        return (int) (100 * (used/tot));

    }
    public static int getRandomNUM(int min,int max){
        // Math.random() is in [0,1), so num falls evenly in min..max; min 1 and max 15 yields 1..15.
        int num=min+(int)(Math.random()*(max-min+1));
        // This only matters when max is below min. For example, min 5 and max 2 make the product
        // fall in (-2, 0], num becomes 4 or 5, and this check lifts it to 5.
        if(num<min){
            num=min;
        }
        return num;
    }

    /**
     * 清除运行进程
     *
     * @return number 清除运行进程的数量
     */
    public static int cleanRunningProcess(Context context) throws Exception {
        int number = 0;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager
                .getRunningAppProcesses();
        String packageName = context.getPackageName(); // 获得本应用程序的包名
        // A null process list means nothing is killed and 0 is returned.
        if (runningAppProcesses != null) {
            for (int i = 0; i < runningAppProcesses.size(); i++) {
                ActivityManager.RunningAppProcessInfo appProcessInfo = runningAppProcesses
                        .get(i);
                // 一般数值大于RunningAppProcessInfo.IMPORTANCE_SERVICE的进程都长时间没用或者空进程了
                // 一般数值大于RunningAppProcessInfo.IMPORTANCE_VISIBLE的进程都是非可见进程，也就是在后台运行着
                if (appProcessInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    String[] pkgNameList = appProcessInfo.pkgList; // 获得运行在该进程的所有包名
                    for (int j = 0; j < pkgNameList.length; j++) // 遍历所有该进程的所有包
                    {
                        String curPackName = pkgNameList[j];
                        // This app's own package is skipped. The count rises once per killed
                        // package, so a process hosting two other packages adds 2.
                        if (!curPackName.equals(packageName)) {
                            activityManager.killBackgroundProcesses(pkgNameList[j]); // 此方法只能杀死后台进程
                            number++;
                        }
                    }
                }
            }
        }
        return number;
    }

    public static int[] getRunningProcessNumber(Context context) {
        int[] result = new int[2];
        // From 5.0 on, no process data is read: the count is a random value from 1 to 5 and the
        // memory a random value from 1 to 30.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0
            int number = getRandomNUM(1, 5);
            int memory = getRandomNUM(1, 30);
            result[0] = number;
            result[1] = memory;

        } else {
            long memory = 0;// 内存量
            int number =0;
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager
                    .getRunningAppProcesses();
            String packageName = context.getPackageName();// 获得本应用程序的包名
            if (runningAppProcesses != null) {
                for (int i = 0; i < runningAppProcesses.size(); i++) {
                    ActivityManager.RunningAppProcessInfo appProcessInfo = runningAppProcesses
                            .get(i);
                    // 一般数值大于RunningAppProcessInfo.IMPORTANCE_SERVICE的进程都长时间没用或者空进程了
                    // 一般数值大于RunningAppProcessInfo.IMPORTANCE_VISIBLE的进程都是非可见进程，也就是在后台运行着
                    if (appProcessInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                        String[] pkgNameList = appProcessInfo.pkgList; // 获得运行在该进程的所有包名
                        // One slot: the process is queried once, however many packages it hosts.
                        // It keeps the default value 0 when the process hosts only this app.
                        int[] pids = new int[1];
                        for (int j = 0; j < pkgNameList.length; j++) {
                            String curPackName = pkgNameList[j];
                            if (!curPackName.equals(packageName)) {
                                number ++;
                                pids[0] = appProcessInfo.pid;
                            }
                        }
                        // Memory is queried once per background process, after its packages are
                        // counted. getTotalPss gives kilobytes, which are summed into memory.
                        Debug.MemoryInfo[] memoryInfo = activityManager
                                .getProcessMemoryInfo(pids);
                        for (Debug.MemoryInfo info : memoryInfo) {
                            memory += info.getTotalPss();
                        }
                    }
                }
            }
            result[0] = number;
            // memory holds kB, so dividing by 1024 gives megabytes: 51200 kB gives 50.
            result[1] = (int) (memory / 1024);
        }
        return result;
    }
}
