/*
 * Checks the Friends screen: paging through the user's friends and through all members twelve to a
 * page, opening a member's profile from a cell, and inviting Facebook friends whose ids must reach
 * the stub server. Before each test the static paging offsets and counts in Data are zeroed and
 * typemenu is set to 3, because those fields outlive a screen and a leftover value would open
 * another page. With no cached token, Friends starts the Facebook login for a result on opening,
 * and each test either answers it or cancels it. Taps go through click, which settles so the page
 * reload has finished before the grid is read.
 */
package com.obrinia.singhasamran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.obrinia.lib.ManageData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import stubapi.Device;

public class FriendsTest extends ScreenTestBase {

	private Friends friends;
	private GridView grid;

	@Before
	public void openFriends() throws Exception {
		// A chained assignment zeroes all four statics; a leftover offset would open the screen on
		// a later page, which one test sets up on purpose.
		Data.offset_friends_me = Data.offset_friends_all = Data.maxoffset_me_count = Data.maxoffset_all_count = 0;
		Data.typemenu = 3;
		friends = open(Friends.class, new Bundle());
		grid = friends.findViewById(R.id.gridView_friends);
	}

	private String cell(int i) {
		// Reads the name in the i-th grid child, so i must fall within the page now shown.
		return ((TextView) grid.getChildAt(i).findViewById(R.id.friends_grid_textView_name)).getText().toString();
	}

	private void click(int id) throws Exception {
		friends.findViewById(id).performClick();
		Device.settle();
	}

	private boolean shown(int id) {
		return friends.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void friendsAndMembersPageByTwelveAndACellOpensTheProfile() throws Exception {
		// 13 friends at 12 per page: the first page is full and the second holds one.
		assertEquals(12, grid.getCount()); // member 1 has 13 friends
		assertEquals("Busaba Test", cell(0));
		assertTrue(shown(R.id.friends_nextpage_imageView)); // paging shows on arrival
		assertFalse(shown(R.id.friends_previous_imageView));
		click(R.id.friends_nextpage_imageView);
		assertEquals(1, grid.getCount());
		assertEquals("Narong Test", cell(0));
		assertTrue(shown(R.id.friends_previous_imageView));
		// Next on the last page keeps it rather than loading an empty page, so the same single
		// cell stays.
		click(R.id.friends_nextpage_imageView); // the last page: no empty page after it
		assertEquals("Narong Test", cell(0));
		click(R.id.friends_previous_imageView);
		assertEquals(12, grid.getCount());
		assertFalse(shown(R.id.friends_previous_imageView));

		click(R.id.friends_button_member); // every other member: 2..16 and any added later
		assertEquals(12, grid.getCount());
		assertTrue(shown(R.id.friends_nextpage_imageView));
		click(R.id.friends_nextpage_imageView);
		assertEquals("Narong Test", cell(0));
		assertEquals("Prasert Test", cell(2));

		// Position 2 on the second members page opens Me with that member's id, 16, in
		// profile_id_friends.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		Intent next = next(friends);
		assertEquals(Me.class.getName(), next.getComponent().getClassName());
		assertEquals("16", next.getBundleExtra("singha_data").getString("profile_id_friends"));
	}

	@Test
	public void inviteFacebookFriendsPostsTheInvitedIds() throws Exception {
		// no cached token: Friends started Facebook's login; Facebook answers it
		IntentForResult login = shadowOf(friends).getNextStartedActivityForResult();
		assertEquals(Session.LOGIN_ACTION, login.intent.getAction());
		// A result carrying a token, user id and name plays a finished login; save_user_ID is then
		// stored as the id the server files the invitations under.
		shadowOf(friends).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra(Session.EXTRA_ACCESS_TOKEN,
				"fbtoken-anan").putExtra(Session.EXTRA_USER_ID, "100001").putExtra(Session.EXTRA_USER_NAME, "Anan"));
		ManageData.savePre(friends, "save_user_ID", "100001");

		click(R.id.friends_button_inlvtefacebook);
		// A dialog that completes with an error counts as cancelled: its to[0] of 777 must never
		// reach the server, as the assertFalse below checks.
		Bundle cancelled = new Bundle();
		cancelled.putString("request", "r0");
		cancelled.putString("to[0]", "777");
		((WebDialog) ShadowDialog.getLatestDialog()).complete(cancelled, new FacebookException("x"));

		click(R.id.friends_button_inlvtefacebook);
		WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Invited friends arrive as request plus to[0], to[1], ...; both 555 and 666 are expected
		// on the server.
		Bundle values = new Bundle();
		values.putString("request", "r1");
		values.putString("to[0]", "555");
		values.putString("to[1]", "666");
		dialog.complete(values, null);
		// Waits until 666 is recorded before the other checks read the server.
		Device.waitFor(() -> server.invitedBy("100001").contains("666"));
		assertTrue(server.invitedBy("100001").contains("555"));
		assertFalse(server.invitedBy("100001").contains("777"));

		// the app starts again: a new process has no active session; the preferences stay
		Session.setActiveSession(null);
		friends = open(Friends.class, new Bundle());
		assertNull(shadowOf(friends).getNextStartedActivityForResult()); // the cached token opens it
		click(R.id.friends_button_inlvtefacebook);
		dialog = (WebDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Only to[0] changes, so 666 in to[1] goes again alongside 888; the wait is for 888 alone.
		values.putString("to[0]", "888");
		dialog.complete(values, null);
		Device.waitFor(() -> server.invitedBy("100001").contains("888"));
	}

	/** A page left behind by a shorter list steps back; a failed page leaves no cell to tap. */
	@Test
	public void aStalePageStepsBackAndAFailedPageLeavesNoCells() throws Exception {
		Data.offset_friends_me = 24; // page 3, from a visit when member 1 had more friends
		// Set together with the stale offset, so the screen opens on a page the current list no
		// longer fills and the grid is empty.
		Data.maxoffset_me_count = 2;
		friends = open(Friends.class, new Bundle());
		grid = friends.findViewById(R.id.gridView_friends);
		assertEquals(0, grid.getCount());
		// From offset 24, previous steps back 12 to the second page, whose first cell is the one
		// remaining friend.
		click(R.id.friends_button_friends);
		click(R.id.friends_previous_imageView);
		assertEquals("Narong Test", cell(0));
		Device.setUp("udid-unknown-friends", LAT, LNG); // the next page's request fails
		click(R.id.friends_previous_imageView);
		// A failed load leaves the grid empty rather than keeping the old cells.
		assertEquals(0, grid.getCount());
	}

	/** A cancelled Facebook login is not started again. */
	@Test
	public void cancelledLoginIsNotStartedAgain() throws Exception {
		IntentForResult login = shadowOf(friends).getNextStartedActivityForResult();
		// After a cancelled result, no second login request is queued.
		shadowOf(friends).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(friends).getNextStartedActivityForResult());
	}
}
