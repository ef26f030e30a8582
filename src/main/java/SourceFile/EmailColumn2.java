package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Generic column for entities with an email / email address.
 *
 * @param <S> the type of the import data.
 * @param <R> the type of the entity to new.
 */
public abstract class EmailColumn2<S, R> extends ImportColumn<S, R> {

    @Override
    public String getTitle() {
        return "E-Mail";
    }

    @Override
    protected final List<String> getAliases() {
        // "E-Mail" and related spellings are accepted as header names. The method is final, so
        // subclasses cannot change the aliases.
        return List.of(getTitle(), "email", "E-Mail-Adresse", "Mail");
    }

    @Override
    public final String validate(String value, R curEntity, List<R> values) {
        String emailError = checkEmail(value);
        if (emailError != null) {
            return emailError;
        }

        // Any failure from validateValue must be signalled by the subclass itself, because this
        // method returns null after it.
        validateValue(value, curEntity);
        return null;

    }

    protected abstract void validateValue(String value, R curEntity);

    @Nullable
    protected final String checkEmail(String value) {
        // Blank or null values pass, which matches isRequired() being false.
        if (value == null || value.isBlank()) {
            return null;
        }
        if (Stuff.isValidEmail(value)) {
            return null;
        }
        return '\"' + value + "\" ist keine gültige E-Mail-Adresse";
    }

    @Override
    public boolean isRequired() {
        return false;
    }
}
