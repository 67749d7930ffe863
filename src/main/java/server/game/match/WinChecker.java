/*
 * Decides whether a finished hand matches one scoring pattern at a time. checkPattern switches on
 * the inherited pattern number `index` and reads inherited grouped lists: triplets, pairs, chows
 * and suitTiles are indexed by suit, with 3 for winds and 4 for dragons, next to counters, the
 * loose tiles and win flags. Shape helpers such as isSevenPairs, isSpecialHand and
 * isKnittedStraightHand take a raw tile vector and also serve matchHand. The wait checks call the
 * evaluator's tryWin on altered copies of the hand. Several helpers add to the evaluator's shared
 * matchCount, which checkPattern zeroes before each test.
 */
package server.game.match;

import java.util.Vector;

import server.game.mj.ai.Tile;
import server.game.mj.ai.TileHand;

public final class WinChecker extends HandPattern {
	/**
	 * Evaluator whose rules (wall, discards, melds, wild card, stage) and tryWin the checks read;
	 * its matchCount is also written here.
	 */
	HandEvaluator table;

	public WinChecker(HandEvaluator evaluator) {
		table = evaluator;
		// One result slot for each fan name in the rules.
		results = new int[table.rules.fanNames.length];
	}

    /**
     * Stores the seat first, because cases 44 and 59 and the wait checks use it for recentActions,
     * relativeSeat and tryWin. Returns true when pattern number `index` matches. An index with no
     * case falls through to false.
     */
    public final boolean checkPattern(int seat) {
        this.seat = seat;
        // hasDoublePung, hasTwinSequences, hasMixedDoubleChow, hasFourOfKind, hasShortStraight,
        // hasTwoTerminalChows and hasTerminalOrHonorGroup add to this count and test it for >0.
        // Without this reset, a count left by an earlier pattern would make them true.
        table.matchCount = 0;
        // check patterns and return true if match
        switch (index) {
		case 0: 
			if (triplets[3].size() == 4) return true; return false; // Big 4 Winds
		case 1: 
			if (triplets[4].size() == 3) return true; return false; // Big 3 Dragons
		case 2: 
			// An empty looseTiles list passes this loop and returns true. The same holds for the
			// other all-tiles loops in cases 10, 24, 25, 26, 39 and 66.
			for (int i2 = 0; i2<looseTiles.size(); i2++) {
				Tile t = (Tile)looseTiles.elementAt(i2);
				if (!t.isGreen()) return false;
			} return true; // All Green
		case 3: 
			return isNineGates(); // One suit 1112345678999 plus the winning tile
		case 4: 
			// The count of melded kongs plus concealed kongs must be exactly 4. Case 16 asks for
			// exactly 3.
			if (openCount+concealedKongCount==4) return true; return false; // All 4 Kongs
		case 5: 
			if (meldCount==0&&isConsecutivePairs(looseTiles)) return true; return false; // Consecutive Pairs
		case 6: 
			if (meldCount==0&&isThirteenOrphans(looseTiles)) return true; return false; // Thirteen Orphans
		case 7: 
			return isAllTerminals(); // Terminal groups only
		case 8: 
			if (triplets[3].size()==3&&pairs[3].size()==1) return true; return false; // Little Four Winds
		case 9: 
			if (triplets[4].size()==2&&pairs[4].size()==1) return true; return false; // Little Three Dragons
		case 10: 
			for (int i2 = 0; i2 < looseTiles.size(); i2++) {
				Tile t = (Tile) looseTiles.elementAt(i2);
				if (!t.isHonor()) return false;
			} return true; // All Dragons and Winds
		case 11: 
			if (concealedCount==4) return true; return false; // All Concealed Triplets
		case 12: 
			// Needs a single-suit hand whose sorted rank string is exactly the fourteen listed
			// digits, so every rank appears as a pair.
			if (TileHand.allSameSuit(looseTiles)&&TileHand.rankString(looseTiles).equals("00112244667788")) return true; return false;
		case 13: 
			// Returns at the first suit holding four chows. They match only if all four start at
			// the same rank, for example "3333".
			for (int i2 = 0; i2 < 3; i2++) if (chows[i2].size()==4) return TileHand.isAllSame(TileHand.groupRankString(chows[i2])); return false; // Quadruple Chow
		case 14: 
			// Four triplets in one suit whose start ranks run on by one, for example "2345".
			for (int i2 = 0; i2 < 3; i2++) if (triplets[i2].size()==4) return TileHand.isConsecutive(TileHand.groupRankString(triplets[i2])); return false; // Four Pure Shifted Pungs
		case 15: 
			// The first suit with four chows decides the result. TileHand.isConsecutive or
			// isEverySecond must accept its four start ranks.
			for (int i2 = 0; i2 < 3; i2++) if (chows[i2].size()==4) { String pr = TileHand.groupRankString(chows[i2]); if (TileHand.isConsecutive(pr)||TileHand.isEverySecond(pr)) return true; else return false; } return false; // Four Pure Shifted Chows
		case 16: 
			if (concealedKongCount+openCount==3) return true; return false; // Three Kongs
        case 17:
            return isAllTerminalsAndHonors(); // All Terminals and Honors
		case 18: 
			if (meldCount==0&&isSevenPairs(looseTiles)) return true; return false; // Seven Pairs
		case 19: 
			if (meldCount==0&&isGreaterHonorsAndKnitted(looseTiles)) return true; return false; // Greater Honors and Knitted Tiles
		case 20:
            return isAllEvenPungs(); // All Even Pungs
		case 21:
            return TileHand.allSameSuit(looseTiles); // All same suit (only tiles)
		case 22:
            return hasPureTripleChow(); // Pure Triple Chow
		case 23:
            return hasRunOfThree(); // Three consecutive triplets in one suit
		case 24: 
			for (int i2 = 0; i2<looseTiles.size(); i2++) {
				Tile t = (Tile)looseTiles.elementAt(i2);
				if (!t.isTopThird()) return false;
			} return true; // Upper Tiles
		case 25: 
			for (int i2 = 0; i2<looseTiles.size(); i2++) {
				Tile t = (Tile)looseTiles.elementAt(i2);
				if (!t.isMiddleThird()) return false;
			} return true; // Middle Tiles
		case 26: 
			for (int i2 = 0; i2<looseTiles.size(); i2++) {
				Tile t = (Tile)looseTiles.elementAt(i2);
				if (!t.isBottomThird()) return false;
			} return true; // Lower Tiles
		case 27: 
			for (int i2 = 0; i2 < 3; i2++) {
				if (chows[i2].size()>=3) { 
					String grs = TileHand.groupRankString(chows[i2]);
					if (grs.indexOf("0")>=0&&grs.indexOf("3")>=0&&grs.indexOf("6")>=0) return true;
					else return false;
				}
			} return false; // Groups starting at 1, 4 and 7
		case 28: 
			return hasThreeSuitedTerminalChows(); // Three-Suited Terminal Chows
		case 29: 
			return hasPureShiftedChows(); // Pure Shifted Chows
		case 30: 
			if (allMelds.size()==0) return false;
			for (int i2 = 0; i2 < allMelds.size(); i2++) {
				TileHand group = (TileHand) allMelds.elementAt(i2);
				if (!group.hasFive()) return false;
			} return true; // All Fives
		case 31: 
			return hasTriplePung(); // 3 Tiles Same Rank in 3 Suits
		case 32: 
			if (concealedCount==3) return true; return false; // 3 Concealed Triplets
		case 33: 
			if (meldCount==0&&isSpecialHand(looseTiles)) return true; return false; // Special knitted hand
		case 34: 
			return isKnittedStraightHand(hand, melds); // Knitted Straight
		case 35: 
			if (allMelds.size()==0) return false;
			for (int i2 = 0; i2 < allMelds.size(); i2++) {
				TileHand group = (TileHand) allMelds.elementAt(i2);
				if (!group.allTopHalf()) return false;
			} return true; // Upper Four
		case 36: 
			if (allMelds.size()==0) return false;
			for (int i2 = 0; i2 < allMelds.size(); i2++) {
				TileHand group = (TileHand) allMelds.elementAt(i2);
				if (!group.allBottomHalf()) return false;
			} return true; // Lower Four
		case 37: 
			if (triplets[3].size()==3) return true; return false; // Big 3 Winds (Pungs Only)
		case 38: 
			return hasMixedStraight(); // Mixed Straight
		case 39: 
			for (int i2 = 0; i2 < looseTiles.size(); i2++) {
				Tile t = (Tile) looseTiles.elementAt(i2);
				if (!t.isReversible()) return false;
			} return true; // Reversible Tiles
		case 40: 
			return hasMixedTripleChow(); // Mixed Triple Chow
		case 41: 
			return hasMixedShiftedPungs(); // Shifted Triplets in 3 Suits
		case 42:
            // An empty wall means the winning tile was the last one. This case needs it
            // self-drawn, and case 43 needs it from a discard.
            if (table.rules.wall.size()==0&&selfDrawn) return true; return false; // Last Tile General Bonus
		case 43:
            if (table.rules.wall.size()==0&&!selfDrawn) return true; return false; // Last Tile Bonus (From Discard)
		case 44:
            if (table.recentActions[seat][1]==0&&selfDrawn) return true; return false; // Kong Draw General Bonus
		case 45:
            if (robbingKong&&!selfDrawn) return true; return false; // Kong Drawn on Discard from Opponent
		case 46: 
			if (tripletCount+concealedCount==4) return true; return false; // All Triplets
		case 47: 
			return isHalfFlush(); // Half Flush
		case 48: 
			return hasMixedShiftedChows(); // Mixed Shifted Chows
		case 49: 
			// Suit lists 0 to 4 must each be non-empty: all three suits plus winds and dragons.
			for (int i2 = 0; i2 < 5; i2++) if (suitTiles[i2].size()<=0) return false; return true; // All Five Tile Types
		case 50: 
			if (meldCount==4&&!selfDrawn) return true; return false; // Melded Hand
		case 51: 
			if (concealedKongCount==2) return true; return false; // Two Concealed Kongs
		case 52: 
			if (triplets[4].size()==2) return true; return false; // Two Dragon Pungs
		case 53: 
			return isOutsideHand(); // Terminal or Honor in Every Group
		case 54: 
			if (meldCount==0&&selfDrawn) return true; return false; // Concealed Self-Drawn
		case 55: 
			if (openCount==2) return true; return false; // Two Melded Kongs
		case 56: 
			if (winTile==null) return false; if (countTile(winTile)==3) return true; return false; // Going for All Four Available Tiles
		case 57: 
			if (triplets[4].size()==1) return true; return false; // Pung of Dragon Tiles
		case 58: { 
			// The round wind advances once every four stages and wraps after sixteen. For example,
			// stageNo 9 gives 9/4=2 and 2%4=2, so a wind pung whose rank digit is "2" is needed.
			int roundWind = table.rules.stageNo/4%4;
			if (triplets[3].size()<1) return false;
			String rankstr = TileHand.groupRankString(triplets[3]); 
			if (rankstr.indexOf(String.valueOf(roundWind))>=0) return true;
		} return false; // Round Wind Pung
		case 59: { 
			// The seat's wind comes from the rules as a number. It is matched as a single digit
			// against the wind pung ranks, the same way case 58 is.
			int seatWind = table.rules.relativeSeat(seat);
			if (triplets[3].size()<1) return false;
			String rankstr = TileHand.groupRankString(triplets[3]); 
			if (rankstr.indexOf(String.valueOf(seatWind))>=0) return true;
		} return false; // Seat Wind Pung
		case 60: 
			// Returns false when concealedGroupCount is zero. Otherwise it is true only for a hand
			// with no melds that won on a discard.
			if (concealedGroupCount==0&&concealedGroupCount==0) return false; if (meldCount==0&&!selfDrawn) return true; return false; // All Tiles (no claims), Won on a Discard
		case 61: 
			// Exactly four suited chows and one suited pair. Any honor pair fails the second test.
			if (chows[0].size()+chows[1].size()+chows[2].size()!=4) return false;
			if (pairs[0].size()+pairs[1].size()+pairs[2].size()==1) return true; return false; // All Chows
		case 62: 
			return hasFourOfKind(); // 4 of a Kind Pung
		case 63: 
			return hasDoublePung(); // Triplets of the same rank in different suits
		case 64: 
			if (concealedCount==2) return true; return false; // 2 Concealed Pungs
		case 65: 
			if (concealedKongCount==1) return true; return false; // Concealed Kong
		case 66: 
			for (int i2 = 0; i2 < looseTiles.size(); i2++) {
				Tile t = (Tile) looseTiles.elementAt(i2);
				if (t.isTerminal()) return false;
			} return true; // No terminal tiles
		case 67: 
			return hasTwinSequences(); // Twin Sequences in one suit
		case 68: 
			return hasMixedDoubleChow(); // Mixed Double Chow
		case 69: 
			return hasShortStraight(); // Short Straight
		case 70: 
			return hasTwoTerminalChows(); // Two Terminal Chows
		case 71: 
			return hasTerminalOrHonorGroup(); // One Group All Ones and Nines
		case 72: 
			if (openCount==1) return true; return false; // Melded Kong
		case 73: 
			int count = 0;
			for (int i2 = 0; i2 < 3; i2++) if (suitTiles[i2].size()>0) count++; 
			if (count==2) return true; else return false; // Exactly 2 Suits
		case 74: 
			if (suitTiles[3].size()==0&&suitTiles[4].size()==0) return true; return false; // No Honors
		case 75: 
			return isEdgeWait(); // Edge Wait
		case 76: 
			return isClosedWait(); // Closed Wait
		case 77: 
			return isSingleWait(); // Single Wait on the Pair
		case 78: 
			return selfDrawn; // Self-Drawn
		case 79: {
			// True as soon as one loose tile's key equals the rules' wild card key. Otherwise the
			// break leads to the final return false.
			String wildTile = table.rules.wildCard;
			for (int i2 = 0; i2<looseTiles.size(); i2++) {
				Tile t = (Tile)looseTiles.elementAt(i2);
				if (wildTile.equals(t.key)) return true;
			}
		} break; // Flower Wild Tile
        }
        return false;
    }

	/**
	 * Requires one suit and seven pairs, then compares the first tile of each pair with the first
	 * tile of the next. With i = 0, 2, …, 10 the seven pair ranks must rise by exactly one, for
	 * example 2,2,3,3 … 8,8. Reading index 12 is within range because seven pairs needs at least
	 * 14 tiles.
	 */
	final boolean isConsecutivePairs(Vector tiles) {
		if (!TileHand.allSameSuit(tiles)) return false;
		if (!isSevenPairs(tiles)) return false;
		for (int i = 0; i < 12; i+=2) {
			Tile x = (Tile) tiles.elementAt(i);
			Tile y = (Tile) tiles.elementAt(i+2);
			if (y.rank!=x.rank+1) return false;
		}
		return true;
	}
	
 	/**
 	 * Counting is done by countPairs, which only compares neighbouring tiles. Four identical tiles
 	 * therefore count as two pairs and can still make seven.
 	 */
 	final boolean isSevenPairs(Vector tiles) {
 		if (tiles==null) return false;
 		if (countPairs(tiles)==7) return true;
 		else return false;
 	}
 	
 	/**
 	 * Needs 14 tiles with no two equal neighbours. Each of the three suits must take a different
 	 * stairs pattern, and the slots are filled greedily in low, middle, high order. Honor tiles
 	 * (lists 3 and 4) are not checked here.
 	 */
 	final boolean isSpecialHand(Vector tiles) {
 		if (tiles==null||tiles.size()!=14) return false;
 		if (countPairs(tiles)>0) return false;
 		Vector[] splitLists = TileHand.splitBySuit(tiles);
 		boolean[] usedSuit = new boolean[3];
		for (int i = 0; i < 3; i++) {
			TileHand group = new TileHand(splitLists[i]); 
			if (!usedSuit[0]&&group.isLowStairs()) usedSuit[0] = true;
			else if (!usedSuit[1]&&group.isMiddleStairs()) usedSuit[1] = true;
			else if (!usedSuit[2]&&(group.isHighStairs()||group.isHighPair())) usedSuit[2] = true;
			else return false;
		}
		return true;
 	}
 	
 	/**
 	 * For each suit, tries in turn to remove a run starting at rank 0, 1 or 2 that steps by three.
 	 * Each start can be used by only one suit. removeRun changes the split lists, so the later
 	 * partitioning sees only the leftover tiles. If the whole hand is also a special hand it
 	 * matches at once. Otherwise the three runs plus the open melds plus the groups found in the
 	 * leftovers must total exactly five. With no open melds, that means the leftovers must form
 	 * exactly two groups.
 	 */
 	final boolean isKnittedStraightHand(Vector tiles, Vector openMelds) {
 		// Fewer than nine tiles cannot hold the three 3-tile runs.
 		if (tiles==null||tiles.size()<9) return false;
 		Vector[] splitLists = TileHand.splitBySuit(tiles);
 		boolean[] usedSuit = new boolean[3];
		for (int i = 0; i < 3; i++) {
			if (!usedSuit[0]&&removeRun(i, splitLists[i], 0)) usedSuit[0] = true;
			else if (!usedSuit[1]&&removeRun(i, splitLists[i], 1)) usedSuit[1] = true;
			else if (!usedSuit[2]&&removeRun(i, splitLists[i], 2)) usedSuit[2] = true;
			else return false;
		}
		if (isSpecialHand(tiles)) return true;
		// the three removed runs count as three melds
		int count = (openMelds==null?0:openMelds.size())+3;
		for (int i = 0; i < 5; i++) {
			Vector groups = TileHand.partitionHand(splitLists[i]);
			// partitionHand returning null means a suit's leftovers cannot be grouped, which
			// rejects the hand.
			if (groups==null) return false;
			count += groups.size();
		}
		if (count==5) return true;
		return false;
 	}
 	
 	/**
 	 * Needs 14 tiles, no three equal neighbours, exactly one pair, and every tile passing
 	 * isTerminal. Only neighbours are compared, so equal tiles must sit next to each other.
 	 */
 	final boolean isThirteenOrphans(Vector tiles) {
 		if (tiles==null||tiles.size()!=14) return false;
 		if (countTriplets(tiles)>0) return false;
 		if (countPairs(tiles)!=1) return false;
 		for (int i = 0; i < tiles.size(); i++) {
 			Tile t = (Tile) tiles.elementAt(i);
 			if (!t.isTerminal()) return false;
 		}
 		return true;
 	}
 	
 	/**
 	 * Removes the tiles keyed suit digit then rank for start, start+3 and start+6. For example,
 	 * suit 1 with start 2 removes "12", "15" and "18". If step i fails, the i tiles already taken
 	 * are put back in sorted order, so a failed call leaves vec with its original contents.
 	 */
 	final boolean removeRun(int suit, Vector vec, int startRank) {
 		if (vec==null||vec.size()<3) return false;
 		for (int i = 0; i < 3; i++) {
 			boolean removed = vec.removeElement(new Tile(suit+""+(startRank+(i*3))));
 			if (!removed) { for (int i2 = 0; i2 < i; i2++) TileHand.insertTileSorted(vec, new Tile(suit+""+(startRank+(i2*3)))); return false; }
 		} return true;
 	}
 	
 	/**
 	 * Needs 14 tiles with no pair, at least four winds and three dragons. The three suits must
 	 * each fall in a different column, checked greedily left, middle, right.
 	 */
 	final boolean isGreaterHonorsAndKnitted(Vector tiles) {
 		if (tiles==null||tiles.size()!=14) return false;
 		if (countPairs(tiles)>0) return false;
 		Vector[] splitLists = TileHand.splitBySuit(tiles);
 		if (splitLists[3].size()<4) return false;
 		if (splitLists[4].size()<3) return false;
 		boolean[] usedSuit = new boolean[3];
		for (int i = 0; i < 3; i++) {
			TileHand group = new TileHand(splitLists[i]); 
			if (!usedSuit[0]&&group.allLeftColumn()) usedSuit[0] = true;
			else if (!usedSuit[1]&&group.allMiddleColumn()) usedSuit[1] = true;
			else if (!usedSuit[2]&&(group.allRightColumn())) usedSuit[2] = true;
			else return false;
		}
		return true;
 	}
 	
	/**
	 * Walks neighbouring tiles and jumps past a matched pair, so AAA counts one pair and AAAA
	 * counts two. For example, AAAB: i=0 matches and i moves to 2, then A against B fails, giving
	 * 1.
	 */
	final int countPairs(Vector tiles) {
		int count = 0;
		if (tiles==null||tiles.size()<=1) return 0;
		for (int i=0; i<tiles.size()-1; i++) {
			// compare tile i to next available tile
			Tile a = (Tile) tiles.elementAt(i);
			Tile b = (Tile) tiles.elementAt(i+1);
			if (a.equals(b)) {
				count++;
				i++;
			}
		}
		return count;
 	}
 	
	/**
	 * The extra i+=2, plus the loop's increment, moves past a whole triple, so AAAAAA counts two
	 * triplets.
	 */
	private final int countTriplets(Vector tiles) {
		int count = 0;
		if (tiles==null||tiles.size()<=2) return 0;
		for (int i=0; i<tiles.size()-2; i++) {
			// compare tile i to next following available tiles
			Tile a = (Tile) tiles.elementAt(i);
			Tile b = (Tile) tiles.elementAt(i+1);
			Tile c = (Tile) tiles.elementAt(i+2);
			if (a.equals(b) && b.equals(c)) {
				count++;
				i+=2;
			}
		}
		return count;
 	}
 	
 	/**
 	 * True if any irregular shape matches. The || checks stop at the first shape that matches.
 	 */
 	public final boolean matchHand(Vector tiles, Vector openMelds) {
 		if (isSevenPairs(tiles)
			||isSpecialHand(tiles)
			||isGreaterHonorsAndKnitted(tiles)
			||isThirteenOrphans(tiles)
			||isKnittedStraightHand(tiles, openMelds)) return true;
		else return false;
 	}
 	
	/**
	 * Counts the copies of the tile seen in all discards and in every seat's melds. Case 56 needs
	 * exactly three copies there.
	 */
	final int countTile(Tile tile) {
		int count = 0;
		if (tile==null) return 0;
		for (int i = 0; i < table.rules.discards.size(); i++) {
			Tile tmp = (Tile) table.rules.discards.elementAt(i);
			if (tmp.equals(tile)) count++;
		}
		// Null groups and null tiles are skipped so that empty meld slots do not throw.
		for (int i = 0; i < table.rules.handMelds.length; i++) {
			if (table.rules.handMelds[i].size()==0) continue;
			for (int i2 = 0; i2 < table.rules.handMelds[i].size(); i2++) {
				TileHand group = (TileHand) table.rules.handMelds[i].elementAt(i2);
				if (group!=null) {
					for (int i3 = 0; i3 < group.size(); i3++) {
						Tile tmp = (Tile) group.tiles.elementAt(i3);
						if (tmp!=null&&tmp.equals(tile)) count++;
					}
				}
			}
		}
		return count;
 	}
 	
 	/**
 	 * Needs four suited triplets and one suited pair, each starting with a terminal. An honor
 	 * group leaves the suited sums short, so any hand with one fails.
 	 */
 	final boolean isAllTerminals() {
 		if (triplets[0].size()+triplets[1].size()+triplets[2].size()!=4) return false;
 		if (pairs[0].size()+pairs[1].size()+pairs[2].size()!=1) return false;
 		for (int i = 0; i < 3; i++) {
 			for (int i2 = 0; i2 < triplets[i].size(); i2++) {
 				TileHand tri = (TileHand) triplets[i].elementAt(i2); 
 				Tile first = tri.getTile(0);
 				if (!first.isTerminal()) return false;
 			}
 			for (int i2 = 0; i2 < pairs[i].size(); i2++) {
 				TileHand tri = (TileHand) pairs[i].elementAt(i2);
 				Tile first = tri.getTile(0);
 				if (!first.isTerminal()) return false;
 			}
 		} return true;
 	}
 	
 	/**
 	 * Needs four pung-type groups, at least one honor tile and at least one suited tile. Only the
 	 * suited triplets and pairs are checked for terminals, since every honor group already fits.
 	 */
 	final boolean isAllTerminalsAndHonors() {
 		if (concealedCount+tripletCount!=4) return false;
 		// needs both honor tiles and suit tiles
 		if (suitTiles[3].size()+suitTiles[4].size()==0) return false;
 		if (suitTiles[0].size()+suitTiles[1].size()+suitTiles[2].size()==0) return false;
 		for (int i = 0; i < 3; i++) {
 			for (int i2 = 0; i2 < triplets[i].size(); i2++) {
 				TileHand tri = (TileHand) triplets[i].elementAt(i2); 
 				Tile first = tri.getTile(0);
 				if (!first.isTerminal()) return false;
 			}
 			for (int i2 = 0; i2 < pairs[i].size(); i2++) {
 				TileHand tri = (TileHand) pairs[i].elementAt(i2);
 				Tile first = tri.getTile(0);
 				if (!first.isTerminal()) return false;
 			}
 		} return true;
 	}
 	
	/**
	 * Any honor triplet or pair fails. A suited group fails when its rank%2 is 0, so only ranks 1,
	 * 3, 5 and 7 pass. Because ranks count from 0, these are the 2, 4, 6 and 8 faces in the
	 * comment.
	 */
	final boolean isAllEvenPungs() {
 		if (tripletCount+concealedCount!=4) return false;
 		// all 2468 pungs
 		if (triplets[3].size()+triplets[4].size()+pairs[3].size()+pairs[4].size()>0) return false;
 		for (int i = 0; i < 3; i++) {
 			for (int i2 = 0; i2 < triplets[i].size(); i2++) {
 				TileHand tri = (TileHand) triplets[i].elementAt(i2); 
 				Tile first = tri.getTile(0);
 				if (first.rank%2==0) return false;
 			}
 			for (int i2 = 0; i2 < pairs[i].size(); i2++) {
 				TileHand tri = (TileHand) pairs[i].elementAt(i2);
 				Tile first = tri.getTile(0);
 				if (first.rank%2==0) return false;
 			}
 		} return true;
 	}
 	
 	/**
 	 * Needs a chow in each suit. If some suit holds two chows, each of them is tried; otherwise
 	 * suit 0 is used. The first chow of each other suit is recoloured into that suit, and the
 	 * three start ranks must read "036". For example, starts 3, 0 and 6 sort to "036".
 	 */
 	final boolean hasMixedStraight() {
 		// check for all three suits and 036 numbers
 		if (chows[0].size()<1||chows[1].size()<1||chows[2].size()<1) return false;
 		int fullSuit = -1;
 		for (int i = 0; i < 3; i++) if (chows[i].size()==2) { fullSuit = i; break; }
 		int suit = fullSuit<0?0:fullSuit;
 		for (int i2 = 0; i2 < chows[suit].size(); i2++) {
 			Vector tmp = new Vector();
 			TileHand.insertGroupSorted(tmp, (TileHand) chows[suit].elementAt(i2));
 			TileHand.insertGroupSorted(tmp, ((TileHand) chows[(suit+1)%3].firstElement()).withSuit(suit));
 			TileHand.insertGroupSorted(tmp, ((TileHand) chows[(suit+2)%3].firstElement()).withSuit(suit));
 			String ranks = TileHand.groupRankString(tmp);
			if (ranks.equals("036")) return true; 
 		}
 		return false;
 	}

 	/**
 	 * Four suited chows are needed. Every suit must either hold chows whose start ranks read
 	 * exactly "06", or hold no chow and a pair of rank 4. So two suits each carry chows starting
 	 * at 0 and 6, and the third carries the pair.
 	 */
 	final boolean hasThreeSuitedTerminalChows() {
 		if (chows[0].size()+chows[1].size()+chows[2].size()!=4) return false;
 		for (int i = 0; i < 3; i++) {
 			if (chows[i].size()==0) {
 				if (pairs[i].size()==0) return false;
 				String ranks = TileHand.groupRankString(pairs[i]);
 				if (!ranks.equals("4")) return false;
 			} else {
 				String ranks = TileHand.groupRankString(chows[i]);
 				if (!ranks.equals("06")) return false;
 			}
 		} return true;
 	}
 	
 	/**
 	 * A suit with four chows drops each chow in turn and tests the other three. A suit with
 	 * exactly three chows decides the result directly.
 	 */
 	final boolean hasPureShiftedChows() {
 		for (int i = 0; i < 3; i++) {
 			if (chows[i].size()==4) { 
 				for (int i2 = 0; i2 < 4; i2++) {
 					// try the suit without each of its groups in turn
 					Vector removed = TileHand.copyTiles(chows[i]);
 					removed.removeElementAt(i2);
 					String ranks = TileHand.groupRankString(removed);
 					if (TileHand.isConsecutive(ranks)||TileHand.isEverySecond(ranks)) return true;
 				}
 			} 
 			if (chows[i].size()==3) { 
 				String ranks = TileHand.groupRankString(chows[i]);
				if (TileHand.isConsecutive(ranks)||TileHand.isEverySecond(ranks)) return true;
				else return false;
 			}
 		} return false;
 	}
 	
 	/**
 	 * Needs a triplet in every suit. The reference rank is taken from the first suit with exactly
 	 * one triplet, and every suit's rank string must contain it.
 	 */
 	final boolean hasTriplePung() {
 		if (triplets[0].size()<1||triplets[1].size()<1||triplets[2].size()<1) return false;
 		String tileStr = "";
 		for (int i = 0; i < 3; i++) if (triplets[i].size()==1) { tileStr = TileHand.groupRankString(triplets[i]); break; }
 		for (int i = 0; i < 3; i++) {
 			String ranks = TileHand.groupRankString(triplets[i]);
			if (ranks.indexOf(tileStr)<0) return false;
		} return true;
 	}
 	
 	/**
 	 * The same scheme as hasTriplePung, applied to chows: every suit's chow starts must include
 	 * the reference rank.
 	 */
 	final boolean hasMixedTripleChow() {
 		if (chows[0].size()<1||chows[1].size()<1||chows[2].size()<1) return false;
 		String tileStr = "";
 		for (int i = 0; i < 3; i++) if (chows[i].size()==1) { tileStr = TileHand.groupRankString(chows[i]); break; }
 		for (int i = 0; i < 3; i++) {
 			String ranks = TileHand.groupRankString(chows[i]);
			if (ranks.indexOf(tileStr)<0) return false;
		} return true;
 	}
 	
 	/**
 	 * Same shape as hasMixedStraight, but the three recoloured triplets need consecutive ranks,
 	 * for example "456" from suits 0, 2 and 1.
 	 */
 	final boolean hasMixedShiftedPungs() {
 		if (triplets[0].size()<1||triplets[1].size()<1||triplets[2].size()<1) return false;
 		int fullSuit = -1;
 		for (int i = 0; i < 3; i++) if (triplets[i].size()==2) { fullSuit = i; break; }
 		int suit = fullSuit<0?0:fullSuit;
 		// move each group of the fuller suit and the first group of the others into one suit and look for a consecutive run
 		for (int i2 = 0; i2 < triplets[suit].size(); i2++) {
 			Vector runList = new Vector();
 			TileHand.insertGroupSorted(runList, (TileHand) triplets[suit].elementAt(i2));
 			TileHand.insertGroupSorted(runList, ((TileHand) triplets[(suit+1)%3].firstElement()).withSuit(suit));
 			TileHand.insertGroupSorted(runList, ((TileHand) triplets[(suit+2)%3].firstElement()).withSuit(suit));
 			String ranks = TileHand.groupRankString(runList);
			if (TileHand.isConsecutive(ranks)) return true;
 		}
 		return false;
 	}
 	
 	/**
 	 * Same shape as hasMixedStraight, but the three recoloured chows need consecutive start ranks
 	 * rather than "036".
 	 */
 	final boolean hasMixedShiftedChows() {
 		if (chows[0].size()<1||chows[1].size()<1||chows[2].size()<1) return false;
 		int fullSuit = -1;
 		for (int i = 0; i < 3; i++) if (chows[i].size()==2) { fullSuit = i; break; }
 		int suit = fullSuit<0?0:fullSuit;
 		// move each group of the fuller suit and the first group of the others into one suit and look for a consecutive run
 		for (int i2 = 0; i2 < chows[suit].size(); i2++) {
 			Vector runList = new Vector();
 			TileHand.insertGroupSorted(runList, (TileHand) chows[suit].elementAt(i2));
 			TileHand.insertGroupSorted(runList, ((TileHand) chows[(suit+1)%3].firstElement()).withSuit(suit));
 			TileHand.insertGroupSorted(runList, ((TileHand) chows[(suit+2)%3].firstElement()).withSuit(suit));
 			String ranks = TileHand.groupRankString(runList);
			if (TileHand.isConsecutive(ranks)) return true;
 		}
 		return false;
 	}
 	
 	/**
 	 * Every group in allMelds must hold a terminal or honor, and the hand needs at least one
 	 * suited tile. When there are no melds and no concealed groups, every loose tile must be a
 	 * terminal instead.
 	 */
 	final boolean isOutsideHand() {
 		for (int i = 0; i < allMelds.size(); i++) {
 			TileHand group = (TileHand) allMelds.elementAt(i);
 			if (!group.hasTerminalOrHonor()) return false;
 		}
		if (suitTiles[0].size()+suitTiles[1].size()+suitTiles[2].size()==0) return false;
		if (meldCount==0&&concealedGroupCount==0) {
			for (int i = 0; i < looseTiles.size(); i++) {
				Tile t = (Tile) looseTiles.elementAt(i);
				if (!t.isTerminal()) return false;
			}
		}
 		return true;
 	}
 	
 	/** Triplets of the same rank in different suits */
 	final boolean hasDoublePung() {
 		for (int i = 0; i < 2; i++) {
 			Vector matchList = triplets[i];
 			if (matchList.size()==0) continue;
 			for (int i2 = 0; i2 < matchList.size(); i2++) {
 	 			TileHand group = (TileHand) matchList.elementAt(i2);
	 			Tile t = group.getTile(0);
	 			String rankText = t.rank+"";
 				for (int i3 = i+1; i3 < 3; i3++) {
 					// find the same rank in the later suits
 		 			if (triplets[i3].size()==0) continue;
 		 			String ranks = TileHand.groupRankString(triplets[i3]);
		 			if (ranks.indexOf(rankText)>=0) table.matchCount++;
 				}
			}
		} if (table.matchCount>0) return true;
		else return false;
 	}
 	
 	/** Identical neighbouring groups within one suit */
 	final boolean hasTwinSequences() {
 		for (int i = 0; i < 3; i++) {
 			Vector matchList = chows[i];
 			if (matchList.size()<2) continue;
 			for (int i2 = 0; i2 < matchList.size()-1; i2++) {
	 			TileHand group = (TileHand) matchList.elementAt(i2);
 				TileHand nextGroup = (TileHand) matchList.elementAt(i2+1);
 				Tile nextFirst = nextGroup.getTile(0);
	 			Tile first = group.getTile(0);
	 			if (nextFirst.equals(first)) table.matchCount++;
	 		}
		}
		if (table.matchCount>0) return true;
		else return false;
 	}

 	/** Groups of the same rank in different suits */
 	final boolean hasMixedDoubleChow() {
 		for (int i = 0; i < 2; i++) {
 			Vector matchList = chows[i];
 			if (matchList.size()==0) continue;
 			for (int i2 = 0; i2 < matchList.size(); i2++) {
	 			TileHand group = (TileHand) matchList.elementAt(i2);
 				Tile t = group.getTile(0);
 				String rankText = t.rank+"";
 				for (int i3 = i+1; i3 < 3; i3++) {
 		 			if (chows[i3].size()==0) continue;
 		 			String ranks = TileHand.groupRankString(chows[i3]);
		 			if (ranks.indexOf(rankText)>=0) table.matchCount++;
 				}
			}
		} if (table.matchCount>0) return true;
		else return false;
 	}
 	
 	/**
 	 * A rank-2 win that is the third tile of a chow (ranks 0,1,2), or a rank-6 win that starts a
 	 * chow, is swapped in a copy of the hand for the tile three ranks away (5 or 3). If tryWin
 	 * fails on that copy, the hand could win only on this tile, which makes it an edge wait. If it
 	 * succeeds, the search goes on. The real hand is never changed, because only copies are
 	 * edited.
 	 */
 	final boolean isEdgeWait() {
		if (winTile==null) return false;
 		if (specialHand) return false;
		int suit = winTile.suit;
 		if (suit>=3) return false; 
 		int rank = winTile.rank;
 		if (rank==2) {
 	 		for (int i = 0; i < extraMelds.length; i++) {
 	 			if (extraMelds[i].size()==0) continue;
 	 			for (int i2 = 0; i2 < extraMelds[i].size(); i2++) {
 	 				TileHand group = (TileHand) extraMelds[i].elementAt(i2);
 	 				if (group==null||group.tiles==null||group.tiles.size()<3) continue;
 	 				Tile third = (Tile) group.tiles.elementAt(2);
 	 				if (group.isSequence()&&third.equals(winTile)) {
 	 					Vector dupe = TileHand.copyTiles(hand);
 	 					// try remove winTile from dupe
 	 					dupe.removeElement(winTile);
 	 					Tile replace = winTile.nextRank(3);
 	 					// No tile exists three ranks up, so the check gives false.
 	 					if (replace==null) return false;
 	 					TileHand.insertTileSorted(dupe, replace);
 	 					// try winning on dupe and if not yet under tenpai, win if possible
 	 					boolean tenpai = table.tryWin(seat, dupe, melds, selfDrawn, robbingKong, winTile, false);
 	 					if (!tenpai) return true;
 	 				}
 	 			}
 	 		}
 		} else if (rank==6) {
 	 		for (int i = 0; i < extraMelds.length; i++) {
 	 			if (extraMelds[i].size()==0) continue;
 	 			for (int i2 = 0; i2 < extraMelds[i].size(); i2++) {
 	 				TileHand group = (TileHand) extraMelds[i].elementAt(i2);
 	 				if (group==null||!group.isSequence()) continue;
 	 				Tile first = (Tile) group.tiles.elementAt(0);
 	 				if (first.equals(winTile)) {
 	 					Vector dupe = TileHand.copyTiles(hand);
 	 					// try remove winTile from dupe
 	 					dupe.removeElement(winTile);
 	 					Tile replace = winTile.previousRank(3);
 	 					if (replace==null) return false;
 	 					TileHand.insertTileSorted(dupe, replace);
 	 					// try winning on dupe and if not yet under tenpai, win if possible
 	 					boolean tenpai = table.tryWin(seat, dupe, melds, selfDrawn, robbingKong, winTile, false);
 	 					if (!tenpai) return true;
 	 				}
 	 			}
 	 		}
 		} return false;
 	}
 	
 	/**
 	 * The win tile must be the middle of a chow. A copy of the hand is then probed with the tiles
 	 * three above, three below, one below and one above in place of the win tile. For example,
 	 * rank 4 probes ranks 7, 1, 3 and 5. Any probe that still wins means a wider wait, giving
 	 * false. Ranks 0 and 8 cannot be middle tiles.
 	 */
 	final boolean isClosedWait() {
 		if (specialHand) return false;
		if (winTile==null) return false;
		int suit = winTile.suit;
 		if (suit>=3) return false;
 		int rank = winTile.rank;
 		if (rank==0||rank==8) return false;
 		for (int i = 0; i < extraMelds.length; i++) {
 			if (extraMelds[i].size()==0) continue;
 			for (int i2 = 0; i2 < extraMelds[i].size(); i2++) {
 				TileHand group = (TileHand) extraMelds[i].elementAt(i2);
 				if (group==null||!group.isSequence()) continue;
 				Tile middle = (Tile) group.tiles.elementAt(1);
 				if (!middle.equals(winTile)) continue;
 				// the hand must not also win on any of the neighbouring tiles
 				Vector dupe = TileHand.copyTiles(hand);
 				dupe.removeElement(winTile);
 				Tile replace = winTile.nextRank(3);
 				if (replace!=null) {
 					TileHand.insertTileSorted(dupe, replace);
 					if (table.tryWin(seat, dupe, melds, selfDrawn, robbingKong, winTile, false)) return false;
 				}
 				Vector withThreeBelow = TileHand.copyTiles(hand);
 				withThreeBelow.removeElement(winTile);
 				Tile threeBelow = winTile.previousRank(3);
 				if (threeBelow!=null) {
 					TileHand.insertTileSorted(withThreeBelow, threeBelow);
 					if (table.tryWin(seat, withThreeBelow, melds, selfDrawn, robbingKong, winTile, false)) return false;
 				}
 				Vector withOneBelow = TileHand.copyTiles(hand);
 				withOneBelow.removeElement(winTile);
 				Tile oneBelow = winTile.previousRank(1);
 				if (oneBelow!=null) {
 					TileHand.insertTileSorted(withOneBelow, oneBelow);
 					if (table.tryWin(seat, withOneBelow, melds, selfDrawn, robbingKong, winTile, false)) return false;
 				}
 				Vector withOneAbove = TileHand.copyTiles(hand);
 				withOneAbove.removeElement(winTile);
 				Tile oneAbove = winTile.nextRank(1);
 				if (oneAbove!=null) {
 					TileHand.insertTileSorted(withOneAbove, oneAbove);
 					if (table.tryWin(seat, withOneAbove, melds, selfDrawn, robbingKong, winTile, false)) return false;
 				}
 				return true;
 			}
 		}
 		return false;
 	}

 	/**
 	 * The win tile must start a pair. An honor pair is a single wait at once. A suited one is
 	 * probed with the same four neighbouring tiles as isClosedWait, and any probe that still wins
 	 * gives false.
 	 */
 	final boolean isSingleWait() {
 		if (specialHand) return false;
		if (winTile==null) return false;
 		for (int i = 0; i < extraMelds.length; i++) {
 			if (extraMelds[i].size()==0) continue;
 			for (int i2 = 0; i2 < extraMelds[i].size(); i2++) {
 				TileHand group = (TileHand) extraMelds[i].elementAt(i2);
 				if (group==null||!group.isPair()) continue;
 				Tile first = (Tile) group.tiles.elementAt(0);
 				if (!first.equals(winTile)) continue;
 				// honor tiles have no neighbours
 				if (winTile.suit>=3) return true;
 				// the hand must not also win on any of the neighbouring tiles
 				Vector dupe = TileHand.copyTiles(hand);
 				dupe.removeElement(winTile);
 				Tile replace = winTile.nextRank(3);
 				if (replace!=null) {
 					TileHand.insertTileSorted(dupe, replace);
 					if (table.tryWin(seat, dupe, melds, selfDrawn, robbingKong, winTile, false)) return false;
 				}
 				Vector withThreeBelow = TileHand.copyTiles(hand);
 				withThreeBelow.removeElement(winTile);
 				Tile threeBelow = winTile.previousRank(3);
 				if (threeBelow!=null) {
 					TileHand.insertTileSorted(withThreeBelow, threeBelow);
 					if (table.tryWin(seat, withThreeBelow, melds, selfDrawn, robbingKong, winTile, false)) return false;
 				}
 				Vector withOneBelow = TileHand.copyTiles(hand);
 				withOneBelow.removeElement(winTile);
 				Tile oneBelow = winTile.previousRank(1);
 				if (oneBelow!=null) {
 					TileHand.insertTileSorted(withOneBelow, oneBelow);
 					if (table.tryWin(seat, withOneBelow, melds, selfDrawn, robbingKong, winTile, false)) return false;
 				}
 				Vector withOneAbove = TileHand.copyTiles(hand);
 				withOneAbove.removeElement(winTile);
 				Tile oneAbove = winTile.nextRank(1);
 				if (oneAbove!=null) {
 					TileHand.insertTileSorted(withOneAbove, oneAbove);
 					if (table.tryWin(seat, withOneAbove, melds, selfDrawn, robbingKong, winTile, false)) return false;
 				}
 				return true;
 			}
 		}
 		return false;
 	}

 	/** Concealed one-suit 1112345678999 plus the winning tile */
 	final boolean isNineGates() {
 		if (meldCount!=0||winTile==null) return false;
 		Vector dupe = TileHand.copyTiles(looseTiles);
 		dupe.removeElement(winTile);
		if (TileHand.allSameSuit(dupe)&&TileHand.rankString(dupe).equals("0001234567888")) return true;
		else return false;
 	}

 	/**
 	 * With four chows in a suit, the first three or the last three start ranks must be equal, for
 	 * example "1114". With three chows, all must be equal. The first suit with three or four chows
 	 * decides the result.
 	 */
 	final boolean hasPureTripleChow() {
 		for (int i = 0; i < 3; i++) {
 			if (chows[i].size()==4) { 
 				String sr = TileHand.groupRankString(chows[i]);
 				if (TileHand.isAllSame(sr.substring(0, 3))||TileHand.isAllSame(sr.substring(1))) return true;
 				else return false;
 			} else if (chows[i].size()==3) {
 				String sr = TileHand.groupRankString(chows[i]);
 				return TileHand.isAllSame(sr);
 			}
 		} return false;
 	}

 	/**
 	 * Same as hasPureTripleChow, but the triplet start ranks must be consecutive, for example
 	 * "2347" passes on its first three.
 	 */
 	final boolean hasRunOfThree() {
 		for (int i = 0; i < 3; i++) {
 			if (triplets[i].size()==4) { 
 				String sr = TileHand.groupRankString(triplets[i]);
 				if (TileHand.isConsecutive(sr.substring(0, 3))||TileHand.isConsecutive(sr.substring(1))) return true;
 				else return false;
 			} else if (triplets[i].size()==3) {
 				String sr = TileHand.groupRankString(triplets[i]);
 				return TileHand.isConsecutive(sr);
 			}
 		} return false;
 	}
 	
 	/**
 	 * Honors must be present and exactly one of the three suits used.
 	 */
 	final boolean isHalfFlush() {
 		// must have honor tiles
 		if (suitTiles[3].size()+suitTiles[4].size()==0) return false;
 		// only 1 suit allowed
		int count = 0;
 		for (int i2 = 0; i2 < 3; i2++) if (suitTiles[i2].size()!=0) count++;
		if (count==1) return true;
 		return false;
 	}
 	
 	/**
 	 * The distance from a tile's first to its last index is 3 or more only when four copies sit
 	 * together in the loose tiles. Each hit adds to matchCount, and i then jumps ahead.
 	 */
 	final boolean hasFourOfKind() {
 		for (int i = 0; i < looseTiles.size(); i++) {
 			Tile tmp = (Tile) looseTiles.elementAt(i);
 			int lowest = looseTiles.indexOf(tmp);
 			int highest = looseTiles.lastIndexOf(tmp);
 			// check if loose tiles have 4 of the same
 			if (highest-lowest>=3) {
 				table.matchCount++;
 				i+=4;
 			}
 		} if (table.matchCount>0) return true;
		else return false;
 	}
 	
 	/**
 	 * Builds the chow three ranks higher than each chow except the last, and looks for an equal
 	 * group in the same suit list. For example, chows starting 0 and 3 give one match.
 	 */
 	final boolean hasShortStraight() {
 		for (int i = 0; i < 3; i++) {
 			if (chows[i].size()<2) continue;
 			// find offset 3 for every pair in list
 			for (int i2 = 0; i2 < chows[i].size()-1; i2++) {
 				TileHand pair = (TileHand) chows[i].elementAt(i2);
 				TileHand pair2 = pair.offsetRank(3);
 				if (pair2==null) continue;
 				if (chows[i].indexOf(pair2)>=0) table.matchCount++;
 			}
 		} if (table.matchCount>0) return true;
		else return false;
 	}
 	
 	/**
 	 * Same as hasShortStraight with an offset of six, for example chows starting 0 and 6.
 	 */
 	final boolean hasTwoTerminalChows() {
 		for (int i = 0; i < 3; i++) {
 			if (chows[i].size()<2) continue;
 			// find offset 6 for every pair in list
 			for (int i2 = 0; i2 < chows[i].size()-1; i2++) {
 				TileHand pair = (TileHand) chows[i].elementAt(i2);
 				TileHand pair2 = pair.offsetRank(6);
 				if (pair2==null) continue;
 				if (chows[i].indexOf(pair2)>=0) table.matchCount++;
 			}
 		} if (table.matchCount>0) return true;
		else return false;
 	}
 	
 	/**
 	 * Any wind or dragon pung returns true at once without touching matchCount. Otherwise one is
 	 * counted per suit whose triplet ranks include 0 or 8, so two such pungs in one suit count
 	 * once.
 	 */
 	final boolean hasTerminalOrHonorGroup() {
 		if (triplets[3].size()+triplets[4].size()>0) return true;
 		for (int i = 0; i < 3; i++) {
 			Vector sg = triplets[i];
 			if (sg.size()<1) continue;
 			String str = TileHand.groupRankString(sg);
 			if (str.indexOf("0")>=0||str.indexOf("8")>=0) table.matchCount++;
 		} if (table.matchCount>0) return true;
		else return false;
 	}
}
