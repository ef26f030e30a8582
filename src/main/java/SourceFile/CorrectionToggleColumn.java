/*
 * An editable checkbox column. Its value is whether the row's answer key is among the candidate's
 * stored choice answers, and editing it writes through ScoreCache, invalidates that question's
 * cache and notifies the editor.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.Date;

class CorrectionToggleColumn extends TableColumn2
{
	final ResultEditor context;

	CorrectionToggleColumn(ResultEditor context)
	{
		this.context = context;
	}


	@Override
	protected int getDefaultWidth()
	{
		return 120;
	}

	@Override
	protected int getScreenWidth()
	{
		return 150;
	}

	@Override
	public String getName3()
	{
		return Messages.getString("klausresult.tc.editor.selected");
	}

	@Override
	protected Class<Boolean> getType()
	{
		return Boolean.class;
	}



	@Override
	public boolean isEditable() {
		return true;
	}

	protected void applyCorrection(Boolean data, int rowIndex)
	{
		String answer = context.answerKeys.get(rowIndex);
		// A checked box saves the answer through saveFreeTextAnswer; an unchecked box saves it
		// through saveChoiceAnswer.
		if(data)
		{
			int rawId = ScoreCache.saveFreeTextAnswer(context.candidate, context.question, answer);

			if(!Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL))
			{
				// Without the online portal feature, a positive id is stored as raw data only when
				// the candidate has none yet. The data is then saved and cleared from the
				// candidate object.
				if(rawId > 0 && context.candidate.countRawData() == 0)
				{
					context.candidate.setRawData(rawId, 1, "manually created result", new Date());
					context.candidate.save();
					context.candidate.clearRawData();
				}
			}
		}
		else
		{
			ScoreCache.saveChoiceAnswer(context.candidate, context.question, answer);
		}

		// The cache is invalidated before valueChanged runs, so listeners read fresh values.
		ScoreCache.invalidateQuestion(context.candidate, context.question);

		context.valueChanged();
	}

	public Boolean isCorrect(int rowIndex)
	{
		// The box is checked exactly when the row's key appears in the candidate's choice answers
		// for this question.
		return ScoreCache.getChoiceAnswers(context.question, context.candidate).contains(context.answerKeys.get(rowIndex));
	}

	@Override
	protected void setValueAt(Object value, int rowIndex) {
		applyCorrection((Boolean) value, rowIndex);
	}



	@Override
	public Object getValue(int rowIndex)
	{

		return isCorrect(rowIndex);
	}
}
