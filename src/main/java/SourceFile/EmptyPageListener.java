/*
 * PageEventListener whose every callback does nothing, so page input is accepted and dropped. When
 * page.source is an instance of this class, PageMouseHandler.mouseDragged lets drags through in
 * any annotation mode.
 */
package SourceFile;

import java.awt.Point;

import org.jetbrains.annotations.Nullable;

public class EmptyPageListener implements PageEventListener
{
	EmptyPageListener()
	{}

	@Override
	public void setCheckbox(String qid, @Nullable Integer aid, boolean selected)
	{}

	@Override
	public void resizeCorner(Point point)
	{}

	@Override
	public void editTextField(String qid)
	{}

	@Override
	public void setOtherAnswer(String qid, int answerId)
	{}

	@Override
	public void setCheckboxState2(String qid, @Nullable Integer iIndex, @Nullable Boolean checked)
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
	public void setRankingCheckbox(String qid, @Nullable Integer iIndex, @Nullable Boolean checked)
	{}
	

}
