/*
 * Holds a nullable rank and score; the string getters show a dash for a missing value, and FAKE,
 * with both null, is the placeholder HighScoreLayout uses to pad short score lists.
 */
package com.evririo.lockscreen.viewbinding.util.highscores;

public class HighScore {

	public static final HighScore FAKE = new HighScore(null,null);
	private static final String DEFAULT_RANK_STRING = "-";
	private Integer rank;
	private Integer score;
	
	public HighScore(Integer newRank, Integer newScore) {
		super();
		this.rank = newRank;
		this.score = newScore;
	}
	
	public String getUserRank() {
		return (rank != null)?String.valueOf(this.rank):DEFAULT_RANK_STRING;
	}
	
	/**
	 * Raw rank, null when unknown, for callers that need the number rather than display text.
	 */
	public Integer getUserRankInt() {
		return rank;
	}
	
	public void setUserRank(Integer userRank) {
		this.rank = userRank;
	}
	
	public String getUserScore() {
		return (score != null)?String.valueOf(this.score):DEFAULT_RANK_STRING;
	}
	
	public void setUserScore(Integer userScore) {
		this.score = userScore;
	}
	
}
