/*
 * Callback with a single method that receives an integer word index.
 */
package com.pellebex.ghostcome.business;

public interface SpeachListener {
	public void wordSpoken(int wordIndex);
}
