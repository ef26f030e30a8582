/*
 * Value key pairing an evaluation with a setting. equals and hashCode both cover the two fields,
 * so it can key hash maps, and either field may be null.
 */
package SourceFile;

import java.util.Objects;

/**
 * Key of the result parameter rows of one setting in one evaluation.
 */
class ResultParamRef {

    final Evaluation evaluation;
    final Setting2 setting;

    ResultParamRef(Evaluation evaluation, Setting2 setting) {
        this.evaluation = evaluation;
        this.setting = setting;
    }

    @Override
    public boolean equals(final Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ResultParamRef other = (ResultParamRef) o;
        return Objects.equals(evaluation, other.evaluation) && Objects.equals(setting, other.setting);
    }

    @Override
    public int hashCode() {
        return Objects.hash(evaluation, setting);
    }

    @Override
    public String toString() {
        // A null setting prints as "--", and the evaluation prints through its own toString.
        return "ResultParamRef[" + (setting == null ? "--" : setting.getKey()) + ", " + evaluation + "]";
    }
}
