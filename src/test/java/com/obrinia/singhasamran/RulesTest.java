package com.obrinia.singhasamran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import org.junit.Test;

public class RulesTest extends ScreenTestBase {

	@Test
	public void backGoesHome() throws Exception {
		Data.typemenu = 5;
		Rules rules = open(Rules.class, new Bundle());
		rules.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent next = next(rules);
		assertEquals(Home.class.getName(), next.getComponent().getClassName());
		assertEquals(1, Data.typemenu);
		assertTrue(rules.isFinishing());
	}
}
