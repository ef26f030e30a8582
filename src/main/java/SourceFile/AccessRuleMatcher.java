/*
 * Static check that parses the visitor's address with AccessRule's own parser and compares it with
 * each stored network and mask.
 */
package SourceFile;

/**
 * Checks a visitor's IP address against an {@link AccessRule}.
 */
public final class AccessRuleMatcher {

    private AccessRuleMatcher() {
    }

    /**
     * @return whether the IPv4 address lies in one of the networks of the rule; an address that is
     *         not written as four decimal octets matches none
     */
    public static boolean matches(AccessRule rule, String address) {
        Long ip = AccessRule.parseAddress(address.trim());
        if (ip == null) {
            return false;
        }
        for (long[] range : rule.getRanges()) {
            if ((ip & range[1]) == range[0]) {
                return true;
            }
        }
        return false;
    }
}
