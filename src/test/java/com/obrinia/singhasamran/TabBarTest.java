/*
 * Checks that each of the five main-menu tabs, clicked on Home and on Rules, starts its screen,
 * sets Data.typemenu to its 1-based place, finishes the screen clicked on and logs an Analytics
 * click hit; TABS and SCREENS are read in parallel, so index i pairs a button with its screen.
 */
package com.obrinia.singhasamran;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class TabBarTest extends ScreenTestBase {

	private static final int[] TABS = {R.id.menu_main_button1, R.id.menu_main_button2, R.id.menu_main_button3,
			R.id.menu_main_button4, R.id.menu_main_button5};
	private static final Class<?>[] SCREENS = {Home.class, Me.class, Friends.class, Privilege.class, Rules.class};

	/** Each tab opens its screen with Data.typemenu set, closes this one and logs its hit. */
	private void tabsOf(Class<? extends Activity> screen) throws Exception {
		for (int i = 0; i < 5; i++) {
			// Reset to 9, which no tab sets, so the typemenu check proves that this click set it.
			Data.typemenu = 9;
			Activity a = open(screen, new Bundle());
			a.findViewById(TABS[i]).performClick();
			Intent next = next(a);
			assertEquals(SCREENS[i].getName(), next.getComponent().getClassName());
			assertEquals(i + 1, Data.typemenu);
			assertTrue(a.isFinishing());
			List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Analytics");
			assertTrue(hits.get(hits.size() - 1).msg.contains("action=Click_MainMenu_" + SCREENS[i].getSimpleName()));
		}
	}

	@Test
	public void rootActivityTabs() throws Exception {
		tabsOf(Rules.class);
	}

	@Test
	public void homeTabs() throws Exception {
		tabsOf(Home.class);
	}
}
