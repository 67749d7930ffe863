package server.game.match;

import java.util.Vector;

import server.game.mj.ai.Tile;
import server.game.mj.ai.TileHand;

public final class HandEvaluator {
	int seat;
	MahjongRound rules;
	HandPattern context;
	Vector tiles;
	int[][] counts;
	int resultCount;

	public HandEvaluator(final MahjongRound rules) {
		super();
		this.tiles = new Vector();
		this.resultCount = 0;
		this.rules = rules;
		this.counts = new int[rules.playerCount][2];
		this.context = new WinChecker(this);
	}

	final boolean tryWin(final int index, final Vector vector, final Vector vector2, final boolean b, final boolean b2,
			final Tile tile, final boolean b3) {
		this.context.resultIndex = index;
		Vector[] array = null;
		boolean b4;
		if (!(b4 = this.context.matchHand(vector, vector2))) {
			int n = (vector2 == null) ? 0 : vector2.size();
			final Vector[] splitBySuit = TileHand.splitBySuit(vector);
			array = new Vector[5];
			for (int i = 0; i < 5; ++i) {
				if ((array[i] = TileHand.partitionHand(splitBySuit[i])) == null) {
					return false;
				}
				n += array[i].size();
			}
			// a winning hand has exactly five groups
			if (n != 5) {
				return false;
			}
		}
		if (b3) {
			this.evaluate(index, vector, vector2, b, b2, tile, b4, array);
		}
		return true;
	}

	final void evaluate(final int index, final Vector vector, final Vector vector2, final boolean b,
			final boolean b2, final Tile tile, final boolean b3, final Vector[] array) {
		this.resultCount = 0;
		final Vector[] array2 = new Vector[5];
		final Vector[] array3 = new Vector[5];
		final Vector[] array4 = new Vector[5];
		final Vector[] array5 = new Vector[5];
		final Vector[] array6 = new Vector[5];
		final Vector vector3 = new Vector();
		final Vector vector4 = new Vector();
		int n = 0;
		int n2 = 0;
		int n3 = 0;
		int n4 = 0;
		int n5 = 0;
		int n6 = 0;
		for (int i = 0; i < 5; ++i) {
			array2[i] = new Vector();
			array3[i] = new Vector();
			array4[i] = new Vector();
			array5[i] = new Vector();
		}
		for (int j = 0; vector2 != null && j < vector2.size(); ++j) {
			final TileHand tileHand;
			if ((tileHand = (TileHand) vector2.elementAt(j)) == null) {
				break;
			}
			final int suit;
			final Tile tile2 = tileHand.getTile(0);
			suit = tile2.suit;
			++n5;
			vector4.addElement(tileHand);
			for (int k = 0; k < 3; ++k) {
				final Tile tile3 = tileHand.getTile(k);
				TileHand.insertTileSorted(vector3, tile3);
				TileHand.insertTileSorted(array5[suit], tile3);
			}
			if (tileHand.isQuad()) {
				if (tileHand.marker == 0) {
					++n2;
				} else {
					++n3;
				}
			}
			if (tileHand.isTriplet()) {
				++n;
				TileHand.insertGroupSorted(array2[suit], tileHand);
			} else {
				TileHand.insertGroupSorted(array3[suit], tileHand);
			}
		}
		for (int l = 0; l < vector.size(); ++l) {
			final Tile tile4 = (Tile) vector.elementAt(l);
			TileHand.insertTileSorted(vector3, tile4);
			TileHand.insertTileSorted(array5[tile4.suit], tile4);
		}
		if (!b3) {
			final Vector[] splitBySuit = TileHand.splitBySuit(vector);
			for (int n7 = 0; n7 < 5; ++n7) {
				array6[n7] = TileHand.partitionHand(splitBySuit[n7]);
				for (int n8 = 0; n8 < array6[n7].size(); ++n8) {
					final TileHand tileHand2;
					final int suit2 = n7;
					tileHand2 = (TileHand) array6[n7].elementAt(n8);
					vector4.addElement(tileHand2);
					++n6;
					if (tileHand2.isTriplet()) {
						++n4;
						TileHand.insertGroupSorted(array2[suit2], tileHand2);
					} else if (tileHand2.isPair()) {
						TileHand.insertGroupSorted(array4[suit2], tileHand2);
					} else {
						TileHand.insertGroupSorted(array3[suit2], tileHand2);
					}
				}
			}
		}
		for (int n9 = 0; n9 < this.context.results.length; ++n9) {
			this.context.triplets = array2;
			this.context.pairs = array3;
			this.context.sequences = array4;
			this.context.suitTiles = array5;
			this.context.looseTiles = vector3;
			this.context.allMelds = vector4;
			this.context.tripletCount = n;
			this.context.concealedCount = n4;
			this.context.openCount = n3;
			this.context.kongCount = n2;
			this.context.tileCount = n5;
			this.context.meldCount = n6;
			this.context.index = n9;
			this.context.hand = vector;
			this.context.melds = vector2;
			this.context.selfDrawn = b;
			this.context.lastTile = b2;
			this.context.winTile = tile;
			this.context.extraMelds = array6;
			this.context.isSelfDrawn = b3;
			boolean b4 = false;
			try {
				b4 = this.context.checkPattern(index);
			} catch (Exception ex) {
				(ex).printStackTrace();
			}
			if (b4) {
				this.context.results[this.resultCount] = n9;
				++this.resultCount;
			}
		}
		this.updateTiles(vector, vector2, b3, array);
	}

	final void updateTiles(final Vector vector, final Vector vector2, final boolean b, final Vector[] array) {
		if (b) {
			this.tiles = TileHand.copyTiles(vector);
			return;
		}
		this.tiles.removeAllElements();
		for (int i = 0; i < array.length; ++i) {
			if (array[i] != null) {
				for (int j = 0; j < array[i].size(); ++j) {
					final TileHand tileHand;
					tileHand = (TileHand) array[i].elementAt(j);
					for (int k = 0; k < tileHand.size(); ++k) {
						this.tiles.addElement(tileHand.getTile(k));
					}
				}
			}
		}
		if (vector2 != null) {
			for (int l = 0; l < vector2.size(); ++l) {
				final TileHand tileHand2;
				tileHand2 = (TileHand) vector2.elementAt(l);
				for (int n = 0; n < tileHand2.size(); ++n) {
					this.tiles.addElement(tileHand2.getTile(n));
				}
			}
		}
	}
}
