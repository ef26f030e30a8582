-- Schema of a new database, as DatabaseSchema.createSchema creates it: every table, sequence,
-- constraint and index in the state the built-in migrations leave them in, the root area
-- (Area2.ROOT_ID, which table copies skip), and a record of each built-in migration with the
-- value 'db-creater' that FixNumMatrixQAnswers recognises as a database created fresh.
-- Generic SQL as the migrations write it; the SqlDialect of the database rewrites it.

CREATE SEQUENCE answerseq;
CREATE SEQUENCE antwortrangeseq;
CREATE SEQUENCE authdomainseq;
CREATE SEQUENCE benutzerseq;
CREATE SEQUENCE categoryseq;
CREATE SEQUENCE degreeseq;
CREATE SEQUENCE evalseq;
CREATE SEQUENCE fachseq;
CREATE SEQUENCE fragenkatalogseq;
CREATE SEQUENCE frageseq;
CREATE SEQUENCE fridaexamseq;
CREATE SEQUENCE gewinnseq;
CREATE SEQUENCE globevseq;
CREATE SEQUENCE imagecommentseq;
CREATE SEQUENCE indikatorseq;
CREATE SEQUENCE mailsettingseq;
CREATE SEQUENCE participantseq;
CREATE SEQUENCE personmaillogseq;
CREATE SEQUENCE personseq;
CREATE SEQUENCE portalaccountseq;
CREATE SEQUENCE pqsseq;
CREATE SEQUENCE questionblockseq;
CREATE SEQUENCE questionnairestampfieldseq;
CREATE SEQUENCE questionnareseq;
CREATE SEQUENCE rawdataseq;
CREATE SEQUENCE scoringseq START WITH 100;
CREATE SEQUENCE sekretariatseq;
CREATE SEQUENCE serverjoblogseq;
CREATE SEQUENCE serverjobseq;
CREATE SEQUENCE stampfieldseq;
CREATE SEQUENCE tokenmaillogseq;
CREATE SEQUENCE vatypseq;
CREATE SEQUENCE veranstaltungseq;
CREATE SEQUENCE webboxseq;

CREATE TABLE access ( 
  benutzerid INT, 
  fachid INT 
);

CREATE TABLE answerpermu ( 
  frageid INT NOT NULL, 
  veranstaltungid INT NOT NULL, 
  antwort VARCHAR(4000) NOT NULL, 
  reihenfolge INT NOT NULL, 
  CONSTRAINT answerpermu_pkey PRIMARY KEY (frageid, veranstaltungid, reihenfolge) 
);

CREATE TABLE antwortalt ( 
  antwortrangeid INT, 
  lang VARCHAR(4000), 
  type INT, 
  text VARCHAR(4000), 
  CONSTRAINT legal_typ CHECK ((TYPE=0) OR ((TYPE>=3) AND (TYPE<=15))) 
);

CREATE TABLE antwortrange ( 
  id INT NOT NULL, 
  lang VARCHAR(4000), 
  optimum INT, 
  steps INT, 
  title VARCHAR(100), 
  "min" VARCHAR(35), 
  "max" VARCHAR(35), 
  refusewidthpaper SMALLINT NOT NULL, 
  typ SMALLINT NOT NULL, 
  fragenkatalogid INT NOT NULL, 
  refusewidthonline SMALLINT DEFAULT 0, 
  CONSTRAINT antwortrange_pkey PRIMARY KEY (id), 
  CONSTRAINT legal_range_typ CHECK ((TYP>=0) AND (TYP<=3)) 
);

CREATE TABLE antwortrangei18n ( 
  antwortrangeid INT, 
  lang VARCHAR(4000), 
  title VARCHAR(100), 
  "min" VARCHAR(35), 
  "max" VARCHAR(35) 
);

CREATE TABLE auditlog ( 
  timestmp TIMESTAMP NOT NULL, 
  eventtype INT NOT NULL, 
  benutzerid INT, 
  benutzername VARCHAR(20), 
  fachid INT, 
  fachname VARCHAR(50), 
  evalid INT, 
  evalname VARCHAR(300), 
  details VARCHAR(4000) NOT NULL 
);

CREATE TABLE auditlogvas ( 
  timestmp TIMESTAMP NOT NULL, 
  eventtype INT NOT NULL, 
  benutzerid INT, 
  reihenfolge INT NOT NULL, 
  vaid INT NOT NULL, 
  vaname VARCHAR(4000) NOT NULL 
);

CREATE TABLE auth ( 
  evalid INT 
);

CREATE TABLE authdomain ( 
  id INT NOT NULL, 
  evalid INT, 
  name VARCHAR(4000), 
  usages INT, 
  veranstaltungid INT, 
  CONSTRAINT authdomain_pkey PRIMARY KEY (id) 
);

CREATE TABLE benutzer ( 
  id INT NOT NULL, 
  areacoordination BOOLEAN, 
  arearole VARCHAR(4000), 
  email VARCHAR(4000), 
  fullname VARCHAR(4000), 
  lastlogin TIMESTAMP, 
  name VARCHAR(4000), 
  passwordrep VARCHAR(4000), 
  telefon VARCHAR(4000), 
  failedlogins INT, 
  note VARCHAR(150), 
  ldap BOOLEAN NOT NULL, 
  passworddate TIMESTAMP, 
  passwordhistory VARCHAR(1000), 
  validuntil TIMESTAMP, 
  CONSTRAINT benutzer_pkey PRIMARY KEY (id) 
);

CREATE TABLE benutzeratt ( 
  id INT NOT NULL, 
  attid VARCHAR(20) NOT NULL, 
  att VARCHAR(4000) NOT NULL, 
  CONSTRAINT benutzeratt_pkey PRIMARY KEY (id, attid) 
);

CREATE TABLE bewertung ( 
  antwort VARCHAR(4000) NOT NULL, 
  anzahl INT, 
  klickfrageid INT NOT NULL, 
  personid INT NOT NULL, 
  veranstaltungid INT NOT NULL, 
  layer INT NOT NULL, 
  CONSTRAINT bewertung_pkey PRIMARY KEY (veranstaltungid, personid, antwort, klickfrageid, layer) 
);

CREATE TABLE bewertungstate ( 
  layer INT NOT NULL, 
  evalid INT NOT NULL, 
  calculated TIMESTAMP NOT NULL, 
  CONSTRAINT bewertungstate_pkey PRIMARY KEY (layer, evalid) 
);

CREATE TABLE category ( 
  id INT NOT NULL, 
  evalid INT, 
  name VARCHAR(4000), 
  reihenfolge INT, 
  free1 VARCHAR(MAX), 
  free2 VARCHAR(MAX), 
  free3 VARCHAR(MAX), 
  CONSTRAINT category_pkey PRIMARY KEY (id) 
);

CREATE TABLE categoryatt ( 
  id INT NOT NULL, 
  attid VARCHAR(50) NOT NULL, 
  att VARCHAR(4000), 
  CONSTRAINT categoryatt_pkey PRIMARY KEY (id, attid) 
);

CREATE TABLE defaultcatalog ( 
  fragenkatalog INT, 
  reihenfolge INT, 
  vatyp INT 
);

CREATE TABLE degree ( 
  id INT NOT NULL, 
  evalid INT NOT NULL, 
  name VARCHAR(4000), 
  shortname VARCHAR(4000), 
  CONSTRAINT degree_pkey PRIMARY KEY (id) 
);

CREATE TABLE degreeatt ( 
  id INT NOT NULL, 
  attid VARCHAR(20) NOT NULL, 
  att VARCHAR(4000), 
  CONSTRAINT degreeatt_pkey PRIMARY KEY (id, attid) 
);

CREATE TABLE documents ( 
  fachid INT NOT NULL, 
  insdate DATE, 
  keyrep VARCHAR(50) NOT NULL, 
  value BYTEA, 
  lang VARCHAR(2) NOT NULL, 
  description VARCHAR(300), 
  lastmodified TIMESTAMP NOT NULL, 
  mimetype VARCHAR(255), 
  CONSTRAINT documents_pkey PRIMARY KEY (keyrep, fachid, lang) 
);

CREATE TABLE eval2domain ( 
  authdomainid INT, 
  evalid INT, 
  CONSTRAINT eval2domain_pkey PRIMARY KEY (evalid, authdomainid) 
);

CREATE TABLE evalimage ( 
  evalid INT NOT NULL, 
  keyrep VARCHAR(4000) NOT NULL, 
  mimetype VARCHAR(4000), 
  place INT, 
  typ INT NOT NULL, 
  value BYTEA, 
  lang VARCHAR(2) NOT NULL, 
  description VARCHAR(300), 
  lastmodified TIMESTAMP NOT NULL, 
  CONSTRAINT evalimage_pkey PRIMARY KEY (keyrep, typ, evalid, lang) 
);

CREATE TABLE evalpagetowebbox ( 
  active INT, 
  evalid INT, 
  page VARCHAR(4000), 
  reihenfolge VARCHAR(4000), 
  webboxid INT 
);

CREATE TABLE evaluation ( 
  id INT NOT NULL, 
  archived INT, 
  fachid INT, 
  finishdate DATE, 
  globalevalid INT, 
  laeuft INT, 
  name VARCHAR(4000), 
  defaultpqsid INT, 
  description VARCHAR(200), 
  note VARCHAR(200), 
  globalevalnameaddon VARCHAR(4000), 
  grouping VARCHAR(4000), 
  free1 VARCHAR(4000), 
  free2 VARCHAR(4000), 
  free3 VARCHAR(4000), 
  CONSTRAINT evaluation_pkey PRIMARY KEY (id) 
);

CREATE TABLE evaluationatt ( 
  id INT NOT NULL, 
  attid VARCHAR(50) NOT NULL, 
  att VARCHAR(4000), 
  CONSTRAINT evaluationatt_pkey PRIMARY KEY (id, attid) 
);

CREATE TABLE evaluationlanguages ( 
  evaluationid INT, 
  lang VARCHAR(4000), 
  place INT 
);

CREATE TABLE fach ( 
  id INT NOT NULL, 
  archived INT, 
  name VARCHAR(4000), 
  parentid INT, 
  note VARCHAR(500), 
  CONSTRAINT fach_pkey PRIMARY KEY (id) 
);

CREATE TABLE fachatt ( 
  id INT NOT NULL, 
  attid VARCHAR(20) NOT NULL, 
  att VARCHAR(MAX) NOT NULL, 
  CONSTRAINT fachatt_pkey PRIMARY KEY (id, attid) 
);

CREATE TABLE fachmetadata ( 
  id INT NOT NULL, 
  value VARCHAR(MAX) NOT NULL, 
  created TIMESTAMP NOT NULL, 
  creator VARCHAR(50) NOT NULL 
);

CREATE TABLE failedlogins ( 
  ipaddress VARCHAR(100) NOT NULL, 
  timestmp TIMESTAMP NOT NULL 
);

CREATE TABLE filteranswer ( 
  answer VARCHAR(4000) NOT NULL, 
  questionblockid INT NOT NULL, 
  questionid INT NOT NULL, 
  CONSTRAINT filteranswer_pkey PRIMARY KEY (questionblockid, questionid, answer) 
);

CREATE TABLE filterquestion ( 
  filtertype INT, 
  place INT, 
  questionblockid INT, 
  questionid INT, 
  relation2next INT, 
  CONSTRAINT filtertype_check CHECK ((FILTERTYPE>=0) AND (FILTERTYPE<=5)) 
);

CREATE TABLE frage ( 
  id INT NOT NULL, 
  antwortrangeid INT, 
  fach INT, 
  gewicht INT, 
  publicrep INT, 
  questionblockid INT, 
  reihenfolge INT NOT NULL, 
  tutor INT, 
  typ INT, 
  zwang INT, 
  textrep VARCHAR(30000), 
  notelabel VARCHAR(4000), 
  note VARCHAR(MAX), 
  minval BIGINT, 
  maxval BIGINT, 
  CONSTRAINT frage_pkey PRIMARY KEY (id), 
  CONSTRAINT frage_typ CHECK ((TYP>=0) AND (TYP<=9)), 
  CONSTRAINT frage_typ_valid CHECK (((((((((((((TYP=0) AND (GEWICHT IS NOT NULL)) AND (ANTWORTRANGEID IS NULL)) AND (PUBLICREP IS NULL)) AND (MAXVAL IS NULL)) OR (((TYP=1) AND (ANTWORTRANGEID IS NULL)) AND (PUBLICREP IS NOT NULL))) OR ((((((TYP=2) AND (GEWICHT IS NOT NULL)) AND ((ANTWORTRANGEID IS NULL) OR ((MINVAL=0) AND (MAXVAL<=12)))) AND (PUBLICREP IS NULL)) AND (MINVAL IS NOT NULL)) AND (MAXVAL IS NOT NULL))) OR ((((((TYP=3) AND (ANTWORTRANGEID IS NOT NULL)) AND (GEWICHT IS NOT NULL)) AND (PUBLICREP IS NULL)) AND (MINVAL IS NULL)) AND (MAXVAL IS NULL))) OR (((((((TYP=4) OR (TYP=5)) AND (GEWICHT IS NULL)) AND (ANTWORTRANGEID IS NULL)) AND (PUBLICREP IS NULL)) AND (MINVAL IS NULL)) AND (MAXVAL IS NULL))) OR (((TYP=6) AND (ANTWORTRANGEID IS NULL)) AND (PUBLICREP IS NULL))) OR (((((TYP=7) AND (ANTWORTRANGEID IS NULL)) AND (PUBLICREP IS NULL)) AND (MINVAL IS NULL)) AND (MAXVAL IS NULL))) OR (((((TYP=8) AND (ANTWORTRANGEID IS NULL)) AND (PUBLICREP IS NULL)) AND (MINVAL IS NULL)) AND (MAXVAL IS NULL))) OR ((((((TYP=9) AND (GEWICHT IS NULL)) AND (ANTWORTRANGEID IS NULL)) AND (PUBLICREP IS NULL)) AND (MINVAL IS NULL)) AND (MAXVAL IS NULL))) 
);

CREATE TABLE frageatt ( 
  id INT NOT NULL, 
  attid VARCHAR(50) NOT NULL, 
  lang VARCHAR(4000), 
  att VARCHAR(MAX) NOT NULL, 
  CONSTRAINT frageatt_pkey PRIMARY KEY (id, attid, lang) 
);

CREATE TABLE fragei18n ( 
  frageid INT, 
  lang VARCHAR(4000), 
  textrep VARCHAR(30000), 
  notelabel VARCHAR(4000), 
  note VARCHAR(MAX) 
);

CREATE TABLE fragenkatalog ( 
  id INT NOT NULL, 
  archived BOOLEAN, 
  evalid INT, 
  lang VARCHAR(4000), 
  name VARCHAR(4000), 
  place INT, 
  pqsid INT, 
  beschreibung VARCHAR(4000), 
  about VARCHAR(4000), 
  CONSTRAINT fragenkatalog_pkey PRIMARY KEY (id) 
);

CREATE TABLE fragenkatalogatt ( 
  id INT NOT NULL, 
  attid VARCHAR(50) NOT NULL, 
  lang VARCHAR(4000), 
  att VARCHAR(MAX), 
  CONSTRAINT fragenkatalogatt_pkey PRIMARY KEY (id, attid, lang) 
);

CREATE TABLE fragenkatalogattdate ( 
  id INT NOT NULL, 
  attid VARCHAR(200) NOT NULL, 
  att TIMESTAMP NOT NULL, 
  CONSTRAINT fragenkatalogattdate_pkey PRIMARY KEY (id, attid) 
);

CREATE TABLE fragenkatalogattdouble ( 
  id INT NOT NULL, 
  attid VARCHAR(200) NOT NULL, 
  att DOUBLE PRECISION, 
  CONSTRAINT fragenkatalogattdouble_pkey PRIMARY KEY (id, attid) 
);

CREATE TABLE fragenkatalogattint ( 
  id INT NOT NULL, 
  attid VARCHAR(200) NOT NULL, 
  att BIGINT NOT NULL, 
  CONSTRAINT fragenkatalogattint_pkey PRIMARY KEY (id, attid) 
);

CREATE TABLE fragenkatalogattstring ( 
  id INT NOT NULL, 
  attid VARCHAR(200) NOT NULL, 
  att VARCHAR(MAX) NOT NULL, 
  CONSTRAINT fragenkatalogattstring_pkey PRIMARY KEY (id, attid) 
);

CREATE TABLE fragenkatalogi18n ( 
  fragenkatalogid INT, 
  lang VARCHAR(4000), 
  beschreibung VARCHAR(4000) 
);

CREATE TABLE fragenkataloglock ( 
  fragenkatalogid INT NOT NULL, 
  benutzerid INT NOT NULL, 
  until TIMESTAMP NOT NULL 
);

CREATE TABLE fridaexam ( 
  id INT NOT NULL, 
  evaluationid INT NOT NULL, 
  name VARCHAR(120) NOT NULL, 
  vatypid INT NOT NULL, 
  archived BOOLEAN NOT NULL, 
  CONSTRAINT exam_pkey PRIMARY KEY (id) 
);

CREATE TABLE fridaexamexport ( 
  examid INT NOT NULL, 
  vatypid INT NOT NULL, 
  exportdate TIMESTAMP NOT NULL, 
  CONSTRAINT fridaexamexport_pkey PRIMARY KEY (examid, vatypid) 
);

CREATE TABLE gewinn ( 
  evalid INT, 
  gesperrtbis VARCHAR(4000), 
  name VARCHAR(200), 
  beschreibung VARCHAR(4000), 
  code VARCHAR(200) 
);

CREATE TABLE globalevaluation ( 
  id INT NOT NULL, 
  description VARCHAR(4000), 
  fromdate DATE, 
  locked INT, 
  name VARCHAR(4000), 
  preset INT, 
  todate DATE, 
  CONSTRAINT globalevaluation_pkey PRIMARY KEY (id) 
);

CREATE TABLE gradingkey ( 
  catalogid INT, 
  grade VARCHAR(4000), 
  uptopoints INT 
);

CREATE TABLE imagecomment ( 
  id INT NOT NULL, 
  frageid INT, 
  mimetype VARCHAR(4000), 
  pageno INT, 
  person INT, 
  rawdataid INT, 
  state INT, 
  transcribestarted TIMESTAMP, 
  value BYTEA, 
  veranstaltungid INT, 
  antwortid SMALLINT NOT NULL, 
  clearance BOOLEAN, 
  dimensions VARCHAR(100), 
  transcription VARCHAR(MAX), 
  layer INT NOT NULL, 
  CONSTRAINT imagecomment_pkey PRIMARY KEY (id) 
);

CREATE TABLE indikator ( 
  id INT NOT NULL, 
  importance INT, 
  lang VARCHAR(4000), 
  place INT, 
  refvalue DOUBLE PRECISION, 
  maxdiff DOUBLE PRECISION, 
  userid VARCHAR(100), 
  name VARCHAR(100), 
  type VARCHAR(50), 
  templatetext VARCHAR(4000), 
  fixedtext VARCHAR(4000), 
  CONSTRAINT indikator_pkey PRIMARY KEY (id) 
);

CREATE TABLE indikatoratt ( 
  indikatorid INT NOT NULL, 
  keyrep VARCHAR(50) NOT NULL, 
  value VARCHAR(4000), 
  CONSTRAINT indikatorid_pkey PRIMARY KEY (indikatorid, keyrep) 
);

CREATE TABLE indikatori18n ( 
  indikatorid INT, 
  lang VARCHAR(4000), 
  name VARCHAR(100), 
  templatetext VARCHAR(4000), 
  fixedtext VARCHAR(4000) 
);

CREATE TABLE indikatortofragen ( 
  frageid INT, 
  indikatorid INT 
);

CREATE TABLE indikatorvalue ( 
  indikatorid INT NOT NULL, 
  veranstaltungid INT NOT NULL, 
  dozentid INT NOT NULL, 
  indivalue DOUBLE PRECISION NOT NULL, 
  indistddev DOUBLE PRECISION NOT NULL, 
  avgtype VARCHAR(20) NOT NULL, 
  timerep TIMESTAMP NOT NULL, 
  layer INT NOT NULL, 
  CONSTRAINT indikatorvalue_pkey PRIMARY KEY (indikatorid, veranstaltungid, dozentid, avgtype) 
);

CREATE TABLE internalerror ( 
  actionname VARCHAR(4000), 
  areaid INT, 
  evalid INT, 
  message VARCHAR(4000), 
  stacktrace VARCHAR(MAX), 
  timestmp TIMESTAMP, 
  username VARCHAR(4000) 
);

CREATE TABLE istdozent ( 
  personid INT, 
  place INT, 
  veranstaltungid INT 
);

CREATE TABLE istmoeglich ( 
  antwort VARCHAR(4000) NOT NULL, 
  frageid INT NOT NULL, 
  gewicht INT, 
  lang VARCHAR(4000) NOT NULL, 
  reihenfolge INT NOT NULL, 
  type INT, 
  externalid VARCHAR(4000), 
  CONSTRAINT istmoeglich_pkey PRIMARY KEY (frageid, reihenfolge, lang) 
);

CREATE TABLE isttutor ( 
  tutorid INT, 
  veranstaltungid INT 
);

CREATE TABLE kommentar ( 
  clearance INT, 
  frageid INT, 
  person INT, 
  rawdataid INT NOT NULL, 
  veranstaltungid INT, 
  antwortid SMALLINT NOT NULL, 
  textrep VARCHAR(MAX), 
  layer INT NOT NULL, 
  CONSTRAINT kommentar_pkey PRIMARY KEY (rawdataid, frageid, antwortid, person, layer) 
);

CREATE TABLE linkedcatalogs ( 
  catalogid INT, 
  evalid INT, 
  place INT, 
  pqsid INT 
);

CREATE TABLE mailsetting ( 
  id INT NOT NULL, 
  fachid INT NOT NULL, 
  name VARCHAR(200) NOT NULL, 
  lastsuccessful TIMESTAMP, 
  lastchanged TIMESTAMP, 
  config VARCHAR(MAX), 
  note VARCHAR(MAX), 
  benutzerid INT, 
  CONSTRAINT mailsetting_pkey PRIMARY KEY (id) 
);

CREATE TABLE mailtemplate ( 
  evalid INT NOT NULL, 
  name VARCHAR(100) NOT NULL, 
  subject VARCHAR(500), 
  content VARCHAR(MAX), 
  type INT NOT NULL, 
  CONSTRAINT mailtemplate_pkey PRIMARY KEY (name, evalid) 
);

CREATE TABLE pagetowebbox ( 
  active INT, 
  fachid INT, 
  page VARCHAR(4000), 
  reihenfolge INT, 
  webboxid INT 
);

CREATE TABLE participant ( 
  id INT NOT NULL, 
  projectid INT, 
  archived BOOLEAN NOT NULL, 
  token VARCHAR(100), 
  salutation VARCHAR(50), 
  title VARCHAR(20), 
  lastname VARCHAR(50), 
  firstname VARCHAR(50), 
  co VARCHAR(50), 
  street VARCHAR(60), 
  housenumber VARCHAR(10), 
  zipcode VARCHAR(10), 
  city VARCHAR(40), 
  country VARCHAR(50), 
  countryshort VARCHAR(5), 
  emailaddress VARCHAR(150), 
  telephone1 VARCHAR(50), 
  telephone2 VARCHAR(50), 
  faxnumber VARCHAR(50), 
  free1 VARCHAR(4000), 
  free2 VARCHAR(4000), 
  free3 VARCHAR(4000), 
  free4 VARCHAR(4000), 
  free5 VARCHAR(4000), 
  CONSTRAINT participant_pkey PRIMARY KEY (id) 
);

CREATE TABLE participantsurveyevent ( 
  eventdate TIMESTAMP, 
  eventtype INT, 
  participantid INT, 
  surveyid INT 
);

CREATE TABLE participantsurveyparked ( 
  participantid INT NOT NULL, 
  surveyid INT NOT NULL, 
  lang VARCHAR(2) NOT NULL, 
  parktime TIMESTAMP NOT NULL, 
  pagesrecognized INT NOT NULL, 
  CONSTRAINT participantsurveyparked_pkey PRIMARY KEY (participantid, surveyid) 
);

CREATE TABLE person ( 
  id INT NOT NULL, 
  archived INT, 
  email VARCHAR(4000), 
  fachid INT, 
  name VARCHAR(4000), 
  resultspublic INT, 
  sekretariat INT, 
  vorname VARCHAR(4000), 
  zusatz VARCHAR(4000), 
  preflang VARCHAR(2) NOT NULL, 
  extid VARCHAR(500), 
  free1 VARCHAR(4000), 
  free2 VARCHAR(4000), 
  free3 VARCHAR(4000), 
  title VARCHAR(100), 
  suffixtitle VARCHAR(100), 
  salutation VARCHAR(100) NOT NULL, 
  CONSTRAINT person_pkey PRIMARY KEY (id) 
);

CREATE TABLE personatt ( 
  id INT NOT NULL, 
  attid VARCHAR(50) NOT NULL, 
  att VARCHAR(MAX), 
  CONSTRAINT personatt_pkey PRIMARY KEY (id, attid) 
);

CREATE TABLE personmaillog ( 
  id INT NOT NULL, 
  personid INT NOT NULL, 
  veranstaltungid INT, 
  mailtype SMALLINT NOT NULL, 
  maildate TIMESTAMP NOT NULL, 
  logparameter TIMESTAMP, 
  CONSTRAINT personmaillog_pkey PRIMARY KEY (id) 
);

CREATE TABLE portalaccount ( 
  id INT NOT NULL, 
  fachid INT NOT NULL, 
  login VARCHAR(20) NOT NULL, 
  passwordrep VARCHAR(120) NOT NULL, 
  displayname VARCHAR(100) NOT NULL, 
  emailaddress VARCHAR(150) NOT NULL, 
  accounttype VARCHAR(20) NOT NULL, 
  CONSTRAINT portalaccount_pkey PRIMARY KEY (id) 
);

CREATE TABLE portalaccountatt ( 
  id INT NOT NULL, 
  attid VARCHAR(20) NOT NULL, 
  att VARCHAR(MAX), 
  CONSTRAINT portalaccountatt_pkey PRIMARY KEY (id, attid) 
);

CREATE TABLE properties ( 
  fachid INT, 
  keyrep VARCHAR(4000), 
  value VARCHAR(MAX) 
);

CREATE TABLE questionblock ( 
  id INT NOT NULL, 
  parentid INT, 
  place INT, 
  randomized BOOLEAN, 
  targetlayer INT, 
  tutor BOOLEAN NOT NULL, 
  catid INT NOT NULL, 
  name VARCHAR(30000), 
  CONSTRAINT questionblock_pkey PRIMARY KEY (id) 
);

CREATE TABLE questionblockatt ( 
  id INT NOT NULL, 
  attid VARCHAR(50) NOT NULL, 
  lang VARCHAR(2) NOT NULL, 
  att VARCHAR(MAX) NOT NULL, 
  CONSTRAINT questionblockatt_pkey PRIMARY KEY (id, attid, lang) 
);

CREATE TABLE questionblockpermu ( 
  veranstaltungid INT NOT NULL, 
  questionblockid INT NOT NULL, 
  frageid INT NOT NULL, 
  reihenfolge INT NOT NULL, 
  CONSTRAINT questionblockpermu_pkey PRIMARY KEY (veranstaltungid, questionblockid, frageid) 
);

CREATE TABLE questionimage ( 
  frageid INT, 
  lang VARCHAR(4000), 
  mimetype VARCHAR(4000), 
  value BYTEA, 
  lastmodified TIMESTAMP NOT NULL 
);

CREATE TABLE questionnaireatt ( 
  id INT NOT NULL, 
  attid VARCHAR(20) NOT NULL, 
  lang VARCHAR(2) NOT NULL, 
  att VARCHAR(4000), 
  CONSTRAINT questionnaireatt_pkey PRIMARY KEY (id, attid, lang) 
);

CREATE TABLE questionnairestampfield ( 
  id INT NOT NULL, 
  fontsize INT, 
  height INT, 
  posx INT, 
  posy INT, 
  questionnaireid INT, 
  width INT, 
  fieldname VARCHAR(100), 
  textvalue VARCHAR(4000), 
  CONSTRAINT questionnairestampfield_pkey PRIMARY KEY (id) 
);

CREATE TABLE questionnare ( 
  id INT NOT NULL, 
  genericid INT, 
  lang VARCHAR(4000), 
  pdf BYTEA, 
  type INT, 
  veranstaltungid INT, 
  calibrationid INT, 
  printdate TIMESTAMP, 
  pagecount INT, 
  xmlstring VARCHAR(MAX), 
  lastmodified TIMESTAMP NOT NULL, 
  participantid INT NOT NULL, 
  CONSTRAINT questionnare_pkey PRIMARY KEY (id), 
  CONSTRAINT questionnaire_type_valid CHECK ((TYPE>=0) AND (TYPE<=7)) 
);

CREATE TABLE rawdata ( 
  id INT NOT NULL, 
  frageid INT, 
  personid INT, 
  antwort VARCHAR(4000), 
  layer INT NOT NULL, 
  anzahl INT NOT NULL 
);

CREATE TABLE rawdataperson ( 
  id INT NOT NULL, 
  istutor INT, 
  personid INT 
);

CREATE TABLE rawdatastate ( 
  rawid INT NOT NULL, 
  layer INT NOT NULL, 
  created TIMESTAMP NOT NULL, 
  calculated TIMESTAMP, 
  CONSTRAINT rawdatastate_pkey PRIMARY KEY (rawid, layer) 
);

CREATE TABLE rawdatavl ( 
  id INT NOT NULL, 
  durationseconds INT, 
  lang VARCHAR(4000), 
  participantid INT, 
  timerep TIMESTAMP, 
  veranstaltungid INT, 
  cryptedparticipantid VARCHAR(200), 
  token VARCHAR(200), 
  starttime TIMESTAMP, 
  CONSTRAINT rawdatavl_pkey PRIMARY KEY (id) 
);

CREATE TABLE resultparam ( 
  evalid INT, 
  idx INT, 
  lang VARCHAR(4000), 
  value VARCHAR(4000), 
  binaryvalue BYTEA, 
  keyrep VARCHAR(100) NOT NULL, 
  lastmodified TIMESTAMP NOT NULL, 
  mimetype VARCHAR(100), 
  CONSTRAINT resultparam_pkey PRIMARY KEY (keyrep, evalid, lang, idx) 
);

CREATE TABLE runningserverjobs ( 
  jobid INT NOT NULL, 
  lastmessage VARCHAR(MAX), 
  canceled BOOLEAN NOT NULL, 
  canceledby VARCHAR(MAX), 
  CONSTRAINT runningserverjobs_pkey PRIMARY KEY (jobid) 
);

CREATE TABLE scans ( 
  filedate TIMESTAMP, 
  pageno INT, 
  rawid INT, 
  tifffile BYTEA, 
  recfile BYTEA, 
  filename VARCHAR(4000) 
);

CREATE TABLE schloss ( 
  benutzerid INT, 
  clientid INT, 
  concurrentwrite BOOLEAN, 
  fachid INT, 
  permanent BOOLEAN, 
  requestconfirmed TIMESTAMP, 
  timerep TIMESTAMP, 
  requestmessage VARCHAR(4000) 
);

CREATE TABLE scoring ( 
  id INT NOT NULL, 
  typ SMALLINT NOT NULL, 
  lastmodification TIMESTAMP NOT NULL, 
  name VARCHAR(95), 
  description VARCHAR(250), 
  expression VARCHAR(250), 
  CONSTRAINT scoring_pkey PRIMARY KEY (id), 
  CONSTRAINT legal_scoring_typ CHECK ((TYP=1) OR (TYP=2)) 
);

CREATE TABLE sekretariat ( 
  id INT NOT NULL, 
  fachid INT, 
  ort VARCHAR(4000), 
  email VARCHAR(100), 
  CONSTRAINT sekretariat_pkey PRIMARY KEY (id) 
);

CREATE TABLE serverclosed ( 
  estimatedstoptime TIMESTAMP, 
  performed BOOLEAN, 
  starttime TIMESTAMP, 
  reason VARCHAR(4000), 
  contact VARCHAR(4000) 
);

CREATE TABLE serverjob ( 
  id INT NOT NULL, 
  evalid INT NOT NULL, 
  active INT NOT NULL, 
  classname VARCHAR(200) NOT NULL, 
  nextcollect TIMESTAMP, 
  lastcollect TIMESTAMP, 
  interval INT, 
  config VARCHAR(MAX), 
  note VARCHAR(MAX), 
  mailsettingid INT, 
  errorcount INT, 
  notification VARCHAR(MAX), 
  CONSTRAINT serverjob_pkey PRIMARY KEY (id) 
);

CREATE TABLE serverjoblog ( 
  id INT NOT NULL, 
  jobid INT NOT NULL, 
  state INT NOT NULL, 
  vaid INT, 
  executed TIMESTAMP, 
  result VARCHAR(MAX), 
  note VARCHAR(MAX), 
  durationmillis INT, 
  CONSTRAINT serverjoblog_pkey PRIMARY KEY (id) 
);

CREATE TABLE shortlink ( 
  shortname VARCHAR(60) NOT NULL, 
  evaluationid INT NOT NULL, 
  target VARCHAR(50), 
  token VARCHAR(100), 
  CONSTRAINT shortlink_pkey PRIMARY KEY (shortname) 
);

CREATE TABLE stampfield ( 
  id INT NOT NULL, 
  active BOOLEAN, 
  evalid INT, 
  fontsize INT, 
  height INT, 
  posx INT, 
  posy INT, 
  target INT, 
  width INT, 
  fieldname VARCHAR(100), 
  textvalue VARCHAR(4000), 
  CONSTRAINT stampfield_pkey PRIMARY KEY (id) 
);

CREATE TABLE token ( 
  authdomainid INT, 
  expires TIMESTAMP, 
  textrep VARCHAR(100) NOT NULL, 
  tokentyp INT, 
  universal VARCHAR(100), 
  pushid VARCHAR(500), 
  CONSTRAINT token_pkey PRIMARY KEY (textrep), 
  CONSTRAINT tokentyp_valid CHECK ((TOKENTYP>=1) AND (TOKENTYP<=5)) 
);

CREATE TABLE tokenmaillog ( 
  id INT NOT NULL, 
  maildate TIMESTAMP NOT NULL, 
  logparameter INT NOT NULL, 
  token VARCHAR(100), 
  emailaddress VARCHAR(150), 
  CONSTRAINT tokenmaillog_pkey PRIMARY KEY (id) 
);

CREATE TABLE tombola ( 
  evalid INT, 
  personident VARCHAR(4000), 
  identifier VARCHAR(10) 
);

CREATE TABLE va2degree ( 
  veranstaltungid INT NOT NULL, 
  degreeid INT NOT NULL, 
  place INT NOT NULL, 
  CONSTRAINT va2degree_pkey PRIMARY KEY (veranstaltungid, degreeid) 
);

CREATE TABLE va2domain ( 
  authdomainid INT, 
  veranstaltungid INT 
);

CREATE TABLE vaatt ( 
  id INT NOT NULL, 
  attid VARCHAR(50) NOT NULL, 
  lang VARCHAR(4000), 
  att VARCHAR(MAX), 
  CONSTRAINT vaatt_pkey PRIMARY KEY (id, attid, lang) 
);

CREATE TABLE vatokatalog ( 
  fragenkatalog INT, 
  reihenfolge INT, 
  veranstaltungid INT, 
  version INT, 
  CONSTRAINT vatokatalog_pkey PRIMARY KEY (fragenkatalog, veranstaltungid) 
);

CREATE TABLE vatyp ( 
  id INT NOT NULL, 
  evalid INT, 
  name VARCHAR(120) NOT NULL, 
  pqsid INT, 
  displayname VARCHAR(120), 
  CONSTRAINT vatyp_pkey PRIMARY KEY (id) 
);

CREATE TABLE vatypatt ( 
  id INT NOT NULL, 
  attid VARCHAR(20) NOT NULL, 
  att VARCHAR(4000) NOT NULL, 
  CONSTRAINT vatypatt_pkey PRIMARY KEY (id, attid) 
);

CREATE TABLE vatyplock ( 
  vatypid INT NOT NULL, 
  benutzerid INT NOT NULL, 
  until TIMESTAMP NOT NULL 
);

CREATE TABLE veranstaltung ( 
  id INT NOT NULL, 
  categoryid INT, 
  dozentid INT, 
  evalid INT, 
  name VARCHAR(200) NOT NULL, 
  onlinerunstatus INT, 
  participants INT, 
  resultpublic BOOLEAN, 
  typ INT, 
  webboxid INT, 
  pqsid INT, 
  kvvid VARCHAR(50), 
  free1 VARCHAR(MAX), 
  free2 VARCHAR(MAX), 
  free3 VARCHAR(MAX), 
  free4 VARCHAR(MAX), 
  free5 VARCHAR(MAX), 
  free6 VARCHAR(MAX), 
  free7 VARCHAR(MAX), 
  free8 VARCHAR(MAX), 
  free9 VARCHAR(MAX), 
  free10 VARCHAR(MAX), 
  CONSTRAINT veranstaltung_pkey PRIMARY KEY (id) 
);

CREATE TABLE veranstaltunglanguages ( 
  lang VARCHAR(4000), 
  place INT, 
  veranstaltungid INT 
);

CREATE TABLE webbox ( 
  id INT NOT NULL, 
  page VARCHAR(4000), 
  CONSTRAINT webbox_pkey PRIMARY KEY (id) 
);

CREATE TABLE webboxi18n ( 
  webboxid INT NOT NULL, 
  lang VARCHAR(2) NOT NULL, 
  title VARCHAR(50) NOT NULL, 
  content VARCHAR(4000) 
);

CREATE TABLE wurdebenutzt ( 
  token VARCHAR(100) NOT NULL, 
  veranstaltungid INT NOT NULL, 
  moodlestate INT NOT NULL, 
  CONSTRAINT wurdebenutzt_pkey PRIMARY KEY (token, veranstaltungid) 
);

ALTER TABLE person ADD CONSTRAINT person_extid_unique UNIQUE (extid, fachid);
ALTER TABLE portalaccount ADD CONSTRAINT portalaccount_login_unique UNIQUE (login);
ALTER TABLE questionnare ADD CONSTRAINT questionnare_id_parti_unique UNIQUE (id, participantid);
ALTER TABLE tombola ADD CONSTRAINT tombola_identifier_unique UNIQUE (identifier);
ALTER TABLE answerpermu ADD CONSTRAINT answerpermu_frage_ref FOREIGN KEY (frageid) REFERENCES frage (id);
ALTER TABLE answerpermu ADD CONSTRAINT answerpermu_veranstaltung_ref FOREIGN KEY (veranstaltungid) REFERENCES veranstaltung (id);
ALTER TABLE antwortrange ADD CONSTRAINT antwortrange_fragenkatalog_ref FOREIGN KEY (fragenkatalogid) REFERENCES fragenkatalog (id);
ALTER TABLE benutzeratt ADD CONSTRAINT benutzeratt_benutzer_ref FOREIGN KEY (id) REFERENCES benutzer (id);
ALTER TABLE bewertungstate ADD CONSTRAINT bewertungstate_eval_ref FOREIGN KEY (evalid) REFERENCES evaluation (id);
ALTER TABLE degree ADD CONSTRAINT degree_evaluation_ref FOREIGN KEY (evalid) REFERENCES evaluation (id);
ALTER TABLE degreeatt ADD CONSTRAINT degreeatt_degree_ref FOREIGN KEY (id) REFERENCES degree (id);
ALTER TABLE fachatt ADD CONSTRAINT fachatt_fach_ref FOREIGN KEY (id) REFERENCES fach (id);
ALTER TABLE fachmetadata ADD CONSTRAINT fachmetadata_fach_ref FOREIGN KEY (id) REFERENCES fach (id);
ALTER TABLE fragenkatalogattdate ADD CONSTRAINT fragenkatalogattdate_fragenkatalog_ref FOREIGN KEY (id) REFERENCES fragenkatalog (id);
ALTER TABLE fragenkatalogattdouble ADD CONSTRAINT fragenkatalogattdouble_fragenkatalog_ref FOREIGN KEY (id) REFERENCES fragenkatalog (id);
ALTER TABLE fragenkatalogattint ADD CONSTRAINT fragenkatalogattint_fragenkatalog_ref FOREIGN KEY (id) REFERENCES fragenkatalog (id);
ALTER TABLE fragenkatalogattstring ADD CONSTRAINT fragenkatalogattstring_fragenkatalog_ref FOREIGN KEY (id) REFERENCES fragenkatalog (id);
ALTER TABLE fragenkataloglock ADD CONSTRAINT fragenkataloglock_benutzer_ref FOREIGN KEY (benutzerid) REFERENCES benutzer (id);
ALTER TABLE fragenkataloglock ADD CONSTRAINT fragenkataloglock_katalog_ref FOREIGN KEY (fragenkatalogid) REFERENCES fragenkatalog (id);
ALTER TABLE fridaexam ADD CONSTRAINT exam_evaluation_ref FOREIGN KEY (evaluationid) REFERENCES evaluation (id);
ALTER TABLE fridaexam ADD CONSTRAINT exam_vatyp_ref FOREIGN KEY (vatypid) REFERENCES vatyp (id);
ALTER TABLE fridaexamexport ADD CONSTRAINT fridaexamexport_exam_ref FOREIGN KEY (examid) REFERENCES fridaexam (id);
ALTER TABLE fridaexamexport ADD CONSTRAINT fridaexamexport_vatyp_ref FOREIGN KEY (vatypid) REFERENCES vatyp (id);
ALTER TABLE indikatorvalue ADD CONSTRAINT indikatorvalue_indikator_ref FOREIGN KEY (indikatorid) REFERENCES indikator (id);
ALTER TABLE indikatorvalue ADD CONSTRAINT indikatorvalue_person_ref FOREIGN KEY (dozentid) REFERENCES person (id);
ALTER TABLE indikatorvalue ADD CONSTRAINT indikatorvalue_veranstaltung_ref FOREIGN KEY (veranstaltungid) REFERENCES veranstaltung (id);
ALTER TABLE kommentar ADD CONSTRAINT kommentar_rawdatavl_ref FOREIGN KEY (rawdataid) REFERENCES rawdatavl (id);
ALTER TABLE mailsetting ADD CONSTRAINT mailsetting_benutzer_ref FOREIGN KEY (benutzerid) REFERENCES benutzer (id);
ALTER TABLE mailsetting ADD CONSTRAINT mailsetting_fach_ref FOREIGN KEY (fachid) REFERENCES fach (id);
ALTER TABLE participant ADD CONSTRAINT participant_token_ref FOREIGN KEY (token) REFERENCES token (textrep);
ALTER TABLE participantsurveyparked ADD CONSTRAINT participantsurveyparked_participant_ref FOREIGN KEY (participantid) REFERENCES participant (id);
ALTER TABLE participantsurveyparked ADD CONSTRAINT participantsurveyparked_veranstaltung_ref FOREIGN KEY (surveyid) REFERENCES veranstaltung (id);
ALTER TABLE personmaillog ADD CONSTRAINT personmaillog_person_ref FOREIGN KEY (personid) REFERENCES person (id);
ALTER TABLE personmaillog ADD CONSTRAINT personmaillog_veranstaltung_ref FOREIGN KEY (veranstaltungid) REFERENCES veranstaltung (id);
ALTER TABLE portalaccount ADD CONSTRAINT portalaccount_fach_ref FOREIGN KEY (fachid) REFERENCES fach (id);
ALTER TABLE portalaccountatt ADD CONSTRAINT portalaccountatt_portalaccount_ref FOREIGN KEY (id) REFERENCES portalaccount (id);
ALTER TABLE questionblock ADD CONSTRAINT questionblock_fragenkatalog_ref FOREIGN KEY (catid) REFERENCES fragenkatalog (id);
ALTER TABLE questionblockpermu ADD CONSTRAINT questionblockpermu_frage_ref FOREIGN KEY (frageid) REFERENCES frage (id);
ALTER TABLE questionblockpermu ADD CONSTRAINT questionblockpermu_questionblock_ref FOREIGN KEY (questionblockid) REFERENCES questionblock (id);
ALTER TABLE questionblockpermu ADD CONSTRAINT questionblockpermu_veranstaltung_ref FOREIGN KEY (veranstaltungid) REFERENCES veranstaltung (id);
ALTER TABLE questionnaireatt ADD CONSTRAINT questionnaireatt_frage_ref FOREIGN KEY (id) REFERENCES questionnare (id);
ALTER TABLE questionnare ADD CONSTRAINT questionnare_calibration_veranstaltung_ref FOREIGN KEY (calibrationid) REFERENCES veranstaltung (id);
ALTER TABLE rawdatastate ADD CONSTRAINT rawdatastate_rawdatavl_ref FOREIGN KEY (rawid) REFERENCES rawdatavl (id);
ALTER TABLE runningserverjobs ADD CONSTRAINT runningserverjobs_serverjob_ref FOREIGN KEY (jobid) REFERENCES serverjob (id);
ALTER TABLE serverjob ADD CONSTRAINT serverjob_eval_ref FOREIGN KEY (evalid) REFERENCES evaluation (id);
ALTER TABLE serverjob ADD CONSTRAINT serverjob_mailsetting_ref FOREIGN KEY (mailsettingid) REFERENCES mailsetting (id);
ALTER TABLE serverjoblog ADD CONSTRAINT serverjoblog_serverjob_ref FOREIGN KEY (jobid) REFERENCES serverjob (id);
ALTER TABLE serverjoblog ADD CONSTRAINT serverjoblog_va_ref FOREIGN KEY (vaid) REFERENCES veranstaltung (id);
ALTER TABLE shortlink ADD CONSTRAINT shortlink_evaluation_ref FOREIGN KEY (evaluationid) REFERENCES evaluation (id);
ALTER TABLE shortlink ADD CONSTRAINT shortlink_token_ref FOREIGN KEY (token) REFERENCES token (textrep);
ALTER TABLE token ADD CONSTRAINT token_token_ref FOREIGN KEY (universal) REFERENCES token (textrep);
ALTER TABLE tokenmaillog ADD CONSTRAINT tokenmaillog_token_ref FOREIGN KEY (token) REFERENCES token (textrep);
ALTER TABLE va2degree ADD CONSTRAINT va2degree_degree_ref FOREIGN KEY (degreeid) REFERENCES degree (id);
ALTER TABLE va2degree ADD CONSTRAINT va2degree_veranstaltung_ref FOREIGN KEY (veranstaltungid) REFERENCES veranstaltung (id);
ALTER TABLE vatypatt ADD CONSTRAINT vatypatt_vatyp_ref FOREIGN KEY (id) REFERENCES vatyp (id);
ALTER TABLE vatyplock ADD CONSTRAINT vatyplock_benutzer_ref FOREIGN KEY (benutzerid) REFERENCES benutzer (id);
ALTER TABLE vatyplock ADD CONSTRAINT vatyplock_vatyp_ref FOREIGN KEY (vatypid) REFERENCES vatyp (id);
ALTER TABLE webboxi18n ADD CONSTRAINT webboxi18n_webbox_ref FOREIGN KEY (webboxid) REFERENCES webbox (id);
ALTER TABLE wurdebenutzt ADD CONSTRAINT wurdebenutzt_token_ref FOREIGN KEY (token) REFERENCES token (textrep);

CREATE INDEX eval2domain_evalid_idx ON eval2domain (evalid);
CREATE INDEX evalpagetowebbox_webbox_id_idx ON evalpagetowebbox (webboxid);
CREATE INDEX evaluation_fachid_idx ON evaluation (fachid);
CREATE INDEX failedlogins_ip_index ON failedlogins (ipaddress);
CREATE INDEX fragenkatalog_evalid_idx ON fragenkatalog (evalid);
CREATE INDEX imagecomment_frageid_index ON imagecomment (frageid);
CREATE INDEX imagecomment_ids_idx ON imagecomment (veranstaltungid, frageid, person);
CREATE INDEX indikatortofragen_frageid_index ON indikatortofragen (frageid);
CREATE INDEX kommentar_frageid_index ON kommentar (frageid);
CREATE INDEX kommentar_rawdataid_index ON kommentar (rawdataid);
CREATE INDEX linkedcatalogs_evalid_idx ON linkedcatalogs (evalid);
CREATE INDEX pagetowebbox_webbox_id_idx ON pagetowebbox (webboxid);
CREATE INDEX participant_token_idx ON participant (token);
CREATE INDEX questionblock_catid_index ON questionblock (catid);
CREATE INDEX rawdata_frageid_index ON rawdata (frageid);
CREATE INDEX rawdata_id_index ON rawdata (id);
CREATE INDEX rawdataperson_personid_idx ON rawdataperson (personid);
CREATE INDEX resultparam_keyrep_evalid_idx ON resultparam (keyrep, evalid);
CREATE INDEX shortlink_token_idx ON shortlink (token);
CREATE INDEX token_authdomain_typ_idx ON token (authdomainid, tokentyp);
CREATE INDEX vatokatalog_vaid_index ON vatokatalog (veranstaltungid);
CREATE INDEX webboxi18n_webbox_id_idx ON webboxi18n (webboxid);

INSERT INTO fach (id, name, archived, parentid, note) VALUES (1, '', 0, NULL, NULL);

INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.reorder_migs', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.degree_table', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.shortlink_table', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.binary_dbparam', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.update_klaus_scoring_scheme_keys', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.multi_ling_webbox', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.addgenericpqs', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.pqs', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.questionid_indices', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.addfailedlogin', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.mediantext', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.fix_mc_transpositions', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.addtutortoqb', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.upgrade_old_klaus_file', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.addevalidtoshortlink', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.scans_files', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.addprocessedindex', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.numberformatdigitinfix', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.remove_dbparam_glegHisto', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.fixpermucreators', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.create_person_mail_log', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_dbparam_key_length', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.pqs_fk', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.preflang_person', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.vatyp_displayname', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.fix_rels', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.degree_ext_atts', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.vatyp_displayname_2', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.qp_confirm_message', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.suffixtitle_person', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.fix_dd_var_eval', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.qp_confirm_message_fach_default', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.hsql_var_char', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.add_quest_type_custom', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.addqbattlang', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.copypagebreaks', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.fix_notelabel', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.fix_non_canonical_other_answers', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.fix_numq_iter_blocks', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.fix_person_ext_id', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.addhouseandfax2participants', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.addtitletoanswerrange', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.add_quest_type_backup', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.create_participant_seq', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.fix_moved_vas_categories', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_answerrange_minmax', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.extend_questionnare_calibrationid', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.add_questiontype_ranking', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_fragebogen_stepping_values', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.addtabletrunstatus2veranstaltung', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_fq_constraint', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.fix_pendings_w_bewertung', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_votes_percent_var', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.fix_answer_order', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_ranking_q_answer_db_model', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.person_extid', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.numberformatbounds', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.numberformatpendings', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.addrefusewidthtoanswerrange', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_mc_q_answer_db_model', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.addansweridtokommentare', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_mc_filteranswers', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.create_token_mail_log', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.pqs2linkedcats', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.replacelinkvariables', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_comment_values', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.adduniversaltotoken', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.makeqpcustomhtmlmultilingual', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.create_failedlogins_table', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.remove_dbparam_phSRP', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_dbparam_phRPP', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.addquestionnaireatt', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.addunivconsttotoken', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.addindexes201503', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.lang_docs', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_projmode_particats', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.backup_and_delete_custom_html', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.add_universaltoken_mailtemplate', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.addindexes201505', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.fixresultparams', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.addcountryshortname2participants', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_indi_profile_value_table', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.shortlink_infix_to_target', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.add_text_to_indikator', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.createindicatorvalue', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.correctindicatorvalue', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.correctindicatorvalue2', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.ensure_unique_free_column_names', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.addindicatorrefvalue', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_dekanats_dbparams', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.printdatetoquestionnaire', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.remove_orphan_filters', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.fix_studip_persons', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.addtitletoanswerrangefixq14', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.add_studip_refresh_prop', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.addtyptoanswerrange', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.addcatreftoanswerrange', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.addchangepolarityrangestoindividual', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.fixqppersons', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.addarchivedtoparticipant', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.moodlecallback', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.create_auditlog', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.addcatreftoanswerrangeii', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.catid_to_questionblock', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_resultparam_value_length', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.fixkdkfreetextpoints', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_vaname_maxlength', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_vaname_maxlength2', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.clearance_ic', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.add_free_columns_to_va', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.ensure_correct_dual_scale_order', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.ensure_unique_scaled_ranges', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.ensure_correct_dual_scale_order_2', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.fix_pqs_defaults', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_ranking_q_answer_db_model_2', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_mc_q_answer_db_model_2', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.addindexes201608', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_mc_q_answer_db_model_3', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.fix_paper_xml_1', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.lang_docs_2', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.fix_pend_votes_knownnomapping', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.add_questiontype_date', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.remove_handtoken', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.fix_dropdown_mc', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.fix_scaled_refuse', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.addnotetouser', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_antwortalt_allow12', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.fix_paper_xml_1_other_answers', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.fix_paper_xml_1_add_bc128', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.add_questiontype_wildcard', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_qp_web_color_defs', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.fix_nummatrix_q_answers', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.fix_varchar_size', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.fix_pending_lang', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.add_last_modified_cols', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.addindicatoravgtype', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.fix_answer_ext_ids', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.tokentyp_to_enum', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_traviso_storage', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.fix_pending_lang2', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.remove_dbparam_showPgUrl', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_indi_arrow_steps', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_external_tokentypes', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.drop_table_vaabo', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.create_participantsurveyparked_table', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.fix_min_date_atts', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.fix_var_footprint', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_persontitle_maxlength', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_person_choose_pendings', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.remove_dbparam_estimTime', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.remove_dbparam_webQstSum', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.fix_duplicate_vignette_headings', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_web_select_result_types', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.remove_default_constraints', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_mssql_datetime_type', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.tombola2param', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_eval_wide_detail_stddev', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.drop_fach_place', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.fix_non_canonical_wildcard_answers', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.create_portal_account', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.exam_points_as_thousandth', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_webmessages_changed_pages', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_webmessages_lists', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_webmessages_infobars', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_webmessages_obsolete_messages', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.moveptstodbparams', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.movevaunitokensheettodbparams', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.remove_onlinestatus', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.impressum2param', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_webmessages_feedback', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.remove_dbparam_pageLimit', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.drop_doz_accounts', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.changeklausfreetextpoints', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_webmessages_titles', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_dbparam_aus_rend', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.remove_dbparam_vlTokForm', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.movezensusportaltitle', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_vatypname_maxlength', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.remove_dbparams_recaptcha', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_webmessages_infobars_2', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_webmessages_zensusconfirm', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_decodeids_exportformat', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_webmessages_detailsummarylink', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.participantquests', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_web_fontsize', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_webmessages_browserwarnings', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_webmessages_errorpage_errormsg', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.gender_mailtemplates', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.remove_z60_twocolumn_atts', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.ready_for_z60', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_webmessages_valist_resultscol', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.rawdatalayers', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.remove_dup_af_pend_other_answers', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_pendings', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.remove_unary_numbers', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.remove_vatoken_table', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_indikatorvalue', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_personmaillog', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.remove_scaletitle_zensus', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_webmessages_valist_hyphens', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_kommentar', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.add_layer_to_bewertung', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_answerrange_refusewidth', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_webmessages_shutdown', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_qp_web_color_to_q4', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.deleteindicatorvalues201907', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.escape_char_wildcards', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.backup_and_delete_custom_html_q3', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_token_textrep_lower', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.shortlink_fix_zensus_target', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_webmessages_token_empty', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_webmessages_lists_2', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.update_two_col_att_value', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.serverjobs', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.mailsettings', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_send_mail_config', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_send_mail_config_v2', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_weblogo_settings_fix', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_weblogo_settings', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_qp_custom_img_url', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.pdfLockFromBoolToEnum', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_zensus_logos', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_webmessages_fix_aboutpage', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_dbparam_mimetype_len', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.addusertomailsettings', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.update_frage_note_settings', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_personAtt_length', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.deleteindicatorvalues202004', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.addldapusercol', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.alter_istmoeglich_pkey', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_ajax_dbparam', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.remove_dbparam_mailErrRep', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.remove_linked_vas_table', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.addmconstraintsforimpexport', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_webmessages_errorpage_2', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.longer_exam_name', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.salutation_person', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.fix_varchar_fkextatt_size', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.custom_logout_target_url', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.remove_att_limit', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.send_detail_results_specific_va', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_serverjob_keys', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.create_fachatt', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_klopskey_fachatt', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.migrate_portalmail_settings', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.migrate_portalmail_settings_2', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.xml_questtype_pdfform', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.remove_kommentar_seq', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.add_errorcount_to_serverjobs', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_webmessages_resultlogin', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.fill_participant_times_k50', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.add_notification_to_serverjobs', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.add_duration_to_serverjoblog', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.remove_tabletstatus_col', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_mailtest_job_mailsetting', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_keys_detail_results', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_mailtemplate_obsoleteusers', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.delete_old_result_mail_tokens', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_participant_free_size', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_document_name_size', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.addemailtosekretariat', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_job_configs', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.addemailtemplatetype', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_defprops_web', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.moreblockcolumns', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_mailtemplate_system_type', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_evalprops_klaus', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_defprops_moodle', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_webhead_bitv_contentinfo', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.add_fach_metadata', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_webmessages_resultlogin_2', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_dbparam_result_login_ldap_help', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.add_catalog_lock', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.add_frida_variants', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_parti_mail_template_names', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_paper_print_properties', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.addrunningserverjobs', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_rawdata_export_props', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_token_pdf_options', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_paper_print_properties_2', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_personal_result_print', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_miscellaneous_properties', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_mailsetting_filename_pttrns', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_klaus_lock_functions', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_campus_net_settings', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.add_version_vatokatalog', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_pdfreceipt_to_var', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_webmessages_valid_values', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_email_validation', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.add_pushid_to_token', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_show_comments', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_mimetype_maxlength', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.enable_apiv2', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_klaus_app_properties', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_paramdef_selection_to_enum', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_keys_general_results', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_keys_eval_wide_detail', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_disttype_to_param', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_system_props', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_keys_general_results2', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_studip_props', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_klaus_report_properties', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_lsf_def_props', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_defprops_klaus', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_fach_free', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_campus_net_settings_2', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_area_props', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_misc_def_props', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.convert_paramdef_enum_legacy', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_unpub_catalogs_archived_false', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.add_free_columns_to_category', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.add_passworddate_to_user', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.add_passwordhistory_to_user', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_webmessages_resultlogin_3', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.questionblockpermu', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.deleteevalprops', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.add_fridaexam', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.add_answerpermu', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.add_validuntil_to_user', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.add_frida_useratt', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_keys_detail_results_2', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_keys_general_results3', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.fix_votes_knownnomapping', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.add_archived_fridaexams', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_frida_review_values', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.fix_qp_token_practice', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.fix_web_pdf_doz_comments', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.fix_web_pdf_iter_doz_comments', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_frida_created', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_frida_review_params', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.add_quest_type_pdf_form', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.add_frida_last_edit_fk_metadata', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.change_frage_maxval_bigint', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.upgrade_old_klaus_file_2', 'db-creater', 1);
INSERT INTO properties (keyrep, value, fachid) VALUES ('dbschema.mig.usrchg_feature_config', 'db-creater', 1);
-- COMMIT
