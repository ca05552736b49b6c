/*
 * Robolectric tests of the account screens: splash, start screen, sign-in, forgotten password,
 * registration, Facebook registration, home navigation and My Details. Each test drives real
 * activities through helpers inherited from ScreenBase, such as type, click, toast and start, and
 * uses call to set up server state directly. service.users and service.outbox expose what the
 * server stored and mailed. Tests that call inBackground check that a waiting dialog shows while
 * the request runs, and use settle to let the request finish.
 */
package com.quarerio.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.SyroDor.app.R;
import com.facebook.FacebookSignIn;
import com.quarerio.app.data.DatabaseHandler;
import com.quarerio.app.util.Helper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends ScreenBase {

	/**
	 * Opens a named preferences file privately, as the app does.
	 */
	private static SharedPreferences prefs(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * At 2900 ms nothing has started; 100 ms later, 3000 ms in total, LoginActivity starts and the
	 * splash finishes.
	 */
	@Test
	public void splashOpensTheLoginScreenAfterThreeSeconds() {
		SplaceActivity splash = Robolectric.buildActivity(SplaceActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(splash).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		start(LoginActivity.class, splash);
		assertTrue(splash.isFinishing());
	}

	/**
	 * Mail login and register start without the "facebookLogin" extra. Facebook sign-in sets it,
	 * stores FacebookSignIn.ID in Helper.fb_id, and the registration form shows the Facebook name
	 * and the test locale's country, "United States".
	 */
	@Test
	public void loginScreenOpensSigninRegisterAndFacebookRegistration() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.btnMail_login);
		start(Signin.class, login);
		click(login, R.id.btn_register);
		assertFalse(start(registerActivity.class, login).getIntent().getBooleanExtra("facebookLogin", false));

		click(login, R.id.btnFB_login);
		registerActivity register = start(registerActivity.class, login);
		assertTrue(register.getIntent().getBooleanExtra("facebookLogin", false));
		assertEquals(FacebookSignIn.ID, Helper.fb_id);
		assertEquals(FacebookSignIn.NAME, ((EditText) register.findViewById(R.id.txt_R_user_name)).getText().toString());
		assertEquals("United States", ((EditText) register.findViewById(R.id.txt_R_country_name)).getText().toString());
	}

	/**
	 * Sign-in opens HomeActivity on the event selection screen. The mail preferences keep the
	 * password under the "facebookName" key, and the user id must agree across mAilLoginPrefe,
	 * userData and Helper.USER_ID.
	 */
	@Test
	public void signinStoresTheAccountAndOpensHome() throws Exception {
		HomeActivity home = signIn("ann@example.com");
		assertTrue(screen(home) instanceof Fragment_custom_SelectEvent);
		SharedPreferences mail = prefs(home, "mAilLoginPrefe");
		assertTrue(mail.getBoolean("isMailLogin", false));
		assertEquals("Ann", mail.getString("username", null));
		assertEquals(PASSWORD, mail.getString("facebookName", null));
		assertEquals(mail.getString("user_id", null), prefs(home, "userData").getString("USER_ID", null));
		assertEquals(Helper.USER_ID, mail.getString("user_id", null));
	}

	/**
	 * Each case is checked in order with one toast and no started activity. Both a wrong password
	 * and an unknown email give "Please check email and password". Back then returns to
	 * LoginActivity.
	 */
	@Test
	public void signinRefusesEachWrongEntry() throws Exception {
		call("user_registration.php?username=Ann&country=Spain&email=ann@example.com&password=" + PASSWORD
				+ "&facebook_user=no");
		Signin signin = Robolectric.buildActivity(Signin.class).setup().get();
		String[][] cases = { { "", PASSWORD, "Please enter email address" },
				{ "ann@", PASSWORD, "Invalid Email Address" }, { "ann@example.com", "", "Please enter password" },
				{ "ann@example.com", "wrong", "Please check email and password" },
				{ "bob@example.com", PASSWORD, "Please check email and password" } };
		for (String[] c : cases) {
			type(signin, R.id.edt_mail, c[0]);
			type(signin, R.id.edt_password, c[1]);
			click(signin, R.id.btn_sign);
			assertEquals(c[2], toast());
			assertNull(shadowOf(signin).getNextStartedActivity());
		}
		signin.onBackPressed();
		start(LoginActivity.class, signin);
	}

	@Test
	public void forgotPasswordMailsTheReminder() throws Exception {
		call("user_registration.php?username=Ann&country=Spain&email=ann@example.com&password=" + PASSWORD
				+ "&facebook_user=no");
		// Creating LoginActivity assigns Helper.dialogPref, which the forgot-password dialog
		// writes to.
		Robolectric.buildActivity(LoginActivity.class).setup();
		Signin signin = Robolectric.buildActivity(Signin.class).setup().get();
		// Empty and malformed emails only set field errors. An unknown email shows a toast, keeps
		// the dialog open and mails nothing. A registered email waits for the server, closes the
		// dialog and puts the reminder in the outbox. Cancel closes the dialog, and the test
		// expects "showDialog" in dialogPref to read 3.
		click(signin, R.id.btn_forgor_pass);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText email = (EditText) dialog.findViewById(R.id.email);

		click(dialog.getWindow().getDecorView(), R.id.btn_sub);
		assertEquals("Please Enter Email Address", email.getError().toString());
		type(dialog.getWindow().getDecorView(), R.id.email, "ann@");
		click(dialog.getWindow().getDecorView(), R.id.btn_sub);
		assertEquals("Invalid Email Address", email.getError().toString());
		type(dialog.getWindow().getDecorView(), R.id.email, "bob@example.com");
		click(dialog.getWindow().getDecorView(), R.id.btn_sub);
		assertEquals("This email is not registered", toast());
		assertTrue(dialog.isShowing());
		assertTrue(service.outbox.isEmpty());

		type(dialog.getWindow().getDecorView(), R.id.email, "ann@example.com");
		inBackground();
		click(dialog.getWindow().getDecorView(), R.id.btn_sub);
		assertTrue(waiting());
		settle();
		assertEquals("Your password has been sent to your email", toast());
		assertFalse(dialog.isShowing());
		assertEquals("To: ann@example.com\nYour password is " + PASSWORD, service.outbox.get(0));

		click(signin, R.id.btn_forgor_pass);
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_can);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, Helper.dialogPref.getInt("showDialog", 0));
	}

	/**
	 * Fills all five registration fields in form order and presses save; empty strings test each
	 * missing field.
	 */
	private registerActivity fillRegistration(registerActivity register, String name, String country, String email,
			String password, String confirm) {
		type(register, R.id.txt_R_user_name, name);
		type(register, R.id.txt_R_country_name, country);
		type(register, R.id.txt_R_mail_name, email);
		type(register, R.id.txt_R_password_name, password);
		type(register, R.id.txt_R_password_name_c, confirm);
		click(register, R.id.btn_R_save);
		return register;
	}

	/**
	 * A successful registration opens HomeActivity, stores the name and email locally, and leaves
	 * an account the server accepts at login.
	 */
	@Test
	public void registrationSignsTheNewUserIn() throws Exception {
		registerActivity register = Robolectric.buildActivity(registerActivity.class).setup().get();
		fillRegistration(register, "Ann", "Spain", "ann@example.com", PASSWORD, PASSWORD);
		start(HomeActivity.class, register);
		assertEquals("Ann", prefs(register, "mAilLoginPrefe").getString("username", null));
		assertEquals("ann@example.com", prefs(register, "userData").getString("email", null));
		assertEquals("success", call("user_login.php?email=ann@example.com&password=" + PASSWORD
				+ "&facebook_user=no").getJSONObject("message").getString("msg"));
	}

	@Test
	public void registrationChecksEachFieldInOrderAndRefusesAKnownEmail() throws Exception {
		registerActivity register = Robolectric.buildActivity(registerActivity.class).setup().get();
		// Each row fills only the fields up to the one being tested, and its toast proves the
		// earlier fields passed. A country of one space counts as empty.
		String[][] cases = { { "", "", "", "", "", "Please enter name" },
				{ "Ann", " ", "", "", "", "Please enter country name" },
				{ "Ann", "Spain", "", "", "", "Please enter email address" },
				{ "Ann", "Spain", "ann@", "", "", "Invalid email address" },
				{ "Ann", "Spain", "ann@example.com", "", "", "Please enter password" },
				{ "Ann", "Spain", "ann@example.com", PASSWORD, "", "Please enter confirm password" } };
		for (String[] c : cases) {
			fillRegistration(register, c[0], c[1], c[2], c[3], c[4]);
			assertEquals(c[5], toast());
		}
		// A confirm mismatch is reported in an alert dialog, not a toast, and no user reaches the
		// server.
		fillRegistration(register, "Ann", "Spain", "ann@example.com", PASSWORD, "other");
		assertEquals("Password and Confirm Password does not match",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(service.users.isEmpty());

		call("user_registration.php?username=Bob&country=Peru&email=ann@example.com&password=x&facebook_user=no");
		fillRegistration(register, "Ann", "Spain", "ann@example.com", PASSWORD, PASSWORD);
		assertEquals("Email already exist.", toast());
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	/** Signs in with Facebook and registers with an email and password: the home screen. */
	private HomeActivity facebookRegistration() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.btnFB_login);
		registerActivity register = start(registerActivity.class, login);
		fillRegistration(register, FacebookSignIn.NAME, "Spain", "fb@example.com", PASSWORD, PASSWORD);
		return start(HomeActivity.class, register);
	}

	/**
	 * After Facebook registration the flag and name are in fBLoginPrefe, and the local database
	 * holds the email and password under FacebookSignIn.ID.
	 */
	@Test
	public void facebookRegistrationKeepsTheFacebookIdInTheLocalDatabase() {
		HomeActivity home = facebookRegistration();
		SharedPreferences facebook = prefs(home, "fBLoginPrefe");
		assertTrue(facebook.getBoolean("isFacebookLogin", false));
		assertEquals(FacebookSignIn.NAME, facebook.getString("facebookusername", null));
		assertArrayEquals(new String[] { "fb@example.com", PASSWORD }, storedFacebookLogin(home));
	}

	/**
	 * Reads the row straight from the facebook table; the assertion fails when no row exists, and
	 * try-with-resources closes the cursor.
	 */
	private static String[] storedFacebookLogin(Context context) {
		try (Cursor cursor = new DatabaseHandler(context).getReadableDatabase().rawQuery(
				"SELECT email, password FROM facebook WHERE fb_id = ?", new String[] { FacebookSignIn.ID })) {
			assertTrue(cursor.moveToFirst());
			return new String[] { cursor.getString(0), cursor.getString(1) };
		}
	}

	/**
	 * The first screen is titled "Select Event". Menu items 1 and 2 open the game tabs and My
	 * Details with their titles. recreate keeps My Details because HomeActivity calls
	 * displayView(0) only when there is no saved state.
	 */
	@Test
	public void homeNavigationOpensEachScreenAndRecreateKeepsIt() throws Exception {
		HomeActivity home = signIn("ann@example.com");
		assertEquals("Select Event", home.getActionBar().getTitle());
		ListView menu = (ListView) home.findViewById(R.id.list_slidermenu);
		String[] titles = { "My Current Game", "My Details" };
		Class<?>[] screens = { Fragment_current_league_tabs.class, Fragment_mydetail.class };
		for (int i = 0; i < 2; i++) {
			shadowOf(menu).performItemClick(i + 1);
			idle();
			assertEquals(screens[i], screen(home).getClass());
			assertEquals(titles[i], home.getActionBar().getTitle());
		}
		home.recreate();
		idle();
		assertEquals(Fragment_mydetail.class, screen(current()).getClass());
	}

	/**
	 * My Details shows the stored name, email and password, and saving updates both the local
	 * preferences and the server login.
	 */
	@Test
	public void myDetailsShowsAndSavesTheMailUsersDetails() throws Exception {
		HomeActivity home = signIn("ann@example.com");
		shadowOf((ListView) home.findViewById(R.id.list_slidermenu)).performItemClick(2);
		idle();
		EditText name = (EditText) home.findViewById(R.id.txt_user_name);
		assertEquals("Ann", name.getText().toString());
		assertEquals("ann@example.com", ((EditText) home.findViewById(R.id.txt_mail_name)).getText().toString());
		assertEquals(PASSWORD, ((EditText) home.findViewById(R.id.txt_password_name)).getText().toString());

		type(home, R.id.txt_user_name, "Anna");
		type(home, R.id.txt_password_name, "newpass");
		click(home, R.id.btn_save);
		assertEquals("Your details successfully updated", toast());
		assertEquals("Anna", prefs(home, "mAilLoginPrefe").getString("username", null));
		assertEquals("newpass", prefs(home, "mAilLoginPrefe").getString("facebookName", null));
		assertEquals("Anna", call("user_login.php?email=ann@example.com&password=newpass&facebook_user=no")
				.getJSONObject("message").getString("username"));

		// Points the service address elsewhere so the save fails; the stored name keeps the last
		// saved value, "Anna".
		Helper.WEBSERVICE = "http://localhost:1/";
		type(home, R.id.txt_user_name, "Annie");
		click(home, R.id.btn_save);
		assertEquals("Fail to update your details", toast());
		assertEquals("Anna", prefs(home, "mAilLoginPrefe").getString("username", null));
	}

	/**
	 * Registration waits twice before starting HomeActivity. Sign-in and a My Details save each
	 * wait once, and every wait shows a dialog until settle.
	 */
	@Test
	public void registrationSigninAndMyDetailsWaitForTheServerOffTheMainThread() throws Exception {
		inBackground();
		registerActivity register = Robolectric.buildActivity(registerActivity.class).setup().get();
		fillRegistration(register, "Ann", "Spain", "ann@example.com", PASSWORD, PASSWORD);
		assertTrue(waiting());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		settle();
		assertTrue(waiting());
		settle();
		assertEquals(HomeActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());

		Signin signin = Robolectric.buildActivity(Signin.class).setup().get();
		type(signin, R.id.edt_mail, "ann@example.com");
		type(signin, R.id.edt_password, PASSWORD);
		tap(signin, R.id.btn_sign);
		assertTrue(waiting());
		settle();
		HomeActivity home = start(HomeActivity.class, signin);

		shadowOf((ListView) home.findViewById(R.id.list_slidermenu)).performItemClick(2);
		idle();
		tap(home, R.id.btn_save);
		assertTrue(waiting());
		settle();
		assertEquals("Your details successfully updated", toast());
	}

	@Test
	public void myDetailsChecksEachFieldAndReportsARefusal() throws Exception {
		HomeActivity home = signIn("ann@example.com");
		shadowOf((ListView) home.findViewById(R.id.list_slidermenu)).performItemClick(2);
		idle();
		// Fields are checked in this order. Each value is set, saved, checked for its error, then
		// restored; the malformed email is replaced by a valid one so later checks can pass.
		int[] fields = { R.id.txt_mail_name, R.id.txt_mail_name, R.id.txt_user_name, R.id.txt_counrty_name,
				R.id.txt_password_name };
		String[] values = { "", "ann@", "", "", "" };
		String[] errors = { "Please Enter Email Address", "Invalid Email Address", "Please Enter Name",
				"Please Enter Country Name", "Please Enter Password" };
		for (int i = 0; i < fields.length; i++) {
			String kept = ((EditText) home.findViewById(fields[i])).getText().toString();
			type(home, fields[i], values[i]);
			click(home, R.id.btn_save);
			assertEquals(errors[i], ((EditText) home.findViewById(fields[i])).getError().toString());
			type(home, fields[i], i == 1 ? "ann@example.com" : kept);
		}
		// An email the server does not know makes the save fail with a toast.
		type(home, R.id.txt_mail_name, "nobody@example.com");
		click(home, R.id.btn_save);
		assertEquals("Fail to update your details", toast());
	}

	/**
	 * For a Facebook user the new password goes into fBLoginPrefe's "facebookName" key and into
	 * the local database row.
	 */
	@Test
	public void myDetailsOfAFacebookUserStoresThePasswordNotTheReply() {
		HomeActivity home = facebookRegistration();
		shadowOf((ListView) home.findViewById(R.id.list_slidermenu)).performItemClick(2);
		idle();
		assertEquals(FacebookSignIn.NAME, ((EditText) home.findViewById(R.id.txt_user_name)).getText().toString());
		type(home, R.id.txt_password_name, "newpass");
		click(home, R.id.btn_save);
		assertEquals("newpass", prefs(home, "fBLoginPrefe").getString("facebookName", null));
		assertEquals("newpass", storedFacebookLogin(home)[1]);
	}
}
