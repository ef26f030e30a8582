package SourceFile;

/**
 * The help text shown beside a header or text setting, written for the given evaluation; it is
 * handed on as the setting's {@link UsageProvider}.
 */
@FunctionalInterface
public interface HeaderFormatter extends UsageProvider {
}
