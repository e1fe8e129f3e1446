package com.jalroto.games.SimonChess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

/** Legal moves as the controller offers them on a click. */
public class MovesTest extends SimonChessTestCase {

	private void assertMoves(String location, String... expected) {

		List<String> moves = controller.attemptPieceSelection(location);
		assertEquals(location, new TreeSet<String>(Arrays.asList(expected)), new TreeSet<String>(moves));
	}

	@Test
	public void eachPieceKindMovesItsOwnWay() {

		position(model, 1, "Ke1", "ke8", "Qd4", "Rh1", "Bc1", "Nb1", "Pa2", "pb3", "Pg2", "pg4");
		assertMoves("d4", "a1", "b2", "c3", "e5", "f6", "g7", "h8", "a7", "b6", "c5", "e3", "f2", "g1",
				"d1", "d2", "d3", "d5", "d6", "d7", "d8", "a4", "b4", "c4", "e4", "f4", "g4");
		assertMoves("h1", "f1", "g1", "h2", "h3", "h4", "h5", "h6", "h7", "h8");
		assertMoves("c1", "b2", "a3", "d2", "e3", "f4", "g5", "h6");
		assertMoves("b1", "a3", "c3", "d2");
		assertMoves("a2", "a3", "a4", "b3");
		assertMoves("g2", "g3");
		assertMoves("e1", "d1", "d2", "e2", "f1", "f2", "g1");
	}

	@Test
	public void noMoveLeavesTheOwnKingAttacked() {

		// The e2 rook is pinned to its king; the king may not step next to the other king.
		position(model, 1, "Ke1", "Re2", "re8", "kg3");
		assertMoves("e2", "e3", "e4", "e5", "e6", "e7", "e8");
		assertMoves("e1", "d1", "d2", "f1");
	}

	@Test
	public void anUppercaseLocationIsSelectedAsItsLowercase() {

		// The g1 rook checks the king along the first rank, so d1 stays attacked.
		position(model, 1, "Ke1", "Rh1", "rg1", "ke8");
		assertMoves("E1", "d2", "e2", "f2");
	}

	@Test
	public void onlyTheSideToMoveMaySelect() {

		assertNull(controller.attemptPieceSelection("e7"));
		assertNull(controller.attemptPieceSelection("e4"));
		assertMoves("g1", "f3", "h3");
		play(controller, "e2e4");
		assertNull(controller.attemptPieceSelection("d2"));
		assertMoves("e7", "e6", "e5");
	}
}
