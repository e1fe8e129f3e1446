/*
 * Configures local games with given seconds and bonus seconds per player, then waits on the
 * running clocks and collects the game-over texts that a timeout yields.
 */
package com.jalroto.games.SimonChess;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.After;
import org.junit.Test;

/** The players' clocks: the countdown, the bonus seconds and the timeout. */
public class ClockTest extends SimonChessTestCase {

	@After
	public void stopClocks() {

		// Stops the clock timer so it does not keep running after each test.
		model.stopTimer();
	}

	@Test
	public void theMoversClockStartsAfterThreeSecondsAndCountsDown() {

		onEdt(() -> model.configureGame(ChessBoardModel.GameType.LOCAL, true, "Alice", "Bob", false, 300, 300, 0, 0, true));
		sleep(2000);
		onEdt(() -> { });
		// Two seconds in is still inside the three-second delay, so white's clock must still read
		// 5:00.
		assertEquals(" 5:00", model.getTime(true));
		waitFor("white's clock to run", () -> model.getTime(true).equals(" 4:59"));
		assertEquals(" 5:00", model.getTime(false));
		// Started on a fresh board too.
		onEdt(() -> model.configureGame(ChessBoardModel.GameType.LOCAL, true, "Alice", "Bob", true, 300, 300, 0, 0, true));
		assertEquals(" 5:00", model.getTime(true));
		waitFor("white's clock to run on the fresh board", () -> model.getTime(true).equals(" 4:59"));
	}

	@Test
	public void bonusSecondsAreAddedForEachTurn() {

		// White's bonus is 3 and black's is 7, each added as that player's turn begins: after e2e4
		// black has 300 + 7 = 307 seconds, shown as 5:07, and after e7e5 white has 303, shown as
		// 5:03.
		model.configureGame(ChessBoardModel.GameType.LOCAL, false, "Alice", "Bob", true, 300, 300, 3, 7, true);
		play(controller, "e2e4");
		assertEquals(" 5:07", model.getTime(false));
		play(controller, "e7e5");
		assertEquals(" 5:03", model.getTime(true));
		model.setFreshBoard();
		model.startSecondsTimer();
		assertEquals(" 5:03", model.getTime(true));
	}

	@Test
	public void aClockReachingZeroLosesOnTime() {

		model.configureGame(ChessBoardModel.GameType.LOCAL, false, "Alice", "Bob", true, 1, 1, 0, 0, true);
		onEdt(() -> model.startSecondsTimer());
		waitFor("the timeout", () -> !gameOvers.isEmpty());
		// White moves first, so white's one second runs out and black wins, which is the 2 after
		// the slash.
		assertEquals(List.of("by timeout/2"), gameOvers);
	}

	@Test
	public void timeoutAgainstALoneKingIsADraw() {

		model.configureGame(ChessBoardModel.GameType.LOCAL, false, "Alice", "Bob", true, 1, 1, 0, 0, true);
		position(model, 1, "Ke1", "Qd1", "ke8");
		onEdt(() -> model.startSecondsTimer());
		waitFor("the timeout", () -> !gameOvers.isEmpty());
		assertEquals(List.of("by timeout vs. insufficient material/0"), gameOvers);
	}
}
