package com.alpha.hatchme;

import java.util.Vector;

public class LevelManager {
    // Index of the current level in levelList
    private int currentLevel;

    // Stores the parsed 6x6 level maps
    private Vector levelList;

    // Levels are separated by blank lines in the given data
    public LevelManager(final byte[] levelString, int levelNumber)
    {
        currentLevel = levelNumber;
        levelList = new Vector();

        String tempLevelString = new String(levelString);

        // The separator is exactly two consecutive '\n'.
        int index = tempLevelString.indexOf("\n\n");
        // Text with no separator that is not blank becomes a single level. Blank input gives no
        // levels, and getCurrentLevel then returns null.
        if(index==-1 && tempLevelString.trim().length()!=0) index = tempLevelString.length();

        while(index!=-1) {
            levelList.addElement(getLevel(tempLevelString.substring(0 , index).trim()));
            // trim drops the separator and any further blank lines.
            tempLevelString = tempLevelString.substring(index).trim();
            if(tempLevelString.length()==0) index = -1;
            else {
                index = tempLevelString.indexOf("\n\n");
                if(index==-1)index = tempLevelString.length();
            }
        }

        // A stored level number past the end falls back to the first level.
        if(currentLevel >= levelList.size()) currentLevel = 0;
    }

    int getMaxLevel() {
        return levelList.size();
    }


    // Digits '0'-'7' are cells, '-' is an empty cell; other characters are skipped
    private byte[][] getLevel(String levelString) {
        // Indexed [x][y], column first; every cell starts as -1, meaning empty.
        byte[][] levelMap = new byte[Global.ROW_SIZE][Global.ROW_SIZE];
        for(int y=0; y<Global.ROW_SIZE; y++) {
            for(int x=0; x<Global.ROW_SIZE; x++) {
                levelMap[x][y] = -1;
            }
        }

        int x = 0;
        int y = 0;
        for(int index = 0; index<levelString.length(); index++) {
            if(levelString.charAt(index) >= '0' && levelString.charAt(index) <= '7') {
                levelMap[x][y] = (byte) (levelString.charAt(index) - '0');
                x++;
            }
            else if(levelString.charAt(index) == '-') {
                levelMap[x][y] = -1;
                x++;
            }
            // Characters after the 36th cell are ignored; a short map leaves the remaining cells
            // at -1.
            if(x == Global.ROW_SIZE) {
                y++;
                if(y==Global.ROW_SIZE) return levelMap;
                else x = 0;
            }
        }

        return levelMap;
    }


    // Returns the map of the current level
    public byte[][] getCurrentLevel()
    {
        if(currentLevel < levelList.size()) {
            return (byte[][]) levelList.elementAt(currentLevel);
        }
        return null;
    }

    // Check if current level is the last level

    public boolean isLastLevel() {
        return currentLevel == levelList.size()-1 ;
    }


    // Setup to go to next level; stays on the last level
    // once the end is reached
    public void goToNextLevel()
    {
        currentLevel++;
        if (currentLevel >= levelList.size()) { currentLevel =  levelList.size()-1; }
    }


    // Start from level 1 all over again.
    public void goToFirstLevel()
    {
        currentLevel = 0;
    }

    public int getLevelIndex()
    {
        return currentLevel;
    }
}
