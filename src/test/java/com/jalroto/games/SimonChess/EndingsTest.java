/*
 * Plays moves through the controller or sets positions directly, then checks the model's ending
 * and the game-over texts; the number after each slash is 1 when white wins, 2 when black wins and
 * 0 for a draw, as these cases show.
 */
package com.jalroto.games.SimonChess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.jalroto.games.SimonChess.ChessBoardModel.GameEnding;
import com.jalroto.games.SimonChess.ChessBoardModel.SavedGameState;

/** The endings of a game, through the moves and through the panel's buttons. */
public class EndingsTest extends SimonChessTestCase {

	@Test
	public void checkmateWinsForTheMover() {

		play(controller, "f2f3", "e7e5", "g2g4", "d8h4");
		assertEquals(GameEnding.CHECKMATE, model.getGameEnding());
		assertEquals(List.of("by checkmate/2"), gameOvers);
	}

	@Test
	public void stalemateIsADraw() {

		// Qg6 leaves the black king on h8 with no move while not in check.
		position(model, 1, "Kf7", "Qg5", "kh8");
		play(controller, "g5g6");
		// Also where the pieces of either color may be selected, as outside local games.
		model.configureGame(ChessBoardModel.GameType.ONLINE, false, "Alice", "Bob", false, 300, 300, 0, 0, true);
		position(model, 1, "Kf7", "Qg5", "kh8");
		play(controller, "g5g6");
		assertEquals(List.of("by stalemate/0", "by stalemate/0"), gameOvers);
	}

	@Test
	public void kingAndBishopAgainstKingIsInsufficientMaterial() {

		// Taking the b2 pawn leaves king and bishop against king.
		position(model, 1, "Kg1", "Bc1", "ke8", "pb2");
		play(controller, "c1b2");
		assertEquals(List.of("by insufficient material/0"), gameOvers);
	}

	@Test
	public void thirdRepetitionOfAPositionIsADraw() {

		// The first rook moves give up castling, so the opening position does not repeat; the one
		// with rooks on g1 and g8 comes after the 4th, 8th and 12th moves.
		play(controller, "g1f3", "g8f6", "h1g1", "h8g8", "g1h1", "g8h8", "h1g1", "h8g8", "g1h1", "g8h8", "h1g1");
		assertFalse(model.hasEnded());
		play(controller, "h8g8");
		assertEquals(List.of("by threefold repetition/0"), gameOvers);
	}

	@Test
	public void fiftyMoveRuleEndsUnlessAPawnMoveResetsTheCount() {

		SavedGameState state = position(model, 1, "Ke1", "Pa2", "ke8");
		// From 99, e1d1 alone ends the game, while after a2a3 two king moves do not.
		state.setFiftyMoveCount(99);
		state.restoreGame();
		play(controller, "a2a3", "e8d8", "e1d1");
		assertFalse(model.hasEnded());
		state.restoreGame();
		play(controller, "e1d1");
		assertEquals(List.of("by 50 move rule/0"), gameOvers);
	}

	private ChessControlPanel startedPanel() {

		ChessControlPanel panel = new ChessControlPanel(model);
		layOut(panel);
		click(panel, "Start");
		// Stops the clocks that Start began, so no timeout fires during the test.
		model.stopTimer();
		return panel;
	}

	@Test
	public void quitAndResignEndTheGameFromThePanel() {

		ChessControlPanel panel = startedPanel();
		play(controller, "e2e4");
		click(panel, "Resign");
		// Black resigns on turn 2, so white wins.
		assertEquals(List.of("by resignation/1"), gameOvers);
		model.setFreshBoard();
		click(panel, "Start");
		model.stopTimer();
		play(controller, "e2e4", "e7e5");
		click(panel, "Quit (draw)");
		assertEquals(GameEnding.AGREEMENT_DRAW, model.getGameEnding());
		assertEquals("by agreement/0", gameOvers.get(1));
	}

	@Test
	public void quitBeforeTheFirstMoveOnlyResetsTheBoard() {

		ChessControlPanel panel = startedPanel();
		click(panel, "Quit (draw)");
		assertTrue(gameOvers.isEmpty());
		assertFalse(model.hasEnded());
		assertEquals(1, model.getCurrentTurn());
		button(panel, "Start");
	}
}
