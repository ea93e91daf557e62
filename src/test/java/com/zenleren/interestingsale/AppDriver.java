package com.zenleren.interestingsale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zenleren.interestingsale.activity.MainActivity;
import com.zenleren.interestingsale.activity.PhoneLoginActivity;
import com.zenleren.interestingsale.activity.WXLoginActivity;
import com.zenleren.interestingsale.entity.Flag;
import com.zenleren.interestingsale.network.ApiService;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zenleren.interestingsale.fragment.MineFragment;
import com.zenleren.interestingsale.network.RetrofitClient;
import com.zenleren.interestingsale.util.AppConfig;
import com.zenleren.interestingsale.util.PreferenceUtils;
import com.zenleren.interestingsale.util.RequestBuilder;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import shopserver.ShopServer;

/**
 * Runs the app as its host would under Robolectric: starts the stand-in shop server once, opens the
 * manifest's launcher activity, creates each activity the app starts, and waits for server replies
 * on the main looper.
 */
public final class AppDriver {

    private static ShopServer server;

    private AppDriver() {
    }

    public static synchronized ShopServer server() {
        if (server == null) {
            server = ShopServer.start();
        }
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new server, seeded afresh, so that every test starts from the same shop. */
    public static synchronized ShopServer restartServer() {
        if (server != null) {
            server.stop();
        }
        server = ShopServer.start();
        return server;
    }

    /**
     * Each test is a fresh app process: the app's process-wide singletons start empty again.
     */
    public static void freshProcess() {
        try {
            Field instance = RetrofitClient.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            // the screens of earlier tests stay registered (tests do not destroy them)
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the launcher activity and lets SplashActivity's delayed start open MainActivity. */
    @SuppressWarnings("unchecked")
    public static MainActivity launch() throws Exception {
        restartServer();
        freshProcess();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(app(), info.activityInfo.name);
        Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.activityInfo.name), intent)
                .setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return next(MainActivity.class);
    }

    /** Creates the activity that the app asked to start last, as the system would. */
    public static <T extends Activity> T next(Class<T> expected) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Creates the activity that the app asked to start last and leaves it at once, before its replies. */
    public static <T extends Activity> T openAndLeave(Class<T> screen) {
        return Robolectric.buildActivity(screen, nextIntent()).create().start().resume().pause().stop().destroy().get();
    }

    /** The intent of the next started activity, or null. */
    public static Intent nextIntent() {
        return shadowOf(app()).getNextStartedActivity();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (server replies arrive on it), at most 10 s. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met within 10 s");
            }
            Thread.sleep(10);
        }
    }

    private static Toast lastToast;

    /** Waits until a toast with this text is shown: a new one, not the one that an earlier wait saw. */
    public static void waitForToast(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != lastToast && text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        lastToast = ShadowToast.getLatestToast();
    }

    public static String token() {
        return PreferenceUtils.getString(app(), AppConfig.tokenKey, null);
    }

    /**
     * On the WeChat login screen that the app just opened: phone login with the code that the server
     * printed, until the token is stored and both login screens close.
     */
    public static void loginByPhone(String phone) throws Exception {
        WXLoginActivity wx = next(WXLoginActivity.class);
        wx.doPhoneLogin(null);
        PhoneLoginActivity login = next(PhoneLoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_phone)).setText(phone);
        login.getVerify(null);
        waitForToast("验证码已发送，注意查收");
        ((EditText) login.findViewById(R.id.edit_verify)).setText(server().lastCode(phone));
        login.login(null);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !TextUtils.isEmpty(token());
            }
        });
        assertTrue(login.isFinishing());
        assertTrue(wx.isFinishing());
        // drops what the login screen left started (its location permission request)
        while (nextIntent() != null) {
            idle();
        }
    }

    /** The texts a person sees in a view tree, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewPager && ((ViewPager) v).getAdapter() != null) {
            out.add("[" + ((ViewPager) v).getAdapter().getCount() + " pictures]");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** The shown TextView with exactly this text under root, or null. */
    public static TextView findText(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = findText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of this class in the tree, or null. */
    public static <T> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown text: the view itself, its nearest ancestor that handles clicks, or its list row. */
    public static void click(View root, String text) {
        View v = findText(root, text);
        assertNotNull("nothing shows " + text, v);
        while (!v.hasOnClickListeners()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    /** Scrolls the list row by row until a row shows this text (only rows that fit are laid out), or null. */
    public static TextView scrollTo(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle();
            TextView found = findText(list, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The content of the dialog shown last. */
    public static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The view of the tab (fragment) of this class that the activity shows. */
    public static View fragmentView(FragmentActivity activity, Class<? extends Fragment> tab) {
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + tab.getSimpleName() + " shown");
    }

    /** The app's own API client, to read what the server now holds (with execute()). */
    public static ApiService api() {
        return RetrofitClient.getInstance(app()).create(ApiService.class);
    }

    /** The user is back on this activity once the screens above it closed: it stops and resumes as on a device. */
    public static void comeBack(Activity activity) throws Exception {
        Field field = ShadowActivity.class.getDeclaredField("controller");
        field.setAccessible(true);
        ((ActivityController<?>) field.get(shadowOf(activity))).pause().stop().restart().resume();
    }

    /** A view of one of MainActivity's tabs (the tabs' layouts share some ids). */
    public static View tabView(MainActivity main, Class<? extends Fragment> tab, int id) {
        return fragmentView(main, tab).findViewById(id);
    }

    /** Mine tab, tap an entry: logged out, log in by phone on the login screen it opens and tap again. */
    public static <T extends Activity> T openFromMine(MainActivity main, int entry, String phone, Class<T> screen)
            throws Exception {
        main.findViewById(R.id.tab_mine).performClick();
        idle();
        if (TextUtils.isEmpty(token())) {
            tabView(main, MineFragment.class, entry).performClick();
            loginByPhone(phone);
        }
        tabView(main, MineFragment.class, entry).performClick();
        return next(screen);
    }

    /** The row at this adapter position, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void waitForRows(RecyclerView list, int rows) throws Exception {
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
    }

    /**
     * Waits until the app's server calls are answered (for calls whose reply the app ignores, and after
     * each test, so that no reply lands in the next test's setup).
     */
    public static void waitForServer() throws Exception {
        OkHttpClient client = (OkHttpClient) RetrofitClient.getInstance(app()).retrofit.callFactory();
        waitUntil(() -> client.dispatcher().runningCallsCount() == 0);
    }

    /** The text of the TextView with this id under root (an activity's decor view, a row...). */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Pulls a SmartRefreshLayout down (refresh) or up at the end (load more) and waits until it settles;
     * false when the layout takes no pull (nothing more to load).
     */
    public static boolean pull(final SmartRefreshLayout layout, boolean refresh)
            throws Exception {
        if (!(refresh ? layout.autoRefresh() : layout.autoLoadMore())) {
            return false;
        }
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return layout.getState() == com.scwang.smart.refresh.layout.constant.RefreshState.None;
            }
        });
        return true;
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The intent of the screen the app asked to start last, checked for its class, not created. */
    public static Intent started(Class<? extends Activity> screen) {
        Intent intent = nextIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A fresh server knows no session: the user logs in again through the API. */
    public static void restartAndLogIn(String phone) throws Exception {
        restartServer();
        api().getVerify(RequestBuilder.create(null).put("mobile", phone).build()).execute();
        Flag login = api().login(RequestBuilder.create(null).put("mobile", phone)
                .put("authcode", server().lastCode(phone)).build()).execute().body();
        PreferenceUtils.putString(app(), AppConfig.tokenKey, login.token);
    }
}
