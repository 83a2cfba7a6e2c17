/*
 * Checks that the rules screen logs an Analytics screen view named Page_Rules when it opens, and
 * that Back returns to Home, resets Data.typemenu to 1 and finishes the screen.
 */
package com.obrinia.singhasamran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class RulesTest extends ScreenTestBase {

	@Test
	public void hitIsPageRulesAndBackGoesHome() throws Exception {
		Data.typemenu = 5;
		Rules rules = open(Rules.class, new Bundle());
		List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Analytics");
		// Only the last log item is checked, because earlier screens may have logged hits under
		// the same tag.
		assertTrue(hits.get(hits.size() - 1).msg.contains("screen=Page_Rules {type=screenview}"));
		// onKeyDown is called directly with a Back key-down event, which is what the screen
		// handles.
		rules.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent next = next(rules);
		assertEquals(Home.class.getName(), next.getComponent().getClassName());
		assertEquals(1, Data.typemenu);
		assertTrue(rules.isFinishing());
	}
}
