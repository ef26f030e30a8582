/*
 * Concrete question panel that names the group button and adds a multiple-choice hint link, either
 * beside that button or below the checkbox rows.
 */
package SourceFile;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;

public class GroupsHintPanel extends AbstractQuestionPanel {

	public GroupsHintPanel( QuestionnaireFilter filter, Question2 question, ResultAggregator aggregator ) {
		super( filter, question, aggregator );
	}

	@Override
	protected void addHintRow(QuestionnaireFilter filter, Question2 question, ScrollablePanel buttonPanel) {
         // Empty labels on both sides act as spacers around the hint link in the button row.
         buttonPanel.add( new JLabel(), new CC() );
 		
 		buttonPanel.add( WidgetFactory.getInstance().createLinkLabel( 
 				"Hinweis zu Mehrfachauswahl", "Mindestens eine der Gruppen-Antwortoptionen wurde angekreuzt." ) );

         buttonPanel.add( new JLabel(), new CC() );
	}

	@Override
	protected String getTitle() {
		return "Gruppen festlegen";
	}

	@Override
	protected void addHintToPanel(QuestionnaireFilter filter, Question2 question, JPanel optionsPanel) {
		optionsPanel.add( 
 				WidgetFactory.getInstance().createLinkLabel( 
						 "Hinweis zu Mehrfachauswahl", "Mindestens eine der Gruppen-Antwortoptionen wurde angekreuzt." ) );
				
	}

	
}
