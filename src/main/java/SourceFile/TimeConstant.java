/*
 * Named millisecond values for time expressions. JETZT is read from the clock on each putAllInto
 * call, and the others are fixed spans; for example, TAG is 86400000.
 */
package SourceFile;

import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.function.Supplier;

enum TimeConstant {
	JETZT( () -> Instant.now().toEpochMilli()),
	STUNDE( () -> Duration.ofHours(1).toMillis()),
	TAG( () -> Duration.ofDays(1).toMillis()),
	WOCHE( () -> Duration.ofDays(7).toMillis())
	;

	private final Supplier<Long> valueSupplier;

	TimeConstant(Supplier<Long> valueSupplier) {
		this.valueSupplier = valueSupplier;
	}

	static void putAllInto(Map<Object, Object> map) {
		for (TimeConstant constant : values()) {
			map.put(constant.name(), constant.valueSupplier.get());
		}
	}
}
