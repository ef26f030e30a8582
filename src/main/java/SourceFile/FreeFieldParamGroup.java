/*
 * Defines ten free text settings whose keys run from klausPaFr1 to klausPaFr10. Each one takes its
 * label from Messages and its default from Config under the same key. The static block creates the
 * one instance when the class is initialized; the private constructor is empty, so any effect of
 * that instance comes from the ParamGroup2 constructor. getParams hands out the settings in the
 * order of the fields array.
 */
package SourceFile;

import java.util.logging.Logger;

public class FreeFieldParamGroup extends ParamGroup2 {
	private final static Logger logger = Logger.getLogger(FreeFieldParamGroup.class.getName());

	/**
	 * Freie Felder
	 */
	public final static TextSetting2 freeField1 = new TextSetting2("klausPaFr1",
			Messages.getString("klausfreefieldparamgroup.free.1"), Config.getSetting("klausPaFr1"));
	/**
	 * The other fields follow the same pattern: the same string serves as setting key and Config
	 * key, and the message key ends in the field's number.
	 */
	public final static TextSetting2 freeField2 = new TextSetting2("klausPaFr2",
			Messages.getString("klausfreefieldparamgroup.free.2"), Config.getSetting("klausPaFr2"));
	public final static TextSetting2 freeField3 = new TextSetting2("klausPaFr3",
			Messages.getString("klausfreefieldparamgroup.free.3"), Config.getSetting("klausPaFr3"));
	public final static TextSetting2 freeField4 = new TextSetting2("klausPaFr4",
			Messages.getString("klausfreefieldparamgroup.free.4"), Config.getSetting("klausPaFr4"));
	public final static TextSetting2 freeField5 = new TextSetting2("klausPaFr5",
			Messages.getString("klausfreefieldparamgroup.free.5"), Config.getSetting("klausPaFr5"));
	public final static TextSetting2 freeField6 = new TextSetting2("klausPaFr6",
			Messages.getString("klausfreefieldparamgroup.free.6"), Config.getSetting("klausPaFr6"));
	public final static TextSetting2 freeField7 = new TextSetting2("klausPaFr7",
			Messages.getString("klausfreefieldparamgroup.free.7"), Config.getSetting("klausPaFr7"));
	public final static TextSetting2 freeField8 = new TextSetting2("klausPaFr8",
			Messages.getString("klausfreefieldparamgroup.free.8"), Config.getSetting("klausPaFr8"));
	public final static TextSetting2 freeField9 = new TextSetting2("klausPaFr9",
			Messages.getString("klausfreefieldparamgroup.free.9"), Config.getSetting("klausPaFr9"));
	public final static TextSetting2 freeField10 = new TextSetting2("klausPaFr10",
			Messages.getString("klausfreefieldparamgroup.free.10"), Config.getSetting("klausPaFr10"));

	/**
	 * This order is the order getParams returns; a new free field needs both its own constant and
	 * an entry here.
	 */
	private final static Setting2[] fields = { freeField1, freeField2, freeField3, freeField4, freeField5,
			freeField6, freeField7, freeField8, freeField9, freeField10 };

	static {
		// Static initializers run in textual order, so all ten settings and the array already
		// exist when this instance is created.
		new FreeFieldParamGroup();
	}

	private FreeFieldParamGroup() {
	}

	@Override
	public Setting2[] getParams() {
		// Returns the shared static array itself, so a change to an element is seen by every
		// caller.
		return fields;
	}

	@Override
	public String getDescription() {
		// The long description and the short title below come from two separate message keys.
		return Messages.getString("klausfreefieldparamgroup.ti.long");
	}

	@Override
	public String shortTitle() {
		return Messages.getString("klausfreefieldparamgroup.ti");
	}

}
