/*
 * Builds and posts an Android notification through a fluent chain: newBuild creates the instance,
 * the setters fill the fields, and noticeAsyActivity starts a thread that loads the large icon
 * with loadIcon and passes it to notice. notice creates the channel on Android O and later,
 * attaches a tap PendingIntent only when an intent was set, and posts the notification under id.
 * Every field is read on that thread, so all setters should be called before noticeAsyActivity.
 */
package http;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.InputStream;
import java.net.URL;

/**
 * 通知构建器: 在后台线程加载图标并发出通知
 */
public class NotifyManager {

    /**
     * Registered again on every notice from Android O on; creating a channel whose id already
     * exists does not add a second channel.
     */
    private static final String CHANNEL_ID = "download";

    private Context context;
    private String title;
    private String info;
    private String icon;
    /**
     * Serves as the notification id, so a later notice with the same id replaces the earlier one,
     * and as the PendingIntent request code, so notices with different ids keep separate tap
     * intents despite FLAG_UPDATE_CURRENT.
     */
    private int id;
    private Intent intent;
    private boolean isCancel;
    private boolean isGoing;

    private NotifyManager(Context context) {
        this.context = context;
    }

    public static NotifyManager newBuild(Context context) {
        return new NotifyManager(context);
    }

    public NotifyManager setTitle(String title) {
        this.title = title;
        return this;
    }

    public NotifyManager setInfo(String info) {
        this.info = info;
        return this;
    }

    /**
     * The address of the large icon: http or file: URL.
     */
    public NotifyManager setIcon(String icon) {
        this.icon = icon;
        return this;
    }

    public NotifyManager setId(int id) {
        this.id = id;
        return this;
    }

    /**
     * The Activity that a tap on the notification starts; null for none.
     */
    public NotifyManager setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    public NotifyManager setIsCancel(boolean isCancel) {
        this.isCancel = isCancel;
        return this;
    }

    public NotifyManager setIsGoing(boolean isGoing) {
        this.isGoing = isGoing;
        return this;
    }

    /**
     * 在后台线程加载图标, 然后发出通知
     */
    public void noticeAsyActivity() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The icon is fetched on this thread because openStream does network I/O, which
                // the platform rejects on the main thread.
                notice(loadIcon(icon));
            }
        }).start();
    }

    /**
     * Returns null when the address is empty or cannot be loaded, so the notice has no large icon.
     */
    private static Bitmap loadIcon(String address) {
        try {
            // A null or empty address makes the URL constructor throw, and a missing file or
            // failed connection makes openStream throw; both end in the catch below, and
            // decodeStream itself returns null for data that is not an image.
            InputStream in = new URL(address).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private void notice(Bitmap largeIcon) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // FLAG_IMMUTABLE exists only from Android M; newer releases refuse a PendingIntent that
        // states neither mutability flag.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, id, intent, flags));
        }
        // The small icon is required by the platform and reuses the app's own icon resource; a
        // null largeIcon leaves the large icon out.
        builder.setContentTitle(title)
                .setContentText(info)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setAutoCancel(isCancel)
                .setOngoing(isGoing)
                .setLargeIcon(largeIcon);
        manager.notify(id, builder.build());
    }
}
