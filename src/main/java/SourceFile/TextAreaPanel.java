/*
 * Labelled multi-line text setting bound to a StringSetting2 value in the application database.
 * The constructor wraps an empty text area and, if the setting gives a help key, builds a help
 * button. load and save copy the text between the area and the database. setErrorMessage uses the
 * area's tooltip, which subclasses use to explain why the area is disabled.
 */
package SourceFile;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.miginfocom.layout.CC;

class TextAreaPanel extends Setting {

    private final TextAreaWrapper2 textWrapper;

    private JTextArea textArea;

    private String label;

    private StringSetting2 settingsAccessor;


    private JButton helpButton;

    public TextAreaPanel( StringSetting2 settingsAccessor, boolean showRules ) {
        // The wrapper starts empty; the stored text appears only after load.
        this.textWrapper = new TextAreaWrapper2( "", true );
        this.settingsAccessor = settingsAccessor;
        buildComponents( settingsAccessor.getName(), settingsAccessor.getHelpKey(Application.getDatabase()), showRules );
    }

    private void buildComponents( String label, String helpKey, boolean showRules ) {
        this.label = label;
        this.textArea = this.textWrapper.getTextArea();
        if( helpKey != null ) {
            String extra = null;
            // With showRules set, the paragraph rules help from PdfDocumentUtils is added to the
            // help text; otherwise the extra part is null.
            if( showRules ) {
                extra = PdfDocumentUtils.paragraphRulesHelp;
            }
            helpButton = GuiFactory.createButton( label, GuiFactory.buildHelpText( helpKey, extra, (String) null ) );
        }
    }

    @Override
    public void addTo( JPanel panel ) {
        panel.add( GuiFactory.createLabel2( this.label ), new CC().newline() );
        // minHeight 70 keeps the text area visible as a few lines, even when the row has no spare
        // height.
        CC wrapperCC = new CC().growX().minHeight( "70" );
        panel.add( this.textWrapper.getScrollPane(), wrapperCC );
        if( helpButton != null ) {
            // split(2) is set on the constraint already passed with the scroll pane, before the
            // help button is added aligned to the top.
            wrapperCC.setSplit( 2 );
            panel.add( helpButton, new CC().alignY( "top" ) );
        }
    }

    public void setErrorMessage( String message ) {
        this.textArea.setToolTipText( message );
    }

    @Override
    public void load() {
        textArea.setText( settingsAccessor.readValue( Application.getDatabase() ) );
    }

    @Override
    public void save() {
        settingsAccessor.writeValue( Application.getDatabase(), textArea.getText() );
    }

    public String getText() {
        return textArea.getText();
    }

    @Override
    public void setEnabledState( boolean enabled ) {
        this.textArea.setEnabled( enabled );
    }

    @Override
    public Object getValue() {
        return getText();
    }
}
