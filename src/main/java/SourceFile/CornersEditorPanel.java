/*
 * Correction panel limited to corner editing. Its annotation mode is CORNERS_AND_MARK_POS, under
 * which PageMouseHandler acts only on corner presses and drags, and its default filter key is ALL.
 * Every answer, text, label and navigation callback it overrides has an empty body, so those
 * inputs change nothing in this panel; resizeCorner is not overridden here.
 */
package SourceFile;

import de.talvano.zensus.paper.decider.DecideForOneQuestionnaire;

import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

class CornersEditorPanel extends RecoCorrectionPanel
{

	CornersEditorPanel(CornersAnnotationView owner, final ViewRegistry e2, final DataMatrixPageRecognizer scanner, final DecideForOneQuestionnaire decider, final ExportHandler export, final RecoQuestionLabelProvider localNumberGiver, JComponent additionPanel, final boolean loadAllImages, final String finishLabel, ProcessingStage stage, List allScanData)
	{
		super(e2, scanner, decider, export, localNumberGiver, additionPanel, loadAllImages, finishLabel, stage, allScanData);
	}

	/**
	 * In this mode PageMouseHandler returns right after the corner check, so question clicks,
	 * navigation buttons and panning never reach the empty callbacks below.
	 */
	@Override
	protected AnnotationMode getAnnotationMode()
	{
		return AnnotationMode.CORNERS_AND_MARK_POS;
	}

	@Override
	protected String getDefaultFilterKey()
	{
		return "ALL";
	}

	@Override
	public void setOtherAnswer(String qid, int answerId)
	{
	}

	@Override
	public void setCheckboxState2(String qid, @Nullable Integer iIndex, @Nullable Boolean checked)
	{
	}

	@Override
	public void setRankingCheckbox(String qid, @Nullable Integer aid, @Nullable Boolean checked)
	{
	}
	@Override
	public void editTextField(String focusId2)
	{
	}

	@Override
	public void setCheckbox(String qid, @Nullable Integer aid, boolean selected)
	{
	}

	@Override
	public void upButtonPressed()
	{

	}

	@Override
	public void downButtonPressed()
	{}

	@Override
	public void rightButtonPressed()
	{}

	@Override
	public void setNumberValue(String qid)
	{}

	@Override
	public void setTextValue(String qid)
	{}

	@Override
	public void setWildcard(String qid)
	{}

	@Override
	public void setLabel(@NonNls String newLabel)
	{}

	

}
