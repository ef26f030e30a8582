package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.logging.Logger;

public class BackupSettings extends BaseParamGroup {
	private static final Logger logger = Logger.getLogger(BackupSettings.class.getName());
	/**
	 * All backups are read and written under the German language, independent of the UI language.
	 */
	private static final Language defaultLanguage = Language.getLanguage("de");
	
	/**
	 * Each backup slot stores either a reusable backup or a marked value. A marked value starts
	 * with "<transcribed>", then the time in milliseconds, then "</transcribed>", followed by the
	 * text.
	 */
	private static final TextOption cssBackup = new TextOption("qpBakWebEvalCss",
		"Backup Stilkonfiguration der Onlinebefragung", "", null, AcceptAllFilter.INSTANCE);	
	private static final TextOption headBackup = new TextOption("qpBakWebHead",
			"Backup HTML-Fragment: Kopf", "", null, AcceptAllFilter.INSTANCE);
	private static final TextOption footBackup = new TextOption("qpBakWebFoot",
			"Backup HTML-Fragment: Fuß", "", null, AcceptAllFilter.INSTANCE);
	private static final TextOption loginBackup = new TextOption("qpBakWebCustomLayoutQuestorLogin",
			"Backup HTML-Fragment: Login", "", null, AcceptAllFilter.INSTANCE);
	private static final TextOption confirmBackup = new TextOption("qpBakWebCustomLayoutQuestorConfirm",
			"Backup HTML-Fragment: Abschluss", "", null, AcceptAllFilter.INSTANCE);
	private static final TextOption errorPageBackup = new TextOption("qpBakWebCustomLayoutErrorPage",
			"Backup HTML-Fragment: Fehlerseite", "", null, AcceptAllFilter.INSTANCE);
	
	private static Setting2[] settings = new Setting2[] { cssBackup, headBackup, footBackup, loginBackup, confirmBackup, errorPageBackup};
	private static BackupSettings instance = new BackupSettings();
	
	protected BackupSettings() {		
	}
	
	@Override
	public Setting2[] getParams() {
		return settings;
	}

	@Override
	public String getDescription() {
		return "Backup des benutzerdefinierten Htmls";
	}
	
	@Override
	public String shortTitle() {
		return "Backup";
	}
	
	/**
	 * Returns a backup of the css styles used for the online evaluation.
	 * 
	 * @param project the evaluation project
	 * @return the saved css backup text
	 */
	public static String getCss(Evaluation project) {			
		// The project is passed as a ReportContext so the value is read from that project's
		// settings.
		return cssBackup.readValue((TextStore) project, defaultLanguage);
	}
	
	public static String getCurrentCss() {
		return getCss(Evaluation.getCurrent());
	}
	
	/**
	 * Reads the current backup value, prefixes it with the transcribed marker and timestamp, and
	 * writes it back to the same slot. Afterwards hasCssBackup returns false. Calling it again
	 * prepends another marker in front of the existing one.
	 */
	public static void backupCss(Evaluation project) {
		StringBuilder b = new StringBuilder("<transcribed>");
		b.append(System.currentTimeMillis());
		b.append("</transcribed>");
		b.append(getCss(project));
			
		cssBackup.writeValue(project, defaultLanguage, b.toString());
	}	
	
	/**
	 * Indicates if a backup for css styles is available. 
	 * Backups which start with the transcribed marker are not counted.
	 * 
	 * @param project the evaluation project
	 * @return true if a reusable backup for css styles is available
	 */
	public static boolean hasCssBackup(Evaluation project) {
		// A backup counts only if it is stored for the project and does not start with the
		// transcribed marker.
		return DataAccess.isSet(cssBackup, project, defaultLanguage) && !getCss(project).startsWith("<transcribed>");
	}
	
	public static boolean hasCurrentCssBackup() {
		// The "current" variants test hasStrings on the option instead of DataAccess.isSet for a
		// given project.
		return cssBackup.hasStrings() && !getCurrentCss().startsWith("<transcribed>");
	}
	
	/**
	 * Returns a backup of the html head fragment used for the online evaluation.
	 * 
	 * @param project the evaluation project
	 * @return the saved head backup text
	 */
	public static String getHead(Evaluation project) {			
		return headBackup.readValue((TextStore) project, defaultLanguage);
	}
	
	public static String getCurrentHead() {
		return getHead(Evaluation.getCurrent());
	}
	
	/**
	 * Same marking scheme as backupCss, applied to the head fragment.
	 */
	public static void backupHead(Evaluation project) {
		StringBuilder b = new StringBuilder("<transcribed>");
		b.append(System.currentTimeMillis());
		b.append("</transcribed>");
		b.append(getHead(project));
			
		headBackup.writeValue(project, defaultLanguage, b.toString());
	}	
	
	/**
	 * Indicates if a backup for head html fragment is available. 
	 * Backups which start with the transcribed marker are not counted.
	 * 
	 * @param project the evaluation project
	 * @return true if a reusable backup for html head fragment is available
	 */
	public static boolean hasHeadBackup(Evaluation project) {
		return DataAccess.isSet(headBackup, project, defaultLanguage) && !getHead(project).startsWith("<transcribed>");
	}
	
	public static boolean hasCurrentHeadBackup() {
		return headBackup.hasStrings() && !getCurrentHead().startsWith("<transcribed>");
	}
	
	/**
	 * Returns a backup of the html foot fragment used for the online evaluation.
	 * 
	 * @param project the evaluation project
	 * @return the saved foot backup text
	 */
	public static String getFoot(Evaluation project) {			
		return footBackup.readValue((TextStore) project, defaultLanguage);
	}
	
	public static String getCurrentFoot() {
		return getFoot(Evaluation.getCurrent());
	}
	
	/**
	 * Same marking scheme as backupCss, applied to the foot fragment.
	 */
	public static void backupFoot(Evaluation project) {
		StringBuilder b = new StringBuilder("<transcribed>");
		b.append(System.currentTimeMillis());
		b.append("</transcribed>");
		b.append(getFoot(project));
			
		footBackup.writeValue(project, defaultLanguage, b.toString());
	}	
	
	/**
	 * Indicates if a backup for foot html fragment is available. 
	 * Backups which start with the transcribed marker are not counted.
	 * 
	 * @param project the evaluation project
	 * @return true if a reusable backup for html foot fragment is available
	 */
	public static boolean hasFootBackup(Evaluation project) {
		return DataAccess.isSet(footBackup, project, defaultLanguage) && !getFoot(project).startsWith("<transcribed>");
	}
	
	public static boolean hasCurrentFootBackup() {
		return footBackup.hasStrings() && !getCurrentFoot().startsWith("<transcribed>");
	}
	
	/**
	 * Returns a backup of the html login fragment used for the online evaluation.
	 * 
	 * @param project the evaluation project
	 * @return the saved login backup text
	 */
	public static String getLogin(Evaluation project) {
		return loginBackup.readValue((TextStore) project, defaultLanguage);
	}
	
	/**
	 * Same marking scheme as backupCss, applied to the login fragment.
	 */
	public static void backupLogin(Evaluation project) {
		StringBuilder b = new StringBuilder("<transcribed>");
		b.append(System.currentTimeMillis());
		b.append("</transcribed>");
		b.append(getLogin(project));
			
		loginBackup.writeValue(project, defaultLanguage, b.toString());
	}
	
	/**
	 * Indicates if a backup for html login fragment is available. 
	 * Backups which start with the transcribed marker are not counted.
	 * 
	 * @param project the evaluation project
	 * @return true if a reusable backup for html login fragment is available
	 */
	public static boolean hasLoginBackup(Evaluation project) {
		return DataAccess.isSet(loginBackup, project, defaultLanguage) && !getLogin(project).startsWith("<transcribed>");
	}
	
	/**
	 * Returns a backup of the confirm fragment used for the online evaluation.
	 * 
	 * @param project the evaluation project
	 * @return the saved confirm backup text
	 */
	public static String getConfirm(Evaluation project) {			
		return confirmBackup.readValue((TextStore) project, defaultLanguage);
	}
	
	/**
	 * Same marking scheme as backupCss, applied to the confirm fragment.
	 */
	public static void backupConfirm(Evaluation project) {
		StringBuilder b = new StringBuilder("<transcribed>");
		b.append(System.currentTimeMillis());
		b.append("</transcribed>");
		b.append(getConfirm(project));
			
		confirmBackup.writeValue(project, defaultLanguage, b.toString());
	}	
	
	/**
	 * Indicates if a backup for html confirm fragment is available. 
	 * Backups which start with the transcribed marker are not counted.
	 * 
	 * @param project the evaluation project
	 * @return true if a reusable backup for html confirm fragment is available
	 */
	public static boolean hasConfirmBackup(Evaluation project) {
		return DataAccess.isSet(confirmBackup, project, defaultLanguage) && !getConfirm(project).startsWith("<transcribed>");
	}
	
	/**
	 * Returns a backup of the error page fragment used for the online evaluation.
	 * 
	 * @param project the evaluation project
	 * @return the saved error page backup text
	 */
	public static String getErrorPage(Evaluation project) {			
		return errorPageBackup.readValue((TextStore) project, defaultLanguage);
	}
	
	/**
	 * Same marking scheme as backupCss, applied to the error page fragment.
	 */
	public static void backupErrorPage(Evaluation project) {
		StringBuilder b = new StringBuilder("<transcribed>");
		b.append(System.currentTimeMillis());
		b.append("</transcribed>");
		b.append(getErrorPage(project));
			
		errorPageBackup.writeValue(project, defaultLanguage, b.toString());
	}
	
	/**
	 * Indicates if a backup for html error page fragment is available. 
	 * Backups which start with the transcribed marker are not counted.
	 * 
	 * @param project the evaluation project
	 * @return true if a reusable backup for html error page fragment is available
	 */
	public static boolean hasErrorPageBackup(Evaluation project) {
		return DataAccess.isSet(errorPageBackup, project, defaultLanguage) && !getErrorPage(project).startsWith("<transcribed>");
	}
	
	/**
	 * Indicates if a backup can be restored (copied) to the metadata of the current project.
	 * 
	 * @return true if a restoring a backup can take place
	 */
	public static boolean needsRestore() {
		return needsRestore(Application.getDatabase());
	}
	
	/**
	 * Indicates if a backup can be restored (copied) to the metadata of the given project.
	 * 
	 * @param project the project to examine
	 * @return true if a restoring a backup can take place
	 */
	public static boolean needsRestore(Evaluation project) {		
		// When simple settings are in use, nothing is restorable. Head, foot and css are checked
		// unconditionally. Login, error page and confirm count only when their own layout is not
		// the simple one. The first non-empty unmarked backup returns true.
		if (OnlineSettings.isSimpleSettingsUsed(project))
			return false;
		else {				
			if (hasHeadBackup(project) && !Stuff.isEmpty(getHead(project)))
				return true;
			
			if (hasFootBackup(project) && !Stuff.isEmpty(getFoot(project)))
				return true;
			
			if (hasCssBackup(project) && !Stuff.isEmpty(getCss(project)))
				return true;
						
			if (!OnlineSettings.isSimpleLayoutQuestorLogin(project))
				if (hasLoginBackup(project) && !Stuff.isEmpty(getLogin(project)))
					return true;
			
			if (!OnlineSettings.isSimpleLayoutErrorPage(project))
				if (hasErrorPageBackup(project) && !Stuff.isEmpty(getErrorPage(project)))
					return true;
			
			if (!OnlineSettings.isSimpleLayoutQuestorConfirm(project))
				if (hasConfirmBackup(project) && !Stuff.isEmpty(getConfirm(project)))
					return true;
			
	   		return false;
		}
	}
	
	/**
	 * Only css, head and foot are considered here. Login, confirm and error page backups never
	 * make this return true.
	 */
	public static boolean hasCurrentBackup() {
		if (hasCurrentCssBackup() && (!Stuff.isEmpty(getCurrentCss())))
			return true;
		
		if (hasCurrentHeadBackup() && (!Stuff.isEmpty(getCurrentHead())))
			return true;
		
		if (hasCurrentFootBackup() && (!Stuff.isEmpty(getCurrentFoot())))
			return true;
			
		return false;
	}
}
