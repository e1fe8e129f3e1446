/*
 * Sets up positions with the shared position helper, plays moves through the controller, and
 * checks castling, en passant and pawn promotion by reading the board, the turn counter and the
 * moves offered on selection.
 */
package com.jalroto.games.SimonChess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Castling, en passant and promotion. */
public class SpecialMovesTest extends SimonChessTestCase {

	/**
	 * Gives null for an empty square, so both emptiness and piece kind are checked through one
	 * helper.
	 */
	private ChessPiece.Type typeAt(String location) {

		ChessPiece piece = model.getPieceAt(location);
		return piece == null ? null : piece.pieceType;
	}

	@Test
	public void castlingMovesTheRookOnEitherSide() {

		position(model, 1, "Ke1", "Ra1", "Rh1", "ke8", "ra8", "rh8");
		play(controller, "e1g1");
		assertEquals(ChessPiece.Type.ROOK, typeAt("f1"));
		assertNull(typeAt("h1"));
		play(controller, "e8c8");
		assertEquals(ChessPiece.Type.KING, typeAt("c8"));
		assertEquals(ChessPiece.Type.ROOK, typeAt("d8"));
		assertNull(typeAt("a8"));
	}

	@Test
	public void castlingIsRefusedThroughOrOntoAnAttackedSquare() {

		// The f8 rook covers f1, which the king crosses on its way to g1, and the c8 rook covers
		// c1, where the king would land on the other side.
		position(model, 1, "Ke1", "Ra1", "Rh1", "ke8", "rf8", "rc8");
		List<String> moves = controller.attemptPieceSelection("e1");
		assertFalse(moves.contains("g1"));
		assertFalse(moves.contains("c1"));
		// Nor out of check.
		position(model, 1, "Ke1", "Ra1", "Rh1", "ke8", "re5");
		moves = controller.attemptPieceSelection("e1");
		assertFalse(moves.contains("g1"));
		assertFalse(moves.contains("c1"));
	}

	@Test
	public void castlingIsRefusedAfterTheRookMoved() {

		position(model, 1, "Ke1", "Rh1", "ke8", "pa7");
		// The rook ends back on h1, yet g1 is still refused, so a rook that has moved no longer
		// castles; the black pawn moves only fill black's turns.
		play(controller, "h1h2", "a7a6", "h2h1", "a6a5");
		assertFalse(controller.attemptPieceSelection("e1").contains("g1"));
	}

	@Test
	public void enPassantTakesThePawnThatJustMadeItsDoubleStep() {

		// Turn 2 lets black move first, so d7d5 lands beside the white e5 pawn and e5d6 can take
		// it.
		position(model, 2, "Ke1", "Pe5", "ke8", "pd7");
		play(controller, "d7d5", "e5d6");
		assertNull(typeAt("d5"));
		assertEquals(1, model.getCapturedPieces(false).size());
	}

	@Test
	public void enPassantIsGoneAfterAnotherMove() {

		position(model, 2, "Ke1", "Pe5", "ke8", "pd7", "pa7");
		play(controller, "d7d5", "e1e2", "a7a6");
		assertFalse(controller.attemptPieceSelection("e5").contains("d6"));
	}

	@Test
	public void promotionWaitsForTheChosenPiece() {

		List<Integer> promotionRows = new ArrayList<Integer>();
		model.addActionListener(e -> {
			if (e.getID() == ChessBoardModel.PROMOTE_PAWN_ID) promotionRows.add(e.getModifiers());
		});
		position(model, 2, "Kc1", "Pa7", "kh7");
		// a7a8 raises one promotion event and holds the turn at 3 until promotePiece receives the
		// chosen type along with that event's value, 0.
		play(controller, "h7h6", "a7a8");
		assertEquals(List.of(0), promotionRows);
		assertEquals(3, model.getCurrentTurn());
		model.promotePiece(ChessPiece.Type.KNIGHT, 0);
		assertEquals(ChessPiece.Type.KNIGHT, typeAt("a8"));
		assertEquals(4, model.getCurrentTurn());
		assertTrue(controller.attemptPieceSelection("h6") != null);
	}
}
