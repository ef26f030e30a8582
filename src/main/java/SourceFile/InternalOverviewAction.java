package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.model.Frage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;

/**
 * Generates the internal overview PDF from the settings of the owning panel.
 */
class InternalOverviewAction implements ActionListener {

    final InternalOverviewPanel owner;
    private final JCheckBox optionalBox;
    private final JCheckBox printBox;


    /**
     * @param owner The invoking panel. The reference to this panel is used to
     *              access all the UI elements and other information needed to create
     *              the internal overview.
     */
    public InternalOverviewAction( InternalOverviewPanel owner, JCheckBox optionalBox, JCheckBox printBox ) {
        this.owner = owner;
        this.optionalBox = optionalBox;
        this.printBox = printBox;
    }


    @Override
    public void actionPerformed( ActionEvent e ) {
        // Before the file is chosen, the logo size is written in the canonical language as
        // "width,height" from the layout specs, so a cancelled selection still keeps it.
        LocalizedResourceStore backLogo = owner.logoImage.getLogoStore();
        if( backLogo != null ) {
            backLogo.saveText( Language.CANONICAL_LANGUAGE, owner.logoLayout.getWidthSpec() + "," + owner.logoLayout.getHeightSpec() );
            backLogo.isClosed();
        }

        // Pending table edits are committed first, so points typed but not yet confirmed make it
        // into the overview.
        flushPendingEdits();
        owner.overviewFileChooser.runSelection();
        String selectedPath = owner.overviewFileChooser.getSelectedPath();

        // A null path means the chooser was cancelled; the user is told and nothing is queued.
        if( selectedPath == null ) {
            MessageBus.info( InternalOverviewPanel.ABORTED_MESSAGE );
            return;
        }

        File outputFile = new File( selectedPath );

        // build the internal overview section
        InternalSummarySection internalOverviewSectionBuilder = new InternalSummarySection( owner.listPointsBox.isSelected(), optionalBox != null && optionalBox.isSelected(),
                printBox.isSelected(), getSelectedQuestions(), owner.pointsController.getSelectedVariant() );
        // The print task takes a list of section builders; this overview always has exactly one.
        List<EvaluationSet> builders = new Vector<EvaluationSet>( 1 );
        builders.add( internalOverviewSectionBuilder );
        // Configure and run the print task
        owner.printTask.configure( outputFile.getParent(), builders, null, new ConstantNameFileProvider( outputFile.getName() ), EnumSet.of( ResultFormat.PDF ), null, null, null, Language.CANONICAL_LANGUAGE );
        owner.printTask.setTitle( Messages.getString( "examinternaloverview.xx.gen.internal.overview", new Object[ 0 ] ) );

        owner.printTask.setSucceededMessage( Messages.getString( "examinternaloverview.it.successfully.generated", new Object[ 0 ] ) );
        owner.printTask.setFailedMessage( Messages.getString( "examinternaloverview.er.error.while.generating.internal.overview", new Object[ 0 ] ) );
        owner.printTask.setFinishedListener( new ActionFinishedMessage( owner.overviewFileChooser, Messages.getString( "examinternaloverview.it.internal.overview.generated", new Object[ 0 ] ), Messages.getString( "examinternaloverview.it.internal.overview.generated.detail.text", new Object[ 0 ] ),
                "</html>" ) );
        // The task is queued to run later, so the panel settings above are read at click time, not
        // at execution.
        ActionRunner.enqueueAction( owner.printTask );
    }


    /**
     * Returns null instead of an empty list when there are no question checkboxes, no questions,
     * or nothing ticked. Checkbox i belongs to question i, so both lists must keep the same order;
     * questions beyond the available boxes are not selectable.
     */
    private List<Frage> getSelectedQuestions() {
        if( owner.metaQuestionFields == null || owner.questions.isEmpty() ) {
            return null;
        }
        else {
            List<Frage> selectedQuestions = new ArrayList<Frage>();
            for( int i = 0; i < owner.questions.size() && i < owner.metaQuestionFields.size(); i++ ) {
                if( owner.metaQuestionFields.get( i ).isSelected() ) {
                    selectedQuestions.add( owner.questions.get( i ) );
                }
            }
            if( selectedQuestions.isEmpty() ) {
                return null;
            }
            else {
                return selectedQuestions;
            }
        }
    }


    private void flushPendingEdits() {
        owner.pointsTable.saveText();
    }
}
