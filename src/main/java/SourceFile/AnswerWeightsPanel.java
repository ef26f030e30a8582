/*
 * Holds the answer weights of one multiple-choice question in a table model and writes them back
 * as integer scores. The model is created lazily by onLeave and bound to the current item by
 * getHeaderText, so both must have run before validateWeights, applyWeights, moveUp or moveDown
 * use it. validateWeights accepts the weights only if one of them is exactly 1.0. applyWeights
 * scales every weight by the model's weight scale and stores the results on the item or, when it
 * has a parent, on every question that the parent settings return.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

public class AnswerWeightsPanel extends BasePanel {

	private MultipleChoiceQuestion item;
	private AnswerWeightsTableModel model;

	public AnswerWeightsPanel(MultipleChoiceQuestion question) {
		super(DetailLevel.FULL);
		this.item = question;
		initView();
		fireDataChanged();
	}

	@Override
	public AbstractModelEditor<String> getTitle() {
		return null;
	}

	@Override
	public void reload() {
		stopEditing();
	}

	@Override
	public List<ObservableTab<String>> onEnter() {
		return null;
	}

	@Override
	public AbstractDataTableModel<String> onLeave() {
		if (model == null) {
			model = new AnswerWeightsTableModel(null);
		}
		return model;
	}

	/**
	 * Lets the user edit the weights or locks the table, see {@link #setTableEnabled(boolean)}.
	 */
	public void setWeightsEnabled(boolean enabled) {
		setTableEnabled(enabled);
	}

	public void onAdd(String id) {
	}

	public void onRemove(String id) {
	}

	@Override
	public void getHeaderText() {
		// Binds the model created in onLeave to the current item; model is still null if onLeave
		// has not run yet.
		model.setSource(item);
	}

	@Override
	protected boolean isEditable() {
		return false;
	}

	@Override
	protected boolean supportsSearch() {
		return false;
	}

	public String validateWeights() {
		List<Double> weights = model.getWeights();
		for (int i = 0; i < weights.size(); i++) {
			// Exact equality, so a weight of 0.9999 does not count as 1.0.
			if (weights.get(i) == 1.0) return null;
		}
		return "Eine der Antworten muss das Gewicht 1,0 haben.";
	}

	public void applyWeights() {
		List<Double> weights = model.getWeights();
		double weightscale = model.getWeightScale();

		List<MultipleChoiceQuestion> questions = new ArrayList<>();

		if (item.hasParent()) {
			questions.addAll(item.getParentSettings().getPoints());
		} else
			questions.add(item);

		for (MultipleChoiceQuestion question : questions) {
			// Read before the new scores are put, so setAnswered receives the state from before
			// this call.
			boolean hasAnyScore = question.hasAnyScore();
			for (int i = 0; i < weights.size(); i++) {
				// Truncates toward zero: weight 0.5 with scale 5 gives 2, and weight 0.25 with
				// scale 10 gives 2. Weight i goes to answer i by position.
				int score = (int) (weights.get(i) * weightscale);
				question.putScore(question.getAnswerText(i), score);
			}
			question.setAnswered(hasAnyScore);
			// The scale itself, truncated, becomes the question's points, e.g. 10.7 gives 10.
			question.setPoints((int) weightscale);
		}
	}

	@Override
	protected String isShowErrorDialog() {
		return "Antwortgewichte";
	}

	@Override
	public String getFinishError() {
		return isShowErrorDialog();
	}

	@Override
	public String getAction() {
		return "Gewichte der Antworten festlegen";
	}

	/**
	 * The icon of the answer weights view, which opens this panel in its weights dialog.
	 */
	@Override
	public String getIconName() {
		return "answer_weights";
	}

	@Override
	public void showItem(Object element) {
		onAdd((String) element);
	}

	@Override
	public void setData(Object element) {
		onRemove((String) element);
	}

	public void setItem(MultipleChoiceQuestion item) {
		this.item = item;
		reload2();
	}

	public void moveUp() {
		model.setWeightsSequential();
	}

	public void moveDown() {
		model.resetWeights();
	}
}
