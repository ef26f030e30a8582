/*
 * Secondary data set for an ItemView's detail chart. Items, integers and selectability come from
 * the owner's data, while min, max, scale and both indices are fixed at zero and the mean is fixed
 * at one. getNumbers returns a list of nulls the size of the owner's numbers.
 */
package SourceFile;

import java.util.Arrays;
import java.util.List;

class DetailStats extends DataSet {
    final Question2 question;
    final ItemView owner;

    DetailStats(ItemView itemView, Question2 q) {
	owner = itemView;
	this.question = q;
    }

    @Override
    public List<Integer> getIntegers() {
	return owner.data.getIntegers();
    }

    @Override
    public double getMax() {
	return 0;
    }

    @Override
    public int getMaxIndex() {
	return 0;
    }

    @Override
    public int getScale() {
	return 0;
    }

    @Override
    public double getMin() {
	return 0;
    }

    @Override
    public int getMinIndex() {
	return 0;
    }

    @Override
    public List<Integer> getNumbers() {
	return Arrays.asList(new Integer[owner.data.getNumbers().size()]);
    }

    @Override
    public List<String> getItems() {
	return owner.data.getItems();
    }

    @Override
    public double[] getStats(){
	// Weighted questions give their lower and upper limit in percent mode and otherwise scale,
	// high weight and low weight. Unweighted questions give three zeros.
	return question.isWeighted() ?
		owner.data.isPercentMode() ?
			new double[] { question.getLowerLimit(), question.getUpperLimit() }
			: 
				new double[] { question.getScale(), question.getHighWeight(), question.getLowWeight() }
    					: new double[] { 0, 0, 0 };
    }

    @Override
    public boolean isFixed() {
	return question.isWeighted();
    }

    @Override
    public double getMean() {
	return 1;
    }
    
    @Override
    public boolean isSelectable() {
	return owner.data.isSelectable();
    }
}
