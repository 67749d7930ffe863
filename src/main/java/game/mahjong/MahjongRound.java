/*
 * Runs one mahjong table on the canvas. It turns numbered server messages into changes to the
 * shared hand, meld and discard state, offers the player claims, and sends the player's moves back
 * through GameView.getPanel().send. onCommand reads the leading command number and calls a
 * handler. The handlers update the static handTiles, playedGroups and discardsOf, set
 * LoginScreen.count, and may open a GameMenu for chi, peng, kong, hu or pass. The field resultCode
 * works as the screen state: drawOverlay, onKey and onPointer each branch on it to choose what to
 * paint and where input goes. Tile positions are computed when a tile is added or removed
 * (layoutHand, addGroup, addPlayedTile), and drawing only reads posX and posY, so hand changes
 * must go through addTile and removeTile. onPulse is the periodic tick that runs the turn, chat
 * and countdown timers.
 */
package game.mahjong;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.BaseCanvas;
import game.FaceListPanel;
import game.GameView;
import game.ListCallback;
import game.LoginScreen;
import game.MahjongText;
import game.MainMenuCanvas;
import game.QueryString;
import game.SaveStore;
import game.UiPainter;
import ui.com.ActionListener;
import ui.com.DialogBox;
import ui.com.MenuEntry;
import ui.com.OptionMenu;
import ui.com.RadioButton;
import ui.com.ScrollBar;
import ui.com.SelectionListener;
import ui.com.Widget;

// 游戏画布子类 - 负责具体对局管理
public final class MahjongRound extends LoginScreen implements MenuListener, SelectionListener, ActionListener, ListCallback {
   /**
    * Highlighted row of the five-row main menu, from 0 to 4. onMenuAction wraps it at both ends,
    * and drawOverlay uses it both for the highlight bar and as the frame row of menuBg2.
    */
   public int menuSel;//主菜单选项
   /**
    * Row touched last in the main menu. A tap on the row that equals menuPrev activates it; a tap
    * on any other row only moves the highlight. Because this starts at 0, the first tap on row 0
    * activates that row at once.
    */
   public int menuPrev=0;//前一次主菜单选项
   /**
    * Highlighted row of the three-row item menu. It is -1 until a row is chosen, and it drives
    * which icon frame drawOverlay shows as highlighted (i+3 instead of i).
    */
   public int menuItemSel=-1;//道具选项
   /**
    * Item row touched last, used like menuPrev: a second tap on the same row confirms the purchase
    * through onItemMenuAction(0, 99).
    */
   public int menuItemPrev=-1;
   /**
    * Spacing used both when the item menu is painted and when taps on it are tested, so the two
    * layouts stay in step only if both read this field.
    */
   int rowPadding=5;//行距
   Image menuBg0;
   Image menuBg1;
   Image menuBg2;
   Image itemsImage;//道具图片
   Image headImage;//头像图片
   Image overImg1;
   Image overImg2;
   Image overImg3;
   DialogBox dialog;//设置对话框
   /**
    * The value -10000 marks an end-screen ribbon that has not started yet. drawEndScreen starts
    * each of ribbonX0..ribbonX3 and logoY in turn, once the previous piece reaches the centre.
    */
   int ribbonX0=-10000;
   int ribbonX1=-10000;
   int ribbonX2=-10000;
   int ribbonX3=-10000;
   /**
    * Top of the end logo while it drops; it stays at -10000 until ribbonX3 has reached the middle
    * of the screen.
    */
   int logoY=-10000;
   int overHalfW=-10000;
   int overFrameH=-10000;
   int overImgW=-10000;
   /**
    * Set by drawEndScreen once the logo has landed. In state 502, key and pointer input only leave
    * the end screen after this is true.
    */
   boolean gameEnded=false;
   /**
    * Seat index of the dealer. It is -1 after resetRound and is set from "zhuang" in startRound or
    * from "ZhuangJia_Idx" in handleResync. drawDealerMark compares it with selectedIndex.
    */
   public static int dealer;
   /**
    * Tiles left in the wall. startRound sets it; each draw-like message (pass, own kong, discard
    * kong) lowers it by one, and it is sent back to the server in 513 and 514 as LeaveCardsCount.
    */
   public static int leaveCards;
   //手中牌
   public static Vector handTiles=new Vector();
   //吃碰杠的牌组
   public static Vector[] playedGroups;
   /**
    * One discard pile per seat, indexed by absolute seat. addPlayedTile keeps each pile at 9 tiles
    * or fewer, and clearRound replaces every pile with a new Vector.
    */
   public static Vector[] discardsOf=new Vector[4];
   /**
    * Claim animations started by playMenuAnim; onAnimationEnd removes the one that equals menuAnim
    * when it finishes.
    */
   Vector menuAnims = new Vector();
   /**
    * Tile-base sheet cut into 4 columns. The code draws frame 0 under lying face-up tiles, frame 1
    * under the player's standing tiles, frame 2 for face-down tiles, and frame 3 for the next
    * player's hidden hand.
    */
   public static Image baseImage;
   public static Image spBaseImage;
   /**
    * Tile-face sheet laid out as a grid 9 wide and 4 high; drawTile picks the cell from the suit
    * and rank.
    */
   public static Image cardImage;
   //最后打出的牌
   static Tile lastTile=null;
   /**
    * Seat of the most recent discard. removeLastOut takes the top tile of this seat's pile when a
    * discard is claimed by peng, chi or kong.
    */
   static int lastPlayer=-1;
   GameMenu chiMenu=null;//吃碰杠胡选择对话框
   /**
    * Current claim animation; onAnimationEnd compares against it to tell menu animations from
    * table effects.
    */
   FrameAnimator menuAnim=null;
   /**
    * Claim options for the action menu. Index 0 is chi, 1 is peng, 2 is kong and 3 is hu, as set
    * in handleDiscard. The last entry is forced true by showActionMenu, so passing is always
    * offered. resetActions clears all five.
    */
   private boolean[] actionFlags={
         false,
         false,
         false,
         false,
         true};
   /**
    * Which of the three chi shapes (claimed tile at left, middle or right, as in handleChi) are
    * possible. The fourth entry is forced true by showActionMenu. The array is static, so every
    * instance shares it.
    */
   private static boolean[] chiFlags={
         false,
         false,
         false,
         true};
   /**
    * Key of the tile that offerActions found for a kong on the player's own turn. updateHighlights
    * raises matching tiles, and resetActions clears it to an empty string.
    */
   static String lastCardKey="";
   /**
    * Kind of own-turn kong found by offerActions: 0 means four of a kind in hand (concealed), 1
    * means a tile that completes an exposed triplet. sendOwnKong branches on it.
    */
   static int lastCardKind=0;
   //胡牌显示情况
   Vector huHand=new Vector();//胡牌的手牌
   int huIdx=-1;//哪家胡牌
   /**
    * Scoring lines of the last win. Each entry may hold "name(value)", and drawMessageBox splits
    * it at the parentheses into a left label and a right-aligned value.
    */
   String[] huFans=null;
   int totalFan=0;
   int paoSite=-1;//放炮的位置
   String huInfo=null;//牌型说明
   /**
    * Wrapped lines of the "boxm" text from a win message, drawn in red above the winning hand on
    * the result screen.
    */
   Vector boxLines=new Vector();
   /**
    * Ensures the shared base and face sheets are loaded once per instance through loadTileImages.
    */
   boolean imagesLoaded=false;
   Image backImage;//游戏桌背景图
   Image chatTailImage;//聊天框尾巴
   Image facesImage;//表情
   Image zImage;//庄家标志
   Image shadeImage;
   Image bottomImage;
   Image cursorImage;
   Image flowerImage;
   /**
    * Per-seat disconnect flags. onCommand consults them to announce a player leaving or coming
    * back, and clearRound resets them.
    */
   boolean[] offlineFlags={
         false,false};//是否掉线
   /**
    * Turn time limit received from the server. Handlers copy it into LoginScreen.count to restart
    * the turn timer, which onPulse counts down.
    */
   public static int chuDelay=60;//出牌时限
   /**
    * Number of lines the result box is scrolled down. drawMessageBox offsets its content by
    * boxScroll times the line height, and onScrollKey limits it using boxLineCount and boxVisible.
    */
   int boxScroll=0;
   /**
    * Estimated total line count of the result box, worked out during drawMessageBox. It sizes the
    * scroll bar and limits scrolling.
    */
   int boxLineCount=0;
   int boxVisible=0;
   /**
    * When true, tryAction ignores discard requests, handleDiscard may pass automatically, and
    * checkAfterPlay confirms the open menu or discards without user input.
    */
   static boolean chiPending=false;
   Image tabImage;
   Image tabArrow;
   Image tabNum;
   String imgPath="/game/mj/g/";
   String soundPath="/game/mj/s/";
   /**
    * Frame orders for item effects from command 72. Row 0 is used for shop items of kind 2, and
    * row 1 for kinds 4 and 8.
    */
   int[][] frameOrders=new int[][]{
         {0,0,0,0,0,1},{0,0,1,0,0,1,0,0,1,0,0,1}
   };
   /**
    * Chat bubbles, each a String[7] holding: 0 text lines joined with ';', 1 ticks left, 2 seat, 3
    * x, 4 y, 5 width and 6 height. addChatMessage empties the list before inserting, so it holds
    * one bubble at a time.
    */
   Vector chatMsgs=new Vector();
   OptionMenu optionMenu;
   /**
    * Time of the last voice clip sent. onSelected refuses a new recording within 60000 ms of it.
    */
   long lastRecordTime;
   /**
    * Voice clips sent this round. onSelected allows three, or only one when LoginScreen.vipLevel
    * is 0 or less. clearRound resets the count.
    */
   int recordCount;
   RecordingProgress recorder;
   boolean[] bubbleShown={
         false,false,false};
   /**
    * Ticks left for the 108/109 notice bubble. It is set to 3 when such a message arrives; onPulse
    * counts it down and drawBubble hides the bubble at 0.
    */
   int bubbleTimer=0;
   String bubbleText="";
   /**
    * Kind of tile pick in progress. 1 is the round-start swap sent as 600, 2 is the one-tile swap
    * sent as 72 with d=3800, and 3 is the triplet pick sent as 602. onPickAction dispatches on it.
    */
   int pendingType;
   /**
    * Minimum and maximum number of tiles that may be picked. togglePicked enforces the maximum,
    * and the send methods of types 2 and 3 check both bounds.
    */
   int[] selRange={
         0,14};
   /**
    * Tiles chosen in the pick screen, held by reference; isPicked and togglePicked compare with
    * ==, so two equal tiles in the hand are picked separately.
    */
   Vector selCards=new Vector();
   Image dimImage;
   Image selCardImage;
   /**
    * Instruction text for the pick screen, taken from GameLayout.getHint(type-1) and wrapped by
    * drawPickHint.
    */
   String pickHint;
   /**
    * Set once a pick has been sent. It blocks further pick input and makes drawPickScreen show the
    * waiting text instead of the hint.
    */
   boolean pickDone=false;
   /**
    * Set when showActionMenu is called during a pick (state 105). endPick then adds the stored
    * menu once the pick is over.
    */
   boolean chiDeferred=false;
   /**
    * Seconds left for the current turn in state 106. onPulse lowers it once per tick, and
    * drawTurnTimer shows it as two digits.
    */
   int countdown=15; //定时器
   //盗宝
   Vector hdCards;
   int hdCursor;//光标位置
   /**
    * Seat whose turn it is in the 106 round. Input is accepted only when it equals selectedIndex,
    * and sendHdPick sets it to -1 after a pick so no second pick is sent.
    */
   int hdPlayer;
   /**
    * Next player's hand as revealed during the 106 round; drawHdPlayer shows it face up instead of
    * tile backs.
    */
   Vector hdPlayerCards;
   Vector hdMing;//明的牌 0-否 1-是
   Image ljImage;
   Image hdBgImage;
   Image boxImage;//箱子
   public ScrollBar scrollBar;
   /**
    * Tick counter for the result screens. clearRound resets it to 13 and tickResultSound lowers it
    * once per tick, so the win or loss sound plays once, on the first tick after the state becomes
    * -4, 103 or 104.
    */
   int roundStep=13;
   Image titleLeft;
   Image titleMid;
   Image titleRight;
   //效果
   Vector effects = new Vector();
   //提示出的牌
   Tile shownTile;
   /**
    * Slot of the revealed tile within the next player's hand, counted after that player's meld
    * slots.
    */
   int shownIdx=0;
   /**
    * Time the tile was revealed; drawNextPlayer shows shownTile for 5000 ms after it and then
    * clears it.
    */
   public long shownTime=0;
   /**
    * Last time the bouncing cursor moved. drawCursor and drawCursorAt share this field and
    * cursorY, so only one cursor bounces at a time.
    */
   long cursorTime=0;
   int cursorY=0;
   Image logo13Image;
   Image logo12Image;

   /**
    * Sets up the per-seat arrays and a cleared round before the first paint, sets the LoginScreen
    * timing values, then registers the screen with GameView.
    */
   public MahjongRound(){
      initFields();
      setDuration(100);
      setDelay(1000);
      GameView.addToStack(this, 0);
   }
   /**
    * Per-seat name and score arrays are created only on the first call, when levels is still null,
    * with every level set to -1. playedGroups is rebuilt with itemCount empty lists on every call.
    * The tile sheets load once, and the round state is then cleared.
    */
   public final void initFields(){
      if(levels == null){
         levels = new int[itemCount];
         addSubNames = new String[itemCount];
         timeSlots = new String[itemCount];
         cardTypes = new String[itemCount];
         fieldNames = new String[itemCount];
         styleNames = new String[itemCount];
         for(int i = 0; i < levels.length; i++)
            levels[i] = -1;
      }
      playedGroups=new Vector[itemCount];
      for(int i = 0; i < playedGroups.length; i++)
         playedGroups[i] = new Vector();
      if(!imagesLoaded)
         loadTileImages();
      resetRound();
   }
   /**
    * Clears the dealer and sets lastIndex to -1, meaning it is nobody's turn, before wiping the
    * round state.
    */
   public final void resetRound()
   {
      dealer = -1;
      LoginScreen.lastIndex = -1;
      clearRound();
   }
   /**
    * Empties every per-round collection and counter. Discard piles are replaced with new Vectors
    * rather than cleared, while handTiles and the meld lists are emptied in place because other
    * code holds the same references.
    */
   private final void clearRound(){
      for(int i = 0; i < playedGroups.length; i++)
         playedGroups[i].removeAllElements();
      handTiles.removeAllElements();//手中牌清空
      for(int i=0;i<discardsOf.length;i++)//桌面上牌清空
         discardsOf[i]=new Vector();
      for(int i = 0; i < offlineFlags.length; i++)
         offlineFlags[i]=false;
      chiPending=false;
      lastTile=null;
      resetActions();
      lastCardKind=0;
      boxScroll=0;
      boxLineCount=0;
      roundStep=13;
      countdown=15;
      recordCount=0;
      huIdx=-1;
      effects.removeAllElements();
   }

   /**
    * Routes a tap according to the screen state. A tap while paused only resumes. State 505 is
    * tested before the main else-branch so its two soft keys map to handleCancel with 4 (confirm)
    * or 3 (back).
    */
   public final void onPointer(int x,int y){
      if(BaseCanvas.hidden){
         BaseCanvas.hidden = false;
         return;
      }
      if(resultCode==-4){
         this.onScrollPointerKey(x,y);
         return;
      }
      if (resultCode == 502 && this.gameEnded) {
         this.handleAction(this, 3);
         return;
      }
      if (resultCode == 103) {
         this.onScrollPointerKey(x, y);
         return;
      }
      if (resultCode == 104) {
         this.onDrawnGamePointer(x, y);
         return;
      }
      if (resultCode == 505) {
         if (UiPainter.isWithinButtonArea(x, y, true)) {
            this.handleCancel(this, 4);
            return;
         }
         if (UiPainter.isWithinButtonArea(x, y, false)) {
            this.handleCancel(this, 3);
            return;
         }
      } else {
         if(resultCode==-2){
            this.onWaitPointer(x,y);
            return;
         }
         if(resultCode==102){
            this.onTilePointer(x,y);
            return;
         }
         if(resultCode==105){//选牌
            this.onPickPointer(x,y);
            return;
         }
         if(106 == resultCode){//盗宝
            this.onHdPointer(x,y);
            return;
         }
         if (resultCode == 500) {//菜单操作
            // Menu rows are slotWidth tall and stacked from the vertical centre line of menuBg2.
            // For example, with a screen height of 320, a menuBg2 height of 200 and slotWidth 30,
            // row0Y is 60, row2Y is 120 and row4Y is 180.
            int menuX = (BaseCanvas.screenWidth - this.menuBg0.getWidth()) / 2 + 1;
            int row0Y = (BaseCanvas.screenHeight - this.menuBg2.getHeight()) / 2;
            int row1Y = (BaseCanvas.screenHeight - this.menuBg2.getHeight()) / 2 + GameLayout.slotWidth * 1;
            int row2Y = (BaseCanvas.screenHeight - this.menuBg2.getHeight()) / 2 + GameLayout.slotWidth * 2;
            int row3Y = (BaseCanvas.screenHeight - this.menuBg2.getHeight()) / 2 + GameLayout.slotWidth * 3;
            int row4Y = (BaseCanvas.screenHeight - this.menuBg2.getHeight()) / 2 + GameLayout.slotWidth * 4;
            // First tap on a row only highlights it; a second tap on the same row activates it
            // through onMenuAction(0, 99), the same id as the confirm soft key.
            if (LoginScreen.isInRect(x, y, menuX, row0Y, this.menuBg0.getWidth(), GameLayout.slotWidth)) {
               if (this.menuPrev == 0) {
                  this.onMenuAction(0, 99);
                  return;
               }
               this.menuSel = 0;
               this.menuPrev = 0;
               return;
            }
            if (LoginScreen.isInRect(x, y, menuX, row1Y, this.menuBg0.getWidth(), GameLayout.slotWidth)) {
               if (this.menuPrev == 1) {
                  this.onMenuAction(0, 99);
                  return;
               }
               this.menuSel = 1;
               this.menuPrev = 1;
               return;
            }
            if (LoginScreen.isInRect(x, y, menuX, row2Y, this.menuBg0.getWidth(), GameLayout.slotWidth)) {
               if (this.menuPrev == 2) {
                  this.onMenuAction(0, 99);
                  return;
               }
               this.menuSel = 2;
               this.menuPrev = 2;
               return;
            }
            if (LoginScreen.isInRect(x, y, menuX, row3Y, this.menuBg0.getWidth(), GameLayout.slotWidth)) {
               if (this.menuPrev == 3) {
                  this.onMenuAction(0, 99);
                  return;
               }
               this.menuSel = 3;
               this.menuPrev = 3;
               return;
            }
            if (LoginScreen.isInRect(x, y, menuX, row4Y, this.menuBg0.getWidth(), GameLayout.slotWidth)) {
               if (this.menuPrev == 4) {
                  this.onMenuAction(0, 99);
                  return;
               }
               this.menuSel = 4;
               this.menuPrev = 4;
               return;
            }
            // The true button area is the confirm soft key (id 99) and the false area is the back
            // key (id 98), matching onMenuAction.
            if (UiPainter.isWithinButtonArea(x, y, true)) {
               this.onMenuAction(0, 99);
               return;
            }
            if (UiPainter.isWithinButtonArea(x, y, false)) {
               this.onMenuAction(0, 98);
            }
            return;
         }
         if (resultCode == 501) {
            // Recomputes the same layout that drawOverlay paints for state 501. Each row takes
            // imgHeight+fontHeight+2*rowPadding. For example, with a font height of 16 and an
            // image height of 24, selectH is 40*3+25=145; on a 320-pixel screen item0Y is 87 and
            // item1Y is 137.
            int fontHeight = BaseCanvas.smallFont.getHeight();
            int imgHeight = this.itemsImage.getHeight();
            if (fontHeight > imgHeight)
               imgHeight = fontHeight;
            int selectH = (fontHeight + imgHeight) * 3 + this.rowPadding * 5;
            int item0Y = (BaseCanvas.screenHeight - selectH) / 2;
            int item1Y = item0Y + 1 * (imgHeight + fontHeight + 2 * this.rowPadding);
            int item2Y = item0Y + 2 * (imgHeight + fontHeight + 2 * this.rowPadding);
            if (UiPainter.isWithinButtonArea(x, y, true)) {
               this.onItemMenuAction(0, 99);
               return;
            }
            if (UiPainter.isWithinButtonArea(x, y, false)) {
               this.onItemMenuAction(0, 98);
               return;
            }
            // Only the item icon is tappable; its width is the sheet width divided by 6 because
            // the sheet holds six frames, plain and highlighted for each of the three items.
            if (LoginScreen.isInRect(x, y, 0, item0Y, this.itemsImage.getWidth() / 6, imgHeight)) {
               this.menuItemSel = 0;
               if (this.menuItemSel == this.menuItemPrev) {
                  this.onItemMenuAction(0, 99);
                  return;
               }
               this.menuItemPrev = this.menuItemSel;
               return;
            }
            if (LoginScreen.isInRect(x, y, 0, item1Y, this.itemsImage.getWidth() / 6, imgHeight)) {
               this.menuItemSel = 1;
               if (this.menuItemSel == this.menuItemPrev) {
                  this.onItemMenuAction(0, 99);
                  return;
               }
               this.menuItemPrev = this.menuItemSel;
               return;
            }
            if (LoginScreen.isInRect(x, y, 0, item2Y, this.itemsImage.getWidth() / 6, imgHeight)) {
               this.menuItemSel = 2;
               if (this.menuItemSel == this.menuItemPrev) {
                  this.onItemMenuAction(0, 99);
                  return;
               }
               this.menuItemPrev = this.menuItemSel;
            }
            return;
         }
         // The confirm pages reuse the key logic by calling onKey with a dummy key code of -100
         // and the soft-key action.
         if (resultCode == 202 || resultCode == 203 || resultCode == 503) {
            if (UiPainter.isWithinButtonArea(x, y, true)) {
               this.onKey(-100, 99);
               return;
            }
            if (UiPainter.isWithinButtonArea(x, y, false))
               this.onKey(-100, 98);
         }
      }
   }
   /**
    * Handles taps while playing (state 102). Soft keys come first, then the three bottom panels,
    * which act as keys '1', '3' and '7'. A tap on a tile marks it, and a second tap on the marked
    * tile discards it through tryAction.
    */
   final void onTilePointer(int x,int y)
   {
      if(UiPainter.isWithinButtonArea(x, y, true))
      {
         onKeyAction(0, 99);
         return;
      }
      if(UiPainter.isWithinButtonArea(x, y, false))
      {
         onKeyAction(0, 98);
         return;
      }
      // The three bottom panels become key codes, which onKeyAction forwards to onConfirmKey: '1'
      // opens the main option menu and '3' or '7' opens the chat menu.
      if(LoginScreen.isInRect(x, y, GameLayout.panelXPositions[0], BaseCanvas.screenHeight-MahjongText.softKeyHeight, GameLayout.panelWidth, GameLayout.panelHeight)){
         this.onKeyAction('1', 0);
         return;
      }
      if(LoginScreen.isInRect(x, y, GameLayout.panelXPositions[1], BaseCanvas.screenHeight-MahjongText.softKeyHeight, GameLayout.panelWidth, GameLayout.panelHeight)){
         this.onKeyAction('3', 0);
         return;
      }
      if(LoginScreen.isInRect(x, y, GameLayout.panelXPositions[2], BaseCanvas.screenHeight-MahjongText.softKeyHeight, GameLayout.panelWidth, GameLayout.panelHeight))
      {
         this.onKeyAction('7', 0);
         return;
      }

      Tile selTile=this.findTileAt(x,y);
      Tile selectedTile=this.getSelectedTile();

      if(selTile==null) return;

      if(selTile==selectedTile)
      {
         this.tryAction();
         return;
      }

      if(selectedTile!=null)
         selectedTile.marked=false;

      selTile.marked=true;
   }
   /**
    * Handles taps while waiting for a round (state -2), using the same soft-key and bottom-panel
    * mapping as onTilePointer but with no tile selection.
    */
   private final void onWaitPointer(int x,int y)
   {
      if(UiPainter.isWithinButtonArea(x, y, true))
      {
         onConfirmKey(0, 99);
         return;
      }
      if(UiPainter.isWithinButtonArea(x, y, false))
      {
         onConfirmKey(0, 98);
         return;
      }
      if(LoginScreen.isInRect(x, y, GameLayout.panelXPositions[0], BaseCanvas.screenHeight-MahjongText.softKeyHeight, GameLayout.panelWidth, GameLayout.panelHeight)){
         this.onConfirmKey('1', 0);
         return;
      }
      if(LoginScreen.isInRect(x, y, GameLayout.panelXPositions[1], BaseCanvas.screenHeight-MahjongText.softKeyHeight, GameLayout.panelWidth, GameLayout.panelHeight)){
         this.onConfirmKey('3', 0);
         return;
      }
      if(LoginScreen.isInRect(x, y, GameLayout.panelXPositions[2], BaseCanvas.screenHeight-MahjongText.softKeyHeight, GameLayout.panelWidth, GameLayout.panelHeight))
      {
         this.onConfirmKey('7', 0);
      }
   }
   /**
    * Finds the hand tile under the point, using a gapX by gapY box at each tile's stored position.
    * Hand order decides between overlapping boxes, and null is returned when nothing is hit.
    */
   final Tile findTileAt(int x,int y)
   {
      playedGroups[selectedIndex].size();
      for(int i=0;i<handTiles.size();i++)
      {
         Tile tile=(Tile)handTiles.elementAt(i);
         if(LoginScreen.isInRect(x, y, tile.posX, tile.posY, GameLayout.gapX, GameLayout.gapY))
         {
            return tile;
         }
      }
      return null;
   }
   /**
    * Periodic tick. It plays the result sound when due, expires the notice and chat bubbles,
    * counts down the 106 timer and, only in state 102, advances sequence and the turn timer
    * LoginScreen.count.
    */
   public final void onPulse(){
      this.tickResultSound();
      //处理聊天泡泡定时器
      if(bubbleTimer>0){
         this.bubbleTimer--;
         if(bubbleTimer ==0){
            bubbleShown[0] = false;
            bubbleShown[1] = false;
         }
      }
      //处理聊天气泡定时器
      boolean[] vt={
            false,false,false,false    };
      // Each chat entry counts down in its field 1 and is removed once the count drops below zero.
      // Only the first entry per seat is counted in a tick.
      for(int i = 0; i < chatMsgs.size(); i++){
         String[] ms=(String[])chatMsgs.elementAt(i);
         int mt=GameView.parseIntOr(ms[1], 0);
         int nt = GameView.parseIntOr(ms[2], -1);//座位
         if(nt >= 0){
            if(vt[nt])
               continue; //同一个座位只取1条气泡
            vt[nt] = true;
         }
         if(mt<0)
            chatMsgs.removeElementAt(i);
         else{
            mt--;
            ms[1]=""+mt;
            chatMsgs.setElementAt(ms, i);
         }
      }
      if(resultCode==106)
         countdown--;
      if(resultCode!=102)
         return;
      sequence++;
      // A random taunt appears in the chat bubble on every 15th tick of play. sequence is reset to
      // 0 by each 513 discard, so the count restarts from the latest discard.
      if(sequence%15==0)
      {
         // Math.abs of nextInt() modulo the array length gives an index from 0 to length-1.
         int n=Math.abs(new Random().nextInt()%MahjongText.getTaunts().length);
         this.addChatMessage(MahjongText.getTaunts()[n],1,2);
      }
      // The turn timer stops at -1. The send methods set count to -1 to freeze it until the
      // server's next message resets it to chuDelay.
      if(count<0)
         return;
      count--;
   }
   /**
    * Applies a 517 own-turn kong. With typeid 0 (concealed kong) the group is only added for other
    * seats, because sendOwnKong already placed it for this player. Otherwise the existing triplet
    * gains its fourth tile. For this player it then checks the tile count, draws the replacement
    * tile "new" and offers follow-up actions.
    */
   private final void handleOwnKong(QueryString message){
      int idx;
      // A kong takes a replacement tile from the wall.
      leaveCards--;

      lastIndex=idx=Integer.parseInt(message.getValue("idx"));
      Tile currTile=new Tile(message.getValue("card"));
      int typeId=Integer.parseInt(message.getValue("typeid"));
      if(!BaseCanvas.amrEnabled)
         BaseCanvas.playSound("/u/sound/message.mid");
      else
         playSoundFile(idx, "/game/mj/s/gang");
      TileGroup kong;
      Vector group;

      this.resetActions();
      if(typeId==0){//暗杠
         if(LoginScreen.selectedIndex!=idx){
            group = new Vector();
            for(int i=0;i<4;i++)
               group.addElement(new Tile(currTile));

            kong =new TileGroup(group);
            this.addGroup(kong,idx);
            kong.type=0;
         }
      }
      else {//补杠
         // TileGroup.findTriplet locates the exposed triplet of the same tile in that seat's
         // melds, and the added tile turns it into a type 1 kong.
         kong=TileGroup.findTriplet(playedGroups[idx],currTile);
         kong.add(currTile);
         kong.type=1;
         if(LoginScreen.selectedIndex!=idx)
            this.removeLastOut(lastPlayer);
         if(LoginScreen.selectedIndex==idx)
            this.removeTile(currTile);
      }
      if(LoginScreen.selectedIndex==idx){
         int m=Math.abs(new Random().nextInt()%MahjongText.getComplaints().length);
         this.addChatMessage(MahjongText.getComplaints()[m], 1, 2);
         // If the server's count of this player's tiles (vcard) is above zero and differs from the
         // local hand, a "25&" request is sent and the update stops here; the 25 reply rebuilds
         // everything in handleResync.
         if(message.getInt("vcard")>0&&message.getInt("vcard")!=handTiles.size()){
            GameView.getPanel().send("25&");
            return;
         }
         Tile newTile=new Tile(message.getValue("new"));
         this.addTile(newTile);
         this.offerActions(message,newTile);
      }
      // Restarts the turn timer for whoever now has to act.
      LoginScreen.count=chuDelay;
   }
   /**
    * Returns the single marked tile of the hand, or null. selectTile and the pointer handlers keep
    * at most one tile marked.
    */
   final Tile getSelectedTile(){
      for(int i=0;i<handTiles.size();i++){
         Tile obj=(Tile)handTiles.elementAt(i);
         if(obj.marked)
            return obj;
      }
      return null;
   }
   /**
    * Returns the position of the marked tile in handTiles, or -1 if none is marked.
    */
   final int getSelectedIndex(){
      Vector vec=new Vector();

      for(int i=0;i<handTiles.size();i++)
      {
         vec.addElement(handTiles.elementAt(i));
      }

      for(int i=0;i<vec.size();i++)
      {
         Tile t=(Tile)vec.elementAt(i);
         if(t.marked)
            return i;
      }
      return -1;
   }
   /**
    * Clears every mark and marks the tile at index. An index outside the hand is ignored, and the
    * existing mark is then kept.
    */
   final void selectTile(int index)
   {
      if(index<0 || index>=handTiles.size()) return;

      Vector vec=new Vector();

      for(int i=0;i<handTiles.size();i++)
      {
         ((Tile)handTiles.elementAt(i)).marked=false;
         vec.addElement(handTiles.elementAt(i));
      }

      Tile t=(Tile)vec.elementAt(index);
      for(int i=0;i<handTiles.size();i++)
      {
         if(t==handTiles.elementAt(i))
         {
            ((Tile)handTiles.elementAt(i)).marked=true;
            return;
         }
      }
   }
   /**
    * Marks the last tile in the sorted hand, which is not necessarily the tile that was just
    * drawn.
    */
   private final void selectLast(){
      this.selectTile(handTiles.size()-1);
   }
   /**
    * Discards the marked tile, only in state 102 and on the player's own turn; otherwise a "not
    * your turn" bubble appears. The local state changes first: the turn passes to the next seat,
    * the tile moves to this player's pile and the claim options clear. Then a message such as
    * "513&card=<key>&LeaveCardsCount=50&vcard=13" is sent.
    */
   private final void sendDiscard()
   {
      if(resultCode!=102) return;

      if(lastIndex!=selectedIndex)
      {
         addChatMessage(MahjongText.getNotYourTurnText(),selectedIndex,2);//还没轮到自己出牌
         return;
      }
      Tile tile=this.getSelectedTile();
      // Restarts the turn timer for the next seat before the server confirms the discard.
      count=chuDelay;
      lastIndex=nextIndex(selectedIndex);
      this.removeTile(tile);
      this.addPlayedTile(selectedIndex, new Tile(tile));
      this.resetActions();

      StringBuffer p=new StringBuffer();
      p.append(513);
      p.append("&card=");
      p.append(tile.getKey());
      p.append("&LeaveCardsCount=" + leaveCards);//剩余牌数
      p.append("&vcard=" + handTiles.size());
      GameView.getPanel().send(p.toString());
      lastPlayer=selectedIndex;
      if(!BaseCanvas.amrEnabled){
         BaseCanvas.playSound("/u/sound/message.mid");
         return;
      }
      BaseCanvas.playAmr(this.soundPath+"chu.amr", 1);
   }

   /**
    * Applies a 513 discard from any seat. The tile goes onto that seat's pile, and if it came from
    * this player, the equal tile is taken out of the hand. For other seats, the tile name is shown
    * and every claim this player could make on it is checked.
    */
   private final void handleDiscard(QueryString message)
   {
      int idx=Integer.parseInt(message.getValue("idx"));
      String strCard=message.getValue("card");
      lastTile=new Tile(strCard);
      if(idx==selectedIndex)
         this.removeTile(lastTile);
      lastPlayer=idx;
      this.addPlayedTile(idx,new Tile(lastTile));
      this.resetActions();
      if(idx!=selectedIndex)
         this.addChatMessage(lastTile.getName(),idx,2);
      if(idx==selectedIndex)
         return;

      int ting=message.getIntOr("ting", -1);
      boolean v = false;
      int vn=0;

      // Chi is allowed only from the seat just before this player. Each of the three shapes is
      // tested against the hand and recorded in chiFlags.
      for(int n=0;n<3;n++){//三种吃法
         if(nextIndex(idx)==selectedIndex&&TileGroup.hasChow(handTiles,lastTile, n)){
            this.actionFlags[0]=true;
            chiFlags[n]=true;
            vn=0;
            v = true;
         }
      }
      // The default menu option vn is the last claim found, in the order chi, peng, kong, hu, so
      // hu becomes the default whenever the server allows it.
      if(TileGroup.hasPairOf(handTiles,idx,lastTile)){//能否碰
         this.actionFlags[1]=true;
         vn=1;
         v = true;
      }
      if(TileGroup.isGapOfTwo(handTiles,idx,lastTile)){//能否杠
         this.actionFlags[2]=true;
         vn=2;
         v = true;
      }
      if(message.getInt("can_i_hu")==1){//能否胡牌
         this.actionFlags[3]=true;
         vn=3;
         v = true;
      }
      // With ting equal to 1 and chiPending set, any claim other than hu is declined automatically
      // by passing.
      if(ting==1&&chiPending&&!this.actionFlags[3]&&v){
         this.sendPass();
         return ;
      }
      if(!BaseCanvas.amrEnabled)
         BaseCanvas.playSound("/u/sound/message.mid");
      else
         BaseCanvas.playAmr(this.soundPath+"chu.amr", 1);

      this.count=chuDelay;

      if(v)
         this.showActionMenu(vn);
      this.checkAfterPlay();
   }

   /**
    * Applies a 519 win. It stores the winner, the seat that dealt in, the winning hand, the
    * scoring lines and the score changes. It waits two seconds on the calling thread and switches
    * to the result screen (103). If this screen is showing, it then starts the loss picture or the
    * two-part win animation.
    */
   private final void handleHu(QueryString message)
   {
      int cardCount;
      String strCards;
      int okFanCount;
      String strFans;

      this.boxLines.removeAllElements();
      lastIndex=-1;

      huIdx=Integer.parseInt(message.getValue("idx"));

      // cardcount and okfancount say how many ';'-separated items splitCards reads from "hucards"
      // and "fanstr".
      cardCount=Integer.parseInt(message.getValue("cardcount"));
      strCards=message.getValue("hucards");
      totalFan=Integer.parseInt(message.getValue("totalfan"));
      okFanCount=Integer.parseInt(message.getValue("okfancount"));//胡牌番型数
      strFans=message.getValue("fanstr");
      // paosite is -1 for a self-drawn win; drawMessageBox then shows "<name> 胡" instead of naming
      // the seat that dealt in.
      paoSite=Integer.parseInt(message.getValue("paosite"));//放炮的位置
      huInfo=null;
      huInfo=message.getValue("huinfo");

      boxLines=UiPainter.wrapText(message.getValue("boxm"), BaseCanvas.screenWidth-MahjongText.scrollBarWidth-20);

      LoginScreen.loadAddSubs(message);

      if(!BaseCanvas.amrEnabled)
         BaseCanvas.playSound("/u/sound/message.mid");
      else
         playSoundFile(huIdx, "/game/mj/s/hu");

      String[] handCards=new String[cardCount];
      splitCards(strCards,handCards,cardCount);

      huHand.removeAllElements();
      for(int i=0;i<cardCount;i++){
         Tile tile=new Tile(handCards[i]);
         huHand.addElement(tile);
      }

      huFans=new String[okFanCount];
      splitCards(strFans,huFans,okFanCount);
      // The two-second pause delays the result screen so the last move stays visible.
      try{
         Thread.sleep(2000L);
      }catch(InterruptedException e){}
      resultCode = 103;
      effects.removeAllElements();
      if(GameView.currentScreen()!=this){
         return;
      }
      // Non-winners see a single still frame shown three times at one-second steps, centred on the
      // screen; onAnimationEnd removes it afterwards.
      if(huIdx!=selectedIndex){
         Image lostImg=this.loadImage(this.imgPath+"shu.png");
         FrameAnimator fa=new FrameAnimator(lostImg, 1, 1);//横向帧数，纵向帧数
         fa.playFrames(new int[]{
               0,0,0
         }, -1,null);
         fa.setFrameDelay(1000L);
         fa.setMode(0);
         fa.setX((BaseCanvas.screenWidth-lostImg.getWidth())/2);
         fa.setY((BaseCanvas.screenHeight-lostImg.getHeight())/2);
         fa.setListener(this);
         fa.startPlaying();
         effects.addElement(fa);
         return;
      }
      // The win effect combines two animators moving along GameLayout paths, a two-frame sheet and
      // a three-frame sheet, and both are stored in effects so the result box waits for them.
      Image huImage1=this.loadImage(this.imgPath+"hu_f1.png");
      Image huImage2=this.loadImage(this.imgPath+"hu_f2.png");
      FrameAnimator fa=new FrameAnimator(huImage1, 2, 1);
      fa.playPath(GameLayout.offsetTable, -1,null);
      fa.playFrames(GameLayout.turnFlags, -1,null);
      fa.setFrameDelay(70L);
      fa.setMode(0);
      fa.setX(GameLayout.offsetTable[0][0]);
      fa.setY(GameLayout.offsetTable[0][1]);
      fa.setListener(this);

      FrameAnimator fa_=new FrameAnimator(huImage2, 3, 1);
      fa_.playPath(GameLayout.markerPositions, -1,null);
      fa_.playFrames(GameLayout.markerIndexes, -1,null);
      fa_.setFrameDelay(70L);
      fa_.setMode(0);
      fa_.setX(GameLayout.markerPositions[0][0]);
      fa_.setY(GameLayout.markerPositions[0][1]);
      fa_.setListener(this);
      fa_.startPath();
      fa_.startPlaying();
      fa.startPath();
      fa.startPlaying();

      effects.addElement(fa);
      effects.addElement(fa_);
   }

   /**
    * Applies a 518 kong on a discard. The claimed tile leaves the discarder's pile, a four-tile
    * exposed group (type 1) is added for the claimer and, if that is this player, three equal
    * tiles leave the hand, the tile count is checked and the replacement tile is drawn.
    */
   private final void handleDiscardKong(QueryString message)
   {
      int idx;
      String keyCard;
      leaveCards--;
      lastIndex=idx=Integer.parseInt(message.getValue("idx"));
      keyCard=message.getValue("card");

      if(!BaseCanvas.amrEnabled)
         BaseCanvas.playSound("/u/sound/message.mid");
      else
         playSoundFile(idx, "/game/mj/s/gang");
      Tile t=new Tile(keyCard);
      this.removeLastOut(lastPlayer);
      this.resetActions();

      Vector group = new Vector();
      for(int i=0;i<4;i++)
         group.addElement(new Tile(t));
      TileGroup kong=new TileGroup(group);

      this.addGroup(kong, idx);
      kong.type=1;
      if(idx==selectedIndex){
         int m=Math.abs(new Random().nextInt()%MahjongText.getComplaints().length);
         this.addChatMessage(MahjongText.getComplaints()[m], 1, 2);
         for(int i=0;i<3;i++)
            this.removeTile(t);
         if(message.getInt("vcard")>0&&message.getInt("vcard")!=handTiles.size()){
            GameView.getPanel().send("25&");
            return;
         }
         Tile currTile=new Tile(message.getValue("new"));
         this.addTile(currTile);
         this.offerActions(message,currTile);
      }
      LoginScreen.count=chuDelay;
   }
   /**
    * Applies a 515 peng. The claimed tile leaves the discarder's pile and a three-tile group is
    * added. If this player claimed it, two equal tiles leave the hand and the options are offered
    * for the last hand tile; no new tile is drawn.
    */
   private final void handlePeng(QueryString message)
   {
      int idx;
      String strCard;
      lastIndex=idx=Integer.parseInt(message.getValue("idx"));
      strCard=message.getValue("card");

      if(!BaseCanvas.amrEnabled)
         BaseCanvas.playSound("/u/sound/message.mid");
      else
         playSoundFile(idx, "/game/mj/s/peng");
      Tile t=new Tile(strCard);
      this.removeLastOut(lastPlayer);
      this.resetActions();

      Vector group = new Vector();

      for(int i=0;i<3;i++)
         group.addElement(new Tile(t));

      this.addGroup(new TileGroup(group), idx);
      if(idx==selectedIndex){
         int m=Math.abs(new Random().nextInt()%MahjongText.getChallengeLines().length);
         this.addChatMessage(MahjongText.getChallengeLines()[m], 1, 2);
         for(int i=0;i<2;i++)
            this.removeTile(t);
         this.offerActions(message,(Tile)handTiles.elementAt(handTiles.size()-1));
      }
      LoginScreen.count=chuDelay;
   }
   /**
    * Applies a 516 chi. typeidx says where the claimed tile sits in the run. For example, a
    * claimed 5 with typeidx 1 builds 4-5-6, and this player's hand loses its 4 and 6.
    */
   private final void handleChi(QueryString message)
   {
      int idx;
      String strCard;
      int typeIdx;

      lastIndex=idx=Integer.parseInt(message.getValue("idx"));
      typeIdx=Integer.parseInt(message.getValue("typeidx"));
      strCard=message.getValue("card");
      if(!BaseCanvas.amrEnabled)
         BaseCanvas.playSound("/u/sound/message.mid");
      else
         playSoundFile(idx, "/game/mj/s/chi");
      Tile t=new Tile(strCard);
      this.removeLastOut(lastPlayer);
      this.resetActions();

      Vector group = new Vector();
      Tile lowerTile=null;
      Tile upperTile=null;
      switch(typeIdx)
      {
      case 0://吃的牌在最左边: t t+1 t+2
         group.addElement(t);
         lowerTile=t.next();
         upperTile=t.plus(2);
         group.addElement(lowerTile);
         group.addElement(upperTile);
         break;
      case 1://吃的牌在中间: t-1 t t+1
         lowerTile=t.previous();
         upperTile=t.next();
         group.addElement(lowerTile);
         group.addElement(t);
         group.addElement(upperTile);
         break;
      case 2://吃的牌在最右边: t-2 t-1 t
         lowerTile=t.minus(2);
         group.addElement(lowerTile);
         upperTile=t.previous();
         group.addElement(upperTile);
         group.addElement(t);
         break;
      default:
         break;
      }
      this.addGroup(new TileGroup(group), idx);
      if(idx==selectedIndex){
         int m=Math.abs(new Random().nextInt()%MahjongText.getChallengeLines().length);
         this.addChatMessage(MahjongText.getChallengeLines()[m], 1, 2);
         this.removeTile(lowerTile);
         this.removeTile(upperTile);
         this.offerActions(message,(Tile)handTiles.elementAt(handTiles.size()-1));
      }
      LoginScreen.count=chuDelay;
   }

   /**
    * Applies a 514 draw after everyone passed. The wall shrinks by one and the turn moves to idx.
    * If it is this player's turn, the count is checked, "new" joins the hand and own-turn actions
    * are offered.
    */
   private final void handlePass(QueryString message)
   {
      leaveCards--;
      lastIndex=Integer.parseInt(message.getValue("idx"));

      this.resetActions();
      if(lastIndex==selectedIndex){
         if(message.getInt("vcard")>0&&message.getInt("vcard")!=handTiles.size()){
            GameView.getPanel().send("25&");
            return;
         }

         String s=message.getValue("new");
         Tile tile=new Tile(s);
         this.addTile(tile);
         this.offerActions(message,tile);
      }
      LoginScreen.count=chuDelay;
   }

   /**
    * Starts a round from a 12 deal message. It clears the old state, reads the time limit, the
    * dealer, this player's seat and the current marker tile "fl", and deals 14 tiles to the dealer
    * or 13 to anyone else.
    */
   protected final void startRound(QueryString message)
   {
      BaseCanvas.setSoundEnabled(BaseCanvas.soundEnabled, 1);
      BaseCanvas.playAmr(this.soundPath+"start.amr", 1);
      this.clearRound();
      // Wall size after the deal. With 2 seats it is 136-13-14=109; with 4 seats it is
      // 136-39-14=83.
      leaveCards=136-(LoginScreen.itemCount-1)*13-14;
      chuDelay=Integer.parseInt(message.getValue("ChuPaiMaxDelay"));
      dealer=Integer.parseInt(message.getValue("zhuang"));
      lastIndex=dealer;
      selectedIndex=message.getInt("myTurn");
      String fl=message.getValue("fl");
      Tile.setCurrent(fl);
      String s=message.getValue("card");
      int dealCount=(selectedIndex==dealer?14:13);
      String[] dealCards=new String[dealCount];

      splitCards(s,dealCards,dealCount);
      handTiles.removeAllElements();

      for(int i=0;i<dealCount;i++)
      {
         this.addTile(new Tile(dealCards[i]));
      }
      // The dealer starts with a turn, so the last dealt tile is locked, which draws it apart from
      // the hand, and then marked.
      if(lastIndex==selectedIndex)
      {
         this.clearSelectedFlags();
         ((Tile)handTiles.elementAt(handTiles.size()-1)).locked=true;
         this.layoutHand();
         this.selectLast();
      }
      // Resets the pick state with type 1 and a range of 0 to the hand size; the next line sets
      // the state back to 102.
      startPick(1, 0, handTiles.size(), 15);
      resultCode=102;
      count = chuDelay;
   }

   /**
    * x position of the slot at pos in a meld-and-hand row. The player's own layout is used unless
    * posIdx is 2, or posIdx is 1 at a two-seat table, in which case the opponent layout mirrors
    * it. Slots 0-5 form the first row and 6 onward the second. Each finished meld of three adds a
    * 4-pixel gap, added on the player's side and subtracted on the opponent's. For example, own
    * slot 4 with one meld is scorePositions[0][0]+4*textOffsetX+4.
    */
   private final int tileX(int posIdx,int pos,int totalCount)
   {
      int x;
      // The own-side branch measures the gaps from selectedIndex's melds whatever posIdx is.
      if(posIdx!=2&&(posIdx!=1||LoginScreen.itemCount!=2)){
         int idx=selectedIndex;
         if(pos>=6){
            x=GameLayout.buttonPositions[0][0]+(pos-6)*GameLayout.textOffsetX;
            if(playedGroups[idx].size()>2){
               if(pos>=playedGroups[idx].size()*3)
                  x+=(playedGroups[idx].size()*3-6)/3*4;
               else
                  x+=(pos-6)/3*4;
            }
         }
         else{
            x=GameLayout.scorePositions[0][0]+pos*GameLayout.textOffsetX;
            if(playedGroups[idx].size()>0)
               x+=pos/3*4;
         }
         return x;
      }
      int idx=(selectedIndex+posIdx)%LoginScreen.itemCount;
      if(pos>=6){
         x=GameLayout.scoreOffsets[pos];
         if(playedGroups[idx].size()*3>6){
            if(pos>=playedGroups[idx].size()*3)
               x-=(playedGroups[idx].size()*3-6)/3*4;
            else
               x-=(pos-6)/3*4;
         }
      }
      else{
         x=GameLayout.scoreOffsets[pos];
         if(playedGroups[idx].size()>0)
            x-=pos/3*4;
      }
      return x;
   }
   /**
    * y position matching tileX: the own or opponent side, with slots below 6 in the scorePositions
    * row and slots 6 and up in the buttonPositions row.
    */
   private final int tileY(int posIdx,int pos,int totalCount)
   {
      int y;
      if(posIdx!=2&&(posIdx!=1||LoginScreen.itemCount!=2)){
         if(pos>=6)
            y=GameLayout.buttonPositions[0][1];
         else
            y=GameLayout.scorePositions[0][1];
      }
      else if(pos>=6)
         y=GameLayout.buttonPositions[1][1];
      else
         y=GameLayout.scorePositions[1][1];
      return y;
   }

   /**
    * Origin of a discard pile, looked up by seat position relative to this player.
    */
   private final int seatX(int posIdx)
   {
      return GameLayout.seatPositions[posIdx][0];
   }
   private final int seatY(int posIdx)
   {
      return GameLayout.seatPositions[posIdx][1];
   }

   /**
    * Draws this player's melds and hand. While the action menu is selectable, tiles flagged
    * selected by updateHighlights are drawn 3 pixels higher and no cursor is shown; otherwise the
    * bouncing cursor marks the selected tile.
    */
   private final void drawOwnHand(Graphics g)
   {
      try
      {
         //画吃碰杠的牌
         for(int i=0;i<playedGroups[selectedIndex].size();i++)
         {
            drawGroup(g,(TileGroup)playedGroups[selectedIndex].elementAt(i),0,i,false);
         }
         for(int i=0;handTiles!=null&&i<handTiles.size();i++){
            Tile t=(Tile)handTiles.elementAt(i);
            if(!LoginScreen.isSelectable(chiMenu, this)){
               drawTile(t, g, t.posX, t.posY, 4);
               if(t.marked)
                  this.drawCursor(g, t);
            }
            else if(t.selected)
               drawTile(t, g, t.posX, t.posY-3, 4);
            else
               drawTile(t, g, t.posX, t.posY, 4);
         }
      }
      catch(Exception e){e.printStackTrace();}
   }
   /**
    * Draws the melds and hidden hand of the seat after this player. The hand has 13 backs, plus
    * one when it is that seat's turn. Slots covered by melds (three per group) are skipped and the
    * rest are drawn from the right. It also shows a revealed tile for five seconds.
    */
   private final void drawNextPlayer(Graphics g){
      int idx=(selectedIndex+1)%LoginScreen.itemCount;

      try{
         for(int i=0;i<playedGroups[idx].size();i++)
         {
            this.drawGroup(g,(TileGroup)playedGroups[idx].elementAt(i),1,i,true);
         }
         int handCount=13;
         if(lastIndex==idx)
            handCount++;
         //画对家牌背
         for(int i=handCount-1;i>=playedGroups[idx].size()*3;i--){
            // The backs are only drawn once this player holds tiles, so nothing appears before the
            // deal.
            if(handTiles!=null&&handTiles.size()>0){
               int x=tileX(1,i, 13);
               int y=tileY(1,i, 13);
               UiPainter.drawClippedFrame(g, baseImage, x, y, 4, 1, 3, 0);
            }
         }
         if(shownTile!=null){
            long now=System.currentTimeMillis();
            if(now-this.shownTime<5000L)
               this.drawTile(shownTile, g, shownTile.posX, shownTile.posY, 4);
            else
               shownTile=null;
         }
      }
      catch(Exception e){e.printStackTrace();}
   }
   /**
    * Splits a ';'-separated list into exactly length entries. For example, "a;b;c" with length 3
    * gives a, b, c. If there are fewer pieces than length, reading starts again from the start of
    * the string, so "a;b" with length 3 gives a, b, a.
    */
   final void splitCards(String cards,String[]  cardArray,int length)
   {
      int lastIdx=0;
      for(int i=0;i<length;i++)
      {
         int idx=cards.indexOf(';',lastIdx);
         if(idx==-1)
            cardArray[i]=new String(cards.substring(lastIdx));
         else
            cardArray[i]=new String(cards.substring(lastIdx,idx));
         lastIdx=idx+1;
      }
   }
   /**
    * Prepares own-turn options after this player gains a tile. The new tile is locked so it is
    * laid out apart and marked. The hand is checked for four of a kind (concealed kong, kind 0),
    * and failing that for a tile that completes an exposed triplet (kind 1). Hu comes from the
    * server's can_i_hu. The menu opens if either applies, and checkAfterPlay runs last.
    */
   final void offerActions(QueryString pck,Tile currTile)
   {
      clearSelectedFlags();
      currTile.locked=true;
      selectLast();
      layoutHand();
      boolean hasActions=false;
      Tile t=TileGroup.findKong(handTiles);
      if(t!=null)
      {
         lastCardKey=t.getKey();
         lastCardKind=0;
         hasActions=true;
      }

      if(!hasActions)
      {
         Tile addToPung=TileGroup.findPairPartner(handTiles,playedGroups[selectedIndex],null,currTile);
         if(addToPung!=null)
         {
            lastCardKey=addToPung.getKey();
            lastCardKind=1;//补杠
            hasActions=true;
         }
      }
      boolean showMenu=false;
      int actionType=0;
      if(hasActions)
      {
         showMenu=true;
         actionType=2;
         // Only the kong option is switched on from index 1 upward; index 0 (chi) keeps the value
         // it had, normally false after resetActions.
         for(int i=1;i<this.actionFlags.length;i++)
            this.actionFlags[i]=(i==2);
      }
      if(pck.getInt("can_i_hu")==1){
         this.actionFlags[3]=true;
         actionType = 3;
         showMenu=true;
      }
      if(showMenu)
         this.showActionMenu(actionType);
      this.checkAfterPlay();
   }

   /**
    * Clears the locked flag on every hand tile and lays the hand out again, so a separated drawn
    * tile rejoins the row.
    */
   private final void clearSelectedFlags(){
      for(int i=0;i<handTiles.size();i++){
         ((Tile)handTiles.elementAt(i)).locked=false;
      }
      this.layoutHand();
   }

   /**
    * Sets the selected flag on the hand tiles that the highlighted menu choice would use, so
    * drawOwnHand can raise them. For kong it matches lastCardKey on this player's turn, or the
    * discarded tile otherwise; for peng at most two copies; for chi the two neighbours of the
    * claimed tile in the chosen shape.
    */
   public final void updateHighlights(){
      if(!LoginScreen.isSelectable(chiMenu, this))
         return;
      int pengMarked=0;
      for(int i=0;i<handTiles.size();i++){
         Tile t=(Tile)handTiles.elementAt(i);
         t.selected=false;
         if(!chiMenu.chiMenuShown&&(chiMenu.countChiEnabled()!=1||chiMenu.selected!=0)){
            if(chiMenu.selected==2){
               if(lastIndex==selectedIndex){
                  if(t.getKey().equals(lastCardKey))
                     t.selected=true;
               }
               else if(t.equals(lastTile))
                  t.selected=true;
            }
            else if(chiMenu.selected==1&&t.equals(lastTile)&&pengMarked<2){
               t.selected=true;
               pengMarked++;
            }
         }
         else{
            // When only one chi shape is enabled, that shape is shown even before the player picks
            // one.
            int type=chiMenu.chiSelected;
            if(chiMenu.countChiEnabled()==1)
               type=chiMenu.firstChiEnabled();
            if(type==0){
               Tile t1=lastTile.next();
               Tile t2=lastTile.plus(2);
               if(i==handTiles.indexOf(t1))
                  t.selected=true;
               if(i==handTiles.indexOf(t2))
                  t.selected=true;
            }
            else if(type==1){
               // For the shapes below the claimed tile, lastIndexOf chooses the last matching copy
               // in the sorted hand.
               Tile t1=lastTile.previous();
               Tile t2=lastTile.next();
               if(i==handTiles.lastIndexOf(t1))
                  t.selected=true;
               if(i==handTiles.indexOf(t2))
                  t.selected=true;
            }
            else if(type==2){
               Tile t1=lastTile.previous();
               Tile t2=lastTile.minus(2);
               if(i==handTiles.lastIndexOf(t1))
                  t.selected=true;
               if(i==handTiles.lastIndexOf(t2))
                  t.selected=true;
            }
         }
      }
   }
   /**
    * Draws the head picture at the position of seat 1, using the frame given by timeoutIndex from
    * a four-frame sheet.
    */
   public final void drawSeatHead(Graphics g, int i){
      if(headImage==null)
         this.headImage=loadImage("/u/images/mmhead.png");
      UiPainter.drawClippedFrame(g, headImage, GameLayout.seatPositions[1][0], GameLayout.seatPositions[1][1], 4, 1, timeoutIndex, 0);
   }
   /**
    * Puts the dealer mark at the player's own marker position when this player is dealer,
    * otherwise at the other one, using frame 1 of a two-frame sheet.
    */
   final void drawDealerMark(Graphics g){
      int x=GameLayout.handPositions[0][0];
      int y=GameLayout.handPositions[0][1];
      if(dealer!=selectedIndex){
         x=GameLayout.handPositions[1][0];
         y=GameLayout.handPositions[1][1];
      }
      if(this.zImage==null)
         this.zImage=this.loadImage(this.imgPath+"z.png");
      UiPainter.drawClippedFrame(g, zImage, x, y, 2, 1, 1, 0);
   }
   /**
    * Draws one tile face on its base. The face index puts suits 0-2 at 9 ranks each (0-26), suit 3
    * from 27 and suit 4 from 31. The sheet column is index%9 and the row index/9; for example suit
    * 2, rank 4 gives 22, which is column 4, row 2. posIdx 4 draws a standing tile, 0 or 1 a lying
    * one, and the flower marker is added for the current tile.
    */
   public final void drawTile(Tile t,Graphics g,int x,int y,int posIdx)
   {
      int frameIdx=0;

      if(t.suit<3)
         frameIdx=t.suit*9+t.rank;
      else if(t.suit==3)
         frameIdx=27+t.rank;
      else if(t.suit==4)
         frameIdx=31+t.rank;

      if(posIdx==4)
      { //立着的牌
         UiPainter.drawImageFrame(g, baseImage, x, y, 4, 1, 1, 0);
         if(spBaseImage == null)
            spBaseImage = loadImage(this.imgPath+"spbase.png");
         // Recently received tiles (isRecent) get an extra highlight base under their face.
         if(t.isRecent())
            g.drawImage(spBaseImage,x+GameLayout.defX[0],y+GameLayout.defX[1],20);
         UiPainter.drawImageFrame(g, cardImage, x+GameLayout.defX[0], y+GameLayout.defX[1],9,4,frameIdx%9,frameIdx/9);
      }
      else if (posIdx==1||posIdx==0){
         UiPainter.drawImageFrame(g,baseImage,x,y,4,1,0,0);
         UiPainter.drawImageFrame(g, cardImage, x+GameLayout.alignments[0], y+GameLayout.alignments[1],9,4,frameIdx%9,frameIdx/9);
      }
      if(t.current)
         drawFlower(g,t);
   }
   /**
    * Same as drawTile but with clipped frame drawing, for the result box, which paints inside a
    * clip rectangle.
    */
   public final void drawTileClipped(Tile t,Graphics g,int x,int y,int posIdx)
   {
      int frameIdx=0;

      if(t.suit<3)
         frameIdx=t.suit*9+t.rank;
      else if(t.suit==3)
         frameIdx=27+t.rank;
      else if(t.suit==4)
         frameIdx=31+t.rank;

      if(posIdx==4)
      {
         UiPainter.drawClippedFrame(g, baseImage, x, y, 4, 1, 1, 0);
         if(spBaseImage == null)
            spBaseImage = loadImage(this.imgPath+"spbase.png");
         if(t.isRecent())
            g.drawImage(spBaseImage,x+GameLayout.defX[0],y+GameLayout.defX[1],20);
         UiPainter.drawClippedFrame(g, cardImage, x+GameLayout.defX[0], y+GameLayout.defX[1],9,4,frameIdx%9,frameIdx/9);
      }
      else if (posIdx==1||posIdx==0){
         UiPainter.drawClippedFrame(g,baseImage,x,y,4,1,0,0);
         UiPainter.drawClippedFrame(g, cardImage, x+GameLayout.alignments[0], y+GameLayout.alignments[1],9,4,frameIdx%9,frameIdx/9);
      }
      if(t.current)
         drawFlower(g,t);
   }
   /**
    * Draws the marker for the tile flagged current (set from "fl"), raised 3 pixels when the tile
    * itself is raised.
    */
   final void drawFlower(Graphics g,Tile t){
      if(!t.current)
         return;
      if(flowerImage == null)
         this.flowerImage = loadImage(this.imgPath+"flower.png");
      int y=t.posY+GameLayout.nameOffset[1];
      if(t.selected)
         y-=3;
      g.drawImage(flowerImage,t.posX+GameLayout.nameOffset[0],y,20);
   }

   /**
    * Draws a meld of three or four. reverse draws right to left for the opponent. A kong with type
    * 0 shows backs for its three base tiles. Types 0 and 1 add a fourth tile stacked over the
    * middle tile, 7 or 4 pixels higher, and that top tile shows its back only when a type 0 kong
    * belongs to another seat.
    */
   private final void drawGroup(Graphics g,TileGroup group,int posIdx,int pos,boolean reverse)
   {
      if(group==null)
         return;
      if(group.isQuad()||group.isTriplet()||group.isRun()){
         for(int i=0;i<3;i++){
            int m=i;
            if(reverse)
               m=2-i;
            Tile t=group.tileAt(m);
            if(group.isQuad()&&group.type==0)
               UiPainter.drawClippedFrame(g, baseImage, t.posX, t.posY, 4, 1,2, 0);
            else
               this.drawTile(t, g, t.posX, t.posY, posIdx);
         }
         if(group.type==1||group.type==0){//杠的第四张牌叠在中间
            Tile middle=group.tileAt(1);
            int x=middle.posX;
            int y=middle.posY;
            if(group.type==0)
               y-=7;
            else
               y-=4;
            if(posIdx!=0&&group.type==0){
               UiPainter.drawClippedFrame(g, baseImage, x, y, 4, 1, 2, 0);
               return;
            }
            this.drawTile(middle, g, x, y, posIdx);
         }
      }
   }
   /**
    * Draws every seat's discard pile at the positions addPlayedTile stored.
    */
   private final void drawDiscards(Graphics g)
   {
      for(int i=0;i<LoginScreen.itemCount;i++)
      {
         int index=(selectedIndex+i)%LoginScreen.itemCount;
         for(int j=0;j<discardsOf[index].size();j++)
         {
            Tile t=(Tile)discardsOf[index].elementAt(j);
            drawTile(t,g,t.posX, t.posY, 0);
         }
      }
   }

   private final void loadTileImages(){
      this.imagesLoaded=true;
      baseImage=loadImage(imgPath+"base.png");
      cardImage=loadImage(imgPath+"card.png");
   }
   final void drawWaiting(Graphics g)
   {
      g.setColor(0);
      g.fillRect(0,0,BaseCanvas.screenWidth,BaseCanvas.screenHeight);
      g.setColor(0xffffff);
      g.drawString("请等待",BaseCanvas.screenWidth/2,BaseCanvas.screenHeight/2,Graphics.HCENTER|Graphics.TOP);
   }
   final void drawBack(Graphics g)
   {
      try{
         if(backImage==null)
            backImage=loadImage(this.imgPath+"back.png");
         if(backImage!=null)
            g.drawImage(backImage,0,0,20);
      }catch(Exception e){}
   }
   public final void drawHeads(Graphics g)
   {
      for(int i=0;i<LoginScreen.itemCount;i++){
         drawSeatHead(g,i);
      }
   }

   /**
    * Darkens a band behind both discard rows using 38 strips 5 pixels wide, 190 pixels in all. The
    * 45-pixel-high strip image is created once.
    */
   public final void drawShade(Graphics g){
      if(shadeImage == null)
         this.shadeImage = BaseCanvas.createSolidImage(5, 45, 0x44000000);
      if(shadeImage == null)
         return;
      for(int i = 0; i < 38; i++){
         g.drawImage(shadeImage, GameLayout.discardPositions[0][0]+i*5, GameLayout.discardPositions[0][1], 20);
         g.drawImage(shadeImage, GameLayout.discardPositions[1][0]+i*5, GameLayout.discardPositions[1][1], 20);
      }
   }

   /**
    * Paints the playing table in layers: background, dealer mark, heads, shade, discards, the
    * current tile, hands, bubbles, animations, soft keys, and the gold line built from
    * selectedTimeout.
    */
   final void drawTable(Graphics g){
      this.drawBack(g);
      this.drawDealerMark(g);//画庄家标志
      this.drawHeads(g);
      this.drawShade(g);
      this.drawDiscards(g);//画打过的牌，最多9张
      this.drawCurrentTile(g);
      this.drawTilesAll(g);//画手中牌
      this.drawBubble(g);
      this.drawChatBubbles(g);
      this.drawMenuAnims(g);
      this.drawEffects(g);
      UiPainter.drawButtonPair(this, g, 1, 0);
      g.setColor(0xffffff);
      String s=MahjongText.getMoneyUnit(0)+":"+selectedTimeout+MahjongText.getMoneyUnit(1);
      g.drawString(s,(BaseCanvas.screenWidth-BaseCanvas.smallFont.stringWidth(s))/2,BaseCanvas.screenHeight-BaseCanvas.smallFontHeight,Graphics.TOP|Graphics.LEFT);
   }

   final void drawCurrentTile(Graphics g){
      if(Tile.getCurrent() == null)
         return;
      this.drawTile(Tile.getCurrent(),g, Tile.getCurrent().posX, Tile.getCurrent().posY, 0);
   }

   final void drawTilesAll(Graphics g)
   {
      this.drawNextPlayer(g);
      this.drawOwnHand(g);
   }

   /**
    * Draws the cursor above a tile and makes it bounce between two heights 4 pixels apart every
    * 450 ms. If the tile has moved, the cursor snaps to the new height at once.
    */
   final void drawCursor(Graphics g,Tile t){
      long now=System.currentTimeMillis();
      if(cursorImage==null)
         cursorImage=loadImage(this.imgPath+"cursor.png");

      int x=t.posX+GameLayout.centerOffset[0];
      //光标上下跳动
      if(now-cursorTime>450L||this.cursorY!=t.posY+GameLayout.centerOffset[1]&&this.cursorY!=t.posY+GameLayout.centerOffset[1]-4){
         cursorTime=now;
         if(this.cursorY==t.posY+GameLayout.centerOffset[1])
            cursorY=t.posY+GameLayout.centerOffset[1]-4;
         else
            cursorY=t.posY+GameLayout.centerOffset[1];
      }
      g.drawImage(cursorImage,x,cursorY,20);
   }
   /**
    * Same bouncing cursor as drawCursor, for a position that is not a hand tile (the cards of the
    * 106 round).
    */
   final void drawCursorAt(Graphics g,int x0,int y0){
      long now=System.currentTimeMillis();
      if(cursorImage==null)
         cursorImage=loadImage(this.imgPath+"cursor.png");

      if(now-cursorTime>450L||this.cursorY!=y0+GameLayout.centerOffset[1]&&this.cursorY!=y0+GameLayout.centerOffset[1]-4){
         cursorTime=now;
         if(this.cursorY==y0+GameLayout.centerOffset[1])
            cursorY=y0+GameLayout.centerOffset[1]-4;
         else
            cursorY=y0+GameLayout.centerOffset[1];
      }
      g.drawImage(cursorImage,x0+GameLayout.centerOffset[0],cursorY,20);
   }

   /**
    * Exit confirmation page. The soft keys are sized to the wider of the two labels plus 10
    * pixels.
    */
   public final void drawExitConfirm(Graphics g){
      g.setColor(0);
      g.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
      if(this.logo13Image==null){
         this.logo13Image=this.loadImage("/logo13.png");
         this.logo12Image=this.loadImage("/logo12.png");
      }
      g.drawImage(logo12Image, BaseCanvas.screenWidth/2, BaseCanvas.screenHeight/2, Graphics.HCENTER|Graphics.VCENTER);
      g.setColor(0xffffff);
      g.drawString("确认退出?", BaseCanvas.screenWidth/2, BaseCanvas.screenHeight/2, Graphics.HCENTER|Graphics.TOP);
      g.drawImage(logo13Image, BaseCanvas.screenWidth/2, BaseCanvas.screenHeight-35, Graphics.HCENTER|Graphics.TOP);
      Font f=g.getFont();
      MahjongText.setSoftKeySize(f.stringWidth("是")>=f.stringWidth("否")?f.stringWidth("是")+10:
         f.stringWidth("否")+10,f.getHeight()+10);
      MainMenuCanvas.drawSoftKey(g, "是", 99);
      MainMenuCanvas.drawSoftKey(g, "否", 98);
   }

   public final void drawMoreGames(Graphics g){
      g.setColor(0);
      g.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
      if(this.logo13Image==null){
         this.logo13Image=this.loadImage("/logo13.png");
         this.logo12Image=this.loadImage("/logo12.png");
      }
      g.drawImage(logo12Image, BaseCanvas.screenWidth/2, BaseCanvas.screenHeight/2, Graphics.HCENTER|Graphics.VCENTER);
      g.setColor(0xffffff);
      g.drawString("更多精彩游戏", BaseCanvas.screenWidth/2, BaseCanvas.screenHeight/2-BaseCanvas.smallFontHeight*2-4, Graphics.HCENTER|Graphics.TOP);
      g.drawString("尽在游戏频道", BaseCanvas.screenWidth/2, BaseCanvas.screenHeight/2-BaseCanvas.smallFontHeight*1-2, Graphics.HCENTER|Graphics.TOP);
      g.drawString("wap.portal.example", BaseCanvas.screenWidth/2, BaseCanvas.screenHeight/2, Graphics.HCENTER|Graphics.TOP);
      g.drawImage(logo13Image, BaseCanvas.screenWidth/2, BaseCanvas.screenHeight-35, Graphics.HCENTER|Graphics.TOP);
      Font f=g.getFont();
      MahjongText.setSoftKeySize(f.stringWidth("更多")>=f.stringWidth("退出")?f.stringWidth("更多")+10:
         f.stringWidth("退出")+10,f.getHeight()+10);
      MainMenuCanvas.drawSoftKey(g,"更多", 99);
      MainMenuCanvas.drawSoftKey(g,"退出", 98);
   }

   /**
    * Paints the page for the current state. 503 and 505 share the "back to main menu" confirmation
    * in the last branch. The pause notice is drawn after any state when the canvas is hidden, and
    * drawing errors are caught so the pause notice can still follow.
    */
   public final void drawOverlay(Graphics g)
   {
      try{
         if(resultCode==-2){
            this.drawBack(g);
            this.drawHeads(g);
            this.drawWaiting(g);
            this.drawBubble(g);
            this.drawChatBubbles(g);
         }
         else if(resultCode==502){//游戏结束
            this.drawEndScreen(g);
         }
         else if(resultCode == 501){//道具菜单
            this.drawTable(g);
            this.drawDimOverlay(g);
            int fontHeight=g.getFont().getHeight();
            if(itemsImage==null)
               itemsImage=loadImage("/u/images/daoju.png");
            int imgHeight =itemsImage.getHeight();
            if(fontHeight>imgHeight)
               imgHeight=fontHeight;
            // Uses the same row geometry as the 501 branch of onPointer; a change here must be
            // made there too.
            int selectH=(fontHeight+imgHeight)*3+rowPadding*5;
            g.setColor(3670787);
            g.fillRect(0, (BaseCanvas.screenHeight-selectH)/2, BaseCanvas.screenWidth, selectH);
            g.setColor(0xffffff);
            for(int i=0;i<3;i++){
               int selectStartY=(BaseCanvas.screenHeight-selectH)/2+i*(imgHeight+fontHeight+2*rowPadding);
               if(i==menuItemSel)
                  UiPainter.drawClippedFrame(g,itemsImage, 0, selectStartY, 6, 1, i+3, 0);
               else
                  UiPainter.drawClippedFrame(g,itemsImage, 0, selectStartY, 6, 1, i, 0);
               String priceLine=MahjongText.getPriceLabel(0)+":"+MahjongText.chipValues[i];
               String descLine=MahjongText.getPriceLabel(1)+":"+MahjongText.getSwapOptions()[i];
               g.drawString(priceLine, BaseCanvas.screenWidth-g.getFont().stringWidth(priceLine)-5, selectStartY,Graphics.TOP|Graphics.LEFT);
               g.drawString(descLine,0,selectStartY+imgHeight+rowPadding,Graphics.TOP|Graphics.LEFT);
            }
            UiPainter.drawButtonPair(this, g, 7, 4);
         }
         else if(resultCode == 500){//主菜单
            this.drawTable(g);
            this.drawDimOverlay(g);
            if(menuBg0==null){
               menuBg0 = loadImage("/u/images/mjmenu0.png");
               menuBg1 = loadImage("/u/images/mjmenu1.png");
               menuBg2 = loadImage("/u/images/mjmenu2.png");
            }
            g.drawImage(menuBg0, (BaseCanvas.screenWidth-menuBg0.getWidth())>>1, (BaseCanvas.screenHeight-menuBg0.getHeight())>>1, Graphics.LEFT|Graphics.TOP);
            g.drawImage(menuBg1, (BaseCanvas.screenWidth-menuBg1.getWidth())>>1, (BaseCanvas.screenHeight-menuBg1.getHeight())>>1, Graphics.LEFT|Graphics.TOP);
            g.setColor(7406596);
            // Bar drawn along the bottom edge of the highlighted menu row, GameLayout.margin
            // pixels high.
            g.fillRect(((BaseCanvas.screenWidth-menuBg0.getWidth())>>1)+1, ((BaseCanvas.screenHeight-menuBg2.getHeight())>>1)+GameLayout.slotWidth*(menuSel+1)-GameLayout.margin, menuBg0.getWidth()-2, GameLayout.margin);
            UiPainter.drawClippedFrame(g, menuBg2, (BaseCanvas.screenWidth-menuBg2.getWidth())>>1, ((BaseCanvas.screenHeight-menuBg2.getHeight())>>1)+GameLayout.slotWidth*menuSel, 1, 5, 0, menuSel);
            UiPainter.drawButtonPair(this, g, 2, 4);
         }
         else if(resultCode==202){
            this.drawExitConfirm(g);
         }
         else if(resultCode==203){
            this.drawMoreGames(g);
         }
         else if(resultCode!=503&&resultCode!=505){
            if(resultCode==105){//选牌
               drawPickScreen(g);
            }
            else if(resultCode==102){
               this.drawTable(g);
            }
            else if(106 == resultCode){
               drawHdScreen(g);
            }
            else if(resultCode==103){
               drawMessageBox(g);
            }
            else if(resultCode==104){
               this.drawDrawnGame(g);
            }
            else if(resultCode==-4){
               drawMessageBox(g);
            }
         }
         else{
            g.setColor(0);
            g.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
            if(this.logo13Image==null){
               this.logo13Image=this.loadImage("/logo13.png");
               this.logo12Image=this.loadImage("/logo12.png");
            }
            g.drawImage(logo12Image, BaseCanvas.screenWidth/2, BaseCanvas.screenHeight/2, Graphics.HCENTER|Graphics.VCENTER);
            g.setColor(0xffffff);
            g.drawString("确认回主菜单?", BaseCanvas.screenWidth/2, BaseCanvas.screenHeight/2, Graphics.HCENTER|Graphics.TOP);
            g.drawImage(logo13Image, BaseCanvas.screenWidth/2, BaseCanvas.screenHeight-35, Graphics.HCENTER|Graphics.TOP);
            Font f=g.getFont();
            MahjongText.setSoftKeySize(f.stringWidth("是")>=f.stringWidth("否")?f.stringWidth("是")+10:
               f.stringWidth("否")+10,f.getHeight()+10);
            MainMenuCanvas.drawSoftKey(g, "是", 99);
            MainMenuCanvas.drawSoftKey(g, "否", 98);
         }
      }catch(Exception e){e.printStackTrace();}
      if(BaseCanvas.hidden){
         this.drawTable(g);
         g.setColor(0xffffff);
         g.drawString("游戏暂停",BaseCanvas.screenWidth/2,BaseCanvas.screenHeight/2,Graphics.HCENTER|Graphics.TOP);
         if(BaseCanvas.pointerSupported){
            g.drawString("触摸屏幕继续",BaseCanvas.screenWidth/2,BaseCanvas.screenHeight/2+BaseCanvas.largeFontHeight,Graphics.HCENTER|Graphics.TOP);
            return;
         }
         g.drawString("按任意键继续",BaseCanvas.screenWidth/2,BaseCanvas.screenHeight/2+BaseCanvas.largeFontHeight,Graphics.HCENTER|Graphics.TOP);
      }
   }

   final void drawEffects(Graphics g)
   {
      for(int i=0;i<effects.size();i++){
         ((FrameAnimator)effects.elementAt(i)).draw(g);
      }
   }
   /**
    * Key handling while playing. '1', '3' and '7' go to onConfirmKey. Action 1 or 6 jumps between
    * the two rows, 2 and 5 move left and right with wrap-around, 8 discards, 98 opens the item
    * menu and 99 the main menu.
    */
   public final void onKeyAction(int keyCode,int action)
   {
      if(keyCode=='1'||keyCode=='3'||keyCode=='7'){
         this.onConfirmKey(keyCode, action);
         return;
      }
      int index=getSelectedIndex();

      switch(action)
      {
      case 1:
      case 6: {
         // Works in slot numbers that include meld slots. For example, with no melds, index 2
         // becomes slot 9 in the second row, and index 10 becomes slot 3. A result that falls
         // inside the meld slots is ignored.
         int newIndex=index+playedGroups[selectedIndex].size()*3;
         if(index<0)
            handTiles.size();
         else if(newIndex<6)
            newIndex+=7;
         else{
            newIndex-=7;
            if(newIndex<0)
               newIndex=0;
            if(newIndex>=6)
               newIndex=5;
         }
         if(newIndex>=playedGroups[selectedIndex].size()*3){
            this.selectTile(newIndex-playedGroups[selectedIndex].size()*3);
            return;
         }
         break;
      }
      case 98:
         resultCode=501;
         return;
      // Moving left, the cursor visits the locked (drawn) tile, which sits apart on screen, as
      // though it were at the wrap-around point rather than at its sorted place.
      case 2:
         if(index>=0&&((Tile)handTiles.elementAt(index)).locked&&index!=handTiles.size()-1)
            index=handTiles.size()-1;
         else{
            if(index<0)
               index=handTiles.size()-1;
            else if(index>0)
               index--;
            else
               index=handTiles.size()-1;
            if(index==handTiles.size()-1){
               for(int i=0;i<handTiles.size();i++){
                  if(((Tile)handTiles.elementAt(i)).locked)
                     index=i;
               }
            }
            else if((!((Tile)handTiles.elementAt(index)).locked||index!=0)&&((Tile)handTiles.elementAt(index)).locked&&--index<0)
               index=handTiles.size()-1;
         }
         selectTile(index);
         return;
      // Moving right mirrors case 2: a locked tile is treated as the far end, and a locked tile
      // met in the middle is stepped over.
      case 5:
         if(index>=0&&((Tile)handTiles.elementAt(index)).locked&&index!=0)
            index=0;
         else{
            if(index<0)
               index=handTiles.size()-1;
            else if(index<handTiles.size()-1)
               index++;
            else
               index=0;
            if(!((Tile)handTiles.elementAt(index)).locked||index!=0){
               if(((Tile)handTiles.elementAt(index)).locked&&index!=handTiles.size()-1){
                  index++;
                  if(index>=handTiles.size())
                     index=0;
               }
               else if(index==0){
                  for(int i=0;i<handTiles.size();i++){
                     if(((Tile)handTiles.elementAt(i)).locked)
                        index=i;
                  }
               }
            }
         }
         selectTile(index);
         return;
      case 8:
         this.tryAction();
         break;
      case 99:
         resultCode = 500;
         return;
      default:
         break;
      }
   }

   /**
    * '1' acts as confirm (99) and '3' or '7' as back (98). Confirm opens the main option menu and
    * back opens the chat menu; other ids are ignored.
    */
   public final void onConfirmKey(int keyCode, int id){
      if(keyCode=='1')
         id=99;
      else if(keyCode=='3'||keyCode=='7')
         id=98;
      switch(id){
      case 98:
         showChatMenu();
         return;
      case 99:
         showMainMenu();
         return;
      default:
         return;
      }
   }

   /**
    * Discards only in state 102 and while no automatic claim (chiPending) is in progress.
    */
   private final void tryAction(){
      if(chiPending)
         return;
      if(resultCode==102)
         this.sendDiscard();//打牌
   }

   /**
    * Main menu input. Ids 1 and 6 move the highlight with wrap-around over five rows, and 98
    * returns to play. 8 or 99 activates the row: resume, leave confirmation (503), settings
    * dialog, help (state 504), or exit confirmation (202).
    */
   final void onMenuAction(int keyCode,int id)
   {
      if(id==1){
         menuSel--;
         if(menuSel < 0)
         {
            menuSel = 4;
            return;
         }
      }
      else if(id==6){
         menuSel++;
         if(menuSel > 4)
         {
            menuSel = 0;
            return;
         }
      }
      else{
         if(id==98){
            resultCode=102;
            return;
         }
         if(id==8||id==99){
            if(menuSel == 0)
            {
               resultCode=102;
               return;
            }
            if(menuSel==1){
               resultCode = 503;
               return;
            }
            if(menuSel == 2)
            {//设置
               int width = MahjongText.dialogWidth;
               int height = MahjongText.dialogHeight;
               // The dialog starts off-screen to the left at -width and animateTo slides it to the
               // centre.
               dialog = new DialogBox(this,-width,(BaseCanvas.screenHeight-height)*2/5,width,height);
               dialog.autoSize = true;
               dialog.listener = this;
               dialog.setTitle(MahjongText.getSettingLabel(0));
               dialog.setButtons(2, 4);
               dialog.addItem(MahjongText.getSettingLabel(1)+"：");
               RadioButton r1 = new RadioButton(MahjongText.getSettingLabel(2));
               r1.group = 2;
               if(BaseCanvas.soundEnabled)
                  r1.checked = true;
               dialog.addItem(r1);
               RadioButton r = new RadioButton(MahjongText.getSettingLabel(3));
               r.group = 2;
               if(!BaseCanvas.soundEnabled)
                  r.checked = true;
               // The second radio button is placed on the same line, just right of the first; both
               // are in group 2, so only one can be checked.
               r.y = r1.y - dialog.padding[1];
               r.x = r1.x+r1.width;
               dialog.addItem(r);
               this.addChild(dialog);
               dialog.animateTo((BaseCanvas.screenWidth-dialog.getWidth())/2, dialog.getY(), 5, 0);
               return;
            }
            if(menuSel == 3){//帮助
               resultCode = 504;
               FaceListPanel help = new FaceListPanel(1234,this,MahjongText.getRulesText(),"帮助",-1,4);
               help.setBackground("/u/images/help.png");
               GameView.show(help);
               return;
            }
            if(menuSel == 4){
               resultCode = 202;
            }
         }
      }
   }

   /**
    * Item menu input. Ids 1 and 6 move over three rows, and 98 returns to play. Confirm checks the
    * gold in selectedTimeout against MahjongText.chipValues, takes the price off locally, reports
    * the new balance with "100&s=" and starts the item: a one-tile pick, a 72 request, or the
    * triplet pick.
    */
   public final void onItemMenuAction(int keyCode,int id)
   {
      if(id==1){
         this.menuItemSel--;
         if(this.menuItemSel < 0)
         {
            this.menuItemSel = 2;
            return;
         }
      }
      else if(id==6){
         this.menuItemSel++;
         if(this.menuItemSel > 2)
         {
            this.menuItemSel = 0;
            return;
         }
      }
      else{
         if(id==98){
            resultCode=102;
            return;
         }
         if(id==8||id==99){
            int userGold=LoginScreen.parseInt(selectedTimeout);
            if(this.menuItemSel==0){
               if(userGold<MahjongText.chipValues[0]){
                  LoginScreen.showMessage(this, "提示", MahjongText.getInsufficientFundsText());
                  return;
               }
               // For example, with 500 gold and a price of 100, the balance string becomes "400"
               // before it is sent.
               selectedTimeout=""+(userGold-MahjongText.chipValues[0]);
               this.startPick(2, 1, 1, 8);
               GameView.getPanel().send("100&s="+selectedTimeout);
               return;
            }
            if(this.menuItemSel==1){
               if(userGold<MahjongText.chipValues[1]){
                  LoginScreen.showMessage(this, "提示", MahjongText.getInsufficientFundsText());
                  return;
               }
               resultCode=102;
               selectedTimeout=""+(userGold-MahjongText.chipValues[1]);
               GameView.getPanel().send("72&type=5&d=3803");
               GameView.getPanel().send("100&s="+selectedTimeout);
               return;
            }
            if(this.menuItemSel==2){
               if(userGold<MahjongText.chipValues[2]){
                  LoginScreen.showMessage(this, "提示", MahjongText.getInsufficientFundsText());
                  return;
               }
               resultCode=102;
               selectedTimeout=""+(userGold-MahjongText.chipValues[2]);
               GameView.getPanel().send("100&s="+selectedTimeout);
               this.offerTripletPick(null);
            }
         }
      }
   }
   /**
    * Key handling for all states, in a fixed order. A key while paused only resumes. State 505
    * does not return, so key code 57 can still toggle sound after it. Each remaining state gets
    * its own handler or small switch.
    */
   public final void onKey(int keyCode,int action){
      if(BaseCanvas.hidden){
         BaseCanvas.hidden = false;
         return;
      }
      if(resultCode==103){
         this.onScrollKey(keyCode, action);
         return;
      }
      if(resultCode==500){//主菜单
         this.onMenuAction(keyCode,action);
         return;
      }
      if(resultCode ==502&& this.gameEnded){
         this.handleAction(this, 3);
         return;
      }
      if(resultCode==501){
         this.onItemMenuAction(keyCode, action);
         return;
      }
      if(resultCode==104){
         this.onDrawnGameKey(keyCode,action);
         return;
      }
      if(106 == resultCode){
         this.onHdKey(keyCode,action);
         return;
      }
      if(resultCode==-4){
         this.onScrollKey(keyCode, action);
         return;
      }
      if(resultCode==505){
         if(action!=8&&action!=99){
            if(action==96||action==98)
               this.handleCancel(this, 3);
         }
         else
            this.handleCancel(this, 4);
      }

      // Key code 57 toggles sound in any state that reaches this point, and a message row reports
      // the new setting.
      if(keyCode==57){//切换声音
         BaseCanvas.setSoundEnabled(!BaseCanvas.soundEnabled, 1);
         LoginScreen.addMessageRow(this, "声音", MahjongText.getSoundChangedText()+(BaseCanvas.soundEnabled?MahjongText.getSettingLabel(2):MahjongText.getSettingLabel(3)));
         return;
      }
      if(resultCode==-2){
         this.onConfirmKey(keyCode,action);
         return;
      }
      if(resultCode==102){
         this.onKeyAction(keyCode, action);
         return;
      }
      if(resultCode==105){//选牌
         this.onPickKey(keyCode,action);
         return;
      }
      if(resultCode==503){
         switch(action){
         case 8:
         case 99:
            this.handleAction(this, 3);
            break;
         case 98:
            resultCode = 500;
            break;
         default:
            break;
         }
         return;
      }
      if(resultCode==202){
         switch(action){
         case 8:
         case 99:
            // When softKeysSwapped is set, confirming the exit saves at once; otherwise the "more
            // games" page (203) is shown first.
            if(BaseCanvas.softKeysSwapped){
               MainMenuCanvas.saveAllData();
               break;
            }
            resultCode=203;
            break;
         case 98:
            resultCode = 500;
            break;
         default:
            break;
         }
         return;
      }
      if(resultCode==203){
         switch(action){
         case 8:
         case 99:
            BaseCanvas.openUrl("http://portal.example");
            MainMenuCanvas.saveAllData();
            return;
         case 98:
            MainMenuCanvas.saveAllData();
            break;
         default:
            break;
         }
      }
   }
   /**
    * Applies a 520 kong that others may rob. The added tile is placed on that seat's pile, and the
    * only claim is hu, when the server says can_i_hu; otherwise a pass is sent at once.
    */
   private final void handleRobKong(QueryString message){
      int idx=Integer.parseInt(message.getValue("idx"));
      String strCard=message.getValue("card");
      lastTile=new Tile(strCard);
      lastPlayer=idx;
      this.addPlayedTile(lastPlayer, lastTile);

      this.resetActions();

      int defaultAction=0;
      boolean v = false;

      if(message.getInt("can_i_hu")==1){//能否胡牌
         this.actionFlags[3]=true;
         defaultAction=3;
         v = true;
      }
      if(!v)
         this.sendPass();
      else
         this.showActionMenu(defaultAction);
      this.checkAfterPlay();
   }
   /**
    * Applies a drawn round (521 or a resync): no one's turn, the score changes are loaded, a
    * two-second pause follows, then the loss sound plays and state 104 is shown.
    */
   final void handleDrawnGame(QueryString message){
      lastIndex = -1;
      LoginScreen.loadAddSubs(message);
      try{
         Thread.sleep(2000L);
      }catch(InterruptedException e){}
      BaseCanvas.playAmr(this.soundPath+"lost.amr", 1);
      resultCode=104;
   }
   /**
    * Rebuilds the whole table from a 25 snapshot: wall count, time limit, dealer, state, current
    * turn, this player's seat, the marker tile, each seat's discards, each seat's melds and this
    * player's hand. It then resumes whatever the restored state needs.
    */
   private final void handleResync(QueryString mj){
      leaveCards=mj.getInt("LeaveCardsCount");
      chuDelay=mj.getInt("ChuPaiMaxDelay");
      dealer=mj.getInt("ZhuangJia_Idx");
      resultCode=mj.getInt("CurClientState");
      lastIndex=mj.getInt("CurwhosTurn");
      int cw=mj.getInt("CurwhosTurnUseTime");
      // Remaining turn time is the limit minus the time already used; for example, 30 - 12 gives
      // 18.
      LoginScreen.count=chuDelay-cw;
      selectedIndex=mj.getInt("myTurn");
      String fl=mj.getValue("fl");
      Tile.setCurrent(fl);
      int drc=mj.getInt("playerOutCount");
      for(int i=0;i<drc;i++){//桌面上打出的牌
         discardsOf[i].removeAllElements();
         Vector vs=LoginScreen.split(mj.getValue("playerOutCount"+i), ';');
         if(vs.size()>0)
            for(int j=0;j<vs.size();j++)
               this.addPlayedTile(i, new Tile((String)vs.elementAt(j)));
      }
      for(int i=0;i<playedGroups.length;i++){//吃碰杠的牌
         playedGroups[i].removeAllElements();
         // Melds arrive as ','-separated groups of ';'-separated keys. Differing first keys mean a
         // run (type -1); four equal keys are a kong, type 1 when the matching "ShowHandsS" flag
         // is "1" and type 0 otherwise; anything else is kept with type -1.
         int g=mj.getInt("ShowHands"+i+"count");
         if(g>0){
            String currGroup=mj.getValue("ShowHands"+i);
            String indexGroup=mj.getValue("ShowHandsS"+i);
            Vector groups=LoginScreen.split(currGroup, ',');
            Vector idexs=LoginScreen.split(indexGroup, ',');
            for(int j=0;j<groups.size();j++){
               Vector vs=LoginScreen.split((String)groups.elementAt(j), ';');
               if(vs.size()>1&&!((String)vs.elementAt(0)).equals(vs.elementAt(1)))
                  this.addGroup(new TileGroup(vs,-1),i);
               else if(vs.size()==4){
                  if(((String)idexs.elementAt(j)).equals("1"))
                     this.addGroup(new TileGroup(vs,1), i);
                  else
                     this.addGroup(new TileGroup(vs,0),i);
               }
               else
                  this.addGroup(new TileGroup(vs,-1),i);
            }
         }
      }
      int handTilesCount=mj.getInt("myCardsCount");
      handTiles.removeAllElements();
      String[] cardArray=new String[handTilesCount];

      splitCards(mj.getValue("myCards"), cardArray, handTilesCount);
      for(int i=0;i<cardArray.length;i++)
         this.addTile(new Tile(cardArray[i]));

      this.selectTile(handTiles.size()-1);

      // After the rebuild, this player's turn in play re-offers own-turn actions; state 106
      // restarts that round; and state -4 replays the win or draw result named by
      // subCurClientState.
      if(resultCode==102&&lastIndex==selectedIndex){
         offerActions(mj,(Tile)handTiles.elementAt(handTiles.size()-1));
         return;
      }
      if(resultCode==106){//盗宝
         this.handleHdStart(mj);
         return;
      }
      if(resultCode==-4){
         int state=mj.getInt("subCurClientState");
         if(state==103){
            this.handleHu(mj);
            return;
         }
         if(state==104)
            handleDrawnGame(mj);
      }
   }
   /**
    * Handles one server message and returns true, except for a 72 message whose type is not 5,
    * which gets false. Before the command switch, a message carrying a seat that is marked offline
    * announces that the player is back, and a 604 without login=1 marks the seat as offline.
    */
   public final boolean onCommand(QueryString message){
      int cmd=message.getLeadingInt();

      int login=message.getInt("login");
      int i;
      // Command 604 carries the seat in "pi"; every other command uses "idx". -1 means there is no
      // seat.
      if(604 == cmd)
         i=message.getIntOr("pi", -1);
      else
         i=message.getIntOr("idx", -1);

      if(i>=0 && this.offlineFlags[i]){//掉线处理
         this.onPlayerReturn(i);
         if(604 == cmd)
            return true;
      }
      else if(604 == cmd && login != 1 && !this.offlineFlags[i]){
         this.onPlayerOffline(i);
         return true;
      }
      switch(cmd)
      {
      // Deal message: starts the round through startRound.
      case 12: //发牌
         BaseCanvas.playSound(soundPath+"start.amr");
         this.startRound(message);
         break;
      case 13:
         LoginScreen.handleResponse(this, message);
         break;
      case 25:
         this.handleResync(message);
         break;
      // Voice message: with f=audio the clip bytes come from the panel buffer and play with the
      // given sound type.
      case 56: {//听语音
         String f=message.getValue("f");
         String soundType=message.getValue("soundtype");
         if(f.equals("audio")){
            byte[] audio=GameView.getPanel().getBuffer();
            BaseCanvas.playBytes(audio, soundType);
         }
         break;
      }
      // Another player's voice shortcut: plays the same named file from the local sound folder.
      case 60: {
         String audModel=message.getValue("file");
         BaseCanvas.playAmr(soundPath+audModel, 1);
         break;
      }
      // Item and swap results. d values 3800-3802 go to handleOneSwapResult and 3803-3805 to
      // handleCardRecv. 3806 only shows its message, and ok=0 shows an error. Any other d plays an
      // item effect from MahjongText.findShopItem at the seat relative to this player.
      case 72: {
         String d=message.getValue("d");
         if(message.getInt("type") != 5)
            return false;
         if(!d.equals("3800") && !d.equals("3801") && !d.equals("3802")){
            if(!d.equals("3803") && !d.equals("3804") && !d.equals("3805")){
               if(d.equals("3806")){
                  String res;
                  if((res=message.getValue("msg")) != null && res.length()>0)
                     LoginScreen.showMessage(this, "", res);
                  return true;
               }
               if(message.getIntOr("ok", -1) == 0){
                  LoginScreen.showMessage(this, "", message.getValue("msg"));
                  return true;
               }
               int dstPlayerIdx=message.getIntOr("to", -1);
               int srcPlayerIdx=message.getIntOr("from", -1);
               // Converts absolute seats to positions relative to this player; for example, with 4
               // players, this player at seat 3 and a target at seat 1, (1+4-3)%4 gives 2.
               dstPlayerIdx = (dstPlayerIdx+MahjongText.playerCount-selectedIndex)%MahjongText.playerCount;
               srcPlayerIdx = (srcPlayerIdx+MahjongText.playerCount-selectedIndex)%MahjongText.playerCount;
               String[] item = MahjongText.findShopItem(d);
               Image img = this.loadImage("/u/images/f"+item[0]+".png");
               FrameAnimator fa = new FrameAnimator(img, 1, 2);
               int x = 0;
               int y = 0;
               // item[5] picks the effect. Kind 2 loops over the target seat and replaces any
               // effect already at the same spot; kinds 4 and 8 play once at the sender's seat and
               // are removed by onAnimationEnd.
               if(d.startsWith("00") && GameView.parseIntOr(item[5], 0) == 2){
                  x = GameLayout.seatPositions[dstPlayerIdx][0]+(GameLayout.tileWidth-img.getWidth())/2;
                  y = GameLayout.seatPositions[dstPlayerIdx][1]+(GameLayout.tileHeight-img.getHeight()/2)/2;
                  fa.playFrames(frameOrders[0], 0, null);
                  fa.setFrameDelay(300L);
                  fa.setMode(2);
                  if(x<0)
                     x = 0;
                  else if(x+img.getWidth() > BaseCanvas.screenWidth)
                     x = BaseCanvas.screenWidth-img.getWidth();
                  if(y<0)
                     y = 0;
                  else if(y+img.getHeight()/2 > BaseCanvas.screenHeight)
                     y = BaseCanvas.screenHeight-img.getHeight()/2;
                  //同一位置只保留一个动画
                  for(int k=this.effects.size()-1; k>=0; k--){
                     FrameAnimator other = (FrameAnimator)this.effects.elementAt(k);
                     if(other.x == x && other.y == y)
                        this.effects.removeElement(other);
                  }
                  this.effects.addElement(fa);
               }
               else if(d.startsWith("00") && GameView.parseIntOr(item[5], 0) == 4){
                  x = GameLayout.seatPositions[srcPlayerIdx][0]+(GameLayout.tileWidth-img.getWidth())/2;
                  y = GameLayout.seatPositions[srcPlayerIdx][1]+(GameLayout.tileHeight-img.getHeight()/2)/2;
                  fa.playFrames(frameOrders[1], 0, null);
                  fa.setFrameDelay(100L);
                  fa.setListener(this);
                  this.effects.addElement(fa);
               }
               else if(d.startsWith("00") && GameView.parseIntOr(item[5], 0) == 8){
                  x = GameLayout.seatPositions[srcPlayerIdx][0]+(GameLayout.tileWidth-img.getWidth())/2;
                  y = GameLayout.seatPositions[srcPlayerIdx][1]+(GameLayout.tileHeight-img.getHeight()/2)/2;
                  fa.playFrames(frameOrders[1], 10, null);
                  fa.setFrameDelay(100L);
                  fa.setListener(this);
                  this.effects.addElement(fa);
               }
               // Keeps the effect on screen; the image is two frames high, so only half its height
               // counts.
               if(x<0)
                  x = 0;
               else if(x+img.getWidth() > BaseCanvas.screenWidth)
                  x = BaseCanvas.screenWidth-img.getWidth();
               if(y<0)
                  y = 0;
               else if(y+img.getHeight()/2 > BaseCanvas.screenHeight)
                  y = BaseCanvas.screenHeight-img.getHeight()/2;
               fa.setX(x);
               fa.setY(y);
               fa.startPlaying();
               break;
            }
            handleCardRecv(message);
            return true;
         }
         handleOneSwapResult(message);
         return true;
      }
      // Notices 108 and 109 show their "count" text in the bubble for three ticks.
      case 108:
      case 109: {
         String ms=message.getValue("count");
         if(ms!=null&&ms.length()>0){
            this.bubbleTimer=3;
            this.bubbleText=ms;
         }
         break;
      }
      case 513:
         LoginScreen.sequence=0;
         this.handleDiscard(message);
         break;
      case 514:
         this.handlePass(message);
         break;
      case 515:
         handlePeng(message);
         break;
      case 516:
         handleChi(message);
         break;
      case 517:
         handleOwnKong(message);
         break;
      case 518:
         this.handleDiscardKong(message);
         break;
      case 519:
         handleHu(message);
         break;
      case 520:
         this.handleRobKong(message);
         break;
      case 521:
         this.handleDrawnGame(message);
         break;
      case 600:
         handleSwapResult(message);
         break;
      // Command 601 drives the 106 round: hd_type 1 starts it and 3 passes the turn to the next
      // picker.
      case 601: {
         int hdType=message.getInt("hd_type");
         if(hdType==1){
            handleHdStart(message);
            break;
         }
         if(hdType == 3)
            this.handleHdPrep(message);
         break;
      }
      // Command 602 for the triplet pick: ok=-1 with an empty card asks this player to pick, ok=0
      // reports a refusal and ends the pick, and any other reply is applied only while the pick
      // screen is still open.
      case 602: {
         int ok=message.getIntOr("ok", -1);
         String card=message.getValue("card");
         if(ok == -1 && card.length()==0){
            offerTripletPick(message);
            break;
         }
         if(ok == 0){
            LoginScreen.showMessage(this, "", message.getValue("msg"));
            endPick();
            break;
         }
         if(resultCode==105)
            handleTripletResult(message);
         break;
      }
      default:
         break;
      }
      return true;
   }
   /**
    * Adds a tile to a seat's pile, drops the oldest tile once there are more than 9, and then
    * repositions every pile by relative seat; tile j sits at seatX + j*textOffsetX.
    */
   final void addPlayedTile(int index, Tile tile) {
      discardsOf[index].addElement(tile);

      if(discardsOf[index].size()>9) //最多9张
      {
         discardsOf[index].removeElementAt(0);
      }

      for(int i=0;i<LoginScreen.itemCount;i++){
         int idx=(selectedIndex+i)%LoginScreen.itemCount;
         int y=seatY(i);

         for(int j=0;j<discardsOf[idx].size();j++)
         {
            int x=seatX(i)+j*GameLayout.textOffsetX;
            ((Tile)discardsOf[idx].elementAt(j)).posX=x;
            ((Tile)discardsOf[idx].elementAt(j)).posY=y;
         }
      }
   }
   /**
    * Removes the top tile of lastPlayer's pile; idx is only checked to be 0 or more.
    */
   final void removeLastOut(int idx){
      if(idx>=0&&discardsOf[lastPlayer].size()>0)
         discardsOf[lastPlayer].removeElementAt(discardsOf[lastPlayer].size()-1);
   }

   public final void onPlayerReturn(int i){
      offlineFlags[i] = false;
      this.addChatMessage(fieldNames[i]+"回来了", i, 2);
      count=chuDelay;
   }
   public final void onPlayerOffline(int i){
      offlineFlags[i] = true;
      this.addChatMessage(fieldNames[i]+"掉线了", i, 2);
   }
   /**
    * Draws the turn countdown as two digits from a ten-frame sheet, for example 15 as frames 1 and
    * 5, with negative values shown as 0. An arrow frame points at the acting seat relative to this
    * player.
    */
   private final void drawTurnTimer(Graphics g, int timer, int idx){
      idx = (idx - selectedIndex+LoginScreen.itemCount)%LoginScreen.itemCount;

      if(tabImage == null)
         tabImage = this.loadImage(this.imgPath+"tb.png");
      if(tabNum == null)
         tabNum = this.loadImage(this.imgPath+"tn.png");
      if(tabArrow == null)
         tabArrow = this.loadImage(this.imgPath+"tarrow.png");
      g.drawImage(tabImage, GameLayout.sideIconPositions[0], GameLayout.sideIconPositions[1], 20);
      if(timer < 0)
         timer = 0;
      int tt = timer/10;
      int tu = timer%10;
      UiPainter.drawClippedFrame(g, tabNum, GameLayout.sideIconPositions[0]+tabImage.getWidth()/2-tabNum.getWidth()/10-1, GameLayout.sideIconPositions[1]+17, 10, 1, tt, 0);
      UiPainter.drawClippedFrame(g, tabNum, GameLayout.sideIconPositions[0]+tabImage.getWidth()/2+1, GameLayout.sideIconPositions[1]+17, 10, 1, tu, 0);
      UiPainter.drawClippedFrame(g, tabArrow, GameLayout.labelPositions[idx][0], GameLayout.labelPositions[idx][1], 1, 2, 0,(idx+1)%LoginScreen.itemCount);
   }

   /**
    * Rebuilds the option menu with fixed titles and submenus. It then hangs extra entries from
    * LoginScreen.nameTable under the title equal to rowNames[j], where column 6 of the entry
    * equals j. Each rowNames copy is cleared after use, so a name is matched only once.
    */
   public final void showMainMenu(){
      if(optionMenu != null)
         this.removeChild(optionMenu);
      optionMenu = null;
      optionMenu = new OptionMenu(this, BaseCanvas.screenHeight-MahjongText.softKeyHeight, 0);
      optionMenu.setListener(this);
      String[]  titles = new String[]{
            "语音",
            "玩家",
            "道具",
            "聊天",
            "个人",
            "帮助",
            "获取金币",
            "退回大厅"};
      String[][] options = new String[][]{
            new String[]{"录音", "催促", "发牢骚"},
            new String[]{"同桌玩家", "在线玩家"},
            new String[]{"道具商城", "服装商城","我的道具"},
            new String[]{"同桌聊天", "帮派聊天", "聊天记录"},
            new String[]{"个人资料", "游戏资料", "我的好友", "系统推荐", "搜索好友", "奥元帐户", "金币帐户", "我的帮派", "黑名单"},
            new String[]{"客服电话", "客服短信", "游戏帮助"},
            null,
            null,
      };
      for(int i=0; i<titles.length; i++){
         MenuEntry item = new MenuEntry(titles[i]);
         optionMenu.addItem(item);
         if(options[i] != null){
            for(int j=0; j<options[i].length; j++){
               item.addChild(new MenuEntry(options[i][j]));
            }
         }
      }
      String[] fl = null;
      if(LoginScreen.rowNames != null){
         fl = new String[LoginScreen.rowNames.length];
         System.arraycopy(LoginScreen.rowNames, 0, fl, 0, LoginScreen.rowNames.length);
      }
      //把附加菜单项挂到同名菜单下
      if(LoginScreen.nameTable != null){
         for(int i=0; i<optionMenu.getItemCount(); i++){
            for(int j=0; j<fl.length; j++){
               MenuEntry item = optionMenu.getItem(i);
               if(fl[j]!=null && fl[j].equals(item.getTitle())){
                  for(int k=0; k<LoginScreen.nameTable.length; k++){
                     if(LoginScreen.nameTable[k][6].trim().equals(j+"")){
                        item.addChild(new MenuEntry(LoginScreen.nameTable[k][1]));
                     }
                  }
                  fl[j] = null;
               }
            }
         }
      }
      this.addChild(optionMenu);
   }
   /**
    * Rebuilds the option menu with the four chat entries only and no submenus.
    */
   public final void showChatMenu(){
      if(optionMenu != null)
         this.removeChild(optionMenu);
      optionMenu = null;
      optionMenu = new OptionMenu(this, BaseCanvas.screenHeight-MahjongText.softKeyHeight, 0);
      optionMenu.setListener(this);

      String[]  titles = new String[]{
            "同桌聊天",
            "录音",
            "帮派聊天",
            "聊天记录"};
      String[][] options = new String[][]{
            null,null,null,null
      };
      for(int i=0; i<titles.length; i++){
         MenuEntry item = new MenuEntry(titles[i]);
         optionMenu.addItem(item);
         if(options[i] != null){
            for(int j=0; j<options[i].length; j++){
               item.addChild(new MenuEntry(options[i][j]));
            }
         }
      }
      this.addChild(optionMenu);
   }

   final void drawMenuAnims(Graphics g){
      for(int i=0; i<this.menuAnims.size(); i++){
         ((FrameAnimator)menuAnims.elementAt(i)).draw(g);
      }
   }

   /**
    * Runs after each claim or draw while chiPending is set: it confirms the open action menu if
    * that has not happened yet, or otherwise discards at once when it is this player's turn.
    */
   final void checkAfterPlay(){
      if(!chiPending)
         return;
      if(LoginScreen.isSelectable(this.chiMenu, this)&&!this.chiMenu.notified){
         this.chiMenu.confirmSelection();
         return;
      }
      if(lastIndex==selectedIndex)
         this.sendDiscard();
   }

   /**
    * Draws the notice bubble above the soft keys as two colour bands, spanning the three bottom
    * panels and widened to the text width plus 10 when needed.
    */
   final void drawBubble(Graphics g){
      if(bubbleTimer<=0)
         return;
      if(bubbleText==null||bubbleText.length()==0)
         return;
      int w=GameLayout.panelXPositions[2]-GameLayout.panelXPositions[0]+GameLayout.panelWidth;
      int x=GameLayout.panelXPositions[0];
      int h=g.getFont().getHeight()+6;
      int y=BaseCanvas.screenHeight-MahjongText.softKeyHeight-h;
      if(w<g.getFont().stringWidth(bubbleText)+10)
         w=g.getFont().stringWidth(bubbleText)+10;
      g.setColor(251, 220, 130);
      g.fillRect(x,y,w,h/2);
      g.setColor(247, 172, 0);
      g.fillRect(x,y+h/2,w,h/2);
      g.setColor(0x000000);
      g.drawString(bubbleText, x+w/2, y+3, Graphics.HCENTER|Graphics.TOP);
   }

   /**
    * Draws the first live chat message of each seat as a rounded box. The tail points down for
    * this player (relative seat 0) and up for relative seat 1. Each ';'-separated line is drawn
    * with face icons at lineH spacing.
    */
   final void drawChatBubbles(Graphics g){
      boolean[] vt={
            false,false,false,false};
      for(int i=0; i<this.chatMsgs.size(); i++){
         String[] ch=(String[])this.chatMsgs.elementAt(i);
         int t=GameView.parseIntOr(ch[1], 0);
         if(t>0){
            int ct=GameView.parseIntOr(ch[2], -1);//座位
            if(ct>=0){
               if(vt[ct])
                  continue; //同一个座位只取1条气泡
               vt[ct] = true;
            }

            int x=GameView.parseIntOr(ch[3],0);
            int y=GameView.parseIntOr(ch[4],0);
            int w=GameView.parseIntOr(ch[5],0);
            int h=GameView.parseIntOr(ch[6],0);
            g.setColor(MahjongText.colorPalette[0]);
            g.fillRoundRect(x, y, w, h,7, 7);
            g.setColor(16247655);
            g.fillRoundRect(x+3, y+3, w-6, h-6,7, 7);

            if(chatTailImage==null)
               chatTailImage=this.loadImage(this.imgPath+"chatjiao.png");
            int ci=(ct+MahjongText.playerCount-selectedIndex)%MahjongText.playerCount;
            if(ct>=0){
               if(ci==0)
                  UiPainter.drawClippedFrame(g, chatTailImage, x+w/4, y+h-3, 4, 1, 0, 0);
               else if(ci==1)
                  UiPainter.drawClippedFrame(g, chatTailImage, x+w*3/4-chatTailImage.getWidth()/4, y-chatTailImage.getHeight()+3, 4, 1, 2, 0);
            }
            g.setColor(MahjongText.colorPalette[6]);

            Vector vs=UiPainter.splitString(ch[0],';');
            int drawY=y;
            int lineH=BaseCanvas.smallFontHeight+2;
            if(lineH<facesImage.getHeight()/2+2)
               lineH=facesImage.getHeight()/2+2;
            for(int j=0; j<vs.size(); j++){
               if(facesImage == null)
                  facesImage = this.loadImage("/u/images/faces.png");
               String v=(String)vs.elementAt(j);
               UiPainter.drawRichText(g, facesImage, v, drawY+4, x+5);
               drawY+=lineH;
            }
         }
      }
   }
   /**
    * Builds the single chat bubble. Its width is the text width plus 10, kept between the widths
    * of two and five reference characters plus 10. The text is cut into at most three lines, and
    * the height is lines*lineH+6, for example 42 for two lines at lineH 18. With a negative seat
    * the bubble is centred on the screen; relative seat 1 sits left of its name position, at x 0
    * or more.
    */
   final void addChatMessage(String message,int idx,int term){
      if(facesImage == null)
         facesImage = this.loadImage("/u/images/faces.png");
      int lineH=BaseCanvas.smallFontHeight+2;
      if(lineH < facesImage.getHeight()/2+2)
         lineH = facesImage.getHeight()/2+2;

      int ci = (idx+MahjongText.playerCount-selectedIndex)%MahjongText.playerCount;
      String[] chat=new String[7];
      int lines = 0;
      // term becomes the tick count that onPulse lowers until the bubble is removed.
      chat[1]=term+"";
      chat[2]=""+idx;
      int w = BaseCanvas.smallFont.stringWidth(message)+10;
      if(w < BaseCanvas.smallFont.stringWidth("两字")+10)
         w = BaseCanvas.smallFont.stringWidth("两字")+10;
      else if(w > BaseCanvas.smallFont.stringWidth("五个字宽度")+10)
         w = BaseCanvas.smallFont.stringWidth("五个字宽度")+10;
      chat[5]=""+w;
      chat[0] = "";
      while(message.length() > 0){
         lines++;
         String line = UiPainter.clipRichText(message, BaseCanvas.smallFont, w-10);
         chat[0] = chat[0]+line+";";
         message = LoginScreen.substringSafe(message, line.length(), message.length());
         if(lines > 2)//最多显示3行文字
            break;
      }
      chat[6]=""+(lineH*lines+6);
      if(idx < 0){
         chat[3] = ""+(BaseCanvas.screenWidth-w)/2;
         chat[4] = ""+(BaseCanvas.screenHeight-(lineH*lines+6))/2;
      }
      else{
         if((idx+MahjongText.playerCount-selectedIndex)%MahjongText.playerCount == 1){
            if(GameLayout.namePositions[ci][0]-w < 0)
               chat[3] = "0";
            else
               chat[3]=""+(GameLayout.namePositions[ci][0]-w);
         }
         else
            chat[3]=""+GameLayout.namePositions[ci][0];
         chat[4]=""+(GameLayout.namePositions[ci][1]-(lines-1)*lineH);
      }
      this.chatMsgs.removeAllElements();
      this.chatMsgs.insertElementAt(chat, 0);
   }
   /**
    * Handles an option menu choice, after removing the menu; a cancel (98) does nothing further.
    * Leaving sets state 503, and help reuses the main-menu help path. Recording is limited by
    * count, membership and the one-minute gap. The urge and grumble entries play a local AMR clip
    * and send "60&file=" so the other players hear the same clip.
    */
   public final void onSelected(MenuEntry entry,Vector selected){
      this.removeChild(optionMenu);
      if(GameView.parseIntAt(selected, 0, -1) == 98)
         return;
      if("退回大厅".equals(entry.getTitle())){
         resultCode = 503;
         return;
      }
      if("游戏帮助".equals(entry.getTitle())){
         menuSel = 3;
         this.onMenuAction(0, 8);
         return;
      }
      if(entry.getTitle().equals("录音")){
         if(recordCount >= 3){
            LoginScreen.showMessage(this, "", "每局仅限三次.");
            return;
         }
         if(recordCount >= 1 && LoginScreen.vipLevel <= 0){
            LoginScreen.showMessage(this, "", "非会员每局仅可使用一次.");
            return;
         }
         if(System.currentTimeMillis() - lastRecordTime < 60000L){
            LoginScreen.showMessage(this, "", "使用间隔需大于1分钟.");
            return;
         }
         recorder = null;
         recorder = new RecordingProgress(this, 1500);
         recorder.listener = this;
         this.addChild(recorder);
         (recorder.worker = new Thread(recorder)).start();
         return;
      }
      if("我的道具".equals(entry.getTitle()))
         return;
      if("催促".equals(entry.getTitle())){
         if(!BaseCanvas.amrEnabled){
            LoginScreen.showMessage(this, "", "你的手机不支持语音功能", false);
            return;
         }
         String s = "cuicu.amr";
         if(LoginScreen.simplifiedChinese)
            s = "cuicun.amr";
         BaseCanvas.playAmr(soundPath+s, 1);
         GameView.getPanel().send("60&file="+s);
         return;
      }
      if("发牢骚".equals(entry.getTitle())){
         if(!BaseCanvas.amrEnabled){
            LoginScreen.showMessage(this, "", "你的手机不支持语音功能", false);
            return;
         }
         String s = "laosao.amr";
         if(LoginScreen.simplifiedChinese)
            s = "laosaon.amr";
         BaseCanvas.playAmr(soundPath+s, 1);
         GameView.getPanel().send("60&file="+s);
      }
   }

   /**
    * Removes a finished animation from the list it belongs to; menu animations are compared
    * against menuAnim.
    */
   public final void onAnimationEnd(FrameAnimator anim, int command){
      if(anim == menuAnim){
         menuAnims.removeElement(anim);
         return;
      }
      try{
         effects.removeElement(anim);
      }catch(Exception e){}
   }

   /**
    * Callback from child widgets. For the action menu, command 15 (the value passed to
    * startAnimation) removes it, and any other command slides it out and carries out the choice. A
    * finished recording with data and command 99 is sent as a 56 message. The settings dialog
    * saves sound and language on 99, slides out on 98 and is removed on command 1.
    */
   public final void performAction(Widget widget, int command){
      if(widget == chiMenu){
         if(15 == command){
            this.removeChild(widget);
            chiMenu=null;
            return;
         }
         this.chiMenu.startAnimation(BaseCanvas.screenWidth+1, this.chiMenu.getY(), 4, 15, 70);
         handleMenuChoice(command);
         return;
      }
      if(widget == recorder){
         this.removeChild(widget);
         if(recorder.audioData != null && recorder.audioData.length > 0 && command == 99){
            lastRecordTime = System.currentTimeMillis();
            recordCount++;
            String send="56&f=audio&from="+LoginScreen.message+"&soundtype="+BaseCanvas.recordContentType+"&to=";
            String to = widget.getProperty("uid");
            if(to != null && to.length() > 0)
               send += to;
            else{
               for(int i=0; i<styleNames.length; i++){
                  if(styleNames[i] != null && !styleNames[i].equals("-2"))
                     send += styleNames[i]+";";
               }
            }
            GameView.getPanel().send(send);
         }
         else
            LoginScreen.showMessage(this, "", "您的手机不支持语音功能");
         recorder = null;
         return;
      }
      if(widget.equals(dialog)){
         if(command == 99){
            RadioButton r = (RadioButton)dialog.getItem(1);
            BaseCanvas.soundEnabled = r.checked;
            dialog.animateTo(BaseCanvas.screenWidth+3, dialog.getY(), 5, 1);
            SaveStore.save("2", "&sound="+(BaseCanvas.soundEnabled?"1":"0")+"&language="+(LoginScreen.simplifiedChosen?"1":"0"));
            // A changed language drops the cached button and menu images so they reload with the
            // new text.
            if(LoginScreen.simplifiedChosen != LoginScreen.simplifiedChinese){
               UiPainter.buttonImage = null;
               UiPainter.wideButtonImage = null;
               this.menuBg0 =null;
               this.itemsImage =null;
               this.selCardImage = null;
               LoginScreen.simplifiedChinese = LoginScreen.simplifiedChosen;
            }
            return;
         }
         if(command == 98){
            dialog.animateTo(BaseCanvas.screenWidth+3, dialog.getY(), 5, 1);
            return;
         }
         if(command == 1)
            this.removeChild(dialog);
      }
   }

   /**
    * Returning from the help panel (id 1234) with back (98) reopens the main menu.
    */
   public final void onItemsChanged(int i, Vector v){
      int keyid = GameView.parseIntAt(v, 0, -1);
      System.out.println("KeyGameAction="+keyid+",MSG_Command="+i);
      if(i == 1234 && keyid == 98){//从帮助返回主菜单
         resultCode = 500;
         GameView.show(this);
      }
   }

   /**
    * Plays the clip named by the path plus "g.amr"; for example "/game/mj/s/gang" plays
    * "/game/mj/s/gangg.amr".
    */
   final void playSoundFile(int idx, String file){
      BaseCanvas.playAmr(file+"g.amr", 1);
   }
   /**
    * Appends a meld to a seat and positions its first three tiles in the next three meld slots;
    * the fourth tile of a kong is placed over the middle one by drawGroup. from is 0 for this
    * player and 1 for others, selecting the side in tileX and tileY.
    */
   final void addGroup(TileGroup group,int idx){
      playedGroups[idx].addElement(group);
      int from = 0;
      if(idx!=selectedIndex)
         from = 1;

      if(group.isQuad()||group.isTriplet()||group.isRun())
         for(int i=0;i<3;i++)
         {
            Tile tile=group.tileAt(i);
            tile.posX=this.tileX(from, (playedGroups[idx].size()-1)*3+i,0);
            tile.posY=this.tileY(from, (playedGroups[idx].size()-1)*3+i,0);
         }
   }
   /**
    * Removes the first hand tile equal to the given one, using Vector.removeElement, and lays the
    * hand out again.
    */
   final void removeTile(Tile tile)
   {
      handTiles.removeElement(tile);
      this.layoutHand();
   }

   /**
    * Inserts the tile before the first hand tile it does not exceed, so the hand stays sorted by
    * Tile.compareTo and a new tile goes ahead of equal ones; the hand is then laid out again.
    */
   final void addTile(Tile tile)
   {
      boolean added=false;

      for(int i=0;i<handTiles.size();i++)
      {
         if(tile.compareTo((Tile)handTiles.elementAt(i))<=0)
         {
            added=true;
            handTiles.insertElementAt(tile,i);
            break;
         }
      }
      if(!added)
         handTiles.addElement(tile);
      this.layoutHand();
   }

   /**
    * Positions the hand after this player's meld slots. A locked (just drawn) tile goes to
    * centerPosition, and the others take consecutive slots; for example, with two melds, the first
    * hand tile takes slot 6, the start of the second row.
    */
   final void layoutHand()
   {
      int offset=0;
      if(selectedIndex>=0&&playedGroups!=null&&playedGroups[selectedIndex]!=null)
         offset=playedGroups[selectedIndex].size()*3;

      for(int i=0;i<handTiles.size();i++)
      {
         Tile obj=(Tile)handTiles.elementAt(i);
         if(obj.locked)
         {//刚摸的牌单独放
            obj.posX=GameLayout.centerPosition[0];
            obj.posY=GameLayout.centerPosition[1];
         }
         else
         {
            obj.posX=tileX(0,offset,13);
            obj.posY=tileY(0,offset,13);
            offset++;
         }
      }
   }

   /**
    * Clears every claim flag, unlocks the hand and forgets the own-kong key. It is called whenever
    * a move ends the current set of options.
    */
   private final void resetActions(){
      for(int i=0;i<actionFlags.length;i++)
         this.actionFlags[i]=false;
      for(int i=0;i<chiFlags.length;i++)
         chiFlags[i]=false;
      clearSelectedFlags();
      lastCardKey="";
   }

   /**
    * Opens the claim menu with pass always enabled, passing copies of the flag arrays so a later
    * resetActions does not change the open menu. During a tile pick (state 105) the menu is kept
    * back until endPick.
    */
   private final void showActionMenu(int vn){
      if(this.chiMenu!=null){
         this.removeChild(chiMenu);
      }
      chiMenu=null;
      actionFlags[this.actionFlags.length-1]=true;
      chiFlags[chiFlags.length-1]=true;
      boolean[] flags = new boolean[actionFlags.length];
      boolean[] chiFlag = new boolean[chiFlags.length];
      for(int i=0; i<flags.length; i++)
         flags[i] = actionFlags[i];
      for(int i=0; i<chiFlag.length; i++)
         chiFlag[i] = chiFlags[i];
      chiMenu=new GameMenu(this, flags, chiFlag, vn);
      chiMenu.listener = this;
      if(resultCode == 105){//选牌时先不显示
         this.chiDeferred = true;
         return ;
      }
      this.addChild(chiMenu);
      this.updateHighlights();
   }
   /**
    * Carries out a menu choice: 2 peng, 3 kong, 4 hu, 5 pass, and 11-13 the three chi shapes. On
    * this player's own turn, kong uses the locked tile and sends nothing if no tile is locked.
    */
   private final void handleMenuChoice(int action){
      switch(action){
      case 2:
         playMenuAnim(2);
         sendPeng();
         return;
      case 3:
         playMenuAnim(3);
         if(lastIndex==selectedIndex){
            Tile tile = null;
            for(int i=0;i<handTiles.size();i++){
               if(((Tile)handTiles.elementAt(i)).locked){
                  tile = (Tile)handTiles.elementAt(i);
                  break;
               }
            }
            if(tile != null){
               this.sendOwnKong(tile);
               return;
            }
            break;
         }
         sendDiscardKong();
         return;
      case 4:
         sendHu();
         return;
      case 5:
         sendPass();
         return;
      case 11:
         playMenuAnim(11);
         sendChi(0);
         return;
      case 12:
         playMenuAnim(12);
         sendChi(1);
         return;
      case 13:
         playMenuAnim(13);
         sendChi(2);
         break;
      default:
         return;
      }
   }
   /**
    * Sends a 519 win claim. paosite is -1 when it is this player's turn and lastIndex otherwise;
    * the turn timer stops and lastIndex is cleared.
    */
   private final void sendHu(){
      LoginScreen.count=-1;
      resetActions();
      StringBuffer p=new StringBuffer();
      p.append(519);
      p.append("&paosite=");
      if(lastIndex==selectedIndex)
         p.append("-1");
      else
         p.append(lastIndex);
      GameView.getPanel().send(p.toString());
      lastIndex=-1;
   }
   /**
    * Sends a 516 chi claim on the last discard with the chosen shape index, stopping the timer
    * first.
    */
   private final void sendChi(int type)
   {
      LoginScreen.count=-1;
      resetActions();
      StringBuffer p=new StringBuffer();
      p.append(516);
      p.append("&card=");
      p.append(lastTile.getKey());
      p.append("&typeidx=");
      p.append(type);
      GameView.getPanel().send(p.toString());
   }
   /**
    * Clears the options and marks the last tile. A 514 pass with the wall and hand counts is sent
    * only when it is not this player's turn.
    */
   private final void sendPass()
   {
      resetActions();
      this.selectLast();

      if(lastIndex==selectedIndex)
         return;
      StringBuffer p=new StringBuffer();
      p.append(514);
      p.append("&LeaveCardsCount="+leaveCards);//剩余牌数
      p.append("&vcard="+handTiles.size());
      GameView.getPanel().send(p.toString());
   }
   /**
    * Sends a 518 kong claim on the last discard and stops the timer.
    */
   private final void sendDiscardKong()
   {
      LoginScreen.count=-1;
      this.resetActions();
      StringBuffer p=new StringBuffer();
      p.append(518);
      p.append("&card=");
      p.append(lastTile.getKey());
      GameView.getPanel().send(p.toString());
   }
   /**
    * Sends a 515 peng claim on the last discard and stops the timer.
    */
   private final void sendPeng()
   {
      LoginScreen.count=-1;
      this.resetActions();
      StringBuffer p=new StringBuffer();
      p.append(515);
      p.append("&card=");
      p.append(lastTile.getKey());
      GameView.getPanel().send(p.toString());
   }
   /**
    * Sends a 517 kong on this player's own turn. A concealed kong (kind 0) is applied locally
    * first, so handleOwnKong skips this player's seat for it. An added kong is only sent, and the
    * 517 reply applies it.
    */
   private final void sendOwnKong(Tile drawnTile)
   {
      LoginScreen.count=-1;
      LoginScreen.lastIndex=-1;
      resetActions();
      StringBuffer p=new StringBuffer();
      p.append(517);
      if(lastCardKind==0){//暗杠
         Tile kongTile=TileGroup.findKong(handTiles);
         Vector group = new Vector();
         for(int i=0;i<4;i++)
            group.addElement(new Tile(kongTile));

         TileGroup kong=new TileGroup(group);
         this.addGroup(kong,selectedIndex);
         kong.type=0;
         for(int i=0;i<4;i++)
            this.removeTile(kongTile);

         p.append("&typeid=0");
         p.append("&card=");
         p.append(kongTile.getKey());
         GameView.getPanel().send(p.toString());
         return;
      }
      Tile addToPung=TileGroup.findPairPartner(handTiles,playedGroups[selectedIndex],null,drawnTile);
      p.append("&typeid=1");
      p.append("&card=");
      p.append(addToPung.getKey());
      GameView.getPanel().send(p.toString());
   }

   /**
    * Plays the claim animation along the infoPositions path: one frame order for type 2, one for
    * type 3 and one for the rest. It only plays while this screen is showing, and any animation
    * already running is released first.
    */
   final void playMenuAnim(int type){
      if(GameView.currentScreen()!=this){
         return;
      }
      if(this.menuAnim!=null)
         menuAnim.release();
      menuAnim=null;
      Image menuImg=this.loadImage(this.imgPath+"menusprite.png");
      menuAnim=new FrameAnimator(menuImg, 7, 1);
      menuAnim.setListener(this);
      menuAnim.setFrameDelay(80L);
      menuAnim.playPath(GameLayout.infoPositions, 0,null);
      menuAnim.setX(GameLayout.infoPositions[0][0]);
      menuAnim.setY(GameLayout.infoPositions[0][1]);
      if(type == 2)
         menuAnim.playFrames(GameLayout.sortRankB, 0,null);
      else if(type == 3)
         menuAnim.playFrames(GameLayout.sortRankA, 0,null);
      else
         menuAnim.playFrames(GameLayout.sortRankC, 0,null);
      menuAnim.startPath();
      menuAnim.startPlaying();
      this.menuAnims.addElement(menuAnim);
   }

   /**
    * Enters the pick screen (state 105) for a pick type and count range, clears earlier picks and
    * the deferred menu, and marks the last tile if none is marked.
    */
   final void startPick(int type, int min, int max, int delay){
      selCardImage=null;
      chiDeferred=false;
      this.pendingType=type;
      selRange[0]=min;
      selRange[1]=max;
      if(selCards==null)
         selCards=new Vector();
      selCards.removeAllElements();
      pickHint=GameLayout.getHint(type-1);
      pickDone=false;
      if(this.getSelectedTile()==null)
         selectTile(handTiles.size()-1);
      resultCode=105;
   }

   /**
    * Leaves the pick screen for play, drops the pick data and images, and shows any action menu
    * that arrived during the pick.
    */
   final void endPick(){
      resultCode=102;
      if(selCards!=null)
         selCards.removeAllElements();
      selCards=null;
      this.dimImage=null;
      this.selCardImage=null;
      this.pickHint=null;
      if(chiDeferred&&chiMenu!=null){//显示选牌期间推迟的操作菜单
         this.addChild(chiMenu);
         this.updateHighlights();
      }
   }
   final void onPickAction(int action){
      if(this.pendingType==1){
         this.sendSwapPick(action);
         return;
      }
      if(this.pendingType==2){
         this.sendOneSwapPick(action);
         return;
      }
      if(this.pendingType==3)
         this.sendTripletPick(action);
   }

   /**
    * Sends the round-start swap as "600&card=" followed by the picked keys, each ending in ';'.
    * Back (98) sends the list empty and ends the pick.
    */
   final void sendSwapPick(int action){
      pickDone=true;
      StringBuffer ps=new StringBuffer();
      ps.append("600&card=");
      if(action == 98){
         this.endPick();
         GameView.getPanel().send(ps.toString());
         return;
      }
      for(int i=0;i<selCards.size();i++){
         ps.append(((Tile)selCards.elementAt(i)).getKey()+";");
      }
      GameView.getPanel().send(ps.toString());
   }

   /**
    * Sends the triplet pick. Back sends ok=0 and ends the pick; otherwise the count must be within
    * selRange, and the keys follow "&ok=1&card=".
    */
   final void sendTripletPick(int action){
      StringBuffer ps=new StringBuffer();
      ps.append("602");
      if(action == 98){
         this.endPick();
         ps.append("&ok=0");
         GameView.getPanel().send(ps.toString());
         return;
      }
      if(selCards.size() >= selRange[0] && selCards.size() <= selRange[1]){
         pickDone=true;
         ps.append("&ok=1&card=");
         for(int i=0;i<selCards.size();i++){
            ps.append(((Tile)selCards.elementAt(i)).getKey()+";");
         }
         GameView.getPanel().send(ps.toString());
         return;
      }
      LoginScreen.showMessage(this, "", MahjongText.getInvalidCardCountText());
   }

   /**
    * Sends the one-tile swap with its fixed 72 header and the picked key appended. Back ends the
    * pick without sending, and a count outside the range shows an error.
    */
   final void sendOneSwapPick(int action){
      if(action == 98){
         this.endPick();
         return;
      }
      if(selCards.size() >= selRange[0] && selCards.size() <= selRange[1]){
         pickDone=true;
         StringBuffer ps=new StringBuffer();
         ps.append("72&type=5&d=3800");
         ps.append("&card=");
         for(int i=0;i<selCards.size();i++){
            ps.append(((Tile)selCards.elementAt(i)).getKey());
         }
         GameView.getPanel().send(ps.toString());
         return;
      }
      LoginScreen.showMessage(this, "", MahjongText.getInvalidCardCountText());
   }
   /**
    * Draws the pick page over the table. Before sending, the hand is drawn above the dim layer
    * with the hint; after sending, the hand is dimmed and the waiting text is shown.
    */
   final void drawPickScreen(Graphics g){
      this.drawBack(g);
      this.drawDealerMark(g);
      this.drawHeads(g);
      this.drawShade(g);
      this.drawDiscards(g);
      this.drawNextPlayer(g);
      if(!pickDone){
         this.drawDimOverlay(g);
         this.drawPickedCards(g);
         drawPickHint(g);
         return;
      }
      this.drawPickedCards(g);
      this.drawDimOverlay(g);
      g.setColor(0xffffff);
      g.drawString(MahjongText.getSwapWaitText(),BaseCanvas.screenWidth/2,GameLayout.delays[1],Graphics.HCENTER|Graphics.TOP);
   }
   /**
    * Draws this player's melds and hand, with picked tiles shown as backs and the cursor on the
    * marked tile.
    */
   final void drawPickedCards(Graphics g){
      try
      {
         for(int i=0;i<playedGroups[selectedIndex].size();i++)
         {
            drawGroup(g,(TileGroup)playedGroups[selectedIndex].elementAt(i),0,i,false);
         }
         for(int i=0;handTiles!=null&&i<handTiles.size();i++){
            Tile t=(Tile)handTiles.elementAt(i);
            if(!this.isPicked(t))
               drawTile(t, g, t.posX, t.posY, 4);
            else
               UiPainter.drawClippedFrame(g, baseImage, t.posX, t.posY, 4, 1,2, 0);
            if(t.marked)
               this.drawCursor(g, t);
         }
      }
      catch(Exception e){e.printStackTrace();}
   }
   /**
    * Shows the pick picture (a different one for the triplet pick) and the wrapped hint, drawing
    * only the lines that fit within GameLayout.delays[3] pixels below delays[1].
    */
   final void drawPickHint(Graphics g){
      if(selCardImage==null){
         if(this.pendingType==3)
            selCardImage=loadImage(this.imgPath+"kezi.png");
         else
            selCardImage=loadImage(this.imgPath+"selcard.png");
      }
      g.drawImage(selCardImage,BaseCanvas.screenWidth/2, 100, Graphics.HCENTER|Graphics.TOP);

      Vector vs=UiPainter.wrapText(pickHint,GameLayout.delays[2]);
      g.setColor(0xffffff);

      for(int i=0;i<vs.size()&&GameLayout.delays[1]+g.getFont().getHeight()*(i+1)<GameLayout.delays[1]+GameLayout.delays[3];i++){
         g.drawString((String)vs.elementAt(i),GameLayout.delays[0],GameLayout.delays[1]+g.getFont().getHeight()*i,Graphics.LEFT|Graphics.TOP);
      }
      UiPainter.drawButtonPair(this, g, 2, 4);
   }
   /**
    * Dims the whole screen with 10-pixel strips of a translucent image; width/10+1 strips cover
    * any remainder, for example 25 strips for a 240-pixel screen.
    */
   final void drawDimOverlay(Graphics g){
      if(dimImage==null)
         dimImage=BaseCanvas.createSolidImage(10,BaseCanvas.screenHeight,0xbb000000);
      int n=BaseCanvas.screenWidth/10+1;
      for(int i=0;i<n;i++)
         g.drawImage(dimImage,10*i, 0, Graphics.LEFT|Graphics.TOP);
   }
   /**
    * Pick input until the pick is sent. Movement works as in play but without the locked-tile
    * rules, 8 toggles the marked tile, 98 returns to play without sending and 99 submits.
    */
   final void onPickKey(int code, int action){
      if(this.pickDone)
         return;
      int index=getSelectedIndex();

      switch(action)
      {
      case 1:
      case 6: {
         int newIndex=index+playedGroups[selectedIndex].size()*3;
         if(index<0)
            handTiles.size();
         else if(newIndex<6)
            newIndex+=7;
         else{
            newIndex-=7;
            if(newIndex<0)
               newIndex=0;
            if(newIndex>=6)
               newIndex=5;
         }
         if(newIndex>=playedGroups[selectedIndex].size()*3){
            this.selectTile(newIndex-playedGroups[selectedIndex].size()*3);
            return;
         }
         break;
      }
      case 2:
         if(index<0)
            index=handTiles.size()-1;
         else if(index>0)
            index--;
         else
            index=handTiles.size()-1;
         this.selectTile(index);
         return;
      case 5:
         if(index<0)
            index=handTiles.size()-1;
         else if(index<handTiles.size()-1)
            index++;
         else
            index=0;
         this.selectTile(index);
         return;
      case 8:
         this.togglePicked((Tile)handTiles.elementAt(index));
         break;
      case 98:
         resultCode=102;
         return;
      case 99:
         onPickAction(action);
         return;
      default:
         break;
      }
   }
   final boolean isPicked(Tile t){
      for(int i=0;selCards!=null&&i<selCards.size();i++){
         if(selCards.elementAt(i)==t)
            return true;
      }
      return false;
   }
   /**
    * Removes the tile from the picks if it is there; otherwise adds it while fewer than
    * selRange[1] tiles are picked.
    */
   final void togglePicked(Tile t){
      for(int i=0;i<selCards.size();i++){
         Tile tile=(Tile)selCards.elementAt(i);
         if(tile==t){
            selCards.removeElement(tile);
            return;
         }
      }
      if(selCards.size()>=selRange[1])
         return;
      selCards.addElement(t);
   }
   /**
    * One tap both moves the mark to the tile and toggles it in the picks.
    */
   final void onPickPointer(int x,int y){
      if(this.pickDone)
         return;
      if(UiPainter.isWithinButtonArea(x, y, true))
      {
         this.onPickKey(0, 99);
         return;
      }
      if(UiPainter.isWithinButtonArea(x, y, false))
      {
         this.onPickKey(0, 98);
         return;
      }
      Tile selTile=this.findTileAt(x,y);
      Tile selectedTile=this.getSelectedTile();

      if(selTile==null) return;

      if(selectedTile!=null)
         selectedTile.marked=false;

      selTile.marked=true;
      this.onPickKey(0, 8);
   }

   /**
    * Applies a 600 swap result only when the server returns as many tiles as were picked. New
    * tiles get a timestamp so isRecent highlights them. On this player's turn, the actions are
    * offered again. Any other reply just ends the pick.
    */
   final void handleSwapResult(QueryString pck){
      Vector tiles=UiPainter.splitString(pck.getValue("card"),';');
      if(tiles!=null&&selCards!=null&&tiles.size()==selCards.size()){
         for(int i=0;i<selCards.size();i++){
            removeTile((Tile)selCards.elementAt(i));
         }
         for(int i=0;i<tiles.size();i++){
            Tile t=new Tile((String)tiles.elementAt(i));
            t.timestamp=System.currentTimeMillis();
            addTile(t);
         }
         this.clearSelectedFlags();
         if(lastIndex==selectedIndex)
            this.offerActions(pck,(Tile)handTiles.elementAt(handTiles.size()-1));
         endPick();
         return;
      }
      if(resultCode==105)
         endPick();
   }
   /**
    * Applies a one-tile swap. If the swapped-out tile was the locked drawn tile, the new one stays
    * locked and becomes the tile offerActions uses.
    */
   final void handleOneSwapResult(QueryString pck){
      if(pck.getIntOr("ok", -1) == 0){
         LoginScreen.showMessage(this, "", pck.getValue("msg"));
         endPick();
         return;
      }
      String s=pck.getValue("card");
      if(s!=null&&selCards!=null&&s.length()>0){
         boolean wasDrawn=false;
         for(int i=0;i<selCards.size();i++){
            Tile t=(Tile)selCards.elementAt(i);
            if(t.locked)
               wasDrawn=true;
            removeTile(t);
         }
         Tile tile=new Tile(s);
         if(wasDrawn)
            tile.locked=true;
         tile.timestamp=System.currentTimeMillis();
         addTile(tile);
         if(lastIndex==selectedIndex){
            if(!wasDrawn)
               this.offerActions(pck,(Tile)handTiles.elementAt(handTiles.size()-1));
            else
               this.offerActions(pck,tile);
         }
         endPick();
      }
   }
   /**
    * Reveals one tile of the next player's hand at slot shownIdx, after that seat's meld slots;
    * drawNextPlayer shows it for five seconds.
    */
   final void handleCardRecv(QueryString pck){//接收牌
      if(pck.getIntOr("ok", -1) == 0){
         LoginScreen.showMessage(this, "", pck.getValue("msg"));
         return;
      }
      String s=pck.getValue("card");
      if(s!=null&&s.length()>0){
         shownIdx=pck.getIntOr("index", 0);
         this.shownTime=System.currentTimeMillis();
         int idx=(selectedIndex+1)%LoginScreen.itemCount;
         shownTile=new Tile(s);
         shownTile.posX=tileX(1,playedGroups[idx].size()*3+shownIdx,13);
         shownTile.posY=tileY(1,playedGroups[idx].size()*3+shownIdx,13);
      }
   }
   /**
    * Opens the triplet pick (exactly 3 tiles) only while playing, with no action menu showing and
    * no automatic claim pending; otherwise it declines at once.
    */
   final void offerTripletPick(QueryString pck){
      if(resultCode==102&&!LoginScreen.isSelectable(this.chiMenu, this)&&!chiPending){
         startPick(3,3,3,8);
         return;
      }
      sendTripletPick(98);
   }

   /**
    * Replaces the three picked tiles with three copies of the returned key, marks them as recent
    * and offers actions on this player's turn.
    */
   final void handleTripletResult(QueryString pck){
      String s=pck.getValue("card");
      if(s!=null&&s.length()!=0){
         for(int i=0;i<selCards.size();i++){
            removeTile((Tile)selCards.elementAt(i));
         }
         for(int i=0;i<3;i++){
            Tile t=new Tile(s);
            t.timestamp=System.currentTimeMillis();
            addTile(t);
         }
         this.clearSelectedFlags();
         if(lastIndex==selectedIndex)
            this.offerActions(pck,(Tile)handTiles.elementAt(handTiles.size()-1));
         endPick();
         return;
      }
      if(resultCode==105)
         endPick();
   }
   /**
    * During the 106 round, draws the next player's revealed hand face up in that seat's slots,
    * after its melds.
    */
   private final void drawHdPlayer(Graphics g){
      int idx=(selectedIndex+1)%LoginScreen.itemCount;
      try{
         for(int i=0;i<playedGroups[idx].size();i++){
            this.drawGroup(g,(TileGroup)playedGroups[idx].elementAt(i),1,i,true);
         }
         for(int i=hdPlayerCards.size()-1;i>=playedGroups[idx].size()*3;i--){
            Tile t =(Tile)hdPlayerCards.elementAt(i);
            t.posX=tileX(1,i,13);
            t.posY=tileY(1,i,13);
            drawTile(t,g,t.posX,t.posY,1);
         }
      }
      catch(Exception e){e.printStackTrace();}
   }
   /**
    * Lays the cards of the 106 round in a row at y 125, starting two slots left of centre. Cards
    * flagged "1" in hdMing are face up and the rest show backs; the cursor sits over hdCursor.
    */
   final void drawHdCards(Graphics g){
      int baseX = BaseCanvas.screenWidth/2 - GameLayout.textOffsetX*2;
      for(int i=0;i<hdCards.size();i++){
         if(((String)hdMing.elementAt(i)).equals("1")){
            Tile t =(Tile)hdCards.elementAt(i);
            t.posX=baseX+GameLayout.textOffsetX*i;
            t.posY=125;
            this.drawTile(t,g,t.posX,t.posY,1);
         }
         else
            UiPainter.drawClippedFrame(g, baseImage, baseX+GameLayout.textOffsetX*i, 125, 4, 1, 2, 0);
      }
      this.drawCursorAt(g, baseX+hdCursor*GameLayout.textOffsetX, 125);
   }

   /**
    * Paints the 106 round. The timer and the picking prompt with a button are shown when it is
    * this player's turn, otherwise the timer and the waiting text.
    */
   final void drawHdScreen(Graphics g){
      this.drawBack(g);
      this.drawDealerMark(g);
      this.drawHeads(g);
      this.drawShade(g);
      this.drawDimOverlay(g);
      if(hdPlayerCards!=null&&hdPlayerCards.size()>0)
         this.drawHdPlayer(g);
      else
         this.drawNextPlayer(g);
      this.drawOwnHand(g);
      this.drawHdCards(g);
      g.setColor(0xffffff);
      if(hdPlayer==selectedIndex){
         this.drawTurnTimer(g,countdown,hdPlayer);
         g.drawString(GameLayout.waitTexts[0],BaseCanvas.screenWidth/2,GameLayout.delays[1],Graphics.HCENTER|Graphics.TOP);
         UiPainter.drawButton(this, g, 1, 6);
      }
      else{
         this.drawTurnTimer(g,countdown,hdPlayer);
         g.drawString(GameLayout.waitTexts[1],BaseCanvas.screenWidth/2,GameLayout.delays[1],Graphics.HCENTER|Graphics.TOP);
      }
      drawEffects(g);
   }
   /**
    * Taps count only on this player's turn with no effect playing. Tapping a card moves the
    * cursor; tapping the card under the cursor picks it.
    */
   final void onHdPointer(int x,int y){
      if(hdPlayer!=selectedIndex)
         return;
      if(this.effects.size()>0)
         return;
      if(UiPainter.isWithinButtonArea(x, y, true))
      {
         this.onHdKey(0, 99);
         return;
      }
      if(UiPainter.isWithinButtonArea(x, y, false))
      {
         this.onHdKey(0, 98);
         return;
      }
      int baseX = BaseCanvas.screenWidth/2-GameLayout.textOffsetX*2;
      int i=0;
      while(i<this.hdCards.size()){
         if(!LoginScreen.isInRect(x, y, baseX + GameLayout.textOffsetX*i, 125, GameLayout.gapX, GameLayout.gapY)){
            i++;
            continue;
         }
         if(hdCursor!=i){
            this.hdCursor=i;
            return;
         }
         this.sendHdPick(hdCursor);
         return;
      }
   }

   /**
    * Keys count only on this player's turn with no effect playing. 2 and 5 move the cursor with
    * wrap-around, 8 or 99 picks and 98 declines.
    */
   final void onHdKey(int code,int action){
      if(hdPlayer!=selectedIndex)
         return;
      if(this.effects.size()>0)
         return;
      switch(action)
      {
      case 2:
         if(this.hdCursor<0){
            this.hdCursor=hdCards.size()-1;
            return;
         }
         if(this.hdCursor>0){
            this.hdCursor--;
            return;
         }
         this.hdCursor=hdCards.size()-1;
         return;
      case 5:
         if(this.hdCursor<0){
            this.hdCursor=hdCards.size()-1;
            return;
         }
         if(this.hdCursor<this.hdCards.size()-1){
            this.hdCursor++;
            return;
         }
         this.hdCursor=0;
         break;
      case 8:
      case 99:
         sendHdPick(hdCursor);
         return;
      case 98:
         sendHdPick(-1);
         return;
      default:
         break;
      }
   }

   /**
    * Sends the chosen card of the 106 round as "601&hd_type=2&hd_card=<index>", or -1 to decline.
    * A card already face up is refused with a message. After a pick, the card is marked face up
    * and hdPlayer is cleared so no second pick is sent.
    */
   final void sendHdPick(int cIdx){
      if(cIdx<0){
         StringBuffer ps=new StringBuffer();
         ps.append("601&hd_type=2&hd_card=-1");
         GameView.getPanel().send(ps.toString());
         return;
      }
      String sM=null;
      if(cIdx>=0&&cIdx<hdMing.size())
         sM=(String)hdMing.elementAt(cIdx);
      if(sM.equals("1")){
         LoginScreen.showMessage(this, "", "请选择其他牌");
         return;
      }
      hdPlayer=-1;
      this.hdMing.setElementAt("1",cIdx);
      StringBuffer ps=new StringBuffer();
      ps.append("601&hd_type=2");
      ps.append("&hd_card="+cIdx);
      GameView.getPanel().send(ps.toString());
   }

   /**
    * Starts the next turn of the 106 round: resets the timer and cursor, sets the picker and
    * reloads the face-up flags, padding them with "0" to match the card count.
    */
   final void handleHdPrep(QueryString pck){
      if(resultCode!=106)
         return;
      countdown=15;
      hdPlayer=pck.getInt("hd_playeridx");
      hdMing=UiPainter.splitString(pck.getValue("hd_ming"),';');
      if(hdMing==null)
         hdMing=new Vector();
      if(hdCards.size()!=hdMing.size()){
         int c=hdCards.size()-hdMing.size();
         for(int i=0;i<c;i++)
            hdMing.addElement("0");
      }
      hdCursor=0;
   }

   /**
    * Starts the 106 round: clears hand highlights, loads the cards and the next player's revealed
    * hand, pads the face-up flags, switches to state 106 and, if this screen is showing, plays the
    * opening picture.
    */
   final void handleHdStart(QueryString pck){
      for(int i=0;i<handTiles.size();i++){
         Tile t=(Tile)handTiles.elementAt(i);
         t.selected=false;
         t.marked=false;
      }
      countdown=15;
      hdCursor=0;
      if(hdCards==null)
         hdCards=new Vector();
      hdCards.removeAllElements();

      Vector cards=UiPainter.splitString(pck.getValue("hd_cards"),';');
      for(int i=0;cards!=null&&i<cards.size();i++){
         hdCards.addElement(new Tile((String)cards.elementAt(i)));
      }

      hdPlayer=pck.getInt("hd_playeridx");
      if(hdPlayerCards==null)
         hdPlayerCards=new Vector();
      hdPlayerCards.removeAllElements();
      Vector playerCards=UiPainter.splitString(pck.getValue("hd_playerCards"),';');
      for(int i=0;playerCards!=null&&i<playerCards.size();i++){
         hdPlayerCards.addElement(new Tile((String)playerCards.elementAt(i)));
      }

      hdMing=UiPainter.splitString(pck.getValue("hd_ming"),';');
      if(hdMing==null)
         hdMing=new Vector();
      if(hdCards.size()!=hdMing.size()){
         int c=hdCards.size()-hdMing.size();
         for(int i=0;i<c;i++)
            hdMing.addElement("0");
      }
      resultCode=106;
      countdown=15;
      this.effects.removeAllElements();

      if(GameView.currentScreen()!=this){
         return;
      }
      Image hdImg=this.loadImage(this.imgPath+"hd.png");
      FrameAnimator fa=new FrameAnimator(hdImg, 1, 1);
      fa.playFrames(new int[]{
            0,0,0
      }, -1,null);
      fa.setFrameDelay(1000L);
      fa.setMode(0);
      fa.setX(GameLayout.promptPositions2[0]);
      fa.setY(GameLayout.promptPositions2[1]);
      fa.setListener(this);
      fa.startPlaying();
      this.effects.addElement(fa);
   }
   /**
    * Draws the scrollable result page: a title bar, then inside a clip the "boxm" lines, the
    * winning hand, the description, the score and scoring lines, and a table of names and score
    * changes. The original clip is restored before the scroll bar and soft keys are drawn.
    */
   final void drawMessageBox(Graphics g){
      g.setColor(3670787);
      g.fillRect(0, 0, BaseCanvas.screenWidth,BaseCanvas.screenHeight);

      if(titleLeft==null)
      {
         titleLeft=this.loadImage("/u/images/msgboxtitle1.png");
         titleMid=this.loadImage("/u/images/msgboxtitle2.png");
         titleRight=this.loadImage("/u/images/msgboxtitle3.png");
      }
      if(titleLeft!=null)
         g.drawImage(titleLeft,0,0,Graphics.LEFT|Graphics.TOP);
      int tCount=(BaseCanvas.screenWidth-titleLeft.getWidth())/titleMid.getWidth();
      for(int i=0;i<tCount;i++)
         g.drawImage(titleMid,titleLeft.getWidth()+i*titleMid.getWidth(),0,Graphics.LEFT|Graphics.TOP);
      g.drawImage(titleRight,BaseCanvas.screenWidth,0,Graphics.RIGHT|Graphics.TOP);
      g.setColor(0xffffff);
      g.drawString(MahjongText.getStatLabel(0),BaseCanvas.screenWidth/2,5,Graphics.HCENTER|Graphics.TOP);
      int top=titleLeft.getHeight()+3;
      int cx=g.getClipX();
      int cy=g.getClipY();
      int cw=g.getClipWidth();
      int ch=g.getClipHeight();
      int h=BaseCanvas.screenHeight-top-MahjongText.softKeyHeight;
      g.setClip(0, top, BaseCanvas.screenWidth, h);
      // All content moves up by boxScroll lines of font height plus 2.
      int y=top-(g.getFont().getHeight()+2)*boxScroll;
      int startY=y;
      if(resultCode==103){
         if(boxLines!=null&&boxLines.size()>0){
            if(boxImage==null)
               boxImage=this.loadImage(this.imgPath+"box.png");
            g.drawImage(boxImage,BaseCanvas.screenWidth/2,y,Graphics.HCENTER|Graphics.TOP);
            y+=boxImage.getHeight();
            g.setColor(0xff0000);
            for(int i=0;i<boxLines.size();i++){
               g.drawString((String)boxLines.elementAt(i),BaseCanvas.screenWidth/2,y,Graphics.HCENTER|Graphics.TOP);
               y+=BaseCanvas.smallFontHeight+2;
            }
            g.setColor(204, 204, 204);
            g.drawLine(15,y,BaseCanvas.screenWidth-15,y);
            y+=5;
         }

         // The winning hand is drawn in rows of six. For example, 14 tiles give rows of 6 and 8,
         // and 16 tiles give rows of 6, 6 and 4.
         if(huHand!=null){//胡牌手牌，每行6张
            int x=(BaseCanvas.screenWidth-GameLayout.textOffsetX*6)/2;
            for(int i=0;i<6;i++){
               this.drawTileClipped((Tile)huHand.elementAt(i), g, x+i*GameLayout.textOffsetX, y,0);
            }
            x=(BaseCanvas.screenWidth-GameLayout.textOffsetX*(huHand.size()-6))/2;
            y+=GameLayout.textOffsetY+3;
            int cut=huHand.size();
            if(cut>14){
               cut=12;
               x=(BaseCanvas.screenWidth-GameLayout.textOffsetX*6)/2;
            }
            for(int i=6;i<cut;i++){
               this.drawTileClipped((Tile)huHand.elementAt(i), g, x+(i-6)*GameLayout.textOffsetX, y,0);
            }
            if(cut!=huHand.size()){
               x=(BaseCanvas.screenWidth-GameLayout.textOffsetX*(huHand.size()-12))/2;
               y+=GameLayout.textOffsetY+3;
               for(int i=cut;i<huHand.size();i++){
                  this.drawTileClipped((Tile)huHand.elementAt(i), g, x+(i-12)*GameLayout.textOffsetX, y,0);
               }
            }
         }
         y+=GameLayout.textOffsetY+5;
         g.setColor(204, 204, 204);
         g.drawLine(15,y,BaseCanvas.screenWidth-15,y);
         y+=5;
         g.setColor(255, 255, 255);
         if(huInfo!=null&&huInfo.length()>0)
            g.drawString(huInfo,BaseCanvas.screenWidth/2,y,Graphics.HCENTER|Graphics.TOP);
         else if(paoSite==-1)
            g.drawString(fieldNames[huIdx]+" 胡",BaseCanvas.screenWidth/2,y,Graphics.HCENTER|Graphics.TOP);
         else
            g.drawString(fieldNames[paoSite]+" 放炮给 "+fieldNames[huIdx],BaseCanvas.screenWidth/2,y,Graphics.HCENTER|Graphics.TOP);
         y+=g.getFont().getHeight()+5;

         g.drawString(MahjongText.getStatLabel(1)+":   "+totalFan+MahjongText.getStatLabel(2),BaseCanvas.screenWidth/2,y,Graphics.HCENTER|Graphics.TOP);
         y+=g.getFont().getHeight()+10;
         g.drawString(MahjongText.getStatLabel(3),BaseCanvas.screenWidth/2,y,Graphics.HCENTER|Graphics.TOP);
         y+=g.getFont().getHeight()+3;
         for(int i=0;i<huFans.length;i++){
            int open=huFans[i].indexOf("(",0);
            int close=huFans[i].indexOf(")");
            if(open>=0&&close>=0){
               g.drawString(huFans[i].substring(0, open),BaseCanvas.screenWidth/4,y,Graphics.LEFT|Graphics.TOP);
               g.drawString(huFans[i].substring(open+1, close)+MahjongText.getStatLabel(2),BaseCanvas.screenWidth-BaseCanvas.screenWidth/4,y,Graphics.RIGHT|Graphics.TOP);
            }
            else
               g.drawString(huFans[i],BaseCanvas.screenWidth/2,y,Graphics.HCENTER|Graphics.TOP);
            y+=g.getFont().getHeight()+2;
         }
         y+=g.getFont().getHeight()+2;
         // Estimates the total line count from the scoring lines, a fixed allowance and the pixels
         // used, so the scroll bar can reach the score table.
         boxLineCount=huFans.length+2+5+2+(y-startY)/(g.getFont().getHeight()+2);
      }
      else{
         boxLineCount=9;
      }
      boxVisible=h/(g.getFont().getHeight()+2);
      int lineW=BaseCanvas.screenWidth-14-MahjongText.scrollBarWidth;
      String s="";
      for(int i=0; i<GameLayout.namesSimplified.length; i++)
         s += GameLayout.getPlayerName(i);
      // Spaces that fit beside the column titles are shared among the gaps in proportion to
      // GameLayout.sizeConstants; for example, 40 spaces, a total of 10 and a constant of 3 give
      // 11 spaces.
      int spaceCount = (lineW-g.getFont().stringWidth(s))/g.getFont().stringWidth(" ");
      int total = 0;
      for(int i=0; i<GameLayout.sizeConstants.length; i++){
         total+=GameLayout.sizeConstants[i];
      }
      String spaces = "                                                                                                                                          ";
      String[] cols = new String[GameLayout.namesSimplified.length+GameLayout.sizeConstants.length];
      for(int i=0; i<cols.length; i++){
         if(i%2 == 0)
            cols[i] = GameLayout.getPlayerName(i/2);
         else
            cols[i] = spaces.substring(0, spaceCount*GameLayout.sizeConstants[i/2]/total-1);//列之间用空格补齐
      }
      int x=14;
      for(int i=0; i<cols.length; i++){
         g.drawString(cols[i], x, y, Graphics.LEFT|Graphics.TOP);
         x += g.getFont().stringWidth(cols[i]);
      }
      int lineY=y+(g.getFont().getHeight()+1);
      g.drawLine(14,lineY,14+lineW, lineY);
      lineY+=2;
      // Row 0 is labelled "我" and row 1 shows the current opponent's label; rows start at mode.
      fieldNames[0] = "我";
      fieldNames[1] = MahjongText.getOpponentLabel(timeoutIndex);
      for(int idx=mode; idx<fieldNames.length; idx++){
         int offset = g.getFont().stringWidth(cols[0])+g.getFont().stringWidth(cols[1]);
         g.drawString(UiPainter.truncateText(fieldNames[idx], g.getFont(), offset-3), 14, lineY, Graphics.LEFT|Graphics.TOP);
         int x1=14+g.getFont().stringWidth(cols[0]);
         int x2=x1+g.getFont().stringWidth(cols[1]);
         int x3=x2+g.getFont().stringWidth(cols[2]);
         g.drawString(addSubNames[idx],x3,lineY,Graphics.RIGHT|Graphics.TOP);
         int x4=x3+g.getFont().stringWidth(cols[3]);
         int x5=x4+g.getFont().stringWidth(cols[4]);
         g.drawString(timeSlots[idx],x5,lineY,Graphics.RIGHT|Graphics.TOP);
         lineY+=g.getFont().getHeight();
      }
      g.setClip(cx, cy, cw, ch);
      // The scroll bar is created only when the content is taller than the visible area, and it
      // follows boxScroll.
      if(h/(g.getFont().getHeight()+2)<this.boxLineCount){
         if(scrollBar==null){
            scrollBar=new ScrollBar(this,BaseCanvas.screenWidth-MahjongText.scrollBarWidth,top,MahjongText.scrollBarWidth,h,boxLineCount*(g.getFont().getHeight()+2),h);
            scrollBar.setStep(g.getFont().getHeight()+2);
         }
         scrollBar.scrollTo(boxScroll*(g.getFont().getHeight()+2));
         scrollBar.paint(g);
      }
      if(bottomImage == null)
         bottomImage = GameView.loadImageOrFace("/u/images/bottom2.png", this);
      if(bottomImage == null)
         return;
      int n=BaseCanvas.screenWidth/bottomImage.getWidth()+1;
      for(int i=0;i<n;i++){
         g.drawImage(bottomImage,i*bottomImage.getWidth(),BaseCanvas.screenHeight-bottomImage.getHeight(), Graphics.LEFT|Graphics.TOP);
      }
      UiPainter.drawButtonPair(this, g, 6, 4);
      if(effects!=null&&effects.size()>0){
         drawDimOverlay(g);
         drawEffects(g);
      }
   }
   /**
    * Plays the end animation. The sheets load once and start the end music; after that, the
    * ribbons slide in 5 pixels per paint in a chain: lower left, lower right, upper left, upper
    * right. The logo then drops until it lands, which sets gameEnded.
    */
   public final void drawEndScreen(Graphics g)
   {
      if(this.overImg1==null){
         this.overImg1=this.loadImage(this.imgPath+"o1.png");
         this.overImg2=this.loadImage(this.imgPath+"o2.png");
         this.overImg3=this.loadImage(this.imgPath+"o3.png");
         overImgW=overImg1.getWidth();
         overHalfW=overImg3.getWidth()/4;
         overFrameH=overImg3.getHeight();
         ribbonX0=0-overHalfW;
         BaseCanvas.playMidi(soundPath+"mjend.mid", 1);
      }
      g.drawImage(overImg2,0,0,Graphics.LEFT|Graphics.TOP);
      int lowerY=BaseCanvas.screenHeight-overFrameH;
      int upperY=BaseCanvas.screenHeight-overFrameH-overFrameH/3*2;
      if(ribbonX2>-10000)
      {
         UiPainter.drawClippedFrame(g, overImg3, ribbonX2, upperY, 4, 1, 2, 0);
         ribbonX2+=5;
         if(ribbonX2+overHalfW>=BaseCanvas.screenWidth/2)
         {
            ribbonX2=BaseCanvas.screenWidth/2-overHalfW;
            if(ribbonX3==-10000)
               ribbonX3=BaseCanvas.screenWidth;
         }
      }
      if(ribbonX3>-10000)
      {
         UiPainter.drawClippedFrame(g, overImg3, ribbonX3, upperY, 4, 1, 3, 0);
         ribbonX3-=5;
         if(ribbonX3<=BaseCanvas.screenWidth/2)
         {
            ribbonX3=BaseCanvas.screenWidth/2;
            if(logoY==-10000)
               logoY=0;
         }
      }
      if(ribbonX0>-10000)
      {
         UiPainter.drawClippedFrame(g, overImg3, ribbonX0, lowerY, 4, 1, 0, 0);
         ribbonX0+=5;
         if(ribbonX0+overHalfW>=BaseCanvas.screenWidth/2)
         {
            ribbonX0=BaseCanvas.screenWidth/2-overHalfW;
            if(ribbonX1==-10000)
               ribbonX1=BaseCanvas.screenWidth;
         }
      }
      if(ribbonX1>-10000)
      {
         UiPainter.drawClippedFrame(g, overImg3, ribbonX1, lowerY, 4, 1, 1, 0);
         ribbonX1-=5;
         if(ribbonX1<=BaseCanvas.screenWidth/2)
         {
            ribbonX1=BaseCanvas.screenWidth/2;
            if(ribbonX2==-10000)
               ribbonX2=0-overHalfW;
         }
      }
      if(logoY>-10000)
      {
         g.drawImage(overImg1,(BaseCanvas.screenWidth-overImgW)/2,logoY,Graphics.LEFT|Graphics.TOP);
         logoY+=5;
         if(logoY>=BaseCanvas.screenHeight-2*overFrameH)
         {
            logoY=BaseCanvas.screenHeight-2*overFrameH;
            this.gameEnded=true;
         }
      }
   }
   /**
    * Result-page keys, ignored while an effect plays. 6 and 1 scroll within the line count;
    * confirm first lets onRoundOver end the game, then leaves through handleAction with 4, and
    * back leaves with 3.
    */
   final void onScrollKey(int code, int action){
      if(this.effects.size()>0)
         return;
      int id=0;
      if(action!=8&&action!=99){
         if(action==96||action==98)
            id=3;
      }
      else{
         id=4;
         if(this.onRoundOver())
            return;
      }
      if(action==6){
         if(boxLineCount>boxVisible+boxScroll){
            boxScroll++;
            return;
         }
      }
      else if(action==1){
         if(boxScroll>0){
            boxScroll--;
            return;
         }
      }
      else
         this.handleAction(this, id);
   }

   /**
    * Result-page taps. Dragging the scroll bar sets boxScroll from its position; confirm checks
    * onRoundOver first, as the key path does.
    */
   public final void onScrollPointerKey(int tx,int ty){
      if(this.effects.size()>0)
         return;
      if(scrollBar!=null&&scrollBar.pointerPressed(tx,ty)>0)
      {
         boxScroll=-scrollBar.pos/(BaseCanvas.smallFontHeight+2);
         return;
      }
      if(UiPainter.isWithinButtonArea(tx, ty, true))
      {
         if(!this.onRoundOver())
            this.handleAction(this, 4);
         return;
      }
      if(UiPainter.isWithinButtonArea(tx, ty, false))
      {
         this.handleAction(this, 3);
      }
   }

   //对家输光则晋级下一个对家，自己输光则游戏结束；游戏结束时返回true
   final boolean onRoundOver(){
      // An opponent out of money moves play to the next opponent and unlocks that level, up to
      // index 3. This player out of money ends the game, with the gold reset to "1000". Any case
      // that reaches the end shows the end screen (502).
      if(opponentMoney[timeoutIndex]<=0){
         if(timeoutIndex<3){
            unlockedLevel=Math.max(unlockedLevel, timeoutIndex+1);
            timeoutIndex++;
            LoginScreen.addMessageRow(this, "", MahjongText.getStatLabel(6)+MahjongText.getOpponentLabel(timeoutIndex));
            return false;
         }
      }
      else if(parseInt(selectedTimeout)>0)
         return false;
      else{
         LoginScreen.addMessageRow(this, "", MahjongText.getStatLabel(4)+MahjongText.getOpponentLabel(timeoutIndex)+MahjongText.getStatLabel(5));
         selectedTimeout="1000";
      }
      resultCode=502;
      return true;
   }

   /**
    * Draws the drawn-round page: the table under a dim layer, with the draw picture centred in
    * GameLayout.dialogBounds and the soft keys on the bottom strip.
    */
   final void drawDrawnGame(Graphics g){
      this.drawBack(g);
      this.drawDealerMark(g);
      this.drawHeads(g);
      this.drawShade(g);
      this.drawDiscards(g);
      this.drawCurrentTile(g);
      this.drawTilesAll(g);
      this.drawDimOverlay(g);
      if(ljImage==null)
         ljImage=loadImage(this.imgPath+"lj.png");
      if(hdBgImage==null)
         hdBgImage=loadImage(this.imgPath+"hd_bk.png");
      g.drawImage(hdBgImage,GameLayout.dialogBounds[0],GameLayout.dialogBounds[1],Graphics.LEFT|Graphics.TOP);
      g.drawImage(ljImage,GameLayout.dialogBounds[0]+GameLayout.dialogBounds[2]/2,GameLayout.dialogBounds[1]+(GameLayout.dialogBounds[3]-ljImage.getHeight())/2,Graphics.HCENTER|Graphics.TOP);

      if(bottomImage==null)
         bottomImage=GameView.loadImageOrFace("/u/images/bottom2.png", this);
      if(bottomImage==null)
         return;
      int n=BaseCanvas.screenWidth/bottomImage.getWidth()+1;
      for(int i=0;i<n;i++){
         g.drawImage(bottomImage,i*bottomImage.getWidth(),BaseCanvas.screenHeight-bottomImage.getHeight(), Graphics.LEFT|Graphics.TOP);
      }
      UiPainter.drawButtonPair(this, g, 6, 4);
   }

   /**
    * Drawn-round keys: confirm (8 or 99) calls handleAction with 4, back (96 or 98) with 3, and
    * other keys do nothing.
    */
   final void onDrawnGameKey(int code,int action){
      int id=0;
      if(action!=8&&action!=99){
         if(action==96||action==98)
            id=3;
      }
      else
         id=4;
      if(id!=4&&id!=3)
         return;
      this.handleAction(this, id);
   }
   /**
    * Drawn-round taps: the confirm area calls handleAction with 4 and the back area with 3.
    */
   final void onDrawnGamePointer(int x,int y){
      if(UiPainter.isWithinButtonArea(x, y, true))
      {
         this.handleAction(this, 4);
         return;
      }
      if(UiPainter.isWithinButtonArea(x, y, false))
      {
         this.handleAction(this, 3);
      }
   }
   /**
    * Runs on every tick only in the result states (-4, 103 and 104). The win or loss clip plays
    * when roundStep reaches 12, and roundStep then keeps falling, so the clip plays once per
    * round.
    */
   final void tickResultSound(){
      if(resultCode != -4 && resultCode != 103 && resultCode != 104)
         return;

      if(roundStep==12){//结算后播放输赢音效
         if(this.huIdx==selectedIndex)
            BaseCanvas.playAmr(soundPath+"win.amr",1);
         else
            BaseCanvas.playAmr(this.soundPath+"lost.amr",1);
      }
      roundStep--;
   }
}
