/*
 * Runs a local game server built from the properties in stubs/gameserver.properties, with only the
 * reported version overridden. It then launches the game with its surface so its server requests
 * run. Each test polls the main looper until the update dialog, the stored version, the received
 * level or the loaded ad page appears.
 */
package com.prilelix.fourInARow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import gameserver.GameServer;

import java.io.FileInputStream;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The update check and the internal ad's addresses, and a solved level sent, against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameServerTest extends Host {
	private GameServer server;
	private Properties settings = new Properties();

	private void startServer(String version) throws Exception {
		try (FileInputStream in = new FileInputStream("stubs/gameserver.properties")) {
			settings.load(in);
		}
		// The version the server reports: 11 brings the update dialog, 10 does not.
		settings.setProperty("version", version);
		server = new GameServer(settings);
		launch();
		attach();
	}

	@After
	public void stopServer() {
		if (server != null) server.stop();
	}

	@Test
	public void aNewerVersionBringsTheUpdateDialogThatOpensTheUpdateAddress() throws Exception {
		startServer("11");
		assertTrue(waitFor(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Update", shadowOf(update).getTitle().toString());
		click(update.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(game.getString(R.string.updateURL), opened());
	}

	@Test
	public void noDialogWhenTheServerHasNoNewerVersion() throws Exception {
		startServer("10");
		assertTrue(waitFor(10000, () -> game.storage.version == 10));
		// Keeps the looper running another half second, so a late update dialog would still show
		// before the null check.
		waitFor(500, () -> false);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aSolvedLevelIsSentToTheServer() throws Exception {
		startServer("10");
		game.storage.transmitSolution("fourInARow", "3", "111333", "42");
		// Each level the server receives is kept as a map of its form fields.
		assertTrue(waitFor(10000, () -> server.levels.size() == 1));
		assertEquals("3", server.levels.get(0).get("f_level"));
		assertEquals("111333", server.levels.get(0).get("f_playfield"));
		assertEquals("42", server.levels.get(0).get("f_score"));
	}

	@Test
	public void theServersAdAddressesAreKeptAndItsPageLoaded() throws Exception {
		startServer("10");
		String page = settings.getProperty("adurl");
		// The web view may not exist yet, so it is checked for null on every poll.
		assertTrue(waitFor(10000, () -> game.webview != null && page.equals(shadowOf(game.webview).getLastLoadedUrl())));
		assertEquals(settings.getProperty("targeturl"), game.storage.targetUrl);
		controller.pause();
		// The activity's own preferences, not the shared named file, hold the addresses taken from
		// the server. The pause above lets them be written first.
		SharedPreferences preferences = game.getPreferences(Context.MODE_PRIVATE);
		assertEquals(page, preferences.getString("adUrl", null));
		assertEquals(settings.getProperty("downloadurl"), preferences.getString("downloadUrl", null));
		assertEquals(settings.getProperty("publisher"), preferences.getString("PUBLISHER", null));
		assertEquals(1, preferences.getInt("ADSPLIT", 0));
	}
}
