/*
 * Lists the notices an OQF import can report, each tied to a message-resource key, and formats
 * them with arguments through Messages.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

public enum OqfImportMessage {
    DUAL_SCALE_IMPORTED_AS_TWO_SCALED_QUESTIONS("oqfimporter.msg.dualscale"),
    DATE_QUESTION_NOT_IMPORTED("oqfimporter.msg.datequestion"),
    WILDCARD_QUESTION_NOT_IMPORTED("oqfimporter.msg.wildcard"),
    POLARITY_PROFILE_NOT_IMPORTED("oqfimporter.msg.polarityprofile"),
    RANKING_QUESTION_NOT_IMPORTED("oqfimporter.msg.rankingquestion"),
    INDIKATOREN_NOT_IMPORTED("oqfimporter.msg.indi.notimported"),
    INDIKATOREN_NEED_CHECK("oqfimporter.msg.indi.needcheck"),
    CATEGORY_QUESTION_NOT_IMPORTED("oqfimporter.msg.category.question"),
    BLOCK_VALIDATION_NOT_IMPORTED("oqfimporter.msg.blockvalidation"),
    FILTER_FORMULA_NOT_IMPORTED("oqfimporter.msg.filterformula.ignored"),
    FILTER_FORMULA_NOT_SUPPORTED("oqfimporter.msg.filterformula.nosupport"),
    OTHER_ANSWERS_NOT_IMPORTED("oqfimporter.msg.otheranswers"),
    REFUSE_ANSWERS_NOT_IMPORTED("oqfimporter.msg.refuseanswers"),
    UNARY_NUMBER_QUESTION_CONVERTED("oqfimporter.msg.numberquestion.unary"),
    BARCODE_QUESTION_NOT_IMPORTED("oqfimporter.msg.barcode"),
    UNARY_NUMBER_IGNORED("oqfimporter.msg.unary"),
    BLOCK_COLUMNS_PAPER_NOT_IMPORTED("oqfimporter.msg.morecolumn"),
    HTML_MODE_IGNORED("oqfimporter.msg.htmlmode.ignored"),
    IMAGES_SCALED_DOWN("oqfimporter.msg.images.scaled.down");


    @NonNls
    private String messageKey;

    OqfImportMessage(@NonNls String messageKey) {
        this.messageKey = messageKey;
    }

    public String format(Object... args) {
        // Passes the arguments to Messages so that placeholders in the resource text are filled.
        return Messages.getString(messageKey, args);
    }
}
