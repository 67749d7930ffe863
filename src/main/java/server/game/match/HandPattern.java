package server.game.match;

import java.util.Vector;

import server.game.mj.ai.Tile;

public abstract class HandPattern {
	Vector[] triplets;
	Vector[] pairs;
	Vector[] sequences;
	Vector[] suitTiles;
	Vector looseTiles;
	Vector allMelds;
	int tripletCount;
	int concealedCount;
	int openCount;
	int kongCount;
	int tileCount;
	int meldCount;
	int index;
	Vector hand;
	Vector melds;
	boolean selfDrawn;
	boolean lastTile;
	Tile winTile;
	Vector[] extraMelds;
	boolean isSelfDrawn;
	int[] results;
	int resultIndex;

	public HandPattern() {
		super();
		this.resultIndex = -1;
	}

	public abstract boolean checkPattern(int p0);

	public abstract boolean matchHand(Vector handTiles, Vector openMelds);
}
