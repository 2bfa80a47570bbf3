/*
 * Holds string keys that name game events and commands, each one the camel-case form of its
 * constant name.
 */
package viral.farkle.farklemobile.requests;

public class FarkleCustomRequest {
	// Game Not Started
	public static final String GAME_NOT_STARTED = "gameNotStarted";
	// Game Finished
	public static final String GAME_FINISHED = "gameFinished";
	// CREATE
	public static final String CREATE_SINGLEPLAYER = "createSingleplayer";
	
	// ROLL FIRST
	public static final String ROLL_FIRST = "rollFirst";
	/**
	 * Multiplayer counterpart of CREATE_SINGLEPLAYER, placed under the roll-first heading.
	 */
	public static final String CREATE_MULTIPLAYER = "createMultiplayer";
	
	// INVALID KEEP
	public static final String INVALID_KEEP = "invalidKeep";
	
	// CHANGE_ACT_USER
	public static final String CHANGE_ACT_USER = "changeActUser";
	
	// SHAKE DICE
	public static final String ROLL_DICE = "rollDice";
	/**
	 * Keep-update key, grouped with ROLL_DICE under the shake heading.
	 */
	public static final String UPDATE_KEEP = "updateKeep";

	public static final String USER_LEAVE = "userLeave";
	public static final String GAME_WIN = "gameWin";	
	
	// Cash
	public static final String CASH = "cash";
	public static final String LOW_SCORE_TO_CASH = "lowScoreToCash";	
	public static final String RESET_TIMER = "resetTimer"; 
	public static final String NOT_CURRENT_USER = "notCurrentUser";
	public static final String TIMEOUT = "timeout";	
}
