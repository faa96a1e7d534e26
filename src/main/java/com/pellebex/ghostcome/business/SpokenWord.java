/*
 * Plain holder pairing an integer index with a long timestamp; no checks are made on either.
 */
package com.pellebex.ghostcome.business;

public class SpokenWord {

	private int index;
	private long spokeAt;
	
	public long getSpokeAt() {
		return spokeAt;
	}
	public void setSpokeAt(long spokeAt) {
		this.spokeAt = spokeAt;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}	
	
}
