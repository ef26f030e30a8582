/*
 * Text column of the raw data table showing the display name of each record's language, or the
 * unknown placeholder when the record has none. The model adds it only when the QUESTIONNAIRE_I18N
 * feature is on.
 */
package SourceFile;

import de.talvano.common.Language;

public class LanguageColumn2 extends TableColumn2 {
    
    final RawDataTableModel model;

    protected LanguageColumn2(RawDataTableModel model) { this.model = model; }
    
    public String getValue68(int i) {
        Language language = this.model.getRow(i).getLanguage();
        return (language!=null? language.getDisplayName(): "<unbekannt>");
    }
            
    @Override
    public String getName3() { return "Sprache"; }

    @Override
    protected Class<String> getType() { return String.class; }

    @Override
    public Object getValue(int i) { return getValue68(i); }
    
}
