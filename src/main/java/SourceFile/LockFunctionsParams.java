/*
 * Gathers on/off lock flags for each perspective and for the upload and reset functions, plus a
 * stored lock password, into one parameter group. Each flag has an empty label and defaults to
 * false, so nothing is locked until a value is stored. getDescription returns a fixed identifier
 * string, and shortTitle simply returns the same string.
 */
package SourceFile;

public class LockFunctionsParams extends ParamGroup2 {

	public static final YesNoSetting2 examPerspectiveLock = new YesNoSetting2(
			"examPerspectiveLocked", "", false); //$NON-NLS-1$
	public static final YesNoSetting2 gradePerspectiveLock = new YesNoSetting2(
			"gradePerspectiveLocked", "", false); //$NON-NLS-1$
	public static final YesNoSetting2 participantPerspectiveLock = new YesNoSetting2(
			"participantPerspectiveLocked", "", false); //$NON-NLS-1$
	public static final YesNoSetting2 printPerspectiveLock = new YesNoSetting2(
			"printPerspectiveLocked", "", false); //$NON-NLS-1$
	public static final YesNoSetting2 publishOnlinePerspectiveLock = new YesNoSetting2(
			"publishOnlinePerspectiveLocked", "", false); //$NON-NLS-1$
	/**
	 * Unlike its neighbours, this key carries a "get" prefix. It must be kept as written, since it
	 * is what identifies this flag.
	 */
	public static final YesNoSetting2 onlineResultsPerspectiveLock = new YesNoSetting2(
			"getOnlineResultsPerspectiveLocked", "", false); //$NON-NLS-1$
	public static final YesNoSetting2 recoPerspectiveLock = new YesNoSetting2(
			"recoPerspectiveLocked", "", false); //$NON-NLS-1$
	public static final YesNoSetting2 resultsPerspectiveLock = new YesNoSetting2(
			"resultsPerspectiveLocked", "", false); //$NON-NLS-1$
	public static final YesNoSetting2 reportsPerspectiveLock = new YesNoSetting2(
			"reportsPerspectiveLocked", "", false); //$NON-NLS-1$
	public static final YesNoSetting2 exportPerspectiveLock = new YesNoSetting2(
			"exportPerspectiveLocked", "", false); //$NON-NLS-1$
	public static final YesNoSetting2 uploadFunctionLock = new YesNoSetting2(
			"uploadFunctionLocked", "", false); //$NON-NLS-1$
	public static final YesNoSetting2 resetFunctionLock = new YesNoSetting2(
			"resetFunctionLocked", "", false); //$NON-NLS-1$

	/**
	 * The password is held in an EncodedTextSetting, with an empty label, an empty default and two
	 * null arguments, rather than in a TextSetting2 like the other text values.
	 */
	public static final EncodedTextSetting lockPasswordParam = new EncodedTextSetting(
			"lockPassword", "", "", null, null); //$NON-NLS-1$

	/**
	 * The twelve lock flags, followed by the password setting.
	 */
	private static final Setting2[] allParams = {examPerspectiveLock,
			gradePerspectiveLock, participantPerspectiveLock,
			printPerspectiveLock, publishOnlinePerspectiveLock,
			onlineResultsPerspectiveLock, recoPerspectiveLock,
			resultsPerspectiveLock, reportsPerspectiveLock,
			exportPerspectiveLock, uploadFunctionLock, resetFunctionLock,
			lockPasswordParam, };

	@Override
	public Setting2[] getParams() {
		return allParams;
	}

	@Override
	public String getDescription() {
		return "KlausLockFunctionsParams"; //$NON-NLS-1$
	}

	@Override
	public String shortTitle() {
		return getDescription();
	}

	private static final LockFunctionsParams INSTANCE = new LockFunctionsParams();

}
