package SourceFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Two-level hierarchy in which a subtype names its root through parent. Roots are the constants
 * with a null parent. dbid is the value stored in settings and looked up by fromDbId.
 */
public enum ParticipantType implements Identifiable {

	ANONYMOUS_SUPERTYPE("anonymous_s",
			Messages.getString("participanttype.anonymous.short"),
			Messages.getString("participanttype.anonymous.long"), null),

	ANONYMOUS_NOGROUPS("anonymous",
			Messages.getString("participanttype.anonymousnogroups.short"),
			Messages.getString("participanttype.anonymousnogroups.long"),
			ANONYMOUS_SUPERTYPE),

	ANONYMOUS_GROUPS("anonymousgroup",
			Messages.getString("participanttype.anonymousgroups.short"),
			Messages.getString("participanttype.anonymousgroups.long"),
			ANONYMOUS_SUPERTYPE),

	PSEUDONYMOUS("pseudonymous",
			Messages.getString("participanttype.pseudonymous.short"),
			Messages.getString("participanttype.pseudonymous.long"), null),

	KNOWN_SUPERTYPE("known_s",
			Messages.getString("participanttype.known.short"),
			Messages.getString("participanttype.known.long"), null),

	KNOWN_W_MAPPING("known",
			Messages.getString("participanttype.knownwmapping.short"),
			Messages.getString("participanttype.knownwmapping.long"),
			KNOWN_SUPERTYPE),

	KNOWN_NO_MAPPING("knownnomapping",
			Messages.getString("participanttype.knownnomapping.short"),
			Messages.getString("participanttype.knownnomapping.long"),
			KNOWN_SUPERTYPE),

	KNOWN_INVISIBLE_MAPPING("knownnovisiblemapping",
			Messages.getString("participanttype.knowninvisiblemapping.short"),
			Messages.getString("participanttype.knowninvisiblemapping.long"),
			KNOWN_SUPERTYPE);

	/**
	 * Computed lazily under the class lock and shared across callers; the returned arrays are the
	 * cached instances themselves.
	 */
	private static ParticipantType [] _root_participant_types = null, _available_participant_types = null;
	private static HashMap<ParticipantType, ParticipantType []> _child_participant_types = null;

	public static final Formatter FORMATTER = new ParticipantTypeFormatter();

	@NotNull
	@Override
	public String getDbId() {
		return dbid;
	}

	@NotNull
	@Override
	public String getDisplayName() {
		return getDisplayText();
	}

	public String getDisplayText() {
		return displayText;
	}

	public String getHierarchyLabel() {
		if(parent == null) {
			return displayText;
		}
		// Example: a known subtype shows as the known root's short text, then ", ", then its own
		// text.
		return parent.getDisplayText() + ", " + displayText;
	}

	public String getLongDescription() {
		return longDescription;
	}

	@Override
	public String toString() {
		return displayText;
	}

	public static ParticipantType fromDbId(String theid) {
		for(ParticipantType mode : values()) {
			if(mode.dbid.equals(theid)) {
				return mode;
			}
		}
		// An unknown or null id yields null rather than an exception.
		return null;
	}

	public ParticipantType getBaseType() {
		// A root type is its own base type.
		if(parent == null) return this;
		return parent;
	}

	public boolean isGroupable() {
		return this == PSEUDONYMOUS || this == ANONYMOUS_GROUPS;
	}

	public boolean isAnonymousSubtype() {
		return parent == ANONYMOUS_SUPERTYPE;
	}

	/**
	 * True for the anonymous root and its subtypes.
	 */
	public boolean isAnonymous() {
		return getBaseType() == ANONYMOUS_SUPERTYPE;
	}

	/**
	 * True when the answers are mapped to the single participant who gave them, i.e. mapped and
	 * not anonymous (anonymous groups map answers only to a group).
	 */
	public boolean isUniqueKeyed() {
		return isMapped() && !isAnonymous();
	}

	public boolean isKnownSubtype() {
		return parent == KNOWN_SUPERTYPE;
	}

	public boolean isMapped() {
		return this == KNOWN_W_MAPPING || this == KNOWN_INVISIBLE_MAPPING
				|| this == PSEUDONYMOUS || this == ANONYMOUS_GROUPS;
	}

	public boolean supportsGroups() {
		return this != ANONYMOUS_NOGROUPS;
	}

	public static synchronized ParticipantType [] getRootTypes() {
		if(_root_participant_types == null) {
			List<ParticipantType> allowed = new ArrayList<ParticipantType>();
			for(ParticipantType value : ParticipantType.values()) {
				if(value.parent == null) allowed.add(value);
			}
			_root_participant_types = allowed.toArray(new ParticipantType[allowed.size()]);
		}
		return _root_participant_types;
	}

	/**
	 * Offers every subtype plus any root without children. With the current constants that is all
	 * subtypes and PSEUDONYMOUS.
	 */
	public static synchronized ParticipantType [] getSelectableTypes() {
		if(_available_participant_types == null) {
			List<ParticipantType> allowed = new ArrayList<ParticipantType>();
			for(ParticipantType value : ParticipantType.values()) {
				if(value.hasParent() || value.getChildTypes().length == 0) {
					allowed.add(value);
				}
			}
			_available_participant_types = allowed.toArray(new ParticipantType[allowed.size()]);
		}
		return _available_participant_types;
	}

	public ParticipantType [] getChildTypes() {
		return childrenOf(this);
	}

	private static synchronized ParticipantType [] childrenOf(ParticipantType parent) {
		// Only root types get entries, so for a subtype the lookup returns null instead of an
		// empty array.
		if(_child_participant_types == null) {
			HashMap<ParticipantType, List<ParticipantType>> help = new HashMap<ParticipantType, List<ParticipantType>>();
			for(ParticipantType parentType : getRootTypes()) {
				List<ParticipantType> children = new ArrayList<ParticipantType>();
				help.put(parentType, children);
				for(ParticipantType value : ParticipantType.values()) {
					if(value.parent == parentType) {
						children.add(value);
					}
				}
			}

			_child_participant_types = new HashMap<ParticipantType, ParticipantType []>();
			for(Map.Entry<ParticipantType, List<ParticipantType>> kv : help.entrySet()) {
				List<ParticipantType> children = kv.getValue();
				_child_participant_types.put(kv.getKey(), children.toArray(new ParticipantType[children.size()]));
			}
		}
		return _child_participant_types.get(parent);
	}

	public static ParticipantType getCurrentType() {
		// When the stored id is missing or unknown, the first child of KNOWN_SUPERTYPE in
		// declaration order is used, which is KNOWN_W_MAPPING.
		ParticipantType participantType = fromDbId(ProjectSettings.knownSubtype.getValue(Evaluation.getCurrent()));
		if(participantType == null) {
			participantType = KNOWN_SUPERTYPE.getChildTypes()[0];
		}
		return participantType;
	}

	public boolean hasParent() {
		return parent != null;
	}

	public static void setCurrent(ParticipantType value)	{
		// Passing null stores the empty string, which getCurrentType then maps to the default
		// subtype.
		ProjectSettings.knownSubtype.setValue(Evaluation.getCurrent(), value != null ? value.dbid : "");
	}

	public TokenType2 getTokenType() {
		if(this == ANONYMOUS_GROUPS) {
			return TokenType2.UNIVERSALTOKEN;
		} else {
			return TokenType2.STANDARD;
		}
	}

	//returns true if pseudonymous or known subtype

	public boolean isPseudonymousLike() {
		return this == PSEUDONYMOUS || isKnownSubtype();
	}

	public boolean requiresEmail() {
		// Known subtypes need an email address only while the email field is enabled.
		return this.isKnownSubtype() && ParticipantField.EMAIL_ADDRESS.isEnabled();
	}

	private final @NonNls String dbid;
	private final String displayText;
	private final String longDescription;
	private final ParticipantType parent;

	ParticipantType(@NonNls String dbid, String key, String longDescription, ParticipantType parent) {
		this.dbid = dbid;
		this.displayText = key;
		this.longDescription = longDescription;
		this.parent = parent;
	}

	public boolean isUnmappedType() {
		return isUnmapped();
	}

	public boolean isMappable() {
		return this != ANONYMOUS_NOGROUPS && this != KNOWN_NO_MAPPING;
	}

	public boolean isUnmapped() {
		return this == KNOWN_NO_MAPPING || this == KNOWN_INVISIBLE_MAPPING;
	}

	/**
	 * Whether a survey keeps its participant number as a count of its own: the anonymous types have
	 * no participant per person, while pseudonymous and known participants are counted from their
	 * records.
	 */
	public boolean countsParticipants() {
		return !isPseudonymousLike();
	}

	/**
	 * Same as {@link #countsParticipants()}.
	 */
	public boolean isEnabled() {
		return countsParticipants();
	}

	/**
	 * Same as {@link #countsParticipants()}: the plain participant number is the base of the votes.
	 */
	public boolean isDefault() {
		return countsParticipants();
	}

	/**
	 * Whether each participant has its own token (the qptoken variable), see {@link #isMapped()}.
	 */
	public boolean hasQpToken() {
		return isMapped();
	}

	/**
	 * Same as {@link #isMapped()}: only tokens mapped to participants can be limited.
	 */
	public boolean isLimited() {
		return isMapped();
	}

	/**
	 * Same as {@link #isMapped()}: each imported vote gets a participant and its token.
	 */
	public boolean isParticipantBased() {
		return isMapped();
	}

	/**
	 * Whether the respondents are known persons with names and addresses.
	 */
	public boolean isPersonalized() {
		return isKnownSubtype();
	}

	/**
	 * Known persons get a cover letter with their address beside the questionnaire.
	 */
	public boolean hasCoverLetter() {
		return isKnownSubtype();
	}

	/**
	 * Without known persons no address fields are printed on the questionnaire.
	 */
	public boolean isStrict() {
		return !isKnownSubtype();
	}

	/**
	 * Whether the participant data of known persons may go into an export with their answers.
	 */
	public boolean isParticipantDataEnabled() {
		return isKnownSubtype() && isMapped();
	}

	/**
	 * A minimum number of votes protects anonymity, so it applies to the types whose answers are
	 * not linked to a person.
	 */
	public boolean isSupported() {
		return getBaseType() == ANONYMOUS_SUPERTYPE || this == KNOWN_NO_MAPPING;
	}

	/**
	 * Merging answers by participant needs answers mapped to one person each.
	 */
	public boolean allowsMerge() {
		return this == KNOWN_INVISIBLE_MAPPING || this == KNOWN_W_MAPPING || this == PSEUDONYMOUS;
	}

	/**
	 * Whether questionnaires are made for single participants (pseudonymous or known).
	 */
	public boolean usesParticipants() {
		return isPseudonymousLike();
	}

	/**
	 * Whether questionnaires are made for groups of anonymous participants.
	 */
	public boolean usesGroups() {
		return this == ANONYMOUS_GROUPS;
	}

	/**
	 * The supertypes are not listed in the switch, so calling this on them throws.
	 */
	public boolean isVisible() {
		switch(this) {
			case ANONYMOUS_GROUPS:
			case ANONYMOUS_NOGROUPS:
			case KNOWN_NO_MAPPING:
				return false;
			case PSEUDONYMOUS:
			case KNOWN_W_MAPPING:
			case KNOWN_INVISIBLE_MAPPING:
				return true;
		}
		throw new IllegalStateException("unknown participant type " + this);
	}
}
