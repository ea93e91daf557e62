/*
 * Runs the app's account flows under Robolectric against a test server reached through AppDriver:
 * WeChat login, phone login, the Mine header, logout, expired sessions and the phone form's
 * checks. Each test launches MainActivity and clicks through real views. It then checks both the
 * screen text and the token and uid that PreferenceUtils holds. An expired session is staged by
 * storing a token the server never issued before launch, so the first signed request is rejected.
 * The @After hook waits for server calls still in flight before the next test starts.
 */
package com.zenleren.interestingsale.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;
import com.zenleren.interestingsale.AppDriver;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.activity.MainActivity;
import com.zenleren.interestingsale.activity.PhoneLoginActivity;
import com.zenleren.interestingsale.activity.ProductDetailActivity;
import com.zenleren.interestingsale.activity.WXLoginActivity;
import com.zenleren.interestingsale.activity.WinCountActivity;
import com.zenleren.interestingsale.util.AppConfig;
import com.zenleren.interestingsale.util.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J2-J6: WeChat and phone login, logout, an expired session, the Mine header; then the login rules. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Phone number of the account whose Mine header shows 趣友小明 with 12 PK chances.
     */
    private static final String DEMO = "13800138000";

    @After
    public void waitForServer() throws Exception {
        // Runs after every test, failing ones included, so requests a test started finish before
        // the next test.
        AppDriver.waitForServer();
    }

    @Test
    public void weChatLoginStoresTheServerSession() throws Exception {
        MainActivity main = openMine();
        main.findViewById(R.id.ll_user).performClick();
        WXLoginActivity wx = AppDriver.next(WXLoginActivity.class);
        // With no test authorisation supplied, the WeChat login fails with the authorisation toast
        // and the login screen stays open.
        wx.doWXLogin(null);
        AppDriver.waitForToast("微信授权失败");
        assertFalse(wx.isFinishing());

        Map<String, String> authorisation = new HashMap<>();
        authorisation.put("openid", "oDemoOpenid0002");
        authorisation.put("name", "小红");
        // Supplies this openid and name as the authorisation result for the next doWXLogin; the
        // server answers with uid 10002, and the header shows the name with the 趣友 prefix.
        UMShareAPI.setTestAuthorization(authorisation);
        wx.doWXLogin(null);
        // Success finishes the login screen only after the token and uid have been stored, so both
        // can be read right away.
        AppDriver.waitUntil(wx::isFinishing);
        assertNotNull(AppDriver.token());
        assertEquals(10002, uid());
        AppDriver.comeBack(main);
        AppDriver.waitUntil(() -> mine(main).contains("趣友小红"));
    }

    @Test
    public void phoneLoginFromTheSignInTopic() throws Exception {
        MainActivity main = AppDriver.launch();
        RecyclerView home = (RecyclerView) main.findViewById(R.id.recyclerView);
        AppDriver.waitUntil(() -> AppDriver.texts(home).contains("每日签到"));
        // Tapping the sign-in topic while logged out leads to login; loginByPhone completes it,
        // and the server answers this number with uid 10003.
        AppDriver.click(home, "每日签到");
        AppDriver.loginByPhone("13912345678");
        assertEquals(10003, uid());
        // The same tap, now logged in, starts WinCountActivity instead of a login screen.
        AppDriver.click(home, "每日签到");
        assertEquals(WinCountActivity.class.getName(), AppDriver.nextIntent().getComponent().getClassName());

        main.findViewById(R.id.tab_mine).performClick();
        // This phone account is shown as 用户 plus the last four digits, 13912345678 giving 用户5678.
        AppDriver.waitUntil(() -> mine(main).contains("用户5678"));
        assertTrue(mine(main).contains("您有3次PK机会"));
    }

    @Test
    public void mineHeaderFollowsTheLoginState() throws Exception {
        MainActivity main = openMine();
        // Logged out, the header invites login, shows 0 PK chances and hides the logout text.
        assertTrue(mine(main).containsAll(Arrays.asList("去登录", "您有0次PK机会")));
        assertEquals(View.GONE, main.findViewById(R.id.tv_logOut).getVisibility());

        main.findViewById(R.id.ll_user).performClick();
        AppDriver.loginByPhone(DEMO);
        AppDriver.comeBack(main);
        AppDriver.waitUntil(() -> mine(main).contains("趣友小明"));
        assertTrue(mine(main).contains("您有12次PK机会"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_logOut).getVisibility());
        // Once logged in, tapping the header must not start WXLoginActivity again.
        main.findViewById(R.id.ll_user).performClick();
        assertNoLoginOpened();
    }

    @Test
    public void logoutAsksThenForgetsTheSession() throws Exception {
        MainActivity main = openMine();
        main.findViewById(R.id.ll_user).performClick();
        AppDriver.loginByPhone(DEMO);
        AppDriver.comeBack(main);
        AppDriver.waitUntil(() -> mine(main).contains("趣友小明"));

        main.findViewById(R.id.tv_logOut).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppDriver.texts(dialog).contains("确定退出本次登录？"));
        // Cancelling the confirmation leaves the stored token in place.
        AppDriver.click(dialog, "取消");
        assertNotNull(AppDriver.token());

        main.findViewById(R.id.tv_logOut).performClick();
        AppDriver.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertNull(AppDriver.token());
        // -1 differs from uid()'s default of 0, so logout writes -1 rather than removing the key.
        assertEquals(-1, uid());
        AppDriver.next(WXLoginActivity.class);
        AppDriver.comeBack(main);
        assertTrue(mine(main).contains("去登录"));
        assertEquals(View.GONE, main.findViewById(R.id.tv_logOut).getVisibility());
    }

    @Test
    public void expiredSessionOpensLogin() throws Exception {
        // Staged before launch so the Mine tab's first request carries a token the server rejects.
        storeUnknownSession();
        openMine();
        AppDriver.waitForToast("登录超时，请重新登录");
        assertNull(AppDriver.token());
        assertEquals(-1, uid());
        AppDriver.next(WXLoginActivity.class);
    }

    /** J5 again: a new session that expires in its turn also opens the login screen. */
    @Test
    public void aLaterSessionExpiresToo() throws Exception {
        storeUnknownSession();
        MainActivity main = openMine();
        AppDriver.waitForToast("登录超时，请重新登录");
        AppDriver.loginByPhone(DEMO);
        // Restarting the server drops the session just created, so the returning Mine tab's
        // request is rejected again; expiry must still work after it has already fired once.
        AppDriver.restartServer();
        AppDriver.comeBack(main);
        AppDriver.waitForToast("登录超时，请重新登录");
        assertNull(AppDriver.token());
        AppDriver.next(WXLoginActivity.class);
    }

    @Test
    public void phoneAndCodeAreCheckedBeforeAndByTheServer() throws Exception {
        MainActivity main = openMine();
        main.findViewById(R.id.ll_user).performClick();
        // doPhoneLogin, getVerify and login are called directly, with null where a View would come
        // from the click.
        AppDriver.next(WXLoginActivity.class).doPhoneLogin(null);
        PhoneLoginActivity login = AppDriver.next(PhoneLoginActivity.class);
        EditText phone = (EditText) login.findViewById(R.id.edit_phone);
        EditText code = (EditText) login.findViewById(R.id.edit_verify);
        TextView getCode = (TextView) login.findViewById(R.id.get_verify);

        // Both getVerify and login check the phone first: empty, then format; only login then
        // checks the code.
        assertEquals("手机号不能为空", toastOf(() -> login.getVerify(getCode)));
        assertEquals("手机号不能为空", toastOf(() -> login.login(null)));
        // 12812345678 has eleven digits yet is rejected, so the format check covers more than the
        // length.
        phone.setText("12812345678");
        code.setText("123456");
        assertEquals("请输入正确的手机号", toastOf(() -> login.getVerify(getCode)));
        assertEquals("请输入正确的手机号", toastOf(() -> login.login(null)));
        phone.setText(DEMO);
        code.setText("");
        assertEquals("请输入验证码", toastOf(() -> login.login(null)));
        // None of the rejected attempts reached the server, so no code exists yet for the number.
        assertNull(AppDriver.server().lastCode(DEMO));

        login.getVerify(getCode);
        AppDriver.waitForToast("验证码已发送，注意查收");
        // A sent code starts a 60-second countdown that makes the button unclickable.
        assertEquals("60s重新获取", getCode.getText().toString());
        assertFalse(getCode.isClickable());
        String sent = AppDriver.server().lastCode(DEMO);
        // Picks a code sure to differ from the one sent: 111111 if the server sent 000000,
        // otherwise 000000.
        code.setText("000000".equals(sent) ? "111111" : "000000");
        login.login(null);
        AppDriver.waitForToast("验证码错误");
        assertNull(AppDriver.token());
        assertFalse(login.isFinishing());

        // Advancing the main looper 60 seconds runs the countdown out, restoring the label and the
        // click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取", getCode.getText().toString());
        assertTrue(getCode.isClickable());
    }

    @Test
    public void onlyTheFirstExpiredReplyActs() throws Exception {
        storeUnknownSession();
        MainActivity main = AppDriver.launch();
        RecyclerView home = (RecyclerView) main.findViewById(R.id.recyclerView);
        AppDriver.waitUntil(() -> AppDriver.texts(home).contains("便携保温杯500ml"));
        AppDriver.click(home, "便携保温杯500ml");
        ProductDetailActivity detail = AppDriver.next(ProductDetailActivity.class);
        AppDriver.waitUntil(() -> detail.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);

        // The follow tap carries the staged token and gets an expiry reply.
        detail.findViewById(R.id.tv_follow).performClick();
        AppDriver.waitUntil(() -> ShadowToast.showedToast("登录超时，请重新登录"));
        AppDriver.waitForServer();
        AppDriver.idle();
        // Once all replies are handled, the unfollow toast never showed: the expiry reply stopped
        // that request's own outcome.
        assertFalse(ShadowToast.showedToast("已取消关注"));
        assertNull(AppDriver.token());
        AppDriver.next(WXLoginActivity.class);

        storeUnknownSession();
        ShadowToast.reset();
        detail.findViewById(R.id.tv_follow).performClick();
        AppDriver.waitForServer();
        AppDriver.idle();
        // The same unknown token stored again gets no toast, keeps its token and opens no login:
        // after the first expiry, later expired replies do nothing.
        assertFalse(ShadowToast.showedToast("登录超时，请重新登录"));
        assertEquals("expired-token", AppDriver.token());
        assertNoLoginOpened();
    }

    private static MainActivity openMine() throws Exception {
        MainActivity main = AppDriver.launch();
        main.findViewById(R.id.tab_mine).performClick();
        // Idling runs the work the tab switch posted before tests read the tab.
        AppDriver.idle();
        return main;
    }

    private static List<String> mine(MainActivity main) {
        // All texts under the fragment container, which holds the Mine tab once it is selected.
        return AppDriver.texts(main.findViewById(R.id.fragment_content));
    }

    private static int uid() {
        // Stored uid, or 0 when the key was never written.
        return PreferenceUtils.getInt(AppDriver.app(), AppConfig.uidKey, 0);
    }

    /** A token the server never gave, as after its sessions were dropped. */
    private static void storeUnknownSession() {
        PreferenceUtils.putString(AppDriver.app(), AppConfig.tokenKey, "expired-token");
        // Paired with the token so the app sees a logged-in user, uid 10001.
        PreferenceUtils.putInt(AppDriver.app(), AppConfig.uidKey, 10001);
    }

    private static void assertNoLoginOpened() {
        // Drains AppDriver's queue of started intents and fails on any aimed at WXLoginActivity;
        // intents with no component pass.
        for (Intent i = AppDriver.nextIntent(); i != null; i = AppDriver.nextIntent()) {
            assertTrue(i.getComponent() == null || !i.getComponent().getClassName().equals(WXLoginActivity.class.getName()));
        }
    }

    private static String toastOf(Runnable click) {
        // Clears earlier toasts so the latest one is this click's; idling first lets posted work
        // show its toast.
        ShadowToast.reset();
        click.run();
        AppDriver.idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
