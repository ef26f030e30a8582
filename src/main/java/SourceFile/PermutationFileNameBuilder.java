/*
 * A FileNameBuilder whose result names also fill the permutation variable with a label from the
 * exam model.
 */
package SourceFile;

import de.talvano.common.Stuff;

public class PermutationFileNameBuilder extends FileNameBuilder {

    private Integer p;

    public PermutationFileNameBuilder(String fStr) {
        super(fStr);
    }

    @Override
    String renderFileName(Course course, Person person, String name) {
        // While no permutation is set, the variable stays in the name; once set, the value applies
        // to every later call until setPermutation changes it.
        if (p != null)
            name = Stuff.replaceVariable(name, "permutation", KlausApplication.getExamModel().getPermutationLabel(p));
        return SettingSupport.fillParticipant(course, name);
    }

    public void setPermutation(Integer p) {
        this.p = p;
    }
}
