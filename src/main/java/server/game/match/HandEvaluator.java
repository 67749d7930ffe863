/*
 * Decides whether a hand wins and which scoring patterns it meets. tryWin first asks the pattern
 * checker for a special hand; otherwise each suit of the concealed tiles must split into groups.
 * evaluate then sorts the open melds and concealed groups into per-suit triplets, sequences and
 * pairs, loads them with counts into the shared checker and runs checkPattern for every pattern
 * index. Matching indices are packed into the checker's results, and tiles is rebuilt in group
 * order.
 */
package server.game.match;

import java.util.Vector;

import server.game.mj.ai.Tile;
import server.game.mj.ai.TileHand;

public final class HandEvaluator {
	int matchCount;
	MahjongRound rules;
	/**
	 * A subtype of HandPattern that receives its fields from evaluate before every pattern check.
	 */
	HandPattern context;
	Vector tiles;
	int[][] recentActions;
	int resultCount;

	public HandEvaluator(final MahjongRound rules) {
		super();
		this.tiles = new Vector();
		this.resultCount = 0;
		this.rules = rules;
		this.recentActions = new int[rules.playerCount][2];
		this.context = new WinChecker(this);
	}

	final boolean tryWin(final int index, final Vector vector, final Vector melds, final boolean b, final boolean robbingKong,
			final Tile tile, final boolean scoreFans) {
		this.context.seat = index;
		Vector[] array = null;
		boolean specialHand;
		if (!(specialHand = this.context.matchHand(vector, melds))) {
			// Open melds count toward the group total, so two melds plus two sequences and a pair
			// make five.
			int n = (melds == null) ? 0 : melds.size();
			final Vector[] splitBySuit = TileHand.splitBySuit(vector);
			array = new Vector[5];
			for (int i = 0; i < 5; ++i) {
				// One suit that cannot be split into groups rejects the whole hand.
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
		// Without scoreFans only the yes-or-no answer is produced, and results and tiles keep
		// their old contents.
		if (scoreFans) {
			this.evaluate(index, vector, melds, b, robbingKong, tile, specialHand, array);
		}
		return true;
	}

	final void evaluate(final int index, final Vector vector, final Vector melds, final boolean b,
			final boolean robbingKong, final Tile winTile, final boolean specialHand, final Vector[] array) {
		this.resultCount = 0;
		final Vector[] pungs = new Vector[5];
		final Vector[] chows = new Vector[5];
		final Vector[] pairs = new Vector[5];
		final Vector[] suitTiles = new Vector[5];
		final Vector[] concealedGroups = new Vector[5];
		final Vector allTiles = new Vector();
		final Vector allGroups = new Vector();
		int n = 0;
		int concealedKongCount = 0;
		int exposedKongCount = 0;
		int concealedPungCount = 0;
		int meldCount = 0;
		int concealedGroupCount = 0;
		for (int i = 0; i < 5; ++i) {
			pungs[i] = new Vector();
			chows[i] = new Vector();
			pairs[i] = new Vector();
			suitTiles[i] = new Vector();
		}
		// Processing stops at the first null meld entry.
		for (int j = 0; melds != null && j < melds.size(); ++j) {
			final TileHand tileHand;
			if ((tileHand = (TileHand) melds.elementAt(j)) == null) {
				break;
			}
			final int suit = tileHand.getTile(0).suit;
			++meldCount;
			allGroups.addElement(tileHand);
			// Only the first three tiles of each meld enter the tile lists, so a kong adds three
			// tiles here.
			for (int k = 0; k < 3; ++k) {
				final Tile tile = tileHand.getTile(k);
				TileHand.insertTileSorted(allTiles, tile);
				TileHand.insertTileSorted(suitTiles[suit], tile);
			}
			if (tileHand.isQuad()) {
				// A kong with marker 0 counts as concealed, and any other marker as exposed.
				if (tileHand.marker == 0) {
					++concealedKongCount;
				} else {
					++exposedKongCount;
				}
			}
			if (tileHand.isTriplet()) {
				// tripletCount counts only open triplets; concealed ones go to concealedPungCount.
				++n;
				TileHand.insertGroupSorted(pungs[suit], tileHand);
			} else {
				TileHand.insertGroupSorted(chows[suit], tileHand);
			}
		}
		for (int l = 0; l < vector.size(); ++l) {
			final Tile tile = (Tile) vector.elementAt(l);
			TileHand.insertTileSorted(allTiles, tile);
			TileHand.insertTileSorted(suitTiles[tile.suit], tile);
		}
		if (!specialHand) {
			// This repeats tryWin's suit split so every concealed group can be classed as a
			// triplet, a pair or otherwise a sequence.
			final Vector[] splitBySuit = TileHand.splitBySuit(vector);
			for (int suit = 0; suit < 5; ++suit) {
				concealedGroups[suit] = TileHand.partitionHand(splitBySuit[suit]);
				for (int g = 0; g < concealedGroups[suit].size(); ++g) {
					final TileHand group;
					group = (TileHand) concealedGroups[suit].elementAt(g);
					allGroups.addElement(group);
					++concealedGroupCount;
					if (group.isTriplet()) {
						++concealedPungCount;
						TileHand.insertGroupSorted(pungs[suit], group);
					} else if (group.isPair()) {
						TileHand.insertGroupSorted(pairs[suit], group);
					} else {
						TileHand.insertGroupSorted(chows[suit], group);
					}
				}
			}
		}
		for (int fanIndex = 0; fanIndex < this.context.results.length; ++fanIndex) {
			// Fields are reassigned before each check, so a check that alters them cannot affect
			// the next one.
			this.context.triplets = pungs;
			this.context.chows = chows;
			this.context.pairs = pairs;
			this.context.suitTiles = suitTiles;
			this.context.looseTiles = allTiles;
			this.context.allMelds = allGroups;
			this.context.tripletCount = n;
			this.context.concealedCount = concealedPungCount;
			this.context.openCount = exposedKongCount;
			this.context.concealedKongCount = concealedKongCount;
			this.context.meldCount = meldCount;
			this.context.concealedGroupCount = concealedGroupCount;
			this.context.index = fanIndex;
			this.context.hand = vector;
			this.context.melds = melds;
			this.context.selfDrawn = b;
			this.context.robbingKong = robbingKong;
			this.context.winTile = winTile;
			this.context.extraMelds = concealedGroups;
			this.context.specialHand = specialHand;
			boolean matched = false;
			try {
				matched = this.context.checkPattern(index);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (matched) {
				// Matches fill results from slot 0; if patterns 2 and 7 match, results starts 2, 7
				// and resultCount is 2.
				this.context.results[this.resultCount] = fanIndex;
				++this.resultCount;
			}
		}
		this.updateTiles(vector, melds, specialHand, array);
	}

	final void updateTiles(final Vector vector, final Vector melds, final boolean b, final Vector[] array) {
		// For a special hand (b true) tiles becomes a copy of the concealed tiles only; otherwise
		// it holds the concealed groups suit by suit, then every tile of each open meld, including
		// a kong's fourth.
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
		if (melds != null) {
			for (int l = 0; l < melds.size(); ++l) {
				final TileHand meld;
				meld = (TileHand) melds.elementAt(l);
				for (int n = 0; n < meld.size(); ++n) {
					this.tiles.addElement(meld.getTile(n));
				}
			}
		}
	}
}
