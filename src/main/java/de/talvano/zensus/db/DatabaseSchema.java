/*
 * Creates and upgrades the application's relational schema through static methods. A new database
 * is built by running the bundled creater.sql script one statement at a time. An existing one is
 * brought forward by Migration objects, and each applied migration is recorded as a properties row
 * keyed "dbschema.mig." plus its name under the root area. updateSchema compares those records
 * with the built-in list and the extension migrations, asks every pending migration for a blocking
 * message, then applies and records each in its own commit. needsUpdate, findUnknownMigrations,
 * getSchemaVersion and isMigrationRecorded read the same records.
 */
package de.talvano.zensus.db;

import SourceFile.SwingHelpers;
import SourceFile.Messages;
import SourceFile.WrappedException;
import SourceFile.Database;
import SourceFile.DatabaseException;
import SourceFile.SqlDialect;
import SourceFile.SchemaUpdateDialog;
import SourceFile.AddErrorCountToServerJobs;
import SourceFile.AddNotificationToServerJobs;
import SourceFile.AddAnswerIdToKommentare;
import SourceFile.AddAnswerPermu;
import SourceFile.AddArchivedFridaExams;
import SourceFile.AddArchivedToParticipant;
import SourceFile.BinaryDbParam;
import SourceFile.AddCatalogLock;
import SourceFile.AnswerRangeCatalogRefMigration;
import SourceFile.AnswerRangeForeignKeyMigration;
import SourceFile.CatIdToQuestionBlock;
import SourceFile.ClearanceColumnMigration;
import SourceFile.ParticipantCountryShortMigration;
import SourceFile.DegreeAttTableMigration;
import SourceFile.VatypDisplayNameMigration;
import SourceFile.ServerJobLogDurationMigration;
import SourceFile.MailTemplateTypeMigration;
import SourceFile.SekretariatEmailMigration;
import SourceFile.ShortlinkEvaluationIdMigration;
import SourceFile.AddFridaExam;
import SourceFile.AddFridaLastEditFkMetadata;
import SourceFile.AddScanFileColumns;
import SourceFile.AddFreeColumnsToCategory;
import SourceFile.AddFreeColumnsToVa;
import SourceFile.AddFridaUserAtt;
import SourceFile.AddFridaVariants;
import SourceFile.FachMetadataMigration;
import SourceFile.AddGenericPqs;
import SourceFile.AddHouseAndFaxToParticipants;
import SourceFile.AddIndexes201503;
import SourceFile.AddIndexes201505;
import SourceFile.AddIndexes201608;
import SourceFile.AddIndicatorAvgType;
import SourceFile.AddIndicatorRefValue;
import SourceFile.AddImpexConstraints;
import SourceFile.AddQbattLanguage;
import SourceFile.LangDocs;
import SourceFile.LangDocs2;
import SourceFile.AddLastModifiedColumns;
import SourceFile.AddLayerToBewertung;
import SourceFile.AddLdapUserColumn;
import SourceFile.CreateMailSettings;
import SourceFile.AddNoteToUser;
import SourceFile.LinkPqsToCatalogs;
import SourceFile.AddPasswordDate;
import SourceFile.AddPasswordHistory;
import SourceFile.PrefLangPerson;
import SourceFile.AddPushIdToToken;
import SourceFile.AddQuestTypeBackup;
import SourceFile.AddQuestTypeCustom;
import SourceFile.AddQuestTypePdfForm;
import SourceFile.QuestionIdIndices;
import SourceFile.AddQuestionTypeDate;
import SourceFile.AddQuestionTypeRanking;
import SourceFile.AddQuestionTypeWildcard;
import SourceFile.CreateQuestionBlockPermu;
import SourceFile.AddProcessedIndex;
import SourceFile.AddRefuseWidthToAnswerRange;
import SourceFile.AddRunningServerJobs;
import SourceFile.SalutationPerson;
import SourceFile.CreateServerJobs;
import SourceFile.AddStudipRefreshProp;
import SourceFile.SuffixTitlePerson;
import SourceFile.AddTableTrunStatusToVeranstaltung;
import SourceFile.AddTextToIndikator;
import SourceFile.AddTitleToAnswerRange;
import SourceFile.AddTitleToAnswerRangeFixQ14;
import SourceFile.AddTutorToQb;
import SourceFile.AnswerRangeTypeMigration;
import SourceFile.UniversalTokenMigration;
import SourceFile.UniversalConstraintMigration;
import SourceFile.UniversalTokenMailTemplateMigration;
import SourceFile.FailedLoginMigration;
import SourceFile.UserMailSettingsMigration;
import SourceFile.ValidUntilMigration;
import SourceFile.VatokatalogVersionMigration;
import SourceFile.XmlQuestTypePdfFormMigration;
import SourceFile.AlterIstmoeglichPkey;
import SourceFile.BackupAndDeleteCustomHtmlQ3;
import SourceFile.BackupAndDeleteCustomHtml;
import SourceFile.ChangeAnswerrangeMinmax;
import SourceFile.ChangeAnswerrangeRefusewidth;
import SourceFile.ChangeAntwortaltAllow12;
import SourceFile.ChangeCommentValues;
import SourceFile.ChangeDbparamAusRend;
import SourceFile.ChangeDbparamKeyLength;
import SourceFile.ChangeDbparamMimetypeLen;
import SourceFile.ChangeRankingPlaceholders;
import SourceFile.ChangeLdapHelpText;
import SourceFile.ChangeWebheadContentInfo;
import SourceFile.ChangeDecodeIdsExportFormat;
import SourceFile.ChangeDekanatsDbParams;
import SourceFile.ChangeDocumentNameSize;
import SourceFile.ChangeMimetypeMaxLength;
import SourceFile.ChangeEvalWideDetailStddev;
import SourceFile.ChangeExternalTokenTypes;
import SourceFile.ChangeFqConstraint;
import SourceFile.ChangeFrageMaxvalBigint;
import SourceFile.ChangeFragebogenSteppingValues;
import SourceFile.ChangeFridaCreated;
import SourceFile.ChangeFridaReviewParams;
import SourceFile.ChangeFridaReviewValues;
import SourceFile.LegalNoticePageMigration;
import SourceFile.ChangeIndiArrowStepsMigration;
import SourceFile.ChangeIndiProfileValueTableMigration;
import SourceFile.ChangeKlausFreetextPoints;
import SourceFile.ChangeKlopsKeyFachatt;
import SourceFile.ChangeKommentar;
import SourceFile.ChangeMcFilterAnswers;
import SourceFile.ChangeMcQAnswerDbModel;
import SourceFile.ChangeMcQAnswerDbModel2;
import SourceFile.ChangeMcQAnswerDbModel3;
import SourceFile.ChangeMailtemplateObsoleteUsers;
import SourceFile.ChangeMailtemplateSystemType;
import SourceFile.ChangeMailtestJobMailsetting;
import SourceFile.MedianText;
import SourceFile.MssqlDatetimeMigration;
import SourceFile.NumberFormatBoundsMigration;
import SourceFile.NumberFormatPendingsMigration;
import SourceFile.ParamdefSelectionEnumMigration;
import SourceFile.KeysDetailResultsMigration;
import SourceFile.KeysDetailResults2Migration;
import SourceFile.ChangeKeysEvalWideDetail;
import SourceFile.ChangeKeysGeneralResults;
import SourceFile.ChangeKeysGeneralResults2;
import SourceFile.ChangeKeysGeneralResults3;
import SourceFile.ChangeParticipantFreeSize;
import SourceFile.PdfLockFromBoolToEnum;
import SourceFile.ChangePersonChoosePendings;
import SourceFile.PersonAttLengthMigration;
import SourceFile.PersonExtidUniqueMigration;
import SourceFile.PersonTitleMaxLengthMigration;
import SourceFile.PolarityRangeToIndividualMigration;
import SourceFile.ProjectModeParticipantCategoriesMigration;
import SourceFile.QpWebColorDefsMigration;
import SourceFile.QpWebColorToQ4Migration;
import SourceFile.RankingQAnswerDbModelMigration;
import SourceFile.ChangeRankingQAnswer;
import SourceFile.ChangeResultParamLength;
import SourceFile.ChangeServerJobKeys;
import SourceFile.ChangeShowComments;
import SourceFile.ChangeTravisoStorage;
import SourceFile.TokenTypToEnum;
import SourceFile.TombolaParamMigration;
import SourceFile.ChangeUnpubCatalogsArchived;
import SourceFile.VatypDisplayName;
import SourceFile.ChangeVatypNameMaxLength;
import SourceFile.ChangeVanameMaxLength;
import SourceFile.ChangeVanameMaxLength2;
import SourceFile.ChangeVotesPercentVar;
import SourceFile.ChangeWebFontSize;
import SourceFile.WebmessageMigration;
import SourceFile.BrowserWarningsMigration;
import SourceFile.ChangedPagesMigration;
import SourceFile.DetailSummaryLinkMigration;
import SourceFile.ErrorMsgMigration;
import SourceFile.ErrorPageMigration;
import SourceFile.FeedbackMigration;
import SourceFile.AboutPageFixMigration;
import SourceFile.InfoBarsMigration;
import SourceFile.InfoBarsSecondMigration;
import SourceFile.ListsMigration;
import SourceFile.ListsSecondMigration;
import SourceFile.ObsoleteMessagesMigration;
import SourceFile.ResultLoginMigration;
import SourceFile.ResultLoginSecondMigration;
import SourceFile.ResultLoginThirdMigration;
import SourceFile.ShutdownMigration;
import SourceFile.WebMessageTitlesMigration;
import SourceFile.WebMessageTokenEmptyMigration;
import SourceFile.WebMessageValidHyphensMigration;
import SourceFile.WebMessageValidValuesMigration;
import SourceFile.WebMessageResultsColMigration;
import SourceFile.WebMessageZensusConfirmMigration;
import SourceFile.WebSelectResultTypesMigration;
import SourceFile.AjaxDbParamMigration;
import SourceFile.AreaPropsConversion;
import SourceFile.CampusNetSettingsConversion;
import SourceFile.CampusNetSettings2Conversion;
import SourceFile.MoodleDefPropsConversion;
import SourceFile.WebDefPropsConversion;
import SourceFile.DistTypeParamConversion;
import SourceFile.EmailValidationMigration;
import SourceFile.EvalPropsKlausConversion;
import SourceFile.FachFreeMigration;
import SourceFile.IndikatorValueMigration;
import SourceFile.JobConfigMigration;
import SourceFile.KlausAppPropertiesMigration;
import SourceFile.KlausDefPropsMigration;
import SourceFile.KlausLockFunctionsMigration;
import SourceFile.KlausReportPropertiesMigration;
import SourceFile.LsfDefPropsMigration;
import SourceFile.MailsettingPatternMigration;
import SourceFile.MiscDefPropsMigration;
import SourceFile.MiscellaneousPropertiesMigration;
import SourceFile.PaperPrintPropertiesMigration;
import SourceFile.PaperPrintProperties2Migration;
import SourceFile.ParamDefEnumMigration;
import SourceFile.ParticipantMailTemplateMigration;
import SourceFile.PdfReceiptToVarMigration;
import SourceFile.PendingQuestionnaireMigration;
import SourceFile.PersonMailLogTimeMigration;
import SourceFile.PersonalResultPrintConversion;
import SourceFile.QpCustomImgUrlConversion;
import SourceFile.RawdataExportPropsConversion;
import SourceFile.SendMailConfigConversion;
import SourceFile.SendMailConfigV2Conversion;
import SourceFile.StudipPropsConversion;
import SourceFile.SystemPropsConversion;
import SourceFile.TokenPdfOptionsConversion;
import SourceFile.TokenTextrepLowerConversion;
import SourceFile.ConvertWeblogoSettings;
import SourceFile.ConvertWeblogoSettingsFix;
import SourceFile.ConvertZensusLogos;
import SourceFile.CopyPageBreaks;
import SourceFile.CorrectIndicatorValue;
import SourceFile.DropIndicatorValueColumns;
import SourceFile.CreateAuditlog;
import SourceFile.CreateDegreeTable;
import SourceFile.CreateFachatt;
import SourceFile.CreateFailedloginsTable;
import SourceFile.CreateIndicatorValue;
import SourceFile.PqsMigration;
import SourceFile.CreateParticipantSeq;
import SourceFile.CreateParticipantsurveyparkedTable;
import SourceFile.CreatePersonMailLog;
import SourceFile.CreatePortalAccount;
import SourceFile.AddQuestionnaireAtt;
import SourceFile.CreateShortlinkTable;
import SourceFile.CreateTokenMailLog;
import SourceFile.CustomLogoutTargetUrl;
import SourceFile.DeleteEvalProps;
import SourceFile.DeleteIndicatorValues201907;
import SourceFile.DeleteIndicatorValues202004;
import SourceFile.DeleteOldResultMailTokens;
import SourceFile.DropDozAccounts;
import SourceFile.DropFachPlace;
import SourceFile.DropTableVaabo;
import SourceFile.EnableApiV2;
import SourceFile.PqsFk;
import SourceFile.EnsureCorrectDualScaleOrder;
import SourceFile.MigrateCorrectDualScaleOrder;
import SourceFile.MigrateUniqueFreeColumnNames;
import SourceFile.MigrateUniqueScaledRanges;
import SourceFile.MigrateEscapeCharWildcards;
import SourceFile.MigrateMoreBlockColumns;
import SourceFile.ExtendQuestionnaireCalibration;
import SourceFile.FillParticipantTimes;
import SourceFile.FixAnswerExtIds;
import SourceFile.FixAnswerOrder;
import SourceFile.FixVariableEval;
import SourceFile.FixDropdownMc;
import SourceFile.FixDuplicateHeadings;
import SourceFile.FixFreetextPoints;
import SourceFile.FixMcTranspositions;
import SourceFile.FixMinDateAttributes;
import SourceFile.FixMovedVasCategories;
import SourceFile.FixNonCanonicalOtherAnswers;
import SourceFile.FixNonCanonicalWildcardAnswers;
import SourceFile.AddNoteLabelColumns;
import SourceFile.FixNumMatrixQAnswers;
import SourceFile.FixNumqIterBlocks;
import SourceFile.NumberFormatDigitInfix;
import SourceFile.FixPaperXml1;
import SourceFile.PaperXmlBc128Fix;
import SourceFile.OtherAnswersFix;
import SourceFile.PendingLanguageFix;
import SourceFile.PendingLanguageFix2;
import SourceFile.PendingVotesKnownNoMappingFix;
import SourceFile.PendingsWithAnswersFix;
import SourceFile.PermutationCreatorsFix;
import SourceFile.PersonExtIdFix;
import SourceFile.PqsDefaultsFix;
import SourceFile.QpPersonsFix;
import SourceFile.QpConfirmMessageMigration;
import SourceFile.QpConfirmMessageDefaultMigration;
import SourceFile.FixQpTokenPracticeMigration;
import SourceFile.FixRelsMigration;
import SourceFile.FixResultParamsMigration;
import SourceFile.FixScaledRefuseMigration;
import SourceFile.FixStudipPersonsMigration;
import SourceFile.FixVarcharFkextattSizeMigration;
import SourceFile.FixVarcharSizeMigration;
import SourceFile.FixVarFootprintMigration;
import SourceFile.FixVotesKnownNoMappingMigration;
import SourceFile.FixWebPdfDozCommentsMigration;
import SourceFile.FixWebPdfIterDozCommentsMigration;
import SourceFile.GenderMailTemplatesMigration;
import SourceFile.LongerExamNameMigration;
import SourceFile.MultilingualCustomHtmlMigration;
import SourceFile.MigratePortalmailSettings;
import SourceFile.Migration;
import SourceFile.ReorderMigsMigration;
import SourceFile.AddMoodleStateColumn;
import SourceFile.AddPrintDateToQuestionnaire;
import SourceFile.MovePtsToDbParams;
import SourceFile.MoveUnitokenSheetToDbParams;
import SourceFile.MoveZensusPortalTitle;
import SourceFile.MultiLingWebbox;
import SourceFile.ParticipantQuests;
import SourceFile.EvaluationLayerMigration;
import SourceFile.PortalUrlMigration;
import SourceFile.RemoveAttLimitMigration;
import SourceFile.EstimTimeProperty;
import SourceFile.GlegHistoProperty;
import SourceFile.PageLimitProperty;
import SourceFile.PhSrpProperty;
import SourceFile.MailErrRepProperty;
import SourceFile.ShowPgUrlProperty;
import SourceFile.VlTokFormProperty;
import SourceFile.WebQstSumProperty;
import SourceFile.RemoveDefaultConstraintsMigration;
import SourceFile.RemoveDuplicatePendingAnswersMigration;
import SourceFile.RemoveHandTokenMigration;
import SourceFile.RemoveKommentarSeqMigration;
import SourceFile.RemoveLinkedVasTableMigration;
import SourceFile.RemoveOnlineStatusMigration;
import SourceFile.RemoveOrphanFiltersMigration;
import SourceFile.RecaptchaSettingsMigration;
import SourceFile.RemoveScaletitleZensusMigration;
import SourceFile.RemoveTabletstatusColMigration;
import SourceFile.RemoveUnaryNumbersMigration;
import SourceFile.RemoveVatokenTableMigration;
import SourceFile.RemoveZ60TwocolumnAttsMigration;
import SourceFile.ReplaceLinkVariablesMigration;
import SourceFile.SendDetailResultsSpecificVaMigration;
import SourceFile.ShortlinkFixZensusTargetMigration;
import SourceFile.ShortlinkInfixToTargetMigration;
import SourceFile.UpdateFrageNoteSettingsMigration;
import SourceFile.ScoringSchemeMigration;
import SourceFile.UpdateTwoColAttValueMigration;
import SourceFile.ExamPointsThousandthMigration;
import SourceFile.VarCharToLongVarCharUpgrade;
import SourceFile.OldKlausFileUpgrade;
import SourceFile.BinaryColumnToLongVarBinaryUpgrade;
import SourceFile.FeatureConfigUpgrade;
import SourceFile.Evaluation;
import SourceFile.Area2;
import SourceFile.SurveyType2;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.db.migrations.DbMigratePortalMailSettings2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NonNls;

public class DatabaseSchema {
	
	private static final Logger LOGGER=Logger.getLogger(DatabaseSchema.class.getName());

	/**
	 * Taken from Initializer once, when this class is initialised, and not reassigned here. Every
	 * connection, the dialect and the resultparam insert in createSchema go through this one
	 * object.
	 */
	private static Database database=Initializer.getDbmsConfig();
	/**
	 * Every migration the program ships with. The array order does not decide when a migration
	 * runs: updateSchema copies the pending ones into a TreeSet, so both the run order and the
	 * dropping of entries that compare equal follow Migration's natural ordering. Each getName
	 * value is what gets recorded in properties. Renaming a migration therefore makes it look
	 * unapplied, and its old record then shows up in findUnknownMigrations.
	 */
	private static Migration[] builtInMigrations= {
			new AddAnswerIdToKommentare(),
			new AddAnswerPermu(),
			new AddArchivedFridaExams(),
			new AddArchivedToParticipant(),
			new BinaryDbParam(),
			new AnswerRangeCatalogRefMigration(),
			new AnswerRangeForeignKeyMigration(),
			new CatIdToQuestionBlock(),
			new AddCatalogLock(),
			new ClearanceColumnMigration(),
			new ParticipantCountryShortMigration(),
			new DegreeAttTableMigration(),
			new VatypDisplayNameMigration(),
			new ServerJobLogDurationMigration(),
			new MailTemplateTypeMigration(),
			new SekretariatEmailMigration(),
			new AddErrorCountToServerJobs(),
			new ShortlinkEvaluationIdMigration(),
			new AddFreeColumnsToVa(),
			new AddFridaUserAtt(),
			new AddFridaLastEditFkMetadata(),
			new AddScanFileColumns(),
			new AddFreeColumnsToCategory(),
			new AddFridaVariants(),
			new FachMetadataMigration(),
			new AddFridaExam(),
			new AddGenericPqs(),
			new AddHouseAndFaxToParticipants(),
			new AddIndexes201503(),
			new AddIndexes201505(),
			new AddIndexes201608(),
			new AddIndicatorAvgType(),
			new AddIndicatorRefValue(),
			new AddQbattLanguage(),
			new LangDocs(),
			new LangDocs2(),
			new AddLastModifiedColumns(),
			new AddLayerToBewertung(),
			new AddLdapUserColumn(),
			new CreateMailSettings(),
			new AddImpexConstraints(),
			new AddNoteToUser(),
			new AddNotificationToServerJobs(),
			new AddPasswordDate(),
			new AddPasswordHistory(),
			new LinkPqsToCatalogs(),
			new PrefLangPerson(),
			new AddPushIdToToken(),
			new CreateQuestionBlockPermu(),
			new QuestionIdIndices(),
			new AddQuestionTypeDate(),
			new AddQuestionTypeRanking(),
			new AddQuestionTypeWildcard(),
			new AddQuestTypeBackup(),
			new AddQuestTypeCustom(),
			new AddQuestTypePdfForm(),
			new AddProcessedIndex(),
			new AddRefuseWidthToAnswerRange(),
			new AddRunningServerJobs(),
			new SalutationPerson(),
			new CreateServerJobs(),
			new AddStudipRefreshProp(),
			new SuffixTitlePerson(),
			new AddTableTrunStatusToVeranstaltung(),
			new AddTextToIndikator(),
			new AddTitleToAnswerRange(),
			new AddTitleToAnswerRangeFixQ14(),
			new AddTutorToQb(),
			new AnswerRangeTypeMigration(),
			new UniversalTokenMigration(),
			new UniversalConstraintMigration(),
			new UniversalTokenMailTemplateMigration(),
			new FailedLoginMigration(),
			new UserMailSettingsMigration(),
			new ValidUntilMigration(),
			new VatokatalogVersionMigration(),
			new XmlQuestTypePdfFormMigration(),
			new AlterIstmoeglichPkey(),
			new BackupAndDeleteCustomHtmlQ3(),
			new BackupAndDeleteCustomHtml(),
			new ChangeAnswerrangeMinmax(),
			new ChangeAnswerrangeRefusewidth(),
			new ChangeAntwortaltAllow12(),
			new ChangeCommentValues(),
			new ChangeDbparamAusRend(),
			new ChangeDbparamKeyLength(),
			new ChangeDbparamMimetypeLen(),
			new ChangeRankingPlaceholders(),
			new ChangeLdapHelpText(),
			new ChangeWebheadContentInfo(),
			new ChangeDecodeIdsExportFormat(),
			new ChangeDekanatsDbParams(),
			new ChangeMimetypeMaxLength(),
			new ChangeDocumentNameSize(),
			new ChangeEvalWideDetailStddev(),
			new ChangeExternalTokenTypes(),
			new ChangeFqConstraint(),
			new ChangeFragebogenSteppingValues(),
			new ChangeFrageMaxvalBigint(),
			new ChangeFridaCreated(),
			new ChangeFridaReviewParams(),
			new ChangeFridaReviewValues(),
			new LegalNoticePageMigration(),
			new ChangeIndiArrowStepsMigration(),
			new ChangeIndiProfileValueTableMigration(),
			new ChangeKlausFreetextPoints(),
			new ChangeKlopsKeyFachatt(),
			new ChangeKommentar(),
			new ChangeMailtemplateObsoleteUsers(),
			new ChangeMailtestJobMailsetting(),
			new ChangeMcFilterAnswers(),
			new ChangeMcQAnswerDbModel(),
			new ChangeMcQAnswerDbModel2(),
			new ChangeMcQAnswerDbModel3(),
			new MedianText(),
			new MssqlDatetimeMigration(),
			new NumberFormatBoundsMigration(),
			new NumberFormatPendingsMigration(),
			new ParamdefSelectionEnumMigration(),
			new KeysDetailResultsMigration(),
			new KeysDetailResults2Migration(),
			new ChangeKeysEvalWideDetail(),
			new ChangeKeysGeneralResults(),
			new ChangeKeysGeneralResults2(),
			new ChangeKeysGeneralResults3(),
			new ChangeParticipantFreeSize(),
			new PdfLockFromBoolToEnum(),
			new ChangePersonChoosePendings(),
			new PersonAttLengthMigration(),
			new PersonExtidUniqueMigration(),
			new PersonTitleMaxLengthMigration(),
			new PolarityRangeToIndividualMigration(),
			new ProjectModeParticipantCategoriesMigration(),
			new QpWebColorDefsMigration(),
			new QpWebColorToQ4Migration(),
			new RankingQAnswerDbModelMigration(),
			new ChangeRankingQAnswer(),
			new ChangeResultParamLength(),
			new ChangeServerJobKeys(),
			new ChangeShowComments(),
			new ChangeMailtemplateSystemType(),
			new ChangeTravisoStorage(),
			new TokenTypToEnum(),
			new TombolaParamMigration(),
			new ChangeUnpubCatalogsArchived(),
			new ChangeVanameMaxLength(),
			new ChangeVanameMaxLength2(),
			new VatypDisplayName(),
			new ChangeVatypNameMaxLength(),
			new ChangeVotesPercentVar(),
			new ChangeWebFontSize(),
			new BrowserWarningsMigration(),
			new ChangedPagesMigration(),
			new DetailSummaryLinkMigration(),
			new ErrorMsgMigration(),
			new ErrorPageMigration(),
			new FeedbackMigration(),
			new AboutPageFixMigration(),
			new InfoBarsMigration(),
			new InfoBarsSecondMigration(),
			new ListsMigration(),
			new ListsSecondMigration(),
			new ObsoleteMessagesMigration(),
			new ResultLoginMigration(),
			new ResultLoginSecondMigration(),
			new ResultLoginThirdMigration(),
			new ShutdownMigration(),
			new WebMessageTitlesMigration(),
			new WebMessageValidValuesMigration(),
			new WebMessageTokenEmptyMigration(),
			new WebMessageValidHyphensMigration(),
			new WebMessageResultsColMigration(),
			new WebMessageZensusConfirmMigration(),
			new WebSelectResultTypesMigration(),
			new AjaxDbParamMigration(),
			new AreaPropsConversion(),
			new CampusNetSettingsConversion(),
			new KlausAppPropertiesMigration(),
			new CampusNetSettings2Conversion(),
			new MoodleDefPropsConversion(),
			new WebDefPropsConversion(),
			new DistTypeParamConversion(),
			new EmailValidationMigration(),
			new EvalPropsKlausConversion(),
			new FachFreeMigration(),
			new IndikatorValueMigration(),
			new JobConfigMigration(),
			new KlausDefPropsMigration(),
			new KlausLockFunctionsMigration(),
			new KlausReportPropertiesMigration(),
			new LsfDefPropsMigration(),
			new MiscDefPropsMigration(),
			new MailsettingPatternMigration(),
			new MiscellaneousPropertiesMigration(),
			new PaperPrintPropertiesMigration(),
			new PaperPrintProperties2Migration(),
			new ParamDefEnumMigration(),
			new ParticipantMailTemplateMigration(),
			new PdfReceiptToVarMigration(),
			new PendingQuestionnaireMigration(),
			new PersonMailLogTimeMigration(),
			new PersonalResultPrintConversion(),
			new QpCustomImgUrlConversion(),
			new RawdataExportPropsConversion(),
			new SendMailConfigConversion(),
			new SendMailConfigV2Conversion(),
			new StudipPropsConversion(),
			new SystemPropsConversion(),
			new TokenPdfOptionsConversion(),
			new TokenTextrepLowerConversion(),
			new ConvertWeblogoSettings(),
			new ConvertWeblogoSettingsFix(),
			new ConvertZensusLogos(),
			new CopyPageBreaks(),
			new CorrectIndicatorValue(),
			new DropIndicatorValueColumns(),
			new CreateAuditlog(),
			new CreateDegreeTable(),
			new CreateFachatt(),
			new CreateFailedloginsTable(),
			new CreateIndicatorValue(),
			new PqsMigration(),
			new CreateParticipantSeq(),
			new CreateParticipantsurveyparkedTable(),
			new CreatePersonMailLog(),
			new CreatePortalAccount(),
			new AddQuestionnaireAtt(),
			new CreateShortlinkTable(),
			new CreateTokenMailLog(),
			new CustomLogoutTargetUrl(),
			new DeleteEvalProps(),
			new DeleteIndicatorValues201907(),
			new DeleteIndicatorValues202004(),
			new DeleteOldResultMailTokens(),
			new DropDozAccounts(),
			new DropFachPlace(),
			new DropTableVaabo(),
			new EnableApiV2(),
			new PqsFk(),
			new EnsureCorrectDualScaleOrder(),
			new MigrateCorrectDualScaleOrder(),
			new MigrateUniqueFreeColumnNames(),
			new MigrateUniqueScaledRanges(),
			new MigrateEscapeCharWildcards(),
			new MigrateMoreBlockColumns(),
			new ExtendQuestionnaireCalibration(),
			new FillParticipantTimes(),
			new FixAnswerExtIds(),
			new FixAnswerOrder(),
			new FixVariableEval(),
			new FixDropdownMc(),
			new FixDuplicateHeadings(),
			new FixFreetextPoints(),
			new FixMcTranspositions(),
			new FixMinDateAttributes(),
			new FixMovedVasCategories(),
			new FixNonCanonicalOtherAnswers(),
			new FixNonCanonicalWildcardAnswers(),
			new FixNumqIterBlocks(),
			new AddNoteLabelColumns(),
			new FixNumMatrixQAnswers(),
			new NumberFormatDigitInfix(),
			new FixPaperXml1(),
			new PaperXmlBc128Fix(),
			new OtherAnswersFix(),
			new PendingLanguageFix(),
			new PendingLanguageFix2(),
			new PendingVotesKnownNoMappingFix(),
			new PendingsWithAnswersFix(),
			new PermutationCreatorsFix(),
			new PersonExtIdFix(),
			new QpPersonsFix(),
			new QpConfirmMessageMigration(),
			new PqsDefaultsFix(),
			new QpConfirmMessageDefaultMigration(),
			new FixQpTokenPracticeMigration(),
			new FixRelsMigration(),
			new FixResultParamsMigration(),
			new FixScaledRefuseMigration(),
			new FixVarcharFkextattSizeMigration(),
			new FixStudipPersonsMigration(),
			new FixVarcharSizeMigration(),
			new FixVarFootprintMigration(),
			new FixVotesKnownNoMappingMigration(),
			new FixWebPdfDozCommentsMigration(),
			new FixWebPdfIterDozCommentsMigration(),
			new GenderMailTemplatesMigration(),
			new LongerExamNameMigration(),
			new MigratePortalmailSettings(),
			new DbMigratePortalMailSettings2(),
			new MultilingualCustomHtmlMigration(),
			new ReorderMigsMigration(),
			new AddMoodleStateColumn(),
			new AddPrintDateToQuestionnaire(),
			new MovePtsToDbParams(),
			new MoveUnitokenSheetToDbParams(),
			new MoveZensusPortalTitle(),
			new MultiLingWebbox(),
			new ParticipantQuests(),
			new EvaluationLayerMigration(),
			new PortalUrlMigration(),
			new RemoveAttLimitMigration(),
			new EstimTimeProperty(),
			new GlegHistoProperty(),
			new PageLimitProperty(),
			new PhSrpProperty(),
			new MailErrRepProperty(),
			new ShowPgUrlProperty(),
			new VlTokFormProperty(),
			new WebQstSumProperty(),
			new RemoveDuplicatePendingAnswersMigration(),
			new RemoveHandTokenMigration(),
			new RemoveKommentarSeqMigration(),
			new RemoveLinkedVasTableMigration(),
			new RemoveOnlineStatusMigration(),
			new RemoveDefaultConstraintsMigration(),
			new RemoveOrphanFiltersMigration(),
			new RemoveVatokenTableMigration(),
			new RecaptchaSettingsMigration(),
			new RemoveTabletstatusColMigration(),
			new RemoveScaletitleZensusMigration(),
			new RemoveUnaryNumbersMigration(),
			new RemoveZ60TwocolumnAttsMigration(),
			new ReplaceLinkVariablesMigration(),
			new ShortlinkInfixToTargetMigration(),
			new ScoringSchemeMigration(),
			new SendDetailResultsSpecificVaMigration(),
			new ShortlinkFixZensusTargetMigration(),
			new UpdateFrageNoteSettingsMigration(),
			new ExamPointsThousandthMigration(),
			new UpdateTwoColAttValueMigration(),
			new VarCharToLongVarCharUpgrade(),
			new OldKlausFileUpgrade(),
			new BinaryColumnToLongVarBinaryUpgrade(),
			new FeatureConfigUpgrade(),
	};
	
	/**
	 * tablesExist treats the presence of these tables as proof that a schema exists. If any one is
	 * missing, getSchemaVersion reports 0 and isSchemaMissing reports true.
	 */
	@NonNls
	private static final String[] requiredTables= {
		"person",
		"frage"
	};

	@NonNls
	private static String[] tableTypes= { "table" };

	/**
	 * Opens its own connection, runs the create script, and then inserts a distributionType
	 * resultparam row for the storage evaluation. That insert sits in the finally block, so it
	 * also runs after a failed creation as long as the storage evaluation could be read, and it
	 * goes through database.executeUpdate, not through conn.
	 */
	public static void createSchema(SurveyType2 st) throws IOException, SQLException {
		Connection conn=null;
		SQLException originalException=null;
		Integer storageId=null;
		try {
			conn=database.getConnection(DatabaseSchema.class);

			// The three-argument overload commits once the script has run. If the script throws,
			// the exception is kept so that the finally block can attach later failures to it.
			createSchema(st, conn, getDialect());
		}
		catch (SQLException e) {
			originalException=e;
			throw e;
		} finally {
			// The storage evaluation's id is read on the script's connection before it is closed,
			// as Initializer.getDistributionType(Connection) reads it: on a first start no
			// evaluation is open yet.
			if (conn!=null) {
				try {
					storageId=Evaluation.getStorageId(conn);
					// Ends the transaction that read the id before the connection is handed back.
					conn.commit();
				}
				catch (SQLException e) {
					// When the script succeeded, a failure to read the id becomes the exception to
					// report. After a script failure it is only attached as suppressed, so the
					// script's error stays the one that is thrown.
					if (originalException==null)
						originalException=e;
					else
						originalException.addSuppressed(e);
				}
			}
			// closeConnection gets the first failure, if any, along with the connection; conn is
			// still null here when getConnection itself threw.
			database.closeConnection(conn,originalException);
			// The row is built by concatenation from the default language's two-letter code,
			// st.getDbId() as the value, the storage id and Timestamp.toString's "yyyy-mm-dd
			// hh:mm:ss.fffffffff" text. With db id 3 and storage id 12 the values read
			// ('distributionType','<lang>',0,'3',12,'<time>'). It runs after the script connection
			// is closed, so it is not part of the script's transaction.
			if (storageId!=null)
				database.executeUpdate("INSERT INTO resultparam (keyrep, lang, idx, value, evalid, lastmodified) VALUES ('distributionType','"+Language.getDefaultLanguage().getTwoLetterCode()+"',0,'" + st.getDbId() + "',"+storageId+",'" + new Timestamp(System.currentTimeMillis()) + "')");
		}
		// Reached only after a successful creation: without a storage id, reading it failed.
		if (storageId==null)
			throw originalException;
	}
	
	/**
	 * Runs creater.sql on the caller's connection and commits at the end; the caller opens and
	 * closes conn. The script can also commit midway at "-- COMMIT" markers, so after a failure
	 * the statements before the last reached marker stay in place.
	 */
	public static void createSchema(SurveyType2 st,Connection conn,SqlDialect dialect) throws IOException,SQLException {
		runScript(conn, "creater.sql",dialect);
		conn.commit();
	}

	/**
	 * Same as {@link #createSchema(SurveyType2, Connection, SqlDialect)}.
	 */
	public static void create(SurveyType2 st,Connection conn,SqlDialect dialect) throws IOException,SQLException {
		createSchema(st, conn, dialect);
	}
	
	/**
	 * Executes a classpath SQL script one statement at a time. readStatement supplies each raw
	 * statement, which passes through dialect.applyRules before it runs, and the loop stops when
	 * the processed result is null at the end of input.
	 */
	private static void runScript(Connection conn,String script,SqlDialect dialect) throws IOException,SQLException {
		// The script name is resolved relative to this class's package and read as UTF-8.
		// try-with-resources closes the reader whether the script finishes or a statement fails.
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				DatabaseSchema.class.getResourceAsStream(script), StandardCharsets.UTF_8));) {
			// Carries the text after a semicolon from one readStatement call to the next, so that
			// two statements on one line both run.
			LinkedList<String> next=new LinkedList<>();
			for(String stmt=dialect.applyRules(readStatement(in,next,dialect));stmt!=null;stmt=dialect.applyRules(readStatement(in,next,dialect))) {
				// A "-- COMMIT" line commits everything executed so far. It is never sent to the
				// database as a statement.
				if(stmt.trim().equals("-- COMMIT")) {
					LOGGER.log(Level.FINE, "committing");
					conn.commit();
					continue;
				}
				// Blank results are skipped instead of being sent to the driver.
				if(stmt.trim().isEmpty()) {
					continue;
				}
				// The check keeps the message string from being built when FINE logging is off.
				if(LOGGER.isLoggable(Level.FINE)) {
					LOGGER.log(Level.FINE,"Executing:"+stmt);
				}
				try {
					// execute() accepts both DDL and DML; any result a statement yields is not
					// read.
					conn.createStatement().execute(stmt);
				}
				catch(SQLException e) {
					// The statement is logged through Stuff.truncate with a limit of 100, then the
					// exception propagates. The rest of the script does not run, but work
					// committed at earlier markers remains.
					LOGGER.log(Level.SEVERE,"SQLException while executing: " + Stuff.truncate(stmt,100),e);
					throw e;
				}
			}
		}
	}
	
	/**
	 * Applies pending built-in and extension migrations alike; the two-flag overload does the
	 * work.
	 */
	public static void updateSchema(boolean showDialog) throws WrappedException,DatabaseException {
		updateSchema(showDialog,false);
	}
	
	/**
	 * Reads the recorded migration names and collects every known migration that has no record.
	 * Each pending migration can block the run before anything is migrated; the rest are then
	 * migrated and recorded one by one. skipBuiltIn limits the run to extension migrations. A
	 * failure rolls back only the current migration and is rethrown as WrappedException or
	 * DatabaseException.
	 */
	public static void updateSchema(boolean showDialog,boolean skipBuiltIn) throws WrappedException,DatabaseException {
		Connection conn=null;
		SQLException originalException=null;
		
		final SchemaUpdateDialog dialog;

		// The dialog object is created on the calling thread but is packed, centred and shown
		// later on the Swing event thread. The migrations themselves keep running on the calling
		// thread.
		if (showDialog) {
			dialog = new SchemaUpdateDialog();
			SwingUtilities.invokeLater(() -> {
				dialog.pack();
				SwingHelpers.centerWindow(dialog);
				dialog.setTitle("Schema-Update");
				dialog.setVisible(true);
				dialog.repaint();
			});
		} else {
			dialog = null;
		}


		try {
			conn=database.getConnection(DatabaseSchema.class);
		
			// Names of the migrations already recorded for the root area, without the
			// "dbschema.mig." prefix.
			var i=loadAppliedMigrations(conn);

			// Ends the read transaction before any migration starts.
			conn.commit();
			
			// A TreeSet orders the pending migrations by Migration's compareTo, and two migrations
			// that compare equal collapse into one entry.
			TreeSet<Migration> migrations=new TreeSet<>();
			if (!skipBuiltIn) {
				for (Migration m : builtInMigrations) {
					if (!i.contains(m.getName()))
						migrations.add(m);
				}
			}
			// Extension migrations are always considered, even when skipBuiltIn is set.
			for (Migration m : Initializer.getExtensions().getMigrations()) {
				if (!i.contains(m.getName()))
					migrations.add(m);
			}

			LOGGER.log(Level.INFO,"need to apply " + migrations.size() + " migrations");
			// Every pending migration is asked first. A non-null description ends the process with
			// exit status 1 before the migration loop has started.
			for(Migration m:migrations) {
				LOGGER.log(Level.INFO,m.getDate()+" - "+m.getName());
				String msg=m.getDescription(conn,getDialect());
				if (msg!=null) {
					if (showDialog)
						SwingHelpers.showErrorMessage(msg);
					else
						LOGGER.log(Level.SEVERE,msg);
					System.exit(1);
				}
			}
			// Prepared once and reused for every record written below.
			var ps=prepareStatement(conn, getDialect(), "INSERT INTO properties "
					+ "(keyrep,value,fachid) VALUES (?,?,?)");
			
			// Counts both applied and skipped migrations, so the progress title keeps its position
			// when some are skipped.
			int count=0;
			for(Migration m:migrations) {
				if (dialog!=null) {
					String title=m.getDisplayName();
					// With 5 pending migrations, the third shows as "<display name> - 3 / 5". A
					// lone migration shows only its display name.
					if (migrations.size()>1)
						title+=" - "+(count+1)+" / "+migrations.size();
					dialog.setTitle(title);
				}

				// A migration that reports itself as already applied is passed over without a
				// record. It therefore stays pending and comes up again on the next run.
				if (m.isApplied()) {
					LOGGER.log(Level.INFO,"skipping "+m.getName());
					count++;
					continue;
				} else
					LOGGER.log(Level.INFO,"starting to apply "+m.getName());
				
				// The dialog is passed on and is null when showDialog is false.
				m.migrate(conn,getDialect(),dialog);
				
				// The record key is "dbschema.mig."+name, valued with the current time in the stored
				// form that FixNumMatrixQAnswers parses, under the root area. loadAppliedMigrations
				// and getSchemaVersion look for this prefix.
				ps.setString(1, "dbschema.mig."+m.getName());
				ps.setString(2, Stuff.formatStoredTimestamp(new Date()));
				ps.setInt(3, Area2.ROOT_ID);
				ps.executeUpdate();
				// Each migration is committed together with its record. A later failure therefore
				// does not undo earlier migrations, and a rerun skips them.
				conn.commit();
				count++;
			}
		}
		catch (Throwable e) {
			// Throwable is caught, so Errors raised by a migration are also rolled back and
			// wrapped.
			LOGGER.log(Level.SEVERE, "while updating schema",e);
			if(conn!=null) {
				try {
					// Undoes only the uncommitted work of the migration that failed.
					conn.rollback();
				}
				catch (SQLException e2) {
					LOGGER.log(Level.SEVERE, "error while rolling back",e2);
					// Only a rollback failure is handed to finishConnection as the exception; the
					// migration's own error is rethrown below.
					originalException = e2;
				}
			}
			LOGGER.log(Level.SEVERE,"while updating",e);
			// An IOException becomes a DatabaseException carrying only its message. A
			// WrappedException is rethrown unchanged, and anything else is wrapped with its cause
			// kept.
			if(e instanceof IOException) {
				throw new DatabaseException(e.getMessage());
			}
			else if(e instanceof WrappedException) {
				throw (WrappedException)e;
			}
			else {
				throw new WrappedException(e.getMessage(),e);
			}
		} finally {
			// Runs on success and on failure; conn is null here if getConnection threw.
			database.finishConnection(conn,originalException);
			if (dialog!=null) {
				// The close task is queued on the event thread after the show task. It waits there
				// in 100 ms steps until the dialog is visible, then hides and disposes it.
				SwingUtilities.invokeLater(() -> {
					while (!dialog.isVisible()) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							LOGGER.log(Level.SEVERE, "",e);
						}
					}
					dialog.setVisible(false);
					dialog.dispose();
				});
			}
		}
	}
	
	/**
	 * Returns the names from every properties row of the root area whose keyrep starts with
	 * "dbschema.mig.", with that prefix cut off. It uses the caller's connection and does not
	 * commit.
	 */
	private static HashSet<String> loadAppliedMigrations(Connection conn) throws SQLException {
		try (ResultSet rs = executeQuery(conn, getDialect(), "SELECT * FROM properties WHERE keyrep like 'dbschema.mig.%' AND fachid=" + Area2.ROOT_ID)) {
			HashSet<String> i=new HashSet<>();
			while (rs.next()) {
				// The prefix is 13 characters long, so a keyrep of "dbschema.mig.Foo" yields
				// "Foo". Duplicate rows collapse in the set.
				i.add(rs.getString("keyrep").substring("dbschema.mig.".length()));
			}
			
			return i;
		}
	}

	/**
	 * True when at least one built-in or extension migration has no record. Recorded names that
	 * this program does not know are ignored here.
	 */
	public static boolean needsUpdate() throws DatabaseException {
		Connection conn=null;
		SQLException originalException=null;
		HashSet<String> i;
		try {
			conn=database.getConnection(DatabaseSchema.class);
			
			i=loadAppliedMigrations(conn);
			
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE,"loading migrations",e);
			originalException=e;
			// The finally block closes the connection with the error before this exception leaves
			// the method.
			throw new DatabaseException(e.getMessage());
		} finally {
			database.closeConnection(conn,originalException);
		}

		// an update is needed if any known migration has not been applied yet
		HashSet<String> migrations=new HashSet<>();
		// Built-in migrations are always counted here, unlike in updateSchema with skipBuiltIn
		// set.
		for(Migration m:builtInMigrations)
			migrations.add(m.getName());
		for(Migration m:Initializer.getExtensions().getMigrations())
			migrations.add(m.getName());
		
		for (String n : migrations) {
			if (!i.contains(n))
				return true;
		}
		return false;
	}

	/**
	 * Returns the number of migration records, not a version read from the migrations themselves.
	 * The result is 0 when a required table is missing.
	 */
	public static int getSchemaVersion() throws DatabaseException {
		int i=0;
		Connection conn=null;
		SQLException originalException=null;
		try {
			// tablesExist uses its own read connection, which is closed before the count opens
			// another.
			if(!tablesExist()) {
				return i;
			}
			conn=database.getReadConnection(DatabaseSchema.class);
			// This count neither filters on fachid nor applies the dialect rules, so it can differ
			// from the size of loadAppliedMigrations. With 3 root-area records and 1 under another
			// area, it gives 4 where loadAppliedMigrations gives 3 names.
			try (ResultSet rs=conn.createStatement().executeQuery("SELECT count(*) FROM properties WHERE keyrep LIKE 'dbschema.mig.%'")) {
				rs.next();
				// count(*) always yields one row, so the result of next() is not checked.
				i=rs.getInt(1);
			}
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE,"while getting version",e);
			originalException=e;
			throw new DatabaseException(e.getMessage());
		} finally {
			database.closeReadConnection(conn,originalException);
		}
		return i;
	}

	/**
	 * Returns recorded migration names that neither the built-in list nor the extensions know.
	 * Every such name is logged, but it enters the result only when showAll is set or dialogs are
	 * not suppressed. With suppressed dialogs and showAll false, the set comes back empty.
	 */
	public static Set<String> findUnknownMigrations(boolean showAll) {
		HashSet<String> unknownMigrations=new HashSet<>();
		Connection conn=null;
		SQLException originalException=null;
		HashSet<String> i;
		try {
			conn=database.getConnection(DatabaseSchema.class);
			i=loadAppliedMigrations(conn);
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE,"loading migrations",e);
			originalException=e;
			// A database error comes back as the single entry "dbaccess error" instead of an
			// exception, so callers see a non-empty result.
			return Set.of("dbaccess error");
		} finally {
			database.closeConnection(conn,originalException);
		}
		// collect applied migrations that are not known to this program
		HashSet<String> migrations=new HashSet<>();
		for (Migration m : builtInMigrations)
			migrations.add(m.getName());
		for (Migration m : Initializer.getExtensions().getMigrations())
			migrations.add(m.getName());
		
		// Checks in the opposite direction to needsUpdate: names that are recorded but unknown.
		for (String n : i) {
			if (!migrations.contains(n)) {
				LOGGER.log(Level.SEVERE,"unknown migration "+n);
				if (showAll || !SwingHelpers.getSuppressDialogs())
					unknownMigrations.add(n);
			}
		}
		return unknownMigrations;
	}
	
	/**
	 * Returns true only when every name in requiredTables is among the tables the driver reports.
	 */
	private static boolean tablesExist() throws SQLException {
		// Names are removed by Messages.compareLoosely, not by String.equals, so a reported name
		// counts as found whenever that comparator returns 0.
		TreeSet<String> tables = new TreeSet<>(Messages::compareLoosely);
		tables.addAll(Arrays.asList(requiredTables));
		Connection conn=null;
		SQLException originalException=null;
		try {
			conn=database.getReadConnection(DatabaseSchema.class);

			// Null catalog, schema and name patterns ask for all tables the connection can see, of
			// type TABLE only.
			try(ResultSet rs=conn.getMetaData().getTables(null, null, null, new String[] {"TABLE"})) {
				while (rs.next()) {
					// Column 3 of DatabaseMetaData.getTables is TABLE_NAME, and removing a name
					// that is not in the set changes nothing. If only "person" comes back, "frage"
					// remains and the result is false.
					tables.remove(rs.getString(3));
				}
			}
			return tables.isEmpty();
		} catch (SQLException e) {
			// The assignment hands the error to closeReadConnection in finally before it is
			// thrown.
			throw originalException=e;
		} finally {
			database.closeReadConnection(conn,originalException);
		}
	}
	
	
	/**
	 * Reads one statement ending at a semicolon, first from the queue and then from the reader,
	 * and returns it through dialect.quoteName, or null at end of input. Lines are joined with no
	 * separator, so "CREATE TABLE t(" and "x INT);" become "CREATE TABLE t(x INT);", and script
	 * lines need their own spacing. Text after the script's last semicolon is never returned.
	 */
	private static String readStatement(BufferedReader in,List<String> queue,SqlDialect dialect) throws IOException {
		StringBuilder sb = new StringBuilder();


		String line;
		// A remainder left by the previous call is read before any new line.
		if (!queue.isEmpty()) {
			line=queue.remove(0);
		} else {
			line = in.readLine();
		}

		while (line != null) {
			// The marker is returned raw, not through quoteName. It has to stand between
			// statements, because text already gathered in sb is not returned with it.
			if (line.trim().equals("-- COMMIT"))
				return line;
			// Everything from the first "--" on a line is dropped, even a "--" inside a quoted
			// literal.
			if (line.contains("--")) {
				line=line.substring(0,line.indexOf("--"));
			}

			if(line.contains(";")) {
				int pos=line.indexOf(";");
				sb.append(line.substring(0,pos+1));
				// at most one further statement on the same line is queued for the next call
				String more=line.substring(pos+1);
				if(!more.isEmpty()) {
					// The remainder may hold at most one semicolon: "A; B;" queues " B;", while
					// "A; B; C;" throws IllegalStateException.
					if(more.indexOf(";")!=more.lastIndexOf(";")) {
						throw new IllegalStateException("Only one additional statement supported.");
					}
					// A remainder without a semicolon, such as the start of a statement that
					// continues on the next line, is queued too and becomes the head of the next
					// statement.
					queue.add(more);
				}
				// The returned statement keeps its semicolon.
				return dialect.quoteName(sb.toString());
			}
			// No newline or space is inserted between lines.
			sb.append(line);

			if (!queue.isEmpty()) {
				line=queue.remove(0);
			} else {
				line = in.readLine();
			}
		}

		// Reached at end of input, even when sb already holds text that has no closing semicolon.
		return null;
	}

	/**
	 * Loads all recorded names on the caller's connection and checks one of them; the connection
	 * is neither committed nor closed here.
	 */
	public static boolean containsMigration(Connection conn, String name) throws SQLException {
		var applied=loadAppliedMigrations(conn);
		return applied.contains(name);
	}

	/**
	 * Opens its own connection. False covers both "not recorded" and "could not read", since a
	 * database error is only logged.
	 */
	public static boolean isMigrationRecorded(Migration m) {
		Connection conn=null;
		SQLException originalException=null;
		try {
			conn=database.getConnection(DatabaseSchema.class);
			return containsMigration(conn,m.getName());
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE,"loading migrations",e);
			originalException=e;
			return false;
		} finally {
			database.closeConnection(conn,originalException);
		}
	}
	
	/**
	 * The dialect's rules are applied to the SQL text before it is prepared.
	 */
	private static PreparedStatement prepareStatement(Connection conn,SqlDialect dialect,@NonNls String query) throws SQLException {
		return conn.prepareStatement(dialect.applyRules(query));
	}
	
	/**
	 * Applies the dialect's rules to the query text and runs it on a Statement created here.
	 */
	private static ResultSet executeQuery(Connection conn,SqlDialect dialect,@NonNls String query) throws SQLException {
		return conn.createStatement().executeQuery(dialect.applyRules(query));
	}

	/**
	 * Inverse of tablesExist. Unlike most other methods here, it keeps the SQLException as the
	 * cause.
	 */
	public static boolean isSchemaMissing() throws DatabaseException {
		try {
			return !tablesExist();
		} catch (SQLException e) {
			throw new DatabaseException("While checking for tables",e);
		}
	}

	/**
	 * Looked up from the database's current session on each call rather than stored.
	 */
	private static SqlDialect getDialect() {
		return database.getSession().getDialect();
	}
}
