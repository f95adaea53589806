/*
 * Plain data holder for one gallery row. Each getter and setter stores and returns its value
 * unchanged, with no validation. Numbers start at 0 and strings at null until set.
 */
package com.libs.gallery.model;

/**
 * The details saved for one gallery image: its name, last-modified date, the device's angles and
 * bearing when it was taken, and the EXIF text fields.
 */
public class ImageDetails {

	private long id;
	private String name;
	/**
	 * ActivityGallery formats this with SimpleDateFormat, so it holds milliseconds since the
	 * epoch.
	 */
	private long dateLastModified;
	/**
	 * ActivityGallery shows the four angles with a degree unit and at most two decimals.
	 */
	private double angle;
	private double azimuth;
	private double pitch;
	private double roll;
	/**
	 * Bearing is text and is shown as stored, not formatted as a number.
	 */
	private String bearing;
	private String artist;
	private String copyright;
	private String description;
	private String comment;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getDateLastModified() {
		return dateLastModified;
	}

	public void setDateLastModified(long dateLastModified) {
		this.dateLastModified = dateLastModified;
	}

	public double getAngle() {
		return angle;
	}

	public void setAngle(double angle) {
		this.angle = angle;
	}

	public double getAzimuth() {
		return azimuth;
	}

	public void setAzimuth(double azimuth) {
		this.azimuth = azimuth;
	}

	public double getPitch() {
		return pitch;
	}

	public void setPitch(double pitch) {
		this.pitch = pitch;
	}

	public double getRoll() {
		return roll;
	}

	public void setRoll(double roll) {
		this.roll = roll;
	}

	public String getBearing() {
		return bearing;
	}

	public void setBearing(String bearing) {
		this.bearing = bearing;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getCopyright() {
		return copyright;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
