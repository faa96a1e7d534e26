/*
 * Mutable holder for one stored event: its id, its event and session-start times in absolute
 * milliseconds, five float settings and free-text notes. GhostDatabase fills these objects when
 * reading and takes its values from them when saving.
 */
package com.pellebex.ghostcome.events;

public class GhostEvent {

	private int serialId;
	private long eventDate;
	private int eventId;
	private long radarStartDate;
	private float scanFreq;
	private float dupThreshold;
	private float displayImp;
	private float signalTimeout;
	private float signalCapacitance;
	private String notes;
	
	public GhostEvent() {
		// A serialId of 0 makes a save insert a new row instead of replacing one. notes starts as
		// an empty string rather than null.
		serialId = 0;
		eventDate = 0;
		eventId = 0;
		radarStartDate = 0;
		scanFreq = 0;
		dupThreshold = 0;
		displayImp = 0;
		signalTimeout = 0;
		signalCapacitance = 0;
		notes = "";
	}
	
	/**
	 * Both dates are in milliseconds, so the gap is divided by 1000.
	 */
	public int getSecondsAfterStart() {
		// Integer division truncates, so events 90,500 ms apart give 90, and an event before its
		// start gives a negative count.
		return (int)((this.eventDate - this.radarStartDate) / 1000);
	}
	
	public int getSerialId() {
		return serialId;
	}

	public void setSerialId(int serialId) {
		this.serialId = serialId;
	}

	public long getEventDate() {
		return eventDate;
	}
	
	public void setEventDate(long eventDate) {
		this.eventDate = eventDate;
	}
	
	public int getEventId() {
		return eventId;
	}
	
	public void setEventId(int eventId) {
		this.eventId = eventId;
	}
	
	public long getRadarStartDate() {
		return radarStartDate;
	}
	
	public void setRadarStartDate(long radarStartDate) {
		this.radarStartDate = radarStartDate;
	}

	public float getScanFreq() {
		return scanFreq;
	}

	public void setScanFreq(float scanFreq) {
		this.scanFreq = scanFreq;
	}

	public float getDupThreshold() {
		return dupThreshold;
	}

	public void setDupThreshold(float dupThreshold) {
		this.dupThreshold = dupThreshold;
	}

	public float getDisplayImp() {
		return displayImp;
	}

	public void setDisplayImp(float displayImp) {
		this.displayImp = displayImp;
	}

	public float getSignalTimeout() {
		return signalTimeout;
	}

	public void setSignalTimeout(float signalTimeout) {
		this.signalTimeout = signalTimeout;
	}

	public float getSignalCapacitance() {
		return signalCapacitance;
	}

	public void setSignalCapacitance(float signalCapacitance) {
		this.signalCapacitance = signalCapacitance;
	}
	
	public String getNotes() {
		return notes;
	}
	
	public void setNotes(String notes) {
		this.notes = notes;
	}
	
}
