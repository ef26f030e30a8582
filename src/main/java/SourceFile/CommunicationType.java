/*
 * Holds a communication type as a pair of id and display name, built from an OData result row or
 * from a stored "id:name" key. toKey turns the pair into that key, and the String constructor
 * parses it back. Equality and hashing use only the id, while sorting uses only the name, compared
 * loosely.
 */
package SourceFile;

import java.util.Map;

import org.apache.olingo.client.api.domain.ClientProperty;
import org.jetbrains.annotations.NotNull;

public class CommunicationType implements Comparable<CommunicationType> {
    /**
     * Built-in type added to every loaded set by CommunicationTypeLoadTask.prepareData, so the
     * account is always offered even if the server does not list it.
     */
    public static final CommunicationType ACCOUNT = new CommunicationType("account", "CampusNet-Account");
    @NotNull
    public final String typeId;
    @NotNull
    public final String typeName;

	/**
	 * Both properties must be present and primitive, or ODataHelper.getPrimitiveValue throws
	 * IllegalArgumentException.
	 */
	public CommunicationType(Map<String, ClientProperty> data) {
        typeId = ODataHelper.getPrimitiveValue("CommunicationTypeId", data);
        typeName = ODataHelper.getPrimitiveValue("CommunicationTypeName", data);
    }

	private CommunicationType(@NotNull String typeId, @NotNull String typeName) {
		this.typeId = typeId;
		this.typeName = typeName;
	}

	public CommunicationType(String fromKey) {
		// The limit of 2 keeps any further colons in the name, e.g. "mail:E-Mail: privat" gives id
		// "mail" and name "E-Mail: privat"; a key without a colon gets the name "Unbekannt".
		final String[] split = fromKey.split(":", 2);
		typeId = split[0];
		typeName = split.length>1 ? split[1] : "Unbekannt";
    }

    @Override
    public String toString() {
        return typeName;
    }

    /**
     * Two types with different ids but loosely equal names compare as 0, so a sorted set would
     * hold only one of them.
     */
    public int compareByName(@NotNull CommunicationType other) {
	    return Messages.compareLoosely(typeName, other.typeName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        CommunicationType period = (CommunicationType) o;
        return typeId.equals(period.typeId);
    }

    @Override
    public int hashCode() {
        return typeId.hashCode();
    }

	/**
	 * Reversible through the String constructor as long as the id itself holds no colon.
	 */
	public String toKey() {
		return typeId + ":" + typeName;
	}

	/**
	 * Same as {@link #toKey()}: the form in which the type is stored in the settings.
	 */
	public String toSettingString() {
		return toKey();
	}

	@Override
	public int compareTo(@NotNull CommunicationType o) {
		return compareByName(o);
	}
}
