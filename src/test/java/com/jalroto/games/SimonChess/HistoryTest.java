/*
 * Checks that restoring an earlier turn shows that turn's position, and that a move played from
 * there replaces the later moves.
 */
package com.jalroto.games.SimonChess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Stepping back through the positions played. */
public class HistoryTest extends SimonChessTestCase {

	@Test
	public void anEarlierPositionIsShownAndPlayingOnFromItDropsTheLaterMoves() {

		play(controller, "e2e4", "e7e5", "g1f3");
		model.restoreForTurn(2);
		assertEquals(2, model.getCurrentTurn());
		assertEquals(ChessPiece.Type.PAWN, model.getPieceAt("e4").pieceType);
		assertNull(model.getPieceAt("e5"));
		assertEquals(ChessPiece.Type.KNIGHT, model.getPieceAt("g1").pieceType);
		play(controller, "d7d5");
		// Turn 4 was dropped when d7d5 replaced e7e5, so the model stays at turn 3 and the f3
		// knight is gone.
		model.restoreForTurn(4);
		assertEquals(3, model.getCurrentTurn());
		assertNull(model.getPieceAt("f3"));
		assertEquals(ChessPiece.Type.PAWN, model.getPieceAt("d5").pieceType);
	}
}
