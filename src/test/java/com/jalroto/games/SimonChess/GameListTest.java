/*
 * Builds five saved-game overviews in a list model, then views them through SubListModel with
 * GameListSupport's outcome filters, time-range filters and sort orders, nesting one view in
 * another, and checks the white players' names each view shows.
 */
package com.jalroto.games.SimonChess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

import org.junit.Before;
import org.junit.Test;

import com.jalroto.games.SimonChess.ChessBoardModel.GameEnding;
import com.jalroto.games.SimonChess.ChessBoardModel.SavedGameState;
import com.jalroto.games.SimonChess.SimonChessStorage.GameDataOverview;

/** Filtering and sorting the Load card's list of saved games, as the panel composes them. */
public class GameListTest extends SimonChessTestCase {

	private DefaultListModel<GameDataOverview> games = new DefaultListModel<GameDataOverview>();

	private void addGame(String white, int whiteMinutes, int blackMinutes, int lastTurn, GameEnding ending, String date) {

		ChessBoardModel model = new ChessBoardModel(true);
		model.configureGame(ChessBoardModel.GameType.LOCAL, false, white, "Rival", false, whiteMinutes * 60, blackMinutes * 60, 0, 0, true);
		SavedGameState last = model.getNewGameState();
		// The last state's turn and ending drive the outcome filters; a null ending stands for an
		// unfinished game.
		last.setTurnNumber(lastTurn);
		last.setGameEnded(ending);
		// The file name carries the date that the newest-first order sorts by.
		games.addElement(new SimonChessStorage().new GameDataOverview(model, last, "LOCAL_" + white + "~vs~Rival_@" + date + ".xml", 0));
	}

	@Before
	public void savedGames() {

		addGame("drawn", 5, 5, 6, GameEnding.AGREEMENT_DRAW, "2024-01-01_10-00-00");
		addGame("whiteMated", 10, 3, 4, GameEnding.CHECKMATE, "2024-03-01_10-00-00");
		addGame("blackMated", 3, 3, 9, GameEnding.CHECKMATE, "2024-02-01_10-00-00");
		addGame("whiteOnTime", 1, 2, 12, GameEnding.TIMEOUT, "2023-05-01_10-00-00");
		addGame("unfinished", 20, 20, 7, null, "2024-04-01_10-00-00");
	}

	private List<String> whitePlayers(ListModel<GameDataOverview> list) {

		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getSize(); i++) names.add(list.getElementAt(i).whitePlayer);
		return names;
	}

	private List<String> outcome(int option) {

		return whitePlayers(new SubListModel<GameDataOverview>(games, GameListSupport.getGameFilter(option), GameListSupport.getGameSorter(0)));
	}

	@Test
	public void eachOutcomeFilterKeepsItsGames() {

		assertEquals(List.of("drawn"), outcome(0));
		// Games ending on an even turn, which is black's, fall under option 1, and those on an odd
		// turn under option 2: turns 4 and 12 against turn 9.
		assertEquals(List.of("whiteMated", "whiteOnTime"), outcome(1));
		assertEquals(List.of("blackMated"), outcome(2));
		assertEquals(List.of("unfinished"), outcome(3));
	}

	@Test
	public void theTimeFilterKeepsGamesWithEitherClockInRange() {

		ListModel<GameDataOverview> outcomes = new SubListModel<GameDataOverview>(games, GameListSupport.getGameFilter(1), GameListSupport.getGameSorter(0));
		ListModelFilter range = GameListSupport.getGameFilter(2, 5);
		// Either clock in 2 to 5 minutes qualifies: 5/5, 10/3, 3/3 and 1/2 do, 20/20 does not.
		assertEquals(List.of("drawn", "whiteMated", "blackMated", "whiteOnTime"),
				whitePlayers(new SubListModel<GameDataOverview>(games, range, GameListSupport.getGameSorter(0))));
		// The range filter applied to the option-1 view keeps only that view's two games.
		assertEquals(List.of("whiteMated", "whiteOnTime"), whitePlayers(new SubListModel<GameDataOverview>(outcomes, range, GameListSupport.getGameSorter(0))));
		assertEquals(List.of("unfinished"),
				whitePlayers(new SubListModel<GameDataOverview>(games, GameListSupport.getGameFilter(11, 99), GameListSupport.getGameSorter(0))));
	}

	@Test
	public void removingEveryShownGameClearsTheSelection() {

		SubListModel<GameDataOverview> draws = new SubListModel<GameDataOverview>(games, GameListSupport.getGameFilter(0), GameListSupport.getGameSorter(0));
		// A new view starts with its first item selected.
		assertEquals("drawn", ((GameDataOverview) draws.getSelectedItem()).whitePlayer);
		// The view follows its source: removing its only draw empties it and clears the selection.
		games.removeElementAt(0);
		assertEquals(0, draws.getSize());
		assertNull(draws.getSelectedItem());
	}

	@Test
	public void eachSortOrder() {

		List<List<String>> sorted = new ArrayList<List<String>>();
		for (int option = 0; option < GameListSupport.GAME_SORT_OPTIONS.length; option++) {
			// A null filter keeps every game.
			sorted.add(whitePlayers(new SubListModel<GameDataOverview>(games, null, GameListSupport.getGameSorter(option))));
		}
		assertEquals(List.of("drawn", "whiteMated", "blackMated", "whiteOnTime", "unfinished"), sorted.get(0));
		// Option 1 sorts by last turn: 4, 6, 7, 9, 12.
		assertEquals(List.of("whiteMated", "drawn", "unfinished", "blackMated", "whiteOnTime"), sorted.get(1));
		// Option 2 orders by the date in the file name, newest first.
		assertEquals(List.of("unfinished", "whiteMated", "blackMated", "drawn", "whiteOnTime"), sorted.get(2));
		// Option 3 sorts by the smaller clock in minutes: 1, 3, 3, 5, 20, with the tie at 3 kept
		// in list order.
		assertEquals(List.of("whiteOnTime", "whiteMated", "blackMated", "drawn", "unfinished"), sorted.get(3));
	}
}
