package SourceFile;

/******************************************************************************
*                                                                             *
*                              T E X T   C H A N G E   A R E A                *
*                                                                             *
******************************************************************************/

/**
 * TextArea that additionally reports each new text through onTextChanged
 */
public abstract class TextChangeArea extends TextArea
{
/**
 * Kept apart from TextArea's own lastText, so this change check runs on its own.
 */
private String lastText2;

/***************************************/

public TextChangeArea(int rows, int columns, ValueChangeListener listener)
	{
	super(rows,columns,listener);
	}

/***************************************/

protected abstract void onTextChanged(String text);

/***************************************/

@Override
protected void notifyChanged()
	{
	String text = getText();
	// onTextChanged fires only when the text really differs from the last value seen; the listener
	// in super is still told every time.
	if ((lastText2 == null) || !lastText2.equals(text)) {
		lastText2 = text;
		onTextChanged(text);
		}

	super.notifyChanged();
	}
}
