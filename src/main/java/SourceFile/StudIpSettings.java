/*
 * Declares this integration's settings and lists all of them for getParams: two hashing secrets,
 * server URL, an authorisation code with HTML help, online loading and a set of refresh options.
 * The secrets feed HashUtils.saltedHash, and isRefreshBetreuerEnabled reads one switch for the
 * current evaluation. Every setting carries its storage key and default, and the group's
 * description also serves as its short title.
 */
package SourceFile;

public class StudIpSettings extends ParamGroup2 {
    /**
     * Secrets 1 and 2 enclose the key hashed by HashUtils.saltedHash, so changing either one
     * changes every hash it produces.
     */
    public static final TextSetting2 studIpSecret1 = new TextSetting2("studipSecret1", "Geheimnis 1", "");
    public static final TextSetting2 studIpSecret2 = new TextSetting2("studipSecret2", "Geheimnis 2", "");
    public static final TextSetting2 studIpSource = new TextSetting2("studipSource", "Server-URL", "http://demo.studip.de/");
    public static final YesNoSetting2 studIpRefreshBetreuer = new YesNoSetting2("studipRefreshBetreuermay", "", false);
    public static final StringSetting2 studIpRefreshAutoNote = new StringSetting2("studipRefreshAutoNote", "", "");
    /**
     * The help text explains that the plugin may require an authorisation code, created by a
     * sub-area admin, which limits import to that subset of courses.
     */
    public static final TextSetting2 studIpAuthcode = new TextSetting2("studipAuthcode", "Autorisierungskode", "",
            "<html><h2>Autorisierungskode</h2>Das Zensus-Plugin für Stud.IP kann auf zwei Arten eingestellt sein. Entweder "
                    + "Zensus darf direkt alle Veranstaltungen importieren oder der Import erfordert einen Autorisierungskode."
                    + "<p>Wenn Ihr Stud.IP einen solchen Kode erfordert, so müssen Sie diesen hier angeben. Der Kode kann in "
                    + "Stud.IP von einem Teilbereichs-Admin erzeugt werden und erlaubt den Zugriff dann nur auf die jeweilige "
                    + "Teilmenge der Veranstaltungen.</html>");
    public static final StringSetting2 studIpRefreshInfo = new StringSetting2("studipRefreshInfo", "", "");
    /**
     * Online loading is on by default.
     */
    public static final YesNoSetting2 studIpUseOnline = new YesNoSetting2("studIpUseOnline","Daten online laden",true);
    public static final YesNoSetting2 studIpRefreshDozwores = new YesNoSetting2("studipRefreshDozwores", "", true);
    public static final YesNoSetting2 studIpRefreshAlldozwres = new YesNoSetting2("studipRefreshAlldozwres", "", false);
    /**
     * Number and name notices default to NEVER, while participant count defaults to ALWAYS.
     */
    public static final EnumSetting2<EventNoticeMode> studIpRefreshVanumber = new EnumSetting2<>("studipRefreshVanumber", "", EventNoticeMode.NEVER, EventNoticeMode.class);
    public static final EnumSetting2<EventNoticeMode> studIpRefreshVaname = new EnumSetting2<>("studipRefreshVaname", "", EventNoticeMode.NEVER, EventNoticeMode.class);
    public static final EnumSetting2<EventNoticeMode> studIpRefreshParticount = new EnumSetting2<>("studipRefreshParticount", "", EventNoticeMode.ALWAYS, EventNoticeMode.class);
    public static final YesNoSetting2 studIpRefreshAuto = new YesNoSetting2("studipRefreshAuto", "", true);

    /**
     * All fourteen settings in declaration order; getParams returns this array itself.
     */
    private static final Setting2[] settingItems = {
            studIpSecret1,
            studIpSecret2,
            studIpSource,
            studIpRefreshBetreuer,
            studIpRefreshAutoNote,
            studIpAuthcode,
            studIpRefreshInfo,
            studIpUseOnline,
            studIpRefreshDozwores,
            studIpRefreshAlldozwres,
            studIpRefreshVanumber,
            studIpRefreshVaname,
            studIpRefreshParticount,
            studIpRefreshAuto,
    };

    /**
     * The six refresh settings, the same objects in the same order as the last six entries of
     * settingItems.
     */
    private static final Setting2[] refreshItems = {
            studIpRefreshDozwores,
            studIpRefreshAlldozwres,
            studIpRefreshVanumber,
            studIpRefreshVaname,
            studIpRefreshParticount,
            studIpRefreshAuto,
    };

    private static final StudIpSettings instance = new StudIpSettings();

    public static boolean isRefreshBetreuerEnabled() {
        // Reads the switch for the evaluation returned by Evaluation.getCurrent, not for a
        // caller-chosen one.
        return studIpRefreshBetreuer.isSet(Evaluation.getCurrent());
    }

    @Override
    public Setting2[] getParams() {
        return settingItems;
    }

    @Override
    public String getDescription() {
        return "Stud.IP-Einstellungen";
    }

    @Override
    public String shortTitle() {
        return getDescription();
    }
}
