package com.lanbevel.model;

/**
 * Fields every saved measurement has: the row id, title, note, unit and the date it was saved
 * (epoch milliseconds).
 */
public class Measurement {

	private long id;
	private String title;
	private String note;
	/**
	 * Only the protractor form sets a unit; the laser form leaves it null.
	 */
	private String unit;
	/**
	 * Set from System.currentTimeMillis() at the moment of saving, not when the reading was taken.
	 */
	private long date;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}
}
