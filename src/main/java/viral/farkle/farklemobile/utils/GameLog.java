package viral.farkle.farklemobile.utils;

import android.text.TextUtils;

import java.util.ArrayList;

public class GameLog
{
	private ArrayList<String> log = new ArrayList<String>();
	
	public void push(String s) 
	{
		log.add(s);
	}
	
	/*
	 * method that analyze log and return result
	 * if result is equal to input param "sum", method will return true
	 */
	public boolean isValid(int sum) 
	{
		int cash = 0;
		int curTurnSum = 0;
		int farkleCount = 0;
		
		int i = 0;
		// The body runs before the size check, so the log needs at least one entry; continue still
		// reaches ++i.
		do
		{
			String turn = log.get(i);
			if (turn.equals("cash"))
			{
				// An x2 right after cash doubles the banked turn and is consumed here.
				if (i+1 < log.size() && log.get(i+1).equals("x2")) 
				{
					curTurnSum*=2;
					i++;
				}
				cash += curTurnSum;
				curTurnSum = 0;
				farkleCount = 0;
				continue;
			} else if (turn.equals("farkle"))
			{
				farkleCount++;
				curTurnSum = 0;
				// Three farkles with no cash between them cost 500.
				if (farkleCount == 3)
				{
					cash -= 500;
					farkleCount = 0;
				}
				continue;
			} else if (turn.equals("unfarkle"))
			{
				// Skips this entry and the one after it.
				i++;
				continue;
			} else if (turn.equals("+6")) continue;
			else if (turn.equals("")) continue;
			
			ArrayList<Integer> dice = new ArrayList<Integer>();
			String[] chars = TextUtils.split(turn, "");
			// Drops the last split element, the empty one after the last digit (a zero-width split
			// gives no leading empty one here); the rest must be digits or parseInt throws.
			for (int j = 0; j < chars.length-1; j++)
			{
				dice.add(Integer.parseInt(chars[j]));
			}
			
			curTurnSum += FarkleUtils.score(dice, true).score;
			
		} while (++i != log.size());
		
		return sum == cash; 
	}
}
