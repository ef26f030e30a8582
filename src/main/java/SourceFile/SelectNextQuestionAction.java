package SourceFile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Moves the list selection to the next question, wrapping around and skipping page breaks.
 */
class SelectNextQuestionAction extends AbstractAction {

	final PageBreakListEditor panel;
	
	SelectNextQuestionAction(PageBreakListEditor panel) {
		
		this.panel=panel;
	}
	
	@Override
	public void actionPerformed(ActionEvent arg0) {
		int pos = panel.questionList.getSelectedIndex();
		QuestionListItem next = findNextQuestion(panel.questionList,pos);
		if ( next != null ) {
			// Selection stays unchanged when the list holds no question other than possibly the
			// selected one.
			panel.questionList.setSelectedValue(next, true);
		}
		
	}
	
	/**
	 * Findet die nächste Frage, beginnend bei Position pos.
	 * Seiten werden übersprungen. 
	 * Befindet sich nach der Position pos keine nachfolgende Frage,
	 * wird vom Beginn der Liste aus bis zur Position pos nach der
	 * nächsten Frage gesucht.
	 * Befindet sich auch dort keine Frage, wird {@code null}
	 * zurückgegeben.
	 * @param flist Die zu durchsuchende Liste.
	 * @param pos Nächste Frage nach dieser Position.
	 * @return Nächste Frage nach Position, oder, falls nicht vorhanden,
	 *         die erste Frage vom Beginn der Liste bis Position, oder, falls
	 *         auch nicht vorhanden: null.
	 */
	public QuestionListItem findNextQuestion(FormattedList flist, int pos) {
		// With no selection pos is -1, so the first loop starts at element 0 and the wrap loop
		// does not run.
		int count = flist.getModel().getSize();
		// Looks at elements pos+1 to count-1; e.g. pos 2, count 5 checks 3 and 4.
		for ( int i=pos; i<count-1; i++ ) {
			NumberedItem sel = (NumberedItem) flist.getModel().getElementAt(i+1);
			if ( sel instanceof QuestionListItem ) {
				return (QuestionListItem) sel;
			}
		}
		if ( count > 0 ) {
			// Wrap part checks 0 to pos-1, so the currently selected question is never returned.
			for ( int i=0; i<pos; i++ ) {
				NumberedItem sel = (NumberedItem) flist.getModel().getElementAt(i);
				if ( sel instanceof QuestionListItem ) {
					return (QuestionListItem) sel;
				}
			}
		}
		return null;
	}	

}
