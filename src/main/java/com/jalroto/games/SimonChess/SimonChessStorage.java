package com.jalroto.games.SimonChess;

import java.io.File;
import java.io.FileFilter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.w3c.dom.Element;

import com.jalroto.games.SimonChess.ChessBoardModel.GameEnding;
import com.jalroto.games.SimonChess.ChessBoardModel.SavedGameState;
import com.jalroto.games.SimonChess.ChessPiece.Color;
import com.jalroto.games.SimonChess.ChessPiece.Type;
import com.jalroto.games.SimonChess.XmlUtils.FileInfo;

/**
 * Reads and writes local game files as XML, and keeps a Swing list model of the games it finds in
 * the game directory. A background thread fills that list, while saves update it directly on the
 * calling thread.
 */
public class SimonChessStorage
{
  //  Constants:
  public static final String TOP_LEVEL_NODE = "SimonChess";
  public static final String BOARD_STATE_NODE = "State";
  //
  public class GameDataOverview implements Comparable<GameDataOverview>
  {
    //  Public properties:
    public final String gameFile;
    public final long gameID;
    public final String whitePlayer;
    public final String blackPlayer;
    public final GameEnding endType;
    public final int lastTurnNumber;
    public final int initialWhiteSeconds;
    public final int initialBlackSeconds;
    public final int whiteBonusSeconds;
    public final int blackBonusSeconds;
    public final int remainingWhiteSeconds;
    public final int remainingBlackSeconds;
    public final Date playDate;
    
    //  Constructor
    public GameDataOverview(ChessBoardModel gameData, SavedGameState gameState,
      String filePath, long id)
    {
      gameFile = filePath;
      // A positive id is kept as is. Otherwise the entry takes the current value of the static
      // 'nextGameID' and advances it, in one step, as the list builder's thread takes IDs too. The
      // counter is shared by every instance of this class and starts at 1, so 0 and negative
      // values never name a real entry.
      gameID = (id > 0) ? id : nextGameID.getAndIncrement(); // this is for UI display
      playDate = SimonChessStorage.extractDateFrom(filePath);
      whitePlayer = gameData.getUsername(true);
      blackPlayer = gameData.getUsername(false);
      initialWhiteSeconds = gameData.getInitialPlayerSeconds(true);
      initialBlackSeconds = gameData.getInitialPlayerSeconds(false);
      whiteBonusSeconds = gameData.getBonusSeconds(true);
      blackBonusSeconds = gameData.getBonusSeconds(false);
      endType = gameState.getGameEnding();
      lastTurnNumber = gameState.getTurnNumber();
      remainingWhiteSeconds = gameState.getTimeRemaining(true);
      remainingBlackSeconds = gameState.getTimeRemaining(false);
    }
    
    //  Note: two objects are equal when their 'gameFile' values match, even
    //  though they may have unique 'gameID' values.
    @Override
    public boolean equals(Object other)
    {
      if (other instanceof GameDataOverview) {
        GameDataOverview otherGame = (GameDataOverview)other;
        // Matching here is case sensitive, while getIndexOfFile() ignores case. The background
        // list builder goes through indexOf(), which uses this method. saveGame() goes through
        // getIndexOfFile().
        return gameFile.equals(otherGame.gameFile); // case sensitive
      }
      return false;
    }
    
    //  Same idea as above, except use 'gameID' to build the sort order.
    @Override
    public int compareTo(GameDataOverview other)
    {
      // Orders entries by 'gameID', ascending. This ordering doesn't agree with equals(): two
      // overviews of the same file with different IDs are equal, yet they compare as different.
      return (int)(this.gameID - other.gameID);
    }
    
    //  Same idea as above, except hash the file name, not the ID.
    @Override
    public int hashCode()
    {
      // Hashes 'gameFile' so that hashCode() stays consistent with equals(), which also compares
      // only 'gameFile'.
      return gameFile.hashCode();
    }
    
    //  Builds a string from instance data.  For example
    //    "playerA vs playerB on 3/30/23 at 8:43 PM (ending)"
    @Override
    public String toString()
    {
      StringBuffer text = new StringBuffer();
      text.append(whitePlayer);
      text.append(" vs ");
      text.append(blackPlayer);
      //
      text.append(" on ");
      // 'playDate' is never null, because extractDateFrom() falls back to the current date.
      text.append(SimonChessStorage.DATE_FORMATTER.format(playDate));
      text.append(" at ");
      text.append(SimonChessStorage.TIME_FORMATTER.format(playDate));
      //
      if (endType != null) {
        // Nothing is appended when 'endType' is null, so an unfinished game shows no parentheses.
        text.append(" (");
        text.append(endType.toString());
        text.append(")");
      }
      return text.toString();
    }
  }
  
  //  Constants used for presentation of dates and times in the GUI.
  public static final DateFormat TIME_FORMATTER =
    DateFormat.getTimeInstance(DateFormat.SHORT);
  public static final DateFormat DATE_FORMATTER =
    DateFormat.getDateInstance(DateFormat.SHORT);
  
  //  More constants, mostly for XML tags:
  private static final String GAME_TYPE = "Type";
  private static final String WHITE_PLAYER_NAME = "WhitePlayer";
  private static final String BLACK_PLAYER_NAME = "BlackPlayer";
  private static final String WHITE_TOTAL_SECONDS = "WhiteTotalSeconds";
  private static final String BLACK_TOTAL_SECONDS = "BlackTotalSeconds";
  private static final String WHITE_BONUS_SECONDS = "WhiteBonusSeconds";
  private static final String BLACK_BONUS_SECONDS = "BlackBonusSeconds";
  private static final String TURN_NUMBER = "Turn";
  private static final String WHITE_SECONDS_LEFT = "WhiteSecondsLeft";
  private static final String BLACK_SECONDS_LEFT = "BlackSecondsLeft";
  private static final String POSITION_OCCURRENCES = "PositionOccurrences";
  private static final String CHESS_PIECE_NODE = "Piece";
  private static final String LOCATION = "Location";
  private static final String PIECE_TYPE = "Type";
  private static final String PIECE_COLOR = "Color";
  private static final String MOVE_COUNT = "MoveCount";
  private static final String CAPTURED_TURN = "CapturedOn";
  private static final String FIRST_MOVE_TURN = "FirstMove";
  private static final String WHITE_CAPTURED_NODE = "WhiteCaptured";
  private static final String BLACK_CAPTURED_NODE = "BlackCaptured";
  private static final String GAME_OVER = "GameOver";
  private static final String FIFTY_MOVE_COUNT = "FiftyMoveCount";
  
  //  These characters are allowed in a game save folder or file path but are
  //  non-ASCII, and so they aren't readily available via the keyboard.
  private static final HashSet<Character> allowedFileCharacters =
    new HashSet<Character>();

  //  Cleans a path string value.  Appends only useful characters to the
  //  supplied StringBuffer instance, discarding anything that's of no value.
  //  For example, given "MyFile:<>" it appends "MyFile".
  public static void appendCleanedName(String processMe, StringBuffer fillMe)
  {
    // A null string or a null buffer leaves the buffer unchanged.
    if (processMe == null || fillMe == null)
      return;
    // Trimming first drops leading and trailing spaces. Spaces inside the name are kept, so " a b?
    // " appends "a b".
    processMe = processMe.trim();
    char c;
    for (int i = 0; i < processMe.length(); i++) {
      c = processMe.charAt(i);
      // Only ASCII digits and letters, space, '_', '-', '.' and the characters in
      // 'allowedFileCharacters' pass. Every other character is dropped without replacement.
      if (
           (c == ' ') || (c == '_') || (c == '-')
        || (c == '.') // allow period...
        || ((c >= '0') && (c <= '9'))  // allow all digits...
        || ((c >= 'A') && (c <= 'Z'))  // allow all upper case letters...
        || ((c >= 'a') && (c <= 'z'))  // allow all lower case letters...
        || allowedFileCharacters.contains(c)
      )
        fillMe.append(c); // this won't be discarded
    }
  }
  
  //  Returns the path to the user's game file directory.
  public static File getGameDirectory()
  {
    return new File(
      WidgetUtils.getHomeDirectory(),
      "Documents" + File.separator + "SimonChess" + File.separator // portability
    );
  }
  
  //  Builds the path to the game file that's associated with the supplied chess
  //  board data.  This information will be used when the game is saved, to the
  //  path below, under the user's home directory.
  //    Documents/SimonChess/
  //  It builds the file name using this format:
  //    LOCAL_WhitePlayerName~vs~BlackPlayerName_@Timestamp.xml
  //  For example:
  //    LOCAL_playerA~vs~playerB_@2023-03-30_18-43-41.xml
  //  
  //  Returns null if no chess board data is supplied.
  public static String createFilePath(ChessBoardModel gameData)
  {
    //  Bullet-proofing:
    if (gameData == null)
      return null;
    
    //  Build the file name.
    StringBuffer fileName = new StringBuffer();
    fileName.append(gameData.getGameType().toString());
    fileName.append("_");
    int fileNameLength = fileName.length();
    SimonChessStorage.appendCleanedName(
      gameData.getUsername(true), fileName
    );
    // If nothing in the name survived cleaning, the length hasn't grown. The color name then keeps
    // the player's part of the file name from being empty.
    if (fileName.length() <= fileNameLength) {
      fileName.append(ChessPiece.Color.WHITE.toString()); // default string
    }
    fileName.append("~vs~"); // separator
    // The length is taken again after the separator, so the same empty-name test works for the
    // black player.
    fileNameLength = fileName.length();
    SimonChessStorage.appendCleanedName(
      gameData.getUsername(false), fileName
    );
    if (fileName.length() <= fileNameLength) {
      fileName.append(ChessPiece.Color.BLACK.toString()); // default string
    }
    Calendar now = Calendar.getInstance();
    // Argument index '1$' lets all six date and time fields read the one Calendar argument. The
    // stamp has one-second resolution. For example 30 March 2023 at 18:43:41 gives
    // "_@2023-03-30_18-43-41.xml", which extractDateFrom() parses back.
    String dateAndTime = String.format(
      "_@%1$tY-%1$tm-%1$td_%1$tH-%1$tM-%1$tS.xml", now
    );
    fileName.append(dateAndTime);
    
    //  Return the full path to the file.
    File fullPath = new File(
      SimonChessStorage.getGameDirectory(), fileName.toString()
    );
    // The result is absolute, but saveGame() keeps only getName() of it, so list entries hold
    // names relative to the game directory.
    return fullPath.getAbsolutePath();
  }
  
  //  Attempts to find a date in the supplied game file name.  If a date cannot
  //  be found then the current date is used.  This method cross-checks values
  //  so that invalid dates are avoided.
  public static Date extractDateFrom(String fileName)
  {
    //  Bullet-proofing:
    if (fileName == null)
      return new Date();
    
    //  Split the name at the '@' and '.' characters.
    String[] pieces = fileName.split("[@\\.]");
    // A name with no '@' or no '.' splits into fewer than three pieces and falls back to the
    // current date.
    if ((pieces == null) || (pieces.length < 3))
      return new Date();
    
    //  Verify the extension and date and time fields:
    if (!pieces[pieces.length - 1].equalsIgnoreCase("xml"))
      return new Date();
    // The last two pieces are used, so periods elsewhere in the path are harmless.
    // appendCleanedName() allows periods in player names. For example
    // "LOCAL_a.b~vs~c_@2023-03-30_18-43-41.xml" still yields "2023-03-30_18-43-41".
    String dateAndTimeText = pieces[pieces.length - 2];
    //
    pieces = dateAndTimeText.split("[_-]");
    // Splitting "2023-03-30_18-43-41" gives 2023, 03, 30, 18, 43, 41. Any other count means this
    // isn't the createFilePath() stamp format. Leading zeros are fine, because parseInt("03")
    // returns 3.
    if (pieces.length != 6)
      return new Date();
    //
    int[] numbers = new int[6];
    for (int i = 0; i < pieces.length; i++) {
      try {
        numbers[i] = Integer.parseInt(pieces[i]);
        switch (i) {
          case 0: // year
            // Each field is checked only against a fixed range. A day such as 31 is accepted for
            // any month.
            if (numbers[i] < 2022)
              return new Date();
            break;
          case 1: // month
            if ((numbers[i] < 1) || (numbers[i] > 12))
              return new Date();
            break;
          case 2: // day of month
            if ((numbers[i] < 1) || (numbers[i] > 31))
              return new Date();
            break;
          case 3: // hour of day
            if ((numbers[i] < 0) || (numbers[i] > 23))
              return new Date();
            break;
          default: // minutes and seconds
            if ((numbers[i] < 0) || (numbers[i] > 59))
              return new Date();
            break;
        }
      }
      catch (NumberFormatException nfe) {
        return new Date();
      }
    }
    //
    Calendar calendar = Calendar.getInstance();
    // Calendar months are zero based, so 03 becomes 2. set() leaves the millisecond field of the
    // current time in place.
    calendar.set(numbers[0], numbers[1] - 1, numbers[2],
      numbers[3], numbers[4], numbers[5]
    );
    return calendar.getTime();
  }
  
  //  Accumulates game data in the background, for display purposes, like when
  //  the UI requests to load from a list of games.
  private ChessBoardModel.GameType dataSource = null;
  private DefaultListModel<GameDataOverview> gamesAvailable =
    new DefaultListModel<GameDataOverview>();
  private GameListBuilder listBuilder = null;
  
  //  This lets us to stop the list builder early.
  private volatile boolean stopListBuilder = false;
  
  //  Resets the games list for the chosen data source.  This method will make
  //  a background thread that finds applicable games.
  public void setDataSource(ChessBoardModel.GameType source)
  {
    // Because 'dataSource' starts as null, the first call always starts a scan. Repeating the same
    // source doesn't rescan the directory.
    if (source == dataSource)
      return; // already in progress for this location
    if ((listBuilder != null) && listBuilder.isAlive()) {
      stopListBuilder = true;
      try {
        // The builder checks 'stopListBuilder' once per file, so this join can wait for the load
        // of the current file to finish.
        listBuilder.join(); // thread will likely stop cleanly
      }
      catch (InterruptedException e) { }
      // This flag is cleared again here, and the builder clears it too on both of its exit paths.
      stopListBuilder = false;
    }
    dataSource = source;
    // Existing entries are dropped before the new builder starts. Games found by the old builder
    // but still queued with invokeLater() can still arrive after this clear.
    gamesAvailable.clear();
    listBuilder = new GameListBuilder();
    listBuilder.start();
  }
  
  //  Allows the UI to present a list of available games, such as for loading.
  public ListModel<GameDataOverview> getAvailableGames()
  {
    //  Public callers can use this data model to listen for changes.
    return gamesAvailable;
  }
  
  //  Allows the UI to look for game data by the file name.
  public GameDataOverview getOverviewFor(String fileName)
  {
    if (fileName == null)
      return null;
    int gameIndex = getIndexOfFile(fileName);
    if (gameIndex == -1)
      return null;
    return gamesAvailable.get(gameIndex);
  }
  
  //  Returns a valid 'GameDataOverview' instance if the supplied ID matches
  //  one of the games available for the chosen source (local, online, etc.).
  public GameDataOverview getOverviewFor(long gameID)
  {
    // IDs are handed out from 1 upward, so zero or a negative ID can't match an entry.
    if (gameID <= 0)
      return null;
    int gameIndex = getIndexOfGame(gameID);
    if (gameIndex == -1)
      return null;
    return gamesAvailable.get(gameIndex);
  }
  
  //  This method supports loading a game from the list of available games.
  //  Returns null upon success, or an error string.
  //  
  //  On success the supplied objects are filled, so that the calling UI can
  //  bring it up to date.
  public String loadGameByID(long gameID, ChessBoardModel gameData,
    Vector<SavedGameState> moveSet)
  {
    //  Bullet-proofing:
    if ((gameID <= 0) || (gameData == null) || (moveSet == null))
      return "Not enough information was supplied to load the game.";
    if (dataSource != ChessBoardModel.GameType.LOCAL)
      return "ONLINE game loading isn't supported yet.";
    
    //  Find the game info via the supplied ID.
    GameDataOverview thisGame = null;
    // Only games already added to 'gamesAvailable' can be found. Games still being scanned by the
    // builder aren't there yet.
    int thisGameIndex = getIndexOfGame(gameID);
    if (thisGameIndex >= 0) {
      thisGame = gamesAvailable.get(thisGameIndex);
    }
    else {
      return "The game with ID " + gameID + " wasn't found.";
    }

    //  Attempt to load this game.
    return loadGame(thisGame.gameFile, gameData, moveSet);
  }
  
  //  This method saves the supplied game info to disk.  The supplied game ID
  //  is, if valid, used to find the existing game file to overwrite; otherwise
  //  a new game file is made.  Returns 0 if anything went wrong.
  public long saveGameByID(long gameID, ChessBoardModel gameData,
    Vector<SavedGameState> moves, StringBuffer failureDetails)
  {
    //  Bullet-proofing:
    if ((gameData == null) || (moves == null)) {
      if (failureDetails != null)
        failureDetails.append(
          "Not enough information was supplied to save the game."
        );
      return 0;
    }
    if (dataSource != ChessBoardModel.GameType.LOCAL) {
      if (failureDetails != null)
        failureDetails.append("ONLINE game loading isn't supported yet.");
      return 0;
    }
    
    //  Handle an existing game.
    String fileName = null;
    // An existing ID must still be in the list, because the file name to overwrite comes from its
    // entry.
    if (gameID > 0) {
      int gameIndex = getIndexOfGame(gameID);
      if (gameIndex >= 0) {
        fileName = gamesAvailable.get(gameIndex).gameFile;
      }
      else {
        if (failureDetails != null)
          failureDetails.append("Game ID " + gameID + " wasn't found - " +
            "nothing was saved."
          );
        return 0;
      }
    }
    
    //  Save the game.
    fileName = saveGame(fileName, gameData, moves, failureDetails);
    if (fileName == null)
      return 0;
    // A new game returns the ID of the entry that saveGame() made or replaced for its file.
    return (gameID > 0) ? gameID : getOverviewFor(fileName).gameID;
  }
  
  //  This method loads a local game from the supplied file name.  The file name
  //  may include intermediate folders, but the file must be in, or be under,
  //  the user's game directory.  This code will update the supplied game
  //  information object with the data that was loaded from disk.
  //  
  //  Returns null on success, or an error string on failure.
  //  
  //  On success the supplied objects are filled, so that the calling UI can
  //  bring it up to date.
  private String loadGame(String fileName, ChessBoardModel gameData,
    Vector<SavedGameState> moveSet)
  {
    //  Bullet-proofing:
    if (dataSource != ChessBoardModel.GameType.LOCAL)
      return "Can't load a local game while ONLINE.";
    if ((fileName == null) || (gameData == null) || (moveSet == null))
      return "Not enough information was supplied to load the game.";
    
    //  Do a quick sanity check of the file; it must exist and it must be
    //  valid XML.
    File filePath = new File(
      SimonChessStorage.getGameDirectory(), fileName
    );
    // The name is resolved under the game directory, which is why callers pass names relative to
    // it.
    FileInfo gameFile = XmlUtils.openFile(filePath);
    if (gameFile == null)
      return "The file '" + fileName + "' wasn't found or is invalid.";

    //  Verify that it has a top-level node that says that the file was saved by
    //  this program.
    Element rootNode = gameFile.getRoot();
    if (!TOP_LEVEL_NODE.equals(rootNode.getTagName())) {
      return "The file '" + fileName + "' wasn't saved by this program.";
    }

    //  Check for a local/online ChessBoardModel.GameType value.
    String gameTypeText = XmlUtils.getChildString(
      gameFile, rootNode, GAME_TYPE, null // no default
    );
    if (gameTypeText == null)
      return "The file '" + fileName + "' is missing the game type.";
    // Any text other than the exact toString() of LOCAL or ONLINE is rejected below.
    ChessBoardModel.GameType gameType = ChessBoardModel.GameType.LOCAL;
    if (gameTypeText.equals(ChessBoardModel.GameType.ONLINE.toString())) {
      gameType = ChessBoardModel.GameType.ONLINE;
    }
    else if (!gameTypeText.equals(ChessBoardModel.GameType.LOCAL.toString())) {
      return "The file '" + fileName + "' has an invalid game type.";
    }

    //  Now load the basics:
    String whiteName = XmlUtils.getChildString(
      gameFile, rootNode, WHITE_PLAYER_NAME, null
    );
    if (whiteName == null)
      return "The file '" + fileName +
        "' is missing the name of the white pieces player.";
    String blackName = XmlUtils.getChildString(
      gameFile, rootNode, BLACK_PLAYER_NAME, null
    );
    if (blackName == null)
      return "The file '" + fileName +
        "' is missing the name of the black pieces player.";
    // The TOTAL_SECONDS elements hold the initial clock values written from
    // getInitialPlayerSeconds(). A missing value reads as -1 and fails the check.
    int whiteRemaining = XmlUtils.getChildInteger(
      gameFile, rootNode, WHITE_TOTAL_SECONDS, -1
    );
    if (whiteRemaining < 0)
      return "The file '" + fileName +
        "' is missing the game timer for the white pieces player.";
    int blackRemaining = XmlUtils.getChildInteger(
      gameFile, rootNode, BLACK_TOTAL_SECONDS, -1
    );
    if (blackRemaining < 0)
      return "The file '" + fileName +
        "' is missing the game timer for the black pieces player.";
    //
    //  These values don't have to be set.
    int whiteBonus =
      XmlUtils.getChildInteger(gameFile, rootNode, WHITE_BONUS_SECONDS, 0);
    // Older or partial files without bonus elements load with 0 bonus seconds.
    int blackBonus =
      XmlUtils.getChildInteger(gameFile, rootNode, BLACK_BONUS_SECONDS, 0);
    
    //  Now load the game turn data into 'SavedGameState' objects.
    SavedGameState gameState = null;
    Vector<SavedGameState> moves = new Vector<SavedGameState>();
    Vector<Element> moveElements = XmlUtils.getChildElements(
      gameFile, gameFile.getRoot(), BOARD_STATE_NODE
    );
    // saveGame() refuses to write a game with no moves, so an empty list means the file wasn't
    // produced by it.
    if ((moveElements == null) || (moveElements.size() < 1))
      return "The file '" + fileName + "' doesn't contain any moves.";

    //  Iterate through the list of moves.
    for (Element moveElement : moveElements) {
      //  Get a new state object from the model, and then populate it.
      gameState = gameData.getNewGameState();
      // getNewGameState() is expected to return a state with empty containers, since verify()
      // refuses to fill a non-empty one.
      if (!verify(gameFile, moveElement, gameState))
        return "The file '" + fileName + "' contains invalid move information.";
      moves.add(gameState);
    }
    
    //  We loaded what we need, so close the file.
    XmlUtils.closeFileInfo(gameFile);
    
    //  Copy data to the supplied objects, since everything has been verified:
    gameData.configureGame(gameType, false, whiteName, blackName,
      false, whiteRemaining, blackRemaining, whiteBonus, blackBonus, true
    );
    // The caller's vector is replaced only after every move has been verified, so a failed load
    // leaves it unchanged.
    moveSet.clear();
    moveSet.addAll(moves);
    return null;
  }
  
  //  Saves the supplied data to a local file.  Returns the name of the file
  //  that was written, or null if anything went wrong; in this case a
  //  description of the trouble is placed in the supplied StringBuffer (unless
  //  it is null).
  //  
  //  The name and location of the game is derived from the player's names and
  //  the system time, but if a non-null file name is supplied then that value
  //  will be used instead.
  private String saveGame(String fileName, ChessBoardModel gameData,
    Vector<SavedGameState> moves, StringBuffer failureDetails)
  {
    //  Bullet-proofing:
    if (dataSource != ChessBoardModel.GameType.LOCAL) {
      if (failureDetails != null)
        failureDetails.append("Can't save a local game while ONLINE.");
      return null;
    }
    if ((gameData == null) || (moves == null)) {
      if (failureDetails != null)
        failureDetails.append(
          "Not enough information was supplied to save the game."
        );
      return null;
    }
    if (moves.size() < 1) {
      if (failureDetails != null)
        failureDetails.append("No moves were made so nothing was saved.");
      return null;
    }
    
    //  Where should the game be saved?
    File saveMe;
    if (fileName == null) {
      saveMe = new File(createFilePath(gameData)); // derived from game data
      // From here on 'fileName' is the bare name, the same form that the list builder and
      // getIndexOfFile() use.
      fileName = saveMe.getName();
    }
    else {
      File directory = SimonChessStorage.getGameDirectory();
      // A supplied name is resolved under the game directory and may include subfolders.
      saveMe = new File(directory, fileName); // to the game directory
    }
    
    //  Attempt to create any needed directories; this requires that the full
    //  path is used, not just the file name.
    File parentDirectory = saveMe.getParentFile();
    // The body is entered when the parent doesn't exist yet or is already a directory. A parent
    // that exists as a plain file lands in the else branch.
    if ((parentDirectory != null) && (!parentDirectory.exists() || 
        parentDirectory.isDirectory()))
    {
      //  Create the directory, if and only if it doesn't already exist.
      if (!parentDirectory.exists() && !parentDirectory.mkdirs()) {
        if (failureDetails != null)
          failureDetails.append(
            "Failed to create the directory '" + parentDirectory.getPath() +
            "'."
          );
        return null;
      }
    }
    else {
      if (failureDetails != null)
        failureDetails.append(
          parentDirectory.getPath() + " needs to be a directory."
        );
      return null;
    }
    
    //  Create the game file, and bail if that fails.
    FileInfo gameFile = XmlUtils.createFile(saveMe, TOP_LEVEL_NODE);
    if (gameFile == null) {
      if (failureDetails != null)
        failureDetails.append(
          "Failed to create the file '" + fileName + "'."
        );
      return null;
    }
    
    //  Populate the game file; start with the game type:
    Element rootNode = gameFile.getRoot();
    XmlUtils.addChildElement(gameFile, rootNode, GAME_TYPE,
      gameData.getGameType().toString()
    );
    
    //  Save the basics:
    XmlUtils.addChildElement(gameFile, rootNode, WHITE_PLAYER_NAME,
      gameData.getUsername(true)
    );
    XmlUtils.addChildElement(gameFile, rootNode, BLACK_PLAYER_NAME,
      gameData.getUsername(false)
    );
    //
    XmlUtils.addChildElement(gameFile, rootNode, WHITE_TOTAL_SECONDS,
      gameData.getInitialPlayerSeconds(true)
    );
    XmlUtils.addChildElement(gameFile, rootNode, BLACK_TOTAL_SECONDS,
      gameData.getInitialPlayerSeconds(false)
    );
    //
    XmlUtils.addChildElement(gameFile, rootNode, WHITE_BONUS_SECONDS,
      gameData.getBonusSeconds(true)
    );
    XmlUtils.addChildElement(gameFile, rootNode, BLACK_BONUS_SECONDS,
      gameData.getBonusSeconds(false)
    );

    //  Save individual moves.
    Element stateParent, pieceParent;
    Hashtable<String, ChessPiece> pieces;
    for (SavedGameState move : moves) {
      //  Allocate a turn state parent.
      stateParent = XmlUtils.addChildElement(gameFile, rootNode,
        BOARD_STATE_NODE
      );
      //
      XmlUtils.addChildElement(gameFile, stateParent, TURN_NUMBER,
        move.getTurnNumber()
      );
      XmlUtils.addChildElement(gameFile, stateParent, WHITE_SECONDS_LEFT,
        move.getTimeRemaining(true)
      );
      XmlUtils.addChildElement(gameFile, stateParent, BLACK_SECONDS_LEFT,
        move.getTimeRemaining(false)
      );
      XmlUtils.addChildElement(gameFile, stateParent, POSITION_OCCURRENCES,
        move.getPositionOccurrences()
      );
      XmlUtils.addChildElement(gameFile, stateParent, FIFTY_MOVE_COUNT,
        move.getFiftyMoveCount()
      );

      //  Anything else?
      if (move.getGameEnding() != null) {
        XmlUtils.addChildElement(gameFile, stateParent, GAME_OVER,
          move.getGameEnding().toString()
        );
      }

      //  Save each piece on the board.
      pieces = move.getBoardPieces();
      for (String location : pieces.keySet()) {
        ChessPiece piece = pieces.get(location);
        if (piece != null) {
          pieceParent = XmlUtils.addChildElement(gameFile, stateParent,
            CHESS_PIECE_NODE
          );
          savePiece(piece, gameFile, pieceParent, location);
        }
      }

      //  Save each piece that's not on the board.
      saveCapturedPieces(true, move, gameFile, stateParent);
      saveCapturedPieces(false, move, gameFile, stateParent);
    }

    //  Attempt to save the game file.
    String closeFailure = XmlUtils.closeFileInfo(gameFile);
    if (closeFailure != null) {
      if (failureDetails != null) failureDetails.append(closeFailure);
      return null;
    }
    
    //  Find out if this save replaced an existing game; a new entry gets the
    //  next game ID.
    //  
    //  There should never be two of the same file name in the list.
    long gameID = 0; // note default
    // An overwrite keeps the ID of the existing entry, and a new file gets 0 so that the
    // constructor assigns the next ID. The lookup ignores case.
    int gameIndex = getIndexOfFile(fileName);
    if (gameIndex != -1)
      gameID = gamesAvailable.get(gameIndex).gameID;
    SavedGameState lastMove = moves.get(moves.size() - 1);
    // The overview is built from the last saved move, so 'endType', the turn number and the
    // remaining time reflect the latest state.
    GameDataOverview savedGame = new GameDataOverview(
      gameData, lastMove, fileName, gameID
    );
    
    // The model is changed on the calling thread rather than through invokeLater().
    if (gameIndex <= -1) {
      gamesAvailable.addElement(savedGame); // model listeners notified
    }
    else {
      gamesAvailable.set(gameIndex, savedGame); // model listeners notified
    }
    
    //  All done.  Let the calling object know what the file name was.
    return fileName;
  }
  
  //  Attempts to load the supplied game state element to the supplied object.
  //  Returns true upon success.  This method will not change the supplied state
  //  unless the element appears to be valid.
  private static boolean verify(FileInfo gameFile, Element parent,
    SavedGameState state)
  {
    //  The 'parent' element should have a 'TURN_NUMBER' element.  This value
    //  should be greater than 0.
    int savedTurn = XmlUtils.getChildInteger(
      gameFile, parent, TURN_NUMBER, -1
    );
    // A missing or non-numeric turn reads as -1 and is rejected, like any value below 1.
    if (savedTurn < 1)
      return false;
    
    //  Is this game over?  If so then what is the ending?
    ChessBoardModel.GameEnding gameEnding = null;
    String gameEndingString = XmlUtils.getChildString(
      gameFile, parent, GAME_OVER, null
    );
    if (gameEndingString != null) {
      try {
        // valueOf() matches only a constant's exact declared name. The saved text comes from
        // toString(), so the two must produce the same text.
        gameEnding = ChessBoardModel.GameEnding.valueOf(gameEndingString);
      }
      catch (Exception e) {
        return false;
      }
    }
    
    //  We also need the amount of time left on both players' timers.
    int whiteRemaining = XmlUtils.getChildInteger(
      gameFile, parent, WHITE_SECONDS_LEFT, -1
    );
    if (whiteRemaining < 0)
      return false;
    int blackRemaining = XmlUtils.getChildInteger(
      gameFile, parent, BLACK_SECONDS_LEFT, -1
    );
    if (blackRemaining < 0)
      return false;
    
    //  How many times has this position appeared during this game?  The
    //  resulting value must be at least 1.
    int positionOccurrences = XmlUtils.getChildInteger(
      gameFile, parent, POSITION_OCCURRENCES, -1
    );
    if (positionOccurrences < 1)
      return false;
    
    //  Make sure we have at least one chess piece node.  Every state of the
    //  game must have at least one piece on the board.
    Vector<Element> boardPieces =
      XmlUtils.getChildElements(gameFile, parent, CHESS_PIECE_NODE);
    // Each check returns before 'state' is touched, so a rejected element leaves the caller's
    // state unchanged.
    if ((boardPieces == null) || (boardPieces.size() <= 0))
      return false;
    
    //  Before processing these 'boardPieces' we have to know how many captured
    //  pieces are present, for each player.  Start with the white pieces:
    Element whiteCapturedParent =
      XmlUtils.getChildElement(gameFile, parent, WHITE_CAPTURED_NODE);
    // Both captured-pieces nodes must exist even when they're empty. saveCapturedPieces() always
    // writes them.
    if (whiteCapturedParent == null)
      return false;
    Vector<Element> whiteCapturedPieces = XmlUtils.getChildElements(
      gameFile, whiteCapturedParent, CHESS_PIECE_NODE
    );
    if (whiteCapturedPieces == null)
      return false;
    
    //  Add in any black pieces.  The sum is verified below.
    Element blackCapturedParent =
      XmlUtils.getChildElement(gameFile, parent, BLACK_CAPTURED_NODE);
    if (blackCapturedParent == null)
      return false;
    Vector<Element> blackCapturedPieces = XmlUtils.getChildElements(
      gameFile, blackCapturedParent, CHESS_PIECE_NODE
    );
    if (blackCapturedPieces == null)
      return false;
    int capturedCount = whiteCapturedPieces.size() + blackCapturedPieces.size();
    
    //  The sum of 'boardPieces' and 'capturedCount' should be 32 (16 white and
    //  16 black, for standard chess only).  Is that correct?
    int boardCount = boardPieces.size();
    // For example, 28 pieces on the board with 3 white and 1 black captured gives 32 and passes.
    // 28 with 3 gives 31 and fails.
    if ((capturedCount + boardCount) != 32)
      return false;
    
    //  Now we can verify & build the board model:
    Hashtable<String, ChessPiece> onBoard =
      new Hashtable<String, ChessPiece>();
    for (Element pieceElement : boardPieces) {
      ChessPiece candidate = loadChessPiece(gameFile, pieceElement);
      // A piece on the board must have a captured turn of 0, which is also the value when the
      // element is missing.
      if ((candidate == null) || (candidate.getTurnCaptured() > 0))
        return false;
      String location = getPieceLocation(gameFile, pieceElement);
      if (location == null)
        return false;
      onBoard.put(location, candidate);
    }
    
    //  Verify and build the captured piece models.
    ArrayList<ChessPiece> whiteCaptured = new ArrayList<ChessPiece>();
    for (Element pieceElement : whiteCapturedPieces) {
      ChessPiece candidate = loadChessPiece(gameFile, pieceElement);
      // A captured piece must carry a positive captured turn.
      if ((candidate == null) || (candidate.getTurnCaptured() <= 0))
        return false;
      whiteCaptured.add(candidate);
    }
    ArrayList<ChessPiece> blackCaptured = new ArrayList<ChessPiece>();
    for (Element pieceElement : blackCapturedPieces) {
      ChessPiece candidate = loadChessPiece(gameFile, pieceElement);
      if ((candidate == null) || (candidate.getTurnCaptured() <= 0))
        return false;
      blackCaptured.add(candidate);
    }
    
    //  Get the 50 moves counter.
    int fiftyMovesCount = XmlUtils.getChildInteger(
      gameFile, parent, FIFTY_MOVE_COUNT, 0
    );
    
    //  We can now add the game state info.  Pass this along.
    if (state != null) {
      Hashtable<String, ChessPiece> boardState = state.getBoardPieces();
      ArrayList<ChessPiece> whitePieces = state.getCapturedPieces(true);
      ArrayList<ChessPiece> blackPieces = state.getCapturedPieces(false);
      // The state is filled only when all three containers start empty; otherwise the load is
      // reported as failed. When 'state' is null this method only validates.
      if (boardState.isEmpty() && whitePieces.isEmpty() && blackPieces.isEmpty())
      {
        state.setTurnNumber(savedTurn);
        state.setPlayerTimeRemaining(whiteRemaining, blackRemaining);
        state.setGameEnded(gameEnding); // maybe null
        boardState.putAll(onBoard);
        whitePieces.addAll(whiteCaptured);
        blackPieces.addAll(blackCaptured);
        state.setPositionOccurrences(positionOccurrences);
        state.generatePositionID(); // for efficient inspection later
        state.setFiftyMoveCount(fiftyMovesCount);
      }
      else {
        //  The container(s) in the supplied destination object should be empty
        //  for proper verification, otherwise this method won't know what to
        //  validate against.
        return false;
      }
    }
    
    //  All good.
    return true;
  }
  
  //  Copies the game info from the supplied piece to the 'parent' element.  The
  //  supplied location is saved too, unless it is null.  This method assumes
  //  that the supplied piece and file are valid.
  private static void savePiece(ChessPiece piece, FileInfo file, Element parent,
    String location)
  {
    //  Save the most important, immutable parts of the piece.
    XmlUtils.addChildElement(file, parent, PIECE_TYPE,
      piece.pieceType.toString()
    );
    XmlUtils.addChildElement(file, parent, PIECE_COLOR,
      piece.pieceColor.toString()
    );
    
    //  These move counts may need to be set...
    XmlUtils.addChildElement(file, parent, MOVE_COUNT, piece.getTimesMoved());
    int value = piece.getTurnCaptured(); // zero means "not captured"
    // CAPTURED_TURN is written only for captured pieces. loadChessPiece() reads a missing value as
    // 0, and verify() requires 0 for pieces on the board.
    if (value > 0) {
      XmlUtils.addChildElement(file, parent, CAPTURED_TURN,
        piece.getTurnCaptured()
      );
    }
    // MOVE_COUNT and FIRST_MOVE_TURN are always written, because loadChessPiece() rejects a piece
    // that lacks either of them.
    XmlUtils.addChildElement(file, parent, FIRST_MOVE_TURN,
      piece.getTurnFirstMoved()
    );
    
    //  Lastly, is the location present?  If so then save it.
    if (location != null) {
      XmlUtils.addChildElement(file, parent, LOCATION, location);
    }
  }
  
  //  Copies captured chess piece data from the supplied state to the supplied
  //  'stateParent' element.  This method is self-contained and makes the
  //  corresponding parent element in the file.
  private static void saveCapturedPieces(
    boolean forWhite,
    SavedGameState moveInfo,
    FileInfo file,
    Element stateParent)
  {
    // The parent element is written even when the list is empty. verify() rejects a state that
    // lacks either captured-pieces node.
    Element capturedParent = XmlUtils.addChildElement(file, stateParent,
      (forWhite) ? WHITE_CAPTURED_NODE : BLACK_CAPTURED_NODE
    );
    Element pieceParent;
    ArrayList<ChessPiece> captured = moveInfo.getCapturedPieces(forWhite);
    if ((captured != null) && (captured.size() > 0)) {
      //  The 'captured' list exists.
      for (ChessPiece piece : captured) {
        pieceParent = XmlUtils.addChildElement(file, capturedParent,
          CHESS_PIECE_NODE
        );
        savePiece(piece, file, pieceParent, null); // no location
      }
    }
  }
  
  //  Creates a new ChessPiece value that has the supplied info.  Returns null
  //  if any trouble is encountered.
  private static ChessPiece loadChessPiece(FileInfo file, Element parent)
  {
    //  Get the required piece data.
    String xmlText =
      XmlUtils.getChildString(file, parent, PIECE_TYPE, null);
    if (xmlText == null)
      return null;
    Type type = Type.PAWN; // default in case of trouble
    try {
      // Case sensitive, and any unknown name makes the whole piece fail.
      type = Enum.valueOf(Type.class, xmlText); // case sensitive!
    }
    catch (Exception e) {
      return null;
    }
    xmlText = XmlUtils.getChildString(file, parent, PIECE_COLOR, null);
    if (xmlText == null)
      return null;
    Color color = Color.WHITE; // default in case of trouble
    try {
      color = Enum.valueOf(Color.class, xmlText); // case sensitive!
    }
    catch (Exception e) {
      return null;
    }
    
    //  Attempt construction of the object that has the immutable data.
    ChessPiece setMe = new ChessPiece(color, type);
    
    //  These counter-type values must be loaded.
    int value = XmlUtils.getChildInteger(file, parent, MOVE_COUNT, -1);
    // A missing MOVE_COUNT reads as -1 and rejects the piece.
    if (value < 0)
      return null;
    setMe.setTimesMoved(value);
    //
    value = XmlUtils.getChildInteger(file, parent, CAPTURED_TURN, 0);
    // CAPTURED_TURN is optional, and its absence means 0 ("not captured").
    if (value < 0)
      return null;
    // A captured turn of 0 marks the piece as still on the board.
    setMe.setTurnCaptured(value);
    //
    value = XmlUtils.getChildInteger(file, parent, FIRST_MOVE_TURN, -1);
    // FIRST_MOVE_TURN is required, and 0 is accepted.
    if (value < 0)
      return null;
    setMe.setTurnFirstMoved(value);
    
    //  Success!
    return setMe;
  }
  
  //  Gets the board location's textual string for the piece that is represented
  //  by the supplied 'parent' element within the supplied file.  Returns null
  //  if the location is missing; otherwise returns the location string, which
  //  represents the location on the chess board where the relevant piece can
  //  be found.
  private static String getPieceLocation(FileInfo file, Element parent)
  {
    //  Get the required location field.
    return XmlUtils.getChildString(file, parent, LOCATION, null); // case sensitive!
  }
  
  //  Returns the index of the instance of the supplied file in the list of
  //  game files that it found, or -1 if no match was found.  The match ignores
  //  case.
  private int getIndexOfFile(String fileName)
  {
    GameDataOverview candidate;
    for (int i = 0; i < gamesAvailable.size(); i++) {
      candidate = gamesAvailable.get(i);
      // Ignores case, unlike GameDataOverview.equals().
      if (candidate.gameFile.equalsIgnoreCase(fileName)) {
        return i; // stop at the first match
      }
    }
    return -1;
  }
  
  //  Returns the index of the instance of the supplied gameID in the list of
  //  game files, if any.
  private int getIndexOfGame(long gameID)
  {
    GameDataOverview candidate;
    for (int i = 0; i < gamesAvailable.size(); i++) {
      candidate = gamesAvailable.get(i);
      if (candidate.gameID == gameID) {
        return i; // stop at the first match
      }
    }
    return -1;
  }
  
  //  Searches within the game file folder for applicable files, and then
  //  attempts to open them in order to collect game data for the UI to display.
  //  Once a game is found then this class will provide a 'modifier' that adds
  //  that game to the application data model in the app thread.
  private class GameListBuilder extends Thread
  {
    //  Allows us to check for XML files, in the game folder.
    private class GameFileExtensionFilter implements FileFilter
    {
      @Override
      public boolean accept(File f)
      {
        //  We can only do anything useful with this file if we can read it.
        if (!f.canRead()) {
          return false;
        }
        // The extension test ignores case, so ".XML" files are listed too.
        return f.getName().toLowerCase().endsWith(".xml");
      }
    }
    
    //  Constructor
    public GameListBuilder() { }

    //  Thread body...
    public void run()
    {
      //  Get the list of files in the game directory.
      if (dataSource == ChessBoardModel.GameType.ONLINE) {
        // This run also stops for ONLINE because loadGame() refuses any source other than LOCAL.
        return;
      }
      File gamesFolder = SimonChessStorage.getGameDirectory();
      GameFileExtensionFilter filter = new GameFileExtensionFilter();
      // listFiles() doesn't recurse, so games in subfolders are never listed. It returns null when
      // the folder is missing or can't be read, as it is before the first save.
      File[] candidates = gamesFolder.listFiles(filter);
      if (candidates == null) {
        System.err.println("SimonChessStorage.GameListBuilder.run(): failure " +
          "listing the game directory.");
        return;
      }

      //  Load what we can.
      String error;
      ChessBoardModel loadModel;
      Vector<SavedGameState> moveSet;
      SavedGameState lastMove;
      GameDataOverview gameInfo;
      GamesListModifier listAdder; // executes in the app thread
      for (File thisFile : candidates) {
        //  Stop early?
        if (stopListBuilder) {
          // Checked between files, which is the granularity at which setDataSource() can stop a
          // scan.
          stopListBuilder = false; // reset for later invocations
          return;
        }
        
        //  Allocate an empty object for this game load attempt.
        loadModel = new ChessBoardModel(true);
        moveSet = new Vector<SavedGameState>();

        //  Try to load this game.
        String fileName = thisFile.getName();
        // loadGame() runs on this background thread and reads the shared 'dataSource'.
        error = loadGame(fileName, loadModel, moveSet);
        if ((error == null) && (moveSet.size() > 0)) {
          //  Push the new GameDataOverview entry via the application thread:
          lastMove = moveSet.get(moveSet.size() - 1);
          // ID 0 makes the constructor assign a new ID here on the background thread.
          gameInfo = new GameDataOverview(loadModel, lastMove, fileName, 0);
          listAdder = new GamesListModifier(gameInfo);
          SwingUtilities.invokeLater(listAdder);
        }
        else {
          System.err.println("SimonChessStorage.GameListBuilder.run(): file '" +
            fileName + "' load error: '" + error + "'."
          );
        }
      }
      
      //  Reset this flag for later invocations.
      stopListBuilder = false;
    }
  }

  //  Alters the application's model for the list of chess games.  An object of
  //  this class will receive specific data (Strings or GameDataOverview) in
  //  order to keep the "data source" model in sync.
  private class GamesListModifier implements Runnable
  {
    private Object targetInfo;
    
    //  Constructor
    public GamesListModifier(Object target)
    {
      targetInfo = target;
    }

    //  Let the app thread handle the work of notifying UI listeners of the
    //  modification.  We expect this UI to show available games...
    public void run()
    {
      //  A 'GameDataOverview' is added, or replaces its existing entry; a
      //  String file name removes the matching entry, if any.
      if (targetInfo instanceof GameDataOverview) {
        GameDataOverview gameInfo = (GameDataOverview)targetInfo;
        // indexOf() uses equals(), so an entry for the same file name, compared case sensitively,
        // is replaced. The replacement carries the new entry's ID.
        int gameIndex = gamesAvailable.indexOf(gameInfo);
        if (gameIndex == -1) {
          gamesAvailable.addElement(gameInfo); // model listeners notified
        }
        else {
          gamesAvailable.set(gameIndex, gameInfo); // model listeners notified
        }
      }
      else if (targetInfo instanceof String) {
        String targetFile = (String)targetInfo;
        // A String target removes by file name, ignoring case.
        int targetIndex = getIndexOfFile(targetFile);
        if (targetIndex >= 0) {
          gamesAvailable.removeElementAt(targetIndex);
        }
      }
  }
  }
  
  //  Fill in the special character set:
  static {
    // These are accented vowels and Ñ/ñ in both cases. The source file must be compiled with an
    // encoding that keeps these literals intact.
    allowedFileCharacters.add('À');
    allowedFileCharacters.add('Á');
    allowedFileCharacters.add('Ä');
    allowedFileCharacters.add('È');
    allowedFileCharacters.add('É');
    allowedFileCharacters.add('Ì');
    allowedFileCharacters.add('Í');
    allowedFileCharacters.add('Ñ');
    allowedFileCharacters.add('Ò');
    allowedFileCharacters.add('Ó');
    allowedFileCharacters.add('Ö');
    allowedFileCharacters.add('Ù');
    allowedFileCharacters.add('Ú');
    allowedFileCharacters.add('Ü');
    allowedFileCharacters.add('à');
    allowedFileCharacters.add('á');
    allowedFileCharacters.add('ä');
    allowedFileCharacters.add('è');
    allowedFileCharacters.add('é');
    allowedFileCharacters.add('ì');
    allowedFileCharacters.add('í');
    allowedFileCharacters.add('ñ');
    allowedFileCharacters.add('ò');
    allowedFileCharacters.add('ó');
    allowedFileCharacters.add('ö');
    allowedFileCharacters.add('ù');
    allowedFileCharacters.add('ú');
    allowedFileCharacters.add('ü');
  }
  
  //  For temporary game ID generation, start or restart games:
  private static final AtomicLong nextGameID = new AtomicLong(1);
}
