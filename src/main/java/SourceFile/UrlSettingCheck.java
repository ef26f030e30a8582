/*
 * Compares one yes/no setting with whether a layout text contains the matching variable, language
 * by language. record adds the language to the missing list when the setting is on but the
 * variable is absent, and to the wrong list when the setting is off but the variable is present.
 * Each message getter returns an empty string for an empty list, and otherwise the localized
 * message with the language names and the formatted variable name.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.List;

class UrlSettingCheck
{
    private final String name;
    private final YesNoSetting2 setting;
    private final String wrongMessageKey;
    private final String missingMessageKey;
    private final List<Language> missingLanguages = new ArrayList<>();
    private final List<Language> wrongLanguages = new ArrayList<>();
    /**
     * False makes record do nothing, so both messages stay empty.
     */
    private final boolean checkEnabled;

    UrlSettingCheck(String name, YesNoSetting2 setting, String wrongMessageKey, String missingMessageKey)
    {
        this(name, setting, wrongMessageKey, missingMessageKey, true);
    }

    UrlSettingCheck(String name, YesNoSetting2 setting, String wrongMessageKey, String missingMessageKey, boolean checkEnabled)
    {
        this.name = name;
        this.setting = setting;
        this.wrongMessageKey = wrongMessageKey;
        this.missingMessageKey = missingMessageKey;
        this.checkEnabled = checkEnabled;
    }

    void record(Evaluation eval, Language lang, String text)
    {
        if (!checkEnabled)
        {
            return;
        }
        boolean hasUrl = Stuff.hasVariable(text, name);
        // Setting and text agree, for example setting on and variable present, so nothing is
        // recorded.
        if (setting.getBoolean(eval) == hasUrl)
        {
            return;
        }
        if (setting.getBoolean(eval))
        {
            missingLanguages.add(lang);
        }
        else
        {
            wrongLanguages.add(lang);
        }
    }

    String getMissingMessage()
    {
        if (missingLanguages.size() == 0)
        {
            return "";
        }
        return Messages.getString(missingMessageKey, ConfirmationPage.missingLanguageMessage(missingLanguages), Messages.getDdValueFormatted(name, true));
    }

    String getWrongMessage()
    {
        if (wrongLanguages.size() == 0)
        {
            return "";
        }
        return Messages.getString(wrongMessageKey, ConfirmationPage.missingLanguageMessage(wrongLanguages), Messages.getDdValueFormatted(name, true));
    }
}
