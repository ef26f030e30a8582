/*
 * Handles clicks on the two scoring-rules buttons of an ExamPartEditor by exporting a solution for
 * the chosen scoring scheme.
 */
package SourceFile;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ScoringClickListener extends MouseAdapter
{
    final ExamPartEditor editor;

    ScoringClickListener(ExamPartEditor examPartEditor)
    {
        super();
        editor=examPartEditor;
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        ScoringScheme scoringScheme=null;
        // The button is identified by the event source. With no selection in its combo, the exam
        // model's default single- or multi-choice scheme is used, and a click from any other
        // component passes null.
        if(e.getSource().equals(editor.singleHelpButton))
        {
            scoringScheme=editor.singleScores.getSelectedValue();
            if(scoringScheme==null)
            {
                scoringScheme=KlausApplication.getExamModel().
                        getDefaultSingleChoiceScheme();
            }
        }
        else if(e.getSource().equals(editor.multiHelpButton))
        {
            scoringScheme=editor.multiScores.getSelectedValue();
            if(scoringScheme==null)
            {
                scoringScheme=KlausApplication.getExamModel().
                        getDefaultMultiChoiceScheme();
            }
        }
        KlausurView.getInstance().exportSolution(scoringScheme, true);
    }
}
