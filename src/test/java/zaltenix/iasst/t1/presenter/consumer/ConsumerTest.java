/*
 * Walks the consumer screens in a single test: login with a wrong and then the right password, the
 * login reappearing after the token expires, registration, a forgotten-password code and reset,
 * and a final model login with the new password. Fields and buttons are reached by view tags
 * through type and tap. Each step waits for a toast or for the next screen class through
 * TestSupport.screen. The host is launched to its own login screen first, and a callback set on
 * CallbackHolder records that the consumer login reported back.
 */
package zaltenix.iasst.t1.presenter.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.zaltenix.api.CallbackHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zaltenix.iasst.TestSupport;
import zaltenix.iasst.base.list.BaseActivity;
import zaltenix.iasst.common.LocalDataStore;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.server.LocalServer;
import zaltenix.iasst.t1.model.consumer.ConsumerLoginModel;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.view.Consumer.T1CForgetPWDView;
import zaltenix.iasst.t1.view.Consumer.T1CLoginView;
import zaltenix.iasst.t1.view.Consumer.T1CRegisterView;
import zaltenix.iasst.t1.view.Consumer.T1CResetPWDView;
import zaltenix.iasst.t1.view.Login.T1LoginView;

/** The consumer screens: log in, register, send and check a code, reset the password. */
@RunWith(RobolectricTestRunner.class)
public class ConsumerTest {
    final LocalServer server = TestSupport.server();

    /**
     * The view with this tag under the screen's root view must be an EditText.
     */
    static void type(BaseActivity view, String tag, String text) {
        ((EditText) view.rootView.findViewWithTag(tag)).setText(text);
    }

    static void tap(BaseActivity view, String tag) {
        view.rootView.findViewWithTag(tag).performClick();
    }

    /**
     * Waits until the latest toast equals the given text.
     */
    static void toast(String text) {
        TestSupport.waitFor(text, () -> text.equals(TestSupport.toast()));
    }

    @Test
    public void consumerLogsInRegistersAndResetsItsPassword() throws Exception {
        TestSupport.launch(server.url());
        TestSupport.waitFor("app login", () -> TestSupport.screen() instanceof T1LoginView);
        boolean[] told = {false};
        // The callback sets the flag; the successful consumer login below must call it.
        CallbackHolder.instance.setCallback(() -> told[0] = true);

        new LoginPresenter().startSession();
        T1CLoginView login = TestSupport.screen(T1CLoginView.class, v -> true);
        type(login, "1000", "wangwu");
        type(login, "2100", "bad");
        tap(login, "3000");
        toast("用户名或密码错误");
        type(login, "2100", "abc123");
        tap(login, "3000");
        TestSupport.waitFor("host told", () -> told[0]);
        assertTrue(login.isFinishing());
        // After login, the server URL is stored under t1url.
        assertEquals(server.url(), LocalDataStore.get("t1url"));

        // an expired consumer token brings the consumer login back, its name filled in
        server.expireToken(ApiClient.token);
        // Calling fetchDelayTime with null arguments after the expiry must open a new consumer
        // login with the account's display name filled in.
        ApiClient.fetchDelayTime(null, null, null);
        // The predicate skips the first login screen, so only a newly opened one matches.
        T1CLoginView again = TestSupport.screen(T1CLoginView.class, v -> v != login);
        assertEquals("王五", ((TextView) again.rootView.findViewWithTag("1000")).getText().toString());

        // the register link registers; a confirmation that differs is refused first
        tap(again, "4100");
        T1CRegisterView register = TestSupport.screen(T1CRegisterView.class, v -> true);
        type(register, "1000", "zhaoliu");
        type(register, "2100", "pw1");
        type(register, "3000", "pw2");
        tap(register, "4000");
        toast("两次输入的密码不一致");
        type(register, "3000", "pw1");
        tap(register, "4000");
        toast("注册成功");
        // Registering finishes both the register screen and the login screen beneath it.
        assertTrue(register.isFinishing() && again.isFinishing());

        // forgotten password: a code to the account's e-mail, checked, then the new password
        LoginPresenter.instance.startSession();
        T1CLoginView third = TestSupport.screen(T1CLoginView.class, v -> v != again);
        tap(third, "4200");
        T1CForgetPWDView forget = TestSupport.screen(T1CForgetPWDView.class, v -> true);
        type(forget, "1000", "wangwu");
        type(forget, "2100", "wangwu@mail.example");
        tap(forget, "2200");
        toast("验证码已发送");
        // "0" is a wrong code; the right one is then read from the server with server.code.
        type(forget, "3000", "0");
        tap(forget, "4000");
        toast("验证码错误");
        type(forget, "3000", server.code("wangwu"));
        tap(forget, "4000");
        T1CResetPWDView reset = TestSupport.screen(T1CResetPWDView.class, v -> true);
        type(reset, "1100", "newpw");
        tap(reset, "2000");
        toast("重置密码成功");
        assertTrue(reset.isFinishing());

        boolean[] in = {false};
        // Logging in through the model with the new password shows the reset changed the server's
        // password; only the first scheduler's onTick is watched.
        new ConsumerLoginModel().login("newpw", "wangwu", new TaskScheduler() {
            @Override
            public void onTick() {
                in[0] = true;
            }
        }, null, null);
        TestSupport.waitFor("login with the new password", () -> in[0]);
    }
}
