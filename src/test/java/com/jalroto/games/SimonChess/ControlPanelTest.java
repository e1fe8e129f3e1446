/*
 * Builds a model, a controller and a control panel over a folder of saved games, then drives the
 * cards by clicks and edits, checking the number fields, the files in Documents/SimonChess, the
 * Load list and what Start and Exit leave on the model. Number edits go through NumericTextField's
 * digit filter and its last-good-value rule.
 */
package com.jalroto.games.SimonChess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

/** The cards of the control panel, on the model it drives. */
public class ControlPanelTest extends SimonChessTestCase {

	private ChessControlPanel panel;

	private void openPanel(int savedGames) {

		model = new ChessBoardModel(false);
		controller = new ChessGameController(model);
		// The panel is built only once the model's list of saved games holds the expected count.
		waitFor("the list of saved games", () -> model.getGamesList().getSize() == savedGames);
		onEdt(() -> panel = new ChessControlPanel(model));
		layOut(panel);
	}

	@After
	public void stopClocks() {

		model.stopTimer();
	}

	/** The number fields in panel order: minutes and bonus of each player, then the filter range. */
	private List<NumericTextField> numberFields() {

		return find(panel, NumericTextField.class);
	}

	private static void loseFocus(JTextField field) {

		onEdt(() -> {
			// Calls each focus listener directly, so the field's focus-loss restore runs without a
			// real change of focus.
			for (FocusListener listener : field.getFocusListeners()) listener.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
		});
	}

	private String[] savedFiles() {

		String[] files = new File(home.getRoot(), "Documents/SimonChess").list();
		return files == null ? new String[0] : files;
	}

	@Test
	public void aBadNumberGoesBackToTheLastGoodValue() throws Exception {

		openPanel(0);
		NumericTextField minutes = numberFields().get(0);
		onEdt(() -> minutes.setText("10"));
		// The digit filter drops the "a", so the text stays 10.
		minutes.getDocument().insertString(2, "a", null);
		assertEquals("10", minutes.getText());
		onEdt(() -> minutes.setText(""));
		// Empty text parses to null, so postActionEvent puts back the last good value, 10.
		onEdt(() -> minutes.postActionEvent());
		assertEquals("10", minutes.getText());
		onEdt(() -> minutes.setText("100"));
		loseFocus(minutes);
		assertEquals("10", minutes.getText());
		onEdt(() -> minutes.setText(""));
		loseFocus(minutes); // as the click on Start takes the focus
		startAsPlayer1White(panel);
		// The emptied field never held a good value, so Start takes 10 minutes: 10 × 60 = 600
		// seconds.
		assertEquals(600, model.getInitialPlayerSeconds(true));
		assertEquals(300, model.getInitialPlayerSeconds(false));
	}

	@Test
	public void theFilterFieldsFormOneRange() {

		openPanel(0);
		NumericTextField low = numberFields().get(4), high = numberFields().get(5);
		onEdt(() -> high.setText("30"));
		// 40 is above the high end's 30, so parse rejects it and focus loss restores the low end's
		// last good value, 1.
		onEdt(() -> low.setText("40"));
		loseFocus(low);
		assertEquals("1", low.getText());
		onEdt(() -> low.setText("20"));
		// 15 is below the low end's 20, so the high end goes back to 30.
		onEdt(() -> high.setText("15"));
		loseFocus(high);
		assertEquals("30", high.getText());
	}

	@Test
	public void typingInEitherRangeFieldRefiltersTheList() {

		saveAGame();
		openPanel(1);
		click(panel, "Load");
		click(panel, "by time control");
		JList<?> list = find(panel, JList.class).get(0);
		assertEquals(1, list.getModel().getSize());
		// Alice has 10 minutes and Bob 3, so a high end of 2 leaves neither clock in range.
		onEdt(() -> numberFields().get(5).setText("2"));
		assertEquals(0, list.getModel().getSize());
		// The high end is raised to 20 first, because a low end of 11 would be refused while the
		// high end is 2; then neither 10 nor 3 reaches 11.
		onEdt(() -> numberFields().get(5).setText("20"));
		onEdt(() -> numberFields().get(4).setText("11"));
		assertEquals(0, list.getModel().getSize());
	}

	/** Alice (10 minutes, 2 bonus seconds) against Bob (3 minutes), three moves played. */
	private void saveAGame() {

		ChessBoardModel saved = new ChessBoardModel(false);
		saved.configureGame(ChessBoardModel.GameType.LOCAL, false, "Alice", "Bob", false, 600, 180, 2, 0, true);
		play(new ChessGameController(saved), "e2e4", "e7e5", "g1f3");
		saved.saveGame(null);
	}

	/** Picks the saved game on the Load card and presses its Load button. */
	private void loadTheSavedGame() {

		saveAGame();
		openPanel(1);
		click(panel, "Load");
		onEdt(() -> find(panel, JList.class).get(0).setSelectedIndex(0));
		for (JButton load : find(panel, JButton.class)) {
			if ("Load".equals(load.getText())) onEdt(() -> load.doClick(0));
		}
	}

	@Test
	public void loadFillsAndLocksTheEntryAndStartResumes() {

		loadTheSavedGame();
		List<JTextField> fields = find(panel, JTextField.class);
		assertEquals("Alice", fields.get(0).getText());
		assertFalse(fields.get(0).isEnabled());
		assertEquals("10", numberFields().get(0).getText());
		assertEquals("2", numberFields().get(1).getText());
		click(panel, "Start");
		assertTrue(panel.isGameActive());
		assertEquals(4, model.getCurrentTurn());
		// 600 seconds plus white's 2 bonus seconds, added once as white began turn 3, give 602
		// seconds, shown as 10:02.
		assertEquals("10:02", model.getTime(true));
		assertEquals(ChessPiece.Type.KNIGHT, model.getPieceAt("f3").pieceType);
	}

	@Test
	public void clearSelectionGoesBackToFreshEntry() {

		loadTheSavedGame();
		click(panel, "Clear Selection");
		assertTrue(find(panel, JTextField.class).get(0).isEnabled());
		assertEquals("Guest1", find(panel, JTextField.class).get(0).getText());
		assertEquals(1, model.getCurrentTurn());
	}

	@Test
	public void theSaveButtonWritesAndRewritesTheGameFile() {

		openPanel(0);
		startAsPlayer1White(panel);
		play(controller, "e2e4");
		click(panel, "Save");
		assertEquals(1, savedFiles().length);
		play(controller, "e7e5");
		click(panel, "Save");
		assertEquals(1, savedFiles().length);
		// Saving again overwrites the one file, and its list entry now records the last turn as 3.
		assertEquals(3, model.getGamesList().getElementAt(0).lastTurnNumber);
	}

	@Test
	public void theReviewCardSavesAndExitsToAFreshBoard() {

		openPanel(0);
		startAsPlayer1White(panel);
		play(controller, "f2f3", "e7e5", "g2g4", "d8h4");
		onEdt(() -> panel.showReviewPanel());
		click(panel, "Save");
		assertEquals(1, savedFiles().length);
		click(panel, "Exit");
		// Exit leaves an open, fresh board at turn 1 with the f2 pawn back in place.
		assertFalse(model.hasEnded());
		assertEquals(1, model.getCurrentTurn());
		assertEquals(ChessPiece.Type.PAWN, model.getPieceAt("f2").pieceType);
		button(panel, "Start");
	}

	@Test
	public void onlineIsInDevelopment() {

		openPanel(0);
		click(panel, "Online");
		assertTrue(showsLabel(panel, "In development."));
	}
}
