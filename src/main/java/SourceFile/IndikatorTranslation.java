/*
 * Holds one translated row of an indicator as fixed values: the name and fixed text as given, and
 * the template parsed once at construction into an IndikatorTemplateText, which getTemplate hands
 * out.
 */
package SourceFile;

/**
 * The texts of an indicator in one further language: its name, its template and its fixed text,
 * as stored in a row of indikatori18n.
 */
public class IndikatorTranslation {

    private final String name;
    private final IndikatorTemplateText template;
    private final String fixedText;

    /**
     * @param templateText the template in its stored form, see {@link IndikatorTemplateText#toText()}
     */
    public IndikatorTranslation(String name, String templateText, String fixedText) {
        this.name = name;
        // Parsing happens here, so every getTemplate call returns this same instance.
        this.template = new IndikatorTemplateText(templateText);
        this.fixedText = fixedText;
    }

    public String getName() {
        return name;
    }

    public IndikatorTemplateText getTemplate() {
        return template;
    }

    public String getFixedText() {
        return fixedText;
    }
}
