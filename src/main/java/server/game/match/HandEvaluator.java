package server.game.match;

import java.util.Vector;

import server.game.mj.ai.Tile;
import server.game.mj.ai.TileHand;

public final class HandEvaluator {
	int matchCount;
	MahjongRound round;
	HandPattern context;
	Vector tiles;
	int[][] recentActions;
	int resultCount;

	public HandEvaluator(final MahjongRound round) {
		super();
		this.tiles = new Vector();
		this.resultCount = 0;
		this.round = round;
		this.recentActions = new int[round.playerCount][2];
		this.context = new WinChecker(this);
	}

	final boolean tryWin(final int seat, final Vector handTiles, final Vector melds, final boolean selfDrawn, final boolean robbingKong,
			final Tile winTile, final boolean scoreFans) {
		this.context.seat = seat;
		Vector[] groups = null;
		boolean specialHand;
		if (!(specialHand = this.context.matchHand(handTiles, melds))) {
			int groupCount = (melds == null) ? 0 : melds.size();
			final Vector[] splitBySuit = TileHand.splitBySuit(handTiles);
			groups = new Vector[5];
			for (int i = 0; i < 5; ++i) {
				if ((groups[i] = TileHand.partitionHand(splitBySuit[i])) == null) {
					return false;
				}
				groupCount += groups[i].size();
			}
			// a winning hand has exactly five groups
			if (groupCount != 5) {
				return false;
			}
		}
		if (scoreFans) {
			this.evaluate(seat, handTiles, melds, selfDrawn, robbingKong, winTile, specialHand, groups);
		}
		return true;
	}

	final void evaluate(final int seat, final Vector handTiles, final Vector melds, final boolean selfDrawn,
			final boolean robbingKong, final Tile winTile, final boolean specialHand, final Vector[] groups) {
		this.resultCount = 0;
		final Vector[] pungs = new Vector[5];
		final Vector[] chows = new Vector[5];
		final Vector[] pairs = new Vector[5];
		final Vector[] suitTiles = new Vector[5];
		final Vector[] concealedGroups = new Vector[5];
		final Vector allTiles = new Vector();
		final Vector allGroups = new Vector();
		int meldedPungCount = 0;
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
		for (int j = 0; melds != null && j < melds.size(); ++j) {
			final TileHand meld;
			if ((meld = (TileHand) melds.elementAt(j)) == null) {
				break;
			}
			final int suit = meld.getTile(0).suit;
			++meldCount;
			allGroups.addElement(meld);
			for (int k = 0; k < 3; ++k) {
				final Tile tile = meld.getTile(k);
				TileHand.insertTileSorted(allTiles, tile);
				TileHand.insertTileSorted(suitTiles[suit], tile);
			}
			if (meld.isQuad()) {
				if (meld.marker == 0) {
					++concealedKongCount;
				} else {
					++exposedKongCount;
				}
			}
			if (meld.isTriplet()) {
				++meldedPungCount;
				TileHand.insertGroupSorted(pungs[suit], meld);
			} else {
				TileHand.insertGroupSorted(chows[suit], meld);
			}
		}
		for (int l = 0; l < handTiles.size(); ++l) {
			final Tile tile = (Tile) handTiles.elementAt(l);
			TileHand.insertTileSorted(allTiles, tile);
			TileHand.insertTileSorted(suitTiles[tile.suit], tile);
		}
		if (!specialHand) {
			final Vector[] splitBySuit = TileHand.splitBySuit(handTiles);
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
			this.context.triplets = pungs;
			this.context.chows = chows;
			this.context.pairs = pairs;
			this.context.suitTiles = suitTiles;
			this.context.allTiles = allTiles;
			this.context.allGroups = allGroups;
			this.context.meldedPungCount = meldedPungCount;
			this.context.concealedPungCount = concealedPungCount;
			this.context.exposedKongCount = exposedKongCount;
			this.context.concealedKongCount = concealedKongCount;
			this.context.meldCount = meldCount;
			this.context.concealedGroupCount = concealedGroupCount;
			this.context.fanIndex = fanIndex;
			this.context.hand = handTiles;
			this.context.melds = melds;
			this.context.selfDrawn = selfDrawn;
			this.context.robbingKong = robbingKong;
			this.context.winTile = winTile;
			this.context.concealedGroups = concealedGroups;
			this.context.specialHand = specialHand;
			boolean matched = false;
			try {
				matched = this.context.checkPattern(seat);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (matched) {
				this.context.results[this.resultCount] = fanIndex;
				++this.resultCount;
			}
		}
		this.updateTiles(handTiles, melds, specialHand, groups);
	}

	final void updateTiles(final Vector handTiles, final Vector melds, final boolean specialHand, final Vector[] groups) {
		if (specialHand) {
			this.tiles = TileHand.copyTiles(handTiles);
			return;
		}
		this.tiles.removeAllElements();
		for (int i = 0; i < groups.length; ++i) {
			if (groups[i] != null) {
				for (int j = 0; j < groups[i].size(); ++j) {
					final TileHand group;
					group = (TileHand) groups[i].elementAt(j);
					for (int k = 0; k < group.size(); ++k) {
						this.tiles.addElement(group.getTile(k));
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
