/*
 * Holds the single setting of the certificate list report, the section title, as a static
 * TitleSetting whose default text comes from the message bundle. A private singleton exposes that
 * setting through getParams. getTitle and resolveTitle both end in readValue, and saveTitle ends
 * in writeValue.
 */
package SourceFile;

/**
 * Settings of the certificate list (Scheinliste), the internal summary of an exam. Every key here
 * is registered once by the singleton.
 */
public class ScheinlisteReport extends ParamGroup2 {

    /**
     * A text setting that holds the title of a report section.
     */
    public static class TitleSetting extends TextSetting2 {

        public TitleSetting(String key, String name, DefaultValueProvider defaultValue) {
            super(key, name, defaultValue);
        }

        /**
         * @return the stored title of the exam, or the default where none is stored
         */
        public String getTitle(Evaluation evaluation) {
            return readValue(evaluation);
        }

        /**
         * The title as the editor shows it, see {@link #getTitle(Evaluation)}.
         */
        public String resolveTitle(Evaluation evaluation) {
            // Gives the same value as getTitle, with no extra formatting here.
            return getTitle(evaluation);
        }

        /**
         * Stores the title in the exam.
         */
        public void saveTitle(Evaluation evaluation, String title) {
            writeValue(evaluation, title);
        }
    }

    /**
     * The default ignores both the evaluation and the language, so every exam without a stored
     * title gets the same bundle text.
     */
    public static final TitleSetting sectionTitle = new TitleSetting("klausScheinlisteTitle", "Überschrift",
            (evaluation, language) -> Messages.getString("klausresults.bt.internal.overview"));

    private ScheinlisteReport() {
    }

    /**
     * Must stay before instance: construction registers keys through getParams.
     */
    private static final Setting2[] params = { sectionTitle };

    private static final ScheinlisteReport instance = new ScheinlisteReport();

    @Override
    public Setting2[] getParams() {
        return params;
    }

    @Override
    public String getDescription() {
        // The description is the same fixed English text as the short title, not a bundle message.
        return shortTitle();
    }

    @Override
    public String shortTitle() {
        return "Certificate List Options";
    }
}
