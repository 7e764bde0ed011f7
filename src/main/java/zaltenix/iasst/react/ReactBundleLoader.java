/*
 * Downloads, unpacks and assembles a JavaScript bundle from a base part and a business part, and
 * fetches a language bundle, caching results in app-private files and LocalDataStore. init must
 * run first: it sets the bundle directory and every file path the other methods use, which stay
 * empty strings until then. getBundle asks IdeApi for updates using the stored base version and
 * business timestamp. Each non-empty Base64 part is decoded to a zip, extracted into the bundle
 * directory and copied up out of its subfolder, then the base and index files are joined into
 * bundlePath. getLanguageBundle follows the same request pattern and falls back to the cached
 * language JSON.
 */
package zaltenix.iasst.react;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONObject;

import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.LocalDataStore;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.base.device.NetworkReceiver;
import zaltenix.iasst.receiver.ErrorReporter;
import zaltenix.iasst.t1.net.IdeApi;
import zaltenix.iasst.t1.net.T1Response;

public class ReactBundleLoader {
    /**
     * Set by init, and all derived from bundleDir. Before init runs, every method here works with
     * empty paths.
     */
    private static String baseZipPath = "";
    private static String bussiZipPath = "";
    private static String bundleDir = "";
    private static String baseBundlePath = "";
    private static String indexBundlePath = "";
    /**
     * Path of the joined bundle that getBundle writes. errorCallback checks whether this file
     * exists to decide if an older bundle can still be used.
     */
    public static String bundlePath = "";
    /**
     * Set true when getBundle starts. It is cleared before the success callback runs, or inside
     * the two wrapped callbacks.
     */
    static boolean loadingBundle = false;
    /**
     * Cleared by the first getBundle call and never set back to true in this class.
     */
    static boolean firstRun = true; //app第一次进入react混合页时

    public static void init(Application app) {
        Log.i("js", "#REACT: Init");

        // bundleDir ends with "/", so the suffixes below and in getBundle can be appended to it
        // directly.
        bundleDir = app.getFilesDir().getAbsolutePath() + "/bundle/";
        File bundleDirFile = new File(bundleDir);
        if (!bundleDirFile.exists()) {
            Log.i("js", "#REACT: Init create Directory unZipPath");
            bundleDirFile.mkdirs();
        }

        baseZipPath = bundleDir + "baseBundle.zip";//JS基础库
        bussiZipPath = bundleDir + "bussiBundle.zip";//JS业务代码库
        baseBundlePath = bundleDir + "base.jsbundle";//JS基础包
        indexBundlePath = bundleDir + "index.android.bundle";//业务Main文件包
        // The two bundle files are expected to come out of the extracted zips. bundlePath is only
        // ever produced by concatBundles.
        bundlePath = bundleDir + "index.bundle";//合并包

        // On API levels below 24, no receiver is registered here.
        if (Build.VERSION.SDK_INT >= 24) {
            //Android7.0以上动态注册网络变化广播接收器
            registerNetworkReceiver(app.getApplicationContext());
        }
    }

    private static void registerNetworkReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The receiver is registered on the application context, and this class never unregisters
        // it.
        context.registerReceiver(new NetworkReceiver(), filter);
    }

    public static void getBundle(
            final TaskScheduler oldVersionCallback,
            final TaskScheduler fallbackCallback,
            final TaskScheduler successCallback) {
        Log.i("js", "#REACT: GetBundle");

        loadingBundle = true;
        if (firstRun)
            firstRun = false;

        // Each wrapper clears loadingBundle before handing off to the caller's callback, and it
        // accepts a null caller callback.
        final TaskScheduler oldVersionWrapped = new TaskScheduler() {
            @Override
            public void onTick() {
                loadingBundle = false;
                if (oldVersionCallback != null)
                    oldVersionCallback.onTick();
            }
        };

        final TaskScheduler fallbackWrapped = new TaskScheduler() {
            @Override
            public void onTick() {
                loadingBundle = false;
                if (fallbackCallback != null)
                    fallbackCallback.onTick();
            }
        };

        //Get Bundle出错
        final Callback2<Boolean> errorCallback = new Callback2<Boolean>() {
            @Override
            public void onResult(@NonNull Boolean onevent) {
                // Passing true happens only in the failure handler, when errorCode is "1002".
                // Every success-path failure passes false, so it takes the fallback even if an
                // older index.bundle exists.
                if (new File(bundlePath).exists() && onevent) {
                    Log.i("js", "#REACT: GetBundle error callback, has old file && noUpdate");
                    if (oldVersionWrapped != null) {// OldVersion
                        oldVersionWrapped.onTick();
                    }
                } else {
                    Log.i("js", "#REACT: GetBundle error callback, no file");
                    if (fallbackWrapped != null) {// Fallback
                        fallbackWrapped.onTick();
                    }
                    ErrorReporter.reportLog("进入旧版页面", "GetBundle errorCallback 本地没有JS包 执行ecb", "React.java line96");
                }
            }
        };

        // Takes a success handler, a failure handler that has both onResult and onTick, and a
        // timeout handler. All three end in either a callback or errorCallback.
        IdeApi.getCompilePages(
                LocalDataStore.get("Bundle_Base_Version"),
                LocalDataStore.get("Bundle_Bussi_Timestamp"),
                new Callback2<T1Response>() {//Get Bundle成功
                    @Override
                    public void onResult(@NonNull T1Response data) {
                        if (data.rawJson != null) {
                            Log.i("js", "#REACT: GetBundle success");

                            JSONObject response = data.rawJson;
                            // A missing key yields "". The branches below treat an empty string as
                            // no update for that part.
                            String base64Base = response.optString("androidbase", "");
                            String base64Bussi = response.optString("androidbussiness", "");
                            String new_Bundle_Base_Version = response.optString("baseversion", "");
                            String new_Bundle_Bussi_Timestamp = response.optString("bussinessversion", "");

                            // Lengths count Base64 characters and use integer division. For
                            // example, a 3000-character string logs as 2K.
                            Log.i("js", String.format("#REACT: GetBundle success baseStr.len=%dK, bussiStr.len=%dK, version=%s, timestamp=%s",
                                    base64Base.length() / 1024, base64Bussi.length() / 1024, new_Bundle_Base_Version, new_Bundle_Bussi_Timestamp));

                            boolean baseOK, bussiOK;

                            //JS基础库
                            if (!base64Base.isEmpty()) {
                                // The && chain short-circuits, so a failed decode skips unzip and
                                // copy. The zip must hold a "base" folder, whose files are copied
                                // up so that base.jsbundle lands at baseBundlePath.
                                baseOK = convertBase64ToFile(base64Base, baseZipPath)
                                        && unzip(baseZipPath)
                                        && copyFolder(bundleDir + "base", bundleDir);//将解压的文件从base目录中拷贝出来
                            } else {
                                // No new base part means the base files already on disk are
                                // reused.
                                baseOK = true;
                            }

                            //JS业务代码库
                            if (!base64Bussi.isEmpty()) {
                                // The business zip must hold a "bussiness" folder, which supplies
                                // index.android.bundle.
                                bussiOK = convertBase64ToFile(base64Bussi, bussiZipPath)
                                        && unzip(bussiZipPath)
                                        && copyFolder(bundleDir + "bussiness", bundleDir);//将解压的文件从bussiness目录中拷贝出来
                            } else {
                                bussiOK = true;
                            }

                            //Base + Bussiness => Full bundle
                            if (baseOK && bussiOK && concatBundles(baseBundlePath, indexBundlePath, bundlePath)) {
                                Log.i("js", "#REACT: GetBundle success success");
                                // The version keys are stored only after the join succeeds. After
                                // a failed update the old keys stay, so the next request asks
                                // again from the old versions.
                                LocalDataStore.put("Bundle_Base_Version", new_Bundle_Base_Version);
                                LocalDataStore.put("Bundle_Bussi_Timestamp", new_Bundle_Bussi_Timestamp);
                                // With no success callback, control goes to the old-version
                                // wrapper instead, which still clears loadingBundle.
                                if (successCallback != null) {
                                    loadingBundle = false;
                                    successCallback.onTick();
                                } else if (oldVersionWrapped != null) {
                                    oldVersionWrapped.onTick();
                                }

                            } else {
                                Log.i("js", "#REACT: GetBundle success error");

                                // Passing false forces the fallback, even though a previously
                                // built bundle may exist.
                                errorCallback.onResult(false);
                                ErrorReporter.reportLog("进入旧版页面", "GetBundle scb data.data=null或处理JS包数据出错", "React.java line146");
                            }
                        } else {
                            Log.i("js", "#REACT: GetBundle success error");

                            errorCallback.onResult(false);
                            ErrorReporter.reportLog("进入旧版页面", "GetBundle scb data.data=null或处理JS包数据出错", "React.java line146");
                        }
                    }
                }, new Callback2<T1Response>() {//Get Bundle失败
                    @Override
                    public void onResult(@NonNull T1Response data) {
                        Log.i("js", "#REACT: GetBundle error: " + data.tag);

                        // errorCode must be non-null here, since equals is called on it. Only
                        // "1002" lets an existing bundle be reused; any other code leads to the
                        // fallback.
                        errorCallback.onResult(data.errorCode.equals("1002"));
                        ErrorReporter.reportLog("进入旧版页面", "GetBundle ecb err:" + data.tag, "React.java line154");
                    }

                    @Override
                    public void onTick() {
                        Log.i("js", "#REACT: GetBundle error");

                        errorCallback.onResult(false);
                        ErrorReporter.reportLog("进入旧版页面", "GetBundle ecb", "React.java line161");
                    }
                }, new TaskScheduler() {
                    @Override
                    public void onTick() {
                        // A timeout is handled like a generic failure: it passes false and goes to
                        // the fallback.
                        Log.i("js", "#REACT: GetBundle timeout");

                        errorCallback.onResult(false);
                        ErrorReporter.reportLog("进入旧版页面", "GetBundle timeout", "React.java line168");
                    }
                });
    }

    /**
     * Decodes the whole string in memory and writes it in one call, replacing any earlier zip at
     * that path. Returns false only if an IOException is caught.
     */
    private static boolean convertBase64ToFile(String base64, String zipPath) {
        Log.i("js", "#REACT: ConvertBase64ToFile");

        boolean result = false;

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(zipPath));
            fos.write(Base64.decode(base64, Base64.DEFAULT));
            fos.close();

            result = true;
        } catch (IOException e) {
            Log.i("js", "#REACT: ConvertBase64ToFile catch error: " + e.getMessage());

            e.printStackTrace();
        }
        return result;
    }

    /**
     * Extracts every entry of the zip into bundleDir, overwriting files with the same name.
     * Returns true only when all entries were written.
     */
    private static boolean unzip(String zipPath) {
        Log.i("js", "#REACT: UnZip");

        boolean result = false;
        File zipFile = new File(zipPath);

        if (!zipFile.exists()) {
            Log.i("js", "#REACT: UnZip error: not find zipFile");
        } else {
            try {
                ZipFile zip = new ZipFile(zipFile);
                for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                    ZipEntry entry = entries.nextElement();
                    if (entry.isDirectory()) {
                        String dirstr = entry.getName();
                        // Reinterprets the ISO-8859-1 bytes of the name as GB2312, the same
                        // conversion applied to file paths below.
                        dirstr = new String(dirstr.getBytes("8859_1"), "GB2312");
                        new File(dirstr).mkdir();
                        continue;
                    }
                    String outPath = (bundleDir + File.separator + entry.getName());
                    // 判断路径是否存在,不存在则创建文件路径
                    outPath = new String(outPath.getBytes("8859_1"), "GB2312");
                    File file = new File(outPath);
                    // An entry such as "../x" that resolves outside bundleDir throws. The whole
                    // extraction then returns false, and entries written before it stay on disk.
                    if (!isInsideBundleDir(file)) {
                        throw new ZipException("Entry outside of bundle directory: " + entry.getName());
                    }
                    InputStream in = zip.getInputStream(entry);
                    if (!file.exists()) {
                        // Parent folders are created here because directory entries may be absent
                        // or may come after the files inside them.
                        File fileParent = file.getParentFile();
                        if (!fileParent.exists()) {
                            fileParent.mkdirs();
                        }
                        file.createNewFile();
                    }
                    OutputStream out = new FileOutputStream(file);
                    // Each entry is copied through a 1 MiB buffer, and the loop ends once read
                    // returns zero or -1.
                    byte[] buff = new byte[1024 * 1024];
                    int len;
                    while ((len = in.read(buff)) > 0) {
                        out.write(buff, 0, len);
                    }
                    in.close();
                    out.close();
                }
                result = true;
            } catch (ZipException e) {
                e.printStackTrace();
                Log.i("js", "#REACT: UnZip catch error: " + e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("js", "#REACT: UnZip catch error: " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Canonical paths resolve ".." segments and links before the comparison. The trailing
     * separator keeps a sibling from matching the prefix: with base ".../bundle", the target
     * ".../bundleX/a" fails because it does not start with ".../bundle/".
     */
    private static boolean isInsideBundleDir(File file) throws IOException {
        String base = new File(bundleDir).getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    /**
     * Recursively copies the contents of oldPath into newPath, overwriting existing files and
     * leaving the source in place. Returns false on any exception or on a failed subfolder copy.
     */
    private static boolean copyFolder(String oldPath, String newPath) {
        Log.i("js", "#REACT: CopyFolder");

        boolean result = false;
        try {
            (new File(newPath)).mkdirs(); //如果文件夹不存在 则建立新文件夹
            File oldDir = new File(oldPath);
            // If the expected subfolder was not in the zip, list() returns null. The loop then
            // throws, and the catch returns false.
            String[] file = oldDir.list();
            File temp = null;
            for (int i = 0; i < file.length; i++) {
                if (oldPath.endsWith(File.separator)) {
                    temp = new File(oldPath + file[i]);
                } else {
                    temp = new File(oldPath + File.separator + file[i]);
                }

                if (temp.isFile()) {
                    FileInputStream input = new FileInputStream(temp);
                    FileOutputStream output = new FileOutputStream(newPath + "/" + (temp.getName()).toString());
                    byte[] b = new byte[1024 * 5];
                    int len;
                    while ((len = input.read(b)) != -1) {
                        output.write(b, 0, len);
                    }
                    output.flush();
                    output.close();
                    input.close();
                }
                if (temp.isDirectory()) {//如果是子文件夹
                    // Returning early keeps result false, but files copied before this point
                    // remain in newPath.
                    if (!copyFolder(oldPath + "/" + file[i], newPath + "/" + file[i])) {
                        return result;
                    }
                }
            }
            result = true;
        } catch (Exception e) {
            Log.i("js", "#REACT: CopyFolder catch error: " + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Writes the base bytes followed by the index bytes into the output file. Both inputs must
     * exist, or the method returns false and writes nothing.
     */
    private static boolean concatBundles(String baseBundlePath, String indexBundlePath, String outputBundlePath) {
        Log.i("js", "#REACT: ConcatBundles");

        boolean result = false;
        try {
            File baseFile = new File(baseBundlePath);
            if (!baseFile.exists()) {
                Log.i("js", "#REACT: ConcatBundles error: not find baseBundle");
            } else {
                InputStream inputStream = new FileInputStream(baseFile);
                // available() is used as the file size, and each file is read into memory in a
                // single read call.
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                inputStream.close();

                File indexFile = new File(indexBundlePath);
                if (!indexFile.exists()) {
                    Log.i("js", "#REACT: ConcatBundles error: not find bussiBundle");
                } else {
                    InputStream newinputStream = new FileInputStream(indexFile);
                    int newsize = newinputStream.available();
                    byte[] newbuffer = new byte[newsize];
                    newinputStream.read(newbuffer);
                    newinputStream.close();

                    // For example, a 700-byte base and a 300-byte index produce a 1000-byte
                    // output, with the index starting at offset 700.
                    byte[] rbuffer = new byte[(size + newsize)];
                    System.arraycopy(buffer, 0, rbuffer, 0, size);
                    System.arraycopy(newbuffer, 0, rbuffer, size, newsize);

                    FileOutputStream output = new FileOutputStream(new File(outputBundlePath));
                    output.write(rbuffer, 0, size + newsize);
                    output.flush();
                    output.close();

                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("js", "#REACT: ConcatBundles catch error: " + e.getMessage());
        }
        return result;
    }

    /**
     * Requests a language bundle for the stored business timestamp and current language. The
     * callback gets the response JSON as a string, the cached copy, or "".
     */
    public static void getLanguageBundle(final Callback2<String> callback) {
        Log.i("js", "#REACT: GetLanguageBundle");

        // Shared by every failure path. It returns the cached Language_Bundle string if one
        // exists, otherwise "".
        final TaskScheduler fallback = new TaskScheduler() {
            @Override
            public void onTick() {
                String localLanguageBundle = LocalDataStore.get("Language_Bundle");
                if (localLanguageBundle != null) {
                    Log.i("js", "#REACT: GetLanguageBundle error callback, has local");

                    if (callback != null)
                        callback.onResult(localLanguageBundle);
                } else {
                    Log.i("js", "#REACT: GetLanguageBundle error callback, no local");

                    if (callback != null)
                        callback.onResult("");
                }
            }
        };

        IdeApi.getAppLanguage(
                LocalDataStore.get("Bundle_Bussi_Timestamp"),
                LocalDataStore.get("Current_Language"),
                new Callback2<T1Response>() {
                    @Override
                    public void onResult(@NonNull T1Response data) {
                        if (data.rawJson != null) {
                            // On success the language id is stored even if it is "". It becomes
                            // the Current_Language value sent with the next request.
                            Log.i("js", "#REACT: GetLanguageBundle success");
                            //只要请求成功，都需要设置当前语言包timestamp版本号
                            LocalDataStore.put(
                                    "Current_Language",
                                    data.rawJson.optString("language", "")//当前语言timestampId
                            );
                            // The entire response JSON is cached, so the fallback can replay it
                            // when a later request fails.
                            String bundleStr = data.rawJson.toString();
                            LocalDataStore.put("Language_Bundle", bundleStr);
                            if (callback != null)
                                callback.onResult(bundleStr);
                        } else {
                            Log.i("js", "#REACT: GetLanguageBundle success error");
                            fallback.onTick();
                        }
                    }
                }, new Callback2<T1Response>() {
                    @Override
                    public void onResult(@NonNull T1Response data) {
                        Log.i("js", "#REACT: GetLanguageBundle error: " + data.tag + ", errorCode: " + data.errorCode);

                        // For errorCode "1004", the callback gets "" directly without checking the
                        // cache. Every other code goes through the fallback.
                        if (data.errorCode.equalsIgnoreCase("1004")) {//无需翻译
                            Log.i("js", "#REACT: GetLanguageBundle error, no need to translate");
                            if (callback != null)
                                callback.onResult("");
                        } else {
                            fallback.onTick();
                        }
                    }

                    @Override
                    public void onTick() {
                        Log.i("js", "#REACT: GetLanguageBundle error");
                        // A failure without response data uses the cached bundle if there is one.
                        fallback.onTick();
                    }
                }, new TaskScheduler() {
                    @Override
                    public void onTick() {
                        Log.i("js", "#REACT: GetLanguageBundle timeout");
                        // A timeout is treated like any other failure and falls back to the cache.
                        fallback.onTick();
                    }
                });
    }
}
