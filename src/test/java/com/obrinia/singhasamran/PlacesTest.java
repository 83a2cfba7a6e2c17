/*
 * Drives the place screens end to end against the stub server: a zone's list for one category, the
 * privileges list with its banner, and a place's details with tabs, gallery, link and Check-in.
 * Small helpers find list rows, read texts, wait for pictures and count adapter items, and they
 * wait through Device.waitFor because rows and images only appear once the screen's server calls
 * return. zoneCheckin and privilegeRow chain screens by taking the intent each screen starts and
 * building the next activity from it, so the place travels between screens in the bundle under
 * "singha_data".
 */
package com.obrinia.singhasamran;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubapi.Device;

public class PlacesTest extends ScreenTestBase {

	/**
	 * getChildAt counts laid-out rows, so position i must be visible; waitFor keeps polling while
	 * the adapter is still empty and the child is null.
	 */
	static View row(Activity a, int listId, int i) throws Exception {
		ListView list = a.findViewById(listId);
		return Device.waitFor(() -> list.getChildAt(i));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Returns only once the ImageView holds a drawable, meaning the picture has loaded; there is
	 * no return value.
	 */
	static void picture(Activity a, int id) throws Exception {
		ImageView v = a.findViewById(id);
		Device.waitFor(v::getDrawable);
	}

	/**
	 * Counts the adapter's items rather than its child views, so rows that are off screen are
	 * included; the view must be an AdapterView that already has an adapter.
	 */
	private static int count(Activity a, int id) {
		return ((android.widget.AdapterView<?>) a.findViewById(id)).getAdapter().getCount();
	}

	/** Zone 2 seen from lat, lng: row i's details, then their Check-in button, checking in with a comment. */
	private CheckinCurrent_Image zoneCheckin(double lat, double lng, int i, String name) throws Exception {
		// Resets the shared paging offset so the list starts at its first page; an offset left
		// over from another test would change which rows appear.
		Data.offset = "0";
		Bundle b = new Bundle();
		b.putString("ZoneName", "Bar & Pub");
		b.putString("category_search_id", "2");
		b.putString("latitude", "" + lat);
		b.putString("longitude", "" + lng);
		// Category 2 is asked for from the given coordinates, and the row order follows distance
		// from them, so the row index depends on lat and lng.
		HomeZone zone = open(HomeZone.class, b);
		assertEquals("Bar & Pub", text(zone.getWindow().getDecorView(), R.id.home_textView_barname));
		assertEquals(3, count(zone, R.id.Home_Zone_listView));
		row(zone, R.id.Home_Zone_listView, i).performClick();
		Intent next = next(zone);
		assertEquals(PrivilegeDetails.class.getName(), next.getComponent().getClassName());
		assertEquals(name, next.getBundleExtra("singha_data").getString("place_name"));
		// The details screen is built from the intent the row started, so it gets exactly the
		// bundle the row passed on.
		PrivilegeDetails d = Robolectric.buildActivity(PrivilegeDetails.class, next).setup().get();
		d.findViewById(R.id.pri_detail_checkin_button).performClick();
		// next(d) is the intent started by the Check-in button; the comment is typed before saving
		// so the upload carries it.
		CheckinCurrent_Image c = Robolectric.buildActivity(CheckinCurrent_Image.class, next(d)).setup().get();
		((EditText) c.findViewById(R.id.checkin_current_editText_comment)).setText("From the zone");
		c.findViewById(R.id.checkin_current_button).performClick();
		return c;
	}

	/** A zone lists its category's places nearest first; a row's details check in only within the place's range. */
	@Test
	public void zoneListsCategoryAndRowChecksInWithinRange() throws Exception {
		CheckinUploadTest.prasertDevice("zone-udid-prasert");
		// The count taken first proves that the rejected attempt adds no check-in on the server.
		int before = server.checkins().size();
		// From the default location, row 1 is a place out of range, so the check-in must be
		// refused.
		CheckinCurrent_Image far = zoneCheckin(LAT, LNG, 1, "Asok Venue Lounge");
		Device.settle();
		// After settle, no next screen has started and the alert is the out-of-range message.
		assertNull(shadowOf(far).getNextStartedActivity());
		assertEquals("ไม่สามารถเช็คอินได้ เนื่องจากไม่อยู่ในรัศมีร้าน", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(before, server.checkins().size());

		// At these coordinates that place is nearest, so it is row 0 and in range; the check-in
		// opens CheckinDetails and reaches the server.
		CheckinCurrent_Image near = zoneCheckin(13.7440, 100.5480, 0, "Corner Venue Pub"); // at place 102
		assertEquals(CheckinDetails.class.getName(), next(near).getComponent().getClassName());
		assertEquals("102", CheckinUploadTest.lastCheckin(server.checkins()).getString("place_id"));
	}

	/** Privileges: the banner with its link and the list; row 1 (place 102) opens its details. */
	private Intent privilegeRow() throws Exception {
		Data.offset = "0";
		Privilege p = open(Privilege.class, new Bundle());
		// The banner picture must have loaded before its button is pressed; the button opens the
		// promotion link.
		picture(p, R.id.privillege_imageView_banner);
		p.findViewById(R.id.privilege_banner_button).performClick();
		assertEquals("http://venue-pages.example/promotion", next(p).getDataString());
		// Eight privileges in total, and row 1 is place 102.
		assertEquals(8, count(p, R.id.Privillage_listView));
		View second = row(p, R.id.Privillage_listView, 1);
		assertEquals("Corner Venue Pub", text(second, R.id.pri_main_list_textView_nameplace));
		second.performClick();
		Intent next = next(p);
		assertEquals(PrivilegeDetails.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void privilegeBannerListAndRow() throws Exception {
		Bundle b = privilegeRow().getBundleExtra("singha_data");
		assertEquals("#Night Owl#Regular", b.getString("badge_text"));
		assertEquals("false", b.getString("is_enable_checkin")); // privileges are listed from nowhere near
	}

	/** A place with no badges shows an empty badge list and its gallery. */
	@Test
	public void detailsOfAPlaceWithoutBadges() throws Exception {
		Bundle b = CheckinUploadTest.place("true");
		b.putString("badge_photo", "");
		b.putString("badge_text", "");
		PrivilegeDetails d = open(PrivilegeDetails.class, b);
		// Empty badge strings give an adapter with zero rows rather than one blank row.
		assertEquals(0, count(d, R.id.Privillage_badge_listView));
		GridView grid = d.findViewById(R.id.gridView_gallery);
		// The lambda returns null until the grid has an adapter, which keeps waitFor polling; this
		// place has three gallery pictures.
		assertEquals(3, Device.waitFor(() -> grid.getAdapter() == null ? null : grid.getAdapter().getCount()).intValue());
	}

	/** Details: texts, picture, badges, three tabs, gallery with its popup, link and Check-in. */
	@Test
	public void detailsShowPlaceTabsGalleryLinkAndCheckin() throws Exception {
		// Reuses privilegeRow's intent, so this is place 102 with the bundle the list built.
		PrivilegeDetails d = Robolectric.buildActivity(PrivilegeDetails.class, privilegeRow()).setup().get();
		View root = d.getWindow().getDecorView();
		assertEquals("Corner Venue Pub", text(root, R.id.pri_detail_textView_nameplace));
		assertEquals("Free snack plate", text(root, R.id.pri_privilege_text));
		picture(d, R.id.pri_detail_imageView_place);

		d.findViewById(R.id.privillegedetail_button_badge).performClick();
		// The Badge tab hides the privilege frame and fills the badge list with two rows.
		assertEquals(View.GONE, d.findViewById(R.id.FrameLayout_privillage_tab_privillage).getVisibility());
		assertEquals(2, count(d, R.id.Privillage_badge_listView));
		assertEquals("Night Owl", text(row(d, R.id.Privillage_badge_listView, 0), R.id.pri_badge_list_textView1));
		picture(d, R.id.pri_imageView_logobadge);

		d.findViewById(R.id.privillegedetail_button_gallary).performClick();
		assertEquals(View.GONE, d.findViewById(R.id.FrameLayout_privillage_tab_badge).getVisibility());
		GridView grid = d.findViewById(R.id.gridView_gallery);
		// Place 102 has two gallery pictures, unlike the three of the bundle in the no-badge test.
		assertEquals(2, Device.waitFor(() -> grid.getAdapter() == null ? null : grid.getAdapter().getCount()).intValue());
		// performItemClick needs the child view, so the test waits until the grid has laid it out.
		grid.performItemClick(Device.waitFor(() -> grid.getChildAt(0)), 0, 0);
		View popup = d.findViewById(R.id.privelege_layout_for_include);
		assertEquals(View.VISIBLE, popup.getVisibility());
		picture(d, R.id.gallery_image_popup_imageView);
		// Tapping the popup hides it again.
		popup.performClick();
		assertEquals(View.GONE, popup.getVisibility());

		d.findViewById(R.id.privillegedetail_button_privillege).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.FrameLayout_privillage_tab_privillage).getVisibility());

		d.findViewById(R.id.pri_button_link).performClick();
		Intent link = next(d);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://venue-pages.example/102", link.getDataString());
		// Check-in from the details passes place_id on to the check-in screen.
		d.findViewById(R.id.pri_detail_checkin_button).performClick();
		Intent checkin = next(d);
		assertEquals(CheckinCurrent_Image.class.getName(), checkin.getComponent().getClassName());
		assertEquals("102", checkin.getBundleExtra("singha_data").getString("place_id"));
	}
}
