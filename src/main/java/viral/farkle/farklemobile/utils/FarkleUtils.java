/*
 * Dice helpers for Farkle: rolls come from getRandomDice, toGroups splits them into sorted runs of
 * equal values, and score turns the runs into points plus a farkle flag. A straight or three pairs
 * scores as a whole, and otherwise each run is scored on its own.
 */
package viral.farkle.farklemobile.utils;

import java.util.ArrayList;
import java.util.Collections;

public class FarkleUtils {

	// -----------------------------------------------------------------------------------------------------------------
	// Random Dice
	// -----------------------------------------------------------------------------------------------------------------

	
	/**
	 * Get Random Dice
	 */
	public static final ArrayList<Integer> getRandomDice(int n) {
		final ArrayList<Integer> arr = new ArrayList<Integer>();
		for ( int i = 0; i < n; i++ ) {
			// Math.random() is in [0, 1), so the floor of it times 6 is 0 to 5, and each die is 1
			// to 6.
			arr.add(( int ) Math.floor(Math.random() * 6 ) + 1);
		}
		return arr;
	}

	/**
	 * Get Result
	 */
	public static Boolean isAscending(ArrayList<ArrayList<Integer>> groups) {
		// Six distinct runs, which six dice can only reach as 1 to 6.
		return  groups.size() == 6;
	}
	
	public static Boolean isPairs(ArrayList<ArrayList<Integer>> groups) {
		return  groups.size() == 3 &&
				groups.get(0).size() == 2 && 
				groups.get(1).size() == 2 && 
				groups.get(2).size() == 2;
	}	

	/**
	 * To Groups
	 */
	public static final ArrayList<ArrayList<Integer>> toGroups(ArrayList<Integer> arr ) {
		final ArrayList<ArrayList<Integer>> groups = new ArrayList<ArrayList<Integer>>();
		// Sorts the caller's list in place, so its order changes.
		Collections.sort(arr);
		int act = -1;
		ArrayList<Integer> group = new ArrayList<Integer>();
		for ( int i = 0; i < arr.size(); i++ ) {
			final int value = arr.get(i).intValue();
			if ( act != value ) {
				act = value;
				group = new ArrayList<Integer>();
				groups.add(group);
			}
			group.add(act);
		}
		return groups;
	}
	
	/**
	 * Score Result
	 */
	public static final ScoreResult score(ArrayList<Integer> arr) {
		return score(arr, false);
	}		

	/**
	 * Score
	 */
	public static final ScoreResult score(ArrayList<Integer> arr, boolean force) {
		 int scoredPoints = 0;		
		 final ArrayList<ArrayList<Integer>> matches = toGroups(arr);
		 Boolean isValid = true;
		 Boolean isFarkle = true;
		 
		 if ( FarkleUtils.isAscending(matches) ) {
		 	scoredPoints += 1500;
		 	isFarkle = false;
		 }else if ( FarkleUtils.isPairs(matches) ) {
		 	scoredPoints += 750;
		 	isFarkle = false;
		 }else {
			for ( int i = 0; i < matches.size(); i++ ) {
			 int tmpScore = 0;
			 final ArrayList<Integer> group = matches.get(i);
			 final int n = group.get(0).intValue();
			 final int len = group.size();
			 if ( n == 1) {
				 // Ones score 100 each up to two, then 1000 for three and 1000 more for each extra
				 // die. For example, four ones give 2000.
				 if ( len <= 2 ) tmpScore += len * 100;
				 else tmpScore += 1000 + ( len - 3 ) * 1000;
				 isFarkle = false;
			 } else if ( n == 5 && len <= 2 ) {
				 tmpScore += len * 50;
				 isFarkle = false;
			 } else if ( len >= 3 ) {			
				 // Three or more of a kind score the face times 100 for each die beyond two. For
				 // example, four 3s give 600 and three 5s give 500.
				 tmpScore += n * 100 * ( len - 2 );
				 isFarkle = false;
			 }else
				 isValid = false;
			 scoredPoints += tmpScore;
		 }
		}
		// A lone 2, 3, 4 or 6, or a pair of them, sets isValid false, so [1, 2] scores 0 rather
		// than 100 unless force is set. An empty roll stays a farkle with 0 points.
		if (!isValid && !force)
			 scoredPoints = 0;
		return new ScoreResult(scoredPoints, isFarkle);
	}

}
