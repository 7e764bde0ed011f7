/*
 * Exercises launch and login against the local server. A launch with a server URL gives the static
 * login screen, and a launch with null gives the screen that asks for a company code. Each test
 * enters credentials with TestSupport.logIn, then reads toasts, the visibility of the progress and
 * button views, ApiClient.token and the stored login data. The token and base URL are static
 * ApiClient fields. Setting baseUrl or expiring tokens therefore affects every later call in the
 * same test.
 */
package zaltenix.iasst.t1.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import zaltenix.iasst.TestSupport;
import zaltenix.iasst.common.LocalDataStore;
import zaltenix.iasst.server.LocalServer;
import zaltenix.iasst.t1.launch.IndexController;
import zaltenix.iasst.t1.model.login.LoginModel;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.view.Login.T1LoginView;
import zaltenix.iasst.t1.view.Login.T1StaticLoginView;

/** The start and login, from the launcher against the local server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    final LocalServer server = TestSupport.server();

    /**
     * Launches against serverUrl and returns the login screen once it is on top; passing null
     * gives the non-static variant.
     */
    T1LoginView loginScreen(String serverUrl) {
        TestSupport.launch(serverUrl);
        TestSupport.waitFor("login screen", () -> TestSupport.screen() instanceof T1LoginView);
        return (T1LoginView) TestSupport.screen();
    }

    @Test
    public void loginScreenShowsAndUserLogsIn() throws Exception {
        T1LoginView view = loginScreen(server.url());
        assertTrue(view instanceof T1StaticLoginView);
        assertTrue(TestSupport.texts().containsAll(Arrays.asList("用户名", "密码", "登录")));
        // With a fixed server URL, no company field is shown.
        assertFalse(TestSupport.shows("企业号"));

        TestSupport.logIn("zhangsan", "123456");
        // Success means a screen class whose name contains IndexView was opened. After settling,
        // the model's userId must equal the server's user and the stored login data must contain
        // the token.
        TestSupport.waitFor("index", () -> TestSupport.opened.stream().anyMatch(c -> c.getSimpleName().contains("IndexView")));
        TestSupport.settle();
        assertEquals(server.user("zhangsan").getString("userId"), ((LoginModel) T1LoginController.instance.model).userId);
        assertTrue(LocalDataStore.get("logindata").contains(ApiClient.token));
        assertTrue(view.isFinishing());
    }

    @Test
    public void emptyUserNameWrongPasswordAndFailedRequestGiveTheirMessages() {
        TestSupport.launch(server.url());
        // The toast is read at once, without a wait, so the empty-name refusal has to happen
        // synchronously on the click.
        TestSupport.logIn("", "123456");
        assertEquals("请输入用户名", TestSupport.toast());

        TestSupport.launch(server.url());
        T1LoginView wrong = TestSupport.logIn("zhangsan", "wrong");
        // The progress view going GONE marks the end of the request; only then is the toast final.
        TestSupport.waitFor("refusal", () -> wrong.loginProgress.getVisibility() == View.GONE);
        assertEquals("用户名或密码错误", TestSupport.toast());
        assertNull(ApiClient.token);

        // an HTTP failure (a path the server answers with 404) reaches the failure hook: message,
        // and the button comes back
        loginScreen(server.url());
        // From here on, every request goes to a path the server does not serve.
        ApiClient.baseUrl = server.url() + "/update/Release";
        T1LoginView failed = TestSupport.logIn("zhangsan", "123456");
        TestSupport.waitFor("failure", () -> failed.loginProgress.getVisibility() == View.GONE);
        assertEquals("网络异常，请重试", TestSupport.toast());
        // The button text must be visible again so the user can retry.
        assertEquals(View.VISIBLE, failed.loginButtonText.getVisibility());
    }

    @Test
    public void restartUsesStoredSessionAndExpiredTokenLogsInAgain() {
        TestSupport.logInToIndex("zhangsan", "123456");
        String token = ApiClient.token;

        TestSupport.launch(server.url());
        // With a stored session, the launch must reach the index with tokenValid set, never open
        // the static login screen and keep the same token.
        TestSupport.waitFor("token checked", () -> IndexController.instance != null && IndexController.instance.tokenValid);
        assertFalse(TestSupport.opened.contains(T1StaticLoginView.class));
        assertEquals(token, ApiClient.token);
        TestSupport.settle();

        // the index checks the token again (as on coming back to the front): a new login
        server.expireTokens("U001");
        // tokenValid is cleared by hand, so the wait can only pass once checkToken sets it again
        // with a token that differs from the old one.
        IndexController.instance.tokenValid = false;
        IndexController.instance.checkToken();
        TestSupport.waitFor("new token", () -> IndexController.instance.tokenValid && !token.equals(ApiClient.token));
        assertFalse(TestSupport.opened.contains(T1StaticLoginView.class));

        // a restart on an expired session asks to log in again
        server.expireTokens("U001");
        // The same expiry on a fresh launch ends on the static login screen with a toast instead
        // of a silent re-login.
        TestSupport.launch(server.url());
        TestSupport.waitFor("login screen", () -> TestSupport.screen() instanceof T1StaticLoginView);
        assertEquals("登录已失效，请重新登录", TestSupport.toast());
    }

    @Test
    public void passwordChangeNeedsTheRightOldPassword() throws Exception {
        TestSupport.logInToIndex("lisi", "654321");
        String token = ApiClient.token;
        // A wrong old password must leave the server's stored password unchanged.
        T1LoginController.instance.changePassword("bad", "abc123");
        TestSupport.waitFor("refusal", () -> "原密码错误".equals(TestSupport.toast()));
        assertEquals("654321", server.user("lisi").getString("password"));

        T1LoginController.instance.changePassword("654321", "abc123");
        TestSupport.waitFor("change", () -> "修改密码成功".equals(TestSupport.toast()));
        assertEquals("abc123", server.user("lisi").getString("password"));
        // the app logs in again with the new password
        TestSupport.waitFor("new token", () -> ApiClient.token != null && !ApiClient.token.equals(token));
    }

    @Test
    public void companyCodeClientEndsInItsRefusal() {
        // With a null URL the client asks for a company code first; the company lookup for "demo"
        // is refused, so the login ends with a toast and no token.
        T1LoginView view = loginScreen(null);
        assertFalse(view instanceof T1StaticLoginView);
        assertTrue(TestSupport.shows("企业号"));
        view.companyText.setText("demo");
        TestSupport.logIn("zhangsan", "123456");
        TestSupport.waitFor("refusal", () -> view.loginProgress.getVisibility() == View.GONE);
        assertEquals("获取企业信息失败", TestSupport.toast());
        assertNull(ApiClient.token);
    }
}
