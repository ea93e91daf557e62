package com.zenleren.interestingsale;

import android.support.v7.widget.RecyclerView;

import com.zenleren.interestingsale.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Starts the app as a person would: the stand-in shop server, then the manifest's launcher activity,
 * whose delayed start opens MainActivity; prints the texts of the home tab once it has loaded.
 * Run with  mvn -B test-compile exec:exec@launch  (surefire skips it: its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    public static void main(String[] args) {
        System.setProperty("java.vm.name", "Dalvik"); // Retrofit then calls back on the main looper
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (org.junit.runner.notification.Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        final MainActivity main = AppDriver.launch();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 4;
            }
        });
        System.out.println("== " + main.getClass().getName() + " ==");
        for (String text : AppDriver.texts(main.getWindow().getDecorView())) {
            System.out.println(text);
        }
    }
}
