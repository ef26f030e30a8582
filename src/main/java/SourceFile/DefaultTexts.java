/*
 * Supplies HTML for online survey pages. Each page comes either from a custom layout stored in
 * OnlineSettings for the evaluation or, when that page is not available, from a built-in fallback
 * body made of message texts. renderPageContent is the main path: unless raw content is asked for,
 * it checks isPageAvailable, then picks the layout getter for the page name. The language it
 * passes on is the requested one only when that page's language flag is set; otherwise it is the
 * canonical language. Unknown page names yield an empty string on every path. pageTemplate is a
 * complete page frame filled in when the class loads.
 */
package SourceFile;

import de.talvano.common.Language;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class DefaultTexts {
    /**
     * Filled once when the class loads. It has nine %s slots: three in the heading, one in the
     * main box and five in the footer list. They take, in order, the message values for the keys
     * listed below.
     */
    public static final String pageTemplate = """
<div class="box-heading content-width" role="banner">
    <div class="heading-left">%s</div>
    <div class="heading-right">
        %s
        %s
    </div>
</div>
<div class="box-content content-width" role="main">
    %s
</div>
<div role="contentinfo">
    <ul class="box-footing content-width">%s%s%s%s%s</ul>
</div>
""".formatted(
            Messages.getDdValueFormatted("logoimage", true),
            Messages.getDdValueFormatted("onlinetitle", true),
            Messages.getDdValueFormatted("languagebox", true),
            Messages.getDdValueFormatted("customhtmlcontent", true),
            Messages.getDdValueFormatted("footprint", true),
            Messages.getDdValueFormatted("legalnotice", true),
            Messages.getDdValueFormatted("privacypolicy", true),
            Messages.getDdValueFormatted("accessibility", true),
            Messages.getDdValueFormatted("aboutqp", true)
    );

    /**
     * Simple settings turn off every custom page. Otherwise each of the four named pages is
     * available unless its simple-layout flag is set. The immediate result page is always
     * available, and any other name never is.
     */
    public static boolean isPageAvailable(String pageName, Evaluation evaluation) {
        if (OnlineSettings.isSimpleSettingsUsed(evaluation)) {
            return false;
        }
        return switch (pageName) {
            case "QuestorLogin" -> !OnlineSettings.isSimpleLayoutQuestorLogin(evaluation);
            case "ErrorPage" -> !OnlineSettings.isSimpleLayoutErrorPage(evaluation);
            case "QuestorConfirm" -> !OnlineSettings.isSimpleLayoutQuestorConfirm(evaluation);
            case "QuestionnaireSummary" -> !OnlineSettings.isSimpleLayoutQuestorSummary(evaluation);
            case "ImmediateResultPage" -> true;
            default -> false;
        };
    }

    public static String renderPage(String pageName, Evaluation evaluation, Language language) {
        return renderPageContent(pageName, evaluation, false, language);
    }

    public static String renderPageContent(@NonNls String pageName, Evaluation evaluation, boolean isRaw, Language language) {
        // isRaw skips the availability check, so raw layouts are returned even for pages that
        // would otherwise fall back.
        if (isRaw || isPageAvailable(pageName, evaluation)) {
            return switch (pageName) {
                case "QuestorLogin" -> {
                    // The raw getter always uses the requested language. For example, with the
                    // login language flag off, a request in any language still reads the layout
                    // for Language.CANONICAL_LANGUAGE.
                    var pageContent = isRaw ? OnlineSettings.getRawCustomLoginLayout(evaluation, language)
                            : OnlineSettings.getCustomLoginLayout(evaluation,
                            OnlineSettings.isComplexUseLoginHtmlLanguage(evaluation)
                                    ? language
                                    : Language.CANONICAL_LANGUAGE
                    );
                    yield pageContent;
                }
                case "ErrorPage" -> {
                    var pageContent = isRaw ? OnlineSettings.getRawErrorPageLayout(evaluation, language)
                            : OnlineSettings.getErrorPageLayout(evaluation,
                            OnlineSettings.isComplexUseErrorHtmlLanguage(evaluation)
                                    ? language
                                    : Language.CANONICAL_LANGUAGE
                    );
                    yield pageContent;
                }
                case "QuestorConfirm" -> {
                    var pageContent = isRaw ? OnlineSettings.getRawConfirmLayout(evaluation, language)
                            : OnlineSettings.getConfirmLayout(evaluation,
                            OnlineSettings.isComplexUseConfirmHtmlLanguage(evaluation)
                                    ? language
                                    : Language.CANONICAL_LANGUAGE
                    );
                    yield pageContent;
                }
                case "QuestionnaireSummary" -> {
                    var pageContent = isRaw ? OnlineSettings.getRawSummaryLayout(evaluation, language)
                            : OnlineSettings.getSummaryLayout(evaluation,
                            OnlineSettings.isComplexUseSummaryHtmlLanguage(evaluation)
                                    ? language
                                    : Language.CANONICAL_LANGUAGE
                    );
                    yield pageContent;
                }
                case "ImmediateResultPage" -> {
                    var pageContent = isRaw ? OnlineSettings.getRawImmediateResultLayout(evaluation, language)
                            : OnlineSettings.getImmediateResultLayout(evaluation,
                            OnlineSettings.isSimpleLayoutUseIrLanguage(evaluation)
                                    ? language
                                    : Language.CANONICAL_LANGUAGE
                    );
                    yield pageContent;
                }
                default -> "";
            };
        } else {
            // Under simple settings the error page gets only the short error paragraph. Other
            // pages in that case, and every page whose custom layout is off, go to
            // getFallbackPage.
            if (pageName.equals("ErrorPage") && OnlineSettings.isSimpleSettingsUsed(evaluation)) {
                return getErrorBlock();
            }
            return getFallbackPage(pageName, evaluation, language);
        }
    }

    /**
     * Maps each page name to its built-in body. Only the error body depends on the evaluation and
     * language, which it reads directly from OnlineSettings.
     */
    public static String getFallbackPage(String pageName, Evaluation evaluation, Language language) {
        return switch (pageName) {
            case "QuestorLogin" -> getLoginPageBody();
            case "ErrorPage" -> getErrorPageBody(evaluation, language);
            case "QuestorConfirm" -> getConfirmBody();
            case "QuestionnaireSummary" -> getSummaryBody();
            case "ImmediateResultPage" -> getImmediateResultBody();
            default -> "";
        };
    }

    @NonNls
    @NotNull
    public static String getLoginPageBody() {
        final String welcomeMessage = Messages.getDdValueFormatted("welcomeMessage", true);
        // The input id and the label's for attribute are both password, so the label is bound to
        // the field. The submit text fills both the button's title and its caption.
        return String.format("""
                <div class="text-block">
                %s
                <div class="qp_login_form">
                <label id="label" for="%s">%s</label>
                <input type="text" id="%s" class="qp_password_field" value=""/>
                <button type="submit" class="ui-button ui-corner-all" title="%s">%s</button>
                </div>
                </div>
                """, welcomeMessage,
                "password",
                Messages.getDdValueFormatted("logintoken", true),
                "password",
                Messages.getDdValueFormatted("loginsubmit", true),
                Messages.getDdValueFormatted("loginsubmit", true)
        );
    }

    public static String getErrorPageBody(Evaluation evaluation, Language language) {
        return OnlineSettings.getErrorPageLayoutDirect(evaluation, language);
    }

    @NonNls
    @NotNull
    public static String getErrorBlock() {
        // Single paragraph, styled as an error, holding the error message text.
        return String.format("""
                <p class="ui-state-error padding">%s</p>
                """, Messages.getDdValueFormatted("error", true));
    }

    @NonNls
    @NotNull
    private static String getConfirmBody() {
        return String.format("""
                        <div class="text-block">%s</div>""",
                Messages.getDdValueFormatted("thankYouMessage", true)
        );
    }

    @NotNull
    public static String getSummaryBody() {
        return """
                <div class="text-block">
                %s
                </div>
                """.formatted(Messages.getDdValueFormatted("summaryMessage", true));
    }

    @NotNull
    public static String getImmediateResultBody() {
        return """
                <div class="text-block">
                %s
                </div>
                """.formatted(Messages.getDdValueFormatted("immediateResultMessage", true));
    }

    @NotNull
    public static String getFinishBody() {
        // Joins the finish and more-surveys texts with a newline, with no HTML wrapper, unlike the
        // other bodies.
        return Messages.getDdValueFormatted("finish", true)
                + "\n"
                + Messages.getDdValueFormatted("moresurveys", true);
    }
}
