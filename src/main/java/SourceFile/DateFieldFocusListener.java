/*
 * Revalidates a DateGroupsPanel whenever one of its date fields loses focus. On success it clears
 * the error and repaints; on failure it shows the exception's message.
 */
package SourceFile;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class DateFieldFocusListener extends FocusAdapter {
	final DateGroupsPanel owner;

	DateFieldFocusListener( DateGroupsPanel dateGroupsPanel ) {
		this.owner = dateGroupsPanel;
	}

	@Override
	public void focusLost( FocusEvent e ) {
		try {
			this.owner.checkGroups( this.owner.getGroups(), this.owner.question.getAnswers(), true );
			this.owner.clearError();
			this.owner.repaint();
		} catch( SelectionException ex ) {
			this.owner.setError( ex.getLocalizedMessage() );
		}
		
		super.focusLost( e );
	}
}
