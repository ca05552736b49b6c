/*
 * main runs this class through JUnit so the Robolectric runner can host start, prints the stack
 * trace of every failure, and exits with 0 on success or 1 otherwise. start moves from the splash
 * screen to its successor by advancing the main looper. The two print methods then walk each
 * screen's view tree and list its visible text.
 */
package com.quarerio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarerio.app.util.Helper;

import java.net.URI;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import webservice.WebService;

/**
 * Starts the program: the web service replacement at Helper.WEBSERVICE's address on this machine,
 * then the launcher activity on Robolectric, which plays the device. Prints each screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Launcher.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		WebService service = new WebService(URI.create(Helper.WEBSERVICE).getPort()).start();
		Activity splash = Robolectric.buildActivity(SplaceActivity.class).setup().get();
		print(splash);
		// Three seconds of main-looper time let the splash screen's delayed start of the next
		// activity run; Robolectric records that start instead of launching it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The recorded intent is turned back into its activity class and built with that same
		// intent, so the second screen receives whatever extras the splash passed.
		print(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get());
		service.stop();
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A view that is not visible is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		// The instanceof test in the condition makes the loop run zero times for plain views, so
		// the walk descends depth-first only through groups.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
