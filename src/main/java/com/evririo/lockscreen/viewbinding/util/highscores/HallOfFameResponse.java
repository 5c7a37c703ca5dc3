/*
 * Holds one leaderboard reply: the game name, the user's own HighScore entry and the array of best
 * scores, each replaceable after construction; the array reference is stored as passed.
 */
package com.evririo.lockscreen.viewbinding.util.highscores;

public class HallOfFameResponse {

	private String gameName;
	private HighScore userRank;
	private HighScore[] bestScores;
	
	public HallOfFameResponse(String gameName,HighScore usRank,HighScore[] scrs) {
		super();
		this.gameName  = gameName;
		this.userRank  = usRank;
		this.bestScores = scrs;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}
	
	public HighScore getUserRank() {
		return userRank;
	}

	public void setUserRank(HighScore usRank) {
		this.userRank = usRank;
	}
	
	public HighScore[] getScores() {
		return bestScores;
	}

	public void setScores(HighScore[] scrs) {
		this.bestScores = scrs;
	}

	
}
