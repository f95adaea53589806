package com.lanbevel.model;

/**
 * A ruler record, in the unit "cm" or "inch": a length, or for an area record its length, width
 * and area.
 */
public class MeasurementRuler extends Measurement {

	private float length;
	/**
	 * Unless set, width and area stay 0, as in a length-only record.
	 */
	private float width;
	private float area;

	public float getLength() {
		return length;
	}

	public void setLength(float length) {
		this.length = length;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getArea() {
		return area;
	}

	public void setArea(float area) {
		this.area = area;
	}
}
