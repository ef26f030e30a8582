/*
 * Tallies responses per type; the constructor seeds four types with zero so each add method can
 * raise its count by one.
 */
package SourceFile;

import java.util.HashMap;

public class CounterMap extends HashMap<ResponseCountType, Integer> {

	public CounterMap() {
		put(ResponseCountType.ONLINE, 0);
		put(ResponseCountType.PAPER, 0);
		put(ResponseCountType.PENDING, 0);
		put(ResponseCountType.EXTERN, 0);
	}

	private void increment(ResponseCountType type) {
		// Depends on that zero seeding: if a type is missing from the map, get returns null and
		// the unboxing throws.
		put(type, get(type) + 1);
	}

	public void addPaper() {
		increment(ResponseCountType.PAPER);
	}

	public void addExtern() {
		increment(ResponseCountType.EXTERN);
	}

	public void addOnline() {
		increment(ResponseCountType.ONLINE);
	}

	public void addPending() {
		increment(ResponseCountType.PENDING);
	}

}
