/*
 * Events of a networked match delivered to the game screen: opponent and turn points, roll and
 * cash results, remote keep and remove of dice, the power-dice actions named with the PD prefix,
 * turn start, an opponent leaving or quitting, readiness, creation failure, game end with its
 * status, user exit and chat messages. Several callbacks carry the receiver's or sender's name,
 * and departure and chat also pass the opponent as an SFSUser.
 */
package viral.farkle.farklemobile.components.game;

import java.util.ArrayList;

import sfs2x.client.entities.SFSUser;

public interface IMultiGameListener {

    public void onOpponentPoints(Integer points, Integer turnPoints, Integer cashedPoints);

    public void onCashResult(String receiverName, Integer cashed, Integer turnPoints);

    public void onRollResult(String receiverName, ArrayList<Integer> dice, ArrayList<Integer> keepDice);

    public void onRollShaker();

    public void onRemoteKeep(Integer index);

    public void onPDUnfarkle(String receiverName);

    public void onPDNewSix(String receiverName);

    public void onPDDouble(String receiverName, Integer index, Integer value);

    public void onRemoteRemove(Integer index);

    public void onInitTurn(String sender);

    public void onOpponentLeft(SFSUser opponent, boolean quit);

    public void onMultiGameReady();

    public void onGameCreateFailed();

    public void onGameEnd(String winStatus, String winCauser);

    public void onUserExit();

    public void onChat(String sender, String message, SFSUser opponent);

}
