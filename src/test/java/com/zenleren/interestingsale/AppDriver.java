package com.zenleren.interestingsale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenleren.interestingsale.activity.MainActivity;
import com.zenleren.interestingsale.activity.PhoneLoginActivity;
import com.zenleren.interestingsale.activity.WXLoginActivity;
import com.zenleren.interestingsale.network.RetrofitClient;
import com.zenleren.interestingsale.util.AppConfig;
import com.zenleren.interestingsale.util.PreferenceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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

    /** Waits until the toast with this text was shown. */
    public static void waitForToast(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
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

    public static Context context() {
        return app();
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

    /** Taps what shows this text: the text itself when it is clickable, else the clickable view around it. */
    public static void tap(View root, String text) {
        View v = findText(root, text);
        assertNotNull("nothing shows " + text, v);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user is back on this activity after the screens above it closed: it pauses and resumes. */
    public static void backTo(Activity activity) {
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        idle();
    }

    /**
     * Pulls a SmartRefreshLayout down (refresh) or up at the end (load more) and waits until it settles;
     * false when the layout takes no pull (nothing more to load).
     */
    public static boolean pull(final com.scwang.smart.refresh.layout.SmartRefreshLayout layout, boolean refresh)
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
}
