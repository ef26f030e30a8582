/*
 * When the e-mail sending started by EvaluationPage finishes, clears the page's showDialog flag
 * and refreshes it, so the second refresh takes the normal path.
 */
package SourceFile;

class FinishedCallback implements ActionFinishedListener
{
    final EvaluationPage owner;

    FinishedCallback(EvaluationPage owner)
    {
        this.owner = owner;
    }

    @Override
    public void actionFinished()
    {
        // Switch to second mode
        owner.showDialog = false;
        owner.refresh();
    }
}
