package com.lanbevel.model;

/**
 * A laser level record: the angle on screen with the device's azimuth, pitch, roll and bearing.
 */
public class MeasurementLaser extends Measurement {

	/**
	 * The laser form passes floats, which are widened to double here.
	 */
	private double angle;
	private double azimuth;
	private double pitch;
	private double roll;
	/**
	 * Null when the form's "Bearing" extra was absent, since getStringExtra then returns null.
	 */
	private String bearing;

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
}
