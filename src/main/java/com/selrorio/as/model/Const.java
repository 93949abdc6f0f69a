/*
 * Gathers shared game settings: direction codes, colours, fonts, field size, speed delays and
 * per-level tuning, plus a left-pad helper. Several static fields are not final, and some are
 * computed once at class load from others, such as ALL_DOTS and GOAL_DOTS. Reassigning their
 * sources later does not update them.
 */
package com.selrorio.as.model;

import android.graphics.Color;
import android.graphics.Typeface;

public class Const {

	public static final int ARROW_LEFT = 	1;
	public static final int ARROW_RIGHT	 = 2;
	public static final int ARROW_UP = 3;
	public static final int ARROW_DOWN = 4;
	
	public static int COLOR_BALL = Color.argb(255, 120,120,0);
	public static final int COLOR_APPLE = Color.argb(255, 255,30,0);
	public static final int COLOR_BG = Color.argb(255, 0,0,0);
	public static final int COLOR_WHITE = Color.argb(255, 255,255,255);
	public static final int COLOR_RED = Color.argb(255, 255,0,0);
	
	public static Typeface MAIN_MENU = Typeface.create("Eras Bold ITC", Typeface.NORMAL);
	public static Typeface MAIN_MENU_SMALL = Typeface.create("Eras Bold ITC", Typeface.NORMAL);
	public static Typeface FONT_SETTING = Typeface.create("Helvetica", Typeface.NORMAL);
	public static Typeface FONT_HEAD = Typeface.create("Helvetica", Typeface.NORMAL);
	public static Typeface FONT_BALL = Typeface.create("Helvetica", Typeface.NORMAL);
	public static float FONT_SIZE_SMALL = 80f;
	public static float FONT_SIZE_MEDIUM = 150f;
	public static float FONT_SIZE_BIG = 200f;

	public static float F_WIDTH = 360;
	public static float F_HEIGHT = 540;
	public static float WIDTH = 360;
	public static float HEIGHT = 540;

	/**
	 * Indexed by speed level; the game loop turns an entry into a frame period of 1000 / entry
	 * milliseconds, so later entries give longer frames.
	 */
	public static final int[] DELAY = { 24,16,12,10,8,6,4,2,1 };
	public static int MAX_FPS = DELAY[4];
	
	public static float DOT_HEAD_SIZE = 50f;
	public static float DOT_SIZE = 50f;
	/**
	 * Half a dot, 25 with the default dot size.
	 */
	public static float WALL_THICKNESS = DOT_SIZE / 2f;
	
	/**
	 * Whole dots that fit the field: (int)(360/50) = 7 columns times (int)(540/50) = 10 rows = 70.
	 */
	public static int ALL_DOTS = (int)(WIDTH/DOT_SIZE) * (int)(HEIGHT/DOT_SIZE);
    
	/**
	 * The ordinals 0, 1 and 2 are the column indexes into each GAME_LEVEL row.
	 */
	public enum EnmGAME_LEVEL
    {
      TAIL,
      ADD,
      GOAL_APPLES,
    }
    //tail,add,goalApples
    public static final int[][] GAME_LEVEL = {
    	{5, 10, 2 },	//Level1
    	{6, 20, 3 },	//Level2
    	{7, 30, 4 },	//Level3
    	{7, 40, 5 },	//Level4
    	{7, 50, 6 },	//Level5
    };
    //level color
    public static final int[] COLOR_LEVEL = {    
    	Color.argb(255, 255,255,0),
    	Color.argb(255, 255,204,0),
    	Color.argb(255, 255,153,0),
    	Color.argb(255, 255,102,0),
    	Color.argb(255, 255,51,0),
    };
	/**
	 * The first level's add times goal apples, 10 * 2 = 20; TAIL_LEN below is that level's tail,
	 * 5.
	 */
	public static int GOAL_DOTS = GAME_LEVEL[0][EnmGAME_LEVEL.ADD.ordinal()] * GAME_LEVEL[0][EnmGAME_LEVEL.GOAL_APPLES.ordinal()];
	public static int TAIL_LEN = GAME_LEVEL[0][EnmGAME_LEVEL.TAIL.ordinal()];
	
	
	/**
	 * Left-pads org to exactly len characters with repeats of add, or keeps only the first len
	 * characters if org is longer. A null org counts as empty and a null add as a space. For
	 * example lpad("42", 5, " ") gives "   42", and lpad("7", 4, "ab") has 3 to fill, so one "ab"
	 * plus "a" gives "aba7".
	 */
	public static String lpad(String org, int len, String add) {
		if (org == null)	org = "";
		if (add == null)	add = " ";
		int orglength = org.length();
		if (orglength > len) {
			org = org.substring(0, len);
		} else if (orglength != len) {
			int addlength = add.length();
			int blklength = len - orglength;
			int count = blklength / addlength;
			int mod = blklength % addlength;
			StringBuffer sbuf = new StringBuffer();
			for( ; count > 0; count --) {
				sbuf.append(add);
			}
			if (mod > 0) {
				sbuf.append(add.substring(0, mod));
			}
			sbuf.append(org);
			org = sbuf.toString();
		}
		return org;
	} 
}
