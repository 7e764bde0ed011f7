/*
 * Keeps a TCP push connection to the T1 server and turns incoming messages into system
 * notifications. onCreate restores the server URL and token from LocalDataStore when no app
 * context exists. Connet first fetches the push address on a looper thread and only then starts a
 * second thread that opens the socket. That thread sends an /Msg/Enable frame, reads
 * length-prefixed frames and passes each complete payload to ReceiveData, calling TryConnect when
 * the stream ends or fails. ReceiveData acknowledges stamped batches, fetches push details over
 * HTTP and notifies only while the app is in the background; onDestroy starts the service again.
 */
package com.zaltenix.api.bridge;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.AppHelper;
import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.HttpHelper;
import zaltenix.iasst.common.LocalDataStore;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;
import zaltenix.iasst.t1.server.TcpService;
import zaltenix.iasst.t1.server.view.T1DisplayView;
import zaltenix.iasst.t1.server.view.T1NoticeDetailView;

public class T1APITcpService extends TcpService {
  /**
   * Asks AppHelper whether a service with this class's fully qualified name is running, using the
   * shared app context.
   */
  public static boolean IsRunning() {
    return AppHelper.isServiceRunning(AppContext.context, "com.zaltenix.api.bridge.T1APITcpService");
  }

  @Override
  public void onCreate() {
    // Only when AppContext.context is null are the server and token read back from LocalDataStore;
    // if either one is missing, onCreate returns before super.onCreate, so the base service setup
    // is skipped.
    if (AppContext.context == null) {
      LocalDataStore.setContext(this);
      String server = LocalDataStore.get("t1Server");
      String t1Token = LocalDataStore.get("t1Token");
      if (server == null || t1Token == null)
        return;
      ApiClient.baseUrl = server;
      ApiClient.token = t1Token;
    }
    // The token is copied from ApiClient whichever branch ran, and it is the value later put into
    // every frame's token field.
    loginModel.token = ApiClient.token;
    super.onCreate();
  }

  @Override
    public void Connet() {
        // This thread is started only from the fetchPushUrl callback below, so pushurl is read
        // after that fetch reports back.
        Thread loginThread = new Thread() {
            @Override
            public void run() {
                String server_ip;
                int port;
                try {
                    String pushurl = LocalDataStore.get("pushurl");
                    if (pushurl == null) {
                        Log.i("TCP", "ZaltenixService null pushurl");
                        return;
                    }
                    server_ip = pushurl.split(":")[0];
                    port = Integer.parseInt(pushurl.split(":")[1]);
                } catch (Exception e) {
                    Log.v("TCP", "getdata err:" + e.getMessage());
                    return;
                }

            Log.i("TCP", "ZaltenixService 111");
            socket = new Socket();
            InetSocketAddress socketAddress = new InetSocketAddress(server_ip, port);
            try {
                // The connect attempt gives up after 10000 ms and throws, which leads to the
                // IOException handler below.
                socket.connect(socketAddress, 10000);
                if (socket.isConnected()) {
                    Log.i("TCP", "ZaltenixService 222");
                    InputStream inputStream = null;
                    inputStream = socket.getInputStream();
                    OutputStream outputStream = socket.getOutputStream();

                    String sendData = "";
                    String devid = LocalDataStore.get("DeviceNumber");
                    if (devid == null) {
                        devid = "nulldevicenumber";
                    }
                    // The token field is deviceType followed directly by the login token, and an
                    // absent device number is sent as the fixed placeholder text.
                    sendData = "{\"token\":\"" + deviceType + loginModel.token + "\",\"api\":\"/Msg/Enable\",\"data\":{\"devNumber\":\"" + devid + "\"}}";

                    Log.i("TCP", "senddata: /Msg/Enable devNumber " + devid);
                    // getBytes uses the platform default charset, and the header lengths count
                    // these bytes, not characters.
                    byte[] src = sendData.getBytes();

                    // frame: total length (payload + 4), payload length, payload
                    byte[] result = intToByteArray(src.length + 4);
                    byte[] resultlen = intToByteArray(src.length);

                    // For a 50-byte payload the two header ints are 54 and 50 and the whole frame
                    // is 58 bytes.
                    ByteBuffer buff = ByteBuffer.allocate(src.length + 8);
                    buff.put(result);
                    buff.put(resultlen);
                    buff.put(src);

                    byte[] sendBytes = new byte[src.length + 8];
                    // buff.array() returns the buffer's backing array, which is full at src.length
                    // + 8 bytes, so it replaces the array allocated on the line above.
                    sendBytes = buff.array();
                    outputStream.write(sendBytes);

                    String message = "";
                    int readlen = 0;
                    byte[] lenBuf;
                    int len;
                    while (true) {
                        if (readlen == 0) {
                            // 8-byte header; the payload length is in its last 4 bytes
                            lenBuf = new byte[8];
                            // Reads repeat until all 8 header bytes have arrived. A payload length
                            // of 0 leaves readlen at 0, so the next read is treated as another header.
                            len = 0;
                            int n;
                            // read returns -1 at end of stream, which stops this loop with len
                            // below 8 and leads to the disconnect branch.
                            while (len < 8 && (n = inputStream.read(lenBuf, len, 8 - len)) >= 0) {
                                len += n;
                            }
                            if (len == 8) {
                                // Only bytes 4 to 7 are decoded as the payload length; the first
                                // four bytes, the total length, are not used.
                                byte[] truelen = getBytes(lenBuf, 4, 4);
                                readlen = byteArrayToInt(truelen);
                                message = "";
                                // A negative length leaves the read loop, and the code after the
                                // loop then calls TryConnect.
                                if (readlen < 0) {
                                    Log.i("TCP", "invalid payload length " + readlen);
                                    break;
                                }
                                continue;
                            } else {
                                Log.i("TCP", "server disconnect");
                                break;
                            }
                        } else {
                            // read the payload in chunks rather than allocating the announced length up front
                            lenBuf = new byte[Math.min(readlen, 8192)];
                            // Each read asks for at most min(readlen, 8192) bytes, so it never
                            // takes bytes of the next frame; e.g. readlen 20000 is read in chunks
                            // of at most 8192 bytes until the count reaches 0.
                            len = inputStream.read(lenBuf);
                            if (len >= 0) {
                                byte[] buf = getBytes(lenBuf, 0, len);
                                // Chunks are decoded one by one and appended to message, which was
                                // reset when this frame's header was read.
                                String readStr = new String(buf);
                                message += readStr;
                                Log.i("TCP", " len " + len + " result333: " + message);
                                readlen -= len;

                                // When the count reaches zero the whole payload goes to
                                // ReceiveData on this reader thread, and the next pass reads a new
                                // header.
                                if (readlen == 0) {
                                    ReceiveData(message);
                                }
                                continue;
                            } else {
                                Log.i("TCP", "server disconnect1");
                                TryConnect();
                                break;
                            }
                        }
                    }

                    // Every exit from the read loop ends in a reconnect through TryConnect.
                    TryConnect();
                } else {
                    TryConnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.v("TCP", "getdata err:" + e.getMessage());
                // After an IOException a reconnect is tried only while the socket is still open;
                // ReceiveData and onDestroy close the socket, so a read failing after either of
                // them does not reconnect.
                if (socket == null || !socket.isClosed()) {
                    TryConnect();
                }
            }
          }
        };

    new Thread() {
        @Override
        public void run() {
          // The push-URL fetch runs on its own thread with a prepared Looper so that fetchPushUrl
          // can deliver its callback, and Looper.loop keeps this thread running after loginThread
          // has started.
          Looper.prepare();
          loginModel.fetchPushUrl(new TaskScheduler() {
            @Override
            public void onTick() {
              loginThread.start();
            }
          });
          Looper.loop();
        }
    }.start();
  }

  @Override
    public void ReceiveData(String recved) {
      Log.i("TCP", "ReceiveData data");
      // A payload that is not JSON, or lacks a boolean success key, throws JSONException, which is
      // printed and drops the message.
      try {
          JSONObject json = new JSONObject(recved);
          Boolean success = json.getBoolean("success");
          if (success) {
            // While the app is in the foreground, a successful message returns here, so neither
            // the acknowledgement, the Token check nor the errcode checks below run for it.
            if (isAppOnForeground()) {
              Log.i("TCP", "ReceiveData foreground return");
              return;
            }
            if (json.has("data")) {
              Object obj = json.get("data");
              if (obj instanceof JSONArray) {
                JSONArray dataJA = json.getJSONArray("data");
                for (int i = 0; i < dataJA.length(); i++) {
                  JSONObject item = dataJA.getJSONObject(i);
                  int type = item.getInt("type");
                  // Only entries of type 0 are handled; each sends an /Msg/AckMsg frame with its
                  // stamp through SendData before its notices are looked at.
                  if (type == 0 ) {
                    String stamp = item.getJSONObject("data").getString("stamp");
                    String sendData = "{\"token\":\"" + deviceType + loginModel.token + "\",\"api\":\"/Msg/AckMsg\",\"data\":{\"Stamp\":\"" + stamp + "\"}}";
                    SendData(sendData);
                    JSONArray itemsArray = item.getJSONObject("data").getJSONArray("data");
                    for (int j = 0; j < itemsArray.length(); j++) {
                      JSONObject notice = itemsArray.getJSONObject(j);
                      int itemType = notice.getInt("type");
                      // Only notices of type 3 lead to a notification, and a notice is skipped
                      // when the token or server URL is empty.
                      if (itemType == 3) {
                        String token = loginModel.token;
                        String server = ApiClient.baseUrl;
                        String pushId = notice.getString("from");
                        if (token == null || token.length() == 0 ||
                          server == null || server.length() == 0) {
                          continue;
                        }
                        final String pushUrl = server + "/api/GetPushInfo?token=" + token + "&pushId=" + pushId;
                        // Each notice gets its own thread with a Looper so HttpHelper.get3 can
                        // call back; each callback quits the looper, which ends Looper.loop and
                        // lets the thread finish.
                        new Thread() {
                            @Override
                            public void run() {
                              Looper.prepare();
                              final Looper looper = Looper.myLooper();
                              HttpHelper.get3(pushUrl, new Callback2<T1Response>() {
                                @Override
                                public void onResult(@NonNull T1Response response) {
                                  // Quitting the looper first does not stop this callback; the
                                  // rest of its body still runs.
                                  looper.quit();
                                  if (response.success) {
                                      try {
                                          // A stored pushLaunchClass takes priority: the class is
                                          // loaded by name and gets the response JSON unchanged.
                                          // Without it, token, server and an empty uid are added
                                          // to the JSON and the message type picks the view: "2"
                                          // opens T1NoticeDetailView, "1" opens T1DisplayView, and
                                          // any other type shows nothing.
                                          String launchClassName = LocalDataStore.get("pushLaunchClass");
                                          if (launchClassName != null) {
                                            Log.i("TCP", "ReceiveData launchClassName: " + launchClassName);
                                            Class launchClass = null;
                                            try {
                                              launchClass = Class.forName(launchClassName);
                                              NotificationHelper.show(T1APITcpService.this, "", notice.getString("content"), launchClass, true, true, response.json.toString());
                                            } catch (ClassNotFoundException e) {
                                              e.printStackTrace();
                                            }
                                          } else {
                                            try {
                                              response.json.put("t1token", token);
                                              response.json.put("t1url", server);
                                              response.json.put("uid", "");
                                              String messageType = response.rawJson.getString("type");
                                              if (messageType.equals("2")) {
                                                NotificationHelper.show(T1APITcpService.this, "", notice.getString("content"), T1NoticeDetailView.class, true, true, response.json.toString());
                                              }
                                              if (messageType.equals("1")) {
                                                NotificationHelper.show(T1APITcpService.this, "", notice.getString("content"), T1DisplayView.class, true, true, response.json.toString());
                                              }
                                            } catch (JSONException e) {
                                              e.printStackTrace();
                                            }
                                          }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                  }
                                }, new Callback2<T1Response>() {
                                  @Override
                                  public void onResult(@NonNull T1Response response) {
                                    looper.quit();
                                  }

                                  @Override
                                  public void onTick() {
                                    looper.quit();
                                  }
                                }, new TaskScheduler() {
                                  @Override
                                  public void onTick() {
                                    looper.quit();
                                  }
                                }, new T1Response());
                              Looper.loop();
                            }
                          }.start();
                      }
                    }
                  }
                }
              }
            }
            // A data object with a Token key triggers Ping; this check runs on every successful
            // message that reaches it, whatever the data array held.
            if (json.has("data")) {
                Object obj = json.get("data");
                if (obj instanceof JSONObject) {
                    JSONObject dataJO = (JSONObject) obj;
                    if (dataJO.has("Token")) {
                        Ping();
                    }
                }
            }
          }
          // Errcodes are matched with contains, so any errcode text holding 1004 or 101 closes the
          // socket, whether or not success was true. ReceiveData runs on the reader thread, so the
          // next read then throws and the catch finds the socket closed and does not reconnect.
          if (json.has("errcode") && json.getString("errcode").contains("1004")) {
            Log.i("TCP", "1004 error");
            if (socket != null) {
              socket.close();
            }
          } else if (json.has("errcode") && json.getString("errcode").contains("101")) {
            Log.i("TCP", "101 error");
            if (socket != null) {
              socket.close();
            }
          }
      } catch (JSONException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    @Override
    public boolean isAppOnForeground() {
        // Foreground means that a running process has the name stored under packageName and
        // IMPORTANCE_FOREGROUND; a null process list or a missing stored name counts as
        // background.
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = LocalDataStore.get("packageName");
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

  @Override
  public void onDestroy() {
    Log.i("TCP", "ZaltenixService onDestroy");
    if (socket != null) {
      try {
        socket.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    // The service requests its own start again from onDestroy, after closing the socket.
    Intent intent = new Intent(this, T1APITcpService.class);
    startService(intent);
  }
}
