/*
 * URL template with auth and token segments and no language prefix.
 */
package SourceFile;

public class AuthTokenUrlTemplate extends NoLanguageUrlTemplate {
    public AuthTokenUrlTemplate(String baseUrl) {
        super(baseUrl, RequestParams.authParam, RequestParams.tokenKey);
    }
}
