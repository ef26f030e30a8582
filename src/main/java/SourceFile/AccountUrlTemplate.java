/*
 * Builds signed account URLs: the account signs the request's JSON, and the account type, login,
 * login-URL path and signature fill the four path segments, with no language prefix.
 */
package SourceFile;

import com.github.openjson.JSONObject;

import de.talvano.common.Language;

import org.apache.commons.lang3.StringUtils;

/**
 * IMPORTANT: the generic UrlTemplate.build* methods won't work for Accounts.
 * Instead, use buildUrl(PortalAccount, Evaluation, JSONObject).
 */
public class AccountUrlTemplate extends NoLanguageUrlTemplate {
    public AccountUrlTemplate(String baseUrl) {
        super(baseUrl, RequestParams.authParam, RequestParams.nameParam, RequestParams.defaultKey, RequestParams.tokenKey);
    }

    @Override
    public String build(Language language, Object... params) {
        // Overriding build also makes the inherited buildUrl(Language, ...) and getUrl throw,
        // because both delegate to build.
        throw new UnsupportedOperationException("use buildApiUrl instead");
    }

    public String buildUrl(final PortalAccount account, Evaluation evaluation, JSONObject request) {
        String token = account.createSignature(request.toString());
        String path = resolveAccountPath(evaluation);

        // Accounts of the root area are GLOBAL_ACCOUNT and all others are PROJECT_ACCOUNT; the
        // type fills the auth segment.
        AccountType type = account.getFaculty().equals(Area2.getRoot()) ? AccountType.GLOBAL_ACCOUNT : AccountType.PROJECT_ACCOUNT;
        return super.build(null, type, account.getLoginWithoutPrefix(), path, token);
    }

    private static String resolveAccountPath(Evaluation eval) {
        // A new password entry is created first only when the evaluation has none.
        String accountUrl = PasswordUtils.getLoginUrl(eval, PasswordUtils.hasNoPassword(eval) ? PasswordUtils.newPasswordEntry(eval) : null);
        // Keeps only the text after the last slash, e.g. a login URL ending in /login/abc yields
        // abc.
        return StringUtils.substringAfterLast(accountUrl, "/");
    }

}
