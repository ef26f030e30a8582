/*
 * Table model that lists the answers of a multiple-choice question with one weight per answer; the
 * two column objects read the labels and the shared weights list, and the weight column writes
 * into it.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

public class AnswerWeightsTableModel extends AbstractDataTableModel {

	private MultipleChoiceQuestion source;
	private int rowCount;
	private TableColumn2<?>[] columns;
	final List<Double> weights = new ArrayList<>();

	public AnswerWeightsTableModel(MultipleChoiceQuestion question) {
		setSource(question);
	}

	@Override
	protected String getConfigName() {
		return "de.talvano.zensus.gui.views.TableModelAnswerWeights";
	}

	/**
	 * Each weight is the answer's score divided by the question's points, so a score of 4 with 2
	 * points gives 2.0; a null question leaves no rows.
	 */
	public void setSource(MultipleChoiceQuestion question) {
		source = question;
		weights.clear();
		if(question != null) {
			double points = question.getPoints();
			List<String> values = question.getValues();
			rowCount = values.size();
			for(int i = 0; i < rowCount; i++) {
				weights.add(question.getScore(values.get(i)).doubleValue()/points);
			}			
		} else {
			rowCount = 0;
		}
	}

	@Override
	public TableColumn2<?>[] getColumns() {
		if(columns == null) {
			columns = new TableColumn2[] {
					new AnswerColumn2(this), 
					new AnswerWeightColumn2(this)
					};
		}
		return columns;
	}

	public String getAnswerAt(int row) {
		return getAnswerLabel(row);
	}

	String getAnswerLabel(int row) {
		return MarkupFormatter.stripAllMarkup(source.getAnswerText(row));
	}

	@Override
	public int getRowCount() {
		return rowCount;
	}

	public List<Double> getWeights() {
		return weights;
	}

	/**
	 * Returns 10 as soon as any weight has a fractional part above 0.005, such as 1.5, otherwise
	 * 1.
	 */
	public double getWeightScale() {
		for(Double w: weights) {
			if(w - w.intValue() > 0.005) return 10;
		}
		return 1;
	}

	/**
	 * Sets weight i to i + 1, so three answers get 1, 2 and 3; the loop length comes from the
	 * question's row count.
	 */
	public void setWeightsSequential() {
		int questions = source.getRowCount();
		for(int i = 0; i < questions; i++) {
			weights.set(i, i + 1.0);
		}
	}

	public void resetWeights() {
		int questions = source.getRowCount();
		for(int i = 0; i < questions; i++) {
			weights.set(i, 0.0);
		}
	}

	@Override
	public Object getRowObject(int row) {
		return getAnswerAt(row);
	}

}
