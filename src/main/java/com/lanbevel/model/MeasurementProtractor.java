package com.lanbevel.model;

/**
 * A protractor record: the angle shown with the device's pitch and roll.
 */
public class MeasurementProtractor extends Measurement {

	/**
	 * Floats, unlike the laser record's doubles, and stored as received, in degrees.
	 */
	private float angle;
	private float pitch;
	private float roll;

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public float getPitch() {
		return pitch;
	}

	public void setPitch(float pitch) {
		this.pitch = pitch;
	}

	public float getRoll() {
		return roll;
	}

	public void setRoll(float roll) {
		this.roll = roll;
	}
}
