/*
 * Maps account access types to string keys, labels and password hash algorithms. The built-in
 * types are shared constants; fromKey resolves a stored key to one of them and otherwise asks the
 * extensions registry.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import org.jetbrains.annotations.NonNls;

public interface AccessType
{
	/**
	 * Compares keys rather than identity, so any instance whose key is "results" counts.
	 */
	static boolean isResults(PortalAccount p) {
		return p != null && p.getAccountType() != null &&
				p.getAccountType().getKey().equals(RESULTS.getKey());
	}

	AccessType RESULTS = new ResultsAccessType();
	AccessType API_V2 = new ApiV2AccessType();
	AccessType API_V3 = new ApiV3AccessType();

	static boolean isApi(PortalAccount p) {
		if (p == null) {
			return false;
		}
		if (p.getAccountType() == null) {
			return false;
		}
		String key = p.getAccountType().getKey();
		return key.equals(API_V3.getKey()) || key.equals(API_V2.getKey());
	}

	static AccessType fromKey(String key) {
		if (RESULTS.getKey().equals(key)) {
			return RESULTS;
		}
		if (API_V3.getKey().equals(key)) {
			return API_V3;
		}
		if (API_V2.getKey().equals(key)) {
			return API_V2;
		}

		// Keys other than the three built-in ones are handed on to the extensions registry.
		return Initializer.getExtensions().getAccessType(key);
	}

	@NonNls
	String getKey();
	String getLabel();

	default HashAlgorithm getHashAlgorithm() {
		return HashAlgorithm.BCRYPT;
	}
}
