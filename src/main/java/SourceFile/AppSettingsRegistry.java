/*
 * Parameter group that holds the four app text settings as shared static constants, each built
 * from a key, a label, a default and a help text. getParams lists them in the same order the
 * settings panel shows them, and getDescription reuses the short title.
 */
package SourceFile;

public class AppSettingsRegistry extends ParamGroup2
{
	public static final AbstractSetting appApiSecKey = new TextSetting2("appApiSec", "Kommunikationsschlüssel für die App", "", "Dieser Schlüssel ist für die sichere Kommunikation der App mit dem QuestorPro-Server notwendig. Hier ist derselbe Schlüssel einzutragen, der auch in der App eingebaut ist.");
	public static final AbstractSetting firebaseKey = new TextSetting2("appFBKey", "Firebase-Serverkey für Pushnachrichten", "", "Tragen Sie hier den Serverkey aus Ihrer Firebase-Console ein, um Push-Nachrichten an die App senden zu können.");
	public static final AbstractSetting playStoreUrl = new TextSetting2("appPSUrl", "URL für Google Play Store", "", "Tragen Sie hier die URL der App im Google Play Store ein.");
	public static final AbstractSetting appStoreUrl = new TextSetting2("appASUrl", "URL für Apple App Store", "", "Tragen Sie hier die URL der App im Apple App Store ein.");
	private static final AppSettingsRegistry instance = new AppSettingsRegistry();

	@Override
	public Setting2[] getParams()
	{
		// A fresh array is built on each call, so callers cannot change the shared order.
		return new Setting2[]{appApiSecKey, firebaseKey, playStoreUrl, appStoreUrl};
	}

	@Override
	public String getDescription()
	{
		return shortTitle();
	}

	@Override
	public String shortTitle()
	{
		return "Einstellungen zur App";
	}
}
