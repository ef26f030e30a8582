/*
 * Dialog that exports a table as CSV. createContent builds the file, charset and delimiter inputs,
 * and getErrorMessage checks them. getAction copies the inputs into one reused export task bound
 * to the table and its column model, and saves the charset and delimiter choices as it does so.
 */
package SourceFile;

import javax.swing.JComponent;
import javax.swing.JTable;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NonNls;

    public class ExportTableDialog extends TableExportDialog {
        private final ColumnTableModel<?> dataSource;
        private FileChooserField fileChooser;
        private CsvDelimiterPanel csvOptions;
        /**
         * One instance for the life of the dialog; each getAction call overwrites its settings and
         * returns the same object again.
         */
        private TableCsvExport exportSettings = new TableCsvExport();
        private ValueComboBox2 charsetBox;

        public ExportTableDialog(JTable table, @NonNls String name, ColumnTableModel<?> dataSource) {
            super(table, name);
            this.dataSource = dataSource;
        }

        @Override
        public JComponent createContent() {
            // Two columns, with labels right-aligned and inputs left-aligned; wrapAfter(2) starts
            // a new row after every two components.
            ScrollablePanel panel = new ScrollablePanel(new LC().wrapAfter(2), new AC().align("right").gap().align("left"));


            fileChooser = new FileChooserField(FileDialogMode.SAVE_FILE, "csv", name,
                    Messages.getString("exporttabledialog.de.filename"));

            panel.add(GuiFactory.createLabel2(Messages.getString("exporttabledialog.target.file")));
            panel.add(fileChooser.getPathField(), new CC().minWidth("300"));
            // The choose button goes on the row below the path field; skip(1) leaves the label
            // column of that row empty.
            panel.add(fileChooser.getChooseButton(), new CC().skip(1));

            charsetBox = new ValueComboBox2();
            panel.add(GuiFactory.createLabel2(Messages.getString("exporttabledialog.charset")));
            panel.add(charsetBox, new CC().spanX());

            csvOptions = new CsvDelimiterPanel();
            // The delimiter panel adds its own rows to this panel, so they share its two-column
            // grid.
            csvOptions.layoutInto(panel);

            return panel;
        }

        @Override
        public String getActionText() {
            return Messages.getString("exporttabledialog.ti");
        }

        @Override
        public ActionTask getAction() {
            // Stores the charset name for later exports. createContent must have run first, since
            // the inputs are only created there.
            Config.set("tableview.export_csv_encoding", charsetBox.getSelectedValue().getCharsetName());

            exportSettings.setOutputFile(fileChooser.getSelectedFile());
            exportSettings.setDelimiter(csvOptions.getColumnDelimiter());
            exportSettings.setQuoteChar(csvOptions.getTextDelimiter());
            exportSettings.setDecimalSeparator(csvOptions.getDecimalSeparator2());
            csvOptions.saveToPreferences();

            exportSettings.setTable(table, dataSource);
            return exportSettings;
        }

        @Override
        public String getDetails() {
            return Messages.getString("exporttabledialog.tt");
        }

        @Override
        public String getName() {
            return Messages.getString("exporttabledialog.name");
        }

        @Override
        public String getErrorMessage() {
            // Delimiter errors are reported before a missing file; the result is null only when
            // both checks pass.
            if (csvOptions.getValidationError() != null) {
                return csvOptions.getValidationError();
            }
            if (fileChooser.getSelectedFile() == null) {
                return Messages.getString("exporttabledialog.er.invalid.file");
            }
            return null;
        }

        @Override
        public void doAction() {
            csvOptions.loadFromPreferences();
        }
    }
