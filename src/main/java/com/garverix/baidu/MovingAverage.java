/*
 * Keeps the last five Double values in a ring buffer and averages them.
 */
package com.garverix.baidu;

import java.util.ArrayList;
import java.util.Iterator;

public final class MovingAverage {
	private int windowSize = 0;
	private int lastIndex = -1;
	private ArrayList values = null;

	public MovingAverage() {
		this.windowSize = 5;
		this.values = new ArrayList();
	}

	/**
	 * Returns null until the window holds five values, then the sum divided by five.
	 */
	public final Double average() {
		if (isFull()) {
			double sum = 0.0;
			Iterator iterator = values.iterator();
			while (true) {
				if (!iterator.hasNext()) {
					return Double.valueOf(sum / windowSize);
				}
				Double value = (Double) iterator.next();
				sum += value.doubleValue();
			}
		}
		return null;
	}

	/**
	 * Null values, and any call made after release, are ignored.
	 */
	public final void add(Double value) {
		if ((this.values != null) && (value != null)) {
			if (this.values.size() >= windowSize) {
				// Once the window is full, each new value overwrites the oldest. Because lastIndex
				// starts at -1, the sixth value goes to slot 0 and the seventh to slot 1, wrapping
				// from 4 back to 0.
				lastIndex = 1 + lastIndex;
				if (lastIndex >= windowSize) {
					lastIndex = 0;
				}
				this.values.set(lastIndex, value);
				return;
			}
			this.values.add(value);
			return;
		}
	}

	/**
	 * Averages whatever values are held, even fewer than five; with no values the result is NaN
	 * from 0 divided by 0.
	 */
	public final Float floatAverage() {
		Iterator iterator = values.iterator();
		float f = 0.0F;
		while (iterator.hasNext()) {
			Double value = (Double) iterator.next();
			f = (float) (f + value.doubleValue());
		}
		return Float.valueOf(f / this.values.size());
	}

	public final boolean isFull() {
		return (this.values != null) && (this.values.size() >= windowSize);
	}

	public final void clear() {
		if (this.values != null) {
			this.values.clear();
		}
		lastIndex = -1;
	}

	public final void release() {
		if (this.values != null) {
			this.values.clear();
		}
		this.values = null;
	}
}
