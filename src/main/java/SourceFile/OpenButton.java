/*
 * A button whose URL is read from the owning page's URL field whenever it is needed.
 */
package SourceFile;

class OpenButton extends Button
{
    final TypingPage owner;

    OpenButton(TypingPage owner, String text, ButtonStyle style)
    {
       super(text, style);
       this.owner = owner;
    }

    @Override
    protected String getUrl()
    {
       return owner.urlField.getText();
    }
}
