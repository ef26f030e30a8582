/*
 * Exposes the workstation's settings, kept by the inherited Config store, through static calls,
 * and offers the directory settings of LdapConfig as constants under the same names. Every method
 * hands straight on to an inherited Config call, so reading, writing, removing and saving follow
 * Config's rules. The overloads differ only in whether the caller picks when to save.
 */
package SourceFile;

import java.io.File;
import java.io.IOException;

/**
 * The user's settings of this workstation, kept by {@link Config}, under the names the dialogs
 * use; and the evaluation's directory (LDAP) settings of {@link LdapConfig}.
 */
public class Settings extends Config {

	/**
	 * Each constant refers to the same setting object that LdapConfig holds when this class is
	 * initialized, so a value set through either name is seen through the other.
	 */
	public static final YesNoSetting2 userAccAll = LdapConfig.userAccAll;
	public static final TextSetting2 userAccGroups = LdapConfig.userAccGroups;
	public static final YesNoSetting2 userAutoCreate = LdapConfig.userAutoCreate;
	public static final TextSetting2 userRole = LdapConfig.userRole;
	public static final YesNoSetting2 userAreaAutoCreate = LdapConfig.userAreaAutoCreate;
	public static final YesNoSetting2 userAreaMailLogging = LdapConfig.userAreaMailLogging;
	public static final YesNoSetting2 userAreaKnownParti = LdapConfig.userAreaKnownParti;
	public static final YesNoSetting2 userAreaRawExport = LdapConfig.userAreaRawExport;
	public static final IntSetting userAreaParentArea = LdapConfig.userAreaParentArea;
	public static final IntSetting userAreaAutoAssign = LdapConfig.userAreaAutoAssign;
	public static final ImageParameter sslKeyStore = LdapConfig.sslKeyStore;

	/**
	 * @return the value of the key, its default, or null
	 */
	public static String get(String key) {
		return getValue(key);
	}

	/**
	 * Sets the value (null removes it) and saves the settings.
	 */
	public static void set(String key, String value) {
		setValue(key, value);
	}

	/**
	 * Sets the value (null removes it), saving the settings if asked.
	 */
	public static void set(String key, String value, boolean save) {
		setValue(key, value, save);
	}

	/**
	 * Same as set(key, value): both go through the two-argument setValue.
	 */
	public static void put(String key, String value) {
		setValue(key, value);
	}

	/**
	 * Same as the three-argument set; both reach the same inherited call.
	 */
	public static void setString(String key, String value, boolean save) {
		setValue(key, value, save);
	}

	/**
	 * Boolean values go through Config's setBoolean rather than setValue.
	 */
	public static void setValue(String key, boolean value, boolean save) {
		setBoolean(key, value, save);
	}

	public static void save() {
		saveProperties();
	}

	/**
	 * Keeps a copy of the file among the settings' files, under the id.
	 */
	public static void exportFile(String fileId, File file, String mimeType) throws IOException {
		storeFile(fileId, file, mimeType);
	}
}
