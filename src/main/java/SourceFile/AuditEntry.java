/*
 * Holds one audit log record: when it happened, its event type, and the user, participant and
 * evaluation involved, each kept both as a live object and as the name stored at the time. The
 * describe methods compare the two to mark deleted or renamed objects. Event lines gathered by
 * appendEvent are merged into the text on the next getText call, and getSummary caches a shortened
 * one-line form of that text, so events must be appended before the first summary is requested.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.Date;

public class AuditEntry {
    Date date;
    private AuditEventType eventType;
    User user;
    private String userName;
    private Area2 participant;
    private String participantName;
    private Evaluation evaluation;
    private String evaluationName;
    private String text;
    private String summary;
    /**
     * Pending event lines; null while none wait to be merged into text.
     */
    private StringBuilder events;

    public AuditEntry(Date date, AuditEventType eventType, User user,
                      String userName, Area2 participant, String participantName,
                      Evaluation evaluation, String evaluationName, String text) {
        this.eventType = eventType;
        this.text = text;
        this.evaluation = evaluation;
        this.evaluationName = evaluationName;
        this.participant = participant;
        this.participantName = participantName;
        this.date = date;
        this.user = user;
        this.userName = userName;
    }

    public String getText()
    {
        if ( events != null )
        {
            text += "\nVeranstaltungen:\n" + events.toString();

            // Clearing the buffer keeps repeated getText calls from appending the same events
            // twice; later appendEvent calls start a fresh block.
            events = null;
        }

        return text;
    }

    public String getSummary()
    {
        if ( summary == null )
        {
            summary = getText();

            // max. 500 Zeichen

            if ( summary.length() > 500 )
            {
                summary = summary.substring(0, 500);
            }

            summary = Stuff.replaceAll(summary, "\n", "; ");
        }

        return summary;
    }

    public Date getDate() {
        return date;
    }

    public AuditEventType getEventType() {
        return eventType;
    }

    public User getUser() {
        return user;
    }

    public String describeUser()
    {
        // A null user means the account no longer exists, so only the stored name can be shown.
        if ( user == null )
        {
            return userName + " (gel\u00f6scht)";
        }
        else
        {
            // If the account was renamed since the entry was written, the current formatted name
            // is shown together with the old one.
            if ( user.getName().equals(userName) )
            {
                return User.nameProvider.format(user);
            }
            else
            {
                String desc = User.nameProvider.format(user);
                return desc + " (damaliger name " + userName + ")";
            }
        }
    }

    public String describeEvaluation()
    {
        if ( evaluation == null )
        {
            // Both null means no evaluation was involved, giving an empty string instead of a
            // deleted marker.
            if ( evaluationName == null )
            {
                return "";
            }
            else
            {
                return evaluationName + " (gel\u00f6scht)";
            }
        }
        else
        {
            if ( evaluation.getName().equals(evaluationName) )
            {
                return evaluationName + " [" + evaluation.getNumber() + "]";
            }
            else
            {
                return evaluation.getName() + " [" + evaluation.getNumber() + "]" + " (umbenannt von " + evaluationName + ")";
            }
        }
    }

    public String describeParticipant()
    {
        // Same three cases as describeEvaluation: nothing involved, deleted, or current object
        // with a possible rename note.
        if ( participant == null )
        {
            if ( participantName == null )
            {
                return "";
            }
            else
            {
                return participantName + " (gel\u00f6scht)";
            }
        }
        else
        {
            if ( participant.getName().equals(participantName) )
            {
                return participantName + " [" + participant.getNumber() + "]";
            }
            else
            {
                return participant.getName() + " [" + participant.getNumber() + "]"
                        + " (umbenannt von " + participantName + ")";
            }
        }
    }

    /**
     * Each event becomes one buffered line; the buffer is created on the first call.
     */
    void appendEvent(int code, String event)
    {
        if ( events == null )
        {
            events = new StringBuilder();
        }

        events.append(event);
        events.append("\n");
    }
}
