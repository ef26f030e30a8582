/*
 * Builds the per-view preference key and converts column layouts between Swing table columns and a
 * compact text form. toConfigString writes each distinct header as name#index#width#true followed
 * by a pipe, and parseColumns reads that form back into ColumnSetting objects sorted by stored
 * index. resolveColumns merges those settings with the columns a model offers now, giving the
 * visible columns in saved order, or default columns when nothing usable was stored.
 * applyColumnWidths copies widths from a ColumnTableModel onto a JTable's column model.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Die Konfiguration für 1 Sicht.
 *
 * Implementierung passt Spaltenauswahl an
 */
public class ColumnConfig {
    private static Logger logger = Logger.getLogger(ColumnConfig.class.getName());

    /**
     * Prefix of every key; its 7 characters are subtracted from the 80-character budget in the
     * constructor.
     */
    private final static String COLSEL_KEY = "colsel.";

    private String key;


    public ColumnConfig(String name) {
        // Stuff.truncate receives a limit of 73, which together with the 7-character prefix adds
        // up to 80.
        key = COLSEL_KEY + Stuff.truncate(name, 80 - COLSEL_KEY.length());
    }

    public String getKey() {
        return key;
    }

    /**
     * A null input yields null rather than an empty list, and resolveColumns relies on that to
     * tell "nothing stored" apart from "stored but empty".
     */
    private ArrayList<ColumnSetting> parseColumns(String val) {

        if (val == null) {
            return null;
        }

        final ArrayList<ColumnSetting> result = new ArrayList<ColumnSetting>();
        final StringTokenizer tokens = new StringTokenizer(val, "|");

        while (tokens.hasMoreTokens()) {
            final String columnConfig = tokens.nextToken();
            final StringTokenizer colTokens = new StringTokenizer(columnConfig,
                    "#");

            // Entries with more or fewer parts are dropped without a log. StringTokenizer does not
            // count empty parts, so "A#1##true" also has only three and is skipped.
            if (colTokens.countTokens() == 4) {
                try {
                    final String name = colTokens.nextToken();
                    // A non-numeric index or width throws NumberFormatException, which is logged
                    // and drops only this entry.
                    final int pos = Integer.parseInt(colTokens.nextToken());
                    final int width = Integer.parseInt(colTokens.nextToken());
                    // Anything other than "true", in any letter case, parses as false, so a
                    // malformed flag hides the column instead of failing.
                    final boolean enabled = Boolean.parseBoolean(colTokens
                            .nextToken());
                    result.add(new ColumnSetting(name, pos, width, enabled));

                } catch (NumberFormatException e) {
                    logger.log(Level.SEVERE, "Could not parse colum config:" + columnConfig, e);
                }
            }
        }

        //Sortieren nach Index, der gespeichert wird.
        Collections.sort(result, new ColumnIndexComparator(this));

        return result;
    }


    /**
     * The position written is the column's index in the given list, and Locale.ROOT keeps the
     * digits unlocalized. Example: "Name" at width 120 and "Datum" at width 80 give
     * "Name#0#120#true|Datum#1#80#true|".
     */
    public String toConfigString(final List<TableColumn> columns) {
        final HashSet<String> processed = new HashSet<String>();
        String format = "%s#%d#%d#%s|";
        final StringBuilder result = new StringBuilder();

        for (int i = 0, size = columns.size(); i < size; i++) {
            final TableColumn column = columns.get(i);
            final String name = column.getHeaderValue().toString();

            // A repeated header is skipped, but i still advances, so later entries keep their list
            // position and the stored indices can have gaps.
            if (processed.contains(name)) {
                continue;
            }

            result.append(String.format(Locale.ROOT, format, name, i, column.getWidth(), true));
            processed.add(name);
        }
        // Output over 8192 characters becomes "", which parses to an empty list, so resolveColumns
        // then falls back to the default columns.
        if (result.length() > 8 * 1024) {
            // zu lange Konfigurationen werden nicht gespeichert
            return "";
        }
        return result.toString();
    }

    /**
     * Merges the given columns with the saved column configuration.
     */

    public ArrayList<ColumnSetting> resolveColumns(final TableColumn2<?>[] columns, String columnConfig) {

        //Die verfuegbaren properties
        final ArrayList<String> availableProperties = new ArrayList<String>();

        //Die gespeicherte Konfiguration auslesen
        final ArrayList<ColumnSetting> storedColumnSettings = parseColumns(columnConfig);

        // Starts from the model's names in their given order, then moves each stored column to its
        // stored index.
        if (storedColumnSettings != null) {

            for (final TableColumn2 column : columns) {
                availableProperties.add(column.getName3());
            }

            final ArrayList<String> availableColumns = new ArrayList<String>();
            for (final ColumnSetting columnSetting : storedColumnSettings) {

                if (availableProperties.contains(columnSetting.getName())) {

                    final int columnSettingIndex = columnSetting.getIndex();

                    // A column is moved only when its index is in range and differs from its
                    // current position. Example: [A,B,C] with C stored at 0: A is removed and put
                    // before the last element, giving [B,A,C]; then C is removed and inserted at
                    // 0, giving [C,B,A].
                    if (columnSettingIndex >= 0
                            && columnSettingIndex < availableProperties.size()
                            && availableProperties.indexOf(columnSetting.getName()) != columnSettingIndex) {

                        final String displaced = availableProperties.remove(columnSettingIndex);
                        availableProperties.add(availableProperties.size() - 1, displaced);
                        availableProperties.remove(columnSetting.getName());
                        availableProperties.add(columnSettingIndex, columnSetting.getName());
                    }

                    // Only names stored as visible survive the retainAll below. Model columns
                    // absent from the stored string are dropped as well, so they stay out of the
                    // result.
                    if (columnSetting.isVisible()) {
                        availableColumns.add(columnSetting.getName());
                    }
                }
            }

            //Nicht sichtbare Spalten werden entfernt.
            availableProperties.retainAll(availableColumns);
        }

        //Wenn keine Spalten in der Konfig vorhanden sind, dann die Standardspalten anzeigen.
        if ((storedColumnSettings == null) || availableProperties.isEmpty()) {
            // Fallback when nothing was stored or every stored column was hidden or unknown: each
            // resizable column is shown, in model order.
            for (final TableColumn2<?> column : columns) {
                if (column.isResizable()) {
                    availableProperties.add(column.getName3());
                }
            }
        }

        final ArrayList<ColumnSetting> result = new ArrayList<ColumnSetting>();

        // Keeps the first occurrence of each name, in order.
        final ArrayList<String> removedDuplicates = new ArrayList<String>();

        for (String s : availableProperties) {
            if (!removedDuplicates.contains(s)) {
                removedDuplicates.add(s);
            }
        }

        for (String propertyName : removedDuplicates) {

            // Check if there are saved columns
            boolean found = false;

            if (storedColumnSettings != null) {
                for (ColumnSetting storedColumnSetting : storedColumnSettings) {
                    // Every stored setting whose name matches is added, so several stored entries
                    // with one name all reach the result.
                    if (Messages.equalsCollated(propertyName,
                            storedColumnSetting.getName())) {
                        result.add(storedColumnSetting);
                        found = true;
                    }
                }
            }

            // If not, add the settings from the columns
            if (!found) {
                // Without a stored setting, the column's array index, default width and resizable
                // flag form the setting, and that flag serves as visibility.
                for (int columnIndex = 0; columnIndex < columns.length; columnIndex++) {
                    final TableColumn2<?> column = columns[columnIndex];

                    if (Messages.equalsCollated(propertyName, column.getName3())) {
                        result.add(new ColumnSetting(column.getName3(), columnIndex,
                                column.getDefaultWidth(), column.isResizable()));
                        found = true;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Each JTable column is found in the model by its identifier text. The minimum width is half
     * the preferred width by integer division, so 121 gives 60. Columns the model cannot find are
     * logged and left unchanged.
     */
    public static void applyColumnWidths(JTable table, ColumnTableModel<?> columnModel) {
        Enumeration<TableColumn> enumeration = table.getColumnModel().getColumns();
        while (enumeration.hasMoreElements()) {
            TableColumn column = enumeration.nextElement();
            int colIndex = columnModel.findColumn(column.getIdentifier().toString());
            if (colIndex == -1) {
                logger.log(Level.SEVERE, "could not find column for " + column.getIdentifier());
                continue;
            }
            int width = columnModel.getPreferredWidth(colIndex);

            column.setPreferredWidth(width);
            column.setMinWidth(width / 2);
            column.setMaxWidth(columnModel.getMaxWidth(colIndex));
            logger.log(Level.FINE, "Setting for column " + column.getIdentifier() +
                    " width:" + width + " minWidth:" + (width / 2) + " maxWidth:" + columnModel.getMaxWidth(colIndex));
        }
    }
}
