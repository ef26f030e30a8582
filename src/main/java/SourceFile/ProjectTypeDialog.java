/*
 * First step of project creation: the user names the project and clicks one button per survey
 * kind. The anonymous, pseudonymous, known and election buttons set surveyKind and submit at once.
 * The complex button hides this dialog and opens an embedded NewProjectDialog, submitting only if
 * that dialog validated. createTask returns either that dialog's CreateProjectTask or a
 * CreateSpecialProjectTask reading nameField, settings and surveyKind. submitted is set by
 * validateInput and cleared on window activation; it blocks repeated submission and cancelling.
 */
package SourceFile;

import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class ProjectTypeDialog extends ZensusDialog implements DialogHost {
    GenericTextField nameField;
    private IconButton anonymousButton;
    private IconButton pseudonymousButton;
    private IconButton knownButton;
    private IconButton electionButton;
    private IconButton complexButton;    
    private JLabel infoLabel;
    private JPanel buttonPanel;
    Area2 settings;
    /**
     * True after a successful validateInput; isCancelable returns its negation.
     */
    boolean submitted;
    /**
     * Built once in createContent with this dialog's settings and reused for every complex run.
     */
    private NewProjectDialog projectDialog;
    /**
     * Set by the kind buttons just before submit; null until one is clicked.
     */
    SurveyKind surveyKind;

    public ProjectTypeDialog() {
        this(null);
        build();
    }

    /**
     * Falls back to the application's project when p is null; settings must be set before build
     * because createContent passes them to NewProjectDialog.
     */
    public ProjectTypeDialog(Area2 p) {
        if (p != null) {
            settings = p;
        } else {
            settings = Application.getProject();
        }
        
        build();
    }
    
    @Override
    public synchronized void build() {
        super.build();
        addWindowListener(new ProjectTypeWindowListener(this));
    }  
    
    @Override
    public boolean isCancelable() {
    	return !submitted;
    }

    @Override
    public String createTitle() {
        return Messages.getString("qpnewproject.ti");
    }

    @Override
    public boolean validateInput() {
    	if (submitted) {
    		return false;
    	}
    	
    	// On the complex path the nested dialog's validation stands in for this one, and the name
    	// field here is not checked.
    	if (projectDialog.isValidated()) {
    		submitted = true;
    		return true;
    	}
    	
        String name = nameField.getText();
        if (name == null || name.trim().isEmpty()) {            
            GuiFactory.showErrorDialog(Messages.getString("qpnewproject.er.noname"));
            return false;
        }

        submitted = true;
        return true;
    }

    @Override
    public JComponent createContent() {
        if (buttonPanel == null) {
            infoLabel = GuiFactory.createLabel();
            infoLabel.setVisible(false);
                       
            projectDialog = new NewProjectDialog(settings);
            // Cancelling the nested dialog cancels this one as well.
            projectDialog.setCancelListener((CancelListener2) ()-> cancel());
            
            nameField = GuiFactory.createSizedField(20, 60);                        
            
            anonymousButton = GuiFactory.createButton("Anonyme Befragung", ImageLoader.loadIconSized("new_project_anonym", SwingHelpers.MEDIUM_ICON_SIZE));
            anonymousButton.setHorizontalAlignment(SwingConstants.LEFT);
            pseudonymousButton = GuiFactory.createButton("Pseudonyme Befragung", ImageLoader.loadIconSized("new_project_pseudonym", SwingHelpers.MEDIUM_ICON_SIZE));
            pseudonymousButton.setHorizontalAlignment(SwingConstants.LEFT);
            knownButton = GuiFactory.createButton("Befragung mit bekannten Befragten", ImageLoader.loadIconSized("new_project_known", SwingHelpers.MEDIUM_ICON_SIZE));
            knownButton.setHorizontalAlignment(SwingConstants.LEFT);                      
            // The election button exists only when the BOARD_ELECTION feature is allowed; the same
            // check guards its listener and layout, since electionButton stays null otherwise.
            if (Initializer.isFeatureAllowed(Feature.BOARD_ELECTION)) {
            	electionButton = GuiFactory.createButton("Gremienwahl", ImageLoader.loadIconSized("new_project_gremien", SwingHelpers.MEDIUM_ICON_SIZE));
            	electionButton.setHorizontalAlignment(SwingConstants.LEFT);
            }
            complexButton = GuiFactory.createButton("Andere Art von Befragung", ImageLoader.loadIconSized("new_project_complex", SwingHelpers.MEDIUM_ICON_SIZE));
            complexButton.setHorizontalAlignment(SwingConstants.LEFT);
            
            // cancelButton is inherited; a plain button is assigned here because hasCancelButton
            // returns false.
            cancelButton = GuiFactory.createButton("Abbruch");
            cancelButton.setHorizontalAlignment(SwingConstants.LEFT);
            
            anonymousButton.addActionListener((e)-> {
            	surveyKind = SurveyKind.ANONYM;
            	submit();
            });
            pseudonymousButton.addActionListener((e)-> {
            	surveyKind = SurveyKind.PSEUDONYM;
            	submit();
            });
            knownButton.addActionListener((e)-> {
            	surveyKind = SurveyKind.KNOWN;
            	submit();
            });      
            if (Initializer.isFeatureAllowed(Feature.BOARD_ELECTION)) {
            	electionButton.addActionListener((e)-> {
            		surveyKind = SurveyKind.ELECTION;
            		submit();
            	});
            }
            complexButton.addActionListener((e)-> {
            	surveyKind = SurveyKind.COMPLEX;
            	// Hands the typed name to the nested dialog, which writes it into its own name
            	// field on show.
            	projectDialog.setInitialName(nameField.getText());
            	setVisible(false);
            	projectDialog.setVisible(true);
            	// This check relies on setVisible blocking until the nested dialog closes.
            	if (projectDialog.isValidated()) {					
            		submit();
            	} else {
            		anonymousButton.setSelected(true);
            	}
            });
            cancelButton.addActionListener(e -> cancel());
            
            buttonPanel = new ScrollablePanel(new LC().wrapAfter(2).hideMode(3));
            buttonPanel.add(infoLabel, new CC().spanX(2).gapY("", "unrel"));            
            buttonPanel.add(GuiFactory.createLabel2(Messages.getString("qpnewproject.project")), new CC().alignX("right"));
            buttonPanel.add(nameField);
            buttonPanel.add(anonymousButton, new CC().spanX().grow().alignX("left"));
            buttonPanel.add(pseudonymousButton, new CC().spanX().grow().alignX("left"));
            buttonPanel.add(knownButton, new CC().spanX().grow().alignX("left"));
            if (Initializer.isFeatureAllowed(Feature.BOARD_ELECTION)) {
            	buttonPanel.add(electionButton, new CC().spanX().grow().alignX("left"));	
            }            
            buttonPanel.add(complexButton, new CC().spanX().grow().alignX("left"));                       
            buttonPanel.add(cancelButton, new CC().spanX().tag("right").gapTop("unrel"));            
        }

        return buttonPanel;
    }
    

    @Override
    public void onShow() {
        // Refreshes settings, passes them on, and clears the nested dialog's validated flag so an
        // earlier complex run does not count.
        if (Application.hasProject()) {
            settings = Application.getProject();
        }                
        
        projectDialog.setSettings(settings);
        projectDialog.resetValidated();
        
        nameField.setText(null);
        // The known button appears only when settings.isHidden() is true, matching when
        // NewProjectDialog offers KNOWN_SUPERTYPE.
        knownButton.setVisible(settings.isHidden());
        
        pack();
    }
    

    @Override
    public Task createTask() {
    	// COMPLEX uses the nested dialog's task; every other kind builds its project from
    	// surveyKind alone.
    	if (surveyKind == SurveyKind.COMPLEX) {
    		return projectDialog.createTask();
    	}
    	return new CreateSpecialProjectTask(this);
    }

    @Override
    public JComponent getFocusComponent() {
        return nameField;
    }
    
    @Override
    public ZensusDialog getDialog() {
    	return this;
    }
 
    
    /**
     * No standard OK button: submission happens through the kind buttons.
     */
    @Override
    public boolean hasOkButton() {
    	return false;
    }
    
    @Override
    public boolean hasCancelButton() {
    	return false;
    }
    
    @Override
    public boolean isScrollable() {
    	return false;
    }
}
