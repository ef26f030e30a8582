/*
 * Lazily creates the identity source on the first request and returns the cached one afterwards;
 * subclasses swap the source by overriding createIdentitySource.
 */
package SourceFile;

public class IdentitySourceHolder {
    private IdentitySource identitySource;

    public final IdentitySource getIdentitySource() {
        if (identitySource == null) {
            identitySource = createIdentitySource();
        }
        return identitySource;
    }

    protected IdentitySource createIdentitySource() {
        return new MoodleIdentitySource(this);
    }

}
