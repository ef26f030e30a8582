/*
 * Corner-editing view that builds a CornersEditorPanel, and is disabled whenever
 * KlausApplication.hasPdfFormFirstParticipant() is true.
 */
package SourceFile;

import java.util.Collections;

public class CornersAnnotationView extends CornersRecoView
{
	public CornersAnnotationView(final ViewRegistry e2)
	{
		super(e2);
	}

	@Override
	protected RecoPanel createPanel()
	{
		// Passes no decider, no addition panel, stage ID_INVALID and an empty scan list.
		return new CornersEditorPanel(this, owner, new DataMatrixPageRecognizer(), null, new PageLabelProvider(), new QuestionLabelNamer(), null, false, Messages.getString("klausrecocorners.done"), ProcessingStage.ID_INVALID, Collections.emptyList());
	}
	
	
	@Override
	public boolean isEnabled()
	{
		if (KlausApplication.hasPdfFormFirstParticipant() )
			return false;
		
		return super.isEnabled();
	}
	
	
}
