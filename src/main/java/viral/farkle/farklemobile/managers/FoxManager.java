/*
 * Keeps one SmartFoxServer client for multiplayer Farkle and turns its events into calls on three
 * listeners: the connection listener, the MultiGame tables view and the in-game listener. connect
 * reads the server address from a fetched XML config, connects on a separate thread, then logs in
 * with player data from StateManager. dispatch routes each incoming event by its type name. Event
 * subscriptions are added and removed as the session moves through connect, login, lobby, waiting,
 * game start and game end, so each handler fires only in its phase. Callers must set the listeners
 * before the events that use them arrive, and _fox is null until connect and again after a lost
 * connection.
 */
package viral.farkle.farklemobile.managers;

import android.util.Log;

import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.ArrayList;
import java.util.List;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.User;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LeaveRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.PrivateMessageRequest;

import viral.farkle.farklemobile.MultiGame;
import viral.farkle.farklemobile.components.IConnectionListener;
import viral.farkle.farklemobile.components.game.IMultiGameListener;
import viral.farkle.farklemobile.utils.FoxInitXMLParser;

public class FoxManager implements IEventListener {

	/**
	 * Created lazily by getInstance and shared by every caller.
	 */
	private static FoxManager instance = null;
	private SmartFox _fox;
	private FoxInitXMLParser parser;
	
	/**
	 * Chip stake and power-dice flag sent with lobby.waitFriend, createGame, createRandom and sit;
	 * these are separate from the StateManager values sent at login.
	 */
	private int chips = 100;
	private boolean powers = true;
	private String friendId;
	/**
	 * Config URL: the base comes from the farkle.server system property, or a fixed default host,
	 * with fox-config.php appended; FoxInitXMLParser reads it in connect.
	 */
	private String url = System.getProperty("farkle.server", "https://config-host.example/") + "fox-config.php";
	private IConnectionListener listener;
	private MultiGame multiGameView;
	private IMultiGameListener gameListener;
	
	protected FoxManager() {
	    // Exists only to defeat instantiation.
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static FoxManager getInstance() {
		if(instance == null) {
			instance = new FoxManager();
		}
		return instance;
	}
	
	/**
	 * Each call builds a fresh SmartFox client that listens only for connection and
	 * connectionLost; the handlers add the login and later subscriptions once connected.
	 */
	public void connect() {
		System.setProperty("java.net.preferIPv6Addresses", "false");
		_fox = new SmartFox(false);
		
		_fox.addEventListener("connection", this);
		_fox.addEventListener("connectionLost", this);		
		
		parser =  new FoxInitXMLParser(url);
		parser.fetchXML();
		while(parser.parsingComplete);
		
		Thread thr = new Thread(new Runnable(){
			@Override
			public void run() {
				// The connect runs on its own thread, so the calling thread does not wait on the
				// network; the result arrives later as a connection event.
				_fox.connect(parser.getIp(),parser.getPort());
			}
		});
		thr.setName("fox thread");
		thr.start();
	}
	
	public boolean isConnected() {
		if(_fox == null) return false;
		return _fox.isConnected();
	}
	
	/**
	 * On success it swaps the connection subscription for login and sends the login request; on
	 * failure it tears the client down through onConnectionLost.
	 */
	protected void onConnection(BaseEvent evt) {
		Log.d("ON","CONNECTION");
		if ((Boolean)evt.getArguments().get("success")) {
			
			Log.d("som","dnu");
			_fox.removeEventListener("connection", this);
			_fox.addEventListener("login", this);
			
			SFSObject obj = SFSObject.newInstance();
			obj.putInt("level",1);
			obj.putInt("pd", StateManager.getInstance().getPowerDice());
			obj.putLong("chips",StateManager.getInstance().getChips());
			obj.putUtfString("photo","abcdef");
			obj.putUtfString("fullName",StateManager.getInstance().getName());
			
			// Logs in with the StateManager id as user name, an empty password and the
			// FarkleMobile zone, carrying level, power dice, chips, photo and full name in the
			// params object.
			_fox.send(new LoginRequest(StateManager.getInstance().getId(),"","FarkleMobile",obj));
			
		} else {
			onConnectionLost(evt);
		}
	}
	
	/**
	 * Login happens once per client, so the subscription is dropped before notifying; listener
	 * must already be set through setListener.
	 */
	protected void onLogin(BaseEvent evt) {
		Log.d("ON","LOGIN");
		_fox.removeEventListener("login", this);
		listener.onFoxConnected();
	}
	
	@Override
	public void dispatch(BaseEvent evt) throws SFSException
    {
		Log.d("ON","DISPATCH "+evt.getType());
		// Compares the type name against each handled event type; any other type is ignored.
		if (evt.getType().equals("connection")) onConnection(evt);
		else if (evt.getType().equals("connectionLost")) onConnectionLost(evt);
		else if (evt.getType().equals("login")) onLogin(evt);
		else if (evt.getType().equals("adminMessage")) onAdminMessage(evt);
		else if (evt.getType().equals("extensionResponse")) onExtensionResponse(evt);
		else if (evt.getType().equals("userExitRoom")) {
			// An exit both checks whether the local user left and refreshes the tables list from
			// the room's users.
			onUserExitRoom(evt);			
			onVariablesUpdate(evt);
		}
		else if (evt.getType().equals("privateMessage")) onPrivateMessage(evt);
		else if (evt.getType().equals("roomJoin")) onJoinRoom(evt);
		else if (evt.getType().equals("userVariablesUpdate")) {
			onVariablesUpdate(evt);
		}
		
    }
	

	/**
	 * Drops every subscription, reports the error and nulls the client, so isConnected returns
	 * false and the next connect builds a fresh SmartFox.
	 */
	private void onConnectionLost(BaseEvent evt) {
		Log.d("ON","CONNECTION LOST");
		_fox.removeEventListener("connectionLost", this);
		_fox.removeEventListener("adminMessage", this);
		_fox.removeEventListener("extensionResponse", this);
		_fox.removeAllEventListeners();
		listener.onFoxConnectionError();
		_fox = null;
		
	}

	/**
	 * Opponent actions arrive as private messages whose text is :: followed by a command name, for
	 * example ::keep with data {pos, up}.
	 */
	private void onPrivateMessage(BaseEvent evt) {
		Log.d("ON","PRIVATE MESSAGE");
		if(evt.getArguments().get("sender") != _fox.getMySelf()) {
			SFSObject obj = (SFSObject) evt.getArguments().get("data");
			String msg = (String) evt.getArguments().get("message");
			if(msg.substring(0, 2).equals("::")) {
				String command = msg.substring(2,msg.length());
				if(command.equals("keep")) {
					// up true reports the die at pos as removed through onRemoteRemove; false
					// reports it as kept through onRemoteKeep.
					Boolean up = obj.getBool("up");
					if(up)
						gameListener.onRemoteRemove(obj.getInt("pos"));
					else gameListener.onRemoteKeep(obj.getInt("pos"));
				}
				else if(command.equals("roll")) {
					gameListener.onRollShaker();
				}
				else if(command.equals("chat")) {
					gameListener.onChat(obj.getUtfString("message"),obj.getUtfString("command"),(SFSUser)evt.getArguments().get("sender"));
				}
				else if(command.equals("opponentPoints")) {
					gameListener.onOpponentPoints(obj.getInt("won"),obj.getInt("lost"),obj.getInt("total"));
				} else if(command.equals("opponentLeft")) {
					gameListener.onOpponentLeft((SFSUser) evt.getArguments().get("sender"), false);
				}
			}
		}
		
	}

	/**
	 * setTablesContext must have been called first, since the room and variable updates subscribed
	 * here push the user list to that view.
	 */
	public void joinRoom(int chips) {
		_fox.addEventListener("roomJoin", this);
		_fox.addEventListener("userVariablesUpdate", this);
		String chipsString = Integer.toString(chips);
		// The room name is Lobby, then the stake's first digit, then the count of its remaining
		// digits if there are any: 500 gives Lobby52, 1000 gives Lobby13 and 5 gives Lobby5.
		_fox.send(new JoinRoomRequest("Lobby"+chipsString.substring(0,1)+((chipsString.length()>1)?(chipsString.length()-1):"")));
	}
		
	private void onJoinRoom(BaseEvent evt) {
		if(_fox.getLastJoinedRoom() == null) return;
		List<User> tables = _fox.getLastJoinedRoom().getUserList();
		multiGameView.onTablesUpdate(tables);
		// roomJoin is needed only once per joinRoom; userVariablesUpdate stays subscribed to keep
		// the table list current.
		_fox.removeEventListener("roomJoin", this);
	}

	/**
	 * Re-reads the full user list of the last joined room and hands it to the tables view; it
	 * returns early before any room is joined.
	 */
	private void onVariablesUpdate(BaseEvent e) {
		try {
			if(_fox.getLastJoinedRoom() == null) return;
			List<User> tables = _fox.getLastJoinedRoom().getUserList();
			multiGameView.onTablesUpdate(tables);
		} catch(java.lang.Error err) {}
	}

	private void onUserExitRoom(BaseEvent evt) {
		SFSUser usr = (SFSUser) evt.getArguments().get("user");
		// Only the local user leaving is reported here, with true as the second argument; the
		// opponentLeft private message reports false instead.
		if(usr.isItMe()) {
			gameListener.onOpponentLeft(usr,true);
		}
	}

	private void onAdminMessage(BaseEvent evt) {
		Log.d("ON","ADMIN MESSAGE");
	}

	/**
	 * true asks the lobby extension to wait for a friend with the current stake and power flag,
	 * subscribing to extension responses first; false cancels through leaveWaiting.
	 */
	public void setFriendPlay(Boolean friendPlay) {
		Log.d("ON","SET FRIEND PLAY");
		if(friendPlay) {
			SFSObject obj = SFSObject.newInstance();
			obj.putBool("pd", powers);
			obj.putInt("chips", chips);
			ExtensionRequest request = new ExtensionRequest("lobby.waitFriend", obj);			
			_fox.addEventListener("extensionResponse", this);
			_fox.send(request);
		} else {
			leaveWaiting();
		}
	}
	
	/**
	 * Each extension command maps to one game-listener callback, reading its fields from the
	 * params object; commands not listed are ignored.
	 */
	private void onExtensionResponse(BaseEvent obEvent) {
		Log.d("ON","EXTENSION RESPONSE");
		SFSObject obj = (SFSObject) obEvent.getArguments().get("params");
		String cmd = (String) obEvent.getArguments().get("cmd");
		if(cmd.equals("INIT_TURN")) {
			gameListener.onInitTurn(obj.getUtfString("user"));
		} else if(cmd.equals("ROLL")) {
			// Dice values and states are copied into new ArrayLists before they are passed on.
			gameListener.onRollResult(obj.getUtfString("user"),new ArrayList<Integer>(obj.getIntArray("diceValues")),new ArrayList<Integer>(obj.getIntArray("diceStates")));
		} else if(cmd.equals("CASH")) {
			gameListener.onCashResult(obj.getUtfString("user"),obj.getInt("roundScore"),obj.getInt("totalScore"));
		} else if(cmd.equals("GAME_END")) {
			// Once the game has ended, room exits no longer report the opponent leaving.
			_fox.removeEventListener("userExitRoom", this);
			gameListener.onGameEnd(obj.getUtfString("winner"),obj.getUtfString("type"));
		} else if(cmd.equals("PD_DOUBLE")) {
			gameListener.onPDDouble(obj.getUtfString("user"),obj.getInt("roundScore"),obj.getInt("totalScore"));
		} else if(cmd.equals("PD_NEWSIX")) {
			gameListener.onPDNewSix(obj.getUtfString("user"));
		} else if(cmd.equals("PD_UNFARKLE")) {
			gameListener.onPDUnfarkle(obj.getUtfString("user"));
		} else if(cmd.equals("GAME_CREATE_FAILED")) {
			// A failed creation ends the waiting phase, so extension responses are unsubscribed.
			_fox.removeEventListener("extensionResponse", this);
			gameListener.onGameCreateFailed();
		} else if(cmd.equals("INIT_GAME")) {
			// Game start turns on the in-game subscriptions: room exits and opponent private
			// messages.
			_fox.addEventListener("userExitRoom", this);
			_fox.addEventListener("privateMessage", this);
			gameListener.onMultiGameReady();
		}
	}

	public void setChips(int value) {
		chips = value;
	}
	
	public int getChips() {
		return chips;
	}

	public void setListener(IConnectionListener listener) {
		this.listener = listener;
	}

	public IConnectionListener getListener() {
		return listener;
	}

	/**
	 * Asks the lobby to create a game against targetId with the current stake and power flag, time
	 * 30 and score 10000, subscribing to the response first.
	 */
	public void join(String id, boolean random) {
		SFSObject obj = SFSObject.newInstance();
		obj.putUtfString("targetId", id);
		obj.putInt("chips", chips);
		obj.putBool("pd", powers);
		obj.putInt("time", 30);
		obj.putInt("score", 10000);
		
		ExtensionRequest request = new ExtensionRequest("lobby.createGame", obj);		
		_fox.addEventListener("extensionResponse", this);
		_fox.send(request);
	}
	
	/**
	 * Same request as join but without a target, sent to lobby.createRandom.
	 */
	public void createRandom() {
		SFSObject obj = SFSObject.newInstance();
		obj.putInt("chips", chips);
		obj.putBool("pd", powers);
		obj.putInt("time", 30);
		obj.putInt("score", 10000);
		
		ExtensionRequest request = new ExtensionRequest("lobby.createRandom", obj);		
		_fox.addEventListener("extensionResponse", this);
		_fox.send(request);
	}

	/**
	 * Sends the cancel and then stops handling extension responses, so no later reply reaches
	 * onExtensionResponse.
	 */
	public void leaveWaiting() {
		ExtensionRequest request = new ExtensionRequest("lobby.cancel", null);
		_fox.send(request);
		_fox.removeEventListener("extensionResponse", this);
	}
	
	public void setPowers(boolean powers) {
		this.powers = powers;		
	}

	public boolean isPowers() {
		return powers;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getFriendId() {
		return friendId;
	}

	/**
	 * Passing null also drops every listener on the connection, including connectionLost, so
	 * nothing more is dispatched here. A lost connection has none left to drop.
	 */
	public void setGameListener(IMultiGameListener gameListener) {
		this.gameListener = gameListener;
		if(gameListener == null && _fox != null) _fox.removeAllEventListeners();
	}
	
	public IMultiGameListener getGameListener() {
		return this.gameListener;
	}

	public User getMe() {
		return _fox.getMySelf();
	}

	/**
	 * Returns the first player in the last joined room who is not the local user, or null if no
	 * room is joined or no such player exists; the private-message senders below address this
	 * user.
	 */
	public User getOpponent() {
		if(_fox.getLastJoinedRoom() != null) {
			ArrayList<User> pl = (ArrayList<User>) _fox.getLastJoinedRoom().getPlayerList();
			for(int i=0;i<pl.size();i++) {
				User user = pl.get(i);
				if(!user.isItMe()) return user;
			}
			return null;
		}
		else return null;
	}

	public void opponentPoints(int won, int lost, int total) {
		SFSObject obj = SFSObject.newInstance();
		obj.putInt("won", won);
		obj.putInt("lost", lost);
		obj.putInt("total", total);
		_fox.send(new PrivateMessageRequest("::opponentPoints",getOpponent().getId(),obj));
	}
	
	public void rollShaker() {
		_fox.send(new PrivateMessageRequest("::roll",getOpponent().getId()));
	}

	/**
	 * The roll, cash and power-dice requests carry only the kept dice; replies are handled in
	 * onExtensionResponse under ROLL, CASH and the PD_ commands while extension responses are
	 * subscribed.
	 */
	public void roll(ArrayList<Integer> keepDice) {
		SFSObject obj = SFSObject.newInstance();
		obj.putIntArray("keepDice", keepDice);
		ExtensionRequest request = new ExtensionRequest("game.roll", obj);		
		_fox.send(request);
	}

	public void keep(int pos, boolean up) {
		SFSObject obj = SFSObject.newInstance();
		obj.putInt("pos",pos);
		obj.putBool("up", up);
		_fox.send(new PrivateMessageRequest("::keep",getOpponent().getId(),obj));
	}

	public void cash(ArrayList<Integer> keepDice) {
		SFSObject obj = SFSObject.newInstance();
		obj.putIntArray("keepDice", keepDice);
		ExtensionRequest request = new ExtensionRequest("game.cash", obj);		
		_fox.send(request);
	}

	public void usePDNewSix(ArrayList<Integer> keepDice) {
		SFSObject obj = SFSObject.newInstance();
		obj.putIntArray("keepDice", keepDice);
		ExtensionRequest request = new ExtensionRequest("game.pdNewSix", obj);		
		_fox.send(request);
	}

	public void usePDUnfarkle() {
		ExtensionRequest request = new ExtensionRequest("game.pdUnfarkle", null);		
		_fox.send(request);		
	}

	public void usePDDouble(ArrayList<Integer> keepDice) {
		SFSObject obj = SFSObject.newInstance();
		obj.putIntArray("keepDice", keepDice);
		ExtensionRequest request = new ExtensionRequest("game.pdDouble", obj);		
		_fox.send(request);
	}

	/**
	 * Sends game.scrap without changing any subscription.
	 */
	public void leaveGame() {
		ExtensionRequest request = new ExtensionRequest("game.scrap", null);
		_fox.send(request);
	}

	/**
	 * Does nothing when no client exists.
	 */
	public void disconnect() {
		if(_fox != null) _fox.disconnect();
	}

	/**
	 * Must be set before joinRoom, because room and variable updates call onTablesUpdate on this
	 * view.
	 */
	public void setTablesContext(MultiGame multiGameView) {
		this.multiGameView = multiGameView;		
	}

	public void sit() {
		SFSObject obj = SFSObject.newInstance();
		obj.putInt("chips", chips);
		obj.putBool("pd", powers);
		obj.putInt("time", 30);
		obj.putInt("score", 10000);
		// The sitting value is 1|1 with powers on and 1|0 with powers off.
		obj.putUtfString("sitting",(1)+"|"+(powers?1:0));
		
		ExtensionRequest request = new ExtensionRequest("lobby.sit", obj);		
		_fox.addEventListener("extensionResponse", this);
		_fox.send(request);
	}

	/**
	 * Mirrors sit: tells the lobby to stand and stops handling extension responses.
	 */
	public void stand() {
		ExtensionRequest request = new ExtensionRequest("lobby.stand", null);
		_fox.send(request);
		_fox.removeEventListener("extensionResponse", this);
	}

	public void leaveRoom() {
		_fox.send(new LeaveRoomRequest());
	}

}
