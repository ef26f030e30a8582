/*
 * Creates or reuses access tokens for one or more auth domains and outputs them as a text file, a
 * PDF, mail, or only as an in-memory list. execute first decides which domains to serve and which
 * file each gets: one configured domain, one domain per course, or the single domain of the tokens
 * passed in. Then, per domain, it computes the token count, fills generatedTokens and hands them
 * to the writer for the chosen mode, each of which reads tokens through tokenRowIterator. Either
 * setAuthDomain or the list form of setTokenRequest must be called before execute.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.SneakyThrows;

import org.jetbrains.annotations.Nullable;

/**
 * Erzeugt Zugangstokens und gibt sie als Text, PDF oder per E-Mail aus.
 */
public class TokenListGenerator extends ActionTask {
	private static final Logger logger = Logger.getLogger(TokenListGenerator.class.getName());

	/**
	 * Built once when the class loads, so it uses the label current at that time.
	 */
	private static final String tokenPrefixMessage = AccessToken.getPluralLabel() + " werden erzeugt.";
	private AuthDomain authDomain;
	private List<Course> tokenMapCollection;
	private Evaluation surveyOwner;
	private TokenType tokenOutputMode = TokenType.ITERATOR;
	private int tokenCount;
	private String tokenTemplateText;
	private String tokenLinkTextA;
	private String tokenLinkTextB;
	private String tokenLinkTextC;
	private boolean hasTokenLinks;
	private boolean includeQrCode;
	private int qrCodeSize;
	private BaseMailEditor tokenRequest;
	/**
	 * Existing tokens to reuse instead of creating new ones; null means new tokens are generated.
	 */
	private List<AccessToken> authDomains;
	/**
	 * Tokens for the domain being processed, read by every output through tokenRowIterator.
	 */
	private LinkedList<AccessToken> generatedTokens = new LinkedList<>();
	private int extraTokenCount;
	private int percentBonus;
	private CodeplanScope authDomainType;
	private boolean useCountFactor;
	private TokenMailTask mailSender;
	private String tokenPrefix;
	private File outputDirectory;
	private String outputFileName;
	private File outputFile;
	/**
	 * Maps each domain to the course whose data fills the PDF templates; a domain without an entry
	 * is filled with a null course.
	 */
	private Map<AuthDomain, Course> authDomainMap;
	private Language language;
	private List<String> emailAddresses;

	@Override
	public String getName() {
		return AccessToken.getPluralLabel() + " erzeugen";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	/**
	 * @param mailSender
	 *            Sender für den Mailversand
	 */
	public void setMailSender(TokenMailTask mailSender) {
		this.mailSender = mailSender;
	}

	@Override
	public void execute() throws DataException {
		if (authDomains == null && authDomainType == null) {
			throw new IllegalStateException("authdomainType not set");
		}
		if (authDomains == null && useCountFactor && tokenOutputMode == TokenType.EMAIL) {
			throw new DataException("Programmierfehler. Siehe Kommentar im Quelltext.");
			// evtl. erlauben
		}
		if (language == null) {
			language = Language.getDefaultLanguage();
		}

		FileNameBuilder builder = null;
		if (outputFileName != null) {
			// The extension is stripped so every writer can append its own: "list.pdf" becomes
			// "list", and writeTokenPdf adds ".pdf" back.
			outputFileName = outputFileName.replaceFirst("\\.(txt|docx|pdf)$", "");
			// Only the SINGLE_VA scope names files per course; every other scope, null included,
			// uses one summary path.
			if (authDomainType != CodeplanScope.SINGLE_VA) {
				builder = new FileNameBuilder(outputFileName, PathMode.SUMMARY);
			} else {
				builder = new FileNameBuilder(outputFileName, PathMode.VERANSTALTUNG);
			}
		}

		// Insertion order is kept so domains are processed in the order they were collected.
		Map<AuthDomain, String> collectedDomains = new LinkedHashMap<>();
		authDomainMap = new HashMap<>();
		if (authDomains == null) {
			if (authDomain != null) {
				final String targetFile;
				if (builder != null) {
					if (authDomainType != CodeplanScope.SINGLE_VA) {
						targetFile = builder.buildSummaryPath(surveyOwner, language, outputDirectory);
					} else {
						// per veranstaltung
						Course firstVa = authDomain.getCourses().get(0);
						Person lecturer = firstVa.getLecturer();
						targetFile = builder.buildPathForResult(firstVa, lecturer, language, outputDirectory);
						authDomainMap.put(authDomain, firstVa);
					}
				} else if (outputFile != null) {
					targetFile = outputFile.getAbsolutePath();
				} else {
					// With neither builder nor output file the name is empty, so the writers
					// produce just ".txt" or ".pdf" in outputDirectory.
					targetFile = "";
				}
				collectedDomains.put(authDomain, targetFile);
			} else { // per veranstaltung
				for (Course course : tokenMapCollection) {
					String targetFile;
					if (builder != null) {
						Person lecturer = course.getLecturer();
						targetFile = builder.buildPathForResult(course, lecturer, language, outputDirectory);
					} else {
						if (outputFile != null) {
							targetFile = outputFile.getAbsolutePath();
						} else {
							targetFile = "";
						}
					}
					// If two courses share a domain, the later course replaces the earlier file
					// name and course, and the domain is processed once.
					AuthDomain domain = AuthDomain.findForCourse(course);
					collectedDomains.put(domain, targetFile);
					authDomainMap.put(domain, course);
				}
			}
		} else { // vorhandene AccessTokens verwenden
			// This branch needs outputFile: its folder becomes the output directory and its name
			// the target. Every token must belong to the first token's domain, which must have
			// exactly one course.
			outputDirectory = outputFile.getParentFile();
			for (AccessToken at : authDomains) {
				AuthDomain domain = at.getAuthDomain();
				if (collectedDomains.isEmpty()) {
					collectedDomains.put(domain, outputFile.getName());
					List<Course> domainVaList = domain.getCourses();
					if (domainVaList.size() != 1) {
						throw new IllegalStateException("Only one Veranstaltung possible");
					}
					authDomainMap.put(domain, domainVaList.get(0));
				} else if (!collectedDomains.containsKey(domain)) {
					throw new IllegalStateException("Only one AuthDomain possible");
				}
			}
		}

		List<ResultFile> resultFiles2 = new ArrayList<>();
		generatedTokens.clear();
		for (Map.Entry<AuthDomain, String> entry : collectedDomains.entrySet()) {
			try {
				authDomain = entry.getKey();
				String targetPdfText = entry.getValue();

				// Example: 40 participants and a 10 percent bonus give 40·100·110 = 440000,
				// divided by 10000 is 44, plus 2 extra tokens makes 46; the division truncates.
				if (useCountFactor) {
					tokenCount = authDomain.countMaxParticipants(authDomainType == CodeplanScope.EVAL);
					// Aufschlag in Prozent
					tokenCount *= 100 * (100 + percentBonus);
					tokenCount /= 10000;
					tokenCount += extraTokenCount;
				}

				// One extra token is made for the reminder address, which sendTokenMail adds as a
				// further recipient.
				if (tokenRequest != null && tokenRequest.getReminderAddress() != null) {
					tokenCount++;
				}

				// The direct modes keep adding to generatedTokens across domains and write nothing
				// here; every other mode starts each domain with an empty list.
				generateTokens(tokenCount, tokenOutputMode != TokenType.DIRECT_TOKENS
						&& tokenOutputMode != TokenType.DIRECT_TOKEN_LINKS);
				if (tokenOutputMode == TokenType.ASCII_TOKENS || tokenOutputMode == TokenType.ASCII_TOKEN_LINKS) {
					writeTokenTextFile(tokenOutputMode == TokenType.ASCII_TOKEN_LINKS, targetPdfText);
				}
				if (tokenOutputMode == TokenType.PDF) {
					resultFiles2.add(writeTokenPdf(targetPdfText));
				}
				if (tokenOutputMode == TokenType.EMAIL) {
					sendTokenMail();
				}
			} catch (IOException e) {
				throw new DataException(AccessToken.getSingularLabel() + " erzeugen fehlgeschlagen." + e.toString());
			}
		}

		// The database is flushed once, after all domains.
		if (Application.hasDatabase()) {
			Application.getDatabase().flush();
		}

		fireProgress(100, AccessToken.getPluralLabel() + " erzeugen", "Fertig.");
		setResultFiles(resultFiles2);
	}

	/**
	 * @param count
	 *            anzahl der zu generierenden tokens
	 */
	public void setTokenCount(int count) {
		tokenCount = count;
	}

	public void setUseCountFactor(boolean yesno) {
		useCountFactor = yesno;
	}

	/**
	 * Schreibe Tokens als Text
	 *
	 * @throws FileNotFoundException
	 */
	private void writeTokenTextFile(boolean addLinks, String filename) throws FileNotFoundException {
		// Tokens are written one per line after a heading naming the domain, either as shortlink
		// URLs or as text without the prefix.
		if (!filename.endsWith(".txt")) {
			filename += ".txt";
		}
		try (PrintWriter w = Stuff.createPrintWriter(outputDirectory, filename, StandardCharsets.UTF_8)) {

			if (addLinks) {
				w.println("URLs mit einkodiertem " + AccessToken.getSingularLabel() + " für: "
						+ authDomain.describe());
			} else {
				w.println(AccessToken.getPluralLabel() + " für: " + authDomain.describe());
			}
			w.println("---------------------------------------------------------");
			for (Iterator<TokenEntry> it = tokenRowIterator(true); it.hasNext();) {
				TokenEntry te = it.next();
				if (addLinks) {
					w.println(ShortlinkService.shortlinkUrl(te.getTokenRecord()));
				} else {
					w.println(te.getTokenText());
				}
			}
		}
	}

	/**
	 * Tokens per E-Mail versenden
	 */
	private void sendTokenMail() throws DataException {
		String[] recipients;
		if (tokenRequest != null) {
			recipients = tokenRequest.getRecipientArray();
		} else {
			recipients = emailAddresses.toArray(new String[0]);
		}
		// Without recipients nothing is sent and no error is raised; a dialog is shown only when a
		// display is available.
		if (recipients == null || recipients.length < 1) {
			if (!GraphicsEnvironment.isHeadless()) {
				ComponentFactory.showErrorDialog("Daten fehlen:\nkeine E-Mail-Adressen gefunden\n");
			}
			return;
		}
		mailSender.addRecipients(recipients);
		if (tokenRequest != null && tokenRequest.getReminderAddress() != null) {
			mailSender.addRecipient(tokenRequest.getReminderAddress());
		}

		mailSender.setTokenIterator(tokenRowIterator(true));

		// A DataException from the mail task is reported as its error event and then rethrown,
		// which ends execute.
		mailSender.preExecute();
		try {
			mailSender.execute();
			mailSender.fireFinishedEvent();
		} catch (DataException e) {
			logger.log(Level.FINE, "sendTokenMail: controlled failure", e);
			mailSender.fireErrorEvent(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * PDF mit tokens erzeugen (ggf. mit QR-Code)
	 *
	 */
	@SneakyThrows
	private ResultFile writeTokenPdf(String filename) {
		if (!filename.endsWith(".pdf")) {
			filename += ".pdf";
		}
		PdfWriter writer = null;
		try {
			Document document = new Document(PageSize.A4);
			float marginLeft = UnitConverter.lineGap(10);
			float marginTop = UnitConverter.lineGap(7);
			document.setMargins(marginLeft, marginLeft, marginTop, marginTop);
			File outputFile = new File(outputDirectory, filename);
			writer = PdfWriter.getInstance(document, new FileOutputStream(outputFile));
			PageFooter header = new PageFooter(
					Messages.getString("token.list") + ", gültig für: " + authDomain.describe() + "; Seite ", "",
					PdfDocumentUtils.getSmallFont(surveyOwner));
			header.setAlignment(Element.ALIGN_CENTER);
			header.setBorder(Rectangle.NO_BORDER);
			document.setHeader(header);
			document.open();

			PdfPTable table = TableFactory.createTwoColumnTable();
			float cw1;
			float cw2;
			float tableWidth = document.right() - document.left();
			// Column ratios of the inner text/QR table, relative to half the page width minus 10
			// line gaps: with cw1 = 200 and cw2 = 50 they are 0.75 and 0.25.
			cw1 = tableWidth / 2 - UnitConverter.lineGap(10);
			cw2 = UnitConverter.lineGap(qrCodeSize);
			float cwr1 = (cw1 - cw2) / cw1;
			float cwr2 = cw2 / cw1;
			float columnWidthRatios[] = { cwr1, cwr2 };

			Iterator<TokenEntry> tri = tokenRowIterator(true);
			// One cell per tokenCount, so tokenCount must not exceed the number of generated
			// tokens or next() throws.
			for (int i = 0; i < tokenCount; i++) {
				PdfPCell cell = createTokenPdfCell(tri.next(), writer, includeQrCode, qrCodeSize, columnWidthRatios);
				table.addCell(cell);
				// Progress is reported on every tenth cell as a percentage of tokenCount.
				if (i % 10 == 0) {
					fireProgress(i * 100 / tokenCount, getName(), "Erzeugen.");
				}
			}

			// Pads the last row when the number of cells is odd so an incomplete row is still
			// printed.
			table.completeRow();
			document.add(table);
			document.close();
			return new ResultFile(outputFile);
		} catch (DocumentException | FileNotFoundException | DataException2 e) {
			throw new DetailedException("Fehler beim Erzeugen der " + AccessToken.getPluralLabel(), e);
		} finally {
			// The writer is closed even after a failure; errors while closing are only logged.
			if (writer != null) {
				try {
					writer.close();
				} catch (Throwable e) {
					logger.log(Level.SEVERE, "", e);
				}
			}
		}
	}

	/**
	 * generiert neue Tokens oder übernimmt die vorhandenen
	 *
	 * @param count
	 *            Anzahl der zu erzeugenden Tokens
	 * @param clear
	 *            bisher erzeugte Tokens verwerfen
	 */
	private void generateTokens(int count, boolean clear) {
		if (clear) {
			generatedTokens.clear();
		}
		// Existing tokens are adopted as they are: count is ignored, and tokenCount and authDomain
		// are reset from the list.
		if (authDomains != null) {
			generatedTokens.addAll(authDomains);
			tokenCount = authDomains.size();
			authDomain = authDomains.get(0).getAuthDomain();
			return;
		}
		if (count < 1) {
			throw new IllegalArgumentException(
					"kann keine nicht-positive Anzahl " + AccessToken.getPluralLabel() + " generieren: " + count);
		}
		// get all current TextRep to avoid double
		Set<String> tokenSet = AccessToken.listTextreps((AuthDomain) null); // immer alle beachten
		int progressAmount = count / 10;
		if (progressAmount < 1) {
			progressAmount = 1;
		}
		// i advances only after a token is created, and the prefix is part of the text being
		// checked.
		for (int i = 0; i < count;) {
			String t = RandomUtil.randomString(10);
			if (tokenPrefix != null) {
				t = tokenPrefix + t;
			}
			String lc = Messages.toLowerCaseLocale(t);
			while (tokenSet.contains(lc)) {
				logger.log(Level.FINE,
						"Doppeltes " + AccessToken.getSingularLabel() + " erzeugt, try again");
				t = RandomUtil.randomString(10);
				if (tokenPrefix != null) {
					t = tokenPrefix + t;
				}
				lc = Messages.toLowerCaseLocale(t);
			}
			AccessToken at = AccessToken.create(t, authDomain,
					TokenType2.STANDARD);
			// Modes that print links get a shortlink for each new token.
			if ((tokenOutputMode == TokenType.DIRECT_TOKEN_LINKS) || (tokenOutputMode == TokenType.ASCII_TOKEN_LINKS)
					|| (tokenOutputMode == TokenType.PDF)) {
				ShortlinkService.createShortlink(at, surveyOwner.getId(),
						PortalOptionsPage.getUrlErrorTitle());
			}
			tokenSet.add(lc);
			i++;
			// progressAmount is a tenth of count, at least 1: for 50 tokens it is 5, so i = 5
			// reports 10 and i = 50 reports 100.
			if (i % progressAmount == 0) {
				fireProgress(i / progressAmount * 10, (AccessToken.getPluralLabel() + " erzeugen"),
						tokenPrefixMessage);
			}
			generatedTokens.add(at);
		}
	}

	/**
	 * The four template texts are filled first with course and survey data, then with token and
	 * link; they print as small body text, a bold name line, a 20-point code line and small
	 * closing text.
	 */
	private PdfPCell createTokenCell(String tokenText, String linkText) {
		Course course = authDomainMap.get(authDomain);
		String fillBody = buildTokenText(tokenText, linkText,
				SettingSupport.fillSurveyOrEvaluation(tokenTemplateText, course, surveyOwner));
		String fillName = buildTokenText(tokenText, linkText,
				SettingSupport.fillSurveyOrEvaluation(tokenLinkTextA, course, surveyOwner));
		String fillCode = buildTokenText(tokenText, linkText,
				SettingSupport.fillSurveyOrEvaluation(tokenLinkTextB, course, surveyOwner));
		String fillFinish = buildTokenText(tokenText, linkText,
				SettingSupport.fillSurveyOrEvaluation(tokenLinkTextC, course, surveyOwner));
		FontSpec font1 = PdfDocumentUtils.getSmallFont(surveyOwner);
		FontSpec font2 = FontSpec.withStyle(font1, Font.BOLD);
		FontSpec font3 = FontSpec.of(surveyOwner, 20, Font.NORMAL);
		Paragraph bodyText = new Paragraph();
		UnitConverter.textExtractor(fillBody, font1, bodyText);
		Paragraph nameText = new Paragraph();
		UnitConverter.textExtractor(fillName + '\n', font2, nameText);
		Paragraph codeText = new Paragraph();
		UnitConverter.textExtractor(fillCode + '\n', font3, codeText);
		Paragraph finishText = new Paragraph();
		UnitConverter.textExtractor(fillFinish, font1, finishText);

		Paragraph p = new Paragraph();
		p.add(bodyText);
		p.add(nameText);
		p.add(codeText);
		p.add(finishText);
		PdfPCell cell = new PdfPCell(p);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		return cell;
	}

	/**
	 * Which placeholder takes the token text depends on Initializer; the link placeholder is
	 * filled only when a link is given, otherwise it stays in the text.
	 */
	private @Nullable String buildTokenText(String tokenText, String linkText, String bodyText) {
		String tmpText;
		if (Initializer.isQuestorPro()) {
			tmpText = Stuff.replacePlaceholder(bodyText, "qptoken", tokenText);
		} else {
			tmpText = Stuff.replacePlaceholder(bodyText, "token", tokenText);
		}
		if (linkText != null) {
			tmpText = Stuff.replacePlaceholder(tmpText, "tokenlink", linkText);
		}
		return tmpText;
	}

	private PdfPCell createTokenPdfCell(TokenEntry te, PdfWriter writer, boolean includeQrCode, int qrCodeSize,
			float columnWidthRatios[]) throws DataException2 {
		String linkText = null;
		// The shortlink is built only when a QR code or a link placeholder needs it.
		if (includeQrCode || hasTokenLinks) {
			linkText = ShortlinkService.shortlinkUrl(te.getTokenRecord());
		}
		PdfPCell answerCell = createTokenCell(te.getTokenText(), linkText);
		if (!includeQrCode) {
			answerCell.setPadding(10.0f);
			return answerCell;
		}
		answerCell.setPadding(5.0f);
		answerCell.setPaddingRight(10);
		// With a QR code the text cell and the image sit side by side in a borderless inner table
		// sized by columnWidthRatios.
		PdfPTable t = new PdfPTable(columnWidthRatios);
		answerCell.setBorder(Rectangle.NO_BORDER);
		t.addCell(answerCell);

		PdfPCell qrCodeCell = new PdfPCell();
		qrCodeCell.setBorder(Rectangle.NO_BORDER);
		Image qrImage = PdfDocumentUtils.createQrCodeImage(writer, linkText, qrCodeSize);
		if (qrImage != null) {
			qrCodeCell.addElement(qrImage);
			qrCodeCell.setHorizontalAlignment(Element.ALIGN_CENTER);
			qrCodeCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			qrCodeCell.setPadding(0.0f);
			t.addCell(qrCodeCell);
		}
		PdfPCell cc = new PdfPCell(t);
		cc.setHorizontalAlignment(Element.ALIGN_CENTER);
		return cc;
	}

	/**
	 * Iterator über alle erzeugten Tokens; auf Wunsch ohne das Präfix im Text
	 */
	public Iterator<TokenEntry> tokenRowIterator(boolean suppressRepeatSessions) {
		// The entries are copied into a new list, so the iterator does not see later changes to
		// generatedTokens. Example: prefix "AB" and token "ABxyz" give the text "xyz" when
		// stripping is requested.
		List<TokenEntry> tokenRows = new ArrayList<>();

		for (AccessToken at : generatedTokens) {
			String tp = at.getTextrep();
			if (suppressRepeatSessions && tokenPrefix != null && tp.startsWith(tokenPrefix)) {
				tp = tp.substring(tokenPrefix.length());
			}
			tokenRows.add(new TokenEntry(at, tp, tokenPrefix));
		}
		return tokenRows.iterator();
	}

	public void setTokenTexts(String tokenTemplateText, String tokenLinkTextA, String tokenLinkTextB,
			String tokenLinkTextC, boolean includeQrCode, int qrCodeSize) {
		this.tokenTemplateText = tokenTemplateText;
		this.tokenLinkTextA = tokenLinkTextA;
		this.tokenLinkTextB = tokenLinkTextB;
		this.tokenLinkTextC = tokenLinkTextC;
		this.includeQrCode = includeQrCode;
		this.qrCodeSize = qrCodeSize;
		// A link placeholder in any of the four texts makes every PDF cell fetch its shortlink.
		hasTokenLinks = Stuff.containsPlaceholder(tokenTemplateText, "tokenlink")
				|| Stuff.containsPlaceholder(tokenLinkTextA, "tokenlink")
				|| Stuff.containsPlaceholder(tokenLinkTextB, "tokenlink")
				|| Stuff.containsPlaceholder(tokenLinkTextC, "tokenlink");
	}

	public void setAuthDomain(AuthDomain authDomain, Evaluation params, CodeplanScope authDomainType) {
		this.authDomain = authDomain;
		this.surveyOwner = params;
		this.authDomainType = authDomainType;
	}

	public void setOutputMode(TokenType tokenOutputMode) {
		this.tokenOutputMode = tokenOutputMode;
	}

	public void setTokenRequest(BaseMailEditor source) {
		tokenRequest = source;
		// One token per recipient of the mail editor.
		tokenCount = source.getRecipientArray().length;
	}

	/**
	 * Vorhandene Tokens übernehmen statt neue zu erzeugen; eine leere Liste lässt neue Tokens
	 * erzeugen.
	 */
	public void setTokenRequest(List<AccessToken> tokens) {
		// An empty list is stored as null, which makes execute generate new tokens.
		authDomains = tokens.isEmpty() ? null : tokens;
	}

	public void setEmailRecipients(Evaluation params, List<String> addressList) {
		surveyOwner = params;
		emailAddresses = addressList;
		// One token per address.
		tokenCount = addressList.size();
	}

	public void setTokenPrefix(String prefix) {
		tokenPrefix = prefix;
	}

	public void setOutputFile(File outputFile) {
		this.outputFile = outputFile;
	}
}
