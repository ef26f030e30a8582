/*
 * Declares the thirteen settings of this integration and lists all of them, in declaration order,
 * for getParams: secrets, server URL, authentication type, credentials, domain, communication
 * types, degree and event-type mapping, and import switches. Each setting carries its storage key
 * and default, and the group's description doubles as its short title.
 */
package SourceFile;

public class CampusNetSettings extends ParamGroup2 {
    public static final TextSetting2 campusNetSecret1 = new TextSetting2("campusnetSecret1", "Geheimnis 1", "");
    public static final TextSetting2 campusNetSecret2 = new TextSetting2("campusnetSecret2", "Geheimnis 2", "");
    public static final TextSetting2 campusNetUrl = new TextSetting2("campusnetUrl", "", "http://localhost/");
    /**
     * Authentication type defaults to BASIC and takes only AuthType constants.
     */
    public static final EnumSetting2<AuthType> campusNetAuthType = new EnumSetting2<>("campusnetAuthtype", "", AuthType.BASIC, AuthType.class);
    public static final TextSetting2 campusNetUser = new TextSetting2("campusnetUser", "", "zensus");
    public static final EncodedTextSetting campusNetPass = new EncodedTextSetting("campusnetPass", "", "", null, null);
    public static final TextSetting2 campusNetDomain = new TextSetting2("campusnetDomain", "", "");
    /**
     * Default is the type id of CommunicationType.ACCOUNT.
     */
    public static final TextSetting2 campusNetCommTypes = new TextSetting2("campusnetCommTypes", "", CommunicationType.ACCOUNT.typeId);
    public static final EnumSetting2<ExamRegulationFilter> campusNetDegreeSrc = new EnumSetting2<>("campusnetDegreeSrc", "", ExamRegulationFilter.NONE, ExamRegulationFilter.class);
    public static final EnumSetting2<EventTypeMapping> campusNetCatTypeSwitch = new EnumSetting2<>("campusnetCatTypeSwitch", "", EventTypeMapping.NONE, EventTypeMapping.class);
    public static final YesNoSetting2 campusNetUseDsf = new YesNoSetting2("campusnetUseDsf", "", false);
    public static final YesNoSetting2 campusNetUsersCanImport = new YesNoSetting2("campusnetUsersCanImport", "", false);
    /**
     * Its storage key cnimpSelroles lacks the campusnet prefix used by the other keys, so lookups
     * must use it as written.
     */
    public static final TextSetting2 campusNetImportRoles = new TextSetting2("cnimpSelroles", "", "");

    /**
     * getParams returns this array itself; a setting left out here is not reported by the group.
     */
    private static final Setting2[] settingItems = {
            campusNetSecret1,
            campusNetSecret2,
            campusNetUrl,
            campusNetAuthType,
            campusNetUser,
            campusNetPass,
            campusNetDomain,
            campusNetCommTypes,
            campusNetDegreeSrc,
            campusNetCatTypeSwitch,
            campusNetUseDsf,
            campusNetUsersCanImport,
            campusNetImportRoles,
    };

    /**
     * Created at class initialisation, once the static settings above exist.
     */
    private static final CampusNetSettings instance = new CampusNetSettings();

    @Override
    public Setting2[] getParams() {
        return settingItems;
    }

    @Override
    public String getDescription() {
        return "CampusNet-Einstellungen";
    }

    @Override
    public String shortTitle() {
        return getDescription();
    }
}
