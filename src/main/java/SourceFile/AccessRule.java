/*
 * Parses an access configuration once into a list of network/mask pairs held as longs, which
 * AccessRuleMatcher then tests addresses against using parseAddress. Each comma-separated entry is
 * split at '/'. Without a slash it is read as a wildcard address. With one, the part after the
 * slash is read as a dotted mask if it contains a dot and as a prefix length otherwise. Entries
 * that fail to parse are dropped without notice, so a configuration with no valid entry yields an
 * empty list that matches nothing.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An access restriction by IP network: a comma-separated list of IPv4 ranges, each written as an
 * address with wildcards ("192.168.*.*"), an address with a netmask ("192.168.0.0/255.255.0.0") or
 * an address with a prefix length ("192.168.0.0/16"). An entry that is none of these grants no
 * access. The keywords ALL and NONE are handled by the callers.
 */
public class AccessRule {

    /** The allowed networks, each as network address and netmask. */
    private final List<long[]> ranges = new ArrayList<>();

    public AccessRule(String configuration) {
        // An empty configuration splits into one empty entry, which fails to parse and adds
        // nothing.
        for (String entry : configuration.split(",")) {
            long[] range = parseRange(entry.trim());
            if (range != null) {
                ranges.add(range);
            }
        }
    }

    /**
     * @return the allowed networks, each as network address and netmask
     */
    List<long[]> getRanges() {
        return Collections.unmodifiableList(ranges);
    }

    private static long[] parseRange(String entry) {
        int slash = entry.indexOf('/');
        if (slash < 0) {
            return parseWildcardAddress(entry);
        }
        Long address = parseAddress(entry.substring(0, slash).trim());
        String maskText = entry.substring(slash + 1).trim();
        Long mask = maskText.contains(".") ? parseAddress(maskText) : parsePrefixMask(maskText);
        if (address == null || mask == null) {
            return null;
        }
        return new long[] {address & mask, mask};
    }

    /**
     * An address whose octets may be "*", which allows any value there.
     */
    private static long[] parseWildcardAddress(String entry) {
        // The limit -1 keeps trailing empty parts, so a trailing dot gives an empty fourth octet
        // that fails to parse.
        String[] octets = entry.split("\\.", -1);
        if (octets.length != 4) {
            return null;
        }
        long address = 0;
        long mask = 0;
        for (String octet : octets) {
            address <<= 8;
            mask <<= 8;
            if (!"*".equals(octet.trim())) {
                Integer value = parseOctet(octet.trim());
                if (value == null) {
                    return null;
                }
                address |= value;
                mask |= 0xFF;
            }
        }
        return new long[] {address, mask};
    }

    private static Long parsePrefixMask(String text) {
        int length;
        try {
            length = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return null;
        }
        if (length < 0 || length > 32) {
            return null;
        }
        // The shift is done in a long and cut to 32 bits: length 24 gives 0xFFFFFF00, length 32
        // gives all ones, and length 0 gives 0, which matches every address.
        return (0xFFFFFFFFL << (32 - length)) & 0xFFFFFFFFL;
    }

    /**
     * @return the IPv4 address written as four decimal octets, or null if the text is none
     */
    static Long parseAddress(String text) {
        String[] octets = text.split("\\.", -1);
        if (octets.length != 4) {
            return null;
        }
        long address = 0;
        for (String octet : octets) {
            Integer value = parseOctet(octet.trim());
            if (value == null) {
                return null;
            }
            address = (address << 8) | value;
        }
        return address;
    }

    private static Integer parseOctet(String text) {
        // Only one to three digits are accepted, which also rules out signs and blanks; the value
        // must then be at most 255.
        if (text.isEmpty() || text.length() > 3 || !text.chars().allMatch(Character::isDigit)) {
            return null;
        }
        int value = Integer.parseInt(text);
        return value <= 255 ? value : null;
    }
}
