package zaltenix.iasst.receiver;

import android.app.Activity;
import android.os.Bundle;

import com.zaltenix.api.T1API;
import com.zaltenix.api.T1Client;
import com.zaltenix.api.T1StaticClient;

/**
 * Launcher: starts the app as a host would, with a fixed server when one is set (intent extra
 * "serverUrl", else the string server_url), otherwise with the company-code login.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        T1API.Init(this, getApplication());
        String url = getIntent().getStringExtra("serverUrl");
        if (url == null) url = getString(R.string.server_url);
        // A non-empty url, from the extra or else the string, starts the fixed-server client.
        if (url.length() > 0)
            T1StaticClient.GetInstance(url).Start(this);
        else
            T1Client.GetInstance().Start(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results always go to T1Client, even when T1StaticClient was started.
        T1Client.GetInstance().PermissionResultCallback(requestCode, permissions, grantResults);
    }
}
