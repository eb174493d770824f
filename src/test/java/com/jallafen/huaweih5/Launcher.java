package com.jallafen.huaweih5;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: Android (Robolectric) hosts MainActivity, the user taps 同意, and each line of the file named by
 * -Dmessages is sent to the native bridge as the game page would send it.
 * mvn -q test -Dtest=Launcher -Dmessages=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Activity activity = AppDriver.start().get();
        AppDriver.agree();
        String messages = System.getProperty("messages");
        if (messages == null) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get(messages))) {
            if (!line.trim().isEmpty()) {
                System.out.println("page -> native.sendMessage(" + line + ")");
                AppDriver.send(activity, line);
                AppDriver.answerStartedActivity(activity);
            }
        }
    }
}
