/*
 * Holds one score entry: date text, number and level label. The constructor can add a level-based
 * offset to the number. Entries sort by number with the highest first, and equality compares their
 * formatted text.
 */
package com.selrorio.as.model;

public class Score implements Comparable<Score> {
	private String scoreDate;
	public int scoreNum;
	private String level;

	public Score( String date, int num, String level, boolean convert ){
		scoreDate = date;
		// Level is set before conversion because convertScore reads it.
		this.level = level;

		if( convert )
			scoreNum = convertScore( num );
		else
			scoreNum = num;
	}
	
	public int getScoreNum(){
		return scoreNum;
	}
	public void setScoreNum( int score ) {
		scoreNum = score;
	}
	/**
	 * Pads the number to five characters, e.g. a date, then "  123", then "Lv2", joined by " - ".
	 */
	public String getScoreText(){
		return scoreDate + " - " + Const.lpad(String.valueOf(scoreNum),5," ") + " - " + level;
	}
	/**
	 * Two scores are equal when their formatted text matches.
	 */
	public boolean equals(Object o){
	    final Score sc=(Score)o;
	    return sc.getScoreText().equals(this.getScoreText());
	}
	public int hashCode(){
		int hashCode = 17;
		hashCode = 31 * hashCode + scoreDate.hashCode();
		hashCode = 31 * hashCode + scoreNum;
		hashCode = 31 * hashCode + level.hashCode();
		return hashCode;
	}

	/**
	 * Reversed order: a higher scoreNum sorts earlier.
	 */
	public int compareTo(Score sc){
		return ( sc.scoreNum > scoreNum ) ? 1 : ( sc.scoreNum < scoreNum ) ? -1 : 0;
	}
	/**
	 * Adds the previous level's tail plus add times goal apples: Lv2 adds 5 + 10*2 = 25, Lv3 66,
	 * Lv4 127 and Lv5 207. Any other label is left unchanged.
	 */
	public int convertScore(int score){
		if (level.equals("Lv2")) {
			score += Const.GAME_LEVEL[0][0] + Const.GAME_LEVEL[0][1] * Const.GAME_LEVEL[0][2];
		} else if (level.equals("Lv3")) {
			score += Const.GAME_LEVEL[1][0] + Const.GAME_LEVEL[1][1] * Const.GAME_LEVEL[1][2];
		} else if (level.equals("Lv4")) {
			score += Const.GAME_LEVEL[2][0] + Const.GAME_LEVEL[2][1] * Const.GAME_LEVEL[2][2];
		} else if (level.equals("Lv5")) {
			score += Const.GAME_LEVEL[3][0] + Const.GAME_LEVEL[3][1] * Const.GAME_LEVEL[3][2];
		}
		return score;
	}
}
