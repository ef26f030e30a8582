/*
 * Edits one candidate's free-text result for one question: the given answer, notes, sample
 * solution and awarded points. canEdit loads values from ScoreCache into the fields and sets the
 * spinner range from the question's weight. saveResult writes points and notes back and
 * invalidates the cached question. The spinner and the notes focus listener both forward changes
 * to valueChangeListener, which setChangeListener installs. A parse error in the spinner sets
 * context.editable, which makes the next saveResult skip saving.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;

import java.awt.Dimension;
import java.text.NumberFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

class ResultEditPanel 
{

	private JTextArea txtGivenAnswer;
	private JScrollPane spAnswer;
	private JTextArea txtNotes;
	private JScrollPane spNotes;
	private JTextArea txtSampleSolution;
	private JScrollPane spSampleSolution;

	private SpinnerField sfPoints;

	private JLabel lblTotalPoints;

	ValueChangeListener valueChangeListener;

	final ResultEditor context;

	public ResultEditPanel(ResultEditor context)
	{
		this.context = context;

		TextAreaPanel2 taAnswer = new TextAreaPanel2("", false);
		txtGivenAnswer = taAnswer.getTextArea();
		spAnswer = taAnswer.getScrollPane();

		TextAreaPanel2 taSample = new TextAreaPanel2("", false);
		txtSampleSolution = taSample.getTextArea();
		spSampleSolution = taSample.getScrollPane();

		TextAreaPanel2 taNotes = new TextAreaPanel2("", true);
		txtNotes = taNotes.getTextArea();
		spNotes = taNotes.getScrollPane();

		lblTotalPoints = GuiFactory.createLabel2("");

		// The initial maximum comes from the exam's point range; canEdit replaces it with the
		// question's own maximum.
		final double lectureMaxPoints = KlausApplication.getExamModel().getPointRange().getMaximum();
		// The change callback runs before any listener is set, so it checks for null.
		sfPoints = new PointsSpinnerField(this, 1.0, 0, 0, lectureMaxPoints, () -> {
			if(valueChangeListener!=null) valueChangeListener.valueChanged();
		}, context);

		Dimension preferredSize = new Dimension(65, 22);
		sfPoints.getSpinner().setPreferredSize(preferredSize);
		sfPoints.getSpinner().setMinimumSize(preferredSize);

	}


	//region User interface

	public void setChangeListener(ValueChangeListener v)
	{
		this.valueChangeListener = v;
		// Each call adds one more focus listener. That listener calls valueChangeListener without
		// a null check, so it is registered only after the field is set.
		txtNotes.addFocusListener(new ScoreFocusListener(this));
	}

	public ScrollablePanel createPanel()
	{
		ScrollablePanel pnl = new ScrollablePanel(new LC().wrapAfter(2), new AC().align("right").gap("rel").align("left"));

		layoutComponents(pnl);

		pnl.setBackground(Application.getConfig().getBackgroundColor());

		return pnl;
	}



	public void layoutComponents(ScrollablePanel pnl)
	{
		// The answer, notes and sample-solution areas are laid out only with the online portal
		// feature; otherwise the panel shows only the points row.
		if(Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL))
		{
			if(context.isTableEnabled())
			{

				//00 with a bigger answer text panel
				IconButton2 nb = new IconButton2("tb_enlarge", "Größer anzeigen");
				// The enlarge button opens a separate free-text dialog for the same candidate and
				// question. When it finishes, the panel reloads through canEdit and notifies the
				// listener.
				nb.addActionListener(l->{
					FreeTextResultEditor editor = new FreeTextResultEditor();
					editor.setCandidate(context.candidate);
					editor.setQuestion(context.question);
					FreeTextPointsDialog dlg = new FreeTextPointsDialog(editor);
					dlg.addActionFinishedListener(()-> {
						canEdit();
						if(valueChangeListener!=null) valueChangeListener.valueChanged();
					});
					ActionRunner.execute(dlg);
				});
				pnl.add(nb.getComponent(), new CC().split(3).alignY("top"));

				// spacer
				JPanel pnlSpacer = new JPanel();
				pnlSpacer.setOpaque(false);
				pnl.add(pnlSpacer, new CC().growX());
			}


			//01	given answer
			pnl.add(
					GuiFactory.createLabel2(
							Messages.getString("klausresult.freetext.given.answer")), new CC()
							.alignY("top"));

			pnl.add(spAnswer,
					new CC().grow(1f, 1f)
					.push(1f, 1f)
					);

			//05th Line left notes, right example solution
			pnl.add(GuiFactory.createLabel2("Notizen / Begründung"), new CC().alignY("top"));

			pnl.add(spNotes,
					new CC().sizeGroupX("halb").grow(1f, 1f)
					.push(1f, 1f)
					.gapAfter("unrel").split(3)
					);

			//right side of example solution
			pnl.add(GuiFactory.createLabel2("Musterlösung"), new CC().alignY("top").gapAfter("rel"));
			pnl.add(spSampleSolution,
					new CC().sizeGroupX("halb").grow(1f, 1f)
					.push(1f, 1f)
					.wrap());





		}
		//00 alone Points

		pnl.add(
				GuiFactory.createLabel2(
						Messages.getString("klausresult.freetext.given.points")));

		// split(3) places the spinner, the total label and the total value in one cell.
		pnl.add(sfPoints.getSpinner(),new CC().split(3).gapAfter("rel"));

		pnl.add(GuiFactory.createLabel2(Messages.getString("klausresult.freetext.total.points")),
				new CC().gapAfter("rel"));
		pnl.add(lblTotalPoints);



	}

	public void setFieldsEnabled(boolean edit, boolean editable)
	{
		// Every field is enabled only when both edit and editable are true.
		txtGivenAnswer.setEnabled(edit && editable);
		spAnswer.setEnabled(edit && editable);

		txtSampleSolution.setEnabled(edit && editable);
		spSampleSolution.setEnabled(edit && editable);

		txtNotes.setEnabled(edit && editable);
		spNotes.setEnabled(edit && editable);

		sfPoints.setEnabled(edit && editable);
	}

	//endregion


	void canEdit()
	{
		// Any pending spinner edit is committed first, before the values are overwritten from the
		// cache.
		startEditing();
		final double lectureMaxPoints = ExamCourse.thousandthsToDouble(context.question.getWeight());
		// A positive maximum enables the spinner, caps it and takes its step from the question's
		// points interval. Zero or less pins it to 0 and disables it.
		if(lectureMaxPoints > 0)
		{
			sfPoints.setEnabled(true);
			sfPoints.setMaximum(lectureMaxPoints);

			sfPoints.setStepSize(  context.question.getPointsInterval().getValue()) ;
		}
		else
		{
			sfPoints.setValue(0.0);
			sfPoints.setMaximum(0.0);
			sfPoints.setEnabled(false);
		}
		lblTotalPoints.setText(NumberFormat.getInstance(Messages.getLocale2()).format(lectureMaxPoints));




		Integer points = ScoreCache.getPoints(context.candidate, context.question);
		// Zero or negative stored points show as 0.0; positive values are converted from
		// thousandths.
		if(points <= 0)
		{
			sfPoints.setValue(0.0);
		}
		else
		{
			sfPoints.setValue(ExamCourse.thousandthsToDouble(points));
		}


		final String comment = ScoreCache.getComment(context.candidate, context.question);







		// The given-answer area shows the stored comment, and the caret is reset so the text opens
		// at its start.
		txtGivenAnswer.setText(comment);
		txtGivenAnswer.setCaretPosition(0);

		txtSampleSolution.setText(context.question.getSampleSolution());





		txtNotes.setText(ScoreCache.getReason(context.candidate, context.question));




	}

	public boolean saveResult()
	{
		// A set editable flag, raised by a parse error in PointsSpinnerField, makes this call only
		// clear the flag and return false without saving.
		if(context.editable)
		{
			context.editable = false;
			return false;
		}

		// Points are stored as a string of thousandths.
		String points = String.valueOf( ExamCourse.doubleToThousandths( sfPoints.getDouble()) );

		int rawId = ScoreCache.saveFreeTextScore(context.candidate, context.question, points, txtNotes.getText());


		if(!Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL))
		{
			// Without the online portal feature, the same raw-data rule as in
			// CorrectionToggleColumn applies: the record is stored only for a positive id and a
			// candidate with no raw data yet.
			if(rawId > 0 && context.candidate.countRawData() == 0)
			{
				context.candidate.setRawData(rawId, 1, "manually created result", new Date());
				context.candidate.save();
				context.candidate.clearRawData();
			}
		}



		//clear cache for this question
		ScoreCache.invalidateQuestion(context.candidate, context.question);

		// Success means the save returned a positive id.
		return rawId > 0;

	}

	/**
	 * start editing, save values
	 */
	public void startEditing()
	{
		sfPoints.commitChange();
	}

	public void stepUp()
	{
		JSpinner s = sfPoints.getSpinner();
		Object next = s.getModel().getNextValue();
		// The model returns null at the maximum, so stepping up there changes nothing.
		if(next != null)
		{
			s.setValue( next);
		}
	}

	/**
	 * Moves the spinner one step down; at the minimum nothing changes.
	 */
	public void stepDown()
	{
		JSpinner s = sfPoints.getSpinner();
		Object previous = s.getModel().getPreviousValue();
		if(previous != null)
		{
			s.setValue(previous);
		}
	}

}
