/*
 * Holds one mail log row, identified by a primary and a secondary key, with a note and one message
 * per participant course. getMessage fills in default messages, and equality and hashing depend
 * only on the two keys.
 */
package SourceFile;

import java.util.HashMap;
import java.util.Map;

public class MailLogEntry
{
    private String primaryKey;
    private String secondaryKey;
    private String note;
    private Map<Course, String> messageByParticipant;

    public MailLogEntry(String primaryKey, String secondaryKey)
    {
       this.primaryKey = primaryKey;
       this.secondaryKey = secondaryKey;

       messageByParticipant = new HashMap<>();

       note = "";
    }

    public void putMessage(Course participant, String message)
    {
       messageByParticipant.put(participant, message);
    }

    public void setNote(String note)
    {
       this.note = note;
    }

    public String getPrimaryKey()
    {
       return primaryKey;
    }

    public String getSecondaryKey()
    {
       return secondaryKey;
    }

    public String getMessage(Course code)
    {
       if (code == null)
       {
          return null;
       }

       // This check runs on every call and overwrites any stored message for the course whenever
       // its online count is below the evaluation's minimum.
       if (code.countByStatus(ResponseCountType.ONLINE) < TokenMailLog.getMinMailCount2(code.getEvaluation()))
       {
          putMessage(code,
                     Messages.getString("anonymousparticipantemaillog.info.toofewparticipations"));
       }

       // A course with no stored message gets the not-attended text, so later calls find that text
       // already stored.
       if (!messageByParticipant.containsKey(code))
       {
          putMessage(code,
                     Messages.getString("anonymousparticipantemaillog.info.notAttended"));
       }

       return messageByParticipant.get(code);
    }

    public String getNote()
    {
       return note;
    }

    @Override
    public int hashCode()
    {
       // Equal key pairs concatenate to the same string, which keeps hashCode consistent with
       // equals. Different pairs, such as "ab"+"c" and "a"+"bc", can share a hash.
       return (primaryKey + secondaryKey).hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
       if (obj == null)
       {
          return false;
       }
       if (!(obj instanceof MailLogEntry))
       {
          return false;
       }
       return (primaryKey.equals(((MailLogEntry) obj).getPrimaryKey())
             && (secondaryKey.equals(((MailLogEntry) obj).getSecondaryKey())));
    }
}
