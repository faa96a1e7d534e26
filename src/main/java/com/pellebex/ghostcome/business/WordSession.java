/*
 * Plain holder for a session's long timestamp and integer word count; both start at zero and any
 * value is accepted.
 */
package com.pellebex.ghostcome.business;

public class WordSession {
	private long sessionDate;
	private int wordCount;
	
	public long getSessionDate() {
		return sessionDate;
	}
	public void setSessionDate(long sessionDate) {
		this.sessionDate = sessionDate;
	}
	public int getWordCount() {
		return wordCount;
	}
	public void setWordCount(int wordCount) {
		this.wordCount = wordCount;
	}
	
	
}
