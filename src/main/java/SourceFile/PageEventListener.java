/*
 * Callbacks that PageMouseHandler sends to page.source for the focused question id. The handler
 * passes null index or state arguments for area clicks and for whole-question clears.
 */
package SourceFile;

import java.awt.Point;

import org.jetbrains.annotations.Nullable;

public interface PageEventListener
{
	void setCheckbox(String qid, @Nullable Integer aid, boolean selected);

	void resizeCorner(Point mousePosition);

	void editTextField(String focusId2);

	void setOtherAnswer(String qid, int answerId);

	void setCheckboxState2(String qid, @Nullable Integer iIndex, @Nullable Boolean checked);

	void setNumberValue(String qid);

	void setTextValue(String qid);

	void setWildcard(String qid);

	void setRankingCheckbox(String qid, @Nullable Integer aid, @Nullable Boolean checked);

	
	
}
