/*
 * Stand-in for the jargs command line parser (com.sanityinc.jargs), which no package registry
 * serves. Only the members that the project calls: short (-x) and long (--name) options, string
 * values as "--name value", "--name=value" or "-x value", boolean flags, and the remaining
 * non-option arguments; "--" ends the options.
 */
package com.sanityinc.jargs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CmdLineParser {

    /** An option with an optional one-letter form and a long form. */
    public abstract static class Option<T> {
        private final String shortForm;
        private final String longForm;
        private final boolean wantsValue;

        protected Option(final String shortForm, final String longForm, final boolean wantsValue) {
            if (longForm == null) {
                throw new IllegalArgumentException("an option needs a long form");
            }
            this.shortForm = shortForm;
            this.longForm = longForm;
            this.wantsValue = wantsValue;
        }

        /** The one-letter form without its dash, or null. */
        public String shortForm() {
            return shortForm;
        }

        /** The long form without its dashes. */
        public String longForm() {
            return longForm;
        }

        public boolean wantsValue() {
            return wantsValue;
        }

        /** Turns the text given on the command line into the option's value. */
        protected abstract T parseValue(String arg) throws IllegalOptionValueException;

        public static class BooleanOption extends Option<Boolean> {
            public BooleanOption(final char shortForm, final String longForm) {
                super(String.valueOf(shortForm), longForm, false);
            }

            public BooleanOption(final String longForm) {
                super(null, longForm, false);
            }

            @Override
            protected Boolean parseValue(final String arg) {
                return Boolean.TRUE;
            }
        }

        public static class StringOption extends Option<String> {
            public StringOption(final char shortForm, final String longForm) {
                super(String.valueOf(shortForm), longForm, true);
            }

            public StringOption(final String longForm) {
                super(null, longForm, true);
            }

            @Override
            protected String parseValue(final String arg) {
                return arg;
            }
        }
    }

    /** Thrown by {@link #parse(String[])} for an argument list that does not fit the options. */
    public abstract static class OptionException extends Exception {
        OptionException(final String msg) {
            super(msg);
        }
    }

    public static class UnknownOptionException extends OptionException {
        UnknownOptionException(final String optionName) {
            super("Unknown option '" + optionName + "'");
        }
    }

    public static class IllegalOptionValueException extends OptionException {
        IllegalOptionValueException(final Option<?> opt, final String value) {
            super("Illegal value '" + value + "' for option --" + opt.longForm());
        }
    }

    public static class MissingValueException extends OptionException {
        MissingValueException(final Option<?> opt) {
            super("Option --" + opt.longForm() + " needs a value");
        }
    }

    private final Map<String, Option<?>> options = new HashMap<>();
    private final Map<Option<?>, Object> values = new HashMap<>();
    private String[] remainingArgs = new String[0];

    public <T> Option<T> addOption(final Option<T> opt) {
        if (opt.shortForm() != null) {
            options.put("-" + opt.shortForm(), opt);
        }
        options.put("--" + opt.longForm(), opt);
        return opt;
    }

    public Option<String> addStringOption(final char shortForm, final String longForm) {
        return addOption(new Option.StringOption(shortForm, longForm));
    }

    public Option<Boolean> addBooleanOption(final char shortForm, final String longForm) {
        return addOption(new Option.BooleanOption(shortForm, longForm));
    }

    public Option<Boolean> addBooleanOption(final String longForm) {
        return addOption(new Option.BooleanOption(longForm));
    }

    /** The value that the last parse gave the option, or null where it was not given. */
    @SuppressWarnings("unchecked")
    public <T> T getOptionValue(final Option<T> opt) {
        return (T) values.get(opt);
    }

    public String[] getRemainingArgs() {
        return remainingArgs.clone();
    }

    public void parse(final String[] argv) throws OptionException {
        values.clear();
        final List<String> rest = new ArrayList<>();
        int i = 0;
        while (i < argv.length) {
            final String arg = argv[i++];
            if (arg.equals("--")) {
                break;
            }
            if (!arg.startsWith("-") || arg.equals("-")) {
                rest.add(arg);
                continue;
            }
            String name = arg;
            String value = null;
            final int eq = arg.indexOf('=');
            if (arg.startsWith("--") && eq > 0) {
                name = arg.substring(0, eq);
                value = arg.substring(eq + 1);
            }
            // A short argument such as "-ab" is looked up whole here and so gives
            // UnknownOptionException, whereas jargs splits it into the flags -a and -b.
            final Option<?> opt = options.get(name);
            if (opt == null) {
                throw new UnknownOptionException(name);
            }
            if (opt.wantsValue()) {
                if (value == null) {
                    if (i >= argv.length) {
                        throw new MissingValueException(opt);
                    }
                    value = argv[i++];
                }
            } else if (value != null) {
                throw new IllegalOptionValueException(opt, value);
            }
            // A repeated option keeps only its last value here, whereas jargs collects every value
            // and returns them from getOptionValues.
            values.put(opt, opt.parseValue(value));
        }
        while (i < argv.length) {
            rest.add(argv[i++]);
        }
        remainingArgs = rest.toArray(new String[0]);
    }
}
