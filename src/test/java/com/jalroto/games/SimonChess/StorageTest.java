/*
 * Saves games from models to XML files in the Documents/SimonChess folder under the temporary
 * home, then builds fresh models that read the folder and checks what they list and restore. A
 * fresh model fills its games list after construction, so the tests poll for it. The cases cover
 * file naming, repeated saves, a save before any move, a damaged file, and a repetition count that
 * spans a save and a load.
 */
package com.jalroto.games.SimonChess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import com.jalroto.games.SimonChess.ChessBoardModel.GameEnding;

/** Saving games as XML under Documents/SimonChess and loading them again. */
public class StorageTest extends SimonChessTestCase {

	private File gameFolder() {

		return new File(home.getRoot(), "Documents/SimonChess");
	}

	/** A model as a freshly started program has it, once its list of saved games is filled. */
	private ChessBoardModel freshProgram(int expectedGames) {

		// The list fills after construction, so waitFor polls until it reaches the expected size
		// and fails after ten seconds.
		ChessBoardModel model = new ChessBoardModel(false);
		waitFor("the list of saved games", () -> model.getGamesList().getSize() == expectedGames);
		return model;
	}

	private String saveAliceAgainstBob() {

		ChessBoardModel model = new ChessBoardModel(false);
		model.configureGame(ChessBoardModel.GameType.LOCAL, false, "Alice", "Bob", false, 600, 180, 2, 0, true);
		play(new ChessGameController(model), "e2e4", "e7e5", "g1f3");
		StringBuffer failure = new StringBuffer();
		String fileName = model.saveGame(failure);
		assertEquals("", failure.toString());
		// A second save of the same game returns the same name, so it rewrites that file; an empty
		// failure buffer means the save succeeded.
		assertEquals(fileName, model.saveGame(failure));
		return fileName;
	}

	@Test
	public void aSavedGameIsListedAndRestoredByAFreshProgram() {

		String fileName = saveAliceAgainstBob();
		// The name joins the game type, both player names around ~vs~, and the save time to the
		// second.
		assertTrue(fileName, fileName.matches("LOCAL_Alice~vs~Bob_@\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.xml"));
		assertEquals(1, gameFolder().list().length);
		ChessBoardModel model = freshProgram(1);
		SimonChessStorage.GameDataOverview game = model.getGamesList().getElementAt(0);
		assertEquals(fileName, game.gameFile);
		// restoreGame returns null on success, and three moves bring the turn to 4.
		assertNull(model.restoreGame(game.gameID, true));
		assertEquals(4, model.getCurrentTurn());
		assertEquals(ChessPiece.Type.KNIGHT, model.getPieceAt("f3").pieceType);
		assertEquals(ChessPiece.Type.PAWN, model.getPieceAt("e5").pieceType);
		assertEquals("Alice", model.getUsername(true));
		assertEquals("Bob", model.getUsername(false));
		assertEquals(180, model.getInitialPlayerSeconds(false));
		assertEquals(2, model.getBonusSeconds(true));
		assertEquals("10:02", model.getTime(true));
	}

	@Test
	public void aNewGameSavedInTheSameSecondRewritesTheSameFile() {

		StringBuffer failure = new StringBuffer();
		// Both games are saved early in one second, so their file names are the same.
		sleep(1000 - System.currentTimeMillis() % 1000);
		play(controller, "e2e4");
		String fileName = model.saveGame(failure);
		// setFreshBoard starts a new game, yet its save returns the first file name and the list
		// still holds one game.
		model.setFreshBoard();
		play(controller, "d2d4");
		assertEquals(fileName, model.saveGame(failure));
		play(controller, "d7d5");
		assertEquals(fileName, model.saveGame(failure));
		assertEquals("", failure.toString());
		assertEquals(1, model.getGamesList().getSize());
	}

	@Test
	public void nothingIsSavedBeforeTheFirstMove() {

		StringBuffer failure = new StringBuffer();
		assertNull(new ChessBoardModel(false).saveGame(failure));
		assertEquals("Nothing saved as no moves have been recorded.", failure.toString());
	}

	@Test
	public void aDamagedFileIsReportedAndLeftOut() throws Exception {

		String fileName = saveAliceAgainstBob();
		String xml = new String(Files.readAllBytes(new File(gameFolder(), fileName).toPath()), StandardCharsets.UTF_8);
		// Dropping the first Piece element, matched across lines, damages the copy; the fresh
		// model prints the copy's name to standard error and lists only the intact game.
		String damaged = xml.replaceFirst("(?s)<Piece>.*?</Piece>", "");
		Files.write(new File(gameFolder(), "LOCAL_Carol~vs~Dave_@2024-01-02_10-00-00.xml").toPath(), damaged.getBytes(StandardCharsets.UTF_8));
		PrintStream standardError = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		// Standard error is captured here and put back in finally, so later tests print normally.
		System.setErr(new PrintStream(errors, true));
		try {
			ChessBoardModel model = freshProgram(1);
			waitFor("the report", () -> errors.toString().contains("LOCAL_Carol~vs~Dave"));
			assertEquals(fileName, model.getGamesList().getElementAt(0).gameFile);
			assertEquals(1, model.getGamesList().getSize());
		}
		finally {
			System.setErr(standardError);
		}
	}

	@Test
	public void repetitionCountsAcrossASaveAndALoad() {

		ChessBoardModel model = new ChessBoardModel(false);
		play(new ChessGameController(model), "g1f3", "g8f6", "h1g1", "h8g8", "g1h1", "g8h8", "h1g1", "h8g8");
		model.saveGame(new StringBuffer());
		ChessBoardModel loaded = freshProgram(1);
		assertNull(loaded.restoreGame(loaded.getGamesList().getElementAt(0).gameID, true));
		ChessGameController controller = new ChessGameController(loaded);
		// Rooks on g1 and g8 with white to move appeared after moves 4 and 8 before the save, and
		// h8g8 makes the third time; the position after h1g1 differs from the one after move 3,
		// when black's h8 rook had not yet moved, so it has only been seen twice.
		play(controller, "g1h1", "g8h8", "h1g1");
		assertEquals(null, loaded.getGameEnding());
		play(controller, "h8g8");
		assertEquals(GameEnding.REPETITION, loaded.getGameEnding());
	}
}
