/*
 * Builds the board with its control panel on the event thread, fills the two name fields, starts a
 * game and drives it by clicking squares and the history arrows, then checks the labels, the turn
 * number and the order of the square components.
 */
package com.jalroto.games.SimonChess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

/** The board and its control panel, joined as the start class joins them. */
public class BoardWindowTest extends SimonChessTestCase {

	private JChessBoard board;
	private ChessControlPanel panel;

	@Before
	public void buildWindow() {

		onEdt(() -> {
			board = new JChessBoard();
			panel = board.getControlPanel();
		});
		layOut(panel);
	}

	/**
	 * Names go in the first two text fields, white then black, as the labels checked later show.
	 */
	private void startGame(String white, String black) {

		List<JTextField> fields = find(panel, JTextField.class);
		onEdt(() -> {
			fields.get(0).setText(white);
			fields.get(1).setText(black);
		});
		startAsPlayer1White(panel);
	}

	@Test
	public void startShowsTheNamesAndTheActiveCard() {

		assertTrue(showsLabel(board, "Guest_1") && showsLabel(board, "Guest_2"));
		assertTrue(showsLabel(board, " 5:00"));
		startGame("Alice", "Bob");
		assertTrue(showsLabel(board, "Alice"));
		assertTrue(showsLabel(board, "Bob"));
		assertTrue(panel.isGameActive());
		button(panel, "Quit (draw)");
	}

	@Test
	public void clickingAPieceAndItsTargetMovesAndTurnsTheBoard() {

		startGame("Alice", "Bob");
		clickMove(board, "e2", "e4");
		// After white's first move the board is shown from black's side, so the first square
		// component is h1.
		assertEquals("h1", find(board, JChessBoard.ChessBoardSquare.class).get(0).getName());
		assertTrue(showsLabel(board, "1. Black"));
		assertTrue(showsLabel(board, "Bob"));
	}

	@Test
	public void capturedMaterialShowsAsALead() {

		startGame("Alice", "Bob");
		clickMove(board, "e2", "e4");
		clickMove(board, "d7", "d5");
		clickMove(board, "e4", "d5");
		// Taking the pawn on d5 gives white a lead of one.
		assertTrue(showsLabel(board, "+1"));
	}

	@Test
	public void theArrowsStepThroughHistory() {

		startGame("Alice", "Bob");
		clickMove(board, "e2", "e4");
		clickMove(board, "e7", "e5");
		click(board, "\u276E");
		// Two moves put the game at turn 3; one step back gives turn 2, which is black's first
		// turn.
		assertEquals(2, board.getCurrentTurn());
		assertTrue(showsLabel(board, "1. Black"));
		assertFalse(button(board, "\u276E").isEnabled());
		click(board, "\u276F");
		assertEquals(3, board.getCurrentTurn());
		assertFalse(button(board, "\u276F").isEnabled());
	}
}
