/*
 * Parses and rebuilds a three-part template kept as one newline-separated string: the first line
 * is the name (header), the second the fixed text (footer), the rest the template text. Input that
 * Stuff.isEmpty(temp,true) reports as empty gives an empty template whose parts are null.
 * forLanguage caches one default template per language, built from Indicator.buildTemplate, under
 * the class lock.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.HashMap;
import java.util.Map;

public class IndikatorTemplateText {

    private boolean empty;

    private String name;
    private String templateText;
    private String fixedText;

    private static final Map<Language,IndikatorTemplateText> cache = new HashMap<>();

    public IndikatorTemplateText(String temp){

        this.empty = Stuff.isEmpty(temp,true);

        if (empty) return;

        // The limit 3 keeps further newlines inside the template text; for "A\nB\nC\nD" the parts
        // are A, B and "C\nD". Input with fewer than two newlines makes parts too short and the
        // indexing throws ArrayIndexOutOfBoundsException.
        String[] parts = temp.split("\\n",3);

        this.name = parts[0];
        this.fixedText = parts[1];
        this.templateText = parts[2];
    }

    public boolean isEmpty(){
        return empty;
    }

    public String toText(){

        // An empty template serializes to null; otherwise the parts are joined in stored order, so
        // a parsed string comes back unchanged.
        if (empty) return null;

        return name + "\n" + fixedText + "\n" + templateText;
    }

    public String getName() {
        return name;
    }

    public String getTemplateText() {
        return templateText;
    }

    public String getFixedText() {
        return fixedText;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IndikatorTemplateText other = (IndikatorTemplateText)o;

        // Equal when all three parts match under Messages.equalsCollated.
        if (!Messages.equalsCollated(this.name,other.name)) return false;
        if (!Messages.equalsCollated(this.templateText,other.templateText)) return false;
        if (!Messages.equalsCollated(this.fixedText,other.fixedText)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (templateText != null ? templateText.hashCode() : 0);
        result = 31 * result + (fixedText != null ? fixedText.hashCode() : 0);
        return result;
    }

    /**
     * Builds the default template for a language on first request and returns that same instance
     * afterwards; synchronized guards the shared HashMap.
     */
    public static synchronized IndikatorTemplateText forLanguage(Language lang){

        IndikatorTemplateText template = cache.get(lang);

        if (template == null){
            template = new IndikatorTemplateText(Indicator.buildTemplate(lang));
            cache.put(lang,template);
        }
        return template;
    }

    /**
     * The header, the first part of the stored text, see {@link #getName()}.
     */
    public String getHeader() {
        return getName();
    }

    /**
     * Same as getName(), the header.
     */
    public String getHeading() {
        return getName();
    }

    /**
     * The template text repeated for each question, the last part, see {@link #getTemplateText()}.
     */
    public String getTemplate() {
        return getTemplateText();
    }

    /**
     * Same as getTemplateText().
     */
    public String getPattern() {
        return getTemplateText();
    }

    /**
     * Same as getTemplateText().
     */
    public String getTemplateContent() {
        return getTemplateText();
    }

    /**
     * The footer, the middle part of the stored text, see {@link #getFixedText()}.
     */
    public String getFooter() {
        return getFixedText();
    }
}
