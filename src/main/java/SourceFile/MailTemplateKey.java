/*
 * A value key whose equality and hash both use the name and the evaluation, either of which may be
 * null.
 */
package SourceFile;

import java.io.Serializable;
import java.util.Objects;

/**
 * Identifies a mail template: its name and the evaluation it is bound to. Used as the key of the
 * mail template cache, so equal name and evaluation mean the same template.
 */
public class MailTemplateKey implements Serializable {
    String name;
    Evaluation evaluation;

    MailTemplateKey() {
    }

    public MailTemplateKey(String name, Evaluation evaluation) {
        this.name = name;
        this.evaluation = evaluation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MailTemplateKey)) {
            return false;
        }
        MailTemplateKey other = (MailTemplateKey) o;
        return Objects.equals(name, other.name) && Objects.equals(evaluation, other.evaluation);
    }

    @Override
    public int hashCode() {
        // The fields are package-private and mutable; changing one while the key is in a map makes
        // the entry unreachable.
        return Objects.hash(name, evaluation);
    }

    @Override
    public String toString() {
        // Example: the name "welcome" with no evaluation prints "welcome (null)".
        return name + " (" + evaluation + ")";
    }
}
