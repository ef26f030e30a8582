/*
 * Group with one filename-pattern setting for QR code sheets, whose default and help text depend
 * on whether participants are pseudonymous. Its key is registered when the private static instance
 * is created.
 */
package SourceFile;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class QrCodeSheetParams extends ParamGroup2 {
    /**
     * In a pseudonymous database the default is "QR-Code-Blatt_Pseudonym_" plus the formatted
     * pseudonym placeholder; otherwise "Gruppe" and groupname are used. The participant type is
     * read from Application.getDatabase(), not from the evaluation.
     */
    public static final TextSetting2 fileNamePattern = new TextSetting2("partitokensheet.fpat", "Dateinamensmuster", (e, l) -> {
        String placeholder;
        String dataPlaceholder;
        if(Application.getDatabase().getParticipantType() == ParticipantType.PSEUDONYMOUS) {
            placeholder = "Pseudonym";
            dataPlaceholder = Messages.getDdValueFormatted("pseudonym", true);
        }
        else {
            placeholder = "Gruppe";
            dataPlaceholder = Messages.getDdValueFormatted("groupname", true);
        }
        return MessageFormat.format("QR-Code-Blatt_{0}_{1}", placeholder, dataPlaceholder);
    }, e -> {
        List<String> values = new ArrayList<>();
        if(e.getParticipantType() == ParticipantType.PSEUDONYMOUS) {
            values.add("pseudonym");
        }
        else {
            values.add("groupname");
        }

        for(int i = 1; i <= 5; i++) {
           values.add(e.getCustomFieldKey(i));
        }

        String text = SettingSupport.buildHtml(values, new String[0]);
        return GuiFactory.buildHelpText(null, null, text);
    });

    private static final Setting2[] params = {
            fileNamePattern
    };


    private static final QrCodeSheetParams instance = new QrCodeSheetParams();


    private QrCodeSheetParams() {
    }

    @Override
    public Setting2[] getParams() {
        return params;
    }

    @Override
    public String getDescription() {
        // The description also follows the database's participant type, so it can change between
        // calls.
        return "QR-Code-Blatt mit individuellen Zugangsdaten für " + (Application.getDatabase().getParticipantType() == ParticipantType.PSEUDONYMOUS? "pseudonyme Befragte" : "anonyme Befragte in Gruppen");
    }

    @Override
    public String shortTitle() {
        return "QR-Code-Blatt";
    }
}
