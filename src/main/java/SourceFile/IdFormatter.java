package SourceFile;

/**
 * Formats an object as its key; anything without a key, including non-entities, becomes "0".
 */
class IdFormatter implements Formatter {
	@Override
	public String format(Object object) {
		Object id = null;

		if (object instanceof AbstractReloadable) {
			id = ((AbstractReloadable) object).getKey();
		}

		// this may happen, because the Key can be null
		if (id == null) {
			id = 0;
		}

		return id.toString();
	}
}
