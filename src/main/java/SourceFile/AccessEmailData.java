/*
 * Shared state the access-email wizard steps read and write: chosen courses, participant
 * selection, participants, mail text and mailer.
 */
package SourceFile;

import java.util.List;

public class AccessEmailData implements WizardModel {

    Course va;
    List<Course> vaList;
    ParticipantSelection answerState;
    List<Participant> participants;
    String subject;
    String body;
    String sender;
    MailAttachment formatStyle;
    AccessDataEmailBase mailer;

}
