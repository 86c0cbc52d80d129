/*
 * Checks the update notice against the https answers that ServerTest serves. A newer version
 * reaches the console, online operators, and operators who join later. A matching version tells
 * nobody, and the check repeats after an hour of ticks.
 */
package dev.galrafen.lightnewbie;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class UpdateCheckerTest extends ServerTest {
	private static final String LINK = "[Click to Update]{OPEN_URL https://www.spigotmc.org/resources/lightnewbie.117074/}";

	@Test
	void aNewerVersionIsToldToTheConsoleAndOperators() throws Exception {
		latestVersion = "9.9";
		run("op Alice", "join Alice", "join Bob", "op Carol");
		// Just over a second of ticks lets the first check start; await then waits for its
		// asynchronous request.
		ticks(21);
		await(() -> output().contains(LINK));
		assertTrue(output().contains("[CONSOLE] ---"));
		assertTrue(output().contains("A new update is available: 9.9\n"));
		assertTrue(output().contains("[Alice] "));
		assertFalse(output().contains("[Bob] "));

		run("join Carol");
		ticks(1);
		await(() -> output().contains("[Carol] "));
		assertTrue(output().contains(LINK));
	}

	@Test
	void theSameVersionIsToldToNobodyAndTheCheckRunsHourly() throws Exception {
		latestVersion = plugin().getDescription().getVersion();
		updateRequests.set(0);
		run("op Alice", "join Alice", "/lightnewbie disableplayer Alice");
		ticks(21);
		await(() -> updateRequests.get() == 1);
		Thread.sleep(200);
		assertFalse(output().contains("update"));

		// 72,000 ticks are one hour at 20 ticks a second, which should bring the second request.
		ticks(72_000);
		await(() -> updateRequests.get() == 2);
		assertEquals(2, updateRequests.get());
	}
}
