package com.zenleren.interestingsale.jobs;

import static com.zenleren.interestingsale.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.smtt.sdk.WebView;
import com.zenleren.interestingsale.AppDriver;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.activity.ActiveActivity;
import com.zenleren.interestingsale.activity.CountRecordActivity;
import com.zenleren.interestingsale.activity.InviteCodeActivity;
import com.zenleren.interestingsale.activity.MainActivity;
import com.zenleren.interestingsale.activity.WXLoginActivity;
import com.zenleren.interestingsale.activity.WinCountActivity;
import com.zenleren.interestingsale.util.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** J35–J42: the chance screen "赢次数", its tasks, the chance records. */
@RunWith(RobolectricTestRunner.class)
public class ChanceJobsTest {

    private static final String DEMO = "13800138000";

    private MainActivity main;

    /** J35: the current chances, the task rows with their buttons, the banner's place (the stand-in shows no ad). */
    @After
    public void waitForServer() throws Exception {
        AppDriver.waitForServer();
    }

    @Test
    public void chanceScreen() throws Exception {
        WinCountActivity chances = openChances(DEMO);
        assertEquals("赢次数", text(chances, R.id.tv_title));
        List<String> texts = AppDriver.texts(tasks(chances));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("每日签到", "每天签到可得+2次", "去签到",
                "填写邀请码", "填写好友邀请码可得+5次", "去填写")));
        assertEquals(8, tasks(chances).getAdapter().getItemCount());
        assertEquals(0, ((AdView) chances.findViewById(R.id.adView)).getChildCount());
    }

    /** J36: sign in once a day; the records show it. */
    @Test
    public void dailySignIn() throws Exception {
        WinCountActivity chances = openChances(DEMO);
        tapTask(chances, "每日签到");
        assertEquals("签到成功，+2次游戏机会", closeDialog());
        tapTask(chances, "每日签到");
        assertEquals("今日已签到，明天再来吧", closeDialog());
        assertEquals(Arrays.asList("每日签到", "+2"), firstRecord(chances));
    }

    /** J37: the share tasks only hand a card to WeChat (not installed here); nothing reaches the server. */
    @Test
    public void shareToEarnSendsNothing() throws Exception {
        WinCountActivity chances = openChances(DEMO);
        tapTask(chances, "分享给好友");
        tapTask(chances, "邀请好友");
        AppDriver.waitForServer();
        assertNull(AppDriver.nextIntent());
        assertFalse(dialogShown());
        assertEquals(Arrays.asList("购物奖励", "+3"), firstRecord(chances));
    }

    /** J38: a new user enters the demo user's invite code, once. */
    @Test
    public void enterInviteCode() throws Exception {
        WinCountActivity chances = openChances("13912340001");
        InviteCodeActivity invite = openInvite(chances);
        assertEquals("输入邀请码", text(invite, R.id.tv_title));
        ((EditText) invite.findViewById(R.id.et_invite)).setText("QU8888");
        AppDriver.findText(invite.getWindow().getDecorView(), "确定").performClick();
        assertEquals("+5次游戏机会", closeDialog());
        AppDriver.findText(invite.getWindow().getDecorView(), "确定").performClick();
        assertEquals("您已填写过邀请码", closeDialog());
        assertEquals(Arrays.asList("填写邀请码", "+5"), firstRecord(chances));
    }

    /** J39: a ready rewarded video adds a second task; watching it reports the reward. */
    @Test
    public void rewardedVideo() throws Exception {
        WinCountActivity chances = openChances(DEMO);
        RewardedVideoAd.setTestLoaded(10);
        AppDriver.waitForRows(tasks(chances), 9);
        assertEquals(Arrays.asList("观看视频", "最高获得+10次", "去观看"), AppDriver.texts(AppDriver.row(tasks(chances), 1)));
        tapTask(chances, "观看视频");
        AppDriver.waitForServer();
        assertEquals(Arrays.asList("观看视频", "+10"), firstRecord(chances));
    }

    /** J39: a video ready before the task list arrives is still offered once the list is in. */
    @Test
    public void videoReadyBeforeTheTaskList() throws Exception {
        openChances(DEMO);
        ActivityController<WinCountActivity> screen = Robolectric.buildActivity(WinCountActivity.class).create();
        RewardedVideoAd.setTestLoaded(10);
        WinCountActivity chances = screen.start().resume().visible().get();
        AppDriver.waitForRows(tasks(chances), 9);
        assertEquals("观看视频", text(AppDriver.row(tasks(chances), 1), R.id.tv_title));
    }

    /** J40: the follow task opens the official account's web page. */
    @Test
    public void followOfficialAccount() throws Exception {
        tapTask(openChances(DEMO), "关注公众号");
        ActiveActivity page = AppDriver.next(ActiveActivity.class);
        assertEquals("关注公众号", text(page, R.id.tv_title));
        WebView web = (WebView) page.findViewById(R.id.webView);
        assertEquals(AppConfig.baseUrl + "page/official-account.html", web.getUrl());
    }

    /** J41: the records, newest first, 10 a page; the end of the list loads the rest. */
    @Test
    public void chanceRecordsPaged() throws Exception {
        CountRecordActivity records = openRecords(openChances(DEMO));
        assertEquals("次数明细", text(records, R.id.tv_title));
        RecyclerView list = (RecyclerView) records.findViewById(R.id.recyclerView);
        AppDriver.waitForRows(list, 10);
        AppDriver.pull((SmartRefreshLayout) records.findViewById(R.id.refreshLayout), false);
        AppDriver.waitForRows(list, 12);
        List<String> last = AppDriver.texts(AppDriver.row(list, 11));
        assertEquals("新用户注册", last.get(0));
        assertEquals("+3", last.get(last.size() - 1));
    }

    /** J41 offline: the failed page ends the spinner, and the next pull asks for it again. */
    @Test
    public void failedRecordPageComesAgain() throws Exception {
        WinCountActivity chances = openChances(DEMO);
        CountRecordActivity records = openRecords(chances);
        RecyclerView list = (RecyclerView) records.findViewById(R.id.recyclerView);
        SmartRefreshLayout layout = (SmartRefreshLayout) records.findViewById(R.id.refreshLayout);
        AppDriver.waitForRows(list, 10);
        AppDriver.server().stop();
        AppDriver.pull(layout, false);
        AppDriver.restartAndLogIn(DEMO);
        AppDriver.pull(layout, false);
        AppDriver.waitForRows(list, 12);
    }

    /** A session that the server no longer knows, met on this screen: the login screen opens here too. */
    @Test
    public void expiredSessionOpensLoginFromTasks() throws Exception {
        WinCountActivity chances = openChances(DEMO);
        AppDriver.restartServer();
        tapTask(chances, "每日签到");
        AppDriver.waitForToast("登录超时，请重新登录");
        assertNull(AppDriver.token());
        AppDriver.next(WXLoginActivity.class);
    }

    /** J42: the browse task closes the chance screen and Main shows Home. */
    @Test
    public void goHomeFromTask() throws Exception {
        WinCountActivity chances = openChances(DEMO);
        tapTask(chances, "逛逛首页");
        assertTrue(chances.isFinishing());
        assertEquals(R.id.tab_home, ((RadioGroup) main.findViewById(R.id.radio_group)).getCheckedRadioButtonId());
    }

    /** The invite code check: empty stops in the app; spaces pass it, and the server refuses them. */
    @Test
    public void inviteCodeChecks() throws Exception {
        InviteCodeActivity invite = openInvite(openChances("13912340002"));
        invite.doEnsure(null);
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
        AppDriver.waitForServer();
        assertFalse(dialogShown());
        ((EditText) invite.findViewById(R.id.et_invite)).setText("  ");
        invite.doEnsure(null);
        assertEquals("请输入邀请码", closeDialog());
        ((EditText) invite.findViewById(R.id.et_invite)).setText("QU0000");
        invite.doEnsure(null);
        assertEquals("邀请码不存在", closeDialog());
    }

    private WinCountActivity openChances(String phone) throws Exception {
        main = AppDriver.launch();
        final WinCountActivity chances = AppDriver.openFromMine(main, R.id.tv_win_count, phone, WinCountActivity.class);
        AppDriver.waitUntil(() -> tasks(chances).getAdapter().getItemCount() > 0
                && !"0".equals(text(chances, R.id.tv_count)));
        assertEquals(phone.equals(DEMO) ? "12" : "3", text(chances, R.id.tv_count));
        return chances;
    }

    private static InviteCodeActivity openInvite(WinCountActivity chances) {
        tapTask(chances, "填写邀请码");
        return AppDriver.next(InviteCodeActivity.class);
    }

    private static CountRecordActivity openRecords(WinCountActivity chances) {
        AppDriver.findText(chances.getWindow().getDecorView(), "明细").performClick();
        return AppDriver.next(CountRecordActivity.class);
    }

    /** Title and count of the newest record, on the records screen opened from the chance screen. */
    private static List<String> firstRecord(WinCountActivity chances) throws Exception {
        final RecyclerView list = (RecyclerView) openRecords(chances).findViewById(R.id.recyclerView);
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() > 0);
        View row = AppDriver.row(list, 0);
        return Arrays.asList(text(row, R.id.tv_title), text(row, R.id.tv_right));
    }

    private static RecyclerView tasks(WinCountActivity chances) {
        return (RecyclerView) chances.findViewById(R.id.recyclerView);
    }

    /** Taps the button of the task with this title. */
    private static void tapTask(WinCountActivity chances, String title) {
        for (int i = 0; i < tasks(chances).getAdapter().getItemCount(); i++) {
            View row = AppDriver.row(tasks(chances), i);
            if (title.equals(text(row, R.id.tv_title))) {
                row.findViewById(R.id.tv_right).performClick();
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("no task " + title);
    }

    /** Waits for the result dialog, closes it as the user does and returns its message. */
    private static String closeDialog() throws Exception {
        AppDriver.waitUntil(ChanceJobsTest::dialogShown);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertFalse(dialog.isShowing());
        return message;
    }

    private static boolean dialogShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing();
    }
}
