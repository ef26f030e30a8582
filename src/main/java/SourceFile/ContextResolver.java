/*
 * Picks the evaluation a settings view works with, again on each call: the given one, or else the
 * application database.
 */
package SourceFile;

class ContextResolver {
    private final Evaluation context;
    final ParamSettingsView owner;

    protected ContextResolver(ParamSettingsView owner, Evaluation context) {
        this.owner = owner;
        this.context = context;
    }

    Evaluation resolve() {
        Evaluation result;
        if (context == null) {
            result = Application.getDatabase();
            // Only when there is exactly one group does it narrow the database context; with zero
            // or several groups the database is used as is.
            if (owner.specs.length == 1) {
                result = owner.specs[0].resolveContext(result).getEvaluation();
            }
        } else {
            result = context;
        }
        return result;
    }
}
