/*
 * Shared helpers for the Robolectric tests. They reset static fields after each test, move the
 * main looper's clock, launch the game through the launcher intent, and find or tap views by their
 * opening text through Phone.
 */
package com.syrorex.mygame_ai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.syrorex.mygame_ai.ads.Ads;
import com.syrorex.mygame_ai.billing.BillingManager;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;

/**
 * Base of the tests that run the app under Robolectric. Robolectric keeps one class loader for all
 * tests, so the statics of the app and of the stand-ins would carry one test's app into the next: they
 * are cleared after each test, as a new process starts with none.
 */
public abstract class AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();

    @After
    public void newProcess() throws Exception {
        for (Class<?> type : new Class<?>[]{Ads.class, BillingManager.class, Fx.class, BillingClient.class}) {
            for (Field field : type.getDeclaredFields()) {
                // Instance fields are left alone, since only statics survive from one test into
                // the next.
                if (!Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                // Non-final statics go back to their defaults: false for booleans, a boxed 0 for
                // other primitives (Field.set widens it for long or float fields) and null for
                // references. Final statics can't be reassigned, so a final List is emptied
                // instead, and other final statics keep their values.
                if (!Modifier.isFinal(field.getModifiers())) {
                    field.set(null, field.getType() == boolean.class ? Boolean.FALSE
                            : field.getType().isPrimitive() ? (Object) 0 : null);
                } else if (field.get(null) instanceof List) {
                    ((List<?>) field.get(null)).clear();
                }
            }
        }
    }

    /** The clock moves on ms milliseconds and what was posted for then runs. */
    protected static void idle(long ms) {
        // Moves the main looper's clock forward so that delayed posts such as the AI move run;
        // with 0, only what is already due runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the manifest's launcher activity, as the system does. */
    protected ActivityController<GameActivity> launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(GameActivity.class, intent).setup();
    }

    protected static TextView text(ActivityController<? extends Activity> screen, String start) {
        return Phone.findText(window(screen), start);
    }

    protected static void tap(ActivityController<? extends Activity> screen, String start) {
        TextView view = text(screen, start);
        // Fails with the text that was looked for, rather than with a NullPointerException.
        if (view == null) throw new AssertionError("nothing on screen starts with " + start);
        view.performClick();
    }

    protected static View window(ActivityController<? extends Activity> screen) {
        return screen.get().getWindow().getDecorView();
    }
}
