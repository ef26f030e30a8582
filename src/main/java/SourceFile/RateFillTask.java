/*
 * Task run from the cheat dialog that generates courses in the open database. It uses the count
 * from the dialog's spinner and a single-person owner list.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.List;

class RateFillTask extends ActionTask {
    final ZensusCheatDialog dialog;

    RateFillTask(ZensusCheatDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    @Override
    public String getName() {
        return "Kurse füllen";
    }

    @Override
    public void execute() {
        // Built on each run from fixed values and bound to the current project and the default
        // language.
        List<Person> owners = List.of(Person.create("N.A", "N.A", "", "",
                "", "", Secretariat.none, "", true, false,
                Application.getProject(), Language.getDefaultLanguage(), null, null));

        fireProgress(20, "Kurse füllen", "Start");
        TestDataGenerator.createCourses(Application.getDatabase(),
                owners, dialog.countField.getInt(),
                this, 21, 100d,
                5,30);
    }


}
