/*
 * Tests the custom-event spin flow end to end, each test starting from league(), which makes the
 * account and its event directly on the web service, signs in, opens the first item of the event
 * grid, names a league and reaches Fragment_custom_select_team. A spin is a touch on the wheel
 * followed by 2400 ms of main-looper time. GO then shows the result, and saving it with an email
 * stores a player and sends mail. Outcomes are read from service.players, service.outbox, toasts
 * and the static fields of Helper, which ScreenBase clears before each test along with starting a
 * fresh service.
 */
package com.quarerio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.SyroDor.app.R;
import com.quarerio.app.util.Helper;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SpinTest extends ScreenBase {

	/** Signs in, and creates the league "Friday Five" in a new custom event: the spin screen. */
	private HomeActivity league(String... competitors) throws Exception {
		// The event is made first so that it belongs to this user id. signIn registers the same
		// email again, which the service answers with "Email already exist" and leaves the account
		// unchanged.
		newEvent(account("ann@example.com"), "Family Cup", competitors);
		HomeActivity home = signIn("ann@example.com");
		((GridView) home.findViewById(R.id.event_list)).performItemClick(null, 0, 0);
		type(home, R.id.edt_group_name, "Friday Five");
		click(home, R.id.btn_play_game);
		assertTrue(screen(home) instanceof Fragment_custom_select_team);
		return home;
	}

	private static void spin(HomeActivity home) {
		// An ACTION_DOWN at (5, 5) is enough to start the spin; no move or up event is sent.
		home.findViewById(R.id.spinnwheel).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// 2400 ms is the time the first test shows is enough for the wheel to stop and swap its
		// animation for a still image.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
	}

	private static String text(HomeActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/** Spins for the player and saves them with their email: the screen reached. */
	private void drawAndSave(HomeActivity home, String player, String email) {
		type(home, R.id.edt_enter_player, player);
		spin(home);
		click(home, R.id.btn_GO);
		assertTrue(screen(home) instanceof fragment_team_result);
		// txt_sweep_result3 is the email field and txt_sweep_result4 the control that saves and
		// mails the player.
		type(home, R.id.txt_sweep_result3, email);
		click(home, R.id.txt_sweep_result4);
	}

	@Test
	public void spinDrawsACompetitorAndTheResultSavesAndMailsThePlayer() throws Exception {
		HomeActivity home = league("Red");
		type(home, R.id.edt_enter_player, "Bob");
		ImageView wheel = (ImageView) home.findViewById(R.id.spinnwheel);
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The touch replaces the wheel's image with a 16-frame AnimationDrawable.
		assertEquals(16, ((AnimationDrawable) wheel.getDrawable()).getNumberOfFrames());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
		// After the spin time the wheel holds a BitmapDrawable again, so the spin has ended.
		assertTrue(wheel.getDrawable() instanceof BitmapDrawable);
		// With one competitor in the league, the draw can only pick Red.
		assertEquals("Red", Helper.competitorName);
		click(home, R.id.btn_GO);
		assertTrue(screen(home) instanceof Fragment_custom_team_result);
		assertEquals("Friday Five", text(home, R.id.txt_sub_title1));
		assertEquals("Red", text(home, R.id.txt_sweep_result));
		assertEquals("Bob", text(home, R.id.txt_sweep_result2));

		type(home, R.id.txt_sweep_result3, "bob@example.com");
		click(home, R.id.txt_sweep_result4);
		// The service is new for each test, so index 0 is the player this save made.
		Map<String, String> player = service.players.get(0);
		// The app must send the competitor and league ids it holds in Helper, not other ids.
		assertEquals(List.of("Bob", "bob@example.com", Helper.competitor_id, Helper.team_id), List.of(
				player.get("player_name"), player.get("player_email"), player.get("compititor_id"), player.get("team_id")));
		// The service writes "To: " plus the address, a newline, and then the sender, player,
		// league and competitor it was given.
		assertEquals("To: bob@example.com\nFrom ann@example.com: Bob, in the league Friday Five your sweep is Red",
				service.outbox.get(0));
		// A saved player clears the competitor and number lists that the draw used.
		assertTrue(Helper.event_compititor_array.isEmpty());
		assertTrue(Helper.numbers.isEmpty());
		assertTrue(screen(home) instanceof Fragment_add_view_player);
		assertEquals("Friday Five", text(home, R.id.Text_team));
	}

	@Test
	public void spinScreenRefusesUntilANameIsTypedAndTheWheelSpunOnce() throws Exception {
		HomeActivity home = league("Red", "Blue");
		spin(home);
		assertEquals("Please first enter player full name", toast());
		click(home, R.id.btn_GO);
		assertEquals("Please enter player full name", toast());

		type(home, R.id.edt_enter_player, "Bob");
		click(home, R.id.btn_GO);
		// showedToast matches any toast shown so far, not only the latest one that toast()
		// returns.
		assertTrue(ShadowToast.showedToast("Please spin the wheel to assign sweep"));
		spin(home);
		// The second spin on the same screen is refused.
		spin(home);
		assertEquals("Wheel already spinned.!!", toast());
		assertTrue(screen(home) instanceof Fragment_custom_select_team);
	}

	@Test
	public void aLeagueWithoutCompetitorsDrawsNoOne() throws Exception {
		HomeActivity home = league();
		// The service answers a league with no competitors with this message, and the app shows it
		// as a toast.
		assertEquals("No competitors found", toast());
		type(home, R.id.edt_enter_player, "Bob");
		spin(home);
		assertEquals("No compititors in this league", toast());
		click(home, R.id.btn_GO);
		assertEquals("No compititors in this league", toast());
		assertTrue(screen(home) instanceof Fragment_custom_select_team);
	}

	@Test
	public void resultRefusesAMissingOrInvalidEmailAndATakenCompetitor() throws Exception {
		HomeActivity home = league("Red");
		type(home, R.id.edt_enter_player, "Bob");
		spin(home);
		click(home, R.id.btn_GO);
		EditText email = (EditText) home.findViewById(R.id.txt_sweep_result3);
		click(home, R.id.txt_sweep_result4);
		assertEquals("Please enter player email", email.getError().toString());
		type(home, R.id.txt_sweep_result3, "bob@");
		click(home, R.id.txt_sweep_result4);
		assertEquals("Invalid Email Address", email.getError().toString());

		// This occupies the drawn competitor directly on the service. The user_id given here is
		// not checked for this page.
		call("insert_team_player.php?user_id=1&team_id=" + Helper.team_id + "&event_id=" + Helper.EVENT_ID
				+ "&compititor_id=" + Helper.competitor_id + "&player_name=Cy&player_email=cy@example.com");
		type(home, R.id.txt_sweep_result3, "bob@example.com");
		click(home, R.id.txt_sweep_result4);
		assertEquals("This competitor is already taken in this league", toast());
		// Only the directly inserted player is stored, and no mail is sent.
		assertEquals(1, service.players.size());
		assertTrue(service.outbox.isEmpty());
		// The refused save leaves the draw list as it was.
		assertEquals(1, Helper.event_compititor_array.size());
	}

	@Test
	public void addPlayerSpinsOnlyTheFreeCompetitorsUntilAllAreHeld() throws Exception {
		HomeActivity home = league("Red", "Blue");
		drawAndSave(home, "Bob", "bob@example.com");
		String first = Helper.competitorName;
		click(home, R.id.btn_add_player);
		assertTrue(screen(home) instanceof fragment_select_team);
		// With one of the two competitors taken, only one is left to draw.
		assertEquals(1, Helper.event_compititor_array.size());
		assertEquals(1, Helper.numbers.size());
		type(home, R.id.edt_enter_player, "Cy");
		spin(home);
		click(home, R.id.btn_GO);
		// Going back from the result without saving must not use up the drawn competitor, as the
		// next assertion checks.
		home.getFragmentManager().popBackStackImmediate();
		idle();
		assertTrue(screen(home) instanceof fragment_select_team);
		assertEquals(1, Helper.event_compititor_array.size());

		drawAndSave(home, "Cy", "cy@example.com");
		// The second saved draw must be the competitor the first one left free.
		assertEquals(first.equals("Red") ? "Blue" : "Red", Helper.competitorName);
		assertEquals(2, service.players.size());
		assertTrue(screen(home) instanceof Fragment_add_view_player);
		click(home, R.id.btn_add_player);
		// With both competitors held, adding a player is refused and the screen stays.
		assertEquals("All players assign in this league.", toast());
		assertTrue(screen(home) instanceof Fragment_add_view_player);

		click(home, R.id.btn_view_player);
		assertTrue(screen(home) instanceof Fragment_current_league_tabs);
		assertEquals("My Current Game", home.getActionBar().getTitle());
	}

	@Test
	public void leavingASpinScreenMidSpinStopsItsTimers() throws Exception {
		HomeActivity home = league("Red", "Blue");
		// Pass 0 spins on the first league's screen. Pass 1 spins on the add-player screen of a
		// second league.
		for (int screen = 0; screen < 2; screen++) {
			if (screen == 1) {
				shadowOf((ListView) home.findViewById(R.id.list_slidermenu)).performItemClick(0);
				idle();
				((GridView) home.findViewById(R.id.event_list)).performItemClick(null, 0, 0);
				type(home, R.id.edt_group_name, "Second");
				click(home, R.id.btn_play_game);
				drawAndSave(home, "Bob", "bob@example.com");
				click(home, R.id.btn_add_player);
				assertTrue(screen(home) instanceof fragment_select_team);
			}
			type(home, R.id.edt_enter_player, "Cy");
			home.findViewById(R.id.spinnwheel).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
			// Slider item 2 is tapped while the spin is still running.
			shadowOf((ListView) home.findViewById(R.id.list_slidermenu)).performItemClick(2);
			// Three seconds is more than the 2400 ms spin, so any timer left running would have
			// fired by now. Staying on Fragment_mydetail shows that none brought the spin screen
			// back.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertTrue(screen(home) instanceof Fragment_mydetail);
		}
	}

	@Test
	public void aNewLeagueAfterAnAddedPlayerListsEachCompetitorOnce() throws Exception {
		HomeActivity home = league("Red", "Blue");
		drawAndSave(home, "Bob", "bob@example.com");
		click(home, R.id.btn_add_player);
		shadowOf((ListView) home.findViewById(R.id.list_slidermenu)).performItemClick(0);
		idle();
		((GridView) home.findViewById(R.id.event_list)).performItemClick(null, 0, 0);
		type(home, R.id.edt_group_name, "Second");
		click(home, R.id.btn_play_game);
		assertEquals(2, Helper.event_compititor_array.size());
		assertEquals(2, Helper.numbers.size());
	}
}
