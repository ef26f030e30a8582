/*
 * Names the password hashing schemes that an access type can select.
 */
package SourceFile;

public enum HashAlgorithm {
	BCRYPT,
	HMAC_MD5,
	HMAC_SHA1
}
