/*
 * Counts how many values fall on each of a fixed set of category values and tells listeners which
 * category index changed. Subclasses supply the category values, names, descriptions, titles and
 * icons; increment and decrement find a value by exact match and adjust its slot.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

public abstract class StatisticsModel {
	private List<IndexListener> listeners;
	/**
	 * Created on first use by getCounts; index j counts the value at index j of getValues.
	 */
	private int[] counts;

	public StatisticsModel() {
		this.listeners = new ArrayList<IndexListener>();
	}

	public void addListener(final IndexListener e) {
		this.listeners.add(e);
	}

	public synchronized void increment(final double value) {
		this.adjust(value, 1);
	}

	public synchronized void decrement(final double value) {
		this.adjust(value, -1);
	}

	private synchronized void adjust(final double n, final int n2) {
		int i = -1;
		final double[] values = this.getValues();
		int j = 0;
		while (j < values.length) {
			// Exact double equality: with values {0.05, 0.01}, adjusting 0.01 changes slot 1 while
			// 0.02 changes nothing.
			if (n == values[j]) {
				this.getCounts()[j] += n2;
				i = j;
				break;
			}
			++j;
		}
		// An unmatched value changes no count and notifies no listener.
		if (i == -1) {
			return;
		}
		for (final IndexListener indexListener : this.listeners) {
			indexListener.indexChanged(i);
		}
	}

	protected abstract double[] getValues();

	public abstract String[] getNames();

	public int[] getCounts() {
		if (this.counts == null) {
			// Sized by the number of names, so names and values must line up index by index.
			this.counts = new int[this.getNames().length];
		}
		return this.counts;
	}

	public abstract String[] getDescriptions();

	public abstract String getTitle();

	public abstract String getSubtitle();

	public abstract ImageIcon[] getIcons();

	public abstract ImageIcon[] getSelectedIcons();

	public abstract boolean showsPercentage();
}
