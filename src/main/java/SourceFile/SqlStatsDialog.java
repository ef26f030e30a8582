/*
 * Shows the statistics text of the DBMS configuration in a scrollable text area. The text is read
 * when the content is built and again each time the dialog is shown, and input always validates.
 */
package SourceFile;

import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/**
 * Shows SQL statistics.
 */
public class SqlStatsDialog extends ZensusDialog
{
        /**
         * Static, so it is fetched once when the class loads and shared by every instance.
         */
        private static Database stats = Initializer.getDbmsConfig();

        private JScrollPane scrollPane3;
        private JTextArea textArea;

        public SqlStatsDialog()
        {
                super("SQL-Stats");
        }

        @Override
        public String createTitle()
        {
                return "SQL-Stats";
        }

        @Override
        public boolean validateInput()
        {
                return true;
        }

        /**
         * Create the layout of the dialog.
         */
        @Override
        public JComponent createContent()
        {
                textArea = GuiFactory.createTextArea((ValueChangeListener) null);
                textArea.setText(stats.getStatistics());
                scrollPane3 = GuiFactory.createScrollPane((Component) textArea);
                scrollPane3.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                scrollPane3.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
                return scrollPane3;
        }

        @Override
        public void onShow()
        {
                // Reloads the text so each showing has current figures, not those from when the
                // content was built.
                textArea.setText(stats.getStatistics());
        }
}
