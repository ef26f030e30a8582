/*
 * A FACH-level reset action whose evaluation is the owning view's left context, resolved on each
 * request.
 */
package SourceFile;

class ResetDefaultsSource<T extends Setting2> extends ResetToDefaultAction<T> {
    final ParamSettingsView owner;

    ResetDefaultsSource(ParamSettingsView owner) {
        this.owner = owner;
    }

    @Override
    protected ResetLevel getLevel() {
        return ResetLevel.FACH;
    }

    @Override
    Evaluation getSurvey() {
        return owner.leftContext.resolve();
    }
}
