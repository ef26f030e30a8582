/*
 * Mails one lecturer the token sheet of one course. The constructor copies subject, body, cc list
 * and the cancelled flag from the config, and takes the description and mail setting from the
 * ServerJob. send builds a PersonTokenMailJob, which pulls the course's attachments from the
 * shared LazyMap. saveSettings then records the person and course pair in the stored config
 * through addEvents.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

import org.apache.commons.collections4.map.LazyMap;
import org.jetbrains.annotations.Nullable;

/**
 * Schlüssig an der <code>Course</code>-Entität wird ein QR-Codes-Bogen für
 * eine Veranstaltung an einen Lehrenden verschickt.
 * <p>
 * Die <code>getId()</code>-Methode liefert daher die Veranst.-Id und nicht
 * wie üblich die des <code>Person</code>-Objekts.
 */
class PersonTokenJob implements MailJob {
    private final boolean excludeCancelled;
    private final Person person;
    private final Course course;
    private final String subject;
    private final String body;
    private final MailSetting mailSetting;
    private final String jobDescription;
    @Nullable
    private List<String> extraCcs;
    LazyMap<Course, List<MailAttachment>> attachmentMap;

    PersonTokenJob(Person person, Course course,
                   EventAttachmentConfig setting,
                   ServerJob desc,
                   LazyMap<Course, List<MailAttachment>> attachmentMap) {
        this.person = person;
        this.course = course;
        subject = setting.title;
        body = setting.folderName;
        this.excludeCancelled = setting.isExcludeCancelled();
        extraCcs = setting.extraRecipients;
        this.jobDescription = desc.describe();
        mailSetting = desc.getMailSetting();
        this.attachmentMap = attachmentMap;
    }

    /**
     * Im Normalfall ist Job-ids immer ein <code>Count</code>-Wert. Hier ist
     * es die VA.
     *
     * @return ID der Veranstaltung
     */
    @Override
    public @Nullable Integer getId() {
        // Uses the course id, so every lecturer of the same course yields the same id.
        return course.getIdChecked();
    }

    @Override
    public MailJobResult send(ProgressReporter2 listener) {
        PersonTokenMailJob appJob;
        appJob = new PersonTokenMailJob(attachmentMap, mailSetting, subject, body, jobDescription);
        // For an invalid address no mail is sent and the attachment map is not touched; the result
        // carries the person's label as its only failure.
        if (!Stuff.isValidEmail(person.getEmail())) {
            return new MailResult(List.of(person.formatLabel(false)), List.of());
        }
        appJob.setTarget(person, course);
        appJob.addCcsWithContext(extraCcs, course, excludeCancelled);
        appJob.setProgressListener(listener.getProgressListener());
        appJob.execute();
        MailResult result = new MailResult(appJob);
        // The note carries the course id as text.
        result.setNote("" + getId());
        return result;
    }

    @Override
    public void saveSettings(ServerJob desc) {
        // Reads the config stored on desc at call time, adds this pair and saves desc.
        EventAttachmentConfig setting = EventAttachmentConfig.fromJson(desc.getConfig());
        setting.addEvents(person, List.of(course));
        desc.setConfig(EventAttachmentConfig.toJson(setting));
        desc.save();
    }
}
