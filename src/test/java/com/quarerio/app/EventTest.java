/*
 * Drives the event screens through Robolectric against the service held by ScreenBase. It covers
 * picking an event on the home grid and naming a league for it, the guards on the play button, and
 * creating, editing, deleting and stocking custom events with competitors. Tests seed accounts and
 * events through the base class helpers, sign in and act on views by id. They then check both the
 * fragment shown and the service's own lists of teams and competitors. The static helpers build
 * adapter rows on demand, so every read sees the adapter's current data.
 */
package com.quarerio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.SyroDor.app.R;
import com.quarerio.app.util.Helper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class EventTest extends ScreenBase {

	/**
	 * Builds a fresh row from the adapter with no convertView, so the view reflects the adapter's
	 * data at the moment of the call rather than what the list last laid out.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Reads the text of every adapter row; a textId of 0 means the row itself is the TextView, as
	 * on the competitor screen, otherwise the text comes from that child.
	 */
	private static List<String> rowTexts(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			texts.add(((TextView) (textId == 0 ? row : row.findViewById(textId))).getText().toString());
		}
		return texts;
	}

	/**
	 * Returns the resource id that the row's lay_gr background was created from, which is how the
	 * tests tell the selected event (event_selector2) from the rest (img_border_button).
	 */
	private static int background(GridView grid, int position) {
		return shadowOf(grid.getAdapter().getView(position, null, grid).findViewById(R.id.lay_gr).getBackground())
				.getCreatedFromResId();
	}

	@Test
	public void selectEventListsTheUsersEventsAndCreatesALeague() throws Exception {
		String user = account("ann@example.com");
		newEvent(user, "Office Derby", "Red", "Blue");
		String derby = newEvent(user, "Family Cup", "Mum", "Dad");
		HomeActivity home = signIn("ann@example.com");
		GridView grid = (GridView) home.findViewById(R.id.event_list);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("Family Cup", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.button1))
				.getText().toString());

		// Clicks the second event; only position 1 may then carry the selected background.
		grid.performItemClick(null, 1, 1);
		assertEquals(R.drawable.img_border_button, background(grid, 0));
		assertEquals(R.drawable.event_selector2, background(grid, 1));
		type(home, R.id.edt_group_name, "Friday Five");
		click(home, R.id.btn_play_game);

		// Saving moves on to the custom team selection screen, titled with the chosen event, and
		// leaves the new league's name and id in Helper's static fields.
		assertEquals("League added Successfully.", toast());
		assertTrue(screen(home) instanceof Fragment_custom_select_team);
		assertEquals("Family Cup", home.getActionBar().getTitle());
		assertEquals("Friday Five", Helper.team_name);
		// The stored team points at the id returned for Family Cup, the event at position 1 that
		// was clicked.
		assertEquals(derby, service.teams.get(0).get("event_id"));
		assertEquals(Helper.team_id, service.teams.get(0).get("team_id"));
	}

	@Test
	public void selectionIsSingleAndLoadsTheEventImages() throws Exception {
		String user = account("ann@example.com");
		newEvent(user, "Office Derby");
		newEvent(user, "Family Cup");
		HomeActivity home = signIn("ann@example.com");
		GridView grid = (GridView) home.findViewById(R.id.event_list);
		// Two clicks in a row: the second must clear the first, so only position 1 ends up with
		// the selected background.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		assertEquals(R.drawable.img_border_button, background(grid, 0));
		assertEquals(R.drawable.event_selector2, background(grid, 1));

		ImageView icon = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.icon_imageView1);
		// Polls up to 100 times at 50 ms, about five seconds in all, running idle() between sleeps
		// so an image loaded elsewhere can reach the main thread; the loop stops as soon as a
		// drawable appears.
		for (int i = 0; i < 100 && icon.getDrawable() == null; i++) {
			Thread.sleep(50);
			idle();
		}
		assertNotNull(icon.getDrawable());
	}

	@Test
	public void playGameRefusesWithoutEventOrNameAndADuplicateLeague() throws Exception {
		String user = account("ann@example.com");
		String cup = newEvent(user, "Family Cup", "Mum");
		HomeActivity home = signIn("ann@example.com");
		// With a name typed but no event picked, the missing event is reported first.
		type(home, R.id.edt_group_name, "Friday Five");
		click(home, R.id.btn_play_game);
		assertEquals("Please First Select Event", toast());

		GridView grid = (GridView) home.findViewById(R.id.event_list);
		grid.performItemClick(null, 0, 0);
		// With an event picked but an empty name, the refusal is set as an error on the field
		// instead of a toast.
		type(home, R.id.edt_group_name, "");
		click(home, R.id.btn_play_game);
		assertEquals("Please insert valid team name",
				((EditText) home.findViewById(R.id.edt_group_name)).getError().toString());

		// Inserts the same league name for this user and event straight through the service, so
		// the next save is refused, the screen stays on event selection and the team count stays
		// at 1.
		call("insert_team_name.php?team_name=Friday Five&user_id=" + user + "&event_id=" + cup);
		type(home, R.id.edt_group_name, "Friday Five");
		click(home, R.id.btn_play_game);
		assertEquals("League name is already exists", toast());
		assertTrue(screen(home) instanceof Fragment_custom_SelectEvent);
		assertEquals(1, service.teams.size());
	}

	/**
	 * Opens custom events from the home screen, checks its fragment and title, and returns its
	 * list.
	 */
	private ListView customEvents(HomeActivity home) {
		click(home, R.id.btn_custom_event);
		assertTrue(screen(home) instanceof Custom_event);
		assertEquals("Custom Events", home.getActionBar().getTitle());
		return (ListView) home.findViewById(R.id.listView1);
	}

	@Test
	public void selectEventForgetsItsSelectionOnceLeft() throws Exception {
		newEvent(account("ann@example.com"), "Family Cup", "Red");
		HomeActivity home = signIn("ann@example.com");
		shadowOf(home).setCurrentFocus(null);
		home.findViewById(R.id.btn_play_game).performClick();
		assertEquals("Please First Select Event", toast());

		((GridView) home.findViewById(R.id.event_list)).performItemClick(null, 0, 0);
		// An event is selected, then the user leaves for custom events and returns through the
		// first slider menu entry; the rebuilt screen must not remember the earlier choice, so no
		// team is stored.
		click(home, R.id.btn_custom_event);

		shadowOf((ListView) home.findViewById(R.id.list_slidermenu)).performItemClick(0);
		idle();
		type(home, R.id.edt_group_name, "Five");
		click(home, R.id.btn_play_game);
		assertEquals("Please First Select Event", toast());
		assertTrue(service.teams.isEmpty());
	}

	@Test
	public void aLeagueWhoseScreenWasLeftBeforeTheReplyChangesNothing() throws Exception {
		newEvent(account("ann@example.com"), "Family Cup", "Red");
		HomeActivity home = signIn("ann@example.com");
		((GridView) home.findViewById(R.id.event_list)).performItemClick(null, 0, 0);
		type(home, R.id.edt_group_name, "Five");
		// inBackground() comes before the tap, and the menu navigation to entry 2 happens before
		// settle(); the screen chosen last must still be shown afterwards, while the league itself
		// is still stored.
		inBackground();
		tap(home, R.id.btn_play_game);
		ListView menu = (ListView) home.findViewById(R.id.list_slidermenu);
		shadowOf(menu).performItemClick(0);
		idle();
		shadowOf(menu).performItemClick(2);
		idle();
		settle();
		assertTrue(screen(home) instanceof Fragment_mydetail);
		assertEquals(1, service.teams.size());
	}

	@Test
	public void customEventIsCreatedAndListed() throws Exception {
		HomeActivity home = signIn("ann@example.com");
		ListView list = customEvents(home);
		type(home, R.id.edt_event_title, "Office Derby");
		click(home, R.id.btn_save);
		assertEquals("Event added successfully", toast());
		// The list shows the new event and the title field is emptied for the next entry.
		assertEquals(List.of("Office Derby"), rowTexts(list, R.id.txt_game_name));
		assertEquals("", ((EditText) home.findViewById(R.id.edt_event_title)).getText().toString());
	}

	@Test
	public void customEventRefusesAnEmptyOrRepeatedTitle() throws Exception {
		newEvent(account("ann@example.com"), "Office Derby");
		HomeActivity home = signIn("ann@example.com");
		ListView list = customEvents(home);
		// Saving with no title sets an error on the field; a lower-case repeat of an existing
		// title is refused, so the duplicate check ignores case and the list keeps its single row.
		click(home, R.id.btn_save);
		assertEquals("Please enter event title", ((EditText) home.findViewById(R.id.edt_event_title)).getError().toString());
		type(home, R.id.edt_event_title, "office derby");
		click(home, R.id.btn_save);
		assertEquals("Event already exists", toast());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void customEventIsEditedFromItsRow() throws Exception {
		String user = account("ann@example.com");
		newEvent(user, "Office Derby");
		newEvent(user, "Family Cup");
		HomeActivity home = signIn("ann@example.com");
		// The edit control of row 1 loads Family Cup into the title field and sets
		// Helper.edit_event_check; after saving, the flag is cleared and the renamed event keeps
		// its position.
		row(customEvents(home), 1).findViewById(R.id.lay_edit).performClick();
		idle();
		assertTrue(Helper.edit_event_check);
		assertEquals("Family Cup", ((EditText) home.findViewById(R.id.edt_event_title)).getText().toString());
		type(home, R.id.edt_event_title, "Family Trophy");
		click(home, R.id.btn_save);
		assertEquals("Event updated successfully", toast());
		assertFalse(Helper.edit_event_check);
		assertEquals(List.of("Office Derby", "Family Trophy"),
				rowTexts((ListView) home.findViewById(R.id.listView1), R.id.txt_game_name));
	}

	@Test
	public void customEventIsDeletedWithItsLeaguesAfterTheConfirmation() throws Exception {
		String user = account("ann@example.com");
		String derby = newEvent(user, "Office Derby", "Red");
		newEvent(user, "Family Cup");
		call("insert_team_name.php?team_name=Five&user_id=" + user + "&event_id=" + derby);
		HomeActivity home = signIn("ann@example.com");
		ListView list = customEvents(home);
		// Deleting first asks for confirmation; the negative button must leave both events in the
		// service.
		row(list, 0).findViewById(R.id.lay_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(2, call("list_custom_events_user_id.php?user_id=" + user).getJSONArray("Custom Event").length());

		// The confirmed delete runs with the replies awaited off the main thread; the screen is
		// then read through current(), and the service must keep no team and no competitor of the
		// deleted event.
		inBackground();
		confirmDelete(row(list, 0));
		assertEquals("Event deleted successfully", toast());
		assertTrue(screen(current()) instanceof Custom_event);
		assertEquals(List.of("Family Cup"), rowTexts((ListView) current().findViewById(R.id.listView1), R.id.txt_game_name));
		assertTrue(service.teams.isEmpty());
		assertTrue(service.competitors.stream().noneMatch(c -> c.get("event_id").equals(derby)));
	}

	@Test
	public void competitorsAreListedAndAddedFromTheEventsRow() throws Exception {
		newEvent(account("ann@example.com"), "Office Derby", "Red");
		HomeActivity home = signIn("ann@example.com");
		// The add control of a row opens the competitor screen for that event, showing its name in
		// txt_title; its rows are plain TextViews, hence textId 0.
		row(customEvents(home), 0).findViewById(R.id.lay_add).performClick();
		idle();
		assertTrue(screen(home) instanceof Fragment_custom_add_competitor);
		assertEquals("Competitors", home.getActionBar().getTitle());
		assertEquals("Office Derby", ((TextView) home.findViewById(R.id.txt_title)).getText().toString());
		ListView list = (ListView) home.findViewById(R.id.listView1);
		assertEquals(List.of("Red"), rowTexts(list, 0));

		// A new competitor is appended after the existing one.
		type(home, R.id.add_cus_comp_name, "Blue Team");
		click(home, R.id.btn_add);
		assertEquals("Competitor added successfully", toast());
		assertEquals(List.of("Red", "Blue Team"), rowTexts(list, 0));
	}

	@Test
	public void addingACompetitorRefusesAnEmptyOrRepeatedName() throws Exception {
		newEvent(account("ann@example.com"), "Office Derby", "Red");
		HomeActivity home = signIn("ann@example.com");
		row(customEvents(home), 0).findViewById(R.id.lay_add).performClick();
		idle();
		// As with event titles, an empty name errors on the field and a lower-case repeat of Red
		// is refused without adding a row.
		click(home, R.id.btn_add);
		assertEquals("Please enter competitor name",
				((EditText) home.findViewById(R.id.add_cus_comp_name)).getError().toString());
		type(home, R.id.add_cus_comp_name, "red");
		click(home, R.id.btn_add);
		assertEquals("Competitor already exists", toast());
		assertEquals(1, ((ListView) home.findViewById(R.id.listView1)).getAdapter().getCount());
	}
}
