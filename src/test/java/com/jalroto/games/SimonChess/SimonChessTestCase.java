package com.jalroto.games.SimonChess;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import com.jalroto.games.SimonChess.ChessBoardModel.SavedGameState;

/**
 * Base of the tests: the home folder points at a temporary folder, so saved games go there, and
 * helpers set up positions, play moves and find the widgets of the window.
 */
public abstract class SimonChessTestCase {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/** A model and its controller, as the board makes them. */
	protected ChessBoardModel model;
	protected ChessGameController controller;
	/** "description/result" of each Game Over event of the model. */
	protected List<String> gameOvers = new CopyOnWriteArrayList<String>();

	@Before
	public void pointHomeAtTemporaryFolder() {

		System.setProperty("user.home", home.getRoot().getPath());
		model = new ChessBoardModel(false);
		controller = new ChessGameController(model);
		model.addActionListener(e -> {
			if (e.getID() == ChessBoardModel.GAME_OVER_ID) gameOvers.add(e.getActionCommand() + "/" + e.getModifiers());
		});
	}

	/**
	 * Puts the pieces on the board, as a loaded game is restored. "Ke1" is a white king on e1,
	 * "ke8" a black one; the letters are K, Q, R, B, N and P.
	 */
	static SavedGameState position(ChessBoardModel model, int turn, String... pieces) {

		SavedGameState state = model.getNewGameState();
		for (String piece : pieces) {
			char letter = piece.charAt(0);
			ChessPiece.Color color = Character.isUpperCase(letter) ? ChessPiece.Color.WHITE : ChessPiece.Color.BLACK;
			ChessPiece.Type type = ChessPiece.Type.PAWN;
			for (ChessPiece.Type candidate : ChessPiece.Type.values()) {
				char initial = candidate == ChessPiece.Type.KNIGHT ? 'N' : candidate.name().charAt(0);
				if (initial == Character.toUpperCase(letter)) type = candidate;
			}
			state.getBoardPieces().put(piece.substring(1), new ChessPiece(color, type));
		}
		state.setTurnNumber(turn);
		state.restoreGame();
		return state;
	}

	/** Plays each move, such as "e2e4", after checking that the mover is offered it. */
	static void play(ChessGameController controller, String... moves) {

		for (String move : moves) {
			String from = move.substring(0, 2), to = move.substring(2, 4);
			List<String> legal = controller.attemptPieceSelection(from);
			if (legal == null || !legal.contains(to)) fail(move + " is not offered: " + legal);
			controller.executeMove(from, to);
		}
	}

	static void onEdt(Runnable action) {

		try {
			SwingUtilities.invokeAndWait(action);
		}
		catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits up to ten seconds for the condition, letting the event thread run. */
	static void waitFor(String what, BooleanSupplier condition) {

		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			onEdt(() -> { });
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(50);
			}
			catch (InterruptedException e) {
				break;
			}
		}
		fail("Timed out waiting for " + what);
	}

	static <T extends Component> List<T> find(Container root, Class<T> type) {

		List<T> found = new ArrayList<T>();
		for (Component child : root.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) found.addAll(find((Container) child, type));
		}
		return found;
	}

	/** Lays the tree out as a shown window would, which shows the first card of a CardLayout. */
	static void layOut(Container root) {

		onEdt(() -> {
			root.doLayout();
			for (Container child : find(root, Container.class)) child.doLayout();
		});
	}

	/** True when the component and all its ancestors up to the root are visible. */
	static boolean shown(Component component, Container root) {

		for (Component c = component; c != null && c != root; c = c.getParent()) {
			if (!c.isVisible()) return false;
		}
		return true;
	}

	/** The shown button with the given text. */
	static AbstractButton button(Container root, String text) {

		for (AbstractButton button : find(root, AbstractButton.class)) {
			if (text.equals(button.getText()) && shown(button, root)) return button;
		}
		throw new AssertionError("No shown button " + text);
	}

	static void click(Container root, String text) {

		AbstractButton button = button(root, text);
		onEdt(() -> button.doClick(0));
	}

	/** Puts Player1 on White and presses Start. */
	static void startAsPlayer1White(ChessControlPanel panel) {

		for (JComboBox<?> box : find(panel, JComboBox.class)) {
			if ("Random".equals(box.getItemAt(0))) onEdt(() -> box.setSelectedIndex(1));
		}
		click(panel, "Start");
	}

	static boolean showsLabel(Container root, String text) {

		for (JLabel label : find(root, JLabel.class)) {
			if (text.equals(label.getText()) && shown(label, root)) return true;
		}
		return false;
	}

	/** Presses the mouse on the square of the board named by location, such as "e2". */
	static void pressSquare(JChessBoard board, String location) {

		for (JChessBoard.ChessBoardSquare square : find(board, JChessBoard.ChessBoardSquare.class)) {
			if (location.equals(square.getName())) {
				onEdt(() -> square.dispatchEvent(new MouseEvent(square, MouseEvent.MOUSE_PRESSED,
						System.currentTimeMillis(), 0, 10, 10, 1, false, MouseEvent.BUTTON1)));
				return;
			}
		}
		fail("No square " + location);
	}

	/** Clicks the piece, then its target, and waits out the flash that turns the board. */
	static void clickMove(JChessBoard board, String from, String to) {

		int turn = board.getCurrentTurn();
		pressSquare(board, from);
		pressSquare(board, to);
		assertTrue(from + to + " was not made", board.getCurrentTurn() == turn + 1);
		sleep(700);
		onEdt(() -> { });
	}

	static void sleep(long millis) {

		try {
			Thread.sleep(millis);
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
