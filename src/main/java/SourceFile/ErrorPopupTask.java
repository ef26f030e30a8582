/*
 * Carries an error text to the task machinery without doing any work; a null exception falls back
 * to the generic error title text, and neither a progress dialog nor a success message is shown.
 */
package SourceFile;

public class ErrorPopupTask extends ActionTask
{
  public ErrorPopupTask(DetailedException e)
  {
  	this(e != null ? e.getFullMessage() : Messages.getString("generic.er.title"));
    	}

  public ErrorPopupTask(String text)
  {
    setFinishedListener(new ErrorMessageListener(this, text));
  }

  @Override
  public void execute()
  {
    // nothing to do; the finished listener shows the text
  }

  @Override
  public String getName()
  {
    return Messages.getString("errorpopup.ti");
  }

  @Override
  public String succeededMessage()
  {
    return null;
  }

  @Override
  public DuplexMode progressDialogLevel()
  {
    return DuplexMode.NONE;
  }
}
