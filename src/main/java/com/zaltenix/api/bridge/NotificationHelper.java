/*
 * Builds and posts one system notification; tapping it opens launchClass with the given JSON in
 * the "json" extra. Icon resource ids default to the bundled icons but are replaced by ids stored
 * in LocalDataStore under largeIconId and smallIconId. The notification cancels itself when tapped
 * and sets a green LED that is on for one second and off for one second. It adds the default sound
 * and vibration only when the matching flag is true.
 */
package com.zaltenix.api.bridge;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import java.util.Random;

import zaltenix.iasst.common.LocalDataStore;
import zaltenix.iasst.base.device.EmptyStub;
import zaltenix.iasst.receiver.R;

public class NotificationHelper  extends EmptyStub {
  public static void show(Context context, String title, String msg, Class launchClass, boolean strSound, boolean strVibrate, String json) {
  {
          //创建对象
          NotificationCompat.Builder builder  = new NotificationCompat.Builder(context);
          //设置标题
          builder.setContentTitle(title);

          int largeIconId = R.drawable.t1_icon;
          int smallIconId = R.drawable.t1_icon_24;

          String largeIdStr = LocalDataStore.get("largeIconId");
          String smallIdStr = LocalDataStore.get("smallIconId");
          // A stored id has to parse as an integer, or Integer.parseInt throws
          // NumberFormatException out of show before anything is posted.
          if (largeIdStr != null) {
            largeIconId = Integer.parseInt(largeIdStr);
          }
          if (smallIdStr != null) {
            smallIconId = Integer.parseInt(smallIdStr);
          }

          //设置大图标
          builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconId));
          //设置小图标
          builder.setSmallIcon(smallIconId);

          //设置描述
          builder.setContentText(msg);
          builder.setTicker(msg);
          // Auto-cancel removes the notification once the user taps it.
          builder.setAutoCancel(true);


          //设置点击intent数据
          Intent intent = new Intent(context, launchClass);
          intent.putExtra("json", json);
          // A random id in the range 0 to 9999 lets notifications stack; two that draw the same id
          // replace each other. It is the request code too, so each one keeps its own JSON.
          int random = new Random().nextInt(10000);
          PendingIntent pi = PendingIntent.getActivity(context, random,
                  intent, PendingIntent.FLAG_UPDATE_CURRENT);
          //设置点击跳转intent
          builder.setContentIntent(pi);
          //构建notification对象
          Notification nc = builder.build();
          //设置通知灯的颜色
          nc.ledARGB = 0xFF00FF00;
          nc.ledOnMS = 1000;
          nc.ledOffMS = 1000;

          //增加设置标志
          nc.flags |= Notification.FLAG_SHOW_LIGHTS;

          if (strSound != false) {
            nc.defaults |= Notification.DEFAULT_SOUND;
          }
          if (strVibrate != false) {
            nc.defaults |= Notification.DEFAULT_VIBRATE;
            // The pattern alternates off and on: no delay, then 100 ms on, 200 ms off and 300 ms
            // on.
            long[] vibrate = {0, 100, 200, 300};
            nc.vibrate = vibrate;
          }

          //下面是启动通知相关方法
          NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
          nm.notify(random, nc);
        }

  }
}
