/*
 * Checks the Me screen in the two modes picked by Data.typemenu: the member's own profile (2) with
 * its latest and badge tabs, and a friend's profile (3) with give-point and invite buttons. Setup
 * goes through the server's HTTP API as another device would, using api and register, so the
 * notices and points the screen reads already exist when it opens. Each step then checks both what
 * the screen shows and what the server holds.
 */
package com.obrinia.singhasamran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;

import stubapi.Device;

public class ProfileTest extends ScreenTestBase {

	/** A call to the server as another device would make it. */
	private JSONObject api(String call) throws Exception {
		// Reads the whole reply and returns its "data" object; a reply without one throws
		// JSONException.
		try (InputStream in = new URL(server.url() + "/" + call).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("data");
		}
	}

	/** Registers a device for the member with that Facebook token; a new token makes a new member. */
	private String register(String udid, String token) throws Exception {
		// The '+' is a space in the query, so the full name is "M " plus the udid, which the
		// friend's profile later shows; the same token keeps the same member, while a new token
		// creates one.
		return api("auth/register?user_fullname=M+" + udid + "&device_udid=" + udid + "&access_token=" + token).getString("profile_id");
	}

	/**
	 * Reads from the laid-out child at i, so the row must already be on screen.
	 */
	private static String row(ListView list, int i, int textId) {
		return ((TextView) list.getChildAt(i).findViewById(textId)).getText().toString();
	}

	@Test
	public void myProfileShowsTabsOpensDetailsAndDeletesNotice() throws Exception {
		// member 5 (Ekachai): 102 twice, then 106; another member's invite leaves him a notice
		register("tfriends-me-5", "fbtoken-ekachai");
		register("tfriends-sender", "tfriends-sender");
		// The sender invites member 5, leaving a notice the profile screen should clear.
		api("friends/invite_za?device_udid=tfriends-sender&profile_id=5");

		Device.setUp("tfriends-me-5", LAT, LNG);
		Data.typemenu = 2;
		// A non-empty value here makes it visible that opening the profile resets it to "".
		Data.msg_notice = "Ekachai, you have a new invite";
		Me me = open(Me.class, new Bundle());
		assertEquals("Ekachai Test", ((TextView) me.findViewById(R.id.profile_textView_name)).getText().toString());
		ListView list = me.findViewById(R.id.friends_profile_listView);
		assertEquals("Asok Venue Lounge", row(list, 0, R.id.friends_latest_textView_name));
		// Row 1 of the latest tab shows a check-in count of 2.
		assertEquals("2", row(list, 1, R.id.friends_latest_textView_checkin));
		// Opening one's own profile deletes the member's notices on the server and clears
		// Data.msg_notice.
		assertTrue(server.notices("5").isEmpty());
		assertEquals("", Data.msg_notice);

		me.findViewById(R.id.profile_button_badge).performClick();
		// The badge tab loads from the server, so settle runs before its rows are read.
		Device.settle();
		assertEquals("Corner Venue Pub", row(list, 1, R.id.friends_badge_textView_name));
		// A badge row opens that place's details, carrying both its name and id.
		list.getChildAt(1).performClick();
		Intent next = next(me);
		assertEquals(PrivilegeDetails.class.getName(), next.getComponent().getClassName());
		assertEquals("Corner Venue Pub", next.getBundleExtra("singha_data").getString("place_name"));
		assertEquals("102", next.getBundleExtra("singha_data").getString("place_id"));
	}

	@Test
	public void friendProfileInvitesAndGivesAPoint() throws Exception {
		register("tfriends-giver", "tfriends-giver");
		String friend = register("tfriends-taker", "tfriends-taker");
		Device.setUp("tfriends-giver", LAT, LNG);
		Data.typemenu = 3;
		Bundle b = new Bundle();
		b.putString("profile_id_friends", friend);
		// With both flags "false", the give-point and invite buttons start active.
		b.putString("profile_invite", "false");
		b.putString("profile_gift", "false");
		Me me = open(Me.class, b);
		TextView point = me.findViewById(R.id.profile_textView_point);
		Button gift = me.findViewById(R.id.profile_button_givepoint), invite = me.findViewById(R.id.profile_button_zaza);
		assertEquals("M tfriends-taker", ((TextView) me.findViewById(R.id.profile_textView_name)).getText().toString());
		assertEquals("0", point.getText().toString());

		gift.performClick();
		// The label changes from 0 to 1 only after the server accepts the point.
		Device.waitFor(() -> "1".equals(point.getText().toString()));
		assertFalse(gift.isClickable());
		// Once given, the button takes no more clicks and shows the disabled drawable.
		assertEquals(R.drawable.button_giftpoint_disabled, shadowOf(gift.getBackground()).getCreatedFromResId());
		assertEquals(1, server.member(friend).getInt("point"));
		invite.performClick();
		Device.settle();
		// The invite is the friend's second notice, at index 1, so one notice already exists
		// before it.
		assertEquals("invite_za", server.notices(friend).get(1).getString("type"));

		// already done: both buttons are greyed and take no clicks
		b.putString("profile_invite", "true");
		b.putString("profile_gift", "true");
		me = open(Me.class, b);
		assertFalse(me.findViewById(R.id.profile_button_givepoint).isClickable());
		assertFalse(me.findViewById(R.id.profile_button_zaza).isClickable());
		assertEquals(R.drawable.button_inviteza_disabled, shadowOf(me.findViewById(R.id.profile_button_zaza).getBackground()).getCreatedFromResId());
	}
}
