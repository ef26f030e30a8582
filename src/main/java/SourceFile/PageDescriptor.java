/*
 * Builds one page of editable texts from the message entries whose keys start with the page name.
 * The constructor splits those entries into page-level attributes (help link, display name, scope,
 * distribution and feature visibility) and per-message fields. It then turns each message into a
 * setting whose class and activating condition depend on its long, feature and dist fields.
 * getParams, getMessage and getLanguages work on those sorted settings, and pages sort by scope
 * order first, then by display name.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class PageDescriptor extends SettingsSection implements Comparable {
	private static final Logger logger = Logger.getLogger(PageDescriptor.class.getName());

	private String pageName;
	private String displayName;
	private String helpUrl;
	private DefaultableSetting[] messages;
	private boolean hidden;
	private PageScope scope;
	private boolean globalOnly;

	// Felder je Nachrichtenschlüssel: 0=displayname, 1=help, 2=long, 3=feature, 4=dist, 5=html
	public PageDescriptor(String pageName, Map<String, String> messages) {
		super(false);
		this.pageName = pageName;

		// idx maps a message name to its six fields, indexed as listed above. Keys arrive with the
		// page name and its dot stripped, so 'title.help' fills field 1 of 'title'.
		Map<String, String[]> idx = new HashMap<>();
		for (Map.Entry<String, String> e : messages.entrySet()) {
			String key = e.getKey().replaceFirst(pageName + "\\.", "");
			String value = e.getValue();
			if (key.equals("page.help"))
				helpUrl = value;
			else if (key.equals("page.displayname"))
				this.displayName = value;
			else if (key.equals("page.type")) {
				// 'eval,global' gives scope EVAL and globalOnly true. An unknown first token
				// leaves scope null, which the code below replaces with EVAL after logging.
				String[] tokens = value.split(",");
				if (tokens.length > 0) {
					scope = PageScope.fromKey(tokens[0]);
					if (tokens.length > 1)
						globalOnly = PageScope.fromKey(tokens[1]) == PageScope.GLOBAL;
				}
			}
			else if (key.equals("page.dist")) {
				List<String> codes = Arrays.asList(value.trim().split(","));
				// The page is hidden unless the running distribution's alternate code appears in
				// the comma list.
				if (!codes.isEmpty() && !codes.contains(Initializer.getDistributionType().getAlternateCode()))
					hidden = true;
			}
			else if (key.equals("page.feature")) {
				// Every listed id must parse as an integer, otherwise NumberFormatException leaves
				// the constructor. Id 0, or any feature that is not allowed, hides the page.
				String[] split = value.trim().split(",");
				for (String s : split) {
					int featureId = Integer.parseInt(s);
					if (featureId == 0) {
						hidden = true;
						break;
					}
					Feature feature = Feature.fromId(featureId);
					if (feature != null && !Initializer.isFeatureAllowed(feature)) {
						hidden = true;
						break;
					}
				}
			}
			else if (key.endsWith(".displayname"))
				putField(idx, key.replaceFirst("\\.displayname$", ""), 0, value, true);
			else if (key.endsWith(".help"))
				putField(idx, key.replaceFirst("\\.help$", ""), 1, value, true);
			else if (key.endsWith(".long"))
				putField(idx, key.replaceFirst("\\.long$", ""), 2, value, true);
			else if (key.endsWith(".feature"))
				putField(idx, key.replaceFirst("\\.feature$", ""), 3, value, true);
			else if (key.endsWith(".dist"))
				putField(idx, key.replaceFirst("\\.dist$", ""), 4, value, true);
			else if (key.endsWith(".html"))
				putField(idx, key.replaceFirst("\\.html$", ""), 5, value, true);
			else
				putField(idx, key, 0, key.replaceFirst(Pattern.quote(pageName), ""), false);
		}
		if (scope == null) {
			logger.log(Level.SEVERE, "Type missing for " + pageName);
			scope = PageScope.EVAL;
		}
		if (this.displayName == null) {
			this.displayName = pageName;
		}
		// Descriptions always read 'page display name→message display name', using the message
		// name when field 0 is blank; for example 'Start→title'.
		List<DefaultableSetting> msgList = new ArrayList<>(messages.size());
		for (Map.Entry<String, String[]> e : idx.entrySet()) {
			String name = e.getKey();
			String[] fields = e.getValue();
			String description = fields[0];
			String comment = fields[1];
			if (Stuff.isNullOrBlank(description, true))
				description = name;
			description = displayName + "→" + description;
			if (Stuff.isNullOrBlank(comment, true))
				comment = null;
			RowCondition activator = null;
			String featureStr = fields[3];
			// INTERNAL pages always get the accept-all activator. For other scopes the feature
			// field is tried first, and the dist field only when that produced no activator.
			if (this.scope != PageScope.INTERNAL) {
				if (featureStr != null) {
					SortedSet<Integer> f = new TreeSet<>();
					// Unparseable ids are logged and skipped. Example: '5,3' gives {3,5}, so
					// features 3 and 5 form a two-feature condition with
					// INHIBIT_IF_BOTH_NOT_ACTIVE. A 0 anywhere gives accept-all, and three or more
					// ids only log, leaving the activator null.
					for (String idStr : featureStr.split(",")) {
						try {
							f.add(Integer.parseInt(idStr));
						} catch (NumberFormatException ex) {
							logger.log(Level.SEVERE, "Could not parse feature id for message key " + name);
						}
					}
					if (!f.isEmpty()) {
						if (f.contains(0))
							activator = AcceptAllFilter.INSTANCE;
						else if (f.size() == 1) {
							Feature p1 = Feature.fromId(f.first());
							activator = OperatorCondition.create(p1);
						} else if (f.size() == 2) {
							Feature p1 = Feature.fromId(f.first());
							Feature p2 = Feature.fromId(f.last());
							activator = OperatorCondition.create(p1, p2, InhibitMode.INHIBIT_IF_BOTH_NOT_ACTIVE);
						} else {
							logger.log(Level.SEVERE, "More than two feature ids given", new IllegalArgumentException());
						}
					}
				}
				if (activator == null) {
					String distStr = fields[4];
					if (distStr != null) {
						List<String> dists = Arrays.asList(distStr.split(","));
						// A dist list that lacks the running distribution's alternate code sets
						// the accept-all activator.
						if (!dists.isEmpty() && !dists.contains(Initializer.getDistributionType().getAlternateCode()))
							activator = AcceptAllFilter.INSTANCE;
					}
				}
			} else
				activator = AcceptAllFilter.INSTANCE;
			String key = pageName + "." + name;
			String longStr = fields[2];
			boolean html = Messages.equalsCollated(fields[5], "true");
			DefaultableSetting msg;
			// The long flag selects a text-type setting, and accept-all selects the translated
			// variant: long with accept-all gives TranslatedTextSetting, long otherwise gives
			// ExtendedStringSetting, short with accept-all gives TranslatedSetting, and short
			// otherwise gives FlagSetting2.
			if (Messages.equalsCollated(longStr, "true")) {
				if (activator == AcceptAllFilter.INSTANCE)
					msg = new TranslatedTextSetting(key, description,
							new LocalizedText(key), comment, activator);
				else
					msg = new ExtendedStringSetting(key, description,
							new LocalizedText(key), comment, activator);
			} else {
				if (activator == AcceptAllFilter.INSTANCE)
					msg = new TranslatedSetting(key, description,
							new LocalizedText(key), comment, activator);
				else
					msg = new FlagSetting2(key, description,
							new LocalizedText(key), comment, activator);
			}
			// The html field ('true', compared by collation) is passed on through setActive.
			msg.setActive(html);
			msgList.add(msg);
		}
		// Settings are ordered by collated name, and registerParams runs last, once messages holds
		// that sorted array.
		msgList.sort((a, b) -> Messages.compareCollated(a.getName(), b.getName()));
		this.messages = msgList.toArray(new DefaultableSetting[0]);
		registerParams();
	}

	/**
	 * With overwrite false, a value only fills an empty slot, so a plain key never replaces a
	 * field already set by a suffixed entry; suffixed entries always replace.
	 */
	private static void putField(Map<String, String[]> idx, String key, int index, String value, boolean overwrite) {
		String[] fields = idx.computeIfAbsent(key, (k) -> new String[6]);
		if (overwrite || Stuff.isEmptyText(fields[index]))
			fields[index] = value;
	}

	/**
	 * Returns true for hidden or INTERNAL pages, and for GLOBAL pages only when forArea is
	 * non-null and not the root. getPagesByScope drops every page for which this returns true.
	 */
	public boolean isAvailableFor(Area2 forArea) {
		if (hidden || scope == PageScope.INTERNAL)
			return true;
		else if (scope == PageScope.GLOBAL)
			return forArea != null && !forArea.equals(Area2.getRoot());
		else
			return false;
	}

	@Override
	public Setting2[] getParams() {
		return messages;
	}

	@Override
	public String getDescription() {
		return displayName;
	}

	@Override
	public String shortTitle() {
		return displayName;
	}

	public boolean isGlobalOnly() {
		return globalOnly;
	}

	/**
	 * Performs a linear search that compares each setting's full key, built as 'pageName.name'; it
	 * returns null when no setting matches.
	 */
	public DefaultableSetting getMessage(@NonNls String name) {
		for (DefaultableSetting m : messages) {
			if (m.getKey().equals(name))
				return m;
		}

		return null;
	}

	public PageScope getScope() {
		return scope;
	}

	public boolean isHidden() {
		return hidden;
	}

	/**
	 * Resolves the scope unit for the current project and database, then takes the union of the
	 * languages in which each setting has text for that unit.
	 */
	public SortedSet<Language> getLanguages() {
		SortedSet<Language> result = new TreeSet<>();
		Evaluation scopeUnit = getScope().getScopeUnit(Application.getProject(), Application.getDatabase());
		Setting2[] params = getParams();
		for (Setting2 p : params) {
			result.addAll(p.getLanguagesWithText(scopeUnit));
		}
		return result;
	}


	/**
	 * Scope order is the enum declaration order (INTERNAL, GLOBAL, AREA, EVAL), and ties are
	 * broken by collated display name.
	 */
	public int compareByScopeAndName(@NotNull PageDescriptor o) {
		int result = getScope().compareTo(o.getScope());
		if (result != 0)
			return result;
		else
			return Messages.compareCollated(displayName, o.displayName);
	}

	/**
	 * The cast throws ClassCastException for anything that is not a PageDescriptor.
	 */
	@Override
	public int compareTo(@NotNull Object o) {
		return compareByScopeAndName((PageDescriptor)o);
	}
}
