/*
 * Copies the current values of the selected parameters from the view's left evaluation up to its
 * area, so that they become defaults. execute walks the list and reports progress. check delegates
 * to getDisabledReason, which blocks the action according to the user's role.
 */
package SourceFile;

import java.util.List;

class SetAsDefaultAction extends ParameterizedAction {
    final ParamSettingsView owner;

    SetAsDefaultAction(ParamSettingsView owner) {
        this.owner = owner;
    }

    @Override
    public String getDescription() {
        return "Als Vorgabe setzen";
    }

    @Override
    public void execute() {
        // value must hold a List of Setting2. count and i drive the progress report, so the third
        // of five items reports 2 of 5.
        int count = ((List) value).size();
        int i = 0;
        for (Setting2 param : (List<Setting2>) value) {
            fireProgress(i, count, "", param.getName());
            // The context is resolved again for each parameter.
            Evaluation evaluation = owner.leftContext.resolve();
            Area2 area = evaluation.getArea();
            if (param.getGroup().getKind() == ParamKind.BINARY) {
                ImageParameter imageParameter = (ImageParameter) param;
                // Binary parameters are image parameters: what readFile, readEvaluated and
                // readValue return from the evaluation is written to the area's published
                // evaluations.
                imageParameter.writeBinaryValue(area.getPublishedEvaluations(), imageParameter.readFile((TextStore) evaluation), imageParameter.readEvaluated((TextStore) evaluation), imageParameter.readValue(evaluation));
            } else {
                var values = param.getStringValues3((TextStore) evaluation);
                // Null string values leave the area's value unchanged; values are stored at index
                // 0, as the view does.
                if (values != null) {
                    param.setStringValues(area, 0, values);
                }
            }
            i++;
        }
    }

    @Override
    public String getName() {
        return "Als Vorgabe setzen";
    }

    @Override
    public String getImageIconName() {
        return "tb_set_default";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    public String getDisabledReason(List<Setting2> value) {
        var cor = Application.getUser();
        // The action is blocked only when a user is logged in, lacks FACH coordination and the
        // project has an administrator. Returning null means the action is allowed.
        if (cor != null && !cor.isFachCoordination() && Application.getProject().hasAdministrator()) {
            return "Diese Aktion ist nur verfügbar, wenn Sie Teilbereichs-Koordinator sind oder der aktuelle Teilbereich " +
                    "keine eigene Koordination hat.";
        }
        return null;
    }

    @Override
    public String check(Object value) {
        return getDisabledReason((List<Setting2>) value);
    }
}
