/*
 * Formats the items listed by the cancel dialog: a ServerJob shows its type description, any other
 * object its toString, and null the text NULL.
 */
package SourceFile;

class JobFormatter implements Formatter {
    final RunningJobPanel panel;

    JobFormatter(RunningJobPanel panel2) {
        panel = panel2;
    }

    @Override
    public String format(Object pInput) {
        if (pInput instanceof ServerJob sJ) {
            return sJ.getType().getDescription();
        }
        return pInput != null ? pInput.toString() : "NULL";
    }
}
