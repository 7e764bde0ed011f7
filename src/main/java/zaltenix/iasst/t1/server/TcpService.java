/*
 * Keeps a push connection to a TCP server alive and hands incoming messages to PushManager. Connet
 * loads the cached company and login and validates the token on a looper thread. It then starts a
 * socket thread that reads host:port from "pushurl", sends an /Msg/Enable frame and reads
 * length-prefixed frames, passing each body to ReceiveData. ReceiveData acknowledges and delivers
 * messages, and either starts the ping timer or closes the socket on error codes. TryConnect is
 * the reconnect path used by the reader, the network listener and a ten-minute timer; all of these
 * threads share the static socket, task, pingTask and loginModel.
 */
package zaltenix.iasst.t1.server;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.AppHelper;
import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.device.NetworkReceiver;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.LocalDataStore;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.push.PushManager;
import zaltenix.iasst.push.PushMessage;
import zaltenix.iasst.t1.model.login.CompanyModel;
import zaltenix.iasst.t1.model.login.LoginModel;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1Response;

public class TcpService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Matches the running service by its fully qualified class name as a string, so the literal
     * has to follow any rename or move of this class.
     */
    public static boolean IsRunning(Context context){
        return AppHelper.isServiceRunning(context,"zaltenix.iasst.t1.server.TcpService");
    }

    /**
     * The connection shared by the reader thread, the ping timer, SendData, the network listener
     * and onDestroy; each socket thread replaces it with a fresh Socket.
     */
    public static Socket socket;

    public static LoginModel loginModel = new LoginModel();
    public static CompanyModel t1yunLoginModel = new CompanyModel();
    /**
     * Prefixed to the login token in every frame, so the token sent is "00" followed by
     * loginModel.token.
     */
    public static String deviceType = "00";

    public static TimerTask tryTask;

    public static TcpService current;

    @Override
    public void onCreate() {
        super.onCreate();
        this.current = this;
        Log.i("TCP","ZaltenixService onCreate");
        PushManager.init(this);
        // A result of 0 only closes the socket. The reader then fails on the closed socket, and
        // its catch skips reconnecting for a closed socket, so the connection stays down until a
        // nonzero result or the periodic timer calls TryConnect.
        NetworkReceiver.addListener(new Callback2<Integer>() {
            @Override
            public void onResult(@NonNull Integer result) {
                Log.i("TCP","NetworkReceiver "+result);
                if (result == 0)
                {
                    try {
                        if (socket != null) {
                            socket.close();
                        }
                    }catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else
                    TryConnect();
            }
        });

        Connet();

        Timer timer = new Timer();
        tryTask = new TimerTask() {
            @Override
            public void run() {
                Log.i("TCP","tryconnect 000");
                TryConnect();
            }
        };
        // The first retry comes two minutes after creation, then one every ten minutes, as a
        // fallback when no other path reconnects.
        timer.schedule(tryTask,120000,10*60000);
    }


    /**
     * The pending delayed Connet; TryConnect cancels it before scheduling a new one, so
     * overlapping reconnect requests leave one attempt pending.
     */
    public static TimerTask task;
    /**
     * Closes the current socket, which makes a blocked reader's read throw, then stops any pending
     * connect and the ping, and schedules Connet 15 seconds later.
     */
    public void TryConnect(){
        Log.i("TCP","tryconnect");

        if (socket != null){
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (task!=null) task.cancel();
        if (pingTask != null) pingTask.cancel();

        Timer timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                Log.i("TCP","tryconnect 111");

                Connet();
            }
        };
        timer.schedule(task,15000);
    }

    public void Connet(){

        final Thread thread = new Thread(){
            @Override
            public void run() {
                String url = "";
                String socket_host = "";
                int socket_port = 0;

                try {
                    url = LocalDataStore.get("pushurl");

                    // With no stored address the thread ends without scheduling a retry; only a
                    // later TryConnect tries again.
                    if (url == null){
                        Log.i("TCP","ZaltenixService null pushurl");
                        return;
                    }

                    // The stored value is "host:port". A value without a colon, or with a
                    // non-numeric port, throws and is caught below, which also ends the thread
                    // without a retry.
                    socket_host = url.split(":")[0];
                    socket_port = Integer.parseInt( url.split(":")[1]);

                }catch (Exception e){
                    Log.v("TCP","getdata err:"+e.getMessage());
                    return;
                }

                Log.i("TCP","ZaltenixService 111");

                socket = new Socket();

                InetSocketAddress socketAddress = new InetSocketAddress(socket_host, socket_port);
                try {
                    // Waits at most 10 seconds. A failure throws IOException, and the catch
                    // schedules a retry because the new socket is not closed.
                    socket.connect(socketAddress, 10000);
                    if (socket.isConnected()) {
                        Log.i("TCP","ZaltenixService 222");
                        String result = "";

                        InputStream inputStream = socket.getInputStream();
                        OutputStream out = socket.getOutputStream();

                        String macAddress = LocalDataStore.get("DeviceNumber");
                        if (macAddress == null) macAddress = "nulldevicenumber";

                        String data = "{\"token\":\""+deviceType+loginModel.token+"\",\"api\":\"/Msg/Enable\",\"data\":{\"devNumber\":\""+macAddress+"\"}}";

                        Log.i("TCP","senddata");

                        byte[] msg = data.getBytes();

                        // Frame layout: a 4-byte big-endian length of the rest (body + 4), a
                        // 4-byte big-endian body length, then the body bytes in the platform
                        // default charset. A 20-byte body gives 00 00 00 18, then 00 00 00 14, and
                        // 28 bytes in all.
                        byte[] prelen = intToByteArray(msg.length + 4);
                        byte[] dataLen = intToByteArray(msg.length);

                        ByteBuffer buf = ByteBuffer.allocate(prelen.length + dataLen.length + msg.length);

                        buf.put(prelen);
                        buf.put(dataLen);
                        buf.put(msg);

                        byte[] sendBuf = new byte[prelen.length + dataLen.length + msg.length];
                        sendBuf = buf.array();

                        out.write(sendBuf);

                        // bytes of the current message body still to be read; 0 means a header comes next
                        int dataLe = 0;
                        // Collects the chunks of one body, which can arrive over several reads,
                        // until dataLe reaches 0.
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        while (true) {

                            if (dataLe == 0) {
                                byte[] buf1 = new byte[8];
                                int len = 0;
                                int n;
                                while (len < 8 && (n = inputStream.read(buf1, len, 8 - len)) >= 0) len += n;
                                // The loop above keeps reading because one read may return fewer
                                // than 8 bytes; fewer than 8 in total means the stream ended.
                                if (len == 8) {

                                    // Only the second int, the body length, is used and the first
                                    // is skipped. Bytes 00 00 01 2C give a body of 300.
                                    byte[] data1 = getBytes(buf1, 4, 4);
                                    dataLe = byteArrayToInt(data1);
                                    // A header whose top byte is 0x80 or more decodes to a
                                    // negative int and ends the loop. A length of 0 leaves dataLe
                                    // at 0, so the next pass reads another header and ReceiveData
                                    // is not called.
                                    if (dataLe < 0) {
                                        Log.i("TCP","invalid length " + dataLe);
                                        break;
                                    }

                                    result = "";
                                    body.reset();
                                }
                                else {
                                    Log.i("TCP","server disconnect");
                                    break;
                                }
                            } else {

                                // Reads at most 8192 bytes and never more than what is left of
                                // this body, so bytes of the next frame are not consumed here.
                                byte[] buf2 = new byte[Math.min(dataLe, 8192)];
                                int num = inputStream.read(buf2);

                                if (num >= 0) {

                                    body.write(buf2, 0, num);

                                    Log.i("TCP", " len " + num);
                                    dataLe -= num;
                                    // A full body is decoded with the platform default charset and
                                    // handled on this reader thread before the next header is
                                    // read.
                                    if (dataLe == 0) {
                                        result = new String(body.toByteArray());
                                        body.reset();
                                        ReceiveData(result);
                                    }

                                } else
                                {
                                    Log.i("TCP","server disconnect1");

                                    TryConnect();
                                    break;
                                }
                            }
                        }

                        // Any break out of the loop ends in a reconnect attempt.
                        TryConnect();
                    }
                    else
                    {
                        TryConnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.v("TCP","getdata err:"+e.getMessage());
                    // A socket closed on purpose, by TryConnect, by the network listener or by an
                    // error code in ReceiveData, makes the read throw too; this check keeps those
                    // closes from scheduling another connect.
                    if (socket == null || !socket.isClosed())//重连
                    {
                        TryConnect();;
                    }
                }
            }
        };

        // The socket thread starts only after the cached company and login data have loaded and
        // the token has passed validateToken; it reads loginModel.token when it builds its frames.
        t1yunLoginModel.loadCachedCompany(new TaskScheduler() {
            @Override
            public void onTick() {

                loginModel.loadCachedLogin(new TaskScheduler() {
                    @Override
                    public void onTick() {

                        new Thread(){
                            @Override
                            public void run() {

                                // validateToken runs on a thread of its own with a Looper; the
                                // looper quits after whichever callback comes.
                                Looper.prepare();
                                final Looper looper = Looper.myLooper();
                                final Callback2<T1Response> quit = new Callback2<T1Response>() {
                                    @Override
                                    public void onResult(@NonNull T1Response response) {
                                        looper.quit();
                                    }

                                    @Override
                                    public void onTick() {
                                        looper.quit();
                                    }
                                };

                                // The first callback copies the validated token to ApiClient and
                                // starts the socket thread. The other two only quit the looper, so
                                // on those outcomes no connection is made until the next
                                // TryConnect.
                                loginModel.validateToken(new TaskScheduler() {
                                    @Override
                                    public void onTick() {
                                        ApiClient.token = loginModel.token;
                                        thread.start();
                                        looper.quit();
                                    }
                                }, quit, quit);

                                // Blocks this helper thread until one of the callbacks quits the
                                // looper.
                                Looper.loop();
                            }
                        }.start();
                    }
                },null);
            }
        },null);
    }

    /**
     * Handles one frame body as JSON. Any missing key or wrong type throws JSONException, which
     * drops the rest of the message, including items after the failing one.
     */
    public void ReceiveData(String result){
        try {

            JSONObject object = new JSONObject(result);
            if (object.getBoolean("success")) {
                if (object.has("data") && object.get("data") instanceof JSONArray) {//新消息
                    JSONArray array = object.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject temp = array.getJSONObject(i);
                        // Each type 0 entry is acknowledged with its stamp before its inner items
                        // are delivered.
                        if (temp.getInt("type") == 0) {
                            String stamp = temp.getJSONObject("data").getString("stamp");
                            SendData("{\"token\":\"" + deviceType + loginModel.token + "\",\"api\":\"/Msg/AckMsg\",\"data\":{\"Stamp\":\"" + stamp + "\"}}");
                            JSONArray mArray = temp.getJSONObject("data").getJSONArray("data");
                            for (int m = 0; m < mArray.length(); m++) {
                                JSONObject msgObj = mArray.getJSONObject(m);
                                // Only inner items of type 3 reach PushManager. The sender string
                                // serves both as the message id and, through its hashCode, as
                                // messageHash, so messages from one sender share a hash.
                                if (msgObj.getInt("type") == 3) {
                                    String from = msgObj.optString("from", "");
                                    PushMessage pushMessage = new PushMessage();
                                    pushMessage.messageHash = from.hashCode();
                                    pushMessage.content = msgObj.optString("content", "");
                                    pushMessage.msgId = from;
                                    PushManager.getInstance().onReceiveMessage(this, pushMessage);
                                }
                            }
                        }
                    }
                }

                // A data object carrying a Token key starts the 30-second ping, and any later one
                // restarts it.
                if (object.has("data")) {
                    Object o = object.get("data");
                    if (o instanceof JSONObject) {
                        if (((JSONObject) o).has("Token"))
                            Ping();
                    }
                }
            }

            // Error codes are checked whether or not success is true. Matching is by substring and
            // 1004 is tested first, so "1004" takes the first branch while "1010" takes the
            // second. Either branch closes the socket, and by the reader's catch that close does
            // not schedule a reconnect.
            if (object.has("errcode") && object.getString("errcode").contains("1004")) {
                Log.i("TCP","1004 error");
                if (socket != null)
                {
                    socket.close();
                }
            } else if (object.has("errcode") && object.getString("errcode").contains("101")) {
                Log.i("TCP","101 error");
                if (socket != null)
                {
                    socket.close();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a short-lived thread only to set up the timer. Any earlier ping task is cancelled,
     * then a ping is sent at once and every 30 seconds while the socket is open. The task cancels
     * itself once it finds the socket closed.
     */
    public void Ping(){

        Thread thread = new Thread(){
            @Override
            public void run() {

                    Log.i("TCP","ping");
                    if (pingTask != null) pingTask.cancel();
                    Timer timer = new Timer();
                    pingTask = new TimerTask() {
                        @Override
                        public void run() {

                            if (socket != null && !socket.isClosed()) {

                                Log.i("TCP","ping 111");
                                SendData("{\"token\":\""+deviceType+loginModel.token+"\",\"api\":\"/Msg/Ping\"}");

                            } else
                            {
                                Log.i("TCP","ping cancel");
                                if (pingTask!=null) pingTask.cancel();
                            }
                        }
                    };
                    timer.schedule(pingTask,0,1000*30);

            }
        };
        thread.start();


    }

    public static TimerTask pingTask;

    /**
     * Frames data the same way as the first frame in Connet and writes it from whichever thread
     * calls, the reader or the ping timer. Write errors are only logged, leaving recovery to the
     * reader.
     */
    public void SendData(String data){

        try {
            if (socket.isConnected()){

                OutputStream out = socket.getOutputStream();

                Log.i("TCP","senddata");

                byte[] msg = data.getBytes();

                byte[] prelen = intToByteArray(msg.length + 4);
                byte[] dataLen = intToByteArray(msg.length);

                ByteBuffer buf = ByteBuffer.allocate(prelen.length + dataLen.length + msg.length);

                buf.put(prelen);
                buf.put(dataLen);
                buf.put(msg);

                byte[] sendBuf = new byte[prelen.length + dataLen.length + msg.length];
                sendBuf = buf.array();

                out.write(sendBuf);
            }

        } catch (IOException e) {
            e.printStackTrace();
            Log.v("TCP","senddata err:"+e.getMessage());
        }
    }



    @Override
    public void onDestroy() {
        Log.i("TCP","ZaltenixService onDestroy");

        if (this.socket != null) {
            try {
                this.socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Closes the connection and starts the service again, so stopping it leads to a new
        // onCreate that adds another network listener, a fresh connection and a new retry timer.
        this.startService(new Intent(this, TcpService.class));
    }



    /**
     * Big-endian: 300 becomes 00 00 01 2C.
     */
    public static byte[] intToByteArray(int num) {
        byte[] bArr = new byte[4];
        bArr[0] = (byte) ((num >> 24) & 0xFF);
        bArr[1] = (byte) ((num >> 16) & 0xFF);
        bArr[2] = (byte) ((num >> 8) & 0xFF);
        bArr[3] = (byte) (num & 0xFF);
        return bArr;
    }

    /**
     * Reverses intToByteArray, reading each byte as 0 to 255 by adding 256 to negative values. 00
     * 00 01 2C gives 1*256 + 44 = 300.
     */
    public static int byteArrayToInt(byte bArr[]) {
        int num = 0;
        for (int n = 0; n < 4; n++) {
            num *= 256;
            if (bArr[n] < 0) {
                num += (256 + bArr[n]);
            } else {
                num += bArr[n];
            }
        }
        return num;
    }

    /**
     * Copies count bytes starting at begin; a range past the end of src is logged before the copy
     * is attempted.
     */
    public static byte[] getBytes(byte[] src, int begin, int count) {
        if (src.length < begin + count) Log.i("TCP"," out of "+src.length+" "+begin+" "+count);
        byte[] bs = new byte[count];
        for (int i = begin, j = 0; i < begin + count; i++, j++) {
            bs[j] = src[i];
        }
        return bs;
    }

    /**
     * True when this package's process has importance 100, the value of
     * RunningAppProcessInfo.IMPORTANCE_FOREGROUND; a null process list counts as not in the
     * foreground.
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService("activity");
        String packageName = AppContext.context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == 100)
                return true;
        }
        return false;
    }


}
