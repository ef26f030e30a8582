package SourceFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;

/**
 * A panel that displays a survey answer list in a group panel.
 */
public class CheckboxGroupPanel extends QuestionGroupPanel
	implements NavigationListener, QuestionnaireFilterListener {
    
    // copy selectable components to set visibility
    private List<GroupSelectionListener> hiddenItems = new ArrayList<GroupSelectionListener>();
    private boolean active;
    
    /**
     * Constructs an instance of a checkbox list.
     * 
     * @param mainWindow The window to attach to.
     * @param hint The hint text to show at the bottom of the window.
     * @param view The type of visualisation.
     */
    public CheckboxGroupPanel(MainWindow2 mainWindow,
	    				String hint,
	    				ViewFactory2 view,
	    				StatisticsModel settings) {
	super(mainWindow, hint, view, settings);
    }
    
    /**
     * Prepares the panel with all settings and listeners for proper display.
     * 
     * @param navigator The source of the data to be displayed.
     */
    @Override
    public void load(ViewNavigator navigator) {

        // register as navigation listener
        navigator.addListener((NavigationListener) this);

        // The panel registers as a navigation listener before super.load, so it is already
        // registered while the rows are built.
        super.load(navigator);
        
        // if document is already there, get notified
        QuestionnaireFilter document = navigator.getDocument();
        if(document != null) {
            documentOpened(document);
        }
        
        // validate runs once after loading, because rows may have been hidden during
        // documentOpened.
        validate();
    }
    
    /**
     *  Overridden so that selection components are identified and registered as listeners.
     */
    @Override
    protected void registerRow(SurveyItem2 item, QuestionView rendererView) {
        super.registerRow(item, rendererView);
        
        // data.getFilter() may be null before a document exists; in that case the new row is only
        // recorded.
        QuestionnaireFilter document = data.getFilter();

        // add checkbox-specific listeners, if needed
        if(rendererView instanceof GroupSelectionListener) {
            GroupSelectionListener groupListener = (GroupSelectionListener) rendererView;
            // Selection listeners are kept so documentOpened can refresh them and documentClosed
            // can unregister them.
            hiddenItems.add(groupListener);
        }
        
        // register the items to the controller
        if(document != null) {
            // documentOpened runs again for every row, which adds this panel as a filter listener
            // again each time; it does nothing while inactive.
            documentOpened(document);
        }
    }

	/**
	 * New document is loaded
	 * 
	 * registers for further modification
	 * triggers selection processing
	 */
	@Override
	public void documentOpened(QuestionnaireFilter questions) {
	    // Documents are ignored while the page is inactive; onEnter sets active before calling
	    // this method.
	    if(!active) return;
	    
		// register for further modification
		questions.addListener(this);
		
		// request update of all listeners; e.g. selected items must be updated
		for(GroupSelectionListener gl:hiddenItems) {
			gl.onChange(questions);
		}
		// same with filters
		for(Iterator i = questions.questionIterator(); i.hasNext();) {
		    onQuestionAdded(questions, (Question2) i.next());
		}

		validate();
	}

    /**
     * Document has been closed.
     */
    @Override
    public void documentClosed(QuestionnaireFilter questions) {

	// Rows are made visible again before the listeners are removed.
	for(Iterator i = questions.questionIterator(); i.hasNext();) {
	    onQuestionRemoved(questions, (Question2) i.next());
	}
	// remove listeners from controller
	for(GroupSelectionListener l:hiddenItems) {
	    questions.removeListener(l);
	}
	questions.removeListener(this);
	validate();
    }

	/**
	 * Navigation step.
	 */
	@Override
	public void pageChanged(QuestionPanel2 oldList, QuestionPanel2 newList, boolean removed) {
		// removing this page drops the last question of an editable filter
		if(removed && newList == this) {
			if(data != null && data.getFilter() != null && data.getFilter().isEditable()) {
				data.getFilter().removeLastQuestion();
			}
		}
	}

	/**
	 * Visual update/selection when question is selected.
	 */
	@Override
	public void onQuestionAdded(QuestionnaireFilter document, Question2 q) {
	    // hide row
	    QuestionView r = rowFor(q);
	    if(r != null) {
		r.asComponent().setVisible(false);
	    }

	}
	

	/**
	 * Revert visual update/deselection when question is selected.
	 */
	@Override
	public void onQuestionRemoved(QuestionnaireFilter document, Question2 q) {
	    // re-show hidden row
	    QuestionView r = rowFor(q);
	    if(r != null) {
		r.asComponent().setVisible(true);
	    }
	}
	
	/**
	 * Cleanup method for major updates.
	 */
	@Override
	public void onQuestionUpdated(QuestionnaireFilter document, Question2 q) {
	    // Resets the page: every column is made visible and every checkbox is selected.
	    if(getFilter() == null) return;
	    
	    boolean[] selected = new boolean[getFilter().getValues().length];
	    Arrays.fill(selected, true);
	    
	    // make all selectable items visible and selected
	    setVisibleColumns(selected);
	    
	    if(checkBoxes != null) {
		for(JCheckBox c:checkBoxes) {
		    c.setSelected(true);
		}
	    }
	}
	
	@Override
	public void onExit() {
	    // Closing happens before active is cleared, because documentOpened returns at once while
	    // inactive.
	    QuestionnaireFilter document = data.getFilter();
	    if(document!= null) documentClosed(document);
	    active = false;
	}
	
	@Override
	public void onEnter() {
	    active = true;
            QuestionnaireFilter document = data.getFilter();
            if(document!= null) documentOpened(document);
	}

	@Override
	public void onEditableChanged(QuestionnaireFilter document, boolean state) {
	}

    @Override
    protected boolean allowsEmptyAnswer() {
	// An empty answer is allowed only with ONE_GROUP grouping; this assumes the filter is not
	// null.
	return data.getFilter().getGroupingType() == GroupingType.ONE_GROUP;
    }
}
