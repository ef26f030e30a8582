package SourceFile;

/**
 * The help text of a setting or button, written for the given evaluation; settings and usage
 * buttons take it as their {@link UsageProvider}.
 */
@FunctionalInterface
public interface HelpTextProvider extends UsageProvider {
}
