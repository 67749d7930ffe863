/*
 * Holds the hand data the evaluator loads before each check: per-suit groups, sorted tiles, counts
 * and win flags. Subclasses judge pattern index in checkPattern and special hands in matchHand,
 * while results stores matched indices.
 */
package server.game.match;

import java.util.Vector;

import server.game.mj.ai.Tile;

public abstract class HandPattern {
	Vector[] triplets;
	Vector[] chows;
	Vector[] pairs;
	Vector[] suitTiles;
	Vector looseTiles;
	Vector allMelds;
	int tripletCount;
	int concealedCount;
	int openCount;
	int concealedKongCount;
	int meldCount;
	int concealedGroupCount;
	int index;
	Vector hand;
	Vector melds;
	boolean selfDrawn;
	boolean robbingKong;
	Tile winTile;
	Vector[] extraMelds;
	boolean specialHand;
	int[] results;
	int seat;

	public HandPattern() {
		super();
		// Stays -1 until tryWin assigns the seat being checked.
		this.seat = -1;
	}

	public abstract boolean checkPattern(int seat);

	public abstract boolean matchHand(Vector handTiles, Vector openMelds);
}
