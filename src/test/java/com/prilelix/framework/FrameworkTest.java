package com.prilelix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The age answer's one-year window and the game server's defaults. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {
	private final SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE);

	private AgeVerification answeredDaysAgo(int days, boolean adult) {
		Calendar when = Calendar.getInstance();
		when.add(Calendar.DAY_OF_YEAR, -days);
		preferences.edit().putLong("lastConfirmed", when.getTimeInMillis()).putBoolean("isAdult", adult).commit();
		AgeVerification age = new AgeVerification(null);
		age.getFromPreferences(preferences);
		return age;
	}

	@Test
	public void anAgeAnswerLastsOneYear() {
		assertTrue(answeredDaysAgo(364, true).userIsAdult());
		assertFalse(answeredDaysAgo(364, false).userIsAdult());
		assertTrue(answeredDaysAgo(364, false).confirmationIsValid());
		AgeVerification stale = answeredDaysAgo(366, true);
		assertFalse(stale.confirmationIsValid());
		assertFalse(stale.userIsAdult());
		Calendar yearAgo = Calendar.getInstance();
		yearAgo.add(Calendar.YEAR, -1);
		preferences.edit().putLong("lastConfirmed", yearAgo.getTimeInMillis()).commit();
		AgeVerification exactly = new AgeVerification(null);
		exactly.getFromPreferences(preferences);
		assertFalse(exactly.confirmationIsValid());
		AgeVerification never = new AgeVerification(null);
		never.getFromPreferences(RuntimeEnvironment.getApplication().getSharedPreferences("empty", Context.MODE_PRIVATE));
		assertFalse(never.confirmationIsValid());
	}

	private String defaults(boolean playServices, boolean browser) {
		Storage storage = new Storage(null, playServices, browser);
		storage.retrievePreferences(RuntimeEnvironment.getApplication().getSharedPreferences("empty", Context.MODE_PRIVATE));
		return storage.version + " " + storage.publisher + " " + storage.targetUrl + " " + storage.adUrl + " " + storage.downloadUrl;
	}

	@Test
	public void theServerValuesDefaultByPlayServicesAndBrowser() {
		String download = "https://www.games.example/gameofthedayad/game.apk";
		assertEquals("-1 https://play.google.com/store/apps/dev?id=DEVELOPER_ID https://play.google.com/store/apps/dev?id=DEVELOPER_ID https://www.games.example/generalad/ " + download,
				defaults(true, true));
		assertEquals("-1 market://search?q=pub:\"Example Dev\" market://search?q=pub:\"Example Dev\" https://www.games.example/generalad/ " + download,
				defaults(true, false));
		assertEquals("-1 https://www.games.example " + download + " https://www.games.example/gameofthedayad/ " + download,
				defaults(false, true));
	}
}
