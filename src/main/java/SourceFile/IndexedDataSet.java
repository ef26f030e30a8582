/*
 * Wraps a plain list of values as a DataSet where the i-th value, counting from 1, is its own item
 * with a count of one. createHistogramImage hands its stats list to the renderer through it.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

class IndexedDataSet extends DataSet {


    private List<Integer> indices;
    private List<Double> values;
    private List<Integer> counts;

    /**
     * Keeps the given list itself, so later changes to it show through getNumbers.
     */
    public IndexedDataSet(List<Double> values) {
        this.values = values;
        counts = new ArrayList<>(values.size());
        indices = new ArrayList<>(values.size());
        int index = 0, s = values.size();
        // The pre-increment runs index from 1 to size: three values give indices [1, 2, 3] and
        // counts [1, 1, 1], and an empty list gives empty lists.
        while (++index <= s) {
            indices.add(index);
            counts.add(1);
        }
    }

    @Override
    public List<?> getItems() {
        return indices;
    }

    @Override
    public List<? extends Number> getNumbers() {
        return values;
    }

    @Override
    public List<Integer> getIntegers() {
        return counts;
    }

    @Override
    public double getMin() {
        return 0;
    }

    @Override
    public double getMax() {
        return 0;
    }

    @Override
    public int getScale() {
        return 8;
    }

    @Override
    public int getMinIndex() {
        // Every count is 1, so this returns 1; with no values, get(0) throws
        // IndexOutOfBoundsException.
        return counts.get(0);
    }

    @Override
    public int getMaxIndex() {
        return counts.get(counts.size()-1);
    }

    @Override
    public double[] getStats() {
        return new double[]{getMin(), getMax()};
    }

    @Override
    public boolean isFixed() {
        return true;
    }

    @Override
    public double getMean() {
        return 10.0;
    }
}
