/*
 * Token mail text whose placeholders are filled from the target group, when one is set, and from
 * the evaluation; links and tokens use the qptokenlink and qptoken parameters.
 */
package SourceFile;

import java.util.logging.Logger;

public class QpTokenText extends TokenMailTask {

    @SuppressWarnings("unused")
    private static final Logger LOG = Logger.getLogger(QpTokenText.class.getName());

    public QpTokenText(Course exam, Evaluation project) {
        super(exam, project);
    }

    @Override
    protected String formatText(String contactAddress) {
        // The group's survey fields are filled without a participant; the project fields apply in
        // every case.
        if (targetGroup != null)
            contactAddress = SettingSupport.fillSurveyFields(targetGroup, (Participant) null, contactAddress);
        return SettingSupport.fillProject(contactAddress, evaluation);
    }

    @Override
    protected String getLinkParameter() {
        return "qptokenlink";
    }

    @Override
    protected String getTokenParameter() {
        return "qptoken";
    }

}
