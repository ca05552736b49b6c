/*
 * Checks the current games screens for leagues in the default and custom events. It covers listing
 * them on two tabs, adding players through the selection screens, editing and deleting leagues and
 * players, and the lock once a result is sent. leagues() seeds one user with a league in each kind
 * of event. Small helpers look up ids in the service's lists and insert players straight through
 * it. Tests then drive the slider menu and row controls and check both the views and the service's
 * teams, players and outbox.
 */
package com.quarerio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.SyroDor.app.R;
import com.quarerio.app.util.Helper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LeagueTest extends ScreenBase {
	/**
	 * Filled by leagues(); player() reads user, so leagues() must run before it.
	 */
	private String user, fifa, cup;

	/** Leagues of ann@example.com: "Five" in the default event FIFA World Cup, "Kin" in her custom event Family Cup. */
	private HomeActivity leagues() throws Exception {
		user = account("ann@example.com");
		fifa = service.events.get(0).get("event_id");
		cup = newEvent(user, "Family Cup", "Mum", "Dad");
		call("insert_team_name.php?team_name=Five&user_id=" + user + "&event_id=" + fifa);
		call("insert_team_name.php?team_name=Kin&user_id=" + user + "&event_id=" + cup);
		return signIn("ann@example.com");
	}

	/**
	 * Id of the first team with this name; findFirst().get() throws if none exists.
	 */
	private String team(String name) {
		return service.teams.stream().filter(t -> t.get("team_name").equals(name)).findFirst().get().get("team_id");
	}

	/**
	 * Id of the index-th competitor of an event, in the order the service stores them.
	 */
	private String competitor(String event, int index) {
		return service.competitors.stream().filter(c -> c.get("event_id").equals(event)).toList().get(index)
				.get("competitor_id");
	}

	private void player(String team, String event, String competitor, String name) throws Exception {
		call("insert_team_player.php?user_id=" + user + "&team_id=" + team + "&event_id=" + event + "&compititor_id="
				+ competitor + "&player_name=" + name + "&player_email=" + name.toLowerCase() + "@example.com");
	}

	/** Opens the current games, on the custom tab if asked: the list of leagues. */
	private ListView currentGames(HomeActivity home, boolean custom) {
		// Slider menu entry 1 opens the current games on the default tab; the customs button
		// switches to the custom tab, and both tabs expose their list as listView1.
		shadowOf((ListView) home.findViewById(R.id.list_slidermenu)).performItemClick(1);
		idle();
		if (custom) {
			click(home, R.id.customs);
		}
		return (ListView) home.findViewById(R.id.listView1);
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Each row of the players screen: competitor, player, email. */
	private static List<String> players(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			rows.add(text(row, R.id.txt_result) + "|" + text(row, R.id.txt_name) + "|" + text(row, R.id.txt_email));
		}
		return rows;
	}

	@Test
	public void tabsListTheLeaguesInDefaultAndCustomEvents() throws Exception {
		HomeActivity home = leagues();
		ListView list = currentGames(home, false);
		assertTrue(screen(home).getChildFragmentManager().findFragmentById(R.id.tab_frame) instanceof Current_league);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Five", text(row(list, 0), R.id.txt_game_name));
		assertEquals("FIFA World Cup", text(row(list, 0), R.id.txt_event_name));
		// A league whose result has not been sent hides its result flag.
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.resultFlag).getVisibility());

		list = currentGames(home, true);
		assertTrue(screen(home).getChildFragmentManager().findFragmentById(R.id.tab_frame) instanceof Custom_current_league);
		assertEquals("Kin", text(row(list, 0), R.id.txt_game_name));
		assertEquals("Family Cup", text(row(list, 0), R.id.txt_event_name));

		// After recreate() the rebuilt activity is read through current(); it comes back on the
		// default tab, not the custom one opened last.
		home.recreate();
		idle();
		assertTrue(screen(current()).getChildFragmentManager().findFragmentById(R.id.tab_frame) instanceof Current_league);
		assertEquals("Five", text(row((ListView) current().findViewById(R.id.listView1), 0), R.id.txt_game_name));
	}

	@Test
	public void leaguesAreFilledAndDeletedWhileTheServerIsAwaitedOffTheMainThread() throws Exception {
		HomeActivity home = leagues();
		player(team("Five"), fifa, competitor(fifa, 0), "Bob");
		player(team("Kin"), cup, competitor(cup, 0), "Bob");
		// Runs the same steps on the default tab, then on the custom one.
		for (boolean custom : new boolean[] { false, true }) {
			ListView list = currentGames(home, custom);
			inBackground();
			row(list, 0).findViewById(R.id.lay_add).performClick();
			// Opening the add screen is expected to wait on the server four times, each pending
			// reply released by settle().
			for (int reply = 0; reply < 4; reply++) {
				assertTrue(waiting());
				settle();
			}
			assertEquals(custom ? Fragment_custom_select_team.class : fragment_select_team.class, screen(home).getClass());
			// Bob already holds one competitor in each league, so the default screen offers the
			// remaining 7 of 8 and the custom one offers only Dad out of Mum and Dad.
			assertEquals(custom ? 1 : 7, Helper.event_compititor_array.size());
			if (custom) {
				assertEquals("Dad", Helper.event_compititor_array.get(0).getCompname());
			}

			// atOnce() is called before the list is reopened; inBackground() then applies to the
			// confirmed delete, and the emptied list is checked straight after it.
			atOnce();
			list = currentGames(home, custom);
			inBackground();
			confirmDelete(row(list, 0));
			assertEquals(0, list.getAdapter().getCount());
		}
		// Both leagues are gone from the service once both passes finish.
		assertTrue(service.teams.isEmpty());
	}

	@Test
	public void aUserWithoutLeaguesIsToldSo() throws Exception {
		currentGames(signIn("ann@example.com"), true);
		assertEquals("No league found", toast());
	}

	@Test
	public void leagueIsDeletedWithItsPlayersAfterTheConfirmation() throws Exception {
		HomeActivity home = leagues();
		player(team("Five"), fifa, competitor(fifa, 0), "Bob");
		ListView list = currentGames(home, false);
		row(list, 0).findViewById(R.id.lay_delete).performClick();
		// Cancelling keeps both leagues; confirming then removes Five together with Bob, leaving
		// only Kin.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(2, service.teams.size());

		row(list, 0).findViewById(R.id.lay_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(List.of("Kin"), service.teams.stream().map(t -> t.get("team_name")).toList());
		assertTrue(service.players.isEmpty());
	}

	@Test
	public void addPlayerOpensTheSpinScreenUntilTheLeagueIsFull() throws Exception {
		HomeActivity home = leagues();
		player(team("Kin"), cup, competitor(cup, 0), "Bob");
		ListView list = currentGames(home, false);
		// Five has no players yet, so all 8 default competitors are offered.
		row(list, 0).findViewById(R.id.lay_add).performClick();
		idle();
		assertTrue(screen(home) instanceof fragment_select_team);
		assertEquals("FIFA World Cup", home.getActionBar().getTitle());
		assertEquals(8, Helper.event_compititor_array.size());

		// Two visits must give the same state: the list starts with Dad each time and
		// Helper.numbers stays as long as the competitor list.
		for (int visit = 0; visit < 2; visit++) {
			list = currentGames(home, true);
			row(list, 0).findViewById(R.id.lay_add).performClick();
			idle();
			assertTrue(screen(home) instanceof Fragment_custom_select_team);
			assertEquals("Dad", Helper.event_compititor_array.get(0).getCompname());
			assertEquals(Helper.event_compititor_array.size(), Helper.numbers.size());
		}

		// With Cy on Dad both Kin competitors are held, so opening add shows the toast and returns
		// to the league tabs.
		player(team("Kin"), cup, competitor(cup, 1), "Cy");
		list = currentGames(home, true);
		row(list, 0).findViewById(R.id.lay_add).performClick();
		idle();
		assertEquals("All players assign in this league.", toast());
		assertTrue(screen(home) instanceof Fragment_current_league_tabs);
	}

	@Test
	public void defaultLeagueAddPlayerIsRefusedWhenEveryCompetitorIsHeld() throws Exception {
		HomeActivity home = leagues();
		// Gives each of the 8 default competitors a player, so none is left to offer.
		for (int i = 0; i < 8; i++) {
			player(team("Five"), fifa, competitor(fifa, i), "P" + i);
		}
		row(currentGames(home, false), 0).findViewById(R.id.lay_add).performClick();
		idle();
		assertEquals("All players assign in this league.", toast());
		assertTrue(screen(home) instanceof Fragment_current_league_tabs);
	}

	@Test
	public void editShowsThePlayersWithTheirCompetitorsAndTheOnesStillAvailable() throws Exception {
		HomeActivity home = leagues();
		// Bob takes competitor index 1, and the asserted rows show his row first, followed by the
		// competitors no player holds, each with STILL AVAILABLE and an empty email.
		player(team("Five"), fifa, competitor(fifa, 1), "Bob");
		row(currentGames(home, false), 0).findViewById(R.id.lay_edit).performClick();
		idle();
		assertTrue(screen(home) instanceof Fragment_view_edit_player);
		List<String> rows = players((ListView) home.findViewById(R.id.edit_player_list));
		assertEquals(8, rows.size());
		assertEquals("Germany|Bob|bob@example.com", rows.get(0));
		assertEquals("Brazil|STILL AVAILABLE|", rows.get(1));
		assertEquals("Netherlands|STILL AVAILABLE|", rows.get(7));
	}

	/**
	 * Shared by the default and custom tests: edits the first player's email in the dialog, then
	 * checks the stored email, the mail queued in the outbox, and the refreshed row. The expected
	 * mail quotes the league name from Helper.team_name and the competitor shown in the row.
	 */
	private void editEmail(HomeActivity home, ListView list, String email) {
		row(list, 0).findViewById(R.id.lay_edit).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Bob", text(dialog.getWindow().getDecorView(), R.id.txt_sweep_result2));
		type(dialog.getWindow().getDecorView(), R.id.txt_sweep_result3, email);
		click(dialog.getWindow().getDecorView(), R.id.txt_sweep_result4);
		assertEquals("Player details successfully updated", toast());
		assertEquals(email, service.players.get(0).get("player_email"));
		assertEquals("To: " + email + "\nFrom ann@example.com: Bob, in the league " + Helper.team_name
				+ " your sweep is " + text(row(list, 0), R.id.txt_result), service.outbox.get(0));
		assertTrue(players(list).get(0).endsWith("|Bob|" + email));
	}

	@Test
	public void playersEmailIsEditedAndThePlayerMailed() throws Exception {
		HomeActivity home = leagues();
		player(team("Five"), fifa, competitor(fifa, 0), "Bob");
		row(currentGames(home, false), 0).findViewById(R.id.lay_edit).performClick();
		idle();
		editEmail(home, (ListView) home.findViewById(R.id.edit_player_list), "bob@work.example.com");
	}

	@Test
	public void customLeaguesPlayersEmailIsEditedAndThePlayerMailed() throws Exception {
		HomeActivity home = leagues();
		player(team("Kin"), cup, competitor(cup, 0), "Bob");
		row(currentGames(home, true), 0).findViewById(R.id.lay_edit).performClick();
		idle();
		assertTrue(screen(home) instanceof Fragment_custom_view_player);
		ListView list = (ListView) home.findViewById(R.id.edit_player_list);
		assertEquals(List.of("Mum|Bob|bob@example.com", "Dad|STILL AVAILABLE|"), players(list));
		editEmail(home, list, "bob@work.example.com");
	}

	@Test
	public void playersAreEditedMailedAndDeletedWhileTheServerIsAwaitedOffTheMainThread() throws Exception {
		leagues();
		player(team("Five"), fifa, competitor(fifa, 0), "Bob");
		player(team("Kin"), cup, competitor(cup, 0), "Bob");
		for (boolean custom : new boolean[] { false, true }) {
			HomeActivity home = (HomeActivity) current();
			row(currentGames(home, custom), 0).findViewById(R.id.lay_edit).performClick();
			idle();
			ListView list = (ListView) home.findViewById(R.id.edit_player_list);
			inBackground();
			// The update and the mail each wait on the server in turn: after the first settle()
			// the email is stored, but the outbox stays empty until the second.
			row(list, 0).findViewById(R.id.lay_edit).performClick();
			View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
			type(dialog, R.id.txt_sweep_result3, "bob+kin@example.com");
			click(dialog, R.id.txt_sweep_result4);
			assertTrue(waiting());
			settle();
			assertEquals("bob+kin@example.com", service.players.get(0).get("player_email"));
			assertTrue(waiting());
			assertTrue(service.outbox.isEmpty());
			settle();
			assertTrue(service.outbox.remove(0).startsWith("To: bob+kin@example.com\nFrom ann@example.com: Bob,"));

			confirmDelete(row(list, 0));
			// The first pass deletes Bob from Five and leaves Kin's Bob; the second pass deletes
			// that one too.
			assertEquals(custom ? 0 : 1, service.players.size());
		}
	}

	@Test
	public void playerIsDeletedAfterTheConfirmationAndTheListReloads() throws Exception {
		HomeActivity home = leagues();
		player(team("Kin"), cup, competitor(cup, 0), "Bob");
		row(currentGames(home, true), 0).findViewById(R.id.lay_edit).performClick();
		idle();
		row((ListView) home.findViewById(R.id.edit_player_list), 0).findViewById(R.id.lay_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(service.players.isEmpty());
		// The list reloads after the delete, so it is read through current(); both Kin competitors
		// then show as available.
		assertTrue(screen(current()) instanceof Fragment_custom_view_player);
		assertEquals(List.of("Mum|STILL AVAILABLE|", "Dad|STILL AVAILABLE|"),
				players((ListView) current().findViewById(R.id.edit_player_list)));
	}

	@Test
	public void aLeagueWhoseResultIsSentCanNoLongerBeChanged() throws Exception {
		HomeActivity home = leagues();
		player(team("Five"), fifa, competitor(fifa, 0), "Bob");
		// Marks Five, the first team inserted, as having its result sent, directly in the
		// service's team map before the list loads.
		service.teams.get(0).put("result_sent", "1");
		ListView list = currentGames(home, false);
		View league = row(list, 0);
		assertEquals(View.VISIBLE, league.findViewById(R.id.resultFlag).getVisibility());
		// Once the result is sent, the league row shows its flag and disables adding players, and
		// the player rows disable editing and deleting.
		assertFalse(league.findViewById(R.id.lay_add).isEnabled());
		assertFalse(league.findViewById(R.id.btn_plus).isEnabled());

		league.findViewById(R.id.lay_edit).performClick();
		idle();
		View player = row((ListView) home.findViewById(R.id.edit_player_list), 0);
		assertFalse(player.findViewById(R.id.lay_edit).isEnabled());
		assertFalse(player.findViewById(R.id.lay_delete).isEnabled());
	}
}
