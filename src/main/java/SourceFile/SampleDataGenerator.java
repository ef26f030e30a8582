/*
 * Supplies random German-language sample values for a course-evaluation setting: person names,
 * titles, e-mail addresses, subjects, course and semester names, questionnaire questions, answers
 * and lorem-ipsum filler. Every value comes from one of the fixed static string tables below,
 * through pickRandom, which draws an index with RandomUtil.randomBetween. Some methods join
 * several picks or trim or suffix the picked text. Repeated entries in a table give that value
 * more chances of being drawn. The class holds no state besides these tables, so the methods can
 * be called in any order and any number of times.
 */
package SourceFile;

public class SampleDataGenerator {
	
	/**
	 * Connecting words that randomCourseName places between the course type and the course title.
	 */
	private static final String[] eventKinds = new String[] {"zu","in","von","über","ohne"};
	
	/**
	 * "Hauptseminar" is listed twice, so it has two chances of being drawn where every other type
	 * has one.
	 */
	private static final String[] courseTypes = new String[] {"Vorlesung","Einführung","Seminar","Hauptseminar","Exkursion","Projekt","Hauptseminar","Versuch","Blockseminar"};
	/**
	 * Each row holds the two labels at opposite ends of one scale, and randomAgreementPair hands
	 * out a whole row. The order inside a row matters: the third row is the first row reversed, so
	 * the same labels can appear with either end first.
	 */
	private static final String[][] agreementPairs = new String[][] {
		{"ich stimme zu","ich stimme nicht zu"},
		{"sehr häufig","sehr selten"},
		{"ich stimme nicht zu","ich stimme zu"},
		{"minimal","maximal"},
		{"sehr gut","schlecht"},
	};
	private static String[] firstNames = {
		"Nicole","Christian","Stefan","Stefanie",
		"Sven","Sandra","Melanie","Katrin",
		"Tanja","Michael","Yvonne","Markus",
		"Jan","Nadine","Alexander","Matthias",
		"Andreas","Andre","Marco","Julia",
		"Thomas","Anja","Bj\u00f6rn","Daniel",
		"Martin","Claudia","Christina","Oliver",
		"Thorsten","Daniela","Sascha","Lars",
		"Maike","Sebastian","Andrea","Tobias",
		"Florian","Jessica","Katja","Nina",
		"Alexandra","Bianca","Patrick","Sonja",
		"Dennis","Frank","Kerstin","Mike",
		"Niels","Kai","Christoph","Rene",
		"Katharina","Philipp","Susanne","Carsten",
		"Christine","Mark","Dirk","Michaela",
		"Wolfgang","Peter","Renate","Monika",
		"Brigitte","Karin","Ursula","J\u00fcrgen",
		"Klaus","Manfred","Gisela","G\u00fcnther",
		"Ingrid","Hannelore","Dieter","Helga",
		"Angelika","Bernd","Michael","Rolf",
		"Barbara","Marion","Christa","Jutta",
		"Werner","Rainer","Uwe","Horst",
		"Christel","B\u00e4rbel","Karl-Heinz","Gerhard",
		"Birgit","Gabriele","Helmut","Elke",
		"Holger","Hans-J\u00fcrgen","Joachim","Marianne",
		"Reinhard","Marlies","Harald","Hans-Joachim",
		"Erika","Gerd","Inge","Rosemarie",
		"Heinz","Norbert","Rita","Waltraud",
		"Heike","Siegrid","Maria ","Doris",
		"Ulrich","Ute","Walter",
		"Lukasz","Hendrik"
	};

	/**
	 * Seven of the thirteen entries are empty strings. A drawn title is therefore usually empty (7
	 * of 13 slots), and callers receive "" rather than null for a person without a title.
	 */
	private static String[] titles = {
	
		"", "", "", "", "", "", "", 
		"Dr.", "Dr.",
		"Prof.", "Prof.", "Prof.", "PD",
	};
	private static String[] lastNames = {
		"M\u00fcller","M\u00f6ller","Schmidt","Schneider",
		"Schr\u00f6der","Fischer","Meier","Weber",
		"Wagner","Becker","Schulz","Hoffmann",
		"Sch\u00e4fer","Koch","Bauer","Richter",
		"Klein","Wolf","Neumann","Schwarz",
		"Zimmermann","Kr\u00fcger","Braun","Hartmann",
		"Lange","Schmitt","Werner","Krause",
		"Mayer",
		"Mustermann","Musterfrau",
		"Peterson", "Reynolds", "Brooks", "Dafoe", "Garrett", "Lewis", "Rush", "Perkins", "Spence", "Hunter", "Ratzenberger"
	};
	
	/**
	 * Local parts of an address; randomEmail appends a three-digit number to them.
	 */
	private static String[] mailUsers = {
		"user","m","u","ben"
	};
	
	private static String[] mailHosts = {
		"yahoo","gmx","msn","hotmail","t-online","uni-einestadt"
	};

	
	/**
	 * Fourteen of the 21 entries are "de", and "edu" and "eu" appear twice each, so generated
	 * addresses mostly end in ".de".
	 */
	private static String[] domains = {
		"de","de","de","de","de","de","de","de","de","de","de","de","de","de","com","edu","net","eu","int","edu","eu"
	};
	
	/**
	 * randomSubject puts "FB " in front of the entry drawn from this table.
	 */
	private static final String[] subjects = new String[] {
		"Rechtswissenschaften",
		"Sinologie",
		"Germanistik",
		"Verkehrstechnik",
		"Raumfahrtechnik",
		"Wirtschaft",
		"P\u00e4dagogik",
		"Informatik",
		"Soziologie",
		"Theologie",
		"Betriebswirtschaft",
		"Medizin",
		"Arch\u00e4ologie",
		"Bildende Kunst",
		"Europ\u00e4isches Management",
		"Anglistik-Amerikanistik",
		"Personalmanagement",
		"Sportwissenschaften",
		"Architektur",
		"Chemie",
		"Biologie",
		"Bergbau",
		"Elektrotechnik/Elektronik",
		"Geschichtswissenschaft",
		"Forstwissenschaft",
		"Gestaltung/Design",
		"Kulturwissenschaft",
		"Philosophie",
		"Physik",
		"Sprachen",
		"Raumplanung",
		"Schiffstechnik",
		"Bauingeneurwesen",
		"Politwissenschaften/Politologie",
		"Geowissenschaften",
		"Gartenbau",
		"Phonetik",
		"Hermeneutik",
		"Sonologie",
	};
	
	private static final String[] answers = new String[] {
		"Ja", "Nein", "Unbekannt", "Selten", "Oft", "Unsicher", "Manchmal", "Gering", "Ruhig", "Schnell", "Normal", "Mittel", "Eins", "Zwei", "Drei", "Vier", "F\u00fcnf", "Sechs", "Sieben", "Gelegentlich", "Zuf\u00e4llig", "Gerichtet", "Nominell", "Versichert", "Privat", "Gesetzlich", 
	};
	
	/**
	 * Every entry is far shorter than the 57-character limit in randomLectureKind, so the
	 * truncation there does not change any current entry.
	 */
	private static final String[] lectureKinds = new String[] {
		"Vorlesung",
		"Universit\u00e4tsweit",
		"Repetitorium",
		"Arbeitsgemeinschaft",
		"Seminar",
		"Praktikum",
		"Gasth\u00f6rer",
		"Austauschstudent",
		"Hauptfach",
		"Nebenfach",
		"Erststudium",
		"Zweitstudium",
		"Dritt-und Mehrstudium",
		"Fakult\u00e4tsweit",
	};
	
	/**
	 * Every entry is far shorter than the 300-character limit checked in randomContentQuestion, so
	 * each is returned whole.
	 */
	private static final String[] contentQuestions = new String[] {
		"Angemessenheit von Schwierigkeit und Umfang der Veranstaltungsinhalte",
		"Relevanz und N\u00fctzlichkeit der Veranstaltungsinhalte",
		"Umfang der Frage- und Diskussionsm\u00f6glichkeiten",
		"Fragen zur Selbsteinsch\u00e4tzung",
		"Fragen zur Lehrperson",
		"Fragen zum Raum",
		"Auswahl und Zusammenhang der Referatsthemen",
		"Verhalten der Lehrperson gegen\u00fcber den Veranstaltungsteilnehmern",
		"Methodik und Aufbau der Veranstaltung",
		"Qualit\u00e4t der Referatsvortr\u00e4ge",
		"Lehrenden-Verhalten",
		"Schwierigkeit und Umfang",
	};
	
	private static final String[] exerciseQuestions = new String[] {
		"Zu den \u00dcbungen",
		"Fragen zu den \u00dcbungsgruppenleitenden",
		"Die \u00dcbungsgruppenleitung war...",
		"Die \u00dcbungsgruppenleitenden...",
	};
	
	private static final String[] semesterNames = new String[] {
		"AutoSommer",
		"AutoWinter",
		"AutoWS",
		"AutoSoSe",
		"AutoWiSe",
		"AutoTurnus",
		"AutoTrimester",
		"AutoHerbst",
		"AutoFr\u00fchjahr",
	};
	
	/**
	 * AutoWS, AutoSoSe and AutoWiSe also appear in semesterNames, so randomEvalSemesterName and
	 * randomSemesterName can return the same name.
	 */
	private static final String[] evalSemesterNames = new String[] {
		"AutoSommereval",
		"AutoWintereval",
		"AutoWS",
		"AutoSoSe",
		"AutoWiSe",     
	};

	
	private static String[] statements = {
		"Ich konnte dem Stoff der Veranstaltung leicht folgen",
		"In der Veranstaltung wurde angemessen viel Stoff behandelt",
		"Den Stoff der Referate konnte ich leicht aufnehmen und behalten",
		"Es wurde angemessen schnell vorgegangen",
		"Die Veranstaltung war mit augeglichen mit Themen gef\u00fcllt",
		"Die Veranstaltung passte zum Beschreibung im Vorlesungsverzeichnis.",
		"Die in dieser Veranstaltung erworbenen Kenntnisse haben mir in anderen Veranstaltungen sehr geholfen",
		"Das Thema dieser Veranstaltung halte ich im Rahmen des Philosophiestudiums f\u00fcr sehr sinnvoll",
		"Die in der Veranstaltung erworbenen Kenntnisse kann ich sicher gut in der sp\u00e4teren Berufspraxis gebrauchen",
		"Die Veranstaltung hat einen guten Einblick in das Themengebiet erm\u00f6glicht",
		"Die Veranstaltung f\u00f6rderte die aktive Mitarbeit der Teilnehmenden",
		"Das Verhalten der Veranstaltungsleiterin f\u00f6rderte die Diskussionsbereitschaft bei den Teilnehmenden",
		"Es bestand ausreichend Gelegenheit f\u00fcr Fragen und Diskussionen",
		"Das Seminar war eine gute Mischung aus Wissensvermittlung und Diskussion",
		"Es blieb gen\u00fcgend Zeit f\u00fcr die kritische Diskussion der verschiedenen Referate und Themen",
		"Die Veranstaltungsleiterin gab ausreichend erkl\u00e4rende und weiterf\u00fchrende Information zu den referierten Themen",
		"Die thematische Abfolge der Referate wirkte recht willk\u00fcrlich",
		"Die Referatsthemen waren in inhaltlicher und didaktischer Hinsicht gut ausgew\u00e4hlt",
		"Die Veranstaltungsleiterin stellte gut die Zusammenh\u00e4nge zwischen den einzelnen Referatsthemen her",
		"Die einzelnen Referate standen mehr oder weniger unvermittelt nebeneinander",
		"Der dargestellte Stoff kam mir stets wichtig vor",
		"Die Lehrperson war am Lernerfolg der Teilnehmenden interessiert",
		"Das Verhalten der Lehrperson gegen\u00fcber den Teilnehmenden wirkte warm und pers\u00f6nlich",
		"Die Lehrperson schien Lehre als reine Pflicht\u00fcbung und Routinet\u00e4tigkeit zu betrachten",
		"Der Lehrperson ging es um das N\u00e4herbringen auch schwieriger Stoffe",
		"Um der Veranstaltung folgen zu k\u00f6nnen, war kaum zus\u00e4tzliche Heimarbeit notwendig",
		"Die Veranstaltung gut gegliedert",
		"Die Lehrperson vermittelt den Stoff anschaulich und verst\u00e4ndlich",
		"Die Lehrperson hat die Veranstaltung didaktisch gut aufgebaut und durchgef\u00fchrt",
		"Die Veranstaltung verlief nach einer klaren Gliederung",
		"Der dargebotene Stoff war medial gut aufgearbeitet",
	};
	
	private static String[] openQuestions = {
		"Was w\u00fcrdest Du an der Vorlesung ver\u00e4ndern",
		"Welche M\u00f6glichkeiten h\u00e4tte die Lehrperson die Veranstaltung zu verbessern",
		"Warum hat Dir die Veranstaltung nicht gefallen",
		"Was hat Dir an der Veranstaltung am besten gefallen",
		"Hast Du etwas w\u00e4hrend der Vorlesung vermisst",
		"Warum m\u00f6chtest Du das Studienfach wechseln",
	};
	
	private static String[] closedQuestions = {
		"Besuchst Du die Veranstaltung zum ersten Mal",
		"Bist Du zufrieden mit Deiner Studienfachwahl",
		"Bist Du m\u00e4nnlicher Student",
		"Bist Du weiblicher Student",
		"Hast Du diese Veranstaltung besucht, um einen Schein zu erwerben",
		"Hast Du in dieser Veranstaltung ein Referat gehalten",
		"W\u00fcrdest Du die Veranstaltung noch einmal besuchen",
		"Kannst Du die Veranstaltung anderen Studenten weiterempfehlen",
		"M\u00f6chtest Du das Studienfach wechseln",
		"Wirst Du die Veranstaltung noch einmal bei derselben Lehrperson besuchen",
		"W\u00fcrdest Du die Veranstaltung bei einer anderen Lehrperson besuchen",
		"Hast Du Deinen Schein erworben/Klausur bestanden",
	};
	
	private static String[] numericQuestions = {
		"Wie alt bist Du",
		"Wieviel Stunden arbeitest Du neben dem Studium",
		"In welchem Semester bist Du",
		"Welche Note w\u00fcrdest Du der Vortragsleistung der Lehrperson geben",
		"Welche Note w\u00fcrdest Du der Veranstaltung insgesamt geben",
		" In welchem Semster bist Du im Hauptfach",
		"An wie vielen Sitzungen der Veranstaltung hast Du nicht teilgenommen",
		" Wieviel Zeit Hast Du im Durchschnitt pro Woche (au\u00dferhalb der Veranstaltung) f\u00fcr die Erarbeitung des Stoffes der Veranstaltung aufgewendet",
		"An wie vielen Sitzungen, an denen Du nicht teilgenommen hast, war der Grund - Verhinderung durch \u00e4u\u00dfere Umst\u00e4nde",
		"An wie vielen Sitzungen, an denen Du nicht teilgenommen hast, war der Grund -Keine Lust",
		"Wie lange dauerte Dein Referatsvortrag",
		"Welche Note w\u00fcrdest Du Deinem Referatsvortrag geben",
	};
	
	private static String[] courseTitles = {
		"Makro\u00f6konomie",
		"Marketing",
		"Einf\u00fchrung in die Betriebswirtschaft",
		"Methodenlehre",
		"Kommunikationstechnik",
		"Controlling",
		"Arbeitsrecht",
		"Europarecht",
		"Internationale Rechnungslegung",
		"Steuerrecht",
		"Wettbewerbsrecht",
		"Schuldrecht Allgemeiner Teil",
		"Schuldrecht Besonderer Teil",
		"Kaufrecht",
		"Strafrecht Allgemeiner Teil",
		"Strafrecht Besonderer Teil",
		"Finanzwirtschaft",
		"Finanzmanagement",
		"Wirtschaftspolitik",
		"Kriminologie",
		"Jugendstrafrecht",
		"Strafvollzug",
		"Zivilprozess",
		"Angloamerikanisches Recht",
		"Wirtschaftsenglisch",
		"\u00d6ffentliches Recht",
		"Verwaltungsrecht",
		"Polizei- und Ordnungsrecht",
		"Kommunalrecht",
		"Staatsrecht",
		"Verfassungsrecht",
		"Umweltrecht",
		"Medienrecht",
		"Privatrecht",
		"Buchhaltung",
		"Bilanzierung",
		"Bilanzierungspolitik",
		"Strafprozessrecht",
		"Pr\u00e4sentationstechniken",
		"Rhetorik",
	};

	
	/**
	 * Some entries contain "\n", so a picked paragraph can span several lines.
	 */
	private static String[] loremParagraphs = {
		"Lorem ipsum dolor sit elit. \n Ut cursus turpis id tortor aliquam suscipit. Suspendisse nec libero. ",
		"Etiam diam. Lorem ipsum dolor sit amet, consectetuer adipiscing elit. Proin interdum. ",
		"Cras libero augue, malesuada et, fermentum non, pulvinar ut, tellus. ",
		"Duis quam. Cras ultricies fermentum risus. ",
		"Nunc ante. Cras ultricies. Nunc eu ante. \nPellentesque accumsan risus eget leo. ",
	};
	
	/**
	 * Longer than the paragraphs, and every entry except one contains a "\n" line break.
	 */
	private static String[] loremTexts = {
		"Vestibulum purus velit, auctor ut, consequat posuere, vulputate eget, velit. \nAenean dui.",
		"Praesent neque augue, feugiat eu, varius ut, facilisis luctus, eros. \nNunc est felis, pulvinar quis, fringilla id, semper eu, lectus. ",
		"Integer id est vitae lectus semper accumsan. \nDuis pulvinar pede vitae augue.",
		"Ut id leo. Mauris sed dui vel nunc aliquet consectetuer.",
		"Curabitur iaculis erat sit amet neque. \nPraesent felis lorem, dictum vel, euismod at, pretium iaculis, eros. Suspendisse ligula. Nunc arcu nulla, lobortis vitae, condimentum vitae, consequat at, velit. ",
		"Etiam iaculis sapien a nibh. \nNunc non wisi.",
		"Phasellus fringilla, purus ac suscipit faucibus, justo nunc faucibus ante, et facilisis wisi urna sit amet diam. Sed in tellus. Nulla ac odio id massa fermentum hendrerit. Fusce nibh tellus, rutrum sit amet, tincidunt vel, pretium vel, lorem. In hac habitasse platea dictumst. \nVivamus condimentum urna euismod turpis.",
		"Suspendisse ligula. Mauris varius metus ut sapien.\n Proin venenatis magna ornare urna. Sed rhoncus risus ac mi. Integer rutrum, arcu eu vestibulum ornare, nibh elit pulvinar augue, sed vehicula velit tellus sed pede.",
	};
	
	/**
	 * Unlike the paragraphs and texts, none of these entries contains a line break.
	 */
	private static String[] loremSentences = {
		"Vestibulum purus velit, auctor ut, consequat posuere",
		"Vulputate eget, velit. Aenean dui. Praesent neque augue, feugiat eu, varius ut, facilisis luctus, eros.",
		"Nunc est felis, pulvinar quis, fringilla id, semper eu, lectus.",
		"Integer id est vitae lectus semper accumsan.",
		"Duis pulvinar pede vitae augue.",
		"Ut id leo.",
		"Mauris sed dui vel nunc aliquet consectetuer.",
		"Curabitur iaculis erat sit amet neque. Praesent felis lorem, dictum vel, euismod at, pretium iaculis, eros.",
		"Suspendisse ligula. Nunc arcu nulla, lobortis vitae, condimentum vitae, consequat at, velit.",
		"Etiam iaculis sapien a nibh. ",
		"Nunc non wisi.",
		"Phasellus fringilla, purus ac suscipit faucibus, justo nunc faucibus ante, et facilisis wisi urna sit amet diam.",
		"Sed in tellus. Nulla ac odio id massa fermentum hendrerit.",
		"Fusce nibh tellus, rutrum sit amet, tincidunt vel, pretium vel, lorem. In hac habitasse platea dictumst.",
		"Vivamus condimentum urna euismod turpis.",
		"Suspendisse ligula.",
		"Mauris varius metus ut sapien. Proin venenatis magna ornare urna. Sed rhoncus risus ac mi. Integer rutrum, arcu eu vestibulum ornare, nibh elit pulvinar augue, sed vehicula velit tellus sed pede.",
	};
	
	/**
	 * "Suspendisse" appears twice and so has two chances of being drawn.
	 */
	private static String[] loremTitles = {
		"Vestibulum",
		"Vulputate",
		"Nunc est felis",
		"Integer id",
		"Duis pulvinar",
		"Ut id leo",
		"Mauris",
		"Curabitur iaculis",
		"Suspendisse",
		"Etiam iaculis",
		"Nunc non wisi",
		"Phasellus fringilla",
		"Sed in tellus",
		"Fusce nibh tellus",
		"Vivamus",
		"Suspendisse",
		"Mauris varius",
	};
	
	/**
	 * No random picker reads this table; it is reachable only through getEventTypes.
	 */
	private static String[] eventTypes = {
		"Vorlesung", 
		"Seminar", 
		"Praktikum", 
		"Hauptseminar", 
		"Exkursion", 
		"\u00dcbung", 
		"Proseminar", 
		"Projekt", 
		"Blockvorlesung"
	};
	
	private static String[] separators = {
			"_", "-", ".", "+", "|", "#",
	};


	/**
	 * Returns the static array object itself, not a copy, so an element a caller overwrites
	 * changes what every later caller sees.
	 */
	public static String[] getEventTypes(){
		return eventTypes;
	}
	
	/**
	 * Like the other one-line random methods that follow, this one only hands its table to
	 * pickRandom and returns the entry unchanged.
	 */
	public static String randomLoremSentence(){
		return pickRandom(loremSentences);
	}
	
	public static String randomLoremTitle(){
		return pickRandom(loremTitles);
	}
	
	public static String randomStatement(){
		return pickRandom(statements);
	}
	
	public static String randomNumericQuestion(){
		return pickRandom(numericQuestions);
	}
	
	public static String randomClosedQuestion(){
		return pickRandom(closedQuestions);
	}
	
	public static String randomOpenQuestion(){
		return pickRandom(openQuestions);
	}
	
	public static String randomLoremParagraph(){
		return pickRandom(loremParagraphs);
	}
	
	public static String randomLoremText(){
		return pickRandom(loremTexts);
	}
	
	/**
	 * Builds a lecture kind with a number suffix, for example "Seminar" becomes "Seminar-42".
	 */
	public static String randomLectureKind(){
		// max caps the whole result. Three characters are reserved for the "-" and the number,
		// which is at most two digits when the draw stays within 1 to 80.
		int max = 60;
		String s = pickRandom(lectureKinds);
		
		// Any entry longer than 57 characters is cut to its first 57, so that entry plus "-80"
		// still fits in 60.
		if (s.length() > (max-3)){
			s = s.substring(0, max-3);
		}
		
		// The suffix is drawn separately on each call, so the same kind can come back with
		// different numbers.
		s += "-" + RandomUtil.randomBetween(1, 80);
		
		return s;
		
	}
	
	public static String randomSemesterName(){
		return pickRandom(semesterNames);
	}
	
	public static String randomEvalSemesterName(){
		return pickRandom(evalSemesterNames);
	}
	
	/**
	 * Builds a subject label such as "FB Informatik" from one pick of the subjects table.
	 */
	public static String randomSubject(){
		return "FB " + pickRandom(subjects);

	}
	
	public static String randomFirstName(){
		return pickRandom(firstNames);
	}
	
	public static String randomLastName(){
		return pickRandom(lastNames);
	}
	
	/**
	 * Returns "" for most calls because of the empty entries in titles; a caller joining the title
	 * with a name gets no title text in that case.
	 */
	public static String randomTitle(){
		return pickRandom(titles);
	}
	
	public static String randomEmail(){
		return pickRandom(mailUsers) + RandomUtil.randomBetween(100, 999) + "@" + pickRandom(mailHosts) + "." + pickRandom(domains); 
	}
	
	public static String randomAnswer(){
		return pickRandom(answers);
	}
	
	/**
	 * Returns one of six single-character separators.
	 */
	public static String randomSeparator(){
		return pickRandom(separators);
	}
	
	/**
	 * Returns a content question, cut down only if it exceeds 300 characters.
	 */
	public static String randomContentQuestion(){
		int max = 300;
		String s = pickRandom(contentQuestions);
		
		// A text longer than 300 characters is cut to its first 299 (substring end index max-1).
		// Every current entry is shorter, so it is returned whole.
		if (s.length() > max){
			s = s.substring(0, max-1);
		}
		
		return s;
	}
	
	/**
	 * Same length rule as randomContentQuestion, applied to the exercise-question table.
	 */
	public static String randomExerciseQuestion(){
		int max = 300;
		String s = pickRandom(exerciseQuestions);
		
		// A text longer than 300 characters is cut to its first 299. Every current entry is
		// shorter, so it is returned whole.
		if (s.length() > max){
			s = s.substring(0, max-1);
		}
		
		return s;
	}
	
	/**
	 * Combines three picks into one course name, for example "Seminar", "zu" and "Marketing" give
	 * "Seminar zu Marketing".
	 */
	public static String randomCourseName(){
		String type = pickRandom(courseTypes);
		String title = pickRandom(courseTitles);
		
		// The connecting word is drawn here, after type and title, and the three parts are joined
		// by single spaces.
		String result = type + " " + pickRandom(eventKinds) + " " + title;
		
		return result;
	}

	/**
	 * The single point where every public random method except randomAgreementPair draws from its
	 * table. It passes 0 and options.length to RandomUtil.randomBetween as the index bounds. Every
	 * table handed in here is non-empty.
	 */
	private static String pickRandom(String[] options){
		return options[RandomUtil.randomBetween(0, options.length)];
	}
	
	/**
	 * Draws a row index with RandomUtil.randomBetween from 0 to agreementPairs.length - 1, which
	 * is 0 to 4 for the five rows. It returns the stored two-element row array itself, so a caller
	 * writing into it changes the pair for later calls.
	 */
	public static String[] randomAgreementPair(){
		return agreementPairs[RandomUtil.randomBetween(0, agreementPairs.length - 1)];
	}

}
