package com.quarerio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.SyroDor.app.R;
import com.quarerio.app.util.Helper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import webservice.WebService;

/**
 * Runs the app's screens against the web service replacement started on a free port, with each
 * AsyncTask's work done at once on the calling thread so that a test can follow every click.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenBase {
	protected static final String PASSWORD = "secret1";
	protected WebService service;
	private ActivityController<? extends Activity> started;
	private List<Thread> tasks = new ArrayList<Thread>();
	private CountDownLatch release = new CountDownLatch(1);

	@Before
	public void startService() throws Exception {
		atOnce();
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		service = new WebService(0).start();
		Helper.WEBSERVICE = "http://localhost:" + service.port() + "/";
		Helper.IMAGE_WEBSERVICE = Helper.WEBSERVICE + "images/";
		Helper.check_flag = Helper.curent_check_flag = Helper.custom_select_event_check = Helper.edit_event_check = false;
		Helper.event_compititor_array.clear();
		Helper.numbers.clear();
	}

	@After
	public void stopService() {
		service.stop();
	}

	/** Does each AsyncTask's work at once on the calling thread. */
	protected static void atOnce() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Runs each AsyncTask's work on a thread of its own, as a device does, held until settle(): a
	 * screen that waits for the reply on the main thread comes back from the click only when the
	 * hold runs out, ten seconds later, and finds the work done.
	 */
	protected void inBackground() {
		ShadowPausedAsyncTask.overrideExecutor(work -> {
			CountDownLatch hold = release;
			Thread thread = new Thread(() -> {
				try {
					hold.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					return;
				}
				work.run();
			});
			tasks.add(thread);
			thread.start();
		});
	}

	/** Whether work started off the main thread still waits for settle(). */
	protected boolean waiting() {
		return tasks.stream().anyMatch(Thread::isAlive);
	}

	/** Lets the held work run and delivers its replies; work that those start is held again. */
	protected void settle() throws InterruptedException {
		List<Thread> running = tasks;
		CountDownLatch go = release;
		tasks = new ArrayList<Thread>();
		release = new CountDownLatch(1);
		go.countDown();
		for (Thread thread : running) {
			thread.join();
		}
		idle();
	}

	/**
	 * Deletes the row after the confirmation, with the work held: the screen stays until the reply is
	 * in. The work that the reply starts is then done at once.
	 */
	protected void confirmDelete(View row) throws InterruptedException {
		Activity shown = current();
		row.findViewById(R.id.lay_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(waiting());
		assertSame(shown, current());
		atOnce();
		settle();
	}

	/** Calls the web service directly, to set up what a test starts from. */
	protected JSONObject call(String page) throws Exception {
		try (InputStream in = new URL(Helper.WEBSERVICE + page.replace(" ", "%20")).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Registers the account on the web service (once): its user id. */
	protected String account(String email) throws Exception {
		call("user_registration.php?username=Ann&country=Spain&email=" + email + "&password=" + PASSWORD
				+ "&facebook_user=no");
		return call("user_login.php?email=" + email + "&password=" + PASSWORD + "&facebook_user=no")
				.getJSONObject("message").getString("user_id");
	}

	/** Creates a custom event of the user's with its competitors: its id. */
	protected String newEvent(String userId, String title, String... competitors) throws Exception {
		String id = call("insert_custom_event.php?user_id=" + userId + "&event_title=" + title)
				.getJSONObject("custom_event").getString("event_id");
		for (String name : competitors) {
			call("add_competitor.php?user_id=" + userId + "&event_id=" + id + "&competitor_name=" + name);
		}
		return id;
	}

	/** Registers the account and signs in through Signin: the home screen. */
	protected HomeActivity signIn(String email) throws Exception {
		account(email);
		Signin signin = Robolectric.buildActivity(Signin.class).setup().get();
		type(signin, R.id.edt_mail, email);
		type(signin, R.id.edt_password, PASSWORD);
		click(signin, R.id.btn_sign);
		return start(HomeActivity.class, signin);
	}

	/** Starts the activity that the given one has opened, after checking that it is of that class. */
	protected <T extends Activity> T start(Class<T> type, Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		started = Robolectric.buildActivity(type, intent).setup();
		idle();
		return type.cast(started.get());
	}

	/** The activity last started, or the one that replaced it when it was recreated. */
	protected Activity current() {
		return started.get();
	}

	protected static Fragment screen(Activity activity) {
		return activity.getFragmentManager().findFragmentById(R.id.frame_container);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Types as a user does: the tap on the field gives it the focus. */
	protected static void type(Activity activity, int id, String text) {
		type(activity.getWindow().getDecorView(), id, text);
	}

	protected static void type(View root, int id, String text) {
		EditText field = (EditText) root.findViewById(id);
		field.requestFocus();
		field.setText(text);
	}

	/**
	 * Clicks as on a touch screen, where an app of this target SDK keeps the first view that takes
	 * focus in touch mode focused until the user taps another: Robolectric's host assigns none, and
	 * keeps the activity's current focus apart from the window's, so both are done here.
	 */
	protected static void click(Activity activity, int id) {
		tap(activity, id);
		idle();
	}

	/** Clicks as click() does, but leaves what the click has queued on the main thread to run later. */
	protected static void tap(Activity activity, int id) {
		View decor = activity.getWindow().getDecorView();
		if (decor.findFocus() == null) {
			decor.restoreDefaultFocus();
		}
		shadowOf(activity).setCurrentFocus(decor.findFocus());
		decor.findViewById(id).performClick();
	}

	protected static void click(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}
}
