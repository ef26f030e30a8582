/*
 * Holds the shared parameter instances that URL templates list in their constructors, each with
 * its URL name and its mandatory or optional mode. Templates keep the references they were given,
 * so reassigning one of the non-final fields later leaves templates already built unchanged.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.logging.Logger;

public class RequestParams {
    private static final Logger logger = Logger.getLogger(RequestParams.class.getName());

    /**
     * A plain string rather than a Param, so no template can list it.
     */
    public static String redirectKey = "redirected";
    public static StringSetting defaultKey = StringSetting.mandatory("");
    public static TokenParam tokenKey = TokenParam.of("");
    public static StringSetting errorKey = StringSetting.optional("err");
    public static OptionalFlagParam previewFlag = OptionalFlagParam.create("preview", "preview");
    /**
     * Name and label differ here: the name is resulttutor and the label is tutor.
     */
    public static OptionalFlagParam tutorFlag = OptionalFlagParam.create("resulttutor", "tutor");
    public static Param<Long> longParam = new LongParam("", ParamMode.MANDATORY);
    public static Param<Object> resultVizParam = new ObjectParam("resultviz", ParamMode.MANDATORY);
    /**
     * The two lang parameters differ only in mode: this one prints #{lang} and langParam prints
     * ${lang}.
     */
    public static Param<Language> optionalLangParam = new LanguageParam("lang", ParamMode.OPTIONAL);
    public static Param<Language> langParam = new LanguageParam("lang", ParamMode.MANDATORY);
    public static IdListParam idsParam = new IdListParam("ids", ParamMode.MANDATORY);
    public static EmptyParam emptyParam = new EmptyParam();
    public static Param<Integer> sizeParam = new IntegerParam("size", ParamMode.MANDATORY);
    public static final StringParam nameParam = StringParam.mandatory("name");
    public static final StringSetting guidParam = StringSetting.mandatory("guid");
    public static final StringSetting hashParam = StringSetting.mandatory("hash");
    public static final StringSetting versionParam = StringSetting.optional("version");
    public static final StringSetting settingsParam = StringSetting.mandatoryCustom("settings");
    public static final StringSetting areaParam = StringSetting.mandatoryCustom("area");
    public static Param<AccountType> authParam = new AuthParam("auth", ParamMode.MANDATORY);
    public static Param<String> recipientParam = new RecipientParam("recipient", ParamMode.MANDATORY);

}
