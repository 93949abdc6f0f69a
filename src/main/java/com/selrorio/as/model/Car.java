package com.selrorio.as.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One segment of the snake: the centre of its cell and the direction it moved in (Const.ARROW_*).
 */
public class Car implements Parcelable {
	/**
	 * The centre of the segment's cell, in pixels.
	 */
	private float x;
	private float y;
	private int direction;

	public Car(float x, float y, int direction) {
		this.x = x;
		this.y = y;
		this.direction = direction;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public int getDirection() {
		return direction;
	}

	/**
	 * Each step is one cell of the Const.DOT_SIZE current at the call; with 40, x goes from 540 to
	 * 500.
	 */
	public void moveLeft() {
		x -= Const.DOT_SIZE;
		direction = Const.ARROW_LEFT;
	}

	public void moveRight() {
		x += Const.DOT_SIZE;
		direction = Const.ARROW_RIGHT;
	}

	public void moveUp() {
		y -= Const.DOT_SIZE;
		direction = Const.ARROW_UP;
	}

	public void moveDown() {
		y += Const.DOT_SIZE;
		direction = Const.ARROW_DOWN;
	}

	/**
	 * Left edge of a text of width textWidth placed one cell ahead of this segment, or centred on
	 * it when it moves up or down.
	 */
	public float getDirectionStringPosX(float textWidth) {
		if (direction == Const.ARROW_RIGHT)
			return x + Const.DOT_SIZE;
		if (direction == Const.ARROW_LEFT)
			return x - Const.DOT_SIZE - textWidth;
		// When moving up or down, the text is centred: width 60 at x 540 starts at 510.
		return x - textWidth / 2;
	}

	/**
	 * Baseline of a text of size textSize placed one cell ahead of this segment, or centred on it
	 * when it moves left or right.
	 */
	public float getDirectionStringPosY(float textSize) {
		if (direction == Const.ARROW_UP)
			return y - Const.DOT_SIZE;
		if (direction == Const.ARROW_DOWN)
			return y + Const.DOT_SIZE + textSize;
		// When moving left or right, the baseline sits half a text size below the centre: size 20
		// at y 960 gives 970.
		return y + textSize / 2;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeFloat(x);
		out.writeFloat(y);
		out.writeInt(direction);
	}

	public static final Parcelable.Creator<Car> CREATOR = new Parcelable.Creator<Car>() {
		public Car createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so x, y and direction are read in the order
			// writeToParcel wrote them.
			return new Car(in.readFloat(), in.readFloat(), in.readInt());
		}

		public Car[] newArray(int size) {
			return new Car[size];
		}
	};
}
