/*
 * Checks that MahjongAi's discard choice from a sorted hand has suit 0, and that two Tiles built
 * from the same key are equal in equals and hashCode, so they find the same Hashtable entry.
 */
package server.game.mj.ai;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.Test;

public class MahjongAiTest {
    @Test
    public void discardKeepsTheCompleteGroups() {
        MahjongAi ai = new MahjongAi(null);
        for (String key : "00 04 10 11 12 13 14 15 21 22 23 28 28 28".split(" ")) TileHand.insertTileSorted(ai.hand, new Tile(key));
        assertEquals(0, ai.pickDiscard().suit);
    }

    @Test
    public void equalTilesFindTheSameHashtableEntry() {
        Hashtable names = new Hashtable();
        names.put(new Tile("12"), "三饼");
        assertEquals("三饼", names.get(new Tile("12")));
    }
}
