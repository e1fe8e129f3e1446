package com.jalroto.games.SimonChess;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.Timer;

/**
 * <P>
 * Holds the state of pieces on the classic chess board game, as well as the
 * data on remaining time for each player and bonus time with each move.
 * Changes are announced to registered {@link ActionListener}s through
 * {@link ActionEvent}s.</P><P>
 * The classes ChessPiece and SavedGameState serve as recordings of this data. The
 * enums GameType and GameEnding also aid in coordinating the board state.</P>
 */
public class ChessBoardModel implements ActionListener {

	/* ----------------------------------------------------------------
	 * Constants
	 * ---------------------------------------------------------------- */
	/**
	 * Event ID for orienting the board to the black or white player (the
	 * command is the {@link ChessPiece.Color} of the player that should be
	 * at the bottom). Used for a local game.
	 */
	public static final int SET_ORIENTATION_ID = 1002;
	/**
	 * Event ID for redrawing the board in a game that isn't local.
	 */
	public static final int DRAW_BOARD_ID = 1003;
	/**
	 * Event ID for refreshing displayed user names to the current 
	 * value of {@link ChessBoardModel#getUsername(boolean)}.
	 */
	public static final int UPDATE_USERNAME_ID = 1004;
	/**
	 * Event ID announcing the current turn number (passed as the modifier).
	 */
	public static final int TURN_NUMBER_ID = 1005;
	/**
	 * Event ID announcing the total number of recorded moves (passed as the modifier).
	 */
	public static final int TOTAL_MOVES_ID = 1006;
	/**
	 * Event ID for refreshing the displayed remaining time of the player
	 * whose color is the command.
	 */
	public static final int UPDATE_TIMER_ID = 1007;
	/**
	 * Event ID of {@link ActionEvent}s passed through {@link ActionListener}s
	 * following a pawn reaching the end of the board. The command is the color
	 * of the player who promotes their pawn and the modifier indicates the
	 * row (0 through 7) of {@link ChessBoardModel#boardState} the promotion
	 * occurred on.
	 */
	public static final int PROMOTE_PAWN_ID = 1008;
	/**
	 * Event ID for when a game has ended. The modifier
	 * passed along with this {@link ActionEvent} will be interpreted as follows:
	 * <ul>
	 * <li>1: White wins</li>
	 * <li>2: Black wins</li>
	 * <li>0: Draw</li>
	 * </ul>
	 */
	public static final int GAME_OVER_ID = 1009;
	/**
	 * Event ID for displaying the creation of a new game.
	 */
	public static final int SHOW_CREATE_PANEL_ID = 1010;
	
	/**
	 * Constant for view to pass to {@link ChessBoardModel#updateOrientation(int)}
	 * to indicate a flip should occur with no animation.
	 */
	public static final int INSTANT_FLIP = 1;
	/**
	 * Constant for view to pass to {@link ChessBoardModel#updateOrientation(int)}
	 * to indicate a flip should occur in gradual phases.
	 */
	public static final int DELAYED_FLIP = 0;
	
	
	/* ----------------------------------------------------------------
	 * Members
	 * ---------------------------------------------------------------- */
	
	/**
	 * True if this model is a clone used for comprehending board logic;
	 * a clone keeps no saved moves and has no {@link SimonChessStorage}.
	 */
	private boolean isClone;
	
	/**
	 * Pieces on the board, indexed by row and then column. Row 0 is
	 * rank 8 and column 0 is file a (ie, d7=boardState[1][3]).
	 * <code>null</code> represents an unpopulated square.
	 */
	private ChessPiece[][] boardState;
	
	/**
	 * How the opposing players connect.
	 */
	private GameType gameType;
	
	/**
	 * The name of the white player.
	 */
	private String whiteUsername;
	
	/**
	 * The name of the black player.
	 */
	private String blackUsername;
	
	/**
	 * The current turn, starting at 1. Odd values are white's turn,
	 * even values black's.
	 */
	private int currentTurn;
	
	/**
	 * All objects "listening" for {@link ActionEvent}s from this model.
	 */
	private ArrayList<ActionListener> listeners;
	
	/**
	 * For storing pieces captured from white as the game progresses.
	 */
	private ArrayList<ChessPiece> whiteCapturedPieces;
	
	/**
	 * For storing pieces captured from black as the game progresses.
	 */
	private ArrayList<ChessPiece> blackCapturedPieces;
	
	/**
	 * A recorded state for every completed move.
	 */
	private Vector<SavedGameState> savedMoves;
	
	/**
	 * Index in {@link ChessBoardModel#savedMoves} of the restored state when
	 * an earlier move is shown. A value less than zero means the latest
	 * state is current.
	 */
	private int savedMovesIndex;
	
	/**
	 * Initial number of seconds on the white clock.
	 */
	private int initialWhiteTime;
	
	/**
	 * Initial number of seconds on the black clock.
	 */
	private int initialBlackTime;
	
	/**
	 * Number of seconds added to the white clock
	 * with every move.
	 */
	private int whiteBonusTime;
	
	/**
	 * Number of seconds added to the black clock
	 * with every move.
	 */
	private int blackBonusTime;
	
	/**
	 * Number of seconds remaining on the white clock.
	 */
	private int remainingWhiteTime;
	
	/**
	 * Number of seconds remaining on the black clock.
	 */
	private int remainingBlackTime;
	
	/**
	 * Ticks every second to count down the clock of the player to move.
	 */
	private Timer secondsTimer;
	
	/**
	 * Starts the clock for the white player after three seconds.
	 * This {@link Timer} is not repeating.
	 */
	private Timer startTimer;
	
	/**
	 * Incremented with each move and reset by a pawn move or a capture.
	 */
	private int countTo50;
	
	/**
	 * How the game ended, or <code>null</code> while it's in progress.
	 */
	private GameEnding ending;
	
	/**
	 * To save the state of pieces on the board.
	 */
	private SimonChessStorage storage;
	
	/**
	 * Current loaded game.
	 */
	private long currentGameID;
	
	
	/* ----------------------------------------------------------------
	 * Enumerations
	 * ---------------------------------------------------------------- */
	
	/**
	 * How the opposing players connect.
	 */
	enum GameType {
		
		ONLINE,
		LOCAL;
		
	}
	
	/**
	 * For recording the outcome in {@link ChessBoardModel#ending}.
	 */
	enum GameEnding {
		/**
		 * Basic draw.
		 */
		STALEMATE,
		/**
		 * Draw by the fifty move rule.
		 */
		FIFTY_MOVES,
		/**
		 * Neither side can checkmate.
		 */
		INSUFFICIENT_MATERIAL,
		/**
		 * Would have lost on time, but opponent lacks sufficient material.
		 */
		TIMEOUT_VS_INSUFFICIENT_MATERIAL,
		/**
		 * Draw by threefold repetition.
		 */
		REPETITION,
		/**
		 * Player ran out of time.
		 */
		TIMEOUT,
		/**
		 * A winning checkmate.
		 */
		CHECKMATE,
		/**
		 * Player concedes defeat.
		 */
		RESIGNATION,
		/**
		 * Draw agreed by both players.
		 */
		AGREEMENT_DRAW;
		
		/**
		 * @return a displayable name of the ending.
		 */
		public String displayToString() {
			switch (this) {
			case STALEMATE: return  "Stalemate";
			case FIFTY_MOVES: return "50 Move Rule";
			case INSUFFICIENT_MATERIAL: return "Insufficent Material";
			case TIMEOUT_VS_INSUFFICIENT_MATERIAL: return "Timeout vs Insufficent Material";
			case REPETITION: return "Repetition";
			case TIMEOUT: return "Timeout";
			case CHECKMATE: return "Checkmate";
			case RESIGNATION: return "Resignation";
			case AGREEMENT_DRAW: return "Mutual Agreement";
			default: return null;
			}
		}
	}
	
	/* ----------------------------------------------------------------
	 * Constructor
	 * ---------------------------------------------------------------- */
	
	/**
	 * Constructor which will set {@link ChessBoardModel#boardState} to
	 * starting game positions and {@link ChessBoardModel#currentTurn}
	 * to the number one.
	 * @param isClone true if this model is only used for testing board
	 * logic. Note that a clone will not contain references to a
	 * {@link SimonChessStorage} object.
	 */
	public ChessBoardModel(boolean isClone) {
			
		//instantiate members
		this.isClone = isClone;
		// The members below must exist before configureGame runs, since it fires events, stops
		// both timers through setFreshBoard and clears the captured lists and saved moves. No
		// listener is registered yet, so those events reach nobody.
		boardState = new ChessPiece[8][8];
		listeners = new ArrayList<ActionListener>();
		secondsTimer = new Timer(1000, this);
		startTimer = new Timer(3000, this);
		// The start timer fires once. actionPerformed tells the timers apart by source and treats
		// any other source as the start timer.
		startTimer.setRepeats(false);
		whiteCapturedPieces = new ArrayList<ChessPiece>();
		blackCapturedPieces = new ArrayList<ChessPiece>();
		savedMoves = new Vector<SavedGameState>();
		savedMovesIndex = -1;
		if (isClone) {
			storage = null;
		} else {
			storage = new SimonChessStorage();
		}
		//default to a local room
		configureGame(GameType.LOCAL, false, "Guest_1", "Guest_2", 
				true, 300, 300, 5, 5, true);
	}
	
	
	/* ----------------------------------------------------------------
	 * Public Methods
	 * ---------------------------------------------------------------- */
	
	/**
	 * Start the countdown of the clocks if not running, adding
	 * white's bonus seconds on the first turn.
	 */
	public void startSecondsTimer() {
		
		if (!secondsTimer.isRunning()) {
			
			// Turn 1 is never reached through finishMove, which credits bonuses, so white's first
			// bonus is added here when the clock first starts.
			if (currentTurn == 1) {
				setTimeRemaining(true, whiteBonusTime, false);
			}
			
			secondsTimer.start();
			
		}
	}
	
	/**
	 * Stop both timers.
	 */
	public void stopTimer() {
		
		secondsTimer.stop();
		startTimer.stop();
		
	}
	
	/**
	 * Set up the players, clocks and data source of a game. Nothing happens
	 * if either user name is <code>null</code>.
	 * @param gameType
	 * @param startGame if true, the clocks will start rolling for white.
	 * @param whiteUsername
	 * @param blackUsername
	 * @param resetBoard if true, {@link ChessBoardModel#setFreshBoard()} is called.
	 * @param whiteTime
	 * @param blackTime
	 * @param bonusWhite
	 * @param bonusBlack
	 * @param newGame <code>false</code> will not reset the remaining time
	 * on the clocks.
	 */
	public void configureGame(GameType gameType, boolean startGame, 
			String whiteUsername, String blackUsername, boolean resetBoard,
			int whiteTime, int blackTime, int bonusWhite, int bonusBlack, 
			boolean newGame) {
		
		// With a null name nothing is configured, not even the game type, and the message goes to
		// standard error.
		if (whiteUsername == null || blackUsername == null) {
			
			System.err.println("One of the provided usernames is null.");
			
			
		} else {
			
			this.gameType = gameType;
			
			// Clones have no storage.
			if (storage != null) {
				
				storage.setDataSource(gameType);
				
			} 
			
			setUsername(true, whiteUsername);
			setUsername(false, blackUsername);
			
			if (resetBoard) {
				
				setFreshBoard();
				
			} 
			
			// Started after setFreshBoard, which stops both timers.
			if (startGame) {
				
				startTimer.start();
				
			}
			
			//update the initial time for setFreshBoard()
			initialWhiteTime = whiteTime;
			initialBlackTime = blackTime;
			whiteBonusTime = bonusWhite;
			blackBonusTime = bonusBlack;
			
			// setFreshBoard above ran with the previous initial times (0 on construction), so this
			// reset is what puts the new times on the clocks.
			if (newGame) {
				
				//reset the clock
				setTimeRemaining(true, whiteTime, true);
				setTimeRemaining(false, blackTime, true);
				
			}
			
		}
		
	}
	
	/**
	 * Obtained through {@link SimonChessStorage#getAvailableGames()}.
	 * @return overviews of the games available from the {@link SimonChessStorage}.
	 */
	public ListModel<SimonChessStorage.GameDataOverview> getGamesList() {
		
		return storage.getAvailableGames();
		
	}
	
	/**
	 * @param forWhite if for the white player.
	 * @return remaining time formatted as minutes and seconds.
	 */
	public String getTime(boolean forWhite) {
		
		int totalSeconds;
		
		if (forWhite) {
			totalSeconds = remainingWhiteTime;
		} else {
			totalSeconds = remainingBlackTime;
		}
		
		// For example, 300 seconds gives " 5:00" and 65 gives " 1:05".
		return String.format("%2d:%02d",  //minutes padded to 2 places, seconds zero padded
				totalSeconds / 60, 
				totalSeconds % 60);
		
	}
	
	/**
	 * @param forWhite if for the white player.
	 * @return value set in {@link ChessBoardModel#configureGame} to
	 * be added to the player's clock following a completed turn.
	 */
	public int getBonusSeconds(boolean forWhite) {
		
		if (forWhite) {
			return whiteBonusTime;
		} else {
			return blackBonusTime;
		}
		
	}
	
	/**
	 * Handle {@link ActionEvent}s of the timers: a tick takes a second
	 * from the current player's clock, the start timer starts the clocks.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
		if (e.getSource() == secondsTimer) { //update appropriate timer as dictated by whose turn it is
			
			// Odd turns are white's, so the player to move loses the second.
			setTimeRemaining(currentTurn % 2 == 1, -1, false);
			
		} else { //start timer has fired
			
			startSecondsTimer();
		
		}
		
	}
	
	/**
	 * Replace a pawn that reached the end of the board and finish the move.
	 * @param promotedType the type of piece the pawn is replaced with.
	 * @param row the row of {@link ChessBoardModel#boardState} the pawn is on;
	 * row 0 means a white promotion, otherwise black.
	 */
	public void promotePiece(ChessPiece.Type promotedType, int row) {
				
		ChessPiece.Color promotedColor;
		
		// Row 0 is rank 8, where white promotes. Every pawn found on the given row is replaced by
		// the chosen type.
		if (row == 0) {
			promotedColor = ChessPiece.Color.WHITE;
		} else {
			promotedColor = ChessPiece.Color.BLACK;
		}
		for (int col = 0; col <= 7; col++) {
			
			if (boardState[row][col] != null 
					&& boardState[row][col].pieceType == ChessPiece.Type.PAWN) {
				
				//replace promoted pawn
				boardState[row][col] = new ChessPiece(promotedColor, promotedType);
				
			}
			
		}
		
		finishMove();
		
	}
	
	/**
	 * @param forWhite if requesting white player's user name.
	 * @return the display name of the user playing the indicated color.
	 * @see {@link ChessBoardModel#UPDATE_USERNAME_ID} for fired event if updated.
	 */
	public String getUsername(boolean forWhite) {
		
		if (forWhite) {
			return whiteUsername;
		} else {
			return blackUsername;
		}
		
	}
	
	/**
	 * Add an object to be notified of {@link ActionEvent}s fired
	 * through {@link ChessBoardModel#fireActionEvent}.
	 * @param listener ignored if <code>null</code>.
	 */
	public void addActionListener(ActionListener listener) {
		
		if (listener != null) {
			listeners.add(listener);
		}
		
	}
	
	/**
	 * @param turnIndicator if less than zero, the current turn will be
	 * incremented. Otherwise the current turn is set to this value.
	 */
	public void setCurrentTurn(int turnIndicator) {
		
		if (turnIndicator < 0) {
			currentTurn++;
		} else {
			currentTurn = turnIndicator;
		}
	}
	
	/**
	 * Determine whose color should be at the bottom of the board and
	 * announce it with {@link ChessBoardModel#SET_ORIENTATION_ID} for a local
	 * game, otherwise fire {@link ChessBoardModel#DRAW_BOARD_ID}.
	 * @param orientationIndicator passed as the modifier for a local game,
	 * such as {@link ChessBoardModel#INSTANT_FLIP}.
	 */
	public void updateOrientation(int orientationIndicator) {
		
		String commandForAction;
		ChessPiece.Color bottomColor;
		
		// The && terms bind tighter than ||. White goes to the bottom on an odd turn while the
		// game is in progress, and after any timeout, resignation or agreed draw whatever the
		// turn. After any other ending, white goes to the bottom only when the turn is even. Every
		// other case shows black at the bottom.
		if (currentTurn % 2 == 1 && ending == null || 
				ending == GameEnding.TIMEOUT_VS_INSUFFICIENT_MATERIAL || 
				ending == GameEnding.TIMEOUT ||
				ending == GameEnding.RESIGNATION ||
				ending == GameEnding.AGREEMENT_DRAW ||
				currentTurn % 2 == 0 && 
					ending != null && 
					ending != GameEnding.TIMEOUT_VS_INSUFFICIENT_MATERIAL && 
					ending != GameEnding.TIMEOUT &&
					ending != GameEnding.RESIGNATION &&
					ending != GameEnding.AGREEMENT_DRAW) {
			bottomColor = ChessPiece.Color.WHITE;
		} else {
			bottomColor = ChessPiece.Color.BLACK;
		}
		
		if (gameType == GameType.LOCAL) {
			
			//the command is the color to be shown at the bottom
			commandForAction = bottomColor.toString();
			
			fireActionEvent(SET_ORIENTATION_ID, commandForAction,
					orientationIndicator);
			
		} else {
			
			fireActionEvent(DRAW_BOARD_ID, null, 
					ChessBoardModel.DELAYED_FLIP);
			
		}
		
	}
	
	/**
	 * @param location a board location such as "e4".
	 * @return the {@link ChessPiece} at the location, or <code>null</code>
	 * if the square is empty.
	 */
	public ChessPiece getPieceAt(String location) {
		
		Point indeces = getBoardStateIndeces(location, null);
		
		return boardState[indeces.y][indeces.x];

	}
	
	/**
	 * @param forWhite
	 * @return a sorted copy of the pieces of the specified color that
	 * have been captured.
	 */
	public ArrayList<ChessPiece> getCapturedPieces(boolean forWhite) {
		
		ArrayList<ChessPiece> capturedPieces;
		
		if (forWhite) {
			capturedPieces = whiteCapturedPieces;
		} else {
			capturedPieces = blackCapturedPieces;
		}
		
		ArrayList<ChessPiece> orderedPieces = 
				(ArrayList<ChessPiece>) capturedPieces.clone();
		// Sorting a copy leaves the stored lists in capture order. The copy is shallow, so its
		// pieces are the same objects this model holds.
		Collections.sort(orderedPieces);
		
		return orderedPieces;
		
	}
	
	/**
	 * @return true if game has ended.
	 */
	public boolean hasEnded() {
		
		if (ending != null) {
			return true;
		} else {
			return false;
		}
		
	}
	
	/**
	 * @return the conclusion of the game, or <code>null</code> if it hasn't ended.
	 */
	public GameEnding getGameEnding() {

		return ending;
		
	}
	
	/**
	 * @param forWhite if specifying white's points.
	 * @return points attributed to current arrangement from this color's perspective
	 * (zero if equal)
	 */
	public int getScore(boolean forWhite) {

		ChessPiece.Color scoringColor;
		
		if (forWhite) {
			scoringColor = ChessPiece.Color.WHITE;
		} else {
			scoringColor = ChessPiece.Color.BLACK;
		}
		
		int difference = 0;
		
		for (ChessPiece[] row : boardState) {
			for (ChessPiece spot : row) {
				
				if (spot != null) {
					
					// pieceValues must hold every type on the board, since a missing entry unboxes
					// null and throws NullPointerException.
					difference += spot.pieceColor == scoringColor ? //is the piece of the testing color?
							ChessPiece.pieceValues.get(spot.pieceType) : //add to difference
							-1 * ChessPiece.pieceValues.get(spot.pieceType); //subtract
					
				}
				
			}
		}
		
		return difference;
		
	}
	
	/**
	 * @return the current turn number.
	 */
	public int getCurrentTurn() {
		
		return currentTurn;
		
	}
	
	/**
	 * @return the {@link GameType} set in {@link ChessBoardModel#configureGame}.
	 */
	public GameType getGameType() {
		
		return gameType;
		
	}
	
	/**
	 * @param forWhite for a player's time control.
	 * @return the initial number of seconds per player as supplied in 
	 * {@link ChessBoardModel#configureGame}.
	 */
	public int getInitialPlayerSeconds(boolean forWhite) {
		
		if (forWhite) {
			return initialWhiteTime;
		} else {
			return initialBlackTime;
		}
		
	}
	
	/**
	 * @return the location, such as "e1", of the king of the specified
	 * color, or <code>null</code> if there is none.
	 */
	public String getKingLocation(ChessPiece.Color pieceColor) {
		
		ChessPiece checkPiece;
		
		for (int rowNum = 0; rowNum <= 7; rowNum++) {
			
			for (int colNum = 0; colNum <= 7; colNum++) {
				
				checkPiece = boardState[rowNum][colNum];
				
				if (checkPiece != null) {
				
					if (checkPiece.pieceColor == pieceColor &&
								checkPiece.pieceType == ChessPiece.Type.KING) {
						
						//'a'-'h'
						char file = (char)('a' + colNum);
						//'8'-'1'
						int rank = 8 - rowNum;
						
						// For example, boardState[7][4] gives "e1".
						return file + "" + rank;
						
					}
					
				}
				
			}
		}
		
		return null;
		
	}
	
	/**
	 * @return a clone of this model with a deep copy of the pieces on the
	 * board, copies of the captured piece lists, and the same turn, user names
	 * and game type. The clone has no listeners and no saved moves.
	 */
	@Override
	public ChessBoardModel clone() {
		
		// Fields not copied below, such as the clocks, the fifty move count and the ending, keep
		// the values the constructor gave the clone.
		ChessBoardModel testModel = new ChessBoardModel(true);
		
		//deep copy of pieces
		ChessPiece testPiece;
		for (int row = 0; row < boardState.length; row++) {
			for (int col = 0; col < boardState[row].length; col++) {
				testPiece = boardState[row][col];
				if (testPiece == null) {
					testModel.boardState[row][col] = null;
				} else {
					testModel.boardState[row][col] = boardState[row][col].clone();
				}
				
			}
		}
		
		// ArrayList.clone is shallow, so the clone's captured lists hold the same ChessPiece
		// objects as this model's. The board, by contrast, is copied piece by piece above.
		testModel.whiteCapturedPieces = (ArrayList<ChessPiece>) whiteCapturedPieces.clone();
		testModel.blackCapturedPieces = (ArrayList<ChessPiece>) blackCapturedPieces.clone();

		testModel.currentTurn = this.currentTurn;
		testModel.whiteUsername = this.whiteUsername;
		testModel.blackUsername = this.blackUsername;
		testModel.gameType = this.gameType;
		
		return testModel;
	}
	
	/**
	 * Record the remaining times in the latest saved state and save all
	 * saved moves through the {@link SimonChessStorage}.
	 * @param failureDetails to pass back why the save failed.
	 * @return the game file of the saved game if successful, otherwise
	 * <code>null</code>.
	 */
	public String saveGame(StringBuffer failureDetails) {
		
		if (savedMoves.size() < 1) {
			
			if (failureDetails != null) {
				failureDetails.append("Nothing saved as no moves have been recorded.");
			}
			
			return null;
		
		} else {
			
			// The latest state holds the clocks as they were when its move finished. They are
			// overwritten with the current times so that a restored game resumes from them.
			SavedGameState lastMove = savedMoves.get(savedMoves.size() - 1);
			
			//record the time remaining
			lastMove.whiteRemaining = remainingWhiteTime;
			lastMove.blackRemaining = remainingBlackTime;
			
			// storage is null in a clone, so only a non-clone can save. A currentGameID of 0, as
			// set by setFreshBoard and pruneSavedMoves, marks a game not yet tied to a stored one.
			// A returned 0 means the save failed.
			long savedGameID = storage.saveGameByID(currentGameID, this, savedMoves, failureDetails);
			
			if (savedGameID == 0) {
				
				return null;
				
			} else {
				
				//later saves update this game
				currentGameID = savedGameID;
				
				return storage.getOverviewFor(savedGameID).gameFile;
				
			}
			
		}
		
	}
	
	/**
	 * Load a saved game and restore its first or last state.
	 * @param gameID identifier of the saved game.
	 * @param beAtEnd if true the last {@link SavedGameState} will be restored,
	 * otherwise the first.
	 * @return a description of the failure, or <code>null</code> if successful.
	 */
	public String restoreGame(long gameID, boolean beAtEnd) {
		
		if (gameID <= 0) {
			
			return "An illegal game ID was supplied.";
			
		} else {
			
			String failureInfo = storage.loadGameByID(gameID, this, savedMoves);
			if (failureInfo == null) {
				
				currentGameID = gameID;
				SavedGameState state;
				
				// On success the states come from savedMoves, which must then hold at least one,
				// since both branches read from it. When there is only one state, the first is
				// also the latest, so the index stays -1.
				if (beAtEnd) {
					state = savedMoves.get(savedMoves.size() - 1);	
					savedMovesIndex = -1;
				} else {
					state = savedMoves.get(0);
					savedMovesIndex = savedMoves.size() == 1 ? -1 : 0;
				}
				
				state.restoreGame();
				return null;
				
			} else {
				
				return failureInfo;
				
			}
			
		}
		
	}
	
	/**
	 * Restore the first saved state whose turn number is at least the
	 * given one. Turn numbers below 2 are ignored.
	 * @param turnNumber the turn to restore.
	 */
	public void restoreForTurn(int turnNumber) {
	
		// This relies on savedMoves being in turn order, since the first state at or past the turn
		// is taken. If no state reaches the turn, nothing changes.
		if (turnNumber < 2) {
			
			return;
			
		} else {
		
			for (int moveTurn = 0; moveTurn < savedMoves.size(); moveTurn++) {
				
				SavedGameState state = savedMoves.get(moveTurn);
				if (state.turnNumber >= turnNumber) {
					
					//the latest state means no earlier move is shown
					savedMovesIndex = moveTurn == savedMoves.size() - 1 ? -1 : moveTurn;
					state.restoreGame();
					return;
					
				}
			}
			
		} 
		
	}
	
	/**
	 * Move a piece, handling castling, en passant, captures and promotion.
	 * @param oldLocation location where piece sits.
	 * @param newLocation location the piece is moved to.
	 */
	public void movePiece(String oldLocation, String newLocation) {
		
		countTo50 += 1;
		
		Point newIndeces = getBoardStateIndeces(newLocation, null);
		
		ChessPiece movingPiece = getPieceAt(oldLocation); 
		Point oldIndeces = getBoardStateIndeces(oldLocation, null);
		
		//a king moving more than one file is castling, so move the rook too
		if (movingPiece.pieceType == ChessPiece.Type.KING &&
				Math.abs(oldLocation.charAt(0) - newLocation.charAt(0)) > 1) {
			
			int row = movingPiece.pieceColor == ChessPiece.Color.WHITE ? 7 : 0;

			// Row 7 is rank 1 and row 0 is rank 8. The rook goes from file a to d (columns 0 to 3)
			// when the king lands on c, otherwise from h to f (7 to 5). The king itself is moved
			// below with the ordinary move.
			if (newLocation.charAt(0) == 'c') { //queenside
				boardState[row][3] = boardState[row][0]; 
				boardState[row][0] = null;
				
			}
			else { //kingside
				
				boardState[row][5] = boardState[row][7];
				boardState[row][7] = null;
				
			}

		} 
		
		//a pawn move resets the fifty move count
		if (movingPiece.pieceType == ChessPiece.Type.PAWN) {
			countTo50 = 0;
		} 
		
		// A pawn changing file onto an empty square is capturing en passant. The captured pawn
		// stands on the mover's starting row in the destination column: e5 to d6 removes
		// boardState[3][3], the pawn on d5. The fifty move count was already reset above for any
		// pawn move.
		if (movingPiece.pieceType == ChessPiece.Type.PAWN &&
				oldLocation.charAt(0) != newLocation.charAt(0) && 
				getPieceAt(newLocation) == null) {
			
			//en passant
			updateCapturedPieces(oldIndeces.y, newIndeces.x, false);
			
		} else if (boardState[newIndeces.y][newIndeces.x] != null) {
			
			//regular capture
			updateCapturedPieces(newIndeces.y, newIndeces.x, false);
			
			countTo50 = 0;
			
		}
			
		
		//perform move
		boardState[newIndeces.y][newIndeces.x] = movingPiece;
		boardState[oldIndeces.y][oldIndeces.x] = null;
		updateMovedPiece(movingPiece);
		
		if (!isClone) {
			
			//if we weren't appending to the end
			if (savedMovesIndex >= 0) {
				pruneSavedMoves();
			}	
			
		}
			
		// When a pawn reaches either last row, the turn is not advanced and nothing is recorded
		// until promotePiece is called with the chosen type. The event's modifier is the row, 0 or
		// 7.
		if (movingPiece.pieceType == ChessPiece.Type.PAWN &&
				(newIndeces.y == 7 ||
				newIndeces.y == 0)) {
			
			//the move is finished once the promotion is chosen
			fireActionEvent(PROMOTE_PAWN_ID, movingPiece.pieceColor.toString(),
					newIndeces.y);
			
		} else {
			
			finishMove();
			
		}
		
	}

	/**
	 * @return true if the last saved game state's position has occurred
	 * for the third time in {@link ChessBoardModel#savedMoves}.
	 */
	public boolean hasRepetitionOccurred() {
		
		// At least one saved move is required, since lastElement throws NoSuchElementException on
		// an empty Vector.
		SavedGameState currentState = savedMoves.lastElement();
		
		//inspect all states before the latest one
		int index = savedMoves.lastIndexOf(currentState, savedMoves.size() - 2);
		
		if (index < 0) { //this is the first appearance
			
			return false;
			
		} else { //this isn't the first time
			
			// Only the most recent earlier match is consulted. If its count is 1, this is the
			// second occurrence, and that is recorded on the latest state; any higher count makes
			// this at least the third. On that path the latest state's own count is not raised.
			if (savedMoves.get(index).positionOccurrences == 1) { //not third time
				
				currentState.positionOccurrences = 2;
				
				return false;
				
			} else {
				
				return true;
				
			}
			
			
		}
		
	}
	
	/**
	 * @return true if at least 100 moves, 50 by each player, have been
	 * counted since the last pawn move or capture.
	 */
	public boolean is50MoveRuleMet() {
		
		// The counter rises once per movePiece call, that is per move of either player, and is
		// reset by a pawn move or a capture.
		if (countTo50 >= 100) {
			return true;
		} else {
			return false;
		}
		
	}
	
	/**
	 * @param forWhite true for the white player, false for black.
	 * @return true if the player has a pawn or pieces worth more than 3 points.
	 */
	public boolean hasSufficientMaterial(boolean forWhite) {
		
		ChessPiece.Color color;
		
		if (forWhite) {
			color = ChessPiece.Color.WHITE;
		} else {
			color = ChessPiece.Color.BLACK;
		}
		
		int minorPieceCount = 0;
		
		for (ChessPiece[] row : boardState) {
			for (ChessPiece currentPiece : row) {
				
				if (currentPiece != null && currentPiece.pieceColor == color) {
					
					//a pawn could still be promoted
					if (currentPiece.pieceType == ChessPiece.Type.PAWN) {
						return true;
					}
					// Pawns never reach this sum, having returned above. ChessPiece.pieceValues
					// must hold every type met here, because a missing entry unboxes null and
					// throws NullPointerException.
					minorPieceCount += ChessPiece.pieceValues.get(currentPiece.pieceType);
					if (minorPieceCount > 3) { //KB vs K can't checkmate
						return true;
					}
					
				}		
			}
		}
		
		return false;
		
	}
	
	/**
	 * @return an empty {@link SavedGameState} at turn zero with the initial
	 * clock times.
	 */
	public SavedGameState getNewGameState() {
		
		return new SavedGameState(false);
		
	}
	
	/**
	 * Clear the recorded ending of the game.
	 */
	public void resetGameEnding() {
		
		ending = null;
		
	}
	
	/**
	 * End the current game: stop the clocks, record the ending in the
	 * latest saved state and fire {@link ChessBoardModel#GAME_OVER_ID}.
	 * @param ending 
	 */
	public void gameOver(GameEnding ending) {
		
		stopTimer();
		
		this.ending = ending;
		
		// No state exists before the first completed move, for example after a timeout on turn 1.
		if (savedMoves.size() > 0) {
		
			SavedGameState lastMove = savedMoves.get(savedMoves.size() - 1);
			
			lastMove.setGameEnded(ending);
			
		}
		
		// ending must not be null, since a switch on a null enum throws NullPointerException.
		switch (ending) {
		
			case STALEMATE: 
				fireActionEvent(GAME_OVER_ID, "by stalemate", 0);
			break; 
			case FIFTY_MOVES:
				fireActionEvent(GAME_OVER_ID, "by 50 move rule", 0);
			break;
			case INSUFFICIENT_MATERIAL:
				fireActionEvent(GAME_OVER_ID, "by insufficient material", 0);
			break;
			case TIMEOUT_VS_INSUFFICIENT_MATERIAL:
				fireActionEvent(GAME_OVER_ID, "by timeout vs. insufficient material", 0);
			break;
			case REPETITION:
				fireActionEvent(GAME_OVER_ID, "by threefold repetition", 0);
			break;
			case TIMEOUT: {
				int winner = remainingBlackTime == 0 ? 1 : 2; //white won if black's clock hit zero
				fireActionEvent(GAME_OVER_ID, "by timeout", winner);
			} break;
			case CHECKMATE: {
				int winner = currentTurn % 2 == 0 ? 1 : 2; //the player not to move has won
				fireActionEvent(GAME_OVER_ID, "by checkmate", winner);
			} break;
			case RESIGNATION: {
				int winner = currentTurn % 2 == 1 ? 2 : 1; //the player to move has resigned
				fireActionEvent(GAME_OVER_ID, "by resignation", winner);
			} break;
			case AGREEMENT_DRAW:
				fireActionEvent(GAME_OVER_ID, "by agreement", 0);
			break;
		
		}
		
	}
	
	/**
	 * Reset the board, clocks, captured pieces and saved moves for a new game.
	 */
	public void setFreshBoard() {
		
		stopTimer();
		
		//reset counter and pointer properties for first turn
		countTo50 = 0;
		currentGameID = 0;
		setTimeRemaining(true, initialWhiteTime, true);
		setTimeRemaining(false, initialBlackTime, true);
		whiteCapturedPieces.clear();
		blackCapturedPieces.clear();
		boardState = new ChessPiece[8][8];
		ending = null;
		savedMoves.clear();
		setCurrentTurn(1);
		
		//start with pawns
		for (int col = 0; col <= 7; col++) {
			
			boardState[1][col] = new ChessPiece(ChessPiece.Color.BLACK, ChessPiece.Type.PAWN);
			boardState[6][col] = new ChessPiece(ChessPiece.Color.WHITE, ChessPiece.Type.PAWN);
			
		}
		
		boardState[0][0] = new ChessPiece(ChessPiece.Color.BLACK, ChessPiece.Type.ROOK); 
		boardState[0][1] = new ChessPiece(ChessPiece.Color.BLACK, ChessPiece.Type.KNIGHT);
		boardState[0][2] = new ChessPiece(ChessPiece.Color.BLACK, ChessPiece.Type.BISHOP);
		boardState[0][3] = new ChessPiece(ChessPiece.Color.BLACK, ChessPiece.Type.QUEEN);
		boardState[0][4] = new ChessPiece(ChessPiece.Color.BLACK, ChessPiece.Type.KING);
		boardState[0][5] = new ChessPiece(ChessPiece.Color.BLACK, ChessPiece.Type.BISHOP);
		boardState[0][6] = new ChessPiece(ChessPiece.Color.BLACK, ChessPiece.Type.KNIGHT);
		boardState[0][7] = new ChessPiece(ChessPiece.Color.BLACK, ChessPiece.Type.ROOK);
		
		boardState[7][0] = new ChessPiece(ChessPiece.Color.WHITE, ChessPiece.Type.ROOK); 
		boardState[7][1] = new ChessPiece(ChessPiece.Color.WHITE, ChessPiece.Type.KNIGHT);
		boardState[7][2] = new ChessPiece(ChessPiece.Color.WHITE, ChessPiece.Type.BISHOP);
		boardState[7][3] = new ChessPiece(ChessPiece.Color.WHITE, ChessPiece.Type.QUEEN);
		boardState[7][4] = new ChessPiece(ChessPiece.Color.WHITE, ChessPiece.Type.KING);
		boardState[7][5] = new ChessPiece(ChessPiece.Color.WHITE, ChessPiece.Type.BISHOP);
		boardState[7][6] = new ChessPiece(ChessPiece.Color.WHITE, ChessPiece.Type.KNIGHT);
		boardState[7][7] = new ChessPiece(ChessPiece.Color.WHITE, ChessPiece.Type.ROOK);
		
		//game about to start
		fireActionEvent(TOTAL_MOVES_ID, null, 1);
		fireActionEvent(TURN_NUMBER_ID, null, currentTurn);
		fireActionEvent(SHOW_CREATE_PANEL_ID, null, 0);
		
		// Turn 1 with no ending puts white at the bottom.
		updateOrientation(INSTANT_FLIP); 
		
	}
	
	/**
	 * End the game because the specified player ran out of time; it is a
	 * draw by {@link GameEnding#TIMEOUT_VS_INSUFFICIENT_MATERIAL} if the
	 * opponent lacks sufficient material.
	 */
	private void endByTimeout(boolean calledForWhite) {
		
		// The opponent's material decides the result, not the material of the player whose clock
		// ran out.
		if (hasSufficientMaterial(!calledForWhite)) {
			gameOver(GameEnding.TIMEOUT);
		} else {
			gameOver(GameEnding.TIMEOUT_VS_INSUFFICIENT_MATERIAL);
		}
		
	}
	
	/**
	 * Supports incrementation and resetting of the specified player's time,
	 * firing {@link ChessBoardModel#UPDATE_TIMER_ID}. An incremented time
	 * reaching zero ends the game by timeout.
	 * @param isSetting if setting the user's time, otherwise incrementing 
	 * by the value provided.
	 */
	private void setTimeRemaining(boolean calledForWhite, int time, boolean isSetting) {
		
		if (calledForWhite) {
			
			if (isSetting) {
				
				remainingWhiteTime = time;
				fireActionEvent(UPDATE_TIMER_ID, ChessPiece.Color.WHITE.toString(), 0);
				
			} else {
				
				remainingWhiteTime += time;
				fireActionEvent(UPDATE_TIMER_ID, ChessPiece.Color.WHITE.toString(), 0);
				
				// Ticks subtract one second at a time, so a positive clock reaches exactly zero.
				// Only increments are checked; a value set directly never ends the game.
				if (remainingWhiteTime == 0) {
					
					endByTimeout(calledForWhite);
					
				}
				
			}
			
		} else {
			
			if (isSetting) {
				
				remainingBlackTime = time;
				fireActionEvent(UPDATE_TIMER_ID, ChessPiece.Color.BLACK.toString(), 0);
				
			} else {
				
				remainingBlackTime += time;
				fireActionEvent(UPDATE_TIMER_ID, ChessPiece.Color.BLACK.toString(), 0);
				
				if (remainingBlackTime == 0) {
					
					endByTimeout(calledForWhite);
					
				}
				
			}				
			
		}
				
	}
	
	/**
	 * Set the user name of the specified player and fire
	 * {@link ChessBoardModel#UPDATE_USERNAME_ID}.
	 */
	private void setUsername(boolean forWhite, String username) {
		
		if (forWhite) {
			
			whiteUsername = username;
			
		} else {
			
			blackUsername = username;
			
		}
		
		fireActionEvent(ChessBoardModel.UPDATE_USERNAME_ID, null, 0);	
		
	}
	
	/**
	 * Move the piece at the given square to the captured pieces of its color.
	 * @param clear if true, both captured piece lists are replaced with
	 * empty ones instead.
	 */
	private void updateCapturedPieces(int row, int col, boolean clear) {
		
		if (clear) {
			
			whiteCapturedPieces = new ArrayList<ChessPiece>();
			blackCapturedPieces = new ArrayList<ChessPiece>();
			
		} else {
		
			ChessPiece capturedPiece = boardState[row][col];
			
			ChessPiece.Color capturedColor = capturedPiece.pieceColor;
			
			//note the turn the piece was captured
			capturedPiece.setTurnCaptured(currentTurn);
			
			if (capturedColor == ChessPiece.Color.WHITE) {
				whiteCapturedPieces.add(capturedPiece);
			} else {
				blackCapturedPieces.add(capturedPiece);
			}		
			
			//remove the captured piece from the board
			boardState[row][col] = null;
			
		}
			
	}
	
	/**
	 * Record the first move turn and update the move count of a moved piece.
	 */
	private void updateMovedPiece(ChessPiece pieceMoved) {
		
		// The first-move turn feeds the en passant check in SavedGameState.toString. This runs
		// before finishMove advances the turn, so it stamps the turn the move was made on.
		if (pieceMoved.getTimesMoved() == 0) {
			
			pieceMoved.setTurnFirstMoved(currentTurn);
			
		}
		
		pieceMoved.setTimesMoved(-1);
		
	}
	
	/**
	 * Convert a board location such as "e4" to indeces of
	 * {@link ChessBoardModel#boardState}.
	 * @param output optional {@link Point} to fill in.
	 * @return <code>output</code> if present, otherwise a new {@link Point},
	 * with x as the column and y as the row.
	 */
	private Point getBoardStateIndeces(String stringLocation, Point output) {
		
		// Only the first two characters are read, and the rank must be a digit or parseInt throws
		// NumberFormatException. Locations outside a1 to h8 give indices outside 0 to 7, which
		// callers use directly on boardState. Example: "e4" gives y = 8 - 4 = 4 and x = 7 - ('h' -
		// 'e') = 7 - 3 = 4.
		char file = stringLocation.toLowerCase().charAt(0);
		String rank = stringLocation.substring(1, 2); 
		
		if (output == null) {
			
			output = new Point();
			
		}
		
		//rank 8 is row 0
		output.y = 8 - Integer.parseInt(rank);
		
		 //'7'-'0' for 'h' - 'a'
		output.x = 7 - ('h' - file);
		
		return output;
		
	}
	
	/**
	 * Send an {@link ActionEvent} from this model to all listeners.
	 * @param id the event ID.
	 * @param command the event's command.
	 * @param modifiers the event's modifiers.
	 */
	private void fireActionEvent(int id, String command, int modifiers) {
		
		ActionEvent e = new ActionEvent(this, id, command, modifiers);
		
		// The size is read on every pass, so a listener added while an event is being delivered
		// also receives that event.
		for (int listen = 0; listen < listeners.size(); listen++) {
			
			listeners.get(listen).actionPerformed(e);
			
		}
		
	}
	
	/**
	 * Finish a move: advance the turn and, unless this is a clone, record
	 * the state, add the bonus time and announce the new turn.
	 */
	private void finishMove() {
		
		setCurrentTurn(-1);
		
		if (!isClone) {
			
			// The state is recorded after the turn has advanced, so its turnNumber is the turn
			// about to be played. It is also recorded before the bonus below is added, so its
			// clock times exclude that bonus.
			savedMoves.add(new SavedGameState(true));
			boolean whoseTime = true; 
			int addTime = 0;
			// After the increment, currentTurn is the player now to move, so each bonus is
			// credited at the start of that player's own turn. For example, white finishing turn 1
			// leaves turn 2 and adds black's bonus.
			if (currentTurn % 2 == 1) {
				whoseTime = true;
				addTime = whiteBonusTime;
			} else {
				whoseTime = false;
				addTime = blackBonusTime;
			}
			setTimeRemaining(whoseTime, addTime, false);
			
			fireActionEvent(TOTAL_MOVES_ID, null, savedMoves.size()); 
			
			fireActionEvent(TURN_NUMBER_ID, null, currentTurn);
			
		}
		
	}
	
	/**
	 * Discard the saved moves after {@link ChessBoardModel#savedMovesIndex}
	 * when play continues from an earlier move.
	 */
	private void pruneSavedMoves() {
		
		if (savedMovesIndex < 0) {
			return;
		}
				
		//remove from the end down to the state after savedMovesIndex
		int lastDiscardedIndex = savedMoves.size() - 1;
		// Removing from the end keeps the indices of the states still to be removed unchanged.
		// With 10 states and savedMovesIndex 3, states 9 down to 4 are removed and states 0 to 3
		// remain.
		for (int i = lastDiscardedIndex; i >= savedMovesIndex + 1; i--) {
			
			savedMoves.remove(i);
			
		}
		
		//indicate new move will be added to end
		savedMovesIndex = -1;
		
		//the game now differs from the loaded one
		currentGameID = 0;
		
	}
	
	/* ----------------------------------------------------------------
	 * Class SavedGameState
	 * ---------------------------------------------------------------- */
	
	
	/**
	 * A recording of the game at a turn: pieces on the board, captured pieces,
	 * remaining times, the ending and the fifty move count, as well as a
	 * position identifier used to detect repetition.
	 */
	public class SavedGameState implements Comparable<SavedGameState> {
		
		/* ----------------------------------------------------------------
		 * Members
		 * ---------------------------------------------------------------- */
		
		/**
		 * Copies of the pieces on the board, keyed by location.
		 */
		private Hashtable<String, ChessPiece> pieces; 
		
		/**
		 * The turn number at the time of recording.
		 */
		private int turnNumber;
		
		/**
		 * Captured white pieces.
		 */
		private ArrayList<ChessPiece> whiteCaptured;
		
		/**
		 * Captured black pieces.
		 */
		private ArrayList<ChessPiece> blackCaptured;
		
		/**
		 * Seconds remaining on the white clock.
		 */
		private int whiteRemaining;
		
		/**
		 * Seconds remaining on the black clock.
		 */
		private int blackRemaining;
		
		/**
		 * How the game ended, or <code>null</code>.
		 */
		private GameEnding gameEnding;
		
		/**
		 * Identifier of the position, see {@link SavedGameState#toString()}.
		 */
		private String positionID;
		
		/**
		 * For the threefold repetition rule. Updated from class 
		 * {@link ChessBoardModel}.
		 */
		private int positionOccurrences;
		
		/**
		 * For Fifty Move Rule.
	     */
		private int fiftyMovesCounter;
		
		/* ----------------------------------------------------------------
		 * Constructor
		 * ---------------------------------------------------------------- */
		
		/**
		 * @param save if true, records the current state of the model,
		 * otherwise creates an empty state at turn zero.
		 */
		public SavedGameState(boolean save) {
			
			pieces = new Hashtable<String, ChessPiece>();
			
			positionOccurrences = 1;
			
			if (save) {
				
				turnNumber = currentTurn;
				whiteRemaining = remainingWhiteTime;
				blackRemaining = remainingBlackTime;
				whiteCaptured = (ArrayList<ChessPiece>) whiteCapturedPieces.clone();
				blackCaptured = (ArrayList<ChessPiece>) blackCapturedPieces.clone();
				gameEnding = ending;
				
				fiftyMovesCounter = countTo50;
				
				char[] locationChars = new char[2];
				// Squares are visited file by file, a1 to a8 and then b1 onward, the same order
				// toString uses, so equal piece sets yield equal identifiers. Each piece is cloned
				// so that later moves leave this record unchanged.
				for (locationChars[0]='a'; locationChars[0] <='h'; locationChars[0]++) {
					
					for (locationChars[1]='1'; locationChars[1]<='8'; locationChars[1]++) {
						
						String location = new String(locationChars);
						ChessPiece piece = getPieceAt(location);
						
						if (piece != null) {
							
							pieces.put(location, piece.clone());
							
						}
						
					}
					
				}
				
				//used to detect repetition
				positionID = toString();
				
			} else {
								
				turnNumber = 0;
				whiteRemaining = initialWhiteTime;
				blackRemaining = initialBlackTime;
				whiteCaptured = new ArrayList<ChessPiece>();
				blackCaptured = new ArrayList<ChessPiece>();
				gameEnding = null;
				this.positionID = null;
				fiftyMovesCounter = 0;
				
			}
			
		}
		
		/* ----------------------------------------------------------------
		 * Methods
		 * ---------------------------------------------------------------- */
		
		/**
		 * Compare position identifiers.
		 */
		@Override
		public boolean equals(Object that) {
			
			if (that instanceof SavedGameState) {
				
				// positionID must be set here. A state built with save false holds null until
				// generatePositionID is called, and calling equals on it then throws
				// NullPointerException.
				return this.positionID.equals(((SavedGameState)(that)).getPositionID());
				
			} else {
				
				return false;
				
			}
			
		}
		
		/**
		 * @param occurrences how often this position has occurred.
		 */
		public void setPositionOccurrences(int occurrences) {
			
			this.positionOccurrences = occurrences;
			
		}
		
		/**
		 * @return how often this position has occurred.
		 */
		public int getPositionOccurrences() {
			
			return positionOccurrences;
			
		}
		
		/**
		 * Set the position identifier from {@link SavedGameState#toString()}.
		 */
		public void generatePositionID() {
		  
			this.positionID = toString();
			
		  }
		
		/**
		 * @return an identifier that should be identical if
		 * another state has an identical arrangement of  
		 * pieces and known castling rights / en passantable pawns.
		 */
		public String getPositionID() {
			
			return positionID;
			
		}
		
		/**
		 * @return the position identifier, empty if the game has ended.
		 */
		@Override
		public String toString() {
			
			String idString = "";
			
			// An ended state contributes no castling, en passant or piece entries to its
			// identifier.
			if (gameEnding != null) {
				
				return idString;
				
			}
			
			char[] locationChars = new char[2];
			for (locationChars[0]='a'; locationChars[0] <='h'; locationChars[0]++) {
				
				for (locationChars[1]='1'; locationChars[1]<='8'; locationChars[1]++) {
					
					String location = new String(locationChars);
					
					ChessPiece spot = pieces.get(location);
					
					if (spot == null) {
						
						continue;
						
					} else if (spot.pieceType == ChessPiece.Type.KING
							&& spot.getTimesMoved() == 0) {
						
						ChessPiece.Color color = spot.pieceColor;
						
						// Castling rights are counted only for an unmoved king standing on its
						// home square.
						if (color == ChessPiece.Color.WHITE
								&& location.equals("e1")
								|| color == ChessPiece.Color.BLACK
								&& location.equals("e8")) { 
						
							//look for unmoved rooks on the corners of the king's rank
							for (String potentialRook : new String[] {
									ChessGameController.shiftBoardLocation(location, -4, 0),
									ChessGameController.shiftBoardLocation(location, 3, 0)}) {
								
								if (potentialRook != null) {
									
									// The recorded pieces are read, not the live board, so a
									// state loaded from a file gets its own castling markers.
									ChessPiece castlable = pieces.get(potentialRook);
									if (castlable != null 
											&& castlable.pieceType == ChessPiece.Type.ROOK
											&& castlable.getTimesMoved() == 0) {
										
										// This is appended once per qualifying rook, so one right
										// and two rights give different identifiers.
										idString += "castlingRight";
										
									}
									
								}
								
							}
							
						}
							
					} 
					
					else if (spot.pieceType == ChessPiece.Type.PAWN) 
					{
						
						ChessPiece.Color color = spot.pieceColor;
						
						// Only a white pawn on rank 5 or a black pawn on rank 4 looks for
						// neighbours, as only such a pawn can capture en passant.
						if (color == ChessPiece.Color.WHITE
								&& locationChars[1] == '5'
								|| color == ChessPiece.Color.BLACK
								&& locationChars[1] == '4') { 
						
							//look for adjacent pawns first moved on the previous turn
							for (String potentialPawn : new String[] {
									ChessGameController.shiftBoardLocation(location, 1, 0),
									ChessGameController.shiftBoardLocation(location, -1, 0)}) {
								
								if (potentialPawn != null) {
									
									ChessPiece neighbour = pieces.get(potentialPawn);
									if (neighbour != null
											&& neighbour.pieceType == ChessPiece.Type.PAWN
											&& neighbour.getTurnFirstMoved() == turnNumber - 1) {
										
										idString += "enPassant";
										
									}
									
								}
								
							}
							
						}
						
					}
					
					// Each occupied square adds its location followed by the piece's own toString,
					// after any castling or en passant marker found for that square.
					idString += location + spot;
					
				}
				
			}
			
			return idString;
			
		}
		
		/**
		 * @return the recorded pieces keyed by location.
		 */
		public Hashtable<String, ChessPiece> getBoardPieces() {
			
			return pieces;
			
		}
		
		/**
		 * @return the turn number at the time of recording.
		 */
		public int getTurnNumber() {
			
			return turnNumber;
			
		}
		
		/**
		 * @return the recorded ending, or <code>null</code>.
		 */
		public GameEnding getGameEnding() {
			
			return gameEnding;
			
		}
		
		/**
		 * @return the initial number of seconds of the specified player
		 * in the model.
		 */
		public int getInitialPlayerSeconds(boolean forWhite) {

			if (forWhite) {
				return initialWhiteTime;
			} else {
				return initialBlackTime;
			}
			
		}
		
		/**
		 * @return the recorded remaining seconds of the specified player.
		 */
		public int getTimeRemaining(boolean forWhite) {
			
			if (forWhite) {
				return whiteRemaining;
			} else {
				return blackRemaining;
			}
			
		}
		
		/**
		 * @param whiteTimeRemaining seconds remaining for white
		 * @param blackTimeRemaining seconds remaining for black
		 */
		public void setPlayerTimeRemaining(int whiteTimeRemaining, int blackTimeRemaining) {
			
			this.whiteRemaining = whiteTimeRemaining;
			this.blackRemaining = blackTimeRemaining;
			
		}
		
		/**
		 * @param forWhite
		 * @return the recorded captured pieces of the specified color
		 */
		public ArrayList<ChessPiece> getCapturedPieces(boolean forWhite) {
			
			if (forWhite) {
				
				return whiteCaptured;
				
			} else {
				
				return blackCaptured;
				
			}
			
		}
		
		/**
		 * @param turnNumber the turn number of this state.
		 */
		public void setTurnNumber(int turnNumber) {
			
			this.turnNumber = turnNumber;
			
		}
		
		/**
		 * @param ending how the game ended.
		 */
		public void setGameEnded(GameEnding ending) {
			
			this.gameEnding = ending;
			
		}
		
		/**
		 * @return the recorded fifty move count.
		 */
		public int getFiftyMoveCount() {
			
			return fiftyMovesCounter;
			
		}
		
		/**
		 * @param fiftyMoveCount the fifty move count of this state.
		 */
		public void setFiftyMoveCount(int fiftyMoveCount) {
			
			this.fiftyMovesCounter = fiftyMoveCount;
			
		}
		
		/**
		 * Restore the model to this state and notify the listeners.
		 */
		public void restoreGame() {
			
			// A new array and cloned pieces leave this recorded state untouched when play
			// continues from it.
			boardState = new ChessPiece[8][8];
			
			//place copies of the recorded pieces
			Set<String> locations = pieces.keySet();
			for (String location : locations) {
				
				ChessPiece piece = pieces.get(location);
				
				Point indeces = getBoardStateIndeces(location, null);
				
				boardState[indeces.y][indeces.x] = piece.clone();
				
			}
			
			whiteCapturedPieces = (ArrayList<ChessPiece>)whiteCaptured.clone();
			blackCapturedPieces = (ArrayList<ChessPiece>)blackCaptured.clone();
			ending = gameEnding; 
			countTo50 = fiftyMovesCounter;
			
			
			// The turn and ending are restored before updateOrientation, which reads both to
			// choose the bottom color.
			setCurrentTurn(turnNumber);
			updateOrientation(ChessBoardModel.INSTANT_FLIP);
			
			//restore time on clocks
			setTimeRemaining(true, whiteRemaining, true);
			setTimeRemaining(false, blackRemaining, true);
			
			fireActionEvent(TOTAL_MOVES_ID, null, savedMoves.size());
			fireActionEvent(TURN_NUMBER_ID, null, currentTurn);
			
		}

		/**
		 * Order by turn number.
		 */
		@Override
		public int compareTo(SavedGameState that) {
			return this.turnNumber - that.turnNumber;
		}
	}

}
