package SourceFile;

import org.jetbrains.annotations.NotNull;

/**
 * Reads placement settings under one key; INLINE is returned only while the yes/no setting is on.
 */
public class PlacementPolicyImpl implements PlacementPolicy {
	@NotNull
	private final TextStore key;

	@NotNull
	private final YesNoSetting2 lookup;
	@NotNull
	private final EnumSetting2<PlacementMode> beforeMap;

	@NotNull
	private final EnumSetting2<PlacementMode> afterMap;

	public PlacementPolicyImpl(@NotNull TextStore key, @NotNull YesNoSetting2 lookup, @NotNull EnumSetting2<PlacementMode> beforeMap, @NotNull EnumSetting2<PlacementMode> afterMap) {
		this.key = key;
		this.lookup = lookup;
		this.beforeMap = beforeMap;
		this.afterMap = afterMap;
	}

	@Override
	public boolean isEnabled() {
		return lookup.getBoolean(key);
	}

	@Override
	@NotNull
	public PlacementMode getBefore() {
		PlacementMode mode = beforeMap.getEnum(key);

		// Applied on every read, so turning the setting on brings back the stored INLINE with no
		// rewrite.
		if (!isEnabled() && mode == PlacementMode.INLINE) {
			// INLINE only applies when enabled, otherwise fall back to AFTER
			mode = PlacementMode.AFTER;
		}

		return mode;
	}

	@Override
	@NotNull
	public PlacementMode getAfter() {
		PlacementMode mode = afterMap.getEnum(key);

		if (!isEnabled() && mode == PlacementMode.INLINE) {
			// INLINE only applies when enabled, otherwise fall back to AFTER
			mode = PlacementMode.AFTER;
		}

		return mode;
	}
}
