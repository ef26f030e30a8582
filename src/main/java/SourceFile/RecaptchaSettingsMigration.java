/*
 * Gives the RemoveDbParamsMigration base class the suffix "recaptcha" and three parameter keys;
 * the removal itself is done by that base class.
 */
package SourceFile;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class RecaptchaSettingsMigration extends RemoveDbParamsMigration {


    @Override
    protected String getParamsSuffix() {
        return "recaptcha";
    }


    @Override
    protected List<String> getParamKeys() {
        return List.of("rCapEn", "rCapPubK", "rCapPrivK");
    }


    @Override
    public Date getDate() {
        return new GregorianCalendar(2018, Calendar.NOVEMBER, 9, 15, 0).getTime();
    }


}
