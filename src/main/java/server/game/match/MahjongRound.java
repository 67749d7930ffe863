/*
 * Runs one two-seat mahjong table on its own thread: it builds and shuffles a 136-tile wall,
 * deals, and turns numbered client messages (513 discard, 514 pass, 515 peng, 516 chi, 517 and 518
 * kong, 519 win) into changes to hands, melds and discards, replying with query-string messages
 * queued on each Player. After a discard or an added kong, replies are held per responder slot
 * with a priority and a 30-second deadline; nextResponder picks the winning claim and
 * dispatchAction replays its stored message once. HandEvaluator judges wins and fans, and
 * settleRound prunes implied fans and moves scores. run feeds seat 0's queue to GameView and seat
 * 1's queue to the AI.
 */
package server.game.match;

import java.util.Random;
import java.util.Vector;

import game.GameView;
import game.LoginScreen;
import game.MahjongText;
import server.Clock;
import server.Player;
import server.QueryString;
import server.Seats;
import server.game.mj.ai.MahjongAi;
import server.game.mj.ai.Tile;
import server.game.mj.ai.TileHand;

/**
 * All table state lives in the fields below; no method here is synchronized, so the message
 * handlers and the run loop read and write the same vectors and arrays directly.
 */
public final class MahjongRound extends Thread {
    /**
     * Maps seats to players through getPlayer and getSeat and broadcasts through sendMessage;
     * every handler resolves the sender's seat here first.
     */
    public Seats room;
    /**
     * Seat expected to act next; sendDrawnGame sets it to -1, and onHuAction settles a win at once
     * only when the claimant equals this seat.
     */
    public int whoseTurn;
    public int dealerSeat;
    /**
     * Seat that last discarded or declared an added kong; responder slots and the next drawer are
     * both counted from it.
     */
    int lastActorSeat;
    /**
     * 0 after a discard, 1 after an added-kong declaration, -1 once advanceTurn has acted, so a
     * second advanceTurn call in the same window does nothing.
     */
    int roundPhase;
    /**
     * Starts at -1 in initRound and is raised by clearTurnState, so the first round reports
     * curstageno 0.
     */
    int stageNo;
    int playerCount;
    /**
     * Raw query text of each seat's pending claim, kept until dispatchAction replays it and blanks
     * the entry.
     */
    private String[] pendingMessages;
    /**
     * Tile keys of two digits, suit then rank, as strings; index 0 is always the next tile drawn.
     */
    public Vector wall;
    String addedKongCard;
    /**
     * One slot per opponent (playerCount - 1 entries), holding one of the PRIORITY values or
     * NO_PRIORITY while the seat has not answered.
     */
    private int[] responsePriority;
    /**
     * Absolute Clock time after which an unanswered slot counts as no claim; -1 marks a slot that
     * has answered.
     */
    private long[] responseDeadline;
    private static int NO_PRIORITY;
    private static int PRIORITY_PASS;
    private static int PRIORITY_CHI;
    private static int PRIORITY_PENG;
    private static int PRIORITY_GANG;
    private static int PRIORITY_HU;
    /**
     * Set to 1 when a discard or added kong opens a claim window; dispatchMessage acts only while
     * it is non-zero and clears it first, so at most one stored claim is applied per window.
     */
    private int busy;
    /**
     * Besides judging wins, it holds recentActions[seat][0..1], the seat's last two actions: 0
     * kong, 1 peng, 3 pass, -2 chi, -1 plain draw or none.
     */
    HandEvaluator rules;
    /**
     * Melds per seat as TileHand groups; marker 0 marks a kong of four tiles from the hand, marker
     * 1 a kong completed from a discard or by adding a tile to a peng.
     */
    public Vector[] handMelds;
    /**
     * Every discard in table order; a peng, chi or kong claim removes the last element because
     * that is the tile being taken.
     */
    public Vector discards;
    /**
     * Tile objects per seat, kept in order by TileHand.insertTileSorted on every insert.
     */
    public Vector[] hands;
    Tile lastCard;
    /**
     * These three arrays store the arguments of each seat's latest checkHu call; settleRound
     * replays them to rebuild the winner's evaluation, and any later checkHu for that seat
     * overwrites them.
     */
    boolean[] robbingKongFlags;
    boolean[] selfDrawnFlags;
    Tile[] pendingCards;
    /**
     * When true, a winning hand whose fan list ends up empty still scores 1 fan.
     */
    boolean noFanAllowed;
    /**
     * Points per fan index, read from FAN_VALUES; indexes line up with fanNames and with the
     * numbers in getExcludedFans.
     */
    int[] fanValues;
    String[] fanNames;
    Vector[] turnDiscards;
    /**
     * Seat whose turnDiscards list receives the latest discard; claim handlers pop the last entry
     * of that list.
     */
    int lastDiscardSeat;
    /**
     * Starts at -2 so it never matches a real dealer seat; clearTurnState keeps the dealer only
     * when it equals dealerSeat.
     */
    int lastHuSeat;
    /**
     * A tile key picked at random from the full wall before the deal and sent to every seat as fl;
     * the tile is not removed from the wall.
     */
    public String wildCard;
    /**
     * These per-seat arrays are sized 2 in the constructor and clearTurnState indexes them up to
     * playerCount, so playerCount must not exceed 2 without resizing them.
     */
    public boolean[] drawnFlags;
    public boolean[] actionFlags;
    public boolean[] reportFlags;
    public String[] lastReports;
    public Vector huCards;
    public int[] counters;
    /**
     * Set by canTing and left set until clearTurnState, so onDiscard sends the ting hint without
     * searching again.
     */
    public boolean[] tingFlags;
    MahjongAi aiController;
    /**
     * Seat that discarded the tile a winner can claim, or -1 for a self-draw; settleRound charges
     * only this seat when it is set and all losers otherwise.
     */
    int paoSeat;
    /**
     * Same table as getExcludedFans, used by settleRound to remove fans implied by a higher one.
     */
    final int[] getSubsumedFans(int fanIndex) {
        return this.getExcludedFans(fanIndex);
    }

    /**
     * run keeps polling the seat queues while this stays true.
     */
    boolean running = true;
    
    /**
     * Fan points indexed 0 to 79 in falling order, from 88 at index 0 down to 1 at index 79; must
     * stay the same length and order as both name tables.
     */
    static final int[] FAN_VALUES = new int[]{88, 88, 88, 88, 88, 88, 88, 64, 64, 64, 64, 64, 64, 48, 48, 32, 32, 32, 24, 24, 24, 24, 24, 24, 24, 24, 24, 16, 16, 16, 16, 16, 16, 12, 12, 12, 12, 12, 8, 8, 8, 8, 8, 8, 8, 8, 6, 6, 6, 6, 6, 6, 6, 4, 4, 4, 4, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    /**
     * Names for each fan index in simplified characters; getFanNames chooses between this and the
     * traditional table.
     */
    static final String[] FAN_NAMES_SIMPLIFIED = new String[]{"大四喜", "大三元", "绿一色", "九莲宝灯", "四杠", "连七对", "十三幺", "清幺九", "小四喜", "小三元", "字一色", "四暗刻", "一色双龙会", "一色四同顺", "一色四节高", "一色四步高", "三杠", "混幺九", "七对", "七星不靠", "全双刻", "清一色", "一色三同顺", "一色三节高", "全大", "全中", "全小", "清龙", "三色双龙会", "一色三步高", "全带五", "三同刻", "三暗刻", "全不靠", "组合龙", "大于五", "小于五", "三风刻", "花龙", "推不倒", "三色三同顺", "三色三节高", "妙手回春", "海底捞月", "杠上开花", "抢杠和", "碰碰和", "混一色", "三色三步高", "五门齐", "全求人", "双暗杠", "双箭刻", "全带幺", "不求人", "双明杠", "和绝张", "箭刻", "圈风刻", "门风刻", "门前清", "平和", "四归一", "双同刻", "双暗刻", "暗杠", "断幺", "一般高", "喜相逢", "连六", "老少副", "幺九刻", "明杠", "缺一门", "无字", "边张", "坎张", "单钓将", "自摸", "花牌"};
    static final String[] FAN_NAMES_TRADITIONAL = new String[]{"大四喜", "大三元", "綠一色", "九蓮寶燈", "四杠", "連七對", "十三么", "清么九", "小四喜", "小三元", "字一色", "四暗刻", "一色雙龍會", "一色四同順", "一色四節高", "一色四步高", "三杠", "混么九", "七對", "七星不靠", "全雙刻", "清一色", "一色三同順", "一色三節高", "全大", "全中", "全小", "清龍", "三色雙龍會", "一色三步高", "全帶五", "三同刻", "三暗刻", "全不靠", "組合龍", "大於五", "小於五", "三風刻", "花龍", "推不倒", "三色三同順", "三色三節高", "妙手回春", "海底撈月", "杠上開花", "搶杠和", "碰碰和", "混一色", "三色三步高", "五門齊", "全求人", "雙暗杠", "雙箭刻", "全帶么", "不求人", "雙明杠", "和絕張", "箭刻", "圈風刻", "門風刻", "門前清", "平和", "四歸一", "雙同刻", "雙暗刻", "暗杠", "斷么", "一般高", "喜相逢", "連六", "老少副", "么九刻", "明杠", "缺一門", "無字", "邊張", "坎張", "單釣將", "自摸", "花牌"};
    static {
        // Higher values win in nextResponder, so a win claim (4) beats kong (3), peng (2), chi (1)
        // and pass (0); -1 means the slot has not answered.
        NO_PRIORITY = -1;
        PRIORITY_PASS = 0;
        PRIORITY_CHI = 1;
        PRIORITY_PENG = 2;
        PRIORITY_GANG = 3;
        PRIORITY_HU = 4;
    }
    /**
     * The three arguments go straight to Seats; the collections created here must exist before
     * initRound, because its clearTurnState empties the wall, huCards and per-seat flags.
     */
    public MahjongRound(int first, int second, int third) {
        new Vector();
        whoseTurn = -1;
        lastActorSeat = -1;
        dealerSeat = 0;
        roundPhase = 0;
        wall = new Vector();
        addedKongCard = "";
        busy = 0;
        rules = null;
        discards = new Vector();
        lastCard = null;
        lastDiscardSeat = 0;
        lastHuSeat = -2;
        wildCard = "";
        drawnFlags = new boolean[2];
        actionFlags = new boolean[2];
        reportFlags = new boolean[2];
        lastReports = new String[2];
        huCards = new Vector();
        counters = new int[4];
        new Vector();
        new Vector();
        new Vector();
        tingFlags = new boolean[2];
        this.paoSeat = -1;
        // The room is built before initRound because later handlers and settleRound resolve
        // players through it.
        room = new Seats(first, second, third);
        this.initRound();
        if(aiController!=null) {
            aiController=null;
        }
        // The AI controller is created only after initRound, once hands, melds and the rules
        // object are allocated, and is given this round.
        aiController = new MahjongAi(this);
        aiController.init(null);
    }

    /**
     * Sizes every per-seat structure from playerCount, fixed at 2, then calls clearTurnState.
     * Worked through: stageNo -1 becomes 0, and since lastHuSeat -2 differs from dealerSeat -1 the
     * dealer becomes (-1 + 1) % 2 = 0.
     */
    protected final void initRound() {
        this.noFanAllowed = true;
        this.fanValues = FAN_VALUES;
        this.fanNames = this.getFanNames();
        this.paoSeat = -1;
        this.dealerSeat = -1;
        this.whoseTurn = -1;
        this.stageNo = -1;
        this.playerCount = 2;
        this.pendingMessages = new String[this.playerCount];
        // With two players this gives a single responder slot, index 0, which is where every claim
        // handler clamps its slot.
        this.responsePriority = new int[this.playerCount - 1];
        this.responseDeadline = new long[this.playerCount - 1];
        this.robbingKongFlags = new boolean[this.playerCount];
        this.selfDrawnFlags = new boolean[this.playerCount];
        this.pendingCards = new Tile[this.playerCount];
        this.hands = new Vector[this.playerCount];

        int p;
        for(p = 0; p < this.playerCount; ++p) {
            this.hands[p] = new Vector();
        }

        this.handMelds = new Vector[this.playerCount];

        for(p = 0; p < this.handMelds.length; ++p) {
            this.handMelds[p] = new Vector();
        }

        // Must be created before clearTurnState, which writes into rules.recentActions.
        this.rules = new HandEvaluator(this);
        this.turnDiscards = new Vector[this.playerCount];

        for(p = 0; p < this.playerCount; ++p) {
            this.turnDiscards[p] = new Vector();
        }

        this.clearTurnState();
    }

    /**
     * Empties hands, melds, discards, the wall and every claim slot, then moves to the next stage.
     * The dealer passes to the next seat unless the dealer won: dealer 0 with lastHuSeat 1 becomes
     * dealer 1, while lastHuSeat 0 keeps dealer 0.
     */
    protected final void clearTurnState() {
        int p;
        for(p = 0; p < this.playerCount; ++p) {
            // Both history entries are reset to -1, the code for no action, so chain checks in the
            // rules start fresh each round.
            for(int j = 0; j < 2; ++j) {
                this.rules.recentActions[p][j] = -1;
            }

            this.drawnFlags[p] = false;
            this.actionFlags[p] = false;
            this.reportFlags[p] = false;
            this.tingFlags[p] = false;
            this.lastReports[p] = "";
        }

        this.huCards.removeAllElements();
        this.counters[0] = 0;
        this.counters[1] = 0;
        this.counters[2] = 0;
        this.counters[3] = 0;

        for(p = 0; p < this.handMelds.length; ++p) {
            this.handMelds[p].removeAllElements();
        }

        for(p = 0; p < this.hands.length; ++p) {
            this.hands[p].removeAllElements();
        }

        for(p = 0; p < this.turnDiscards.length; ++p) {
            this.turnDiscards[p].removeAllElements();
        }

        this.discards.removeAllElements();
        this.lastCard = null;

        for(p = 0; p < this.pendingMessages.length; ++p) {
            this.pendingMessages[p] = "";
        }

        p = 0;

        while(p < this.responsePriority.length) {
            // NO_PRIORITY here makes nextResponder return -1 until a new window fills the slot.
            this.responsePriority[p] = NO_PRIORITY;
            this.responseDeadline[p] = -1L;
            ++p;
        }

        // The wall is emptied here and refilled only by shuffleWall in startDeal.
        this.wall.removeAllElements();
        this.lastActorSeat = -1;
        ++this.stageNo;
        if (this.lastHuSeat != this.dealerSeat) {
            this.dealerSeat = (this.dealerSeat + 1) % this.playerCount;
        }

    }

    // Position of a seat relative to the dealer.
    public final int relativeSeat(int seat) {
        // With two players and dealer 0, seat 0 gives 0 and seat 1, the dealer's next seat, gives
        // 2 because playerCount is not 4.
        if (seat == this.dealerSeat) {
            return 0;
        } else if (seat == this.nextSeat(this.dealerSeat)) {
            return this.playerCount == 4 ? 1 : 2;
        } else if (seat == this.dealerSeat || seat % 2 != this.dealerSeat % 2) {
            return this.dealerSeat == this.nextSeat(seat) ? 3 : 0;
        } else {
            return 2;
        }
    }

    /**
     * Returns one key per distinct tile: suits 0 to 2 with ranks 0 to 8, suit 3 with ranks 0 to 3
     * and suit 4 with ranks 0 to 2, 34 keys in all such as "08", "33" or "42"; canTing tries each
     * as a waiting tile.
     */
    private final Vector buildTileList() {
        Vector tiles;
        (tiles = new Vector()).removeAllElements();

        int suit;
        int rank;
        for(suit = 0; suit < 3; ++suit) {
            for(rank = 0; rank < 9; ++rank) {
                tiles.addElement((new StringBuffer(String.valueOf(suit))).append(String.valueOf(rank)).toString());
            }
        }

        for(suit = 3; suit <= 3; ++suit) {
            for(rank = 0; rank < 4; ++rank) {
                tiles.addElement((new StringBuffer(String.valueOf(suit))).append(String.valueOf(rank)).toString());
            }
        }

        for(suit = 4; suit <= 4; ++suit) {
            for(rank = 0; rank < 3; ++rank) {
                tiles.addElement((new StringBuffer(String.valueOf(suit))).append(String.valueOf(rank)).toString());
            }
        }

        return tiles;
    }

    /**
     * Adds four copies of each of the 34 keys, 136 tiles, then swaps every position with a random
     * one.
     */
    private final void shuffleWall() {
        this.wall.removeAllElements();

        int suit;
        int rank;
        int copy;
        String tile;
        for(suit = 0; suit < 3; ++suit) {
            for(rank = 0; rank < 9; ++rank) {
                for(copy = 0; copy < 4; ++copy) {
                    tile = (new StringBuffer(String.valueOf(suit))).append(String.valueOf(rank)).toString();
                    this.wall.addElement(tile);
                }
            }
        }

        for(suit = 3; suit <= 3; ++suit) {
            for(rank = 0; rank < 4; ++rank) {
                for(copy = 0; copy < 4; ++copy) {
                    tile = (new StringBuffer(String.valueOf(suit))).append(String.valueOf(rank)).toString();
                    this.wall.addElement(tile);
                }
            }
        }

        for(suit = 4; suit <= 4; ++suit) {
            for(rank = 0; rank < 3; ++rank) {
                for(copy = 0; copy < 4; ++copy) {
                    tile = (new StringBuffer(String.valueOf(suit))).append(String.valueOf(rank)).toString();
                    this.wall.addElement(tile);
                }
            }
        }

        Random random = new Random();

        for(int position = 0; position < this.wall.size(); ++position) {
            // The modulus 136 equals the number of tiles added above, so changing the tile set
            // means changing this constant too.
            int other = Math.abs(random.nextInt()) % 136;
            String held = (String)this.wall.elementAt(position);
            this.wall.setElementAt(this.wall.elementAt(other), position);
            this.wall.setElementAt(held, other);
        }

    }

    /**
     * Wraps to seat 0 after the last seat; with two players 0 goes to 1 and 1 goes to 0.
     */
    private final int nextSeat(int seat) {
        return seat == this.playerCount - 1 ? 0 : seat + 1;
    }

    /**
     * Ends the round as a draw: whoseTurn becomes -1 and the room gets one 521 message with a zero
     * change and the current total per seat, for example 521&addsub0=0&ts0=... for seat 0.
     */
    final void sendDrawnGame() {
        this.whoseTurn = -1;
        StringBuffer buffer = new StringBuffer();
        buffer.append(521);

        for(int seat = 0; seat < this.playerCount; ++seat) {
            Player player = this.room.getPlayer(seat);
            buffer.append("&addsub");
            buffer.append(seat);
            buffer.append("=");
            buffer.append(0);
            buffer.append("&ts");
            buffer.append(seat);
            buffer.append("=");
            buffer.append(player.score);
        }

        this.room.sendMessage(buffer.toString());
    }

    /**
     * Typeid "0" melds four equal tiles from the sender's hand and gives the sender a replacement
     * draw at once. Any other typeid declares an added kong: the tile is shown as a temporary
     * discard, a claim window opens so others may rob it, and advanceTurn in phase 1 finishes the
     * kong when the opponent passes.
     */
    private final void onKong(Player player, QueryString query) {
        int seat = this.room.getSeat(player);
        String card = query.getParam("card");
        String typeId;
        if ((typeId = query.getParam("typeid")).equals("0")) {
            Clock.now();
            this.whoseTurn = seat;
            // A sender not found in the room has seat -1; the round is ended as a draw before the
            // seat is used as an index.
            if (seat == -1) {
                this.sendDrawnGame();
                System.err.println("Mj.CurwhosTurn=-1");
            }

            Tile tile = new Tile(card);
            Vector groupTiles;
            (groupTiles = new Vector()).addElement(tile);
            groupTiles.addElement(tile);
            groupTiles.addElement(tile);
            groupTiles.addElement(tile);
            TileHand meld = new TileHand(groupTiles);
            this.handMelds[seat].addElement(meld);
            meld.marker = 0;
            // Each removeElement call drops one matching tile, so four calls take all four copies
            // out of the hand.
            this.hands[seat].removeElement(tile);
            this.hands[seat].removeElement(tile);
            this.hands[seat].removeElement(tile);
            this.hands[seat].removeElement(tile);
            // The meld is already recorded when the wall is empty, so the kong stands and the
            // round ends as a draw without a replacement tile.
            if (this.wall.size() == 0) {
                this.sendDrawnGame();
                return;
            }

            for(int target = 0; target < this.playerCount; ++target) {
                StringBuffer buffer;
                (buffer = new StringBuffer()).append(517);
                buffer.append("&idx=");
                buffer.append(seat);
                buffer.append("&card=");
                buffer.append(card);
                buffer.append("&typeid=");
                buffer.append(typeId);
                if (target == seat) {
                    // The previous action slides into slot 0 and 0, the kong code, becomes the
                    // latest action for this seat.
                    this.rules.recentActions[seat][0] = this.rules.recentActions[seat][1];
                    this.rules.recentActions[seat][1] = 0;
                    // vcard is the hand size before the replacement tile is added.
                    buffer.append((new StringBuffer("&vcard=")).append(this.hands[target].size()).toString());
                    buffer.append("&new=");
                    String drawn = (String)this.wall.elementAt(0);
                    buffer.append(drawn);
                    // The drawn tile goes into the hand before checkHu, because with selfDrawn
                    // true checkHu does not add the card a second time.
                    TileHand.insertTileSorted(this.hands[target], new Tile(drawn));
                    if (this.checkHu(target, false, new Tile(drawn), true)) {
                        buffer.append("&can_i_hu=1");
                        this.paoSeat = -1;
                    }

                    // The tile is taken off the wall only after it was shown and tested, so index
                    // 0 stays the same tile throughout this block.
                    this.wall.removeElementAt(0);
                }

                this.room.getPlayer(target).addMessage(buffer.toString());
            }

        } else {
            this.pendingMessages[seat] = query.getQuery();
            // Opens the claim window that dispatchMessage needs; each slot gets a fresh 30-second
            // deadline.
            this.busy = 1;

            for(int slot = 0; slot < this.responsePriority.length; ++slot) {
                this.responsePriority[slot] = NO_PRIORITY;
                this.responseDeadline[slot] = Clock.now() + 30000L;
            }

            Clock.now();
            this.whoseTurn = seat;
            if (seat == -1) {
                this.sendDrawnGame();
                System.err.println("Mj.CurwhosTurn=-1.2");
            }

            // Phase 1 tells advanceTurn that the next pass completes the added kong instead of
            // giving the next seat a draw.
            this.roundPhase = 1;
            this.lastActorSeat = seat;
            this.addedKongCard = card;
            this.lastCard = new Tile(card);
            // The added tile is recorded as a discard so a robbing claim can take it; advanceTurn
            // removes these two entries again when the kong goes through.
            this.discards.addElement(this.lastCard);
            this.turnDiscards[seat].addElement(this.lastCard);
            this.lastDiscardSeat = seat;

            for(int target = 0; target < this.playerCount; ++target) {
                if (target != seat) {
                    StringBuffer buffer;
                    (buffer = new StringBuffer()).append(520);
                    buffer.append("&idx=");
                    buffer.append(this.lastActorSeat);
                    buffer.append("&card=");
                    buffer.append(card);
                    // robbingKong is true here, so the rules can score the win as robbing a kong.
                    if (this.checkHu(target, true, new Tile(card), false)) {
                        buffer.append("&can_i_hu=1");
                    }

                    this.room.getPlayer(target).addMessage(buffer.toString());
                }
            }
        }

    }

    // Walks the hand, the melds and the wall without keeping any result.
    private final void checkHand(int seat) {
        // onCardSwap calls this before and after it edits the wall and the hand; the loops only
        // read elements and build Tiles.
        Vector handTiles = TileHand.copyTiles(this.hands[seat]);
        Vector meldTiles = TileHand.copyTiles(this.handMelds[seat]);

        int index;
        for(index = 0; index < handTiles.size(); ++index) {
            handTiles.elementAt(index);
        }

        for(index = 0; index < meldTiles.size(); ++index) {
            meldTiles.elementAt(index);
        }

        for(index = 0; index < this.wall.size(); ++index) {
            String card = (String)this.wall.elementAt(index);
            new Tile(card);
        }

    }

    /**
     * Returns true when adding any single one of the 34 distinct tiles lets tryWin accept the
     * hand, and sets tingFlags for that seat; the search stops at the first tile that works.
     */
    final boolean canTing(int seat) {
        boolean found = false;
        Vector handTiles = TileHand.copyTiles(this.hands[seat]);
        Vector meldTiles = TileHand.copyTiles(this.handMelds[seat]);
        // The candidate list has one key per distinct tile, so a tile the hand already holds four
        // of is still tried.
        Vector candidates = this.buildTileList();

        for(int index = 0; index < candidates.size(); ++index) {
            Tile tile = new Tile((String)candidates.elementAt(index));
            TileHand.insertTileSorted(handTiles, tile);
            // The last argument is false here while checkHu passes true; the rules receive that
            // flag to tell a waiting test from a real win.
            if (this.rules.tryWin(seat, handTiles, meldTiles, true, false, tile, false)) {
                found = true;
                this.tingFlags[seat] = true;
                break;
            }

            // The tried tile is removed again only after a failure; on success the loop ends and
            // the working vector is dropped.
            handTiles.removeElement(tile);
        }

        return found;
    }

    /**
     * Stores its arguments for settleRound, then asks tryWin whether the seat's hand plus card
     * wins. A discard or robbed tile is added to the working hand here, while a self-drawn tile
     * must already be in the hand, so inHand equals selfDrawn.
     */
    final boolean checkHu(int seat, boolean robbingKong, Tile card, boolean selfDrawn) {
        this.robbingKongFlags[seat] = robbingKong;
        this.pendingCards[seat] = card;
        this.selfDrawnFlags[seat] = selfDrawn;
        boolean canWin = false;
        Vector handTiles = TileHand.copyTiles(this.hands[seat]);
        Vector meldTiles = TileHand.copyTiles(this.handMelds[seat]);
        if (!selfDrawn) {
            TileHand.insertTileSorted(handTiles, card);
        }

        boolean inHand = true;
        if (!selfDrawn) {
            inHand = false;
        }

        // tryWin also leaves its result in rules (tiles, resultCount, context.results), which
        // settleRound reads right after calling this method.
        if (this.rules.tryWin(seat, handTiles, meldTiles, inHand, robbingKong, card, true)) {
            canWin = true;
        }

        handTiles.removeAllElements();
        meldTiles.removeAllElements();
        return canWin;
    }

    /**
     * Takes the discarded tile out of the sender's hand, records it, and tells every seat. For
     * each opponent it checks a win on the tile, else a waiting hand, and when the opponent can
     * neither win nor form a chi, peng or kong with the tile, it draws for the next seat at once
     * instead of waiting for a pass.
     */
    private final void onDiscard(Player player, QueryString query) {
        int seat = this.room.getSeat(player);
        this.roundPhase = 0;

        // Every slot gets a new 30-second answer deadline measured from now.
        for(int slot = 0; slot < this.responsePriority.length; ++slot) {
            this.responsePriority[slot] = NO_PRIORITY;
            this.responseDeadline[slot] = Clock.now() + 30000L;
        }

        this.lastActorSeat = seat;
        Clock.now();
        // whoseTurn already points at the next seat here, so with two players a win claim on this
        // discard matches whoseTurn in onHuAction and is settled directly.
        this.whoseTurn = this.nextSeat(this.lastActorSeat);
        if (this.lastActorSeat == -1) {
            this.sendDrawnGame();
            System.err.println("Mj.CurwhosTurn=-1.3");
        }

        String card = query.getParam("card");
        this.lastCard = new Tile(card);
        this.hands[this.lastActorSeat].removeElement(this.lastCard);
        this.discards.addElement(this.lastCard);
        this.turnDiscards[seat].addElement(this.lastCard);
        this.lastDiscardSeat = seat;
        // Cleared before the loop so it stays -1 unless some opponent can win on this tile.
        this.paoSeat = -1;

        for(int target = 0; target < this.playerCount; ++target) {
            StringBuffer buffer;
            (buffer = new StringBuffer()).append(513);
            buffer.append("&idx=");
            buffer.append(this.lastActorSeat);
            buffer.append("&card=");
            buffer.append(card);
            if (target != this.lastActorSeat) {
                if (this.checkHu(target, false, this.lastCard, false)) {
                    buffer.append("&can_i_hu=1");
                    // The discarder is recorded as the seat that pays if this opponent wins on the
                    // tile.
                    this.paoSeat = this.lastActorSeat;
                } else if (this.tingFlags[target] || this.canTing(target)) {
                    buffer.append("&ting=1");
                }

                this.room.getPlayer(target).addMessage(buffer.toString());
                // The chow types 0, 1 and 2 match the typeidx cases in onChiMeld, where the
                // claimed tile is the low, middle or high tile of the run. Example: discard "05"
                // with "06" and "07" in hand makes type 0 possible, so no automatic draw happens.
                if (this.paoSeat == -1 && !TileHand.canFormChow(this.hands[target], this.lastCard, 0) && !TileHand.canFormChow(this.hands[target], this.lastCard, 1) && !TileHand.canFormChow(this.hands[target], this.lastCard, 2) && !TileHand.hasTwoCopies(this.hands[target], target, this.lastCard) && !TileHand.hasThreeCopies(this.hands[target], target, this.lastCard)) {
                    this.advanceTurn();
                }
            }
        }

        // Set last, so a claim window is open even when advanceTurn already ran; advanceTurn then
        // ignores a later pass because roundPhase is -1.
        this.busy = 1;
    }

    // Seat with the highest pending claim once every responder has answered or timed out, else -1.
    private final int nextResponder() {
        // Slot k belongs to seat lastActorSeat + k + 1. An expired slot is set to NO_PRIORITY; a
        // slot still in time and unanswered makes this return -1 so the caller keeps waiting.
        // Otherwise the highest priority wins: with lastActorSeat 0 and slot 0 holding
        // PRIORITY_PENG, highest is 2 and seat 1 is returned.
        int highest = 0;
        int seat = 0;

        int slot;
        for(slot = 0; slot < this.responsePriority.length; ++slot) {
            // Answered slots have deadline -1, so only unanswered slots can expire here.
            if (this.responseDeadline[slot] > 0L && this.responseDeadline[slot] < Clock.now()) {
                this.responsePriority[slot] = NO_PRIORITY;
                seat = -1;
                if (slot == 0) {
                    seat = (this.lastActorSeat + 1) % this.playerCount;
                }

                if (slot == 1) {
                    seat = (this.lastActorSeat + 2) % this.playerCount;
                }

                if (slot == 2) {
                    seat = (this.lastActorSeat + 3) % this.playerCount;
                }

                if (seat < 0) {
                    break;
                }

                Player player;
                if ((player = this.room.getPlayer(seat)) == null) {
                    return -1;
                }
            } else if (this.responsePriority[slot] == NO_PRIORITY) {
                return -1;
            }
        }

        // highest starts at 0, so slots left at NO_PRIORITY never match it; when every slot has
        // expired the method returns -1.
        for(slot = 0; slot < this.responsePriority.length; ++slot) {
            if (highest < this.responsePriority[slot]) {
                highest = this.responsePriority[slot];
            }
        }

        for(slot = 0; slot < this.responsePriority.length; ++slot) {
            if (highest == this.responsePriority[slot]) {
                if (slot == 0) {
                    return (this.lastActorSeat + 1) % this.playerCount;
                }

                if (slot == 1) {
                    return (this.lastActorSeat + 2) % this.playerCount;
                }

                if (slot == 2) {
                    return (this.lastActorSeat + 3) % this.playerCount;
                }
            }
        }

        return -1;
    }

    /**
     * Records a pass for the sender's slot and dispatches the best claim once all slots are
     * settled. If the pass itself is chosen, its stored 514 message reaches advanceTurn, which
     * draws for the next seat or finishes an added kong.
     */
    private final void onPassAction(Player player, QueryString query) {
        this.paoSeat = -1;
        int seat;
        // A sender without a seat is ignored before any state changes.
        if ((seat = this.room.getSeat(player)) < 0) {
            return;
        }

        this.pendingMessages[seat] = query.getQuery();
        this.rules.recentActions[seat][0] = this.rules.recentActions[seat][1];
        this.rules.recentActions[seat][1] = 3;
        int slot = 0;
        // The slot is the sender's distance after lastActorSeat minus one: next seat 0, same
        // parity 1, seat just before 2. With two players and lastActorSeat 0, seat 1 gets slot 0.
        if (seat == this.nextSeat(this.lastActorSeat)) {
            slot = 0;
        } else if (seat % 2 == this.lastActorSeat % 2) {
            slot = 1;
        } else if (this.lastActorSeat == this.nextSeat(seat)) {
            slot = 2;
        }

        // Clamped so the index stays inside responsePriority, which has playerCount - 1 entries;
        // with two players every claim lands in slot 0.
        if (slot > this.playerCount - 2) {
            slot = this.playerCount - 2;
        }

        this.responsePriority[slot] = PRIORITY_PASS;
        this.responseDeadline[slot] = -1L;
        int responder;
        if ((responder = this.nextResponder()) == -1) {
            return;
        } else {
            this.dispatchAction(responder);
        }
    }

    /**
     * A win by the seat whose turn it is settles immediately; any other seat's win enters the
     * claim slots with the top priority. lastHuSeat is stored first so clearTurnState keeps the
     * dealer when the dealer wins.
     */
    private final void onHuAction(Player player, QueryString query) {
        int seat = this.room.getSeat(player);
        this.lastHuSeat = seat;
        if (seat == this.whoseTurn) {
            this.settleRound(seat, player, query);
        } else {
            this.pendingMessages[seat] = query.getQuery();
            int slot = 0;
            if (seat == this.nextSeat(this.lastActorSeat)) {
                slot = 0;
            } else if (seat % 2 == this.lastActorSeat % 2) {
                slot = 1;
            } else if (this.lastActorSeat == this.nextSeat(seat)) {
                slot = 2;
            }

            if (slot > this.playerCount - 2) {
                slot = this.playerCount - 2;
            }

            this.responsePriority[slot] = PRIORITY_HU;
            this.responseDeadline[slot] = -1L;
            int responder;
            if ((responder = this.nextResponder()) == -1) {
                return;
            } else {
                this.dispatchAction(responder);
            }
        }
    }

    /**
     * Queues a kong claim on the latest discard at PRIORITY_GANG; onGangMeld applies it if it is
     * chosen.
     */
    private final void onGangAction(Player player, QueryString query) {
        int seat = this.room.getSeat(player);
        this.pendingMessages[seat] = query.getQuery();
        this.rules.recentActions[seat][0] = this.rules.recentActions[seat][1];
        this.rules.recentActions[seat][1] = 0;
        int slot = 0;
        if (seat == this.nextSeat(this.lastActorSeat)) {
            slot = 0;
        } else if (seat % 2 == this.lastActorSeat % 2) {
            slot = 1;
        } else if (this.lastActorSeat == this.nextSeat(seat)) {
            slot = 2;
        }

        if (slot > this.playerCount - 2) {
            slot = this.playerCount - 2;
        }

        this.responsePriority[slot] = PRIORITY_GANG;
        this.responseDeadline[slot] = -1L;
        int responder;
        if ((responder = this.nextResponder()) == -1) {
            return;
        } else {
            this.dispatchAction(responder);
        }
    }

    /**
     * Queues a peng claim at PRIORITY_PENG; the history code 1 is written here and again by
     * onPengMeld.
     */
    private final void onPengAction(Player player, QueryString query) {
        int seat = this.room.getSeat(player);
        this.pendingMessages[seat] = query.getQuery();
        this.rules.recentActions[seat][0] = this.rules.recentActions[seat][1];
        this.rules.recentActions[seat][1] = 1;
        int slot = 0;
        if (seat == this.nextSeat(this.lastActorSeat)) {
            slot = 0;
        } else if (seat % 2 == this.lastActorSeat % 2) {
            slot = 1;
        } else if (this.lastActorSeat == this.nextSeat(seat)) {
            slot = 2;
        }

        if (slot > this.playerCount - 2) {
            slot = this.playerCount - 2;
        }

        this.responsePriority[slot] = PRIORITY_PENG;
        this.responseDeadline[slot] = -1L;
        int responder;
        if ((responder = this.nextResponder()) == -1) {
            return;
        } else {
            this.dispatchAction(responder);
        }
    }

    /**
     * Queues a chi claim at PRIORITY_CHI, the lowest claim, so any peng, kong or win in another
     * slot beats it.
     */
    private final void onChiAction(Player player, QueryString query) {
        int seat = this.room.getSeat(player);
        this.pendingMessages[seat] = query.getQuery();
        this.rules.recentActions[seat][0] = this.rules.recentActions[seat][1];
        this.rules.recentActions[seat][1] = -2;
        int slot = 0;
        if (seat == this.nextSeat(this.lastActorSeat)) {
            slot = 0;
        } else if (seat % 2 == this.lastActorSeat % 2) {
            slot = 1;
        } else if (this.lastActorSeat == this.nextSeat(seat)) {
            slot = 2;
        }

        if (slot > this.playerCount - 2) {
            slot = this.playerCount - 2;
        }

        this.responsePriority[slot] = PRIORITY_CHI;
        this.responseDeadline[slot] = -1L;
        int responder;
        if ((responder = this.nextResponder()) == -1) {
            return;
        } else {
            this.dispatchAction(responder);
        }
    }

    /**
     * The stored message is blanked before dispatch so the same claim cannot be replayed.
     */
    private final void dispatchAction(int seat) {
        QueryString message = new QueryString(this.pendingMessages[seat]);
        this.pendingMessages[seat] = "";
        this.dispatchMessage(message, seat);
    }

    /**
     * Routes a replayed claim by the number at the head of its text. 517 is not handled here:
     * after an added kong the opponent answers with 514, which advanceTurn treats as finishing the
     * kong, or with 519 to rob it.
     */
    private final void dispatchMessage(QueryString message, int seat) {
        if (this.busy != 0) {
            this.busy = 0;
            int type = message.getLeadingInt();
            Player player = this.room.getPlayer(seat);
            switch(type) {
            case 515:
                this.onPengMeld(player, message);
                return;
            case 516:
                this.onChiMeld(player, message);
                return;
            case 514:
                this.advanceTurn();
                break;
            case 518:
                this.onGangMeld(player, message);
                return;
            case 519:
                this.onHuClaim(player, message);
                return;
            default:
                break;
            }

        }
    }

    /**
     * Rebuilds the winner's evaluation from the stored checkHu arguments, removes fans implied by
     * higher ones, totals the points and moves scores, then sends one 519 result to the room.
     * Example: fans 21 and 74 found; fan 21 excludes 74, so only 21 remains and the total is 24.
     */
    final void settleRound(int winnerSeat, Player player, QueryString query) {
        this.checkHu(winnerSeat, this.robbingKongFlags[winnerSeat], this.pendingCards[winnerSeat], this.selfDrawnFlags[winnerSeat]);
        int cardCount = this.rules.tiles.size();
        String huCardsText = "";

        int index;
        for(index = 0; index < this.rules.tiles.size(); ++index) {
            Tile tile = (Tile)this.rules.tiles.elementAt(index);
            // Every tile of the winning hand is joined as key followed by ";", giving text such as
            // "00;00;01;".
            huCardsText = (new StringBuffer(String.valueOf(huCardsText))).append(tile.key).append(";").toString();
        }

        int[] okFans = new int[this.fanValues.length];
        int[] foundFans = new int[this.fanValues.length];
        int resultCount = this.rules.resultCount;

        int fan;
        for(fan = 0; fan < this.rules.resultCount; ++fan) {
            foundFans[fan] = this.rules.context.results[fan];
        }

        // Drop fans that are already covered by a higher fan in the result.
        int other;
        // An entry already set to -1 still gets looked up, but getSubsumedFans(-1) falls to the
        // default case and returns null, so it removes nothing.
        int excludedIndex;
        for(fan = 0; fan < resultCount; ++fan) {
            int[] excluded;
            if ((excluded = this.getSubsumedFans(foundFans[fan])) != null) {
                excludedIndex = 0;

                while(true) {
                    if (excludedIndex >= excluded.length) {
                        break;
                    }

                    for(other = 0; other < resultCount; ++other) {
                        if (foundFans[other] == excluded[excludedIndex]) {
                            foundFans[other] = -1;
                        }
                    }

                    ++excludedIndex;
                }
            }
        }

        int okFanCount = 0;

        // Survivors are packed to the front of okFans in their original order; okFanCount is how
        // many there are.
        for(fan = 0; fan < resultCount; ++fan) {
            if (foundFans[fan] != -1) {
                okFans[okFanCount] = foundFans[fan];
                ++okFanCount;
            }
        }

        int totalFan = 0;
        StringBuffer fanText = new StringBuffer();
        // A win with no surviving fan scores 1 under the first result label instead of 0.
        if (this.noFanAllowed && okFanCount == 0) {
            okFanCount = 1;
            totalFan = 1;
            fanText.append(MahjongText.getResultLabel(0));
            fanText.append("(");
            fanText.append(1);
            fanText.append(");");
        } else {
            for(fan = 0; fan < okFanCount; ++fan) {
                totalFan += this.fanValues[okFans[fan]];
                fanText.append(this.fanNames[okFans[fan]]);
                fanText.append("(");
                fanText.append(this.fanValues[okFans[fan]]);
                fanText.append(");");
            }
        }

        String fanString = fanText.toString();

        Player seatPlayer;
        for(index = 0; index < this.playerCount; ++index) {
            seatPlayer = this.room.getPlayer(index);
            seatPlayer.lastDelta = 0;
        }

        String huInfo = "";
        String winnerInfo;
        // Self-draw or no payer: the winner gains totalFan * 10 from each other seat. With total
        // 24 and two players the winner gets +240 and the other seat -240.
        if (this.paoSeat == -1) {
            for(index = 0; index < this.playerCount; ++index) {
                seatPlayer = this.room.getPlayer(index);
                if (index == winnerSeat) {
                    huInfo = (new StringBuffer(String.valueOf(seatPlayer.name))).append(MahjongText.getResultLabel(1)).toString();
                    seatPlayer.addScore(totalFan * 10 * (this.playerCount - 1));
                } else {
                    seatPlayer.addScore(-1 * totalFan * 10);
                }
            }
        } else {
            // Win on a discard or robbed kong: only paoSeat pays, totalFan * 10, and the winner
            // gains the same amount.
            seatPlayer = this.room.getPlayer(winnerSeat);
            seatPlayer.addScore(totalFan * 10);
            winnerInfo = (new StringBuffer(String.valueOf(seatPlayer.name))).append(MahjongText.getResultLabel(2)).toString();
            Player loser = this.room.getPlayer(this.paoSeat);
            huInfo = (new StringBuffer(String.valueOf(loser.name))).append(MahjongText.getResultLabel(3)).append(winnerInfo).toString();
            loser.addScore(-1 * totalFan * 10);
        }

        StringBuffer message;
        (message = new StringBuffer()).append(519);
        message.append("&idx=");
        message.append(winnerSeat);
        message.append("&idxs=");
        // idxs carries the seat field of the Player passed in, while idx carries the winner seat
        // given by the caller.
        message.append(player.seat);
        message.append("&hucards=");
        message.append(huCardsText);
        message.append("&cardcount=");
        message.append(cardCount);
        message.append("&totalfan=");
        message.append(totalFan);
        message.append("&okfancount=");
        message.append(okFanCount);
        message.append("&fanstr=");
        message.append(fanString);
        message.append("&paosite=");
        message.append(this.paoSeat);
        message.append((new StringBuffer("&huinfo=")).append(huInfo).toString());

        // For every seat the message carries addsub, the lastDelta set during scoring, and ts, the
        // seat's score.
        for(int seat = 0; seat < this.playerCount; ++seat) {
            Player scored = this.room.getPlayer(seat);
            message.append("&addsub");
            message.append(seat);
            message.append("=");
            message.append(scored.lastDelta);
            message.append("&ts");
            message.append(seat);
            message.append("=");
            message.append(scored.score);
            message.append("&addsub");
            message.append(seat);
            message.append("=");
            message.append(scored.lastDelta);
            message.append("&ts");
            message.append(seat);
            message.append("=");
            message.append(scored.score);
        }

        this.room.sendMessage(message.toString());
    }

    /**
     * Applies a win chosen from the claim slots: the claimant becomes the acting seat and the
     * round is settled.
     */
    private final void onHuClaim(Player player, QueryString query) {
        int seat = this.room.getSeat(player);
        Clock.now();
        this.whoseTurn = seat;
        if (seat == -1) {
            this.sendDrawnGame();
            System.err.println("Mj.CurwhosTurn=-1.4");
        }

        this.settleRound(seat, player, query);
    }

    /**
     * Applies a kong on the latest discard: the tile leaves both discard lists, joins three copies
     * from the hand in a four-tile meld with marker 1, and the claimant takes a replacement tile
     * from the wall unless the wall is empty.
     */
    private final void onGangMeld(Player player, QueryString query) {
        int seat = this.room.getSeat(player);
        Clock.now();
        this.whoseTurn = seat;
        if (seat == -1) {
            this.sendDrawnGame();
            System.err.println("Mj.CurwhosTurn=-1.5");
        }

        String card = query.getParam("card");
        Tile tile = new Tile(card);
        // The last element is the claimed tile because no other discard can be recorded while the
        // claim window is open.
        this.discards.removeElementAt(this.discards.size() - 1);
        this.turnDiscards[this.lastDiscardSeat].removeElementAt(this.turnDiscards[this.lastDiscardSeat].size() - 1);
        Vector groupTiles;
        (groupTiles = new Vector()).addElement(tile);
        groupTiles.addElement(tile);
        groupTiles.addElement(tile);
        groupTiles.addElement(tile);
        TileHand meld = new TileHand(groupTiles);
        this.handMelds[seat].addElement(meld);
        meld.marker = 1;
        // Three removals, because the fourth tile of the kong is the claimed discard.
        this.hands[seat].removeElement(tile);
        this.hands[seat].removeElement(tile);
        this.hands[seat].removeElement(tile);
        this.rules.recentActions[seat][0] = this.rules.recentActions[seat][1];
        this.rules.recentActions[seat][1] = 0;
        if (this.wall.size() == 0) {
            this.sendDrawnGame();
        } else {
            for(int target = 0; target < this.playerCount; ++target) {
                StringBuffer buffer;
                (buffer = new StringBuffer()).append(518);
                buffer.append("&idx=");
                buffer.append(seat);
                buffer.append("&idxs=");
                buffer.append(player.seat);
                buffer.append("&card=");
                buffer.append(card);
                // whoseTurn equals seat here, so only the claimant receives and draws the
                // replacement tile.
                if (target == this.whoseTurn) {
                    buffer.append((new StringBuffer("&vcard=")).append(this.hands[target].size()).toString());
                    buffer.append("&new=");
                    String drawn = (String)this.wall.elementAt(0);
                    buffer.append(drawn);
                    TileHand.insertTileSorted(this.hands[target], new Tile(drawn));
                    if (this.checkHu(target, false, new Tile(drawn), true)) {
                        buffer.append("&can_i_hu=1");
                        this.paoSeat = -1;
                    }

                    this.wall.removeElementAt(0);
                }

                this.room.getPlayer(target).addMessage(buffer.toString());
            }

        }
    }

    /**
     * Applies a peng on the latest discard: two matching tiles from the hand plus the claimed one
     * form the meld. No tile is drawn; the claimant is now whoseTurn and must discard next.
     */
    private final void onPengMeld(Player player, QueryString query) {
        int seat = this.room.getSeat(player);
        Clock.now();
        this.whoseTurn = seat;
        if (seat == -1) {
            this.sendDrawnGame();
            System.err.println("Mj.CurwhosTurn=-1.6");
        }

        String card = query.getParam("card");
        Tile tile = new Tile(card);
        this.discards.removeElementAt(this.discards.size() - 1);
        this.turnDiscards[this.lastDiscardSeat].removeElementAt(this.turnDiscards[this.lastDiscardSeat].size() - 1);
        Vector groupTiles;
        (groupTiles = new Vector()).addElement(tile);
        groupTiles.addElement(tile);
        groupTiles.addElement(tile);
        TileHand meld = new TileHand(groupTiles);
        this.handMelds[seat].addElement(meld);
        this.hands[seat].removeElement(tile);
        this.hands[seat].removeElement(tile);
        this.rules.recentActions[seat][0] = this.rules.recentActions[seat][1];
        this.rules.recentActions[seat][1] = 1;

        for(int target = 0; target < this.playerCount; ++target) {
            StringBuffer buffer;
            (buffer = new StringBuffer()).append(515);
            buffer.append("&idx=");
            buffer.append(seat);
            buffer.append("&idxs=");
            buffer.append(player.seat);
            buffer.append("&card=");
            buffer.append(card);
            this.room.getPlayer(target).addMessage(buffer.toString());
        }

    }

    /**
     * Applies a chi on the latest discard; typeidx puts the claimed tile first (0), middle (1) or
     * last (2) of the run, and only the two other tiles are taken from the hand.
     */
    private final void onChiMeld(Player player, QueryString query) {
        int seat = this.room.getSeat(player);
        Clock.now();
        this.whoseTurn = seat;
        if (seat == -1) {
            this.sendDrawnGame();
            System.err.println("Mj.CurwhosTurn=-1.7");
        }

        // Integer.parseInt throws NumberFormatException when typeidx is not a decimal integer,
        // before any state changes.
        int typeIndex = Integer.parseInt(query.getParam("typeidx"));
        String card = query.getParam("card");
        Tile tile = new Tile(card);
        this.discards.removeElementAt(this.discards.size() - 1);
        this.turnDiscards[this.lastDiscardSeat].removeElementAt(this.turnDiscards[this.lastDiscardSeat].size() - 1);
        Vector groupTiles = new Vector();
        Tile firstUsed = null;
        Tile secondUsed = null;
        switch(typeIndex) {
        // Type 0: the run is the claimed tile followed by next() and nextRank(2).
        case 0: {
            groupTiles.addElement(tile);
            firstUsed = tile.next();
            secondUsed = tile.nextRank(2);
            groupTiles.addElement(firstUsed);
            groupTiles.addElement(secondUsed);
            break;
        }
        // Type 1: the claimed tile sits between previous() and next().
        case 1: {
            firstUsed = tile.previous();
            secondUsed = tile.next();
            groupTiles.addElement(firstUsed);
            groupTiles.addElement(tile);
            groupTiles.addElement(secondUsed);
            break;
        }
        // Type 2: previousRank(2) and previous() come before the claimed tile.
        case 2: {
            firstUsed = tile.previousRank(2);
            groupTiles.addElement(firstUsed);
            secondUsed = tile.previous();
            groupTiles.addElement(secondUsed);
            groupTiles.addElement(tile);
            break;
        }
        }

        TileHand meld = new TileHand(groupTiles);
        this.handMelds[seat].addElement(meld);
        this.hands[seat].removeElement(firstUsed);
        this.hands[seat].removeElement(secondUsed);
        this.rules.recentActions[seat][0] = this.rules.recentActions[seat][1];
        this.rules.recentActions[seat][1] = -2;

        for(int target = 0; target < this.playerCount; ++target) {
            StringBuffer buffer;
            (buffer = new StringBuffer()).append(516);
            buffer.append("&idx=");
            buffer.append(seat);
            buffer.append("&idxs=");
            buffer.append(player.seat);
            buffer.append("&card=");
            buffer.append(card);
            buffer.append("&typeidx=");
            buffer.append(typeIndex);
            this.room.getPlayer(target).addMessage(buffer.toString());
        }

    }

    /**
     * Phase 0 gives the seat after lastActorSeat a draw from the wall. Phase 1 finishes an added
     * kong: the tile joins the matching peng meld, the temporary discard entries come off, and the
     * declarer draws a replacement. Both paths set the phase to -1 first, so only the first call
     * per window has any effect.
     */
    private final void advanceTurn() {
        if (this.roundPhase == 0) {
            this.roundPhase = -1;
            if (this.wall.size() == 0) {
                this.sendDrawnGame();
            } else {
                Clock.now();
                this.whoseTurn = this.nextSeat(this.lastActorSeat);
                if (this.lastActorSeat == -1) {
                    this.sendDrawnGame();
                    System.err.println("Mj.CurwhosTurn=-1.7");
                }

                for(int target = 0; target < this.playerCount; ++target) {
                    StringBuffer buffer;
                    (buffer = new StringBuffer()).append(514);
                    buffer.append("&idx=");
                    buffer.append(this.whoseTurn);
                    if (target == this.whoseTurn) {
                        // A plain draw overwrites the latest history entry with -1 and does not
                        // shift the older one.
                        this.rules.recentActions[target][1] = -1;
                        buffer.append((new StringBuffer("&vcard=")).append(this.hands[target].size()).toString());
                        buffer.append("&new=");
                        String drawn = (String)this.wall.elementAt(0);
                        buffer.append(drawn);
                        TileHand.insertTileSorted(this.hands[target], new Tile(drawn));
                        if (this.checkHu(target, false, new Tile(drawn), true)) {
                            buffer.append("&can_i_hu=1");
                            this.paoSeat = -1;
                        }

                        this.wall.removeElementAt(0);
                    }

                    this.room.getPlayer(target).addMessage(buffer.toString());
                }
            }
        } else if (this.roundPhase == 1) {
            this.roundPhase = -1;
            Tile tile = new Tile(this.addedKongCard);
            TileHand meld;
            (meld = TileHand.findGroupStartingWith(this.handMelds[this.lastActorSeat], tile)).addTile(tile);
            meld.marker = 1;
            // The size checks only allow removal when the lists hold entries; normally these are
            // the entries added by onKong.
            if (this.discards.size() > 0) {
                this.discards.removeElementAt(this.discards.size() - 1);
            }

            if (this.turnDiscards[this.lastDiscardSeat].size() > 0) {
                this.turnDiscards[this.lastDiscardSeat].removeElementAt(this.turnDiscards[this.lastDiscardSeat].size() - 1);
            }

            this.hands[this.lastActorSeat].removeElement(tile);
            this.rules.recentActions[this.lastActorSeat][0] = this.rules.recentActions[this.lastActorSeat][1];
            this.rules.recentActions[this.lastActorSeat][1] = 0;
            if (this.wall.size() == 0) {
                this.sendDrawnGame();
            } else {
                Clock.now();
                this.whoseTurn = this.lastActorSeat;

                for(int target = 0; target < this.playerCount; ++target) {
                    StringBuffer buffer;
                    (buffer = new StringBuffer()).append(517);
                    buffer.append("&idx=");
                    buffer.append(this.lastActorSeat);
                    buffer.append("&card=");
                    buffer.append(this.addedKongCard);
                    // typeid=1 tells clients this 517 is the completed added kong, unlike the
                    // typeid 0 kong from the hand.
                    buffer.append("&typeid=1");
                    if (target == this.lastActorSeat) {
                        buffer.append((new StringBuffer("&vcard=")).append(this.hands[target].size()).toString());
                        buffer.append("&new=");
                        String drawn = (String)this.wall.elementAt(0);
                        buffer.append(drawn);
                        TileHand.insertTileSorted(this.hands[target], new Tile(drawn));
                        if (this.checkHu(target, false, new Tile(drawn), true)) {
                            buffer.append("&can_i_hu=1");
                            this.paoSeat = -1;
                        }

                        this.wall.removeElementAt(0);
                    }

                    this.room.getPlayer(target).addMessage(buffer.toString());
                }

            }
        }
    }

    /**
     * Picks from the full shuffled wall, so every one of the 136 positions can be chosen.
     */
    private final void pickWildCard() {
        int size = this.wall.size();
        int index = Math.abs((new Random()).nextInt() % size);
        this.wildCard = (String)this.wall.elementAt(index);
    }

    /**
     * Shuffles, picks the wild tile, and deals from the front of the wall: 14 tiles to the dealer
     * and 13 to the other seat, so with two players 109 tiles remain. Each seat gets its own 12
     * message listing its tiles, and the dealer acts first. The returned string is always empty.
     */
    public final String startDeal() {
        String result = "";
        // The dealer is reset to seat 0 here regardless of the rotation clearTurnState applied.
        this.dealerSeat = 0;
        this.shuffleWall();
        this.pickWildCard();

        for(int seat = 0; seat < this.playerCount; ++seat) {
            StringBuffer buffer;
            (buffer = new StringBuffer()).append((new StringBuffer("12&myTurn=")).append(seat).toString());
            // The 30 matches the 30000 ms answer deadlines used for claim windows.
            buffer.append("&ChuPaiMaxDelay=30");
            buffer.append("&zhuang=");
            buffer.append(this.dealerSeat);
            buffer.append("&curstageno=");
            buffer.append(this.stageNo);
            buffer.append("&card=");
            int count = 13;
            if (seat == this.dealerSeat) {
                count = 14;
            }

            for(int dealt = 0; dealt < count; ++dealt) {
                String card = (String)this.wall.elementAt(0);
                buffer.append(card).append(";");
                TileHand.insertTileSorted(this.hands[seat], new Tile(card));
                this.wall.removeElementAt(0);
            }

            buffer.append((new StringBuffer("&fl=")).append(this.wildCard).toString());
            this.room.getPlayer(seat).addMessage(buffer.toString());
        }

        Clock.now();
        this.whoseTurn = this.dealerSeat;
        return result;
    }

    /**
     * Maps a fan index to the lower fans it already includes, or null when it implies none.
     * Example: index 0 (88 points) removes 58, 59, 37 and 46; index 21 (24 points) removes 74 (1
     * point). Indexes outside the listed cases, including -1, return null.
     */
    final int[] getExcludedFans(int fanIndex) {
        int[] excluded;
        switch(fanIndex) {
        case 0:
            excluded = new int[]{58, 59, 37, 46};
            return excluded;
        case 1:
            excluded = new int[]{57};
            return excluded;
        case 2:
            excluded = new int[]{47};
            return excluded;
        case 3:
            excluded = new int[]{21, 74};
            return excluded;
        case 4:
        default:
            return null;
        case 5:
            excluded = new int[]{21, 54, 74, 77};
            return excluded;
        case 6:
            excluded = new int[]{49, 54, 77};
            return excluded;
        case 7:
            excluded = new int[]{46, 63, 74};
            return excluded;
        case 8:
            excluded = new int[]{37};
            return excluded;
        case 9:
            excluded = new int[]{52, 57};
            return excluded;
        case 10:
            excluded = new int[]{46};
            return excluded;
        case 11:
            excluded = new int[]{60, 46};
            return excluded;
        case 12:
            excluded = new int[]{18, 21, 61, 67, 70, 74};
            return excluded;
        case 13:
            excluded = new int[]{22, 23, 62, 67};
            return excluded;
        case 14:
            excluded = new int[]{22, 23, 46};
            return excluded;
        case 15:
            excluded = new int[]{29, 70};
            return excluded;
        case 16:
            return null;
        case 17:
            excluded = new int[]{46, 53, 71};
            return excluded;
        case 18:
            excluded = new int[]{54, 60, 77};
            return excluded;
        case 19:
            excluded = new int[]{49, 54, 77};
            return excluded;
        case 20:
            excluded = new int[]{46, 66, 74};
            return excluded;
        case 21:
            excluded = new int[]{74};
            return excluded;
        case 22:
            excluded = new int[]{23};
            return excluded;
        case 23:
        case 37:
        case 38:
        case 41:
        case 42:
        case 46:
        case 47:
        case 48:
        case 49:
            return null;
        case 24:
            excluded = new int[]{35, 74};
            return excluded;
        case 25:
            excluded = new int[]{66, 74};
            return excluded;
        case 26:
            excluded = new int[]{36, 74};
            return excluded;
        case 27:
            excluded = new int[]{69};
            return excluded;
        case 28:
            excluded = new int[]{68, 70, 74, 61};
            return excluded;
        case 29:
        case 31:
        case 32:
        case 34:
            return null;
        case 30:
            excluded = new int[]{66};
            return excluded;
        case 33:
            excluded = new int[]{49, 54, 77};
            return excluded;
        case 35:
            excluded = new int[]{74};
            return excluded;
        case 36:
            excluded = new int[]{74};
            return excluded;
        case 39:
            excluded = new int[]{73};
            return excluded;
        case 40:
            excluded = new int[]{68};
            return excluded;
        case 43:
            excluded = new int[]{78};
            return excluded;
        case 44:
            excluded = new int[]{78};
            return excluded;
        case 45:
            excluded = new int[]{56};
            return excluded;
        case 50:
            excluded = new int[]{77};
            return excluded;
        }
    }

    /**
     * Chosen once in initRound, so changing the language flag later does not affect a running
     * round.
     */
    final String[] getFanNames() {
        return LoginScreen.simplifiedChinese ? FAN_NAMES_SIMPLIFIED : FAN_NAMES_TRADITIONAL;
    }

    /**
     * Serves two card requests chosen by the d parameter. 3800 swaps one named tile from the
     * sender's hand for a random wall tile, redrawing while the new tile would make the hand win;
     * 3803 returns a random tile from the other seat's hand with its index.
     */
    public final void onRequestCard(Player player, QueryString query) {
        String command = query.getParam("d");
        int seat = this.room.getSeat(player);
        if (command.equals("3800")) {
            String card;
            // An empty card or an empty wall returns without any reply.
            if ((card = query.getParam("card")).equals("") || this.wall.size() <= 0) {
                return;
            }

            Tile oldTile = new Tile(card);
            int wallIndex = Math.abs((new Random()).nextInt() % this.wall.size());
            String newCard = (String)this.wall.elementAt(wallIndex);
            Tile newTile = new Tile(newCard);
            int tries = 0;

            // Each test adds the candidate to a hand that still holds the old tile. The search
            // gives up after 137 redraws and keeps the last candidate; each call also overwrites
            // the seat's stored checkHu arguments.
            while(this.checkHu(seat, false, newTile, false)) {
                wallIndex = Math.abs((new Random()).nextInt() % this.wall.size());
                newCard = (String)this.wall.elementAt(wallIndex);
                newTile = new Tile(newCard);
                ++tries;
                if (tries > 136) {
                    break;
                }
            }

            int handIndex = this.hands[seat].indexOf(oldTile);
            StringBuffer buffer;
            (buffer = new StringBuffer()).append(72);
            buffer.append((new StringBuffer("&d=")).append(command).toString());
            buffer.append("&type=5");
            // The wall slot takes the returned card, so the wall keeps its size and its 136-tile
            // total.
            if (handIndex > -1) {
                this.wall.removeElementAt(wallIndex);
                this.wall.insertElementAt(card, wallIndex);
                this.hands[seat].removeElementAt(handIndex);
                TileHand.insertTileSorted(this.hands[seat], newTile);
                buffer.append((new StringBuffer("&card=")).append(newCard).toString());
            } else {
                buffer.append("&msg=换牌异常！");
                buffer.append("&ok=0");
            }

            player.addMessage(buffer.toString());
        } else if (command.equals("3803")) {
            // 1 - seat only gives the other seat when seats are 0 and 1, which holds with two
            // players.
            int otherSeat = 1 - seat;
            int size = this.hands[otherSeat].size();
            int handIndex = Math.abs((new Random()).nextInt() % size);
            Tile tile = (Tile)this.hands[otherSeat].elementAt(handIndex);
            StringBuffer buffer;
            (buffer = new StringBuffer()).append(72);
            buffer.append((new StringBuffer("&d=")).append(command).toString());
            buffer.append("&type=5");
            buffer.append((new StringBuffer("&card=")).append(tile.key).toString());
            buffer.append((new StringBuffer("&index=")).append(handIndex).toString());
            player.addMessage(buffer.toString());
        }

    }

    /**
     * When ok is 1 and exactly three tile keys are sent, finds a key that appears at least three
     * times in the wall, puts the three sent tiles into those wall positions and gives the sender
     * three copies of that key. Replies 602 with ok=1 and the key, or ok=0 when no such key
     * exists.
     */
    public final void onCardSwap(Player player, QueryString query) {
        int seat = this.room.getSeat(player);
        String[] swapCards;
        if (query.getParam("ok").equals("1") && (swapCards = splitString(query.getParam("card"), ";")).length == 3) {
            this.checkHand(seat);
            String tripleCard = "";
            int[] positions = new int[3];
            int wallSize = this.wall.size();
            int start = 1;

            // Find a card that occurs at least three times in the wall.
            while(start < wallSize) {
                // Candidates start at wall index 1, but the inner count scans from 0; the first
                // three matches fill positions. Example: "05" at indexes 3, 10 and 40 gives
                // positions 3, 10, 40.
                String candidate = (String)this.wall.elementAt(start);
                int found = 0;

                for(int position = 0; position < wallSize; ++position) {
                    if (candidate.equals((String)this.wall.elementAt(position))) {
                        positions[found] = position;
                        ++found;
                        if (found > 2) {
                            tripleCard = candidate;
                            break;
                        }
                    }
                }

                if (found > 2) {
                    break;
                }

                ++start;
            }

            if (tripleCard.equals("")) {
                player.addMessage((new StringBuffer().append(602)).append("&ok=").append(0).append("&msg=没有找到刻牌").toString());
            } else {
                Tile tripleTile = new Tile(tripleCard);

                // Each wall position keeps its index because one element is removed and one
                // inserted at the same spot, so later positions stay valid.
                for(int index = 0; index < swapCards.length; ++index) {
                    int position = positions[index];
                    this.wall.removeElementAt(position);
                    this.wall.insertElementAt(swapCards[index], position);
                    Tile swapTile = new Tile(swapCards[index]);
                    int handIndex = this.hands[seat].indexOf(swapTile);
                    this.hands[seat].removeElementAt(handIndex);
                    TileHand.insertTileSorted(this.hands[seat], tripleTile);
                }

                player.addMessage((new StringBuffer().append(602)).append("&ok=1&card=").append(tripleCard).toString());
                this.checkHand(seat);
            }
        }
    }

    /**
     * Dispatches by message type. Type 100 sets seat 0's score to parameter s whoever sends it;
     * types not listed are ignored.
     */
    public final void onMessage(Player player, int type, QueryString query) {
        switch(type) {
        case 72:
            this.onRequestCard(player, query);
            break;
        case 100:
            int score = query.getIntParam("s");
            Player first = this.room.getPlayer(0);
            first.score = score;
            break;
        case 513:
            this.onDiscard(player, query);
            break;
        case 514:
            this.onPassAction(player, query);
            break;
        case 515:
            this.onPengAction(player, query);
            break;
        case 516:
            this.onChiAction(player, query);
            break;
        case 517:
            this.onKong(player, query);
            break;
        case 518:
            this.onGangAction(player, query);
            break;
        case 519:
            this.onHuAction(player, query);
            break;
        case 602:
            this.onCardSwap(player, query);
            break;
        default:
            break;
        }

    }

    /**
     * Splits on the separator and drops empty parts: "05;06;07" and "05;06;07;" both give three
     * parts, ";05" gives one, and null or empty text gives none.
     */
    public static final String[] splitString(String text, String separator) {
        Vector parts = new Vector();
        splitInto(parts, text, separator);
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public static final void splitInto(Vector parts, String text, String separator) {
        parts.removeAllElements();
        if (text != null && text.length() != 0) {
            int separatorLength = separator.length();

            int found = 0;
            // The found < length test runs before found is reassigned, so the loop stops once the
            // previous match reached the end; a separator at index 0 is skipped.
            for(int start = 0; found < text.length() && (found = text.indexOf(separator, start)) != -1; start = found + separatorLength) {
                if (found > 0) {
                    String part;
                    if ((part = text.substring(start, found)).length() > 0) {
                        parts.addElement(part);
                    }
                }
            }

            int tailStart = found == -1 ? 0 : found;
            // The tail always starts right after the last separator, as lastStart computes; an
            // empty tail is not added.
            tailStart = lastStart(text, separator);
            String tail = text.substring(tailStart);
            if (tail.length() > 0) {
                parts.addElement(tail);
            }
        }
    }

    /**
     * Returns the index just after the last occurrence of the separator, or 0 when it does not
     * occur.
     */
    private static int lastStart(String text, String separator) {
        int start = 0;
        int found;
        while((found = text.indexOf(separator, start)) != -1) {
            start = found + separator.length();
        }
        return start;
    }

    /**
     * Parses the leading number of the raw text as the message type and routes it as if the seat's
     * player had sent it.
     */
    public final void onRawMessage(int seat, String raw) {
        QueryString message = new QueryString(raw);
        this.onMessage(this.room.getPlayer(seat), message.getLeadingInt(), message);
    }

    /**
     * Every 100 ms it drains both queues front first: messages for seat 0 go to
     * GameView.enqueueCommands and messages for seat 1 go to the AI controller. An interrupt only
     * cuts the sleep short; the loop ends only when running becomes false.
     */
    public final void run() {
        while(running) {
            Player player;
            String message;
            for(player = this.room.getPlayer(0); player.messages.size() > 0; player.messages.removeElementAt(0)) {
                message = (String)player.messages.elementAt(0);
                GameView.enqueueCommands(message, false);
            }
            for(player = this.room.getPlayer(1); player.messages.size() > 0; player.messages.removeElementAt(0)) {
                message = (String)player.messages.elementAt(0);
                QueryString query = new QueryString(message);
                this.aiController.dispatch(query);
            }
            try {
                sleep(100);
            } catch (InterruptedException interrupted) {
            }
        }
    }
}
