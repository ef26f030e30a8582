package SourceFile;

import java.util.Vector;

/**
 * Registrierungssystem für Klassen, die einen Cache anbieten, der gemeinsam zurückgesetzt werden kann.
 */
public class ClearableRegistry {
	private static Vector<Clearable> registry = new Vector<>();

	public static void register(Clearable clearable) {
		// Only the current last entry is checked, so a single keepOnReset entry stays last.
		if (!registry.isEmpty() && registry.lastElement().keepOnReset()) {
			registry.add(registry.size() - 1, clearable); // vor dem letzten Eintrag einfügen, damit dieser am Ende bleibt
		} else {
			registry.add(clearable);
		}
	}
	
	public static void clearAll() {
		// Iterates in registration order.
		for (Clearable clr : registry) {
			clr.clear();
		}
	}
}
