package ru.pellatec.rtree;

/**
 * An integer envelope. The values are kept as given; a maximum below its minimum marks the null
 * envelope.
 */
public class Envelope {

	private int minX, maxX, minY, maxY;

	public Envelope() {
		this(0, -1, 0, -1);
	}

	public Envelope(int minX, int maxX, int minY, int maxY) {
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
	}

	public int getMinX() {
		return minX;
	}

	public int getMaxX() {
		return maxX;
	}

	public int getMinY() {
		return minY;
	}

	public int getMaxY() {
		return maxY;
	}

	public boolean isNull() {
		return maxX < minX;
	}

	public void expandToInclude(Envelope other) {
		if (other.isNull()) {
			return;
		}
		if (isNull()) {
			minX = other.minX;
			maxX = other.maxX;
			minY = other.minY;
			maxY = other.maxY;
		} else {
			minX = Math.min(minX, other.minX);
			maxX = Math.max(maxX, other.maxX);
			minY = Math.min(minY, other.minY);
			maxY = Math.max(maxY, other.maxY);
		}
	}

	/**
	 * Moves the envelope in place; the null envelope stays null.
	 */
	public void translate(int dx, int dy) {
		if (isNull()) {
			return;
		}
		minX += dx;
		maxX += dx;
		minY += dy;
		maxY += dy;
	}

}
