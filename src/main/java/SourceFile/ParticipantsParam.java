/*
 * Presents the participant assignment as one of three codes. Online mode gives "generic";
 * otherwise two-sheet printing gives "anonymous", and anything else gives "named". setValue
 * switches the online mode and course type only while neither printed answers nor participant
 * results exist. getWarning checks the same two conditions, so callers can show why a change was
 * refused.
 */
package SourceFile;

public class ParticipantsParam implements ExamSetting {

    @Override
    public String getValue() {
        if (KlausApplication.isOnlineMode()) return "generic";
        return KlausApplication.isTwoSheetPrint() ? "anonymous" : "named";
    }

    @Override
    public String getDisplayValue(String storedValue) {
        String display;
        switch (storedValue) {
            case "anonymous" -> display = Messages.getString("klausanonparticipants.short.title");
            case "generic" -> display = Messages.getString("klausgenericparticipant.short.title");
            // The default branch covers "named" and also any unknown stored value.
            default -> display = Messages.getString("participantsview.short.title");
        }
        return display;
    }

    @Override
    public String getStorageKey() {
        return "participants.assignment";
    }

    @Override
    public void setValue(String newValue) {
        // When either check holds, the call returns without changing anything and without an
        // error; getWarning supplies the reason.
        if (!(AnswerDao.anyExist() || KlausApplication.hasAnswersForAnyParticipant())) {
            switch (newValue) {
                case "generic" -> {
                    KlausApplication.setOnlineMode(true);
                    KlausApplication.initCourseType(true);
                }
                case "anonymous" -> {
                    KlausApplication.setOnlineMode(false);
                    KlausApplication.initCourseType(true);
                }
                // Any unrecognised value is treated as "named": offline and
                // initCourseType(false).
                default -> {
                    KlausApplication.setOnlineMode(false);
                    KlausApplication.initCourseType(false);
                }
            }
        }
    }

    @Override
    public String getLabel() {
        return Messages.getString("klausparticipants.select.strategy");
    }

    @Override
    public String getWarning() {
        // Printed answers are checked first, so when both conditions hold, the already-printed
        // message is the one returned.
        if(AnswerDao.anyExist()) return Messages.getString("klausparticipants.er.no.switch.already.printed");
        if(KlausApplication.hasAnswersForAnyParticipant()) return Messages.getString("klausparticipants.er.no.switch.results.exist");
        return null;
    }
}
