/*
 * Holds the mahjong client's on-screen text and shared layout settings as static tables, and
 * returns simplified or traditional Chinese strings according to LoginScreen.simplifiedChinese,
 * which each getter reads at call time. Game id 38 is the only id the factory methods recognise;
 * for it they set playerCount to 2, and createGameScreen also builds a MahjongRound. findShopItem
 * looks up a row of shopItems by its code column. Layout fields such as softKeyWidth,
 * softKeyHeight and lineHeight start with defaults that the setters overwrite, so callers should
 * run the setters before reading them.
 */
package game;

import game.mahjong.MahjongRound;

/**
 * Every member is static, and the private constructor keeps the class from being instantiated.
 */
public final class MahjongText {
  private MahjongText() {
  }

  /**
   * Until this runs, both soft key fields stay at -1, so code that reads them earlier gets -1
   * rather than a size. Width and height are stored as given, with no check for zero or negative
   * values.
   */
  public static final void setSoftKeySize(int width, int height) {
    MahjongText.softKeyHeight = height;
    MahjongText.softKeyWidth = width;
  }

  /**
   * The line height is derived from the small font height plus 3 pixels of spacing. With a font
   * height of 12 it becomes 15, replacing the default of 25.
   */
  public static final void setLineHeight(int i) {
    MahjongText.lineHeight = BaseCanvas.smallFontHeight + 3;
  }

  /**
   * Id 38 sets playerCount to 2 before it returns a new MahjongRound, so code that reads
   * playerCount after creating the screen sees 2. Any other id returns null and leaves playerCount
   * unchanged, so callers must check the result for null.
   */
  public static final LoginScreen createGameScreen(int id) {
    switch (id) {
      case 38:
        setPlayerCount(2);
        return new MahjongRound();
      default:
        return null;
    }
  }

  /**
   * Besides reporting the count, id 38 writes 2 into playerCount as a side effect. Other ids
   * return 0 and leave the field alone, so getPlayerCount(5) gives 0 even when playerCount holds
   * 2.
   */
  public static final int getPlayerCount(int id) {
    switch (id) {
      case 38:
        setPlayerCount(2);
        return playerCount;
      default:
        return 0;
    }
  }

  public static final void setPlayerCount(int value) {
    playerCount = value;
  }

  /**
   * Builds the help page anew on each call. Sections start with bracketed headers, and every entry
   * ends in a newline so the display can split the lines. In simplified Chinese the controls
   * section depends on BaseCanvas.pointerSupported: touch devices get touch instructions and other
   * devices get key instructions. The traditional branch always emits the key instructions.
   */
  public static final String getRulesText() {
    if (LoginScreen.simplifiedChinese) {
      // 500 is only the initial capacity, and the buffer grows if the text runs longer.
      StringBuffer stringbuffer = new StringBuffer(500);
      if (!BaseCanvas.pointerSupported) {
        stringbuffer.append("[按键控制]\n");
        stringbuffer.append("按箭头键或数字键(2/4/6/8)选择,5键(左键)确定,右键取消\n");
      } else {
        stringbuffer.append("[操作说明]\n");
        stringbuffer.append("全程通过触摸屏幕进行选择就可以完成游戏\n");
      }
      stringbuffer.append("[番型说明]\n");
      // The scoring lines run from the highest fan value, 88, down to 1, and each line lists the
      // hand types worth that many fan.
      stringbuffer.append("88番大四喜;大三元;绿一色;九莲宝灯;四杠;连七对;十三幺\n");
      stringbuffer.append("64番清幺九;小四喜;小三元;字一色;四暗刻;一色双龙会\n");
      stringbuffer.append("48番一色四同顺;一色四节高\n");
      stringbuffer.append("32番一色四步高;三杠;混幺九\n");
      stringbuffer.append("24番七对;七星不靠;全双刻;清一色;一色三同顺;一色三节高;全大;全中;全小\n");
      stringbuffer.append("16番清龙;三色双龙会;一色三步高;全带五;三同刻;三暗刻\n");
      stringbuffer.append("12番全不靠;组合龙;大于五;小于五;三风刻\n");
      stringbuffer
          .append("8番花龙;推不倒;三色三同顺;三色三节高;无番和;妙手回春;海底捞月;杠上开花;抢杠和\n");
      stringbuffer.append("6番碰碰和;混一色;三色三步高;五门齐;全求人;双暗杠;双箭刻\n");
      stringbuffer.append("4番全带幺;不求人;双明杠;和绝张\n");
      stringbuffer.append("2番箭刻;圈风刻;门风刻;门前清;平和;四归一;双同刻;双暗刻;暗杠;断幺\n");
      stringbuffer.append("1番一般高;喜相逢;连六;老少副;幺九刻;明杠;缺一门;无字;边张;坎张;单钓将;自摸;花牌\n");
      stringbuffer.append("[银两计算]\n");
      // Payout is 10 silver per fan, so a hand worth 24 fan pays 240.
      stringbuffer.append("胡牌每番10两，总番数x10两\n");
      stringbuffer.append("[道具说明]\n");
      stringbuffer.append("黄金手:可将手中指定的一张牌随机换掉\n");
      stringbuffer.append("读心术:可随机查看对方手中的一张牌\n");
      stringbuffer.append("偷梁换柱:将手中的三张牌换成刻牌\n");
      return stringbuffer.toString();
    } else {
      StringBuffer stringbuffer1 = new StringBuffer(500);
      stringbuffer1.append("[按鍵控制]\n");
      stringbuffer1.append("按方向鍵或數位鍵(2/4/6/8)選擇,5鍵(左鍵)確定,右鍵取消\n");
      stringbuffer1.append("[番型說明]\n");
      stringbuffer1.append("88番大四喜;大三元;綠一色;九蓮寶燈;四杠;連七對;十三么\n");
      stringbuffer1.append("64番清么九;小四喜;小三元;字一色;四暗刻;一色雙龍會\n");
      stringbuffer1.append("48番一色四同順;一色四節高\n");
      stringbuffer1.append("32番一色四步高;三杠;混么九\n");
      stringbuffer1.append("24番七對;七星不靠;全雙刻;清一色;一色三同順;一色三節高;全大;全中;全小\n");
      stringbuffer1.append("16番清龍;三色雙龍會;一色三步高;全帶五;三同刻;三暗刻\n");
      stringbuffer1.append("12番全不靠;組合龍;大於五;小於五;三風刻\n");
      stringbuffer1
          .append("8番花龍;推不倒;三色三同順;三色三節高;無番和;妙手回春;海底撈月;杠上開花;搶杠和\n");
      stringbuffer1.append("6番碰碰和;混一色;三色三步高;五門齊;全求人;雙暗杠;雙箭刻\n");
      stringbuffer1.append("4番全帶么;不求人;雙明杠;和絕張\n");
      stringbuffer1.append("2番箭刻;圈風刻;門風刻;門前清;平和;四歸一;雙同刻;雙暗刻;暗杠;斷么\n");
      stringbuffer1.append("1番一般高;喜相逢;連六;老少副;么九刻;明杠;缺一門;無字;邊張;坎張;單釣將;自摸;花牌\n");
      stringbuffer1.append("[銀兩計算]\n");
      stringbuffer1.append("胡牌每番10兩，總番數x10兩\n");
      stringbuffer1.append("[道具說明]\n");
      stringbuffer1.append("黃金手:可將手中指定的一張牌隨機換掉\n");
      stringbuffer1.append("讀心術:可隨機查看對方手中的一張牌\n");
      stringbuffer1.append("偷樑換柱:將手中的三張牌換成刻牌\n");
      return stringbuffer1.toString();
    }
  }

  /**
   * The about text is the same in both language modes, because this method does not check
   * simplifiedChinese.
   */
  public static final String getAboutText() {
    StringBuffer stringbuffer = new StringBuffer(500);
    stringbuffer.append(
        "星河乐园，是国内最大的手机游戏对战交友平台，集游戏娱乐、竞技比赛和社区交友三大功能于一身，是当代潮人的必玩之处。\n");
    stringbuffer.append("版权所有:星河软件工作室。\n");
    stringbuffer.append("公司网址:wap.xinghe.example\n");
    stringbuffer.append("客服电话:4000000000,010-00000000。\n");
    stringbuffer.append("客服邮箱:service@xinghe.example\n");
    return stringbuffer.toString();
  }

  /**
   * Does a linear search on column 0 of each row and returns the first row that matches. The row
   * is returned as the stored array, so a caller that changes it changes shopItems. Returns null
   * when no row matches, and a null code throws NullPointerException because equals is called on
   * it. For example, "3801" passes the 24 rows 0000 to 0023 and then 3800, and returns the row at
   * index 25.
   */
  public static final String[] findShopItem(String code) {
    for (int i = 0; i < shopItems.length; i++) {
      if (code.equals(shopItems[i][0])) {
        return shopItems[i];
      }
    }
    return null;
  }

  /**
   * The index must be 0 to 3, otherwise an ArrayIndexOutOfBoundsException is thrown.
   */
  public static final String getOpponentLabel(int i) {
    if (LoginScreen.simplifiedChinese) {
      return opponentLabels[i];
    } else {
      return opponentLabelsTrad[i];
    }
  }

  /**
   * Both tables have two entries, so valid indexes are 0 and 1.
   */
  public static final String getPriceLabel(int i) {
    if (LoginScreen.simplifiedChinese) {
      return priceLabels[i];
    } else {
      return priceLabelsTrad[i];
    }
  }

  /**
   * The array getters return the shared static arrays rather than copies, so a caller that writes
   * into the result changes the text for every later caller.
   */
  public static final String[] getSwapOptions() {
    if (LoginScreen.simplifiedChinese) {
      return swapOptions;
    } else {
      return swapOptionsTrad;
    }
  }

  /**
   * Each of these line tables holds three entries in either language, so indexed or random picks
   * must stay within 0 to 2.
   */
  public static final String[] getTaunts() {
    if (LoginScreen.simplifiedChinese) {
      return taunts;
    } else {
      return tauntsTrad;
    }
  }

  public static final String[] getChallengeLines() {
    if (LoginScreen.simplifiedChinese) {
      return challengeLines;
    } else {
      return challengeLinesTrad;
    }
  }

  public static final String[] getComplaints() {
    if (LoginScreen.simplifiedChinese) {
      return complaints;
    } else {
      return complaintsTrad;
    }
  }

  /**
   * There are seven entries, at indexes 0 to 6. The last two are identical in both tables, so the
   * language choices look the same in either mode.
   */
  public static final String getSettingLabel(int i) {
    if (LoginScreen.simplifiedChinese) {
      return settingLabels[i];
    } else {
      return settingLabelsTrad[i];
    }
  }

  /**
   * The fixed strings are chosen afresh on every call, so a language switch shows up on the next
   * call and there is no cache to reset.
   */
  public static final String getLevelLockedText() {
    if (LoginScreen.simplifiedChinese) {
      return "关卡未开启";
    } else {
      return "關卡未開啟";
    }
  }

  public static final String getNotYourTurnText() {
    if (LoginScreen.simplifiedChinese) {
      return "还没轮到你出牌！";
    } else {
      return "還沒輪到你出牌！";
    }
  }

  /**
   * Valid indexes are 0 and 1 in both tables.
   */
  public static final String getMoneyUnit(int i) {
    if (LoginScreen.simplifiedChinese) {
      return moneyUnits[i];
    } else {
      return moneyUnitsTrad[i];
    }
  }

  public static final String getInsufficientFundsText() {
    if (LoginScreen.simplifiedChinese) {
      return "您的钱数不够";
    } else {
      return "您的錢數不夠";
    }
  }

  public static final String getSoundChangedText() {
    if (LoginScreen.simplifiedChinese) {
      return "已更改声音设置为";
    } else {
      return "已更改聲音設置為";
    }
  }

  public static final String getInvalidCardCountText() {
    if (LoginScreen.simplifiedChinese) {
      return "选牌张数不正确。";
    } else {
      return "選牌張數不正確。";
    }
  }

  public static final String getSwapWaitText() {
    if (LoginScreen.simplifiedChinese) {
      return "换牌中 请稍候...";
    } else {
      return "換牌中 請稍候...";
    }
  }

  /**
   * Each table has seven entries, at indexes 0 to 6.
   */
  public static final String getStatLabel(int i) {
    if (LoginScreen.simplifiedChinese) {
      return statLabels[i];
    } else {
      return statLabelsTrad[i];
    }
  }

  /**
   * Each table has four entries, at indexes 0 to 3.
   */
  public static final String getResultLabel(int i) {
    if (LoginScreen.simplifiedChinese) {
      return resultLabels[i];
    } else {
      return resultLabelsTrad[i];
    }
  }

  static {
    int alphaSteps[] = new int[] {
        -16777216, -536870912, -1073741824, -1610612736,
        Integer.MIN_VALUE, 1610612736, 1073741824, 536870912,
        0, 0, 0, 0,
        0, 0, 0, 0,
        536870912, 1073741824, 1610612736, Integer.MIN_VALUE,
        -1610612736, -1073741824, -536870912
    };
  }
  /**
   * These shared layout values are public and non-final, so any screen can change them, and
   * readers see whatever was assigned last.
   */
  public static int dialogWidth = 200;
  public static int dialogHeight = 200;
  /**
   * -1 means the size has not been set yet; setSoftKeySize replaces it.
   */
  public static int softKeyHeight = -1;
  public static int softKeyWidth = -1;
  public static int titleBarHeight = 42;
  public static int scrollBarWidth = 12;
  public static boolean touchMode = false;
  /**
   * There are 18 entries, at indexes 0 to 17. Each is at most 16777215, so each fits in 24 bits
   * and sets no alpha bits.
   */
  public static int[] colorPalette = new int[] {
      16777215, 15461355, 14079702, 11908533,
      8816262, 6250335, 0, 24633,
      31089, 3390902, 8640962, 12381154,
      14416114, 16777164, 30788, 43067,
      4374086, 15610680
  };
  public static int textMarginY = 8;
  public static int textMarginX = 8;
  /**
   * This is only a default; setLineHeight replaces it with a value derived from the font height.
   */
  public static int lineHeight = 25;
  public static int bufferSize = 12;
  /**
   * The host and the servlet path are separate non-final fields, so either one can be reassigned
   * at runtime.
   */
  public static String serverHost = "203.0.113.10";
  public static String servletPath = "/servlet/server.ServerServlet";
  /**
   * Tables A and B hold four entries, C and D hold three, and E and F hold two. An index must stay
   * within the length of the table it reads.
   */
  public static int[] offsetTableA = new int[] {
      -13, 9, 35, 9
  };
  public static int[] offsetTableB = new int[] {
      13, 36, 13, -17
  };
  public static int[] offsetTableC = new int[] {
      -9, 28, 9
  };
  public static int[] offsetTableD = new int[] {
      27, 27, -15
  };
  public static int[] offsetTableE = new int[] {
      -13, 35
  };
  public static int[] offsetTableF = new int[] {
      13, 13
  };
  /**
   * This starts at 0 by Java default and only becomes 2 through setPlayerCount, which both id-38
   * paths call.
   */
  public static int playerCount;
  /**
   * gameId is declared before the static block that follows it. Static initializers run in text
   * order, so that block reads 38 rather than 0.
   */
  public static int gameId = 38;
  static {
    // Formats the id as two digits: 38 stays "38", while a value such as 7 would get a leading
    // zero and become "07".
    if (gameId >= 10) {
      new StringBuffer().append(gameId).append("").toString();
    } else {
      new StringBuffer().append("0").append(gameId).toString();
    }
    (new int[1])[0] = 35;
    String gameEntries[][] = new String[][] {
        {
            "00", "/"
        },
        {
            "28", ""
        }
    };
    String shopCategories[][] = new String[][] {
        {
            "1", "聊天道具", "", "0",
            "", "", "", "众多好玩的聊天道具",
            ""
        },
        {
            "2", "交友道具", "", "1",
            "", "", "", "交友更方便快捷",
            ""
        },
        {
            "3", "辅助道具", "", "2",
            "", "", "", "打牌用到的一些辅助道具",
            ""
        },
        {
            "4", "会员道具", "", "3",
            "", "", "", "会员相关的一些道具",
            ""
        }
    };
  }
  /**
   * Column 0 holds the code that findShopItem matches on. Rows 0000 to 0023 have "0" in column 4,
   * and the rows whose codes start with 38 have "38", the same value as gameId. Numeric columns
   * are stored as strings and must be parsed before use. Most rows have nine columns, but row 0002
   * has eleven, so code that reads past index 8 must check the row length first.
   */
  public static String[][] shopItems = new String[][] {
      {
          "0000", "加聊天语", "1000", "5",
          "0", "1", "00100", "增加聊天常用语,聊天更便捷,使用后道具消失",
          "0"
      },
      {
          "0001", "关闭聊天", "1000", "3",
          "0", "1", "00000", "此道具可屏蔽大厅一切聊天信息.有效时长:从购买此功能到退出游戏.",
          "0"
      },
      {
          "0002", "好友群发", "1000", "8",
          "0", "1", "00100", "在游戏内向好友群发消息,你的所有好友都会收到,使用后道具消失",
          "0", "请输入信息：", "0"
      },
      {
          "0003", "护身符", "1000", "7",
          "0", "1", "01000", "此功能提供当前游戏中(10局),输了不扣分.注:退出游戏此功能失效,使用后道具消失",
          "0"
      },
      {
          "0004", "积分复位", "1000", "6",
          "0", "1", "01000", "此功能可以把您所有游戏中负分的积分记录复位成初始积分,使用后道具消失",
          "0"
      },
      {
          "0005", "积分加倍", "1000", "4",
          "0", "1", "01000", "此功能提供当前游戏中(10局),赢时积分加倍,输时积分也加倍.注:退出游戏此功能失效,使用后道具消失",
          "0"
      },
      {
          "0006", "大喇叭", "10000", "0",
          "0", "1", "00100", "全奥城喊话,做到绝对无人不知无人不晓,使用后道具消失",
          "0"
      },
      {
          "0007", "天降情缘", "10000", "1",
          "0", "1", "01000", "可赠送好友及爱人使对方增加1点魅力值,使用后道具消失",
          "0"
      },
      {
          "0008", "清逃跑率", "10000", "2",
          "0", "1", "01000", "此功能可以清空您所有游戏的逃跑次数,做坏事不留痕迹,使用后道具消失",
          "0"
      },
      {
          "0009", "钻戒", "10000", "9",
          "0", "1", "01000", "可赠送好友及爱人使对方增加25点魅力值,使用后道具消失",
          "0"
      },
      {
          "0010", "王冠", "10000", "10",
          "0", "1", "01000", "可赠送好友及爱人使对方增加5点魅力值,使用后道具消失",
          "0"
      },
      {
          "0011", "猪头", "10000", "14",
          "0", "2", "00010", "被选中的玩家头部变为猪头一局,很恶搞呦,使用后道具消失",
          "0"
      },
      {
          "0012", "炸弹", "10000", "13",
          "0", "2", "00010", "被选中的玩家头部变为焦黑一轮,相当解气,使用后道具消失",
          "0"
      },
      {
          "0013", "示爱", "10000", "12",
          "0", "4", "00010", "向被选玩家飞吻,特别暧昧,使用后道具消失",
          "0"
      },
      {
          "0014", "大拇指", "10000", "11",
          "0", "4", "00010", "向玩家伸大拇指,十分赞赏,使用后道具消失",
          "0"
      },
      {
          "0015", "生气", "10000", "17",
          "0", "8", "00010", "生气的动画表情,有情绪就抒发吧,使用后道具消失",
          "0"
      },
      {
          "0016", "笑", "10000", "16",
          "0", "8", "00010", "大笑的动画表情,敢笑敢哭才够真实,使用后道具消失",
          "0"
      },
      {
          "0017", "哭", "10000", "15",
          "0", "8", "00010", "大哭的动画表情,难过了千万别忍着,使用后道具消失",
          "0"
      },
      {
          "0018", "绿钻1个月", "200000", "18",
          "0", "1", "10000", "加1个月绿钻会员，包月参加日赛",
          "0"
      },
      {
          "0019", "绿钻6个月", "1000000", "18",
          "0", "1", "10000", "加6个月绿钻会员，包月参加日赛",
          "0"
      },
      {
          "0020", "绿钻13个月", "2000000", "18",
          "0", "1", "10000", "加13个月绿钻会员，包月参加日赛",
          "0"
      },
      {
          "0021", "超会1个月", "200000", "18",
          "0", "1", "10000", "加1个月超级玩家会员",
          "0"
      },
      {
          "0022", "超会6个月", "1000000", "18",
          "0", "1", "10000", "加6个月超级玩家会员",
          "0"
      },
      {
          "0023", "超会13个月", "2000000", "18",
          "0", "1", "10000", "加13个月超级玩家会员",
          "0"
      },
      {
          "3800", "小黄金手", "5", "2",
          "38", "1", "00011", "小黄金手 可将手中指定的一张牌随机换掉,只能在十倍房间使用",
          "0"
      },
      {
          "3801", "大黄金手", "10", "0",
          "38", "1", "00011", "大黄金手 可将手中指定的一张牌随机换掉,可在十、百倍房间使用",
          "0"
      },
      {
          "3802", "黄金圣手", "50", "1",
          "38", "1", "00011", "黄金圣手 可将手中指定的一张牌随机换掉,可在所有房间使用",
          "0"
      },
      {
          "3803", "小读心术", "5", "5",
          "38", "1", "00010", "小读心术 可随机查看对方手中的一张牌,只能在十倍房间使用",
          "0"
      },
      {
          "3804", "大读心术", "10", "3",
          "38", "1", "00010", "大读心术 可随机查看对方手中的一张牌,可在十、百倍房间使用",
          "0"
      },
      {
          "3805", "读心神术", "50", "4",
          "38", "1", "00010", "读心神术 可随机查看对方手中的一张牌,可在所有房间使用",
          "0"
      },
      {
          "3806", "斗转星移", "20", "7",
          "38", "1", "00020", "斗转星移 开局前使用,发牌后得到接近清一色的牌型",
          "0"
      },
      {
          "3807", "无双宝箱", "0", "6",
          "38", "1", "00030", "雀神遗留的宝箱,打开后会得到3种物品,奥元/道具/宝物…看你的运气了.",
          "0"
      }
  };
  static {
    String ruleDescriptions[][] = new String[][] {
        {
            "0", "喇叭狂人", "使用喇叭最多的10个人才能点"
        },
        {
            "1", "超级会员", "开通超级会员即可点亮图标,还能狂领福利"
        },
        {
            "2", "VIP", "开通VIP即可点亮图标,更多优惠等着你"
        },
        {
            "3", "手机绑定", "绑定手机即可点亮,绑定后您的账户更加安全,找回密码更加方便,还赠送1万奥元我要绑定(资费1元)"
        },
        {
            "4", "声望", "声望达到300点即可点亮图标"
        },
        {
            "5", "宠物", "领养宠物并且养到1级就可以永久点亮图标啦"
        },
        {
            "6", "帮派", "加入帮派即可点亮图标还可以认识N多兄弟姐妹"
        },
        {
            "7", "紫钻", "拥有紫钻即可点亮图标"
        },
        {
            "8", "红钻", "拥有红钻即可点亮图标"
        },
        {
            "9", "头像审核", "您的头像还未通过审核哟,上传真实照片即可通过审核并点亮图标,上传头像"
        }
    };
  }
  /**
   * All four entries, in this table and in the traditional one, are the same string, so the label
   * does not change with the index or the language.
   */
  public static String opponentLabels[] = new String[] {
      "\u5bf9\u5bb6", "\u5bf9\u5bb6", "\u5bf9\u5bb6", "\u5bf9\u5bb6"
  };
  public static String opponentLabelsTrad[] = new String[] {
      "\u5bf9\u5bb6", "\u5bf9\u5bb6", "\u5bf9\u5bb6", "\u5bf9\u5bb6"
  };
  static {
    int priceTableA[] = new int[] {
        1000, 5000, 8000, 20000
    };
    int priceTableB[] = new int[] {
        1000, 2000, 7000, 10000
    };
  }
  /**
   * There are three entries, and the first two both equal 10.
   */
  public static int chipValues[] = new int[] {
      10, 10, 50
  };
  public static String priceLabels[] = new String[] {
      "\u4ef7\u683c", "\u8bf4\u660e"
  };
  public static String priceLabelsTrad[] = new String[] {
      "\u50f9\u683c", "\u8aaa\u660e"
  };
  /**
   * This table and the traditional one each have three entries, at indexes 0 to 2.
   */
  public static String swapOptions[] = new String[] {
      "\u5c06\u4e00\u5f20\u724c\u6362\u6389", "\u67e5\u770b\u5bf9\u65b9\u4e00\u5f20\u724c", "\u5c06\u4e09\u5f20\u724c\u6362\u6210\u523b\u724c"
  };
  public static String swapOptionsTrad[] = new String[] {
      "\u5c07\u4e00\u5f35\u724c\u63db\u6389", "\u67e5\u770b\u5c0d\u65b9\u4e00\u5f35\u724c", "\u5c07\u4e09\u5f35\u724c\u63db\u6210\u523b\u724c"
  };
  public static String taunts[] = new String[] {
      "\u5b98\u4eba\u4f60\u53bb\u5982\u5395\u4e86?", "\u8ba9\u7f8e\u5973\u7b49\u4f60\u662f\u53ef\u803b\u7684!", "\u4eba\u5bb6\u90fd\u7740\u6025\u4e86\u5566!"
  };
  public static String tauntsTrad[] = new String[] {
      "\u5b98\u4eba\u4f60\u53bb\u5982\u5ec1\u4e86?", "\u8b93\u7f8e\u5973\u7b49\u4f60\u662f\u53ef\u6065\u7684!", "\u4eba\u5bb6\u90fd\u8457\u6025\u4e86\u5566!"
  };
  public static String challengeLines[] = new String[] {
      "\u672c\u5c0f\u59d0\u6545\u610f\u8ba9\u4f60\u7684!", "\u6709\u672c\u4e8b\u518d\u6765\u4e00\u6b21!", "\u4e0d\u8981\u903c\u6211\u54e6!"
  };
  public static String challengeLinesTrad[] = new String[] {
      "\u672c\u5c0f\u59d0\u6545\u610f\u8b93\u4f60\u7684!", "\u6709\u672c\u4e8b\u518d\u4f86\u4e00\u6b21!", "\u4e0d\u8981\u903c\u6211\u54e6!"
  };
  public static String complaints[] = new String[] {
      "\u8ba8\u538c,\u4f60\u62a2\u52ab\u554a!", "\u4eba\u5bb6\u4e0d\u73a9\u4e86\u5566!", "\u6c14\u6b7b\u59d1\u5976\u5976\u6211\u4e86!"
  };
  public static String complaintsTrad[] = new String[] {
      "\u8a0e\u53ad,\u4f60\u6436\u52ab\u554a!", "\u4eba\u5bb6\u4e0d\u73a9\u4e86\u5566!", "\u6c23\u6b7b\u59d1\u5976\u5976\u6211\u4e86!"
  };
  public static String settingLabels[] = new String[] {
      "\u8bbe\u7f6e", "\u58f0\u97f3", "\u5f00", "\u5173", "\u8bed\u8a00", "\u7b80\u4f53", "\u7e41\u9ad4"
  };
  public static String settingLabelsTrad[] = new String[] {
      "\u8a2d\u7f6e", "\u8072\u97f3", "\u958b", "\u95dc", "\u8a9e\u8a00", "\u7b80\u4f53", "\u7e41\u9ad4"
  };
  public static String moneyUnits[] = new String[] {
      "\u94f6\u4e24", "\u4e24"
  };
  public static String moneyUnitsTrad[] = new String[] {
      "\u9280\u5169", "\u5169"
  };
  public static String statLabels[] = new String[] {
      "\u756a\u578b\u7edf\u8ba1", "\u603b\u756a\u503c", "\u756a", "\u756a \u578b", "\u60a8\u88ab",
      "\u6253\u8d25,\u8bf7\u91cd\u65b0\u5f00\u59cb\uff01", "\u606d\u559c\u60a8\u664b\u7ea7\uff0c\u6311\u6218"
  };
  public static String statLabelsTrad[] = new String[] {
      "\u756a\u578b\u7d71\u8a08", "\u7e3d\u756a\u503c", "\u756a", "\u756a \u578b", "\u60a8\u88ab",
      "\u6253\u6557,\u8acb\u91cd\u65b0\u958b\u59cb\uff01", "\u606d\u559c\u60a8\u6649\u7d1a\uff0c\u6311\u6230"
  };
  public static String resultLabels[] = new String[] {
      "\u65e0\u756a\u548c", "\u81ea\u6478\u80e1", "\u653e\u70ae\uff01", "\u7ed9"
  };
  public static String resultLabelsTrad[] = new String[] {
      "\u7121\u756a\u548c", "\u81ea\u6478\u80e1", "\u653e\u70ae\uff01", "\u7d66"
  };
}
