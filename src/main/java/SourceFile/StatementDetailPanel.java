/*
 * Detail page for the statement the navigator currently shows. showStatement rebuilds the whole
 * panel from the statement's own component, an explanation label and a context button, and makes
 * the document read-only. Display controllers among the statement component's children are
 * collected so that applyOptions can pass options on to them. The context button calls runAction
 * through ContextActionListener, and runAction asks the statement to show its question in the
 * owner window.
 */
package SourceFile;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A panel that shows more information for a single statement.
 * 
 */
public class StatementDetailPanel extends QuestionPanel2 implements DisplayController {
    private Statement2 statement;
    private String heading;

    /**
     * Filled by buildStatementView; applyOptions forwards options to each entry.
     */
    private List<DisplayController> subPanels = new ArrayList<DisplayController>();

    /**
     * Constructs an instance with a specific main window.
     * 
     * @param mainWindow The window to attach the panel to.
     */
    public StatementDetailPanel(MainWindow2 mainWindow) {
	super(mainWindow, new GridBagLayout());
    }

    /**
     * Shows an statement combination. The statement can be controlled by <b>navigator</b>.
     */
    public void showStatement(ViewNavigator navigator) {
	// Clearing happens first. A null navigator therefore leaves an empty panel with the old
	// statement fields, and a null page view leaves it empty with statement set to null.
	removeAll();
	if(navigator == null) return;
	statement = navigator.getPageView();
	if(statement == null) return;
	
	
	heading = statement.getDetails();
	
	if(navigator.getDocument() != null) {
	    // Viewing a statement in detail makes the underlying document read-only.
	    navigator.getDocument().setEditable(false);
	}
	
	GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.anchor = GridBagConstraints.LINE_START;
	gbc.weightx = 1;
	
	JComponent p = buildStatementView(statement, navigator);
	
	add(p, gbc);
	
	// The constraints are reused from here on: the label takes one cell with a left inset, and the
	// button then fills the rest of that row at its end.
	gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.insets.left = 11;
        
        JLabel explainLabel = WidgetFactory.getInstance().createPlainLabel();
        explainLabel.setHorizontalTextPosition(SwingConstants.TRAILING);
        explainLabel.setIconTextGap(11);
        StringBuffer text = new StringBuffer();
        text.append("<html><div width='600'>");
        text.append("Diese Aussage wurde mit der Aktion <strong>\"");
        text.append(statement.getComparisonLabel());
        text.append("\"</strong> erzeugt.<br>\u00dcber \"im Zusammenhang\" k\u00f6nnen Sie ");
        // Statements that provide groups get the text about viewing them for all questions and
        // changing the filter; others get the text about the remaining questions.
        if(statement instanceof GroupProvider) {
            text.append("sich diese Aussage f\u00fcr alle Fragen anzeigen lassen und den Filter ver\u00e4ndern");
        } else {
            text.append("sich auch die restlichen Fragen ansehen");
        }
        text.append(".");
        text.append("</div></html>");
        explainLabel.setText(text.toString());
        explainLabel.setIcon(statement.getIcon());
        add(explainLabel, gbc);
        
	JButton contextButton = WidgetFactory.getInstance().createIconButton("im Zusammenhang", ImageLoader.loadIconSized("dd_pfeil_weiter", SwingHelpers.TINY_ICON_SIZE));
	contextButton.setRolloverEnabled(true);
	contextButton.setRolloverIcon(ImageLoader.loadIconSized("dd_pfeil_weiter_filled", SwingHelpers.TINY_ICON_SIZE));
	contextButton.setPressedIcon(ImageLoader.loadIconSized("dd_pfeil_weiter_filled", SwingHelpers.TINY_ICON_SIZE));
        contextButton.setHorizontalTextPosition(SwingConstants.LEADING);
	contextButton.addActionListener(new ContextActionListener(this));
	gbc.fill = GridBagConstraints.NONE;
	gbc.anchor = GridBagConstraints.LAST_LINE_END;
	gbc.weighty = 0;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.insets = new Insets(0, 11, 0, 11);
	add(contextButton, gbc);
	
	// A final empty label absorbs the leftover vertical space and keeps the content at the top.
	gbc.fill = GridBagConstraints.BOTH;
	gbc.weighty = 1;
	add(new JLabel(), gbc);
    }

    /**
     * Returns a component the shows <b>statement</b>. Any display controls
     * to customize the output will be registered as sub panels.
     */
    private JComponent buildStatementView(Statement2 statement, ViewNavigator navigator) {
	JComponent panel = statement.createComponent(navigator.getQuestionList());
	// Only direct children of the built component are checked, so controllers nested deeper are
	// not registered.
	for(Component c:panel.getComponents()) {
	    if(c instanceof DisplayController) {
		DisplayController filterAware = (DisplayController) c;
		subPanels.add(filterAware);
	    }
	}
	return panel;
    }

    @Override
    public String getTitle() {
	// Empty until a statement has been shown.
	return statement != null ? statement.getTitle() : "";
    }

    void runAction() {
	if(statement == null) return;
	// Does nothing while no statement is shown; otherwise it hands the owner window to the
	// statement.
	statement.showQuestion(owner);
    }

    @Override
    public String getSubtitle() {
	// Uses the statement's details once a statement has been shown; before that, it uses the
	// inherited subtitle.
	return heading != null ? heading : super.getSubtitle();
    }
    
    @Override
    public void applyOptions(DisplayOptions options) {
	for(DisplayController p:subPanels){
	    p.applyOptions(options);
	}
	
	repaint();
    }

    @Override
    public boolean isSupported(String question) {
	return true;
    }
}
