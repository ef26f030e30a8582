package SourceFile;

import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.util.logging.Logger;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;

/**
 * Dialog to correct the texts of an editor.
 */
public class CorrectTextsDialog2 extends ZensusDialog
{
    /**
     * Logger to log events in this class.
     */
    private final static Logger LOG = Logger.getLogger ( CorrectTextsDialog2.class.getName ( ) );

    /**
     * The editor to show.
     */
    private AbstractBlockEditor <?> editor;

    /**
     * Creates the dialog for the given editor.
     *
     * @param editor the editor
     */
    public CorrectTextsDialog2 ( AbstractBlockEditor <?> editor )
    {
        this.editor = editor;
    }

    @Override
    public String createTitle ( )
    {
        return Messages.getString ( "correcttexts.name", new Object [ 0 ] );
    }

    @Override
    public boolean validateInput ( )
    {
        // refresh editor
        editor.refresh ( );

        // get format hint, if available
        String text = editor.getFormatHint ( );

        if ( text != null )
        {
            ComponentFactory.showErrorDialog ( text );

            // Returning false keeps the dialog open until the hint clears.
            return false;
        }

        return true;
    }

    @Override
    public JComponent createContent ( )
    {
        setTitle ( editor.getTitle ( ) );

        // create main panel
        MigPanel panel = editor.getPanel ( );

        // get subtitle
        String subtitle = editor.getSubtitle ( );

        // create html text
        StringBuilder builder = new StringBuilder ( Messages.getString ( "correct.texts.text", new Object [ 0 ] ) );

        if ( subtitle != null )
        {
            builder.append ( "<p><p>" ).append ( subtitle );
        }

        builder.append ( "</html>" );

        // create label
        panel.add ( ComponentFactory.createLabel2 ( builder.toString ( ) ), new CC ( ).spanX ( ).wrap ( ), 0 );

        return panel;
    }

    @Override
    public void onShow ( )
    {
    }
}
