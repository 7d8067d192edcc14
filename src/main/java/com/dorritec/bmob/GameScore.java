/*
 * Backend record of one game result for a device, keyed by wireless MAC, with the level, the trees
 * used and whether it was won; the static name methods return field names for query conditions.
 */
package com.dorritec.bmob;

import cn.bmob.v3.BmobObject;

public class GameScore extends BmobObject {

    private String wlanMac;
    private Integer gameLevel;
    private Integer usedTree;
    private Boolean isWin;


    public void setWlanMac(String wlanMac) {
        this.wlanMac = wlanMac;
    }

    public String getWlanMac() {
        return wlanMac;
    }

    public void setGameLevel(Integer gameLevel) {
        this.gameLevel = gameLevel;
    }

    public Integer getGameLevel() {
        return gameLevel;
    }

    public Integer getUsedTree() {
        return usedTree;
    }

    public void setUsedTree(Integer usedTree) {
        this.usedTree = usedTree;
    }

    public void setIsWin(Boolean isWin) {
        this.isWin = isWin;
    }

    public Boolean getIsWin() {
        return isWin;
    }

    /**
     * Each returned string matches its field's name exactly, which is what a query condition on
     * that field needs.
     */
    public static String getGameLevelName(){return "gameLevel";}

    public static String getUsedTreeName(){return "usedTree";}

    public static String getIsWinName(){return "isWin";}
}
