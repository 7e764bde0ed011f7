/*
 * Holds the signed-in user's session and runs the account requests around it: login, token and
 * password checks, password change, push registration, version lookup and organization switching.
 * Passwords are DES-encrypted and hex-encoded before they are sent. The login reply, with the
 * encrypted password added, is cached under "logindata" and parsed by loadLoginData into the
 * public fields. loadCachedLogin uses the same parser to rebuild a session without the network.
 * validateToken, verifyPassword, changePassword and logout read token, userName or userId, so one
 * of those two paths must have run first.
 */
package zaltenix.iasst.t1.model.login;

import android.support.annotation.NonNull;
import android.util.Log;

import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.model.BaseModel;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.LocalDataStore;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.net.T1ItemsApi;
import zaltenix.iasst.t1.net.T1Response;

public class LoginModel extends BaseModel {

    public String orgCode;
    public String orgId;
    public String companyCode;

    //数据部分
    //登录用户
    public String userId;
    public String userName;
    public String token;
    /**
     * These optional fields start as empty strings, and loadLoginData reads them with empty
     * defaults, so they stay non-null when the reply omits them.
     */
    public String deptName="";
    public String orgName="";
    public String orgIdentityGroup = "";
    public String language = "";
    public String password;
    /**
     * The last login object parsed, kept alongside the fields copied out of it.
     */
    JSONObject loginData;
    /**
     * Filled by getBusinessOrg and null until its first reply.
     */
    public List<Organization> organizations;

    /**
     * Required keys are read with getString, so a missing one throws JSONException. Fields read
     * before it keep their new values and the rest keep their old ones. Optional keys are read
     * only when present.
     */
    public void loadLoginData(JSONObject loginData) throws JSONException {
        this.loginData = loginData;
        token = loginData.getString("token");
        userId = loginData.getString("userId");
        userName = loginData.getString("userName");
        orgCode = loginData.getString("");
        orgId = loginData.getString("");
        companyCode = loginData.getString("");
        if (loginData.has("deptName"))deptName = loginData.optString("deptName","");
        if (loginData.has("orgName"))orgName = loginData.optString("orgName","");
        if (loginData.has("orgIdentityGroup"))orgIdentityGroup = loginData.optString("orgIdentityGroup","");
        if (loginData.has("password")) password = loginData.getString("password");
        if (loginData.has("language")) {
            language = loginData.optString("language", "");
            language = normalizeLanguage(language);
        }
    }

    /**
     * Only "english", in any letter case, is mapped. "English" gives "en", while "zh" passes
     * through unchanged.
     */
    private String normalizeLanguage(String lang) {
        if (lang.equalsIgnoreCase("english")) return "en";
        return lang;
    }

    /**
     * Encrypts the typed password to hex text and hands it to loginEncrypted, so both entry points
     * send the same form.
     */
    public void login(String password, String username, final TaskScheduler onSuccess, final Callback2<T1Response> onFailure, final TaskScheduler onDone) {
        try {
            byte[] buffer = encryptDes(password, "");
            password = toHexString(buffer);
        } catch (Exception ignored) {
        }
        loginEncrypted(password, username, onSuccess, onFailure, onDone);
    }

    /**
     * Login with a password already encrypted, as the stored login data keeps it.
     */
    public void loginEncrypted(final String encryptedPwd, String username, final TaskScheduler onSuccess, final Callback2<T1Response> onFailure, final TaskScheduler onDone) {
        //保存加密密码
        RequestParams p = new RequestParams();
        p.put("user", username);
        p.put("encryptpsw", encryptedPwd);
        p.put("clientType", "mobile");
        p.put("appId", "");
        ApiClient.fetchToken(p, new Callback2<T1Response>() {
            @Override
            public void onResult(T1Response data) {
                try {
                    // The encrypted password is added before caching, so the cached copy keeps it
                    // in the form loginEncrypted accepts.
                    data.json.put("password",encryptedPwd);
                    // The reply is cached before it is parsed, so the stored copy is written even
                    // when loadLoginData then throws and onFailure runs.
                    LocalDataStore.put("logindata",data.json.toString());
                    loadLoginData(data.json);
                    if (onSuccess != null) onSuccess.onTick();
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (onFailure != null) {
                        data.tag = StringResources.getString(R.string.msg_login_dataerr) + e.getMessage();
                        onFailure.onResult(data);
                    }
                }
            }
        }, onFailure, onDone);
    }

    /**
     * Rebuilds the session from the cached login reply. Absent, empty or unparsable data,
     * including a missing required key, goes to onFailure.
     */
    public void loadCachedLogin(TaskScheduler onSuccess, TaskScheduler onFailure) {
        String logindatastr = LocalDataStore.get("logindata");
        if (logindatastr != null && logindatastr.length() > 0) {
            try {
                loadLoginData(new JSONObject(logindatastr));
                if (onSuccess != null) onSuccess.onTick();
            } catch (JSONException e) {
                e.printStackTrace();
                if (onFailure != null) onFailure.onTick();
            }
        } else if (onFailure != null) onFailure.onTick();
    }

    /**
     * The reply body is not read: any result the API layer passes to onResult counts as a valid
     * token, and errors reach failure through ApiClient.
     */
    public void validateToken(final TaskScheduler success, Callback2<T1Response> failure, final TaskScheduler done) {
        RequestParams p = new RequestParams();
        p.put("token", token);
        ApiClient.checkToken(p, new Callback2<T1Response>() {
            @Override
            public void onResult(T1Response data) {
                if (success != null) success.onTick();
            }
        }, failure, done);
    }

    /**
     * Drops the cached login, then asks LocalDataStore to delete by the user id as a prefix. The
     * in-memory fields keep their values.
     */
    public  void logout(){
        LocalDataStore.put("logindata",null);
        LocalDataStore.deleteByPrefix(userId);
    }

    /**
     * Encrypts the typed password the same way as login and sends it as oldPassword for the
     * current userName. Success ignores the reply body.
     */
    public void verifyPassword(String password, final TaskScheduler success, Callback2<T1Response> failure, final TaskScheduler done) {
        try {
            byte[] buffer = encryptDes(password, "");
            password = toHexString(buffer);
        } catch (Exception ignored) {
        }
        RequestParams p = new RequestParams();
        p.put("user", userName);
        p.put("oldPassword", password);
        ApiClient.checkPassword(p, new Callback2<T1Response>() {
            @Override
            public void onResult(T1Response data) {
                if (success != null) success.onTick();
            }
        }, failure, done);
    }

    /**
     * Both passwords are encrypted as at login before sending. Neither the cached "logindata" nor
     * the password field is updated here.
     */
    public void changePassword(String oldPassword, String newPassword, final TaskScheduler onSuccess, Callback2<T1Response> onFailure, final TaskScheduler onDone) {
        try {
            byte[] buffer = encryptDes(oldPassword, "");
            oldPassword = toHexString(buffer);
            buffer = encryptDes(newPassword, "");
            newPassword = toHexString(buffer);
        } catch (Exception ignored) {
        }
        RequestParams p = new RequestParams();
        p.put("user", userName);
        p.put("oldPassword", oldPassword);
        p.put("newPassword", newPassword);
        ApiClient.changePassword(p, new Callback2<T1Response>() {
            @Override
            public void onResult(T1Response data) {
                if (onSuccess != null) onSuccess.onTick();
            }
        }, onFailure, onDone);
    }

    /**
     * Caches the server's "pushUrl" under "pushurl". If the reply lacks it, the exception is
     * caught and onSuccess is not called. No failure or done callback is passed to the API.
     */
    public void fetchPushUrl(final TaskScheduler onSuccess) {
        ApiClient.fetchAppParameter(new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response data) {
                try {
                    String url = data.rawJson.getString("pushUrl");
                    LocalDataStore.put("pushurl", url);
                    if (onSuccess != null) onSuccess.onTick();
                } catch (Exception e) {
                }
            }
        }, null, null);
    }

    /**
     * The success callback goes straight to the API. Both entry points of the failure callback
     * tick onDone, which is also passed as the done callback.
     */
    public void registerPush(String pushId, Callback2<T1Response> onSuccess, final TaskScheduler onDone) {
        RequestParams params = new RequestParams();
        params.put("pushId", pushId);

        T1ItemsApi.getPushInfo(params, onSuccess, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response data) {
                if (onDone != null) onDone.onTick();
            }
            @Override
            public void onTick() {
                if (onDone != null) onDone.onTick();
            }
        }, onDone);
    }

    /**
     * DES in CBC mode with PKCS5 padding, so the output length is the UTF-8 input length rounded
     * up to the next multiple of 8. A 5-byte password gives 8 bytes, and an 8-byte one gives 16.
     */
    public static byte[] encryptDes(String input, String des3key) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        DESKeySpec spec = new DESKeySpec(des3key.getBytes("UTF-8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

        SecretKey key = keyFactory.generateSecret(spec);
        IvParameterSpec ivSpec = new IvParameterSpec("".getBytes("UTF-8"));
        cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);

        byte[] result = cipher.doFinal(input.getBytes("UTF-8"));
        return result;

    }

    /**
     * Masking with 0xFF stops negative bytes from sign-extending, and single digits get a leading
     * zero. Each byte therefore gives exactly two lowercase hex characters: byte -1 becomes "ff"
     * and byte 5 becomes "05".
     */
    public static String toHexString(byte[] in) {

        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < in.length; i++) {
            String hex = Integer.toHexString(0xFF & in[i]);
            if (hex.length() < 2) hex = "0" + hex;
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * Inner class built from one business organization entry. Missing keys leave empty strings.
     */
    public class Organization {
        public String code = "";
        public String title = "";

        public Organization(JSONObject jsonObject) {
            this.code = jsonObject.optString("", "");
            this.title = jsonObject.optString("title", "");
        }
    }

    /**
     * Version lookup with no callbacks; only the side effect on ApiClient.timeoutMillis remains.
     */
    public static void checkVersion() {
        fetchVersion(null , null);
    }

    /**
     * Picks one server version string and sets ApiClient.timeoutMillis from its first four digits
     * once the dots are removed.
     */
    public static void fetchVersion(final TaskScheduler onSuccess, final TaskScheduler onFailure) {
        ApiClient.fetchVersion(new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response data) {
                if (data.jsonArray != null) {
                    try {
                        // The first pass scans from the end for a 16-character version.
                        // "10.25.30.1234567" loses its dots to "1025301234567", and "1025" becomes
                        // 1025.
                        for (int i = data.jsonArray.length() - 1; i >= 0; i--) {
                            JSONObject version = data.jsonArray.getJSONObject(i);
                            String str = version.getString("version");
                            Log.i("", "T1 Version str = " + str);
                            if (str.length() == 16) {
                                ApiClient.timeoutMillis = Integer.parseInt(str.replace(".", "").substring(0, 4));
                                Log.i("", "T1 Version = " + ApiClient.timeoutMillis);
                                if (onSuccess != null) onSuccess.onTick();
                                return;
                            }
                        }
                        Log.i("", "GetVersion second round");
                        for (int j = 0; j < data.jsonArray.length(); j++) {
                            JSONObject version = data.jsonArray.getJSONObject(j);
                            String str = version.getString("version");
                            Log.i("", "T1 Version str = " + str);
                            if (str.length() == 8) {
                                ApiClient.timeoutMillis = Integer.parseInt(str.replace(".", "").replace("", "").substring(0, 4));
                                Log.i("", "T1 Version = " + ApiClient.timeoutMillis);
                                if (onSuccess != null) onSuccess.onTick();
                                return;
                            }
                        }
                    } catch (Exception e) {
                        // A malformed entry, a version with fewer than four digits or a
                        // non-numeric prefix ends both scans and falls through to onFailure.
                        e.printStackTrace();
                        Log.i("Error", "T1LoginModel GetVersion json error: " + e.getMessage());
                    }
                }
                // Reached when the reply has no array or when no entry of either length matches.
                if (onFailure != null) onFailure.onTick();
            }
        }, new Callback2<T1Response>() {
            // Both failure entry points map to onFailure, which is also passed as the done
            // callback.
            @Override
            public void onResult(@NonNull T1Response data) {
                if (onFailure != null) onFailure.onTick();
            }

            @Override
            public void onTick() {
                if (onFailure != null) onFailure.onTick();
            }
        }, onFailure);
    }

    /**
     * Rebuilds organizations on each reply. Entries parsed before a bad one are kept, and
     * onSuccess runs even when the reply has no list or parsing stopped early.
     */
    public void getBusinessOrg(final TaskScheduler onSuccess){
        ApiClient.getBusinessOrg(new Callback2<T1Response>() {
            @Override
            public void onResult(T1Response data) {
                // Cleared rather than replaced when it already exists, so references to the list
                // held elsewhere see the new contents.
                if (organizations==null) organizations = new ArrayList<>(); else organizations.clear();
                if(data.rawJson!=null && data.rawJson.has("businessOrganization")){
                    try {
                        JSONArray jsonArray = data.rawJson.getJSONArray("businessOrganization");
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Organization organization = new Organization(jsonObject);
                            organizations.add(organization);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(onSuccess != null)onSuccess.onTick();
            }
        },null,null);
    }

    public void switchOrganization(String orgId,final TaskScheduler onSuccess,final TaskScheduler onDone){
        RequestParams params = new RequestParams();
        params.put("organizationId", orgId);

        ApiClient.changeBusinessOrg(params, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response data) {
                // onSuccess runs before orgIdentityGroup and the cache are updated, so it still
                // sees the previous values.
                if (onSuccess != null) onSuccess.onTick();
                try {
                    if(data.rawJson!=null && data.rawJson.has("identityGroup"))
                        orgIdentityGroup = data.rawJson.optString("identityGroup","");
                    // Rewrites the cached login reply with the current orgName and the new
                    // identity group, so loadCachedLogin restores these values later.
                    String logindatastr = LocalDataStore.get("logindata");
                    JSONObject jsonObject = new JSONObject(logindatastr);
                    jsonObject.put("orgName",orgName);
                    jsonObject.put("orgIdentityGroup",orgIdentityGroup);
                    LocalDataStore.put("logindata",jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Callback2<T1Response>() {
            @Override
            public void onResult(@NonNull T1Response data) {
                // Either failure entry point ends in onDone, which is also passed as the done
                // callback.
                if (onDone != null) onDone.onTick();
            }

            @Override
            public void onTick() {
                if (onDone != null) onDone.onTick();
            }
        }, onDone);
    }
}
