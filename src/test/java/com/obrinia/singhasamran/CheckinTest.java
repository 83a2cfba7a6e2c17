package com.obrinia.singhasamran;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class CheckinTest extends ScreenTestBase {

	private Checkin checkin() throws Exception {
		Data.offset = "0";
		return open(Checkin.class, new Bundle());
	}

	/** Nearby places are listed nearest first; a row opens the check-in screen for that place. */
	@Test
	public void nearbyListRowOpensCheckin() throws Exception {
		Checkin c = checkin();
		assertEquals(7, ((ListView) c.findViewById(R.id.checkin_listview)).getAdapter().getCount());
		View first = PlacesTest.row(c, R.id.checkin_listview, 0);
		assertEquals("Riverside Venue Kitchen", PlacesTest.text(first, R.id.checkin_textView_placename));
		first.performClick();
		Intent next = next(c);
		assertEquals(CheckinCurrent_Image.class.getName(), next.getComponent().getClassName());
		Bundle b = next.getBundleExtra("singha_data");
		assertEquals("101", b.getString("place_id"));
		assertEquals("true", b.getString("is_enable_checkin"));
	}

	/** Issue 9: a pin shows its place's name in the popup; Select opens the check-in for it. */
	@Test
	public void pinPopupSelectOpensCheckin() throws Exception {
		Checkin c = checkin();
		PlacesTest.row(c, R.id.checkin_listview, 0);
		MapsTest.tapPin(c.findViewById(R.id.mapview), 13.7440, 100.5480);
		assertEquals(View.VISIBLE, c.findViewById(R.id.popup_layout).getVisibility());
		assertEquals("Corner Venue Pub", ((TextView) c.findViewById(R.id.popup_uname)).getText().toString());
		c.findViewById(R.id.popup_button_select).performClick();
		Intent next = next(c);
		assertEquals(CheckinCurrent_Image.class.getName(), next.getComponent().getClassName());
		assertEquals("102", next.getBundleExtra("singha_data").getString("place_id"));
		assertEquals("false", next.getBundleExtra("singha_data").getString("is_enable_checkin"));
	}
}
