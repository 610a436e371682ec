/*
 * Static helpers for a device-control program: database access, mail notices and logging. The
 * constructor loads the database settings through Config into static fields, so url, user and
 * password stay null until one Commands has been built. Each database method opens its own MySQL
 * connection, runs one statement, and closes it on both the success path and the error path. The
 * getDbValueDisp loaders read one environment's key/value rows and push devices and numbers into
 * that environment's logic object. Failures are mostly logged through scriviLogError and turned
 * into false, null or a partial result rather than thrown.
 */
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class Commands {
	/**
	 * Used only by the constructor to read the three database properties.
	 */
	private static Config conf;
	/**
	 * Shared by every database method, which appends "?user=...&password=..." straight after url,
	 * so url is expected to carry no query string of its own.
	 */
	public static String url;
	public static String user;
	public static String password;

	/**
	 * SMTP and message settings read by invioMail. While host or destinatario stays empty,
	 * invioMail builds the message but never connects.
	 */
	public static String username = "";
	public static String passwordMail = "";
	public static String host = "";
	public static String porta = "";
	public static String auth = "";
	public static String destinatario = "";
	public static String mittente = "";
	public static String nomeAzienda = "";

	/**
	 * Of these flags, only mail_general is read in this class. When it is false, invioMail returns
	 * dataMail without building anything.
	 */
	public static boolean mail_info = false;
	public static boolean mail_warning = false;
	public static boolean mail_error = false;
	public static boolean mail_start = false;
	public static boolean refresh_program = false;
	public static boolean mail_general = false;

	/**
	 * Last text written by scriviLogInfo and scriviLogError. Both start as null, so the first
	 * message of each kind is always written.
	 */
	private static String strLogInfoOld;
	private static String strLogErrorOld;

	/**
	 * Overwrites the static settings, so every new instance reloads the database settings for all
	 * callers at once.
	 */
	public Commands() {
		conf = new Config();
		url = conf.getPropertyValue("db.url");
		user = conf.getPropertyValue("db.user");
		password = conf.getPropertyValue("db.password");
	}

	// metodo per convertire la data UTC letta dal database in un OffsetDateTime
	// nel fuso orario di sistema
	public OffsetDateTime ConvertDate(String data_stringa) {
		// "none" maps to null. Any other text gets a "Z" appended and is parsed as a UTC instant.
		// It must therefore be an ISO date-time with a 'T' separator and no offset, or
		// Instant.parse throws DateTimeParseException. A null argument throws
		// NullPointerException.
		if (!data_stringa.equals("none")) {
			return Instant.parse(data_stringa + "Z").atZone(ZoneId.systemDefault()).toOffsetDateTime();
		} else {
			return null;
		}

	}

	// metodo per convertire la data UTC letta dal database in un OffsetDateTime
	// nel fuso orario di sistema (questo metodo può gestire solo stringhe con al massimo i minuti)
	public OffsetDateTime ConvertDateShort(String data_stringa) {
		// Drops the last character and appends ":00.000Z". Text of the form yyyy-MM-ddTHH:mm plus
		// one trailing character becomes yyyy-MM-ddTHH:mm:00.000Z, read as UTC. An empty string
		// makes substring throw StringIndexOutOfBoundsException.
		return Instant.parse(data_stringa.substring(0, data_stringa.length() - 1) + ":00.000Z")
				.atZone(ZoneId.systemDefault()).toOffsetDateTime();

	}

	/**
	 * Throttles notices. The caller passes in the time of the last attempt and gets back the time
	 * to store for the next call. With dataMail 1000 and timeNotifica 60000, a call at 50000 sees
	 * 49000 and returns 1000 untouched. A call at 62000 sees 61000, exceeds the window, tries to
	 * send, and returns 62000.
	 */
	public static long invioMail(long dataMail, double timeNotifica, String oggetto_mail, String messaggio,
			boolean tipo_mail) throws NoSuchProviderException, AddressException, MessagingException,
			FileNotFoundException, IOException {
		if (mail_general) {
			// dataInizio only times the method for the debug log. date1 is the epoch-millisecond
			// value compared with dataMail and returned.
			long dataInizio = System.currentTimeMillis();
			long date1 = new Date().getTime();
			// Strict comparison in milliseconds, so a gap exactly equal to timeNotifica does not
			// yet allow a send.
			if ((date1 - dataMail) > timeNotifica) {
				try {
					Properties prop = new Properties();
					prop.put("mail.smtp.host", host);
					prop.put("mail.smtp.port", porta);
					prop.put("mail.smtp.auth", auth);
					// The socket factory makes the connection SSL from the start, on the same port
					// as mail.smtp.port, with no fallback to a plain socket, and the server's
					// certificate must match the host name.
					prop.put("mail.smtp.socketFactory.port", porta);
					prop.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
					prop.put("mail.smtp.socketFactory.fallback", "false");
					prop.put("mail.smtp.ssl.checkserveridentity", "true");

					// No authenticator is given to the session; the credentials are passed to
					// transport.connect instead.
					Session session = Session.getInstance(prop);
					Transport transport = session.getTransport("smtp");

					Message message = new MimeMessage(session);
					message.setFrom(new InternetAddress(mittente));
					// InternetAddress.parse accepts a comma-separated list, so destinatario can
					// name several recipients.
					message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(destinatario));

					message.setSubject(oggetto_mail);
					// Every body starts with a greeting line built from nomeAzienda, followed by
					// the caller's text.
					message.setText("Salve, " + nomeAzienda + "\n" + messaggio);

					// Sends only when tipo_mail is true and both host and destinatario are
					// non-empty. Otherwise nothing goes out, yet date1 is still returned, so the
					// window restarts anyway.
					if (tipo_mail && !host.equals("") && (destinatario != null && !destinatario.equals(""))) {
						transport.connect(host, username, passwordMail);
						try {
							transport.sendMessage(message, message.getAllRecipients());
						} finally {
							// The finally block closes the transport even when sendMessage throws,
							// before the outer catch logs the error.
							transport.close();
						}
					}
					scriviLogDebug("Il metodo invioMail in Commands ha impiegato: "
							+ (System.currentTimeMillis() - dataInizio));
				} catch (Exception e) {
					scriviLogError("Errore durante l'invio mail (" + e.getMessage() + ")");
				}
				return date1;
			} else {
				return dataMail;
			}
		} else {
			return dataMail;
		}

	}

	public static void scriviLogDisp(String strLog) {
		// Every log method rereads log4j.properties from the working directory on each call. Edits
		// to that file take effect on the next message, at the cost of one file read per message.
		PropertyConfigurator.configure("log4j.properties");
		Logger disp = Logger.getLogger("disp");
		disp.info(strLog);
	}

	public static void scriviLogLogica(String strLog) {
		PropertyConfigurator.configure("log4j.properties");
		Logger logica = Logger.getLogger("logica");
		logica.info(strLog);
	}

	public static void scriviLogInfo(String strLog) {
		PropertyConfigurator.configure("log4j.properties");
		Logger info = Logger.getLogger("info");
		// Skips a message only when it equals the one just before it. A, B, A logs all three,
		// while A, A logs once. A null strLog throws NullPointerException.
		if (!strLog.equals(strLogInfoOld)) {
			info.info(strLog);
			strLogInfoOld = strLog;
		}
	}

	public static void scriviLogError(String strLog) {
		PropertyConfigurator.configure("log4j.properties");
		Logger error = Logger.getLogger("error");
		// Same suppression as scriviLogInfo, tracked separately, so a repeated error is not hidden
		// by an info message in between.
		if (!strLog.equals(strLogErrorOld)) {
			error.error(strLog);
			strLogErrorOld = strLog;
		}
	}

	public static void scriviLogDebug(String strLog) {
		// log di debug disattivato
		boolean controlloDebug = false;

		if (controlloDebug) {
			PropertyConfigurator.configure("log4j.properties");
			Logger debug = Logger.getLogger("debug");
			debug.debug(strLog);
		}
	}

	public static String createStringLog(String tipoLogDispostivo) {

		// Returns its argument unchanged.
		return tipoLogDispostivo;
	}

	/**
	 * Returns true when the statement ran and false on any failure, which is logged rather than
	 * thrown. The values, if any, fill the statement's ? parameters in order.
	 */
	public static boolean dbInsertUpdateZigbee(String sqlCommand, String... valori) throws SQLException, ClassNotFoundException {
		long dataInizio = System.currentTimeMillis();
		Connection conn = null;
		PreparedStatement st = null;
		try {
			// Loads the MySQL JDBC driver class. If it is absent, the catch below turns
			// ClassNotFoundException into a false return.
			Class.forName("com.mysql.cj.jdbc.Driver");
			conn = DriverManager.getConnection(url + "?user=" + user + "&password=" + password);
			st = conn.prepareStatement(sqlCommand);
			// Every value is bound as a string, with values[i] going to parameter i+1. A count
			// that differs from the number of ? markers makes the statement fail, which returns
			// false.
			for (int i = 0; i < valori.length; i++) {
				st.setString(i + 1, valori[i]);
			}
			st.execute();
			st.close();
			conn.close();
			scriviLogDebug("A fare il dbInsertUpdateZigbee in Commands ho impiegato: "
					+ (System.currentTimeMillis() - dataInizio));
			return true;
		} catch (Exception e) {
			e.printStackTrace();

			// The connection is closed before the statement. Any exception while closing is only
			// printed, so false is still returned.
			try {
				if (conn != null) {
					conn.close();
				}
				if (st != null) {
					st.close();
				}
			} catch (SQLException es) {
				es.printStackTrace();
			}

			Commands.scriviLogError("Conessione non riuscita con il DataBase | " + e.getMessage()
					+ " | Method: dbInsertUpdateZigbee | Class: Commands");
			return false;
		}
	}

	/**
	 * Builds one Ambiente per row, reading the columns id, nomeAmbiente, nomeLogica and attivo.
	 * Class.forName sits outside the try, so a missing driver propagates to the caller. A failure
	 * on a later row ends the loop but returns the environments already added, not an empty list.
	 */
	public static ArrayList<Ambiente> dbSelectConfigurazioneAmbiente(String sqlCommand)
			throws SQLException, ClassNotFoundException, AddressException, MessagingException,
			NoSuchProviderException, IOException {
		long dataInizio = System.currentTimeMillis();
		Statement st = null;
		ResultSet rs = null;
		Class.forName("com.mysql.cj.jdbc.Driver");
		Connection conn = null;
		ArrayList<Ambiente> listaAmbienti = new ArrayList<Ambiente>();
		try {
			conn = DriverManager.getConnection(url + "?user=" + user + "&password=" + password);
			st = conn.createStatement();
			rs = st.executeQuery(sqlCommand);
			while (rs.next()) {
				// Each row gets a new Ambiente tied to the shared DeviceDiscover instance.
				Ambiente ambiente = new Ambiente(DeviceDiscover.getDeviceDiscover());
				ambiente.setKey(rs.getString("id"));
				ambiente.setNome(rs.getString("nomeAmbiente"));
				ambiente.setTipoLogica(rs.getString("nomeLogica"));
				String strAttivo = rs.getString("attivo");
				// Only the text "1" counts as active; any other value is inactive. A NULL attivo
				// throws here and ends the load at this row.
				if (strAttivo.equals("1")) {
					ambiente.setAttivo(true);
				} else {
					ambiente.setAttivo(false);
				}
				// Runs once per row, after the name and logic type are set and while this
				// connection is still open.
				ambiente.getLogica().refreshConf();
				listaAmbienti.add(ambiente);
			}
			rs.close();
			st.close();
			conn.close();
		} catch (Exception e) {
			e.printStackTrace();

			try {
				if (rs != null) {
					rs.close();
				}
				if (st != null) {
					st.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException es) {
				es.printStackTrace();
			}
			Commands.scriviLogError("Conessione non riuscita con il DataBase | " + e.getMessage()
					+ " | Method: dbSelectConfigurazioneAmbiente | Class: Commands");
		}
		// Reached on both the success path and the failure path, so the timing covers failed loads
		// too.
		scriviLogDebug("A fare il dbSelectConfigurazioneAmbiente in Commands ho impiegato: "
				+ (System.currentTimeMillis() - dataInizio));
		return listaAmbienti;

	}

	/**
	 * Reads every key/value row for the environment and applies each known key to its SalaServer
	 * logic. Each row carries one pair. Keys can repeat across rows, and each matching row makes
	 * its own setter call.
	 */
	public static String getDbValueDispAmbienteSalaServer(Ambiente ambiente, DeviceDiscover dd)
			throws ClassNotFoundException, IOException {
		long dataInizio = System.currentTimeMillis();
		Statement st = null;
		ResultSet rs = null;
		Class.forName("com.mysql.cj.jdbc.Driver");
		Connection conn = null;
		try {
			conn = DriverManager.getConnection(url + "?user=" + user + "&password=" + password);
			st = conn.createStatement();
			rs = st.executeQuery(
					"SELECT * FROM zigbee_configurazioneAmbienteDispositivo WHERE ext_id_ambiente = " + ambiente.getKey());
			String valore = null;
			String chiave = "";

			// If the environment's logic is not a SalaServer, the ClassCastException is caught
			// below, logged, and null is returned.
			SalaServer ss = (SalaServer) ambiente.getLogica();
			// Runs once before any row is applied. Rows applied before a later failure stay
			// applied.
			ss.resetArray();

			while (rs.next()) {

				chiave = rs.getString("chiave");

				// Rows with an empty valore are skipped. A NULL chiave or valore throws
				// NullPointerException and stops the rows that follow.
				if (chiave.equals("light.luce") && !rs.getString("valore").equals("")) {
					// The named device is cast to the type the key implies. A device of another
					// type throws ClassCastException and ends the load.
					ss.setListaLuce((Luce) dd.getDispositivoByName(rs.getString("valore")));
				}
				if (chiave.equals("light.interruttore") && !rs.getString("valore").equals("")) {
					ss.setListaInterruttore((Interruttore) dd.getDispositivoByName(rs.getString("valore")));
				}
				if (chiave.equals("sensor.temperatura") && !rs.getString("valore").equals("")) {
					ss.setListaSensoreTemperatura((SensoreTemperatura) dd.getDispositivoByName(rs.getString("valore")));
				}
				if (chiave.equals("sensor.contatto") && !rs.getString("valore").equals("")) {
					ss.setListaSensoreContatto((SensoreContatto) dd.getDispositivoByName(rs.getString("valore")));
				}
				if (chiave.equals("light.sirena") && !rs.getString("valore").equals("")) {
					ss.setListaSirena((Sirena) dd.getDispositivoByName(rs.getString("valore")));
				}
				if (chiave.equals("sensor.temperatura.Max") && !rs.getString("valore").equals("")) {
					// A non-numeric value throws NumberFormatException. Every row after it is then
					// ignored, while earlier settings remain.
					ss.setTempMax(Double.parseDouble(rs.getString("valore")));
				}
				if (chiave.equals("sensor.temperatura.Min") && !rs.getString("valore").equals("")) {
					ss.setTempMin(Double.parseDouble(rs.getString("valore")));
				}
				if (chiave.equals("sensor.temperatura.Alta") && !rs.getString("valore").equals("")) {
					ss.setTempAlta(Double.parseDouble(rs.getString("valore")));
				}
				if (chiave.equals("light.colore.temperatura.Max") && !rs.getString("valore").equals("")) {
					// The Max colour key feeds setColoreRosso and the Min key feeds setColoreBlu;
					// both must be integers.
					ss.setColoreRosso(Integer.parseInt(rs.getString("valore")));
				}
				if (chiave.equals("light.colore.temperatura.Min") && !rs.getString("valore").equals("")) {
					ss.setColoreBlu(Integer.parseInt(rs.getString("valore")));
				}
				if (chiave.equals("notifica.ok") && !rs.getString("valore").equals("")) {
					ss.setIntervalloNotificaOk(Integer.parseInt(rs.getString("valore")));
				}
				if (chiave.equals("notifica.alert") && !rs.getString("valore").equals("")) {
					ss.setIntervalloNotificaAlert(Integer.parseInt(rs.getString("valore")));
				}
				if (chiave.equals("notifica.alarm") && !rs.getString("valore").equals("")) {
					ss.setIntervalloNotificaAlarm(Integer.parseInt(rs.getString("valore")));
				}
				if (chiave.equals("notifica.end") && !rs.getString("valore").equals("")) {
					ss.setIntervalloNotificaEnd(Integer.parseInt(rs.getString("valore")));
				}
				if (chiave.equals("orario.inizioLavoro") && !rs.getString("valore").equals("")) {
					ss.setOrarioInizioLavoro(Integer.parseInt(rs.getString("valore")));
				}
				if (chiave.equals("orario.fineLavoro") && !rs.getString("valore").equals("")) {
					ss.setOrarioFineLavoro(Integer.parseInt(rs.getString("valore")));
				}
			}
			// Closing happens here only on success; the catch below closes whatever was opened on
			// failure.
			rs.close();
			st.close();
			conn.close();

			scriviLogDebug("A fare il getDbValueDispAmbienteSalaServer in Commands ho impiegato: "
					+ (System.currentTimeMillis() - dataInizio));
			return valore;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (rs != null) {
					rs.close();
				}
				if (st != null) {
					st.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException es) {
				es.printStackTrace();
			}
			Commands.scriviLogError("Conessione non riuscita con il DataBase | " + e.getMessage()
					+ " | Method: getDbValueDispAmbienteSalaServer | Class: Commands");
			return null;
		}

	}

	/**
	 * Same loading pattern as the SalaServer loader, applied to a ControlloAccessi logic with its
	 * own set of keys.
	 */
	public static String getDbValueDispAmbienteControlloAccessi(Ambiente ambiente, DeviceDiscover dd)
			throws ClassNotFoundException, IOException {
		long dataInizio = System.currentTimeMillis();
		Statement st = null;
		ResultSet rs = null;
		Class.forName("com.mysql.cj.jdbc.Driver");
		Connection conn = null;
		try {
			conn = DriverManager.getConnection(url + "?user=" + user + "&password=" + password);
			st = conn.createStatement();
			rs = st.executeQuery(
					"SELECT * FROM zigbee_configurazioneAmbienteDispositivo WHERE ext_id_ambiente = " + ambiente.getKey());
			String valore = null;
			String chiave = "";
			ControlloAccessi ca = (ControlloAccessi) ambiente.getLogica();
			ca.resetArray();
			while (rs.next()) {
				chiave = rs.getString("chiave");
				// Unlike the other loaders, a NULL or empty key is skipped here instead of
				// throwing.
				if (chiave != null && !chiave.equals("")) {
					if (chiave.equals("light.luce") && !rs.getString("valore").equals("")) {
						ca.setListaLuce((Luce) dd.getDispositivoByName(rs.getString("valore")));
					}
					if (chiave.equals("sensor.contatto") && !rs.getString("valore").equals("")) {
						ca.setListaSensoreContatto((SensoreContatto) dd.getDispositivoByName(rs.getString("valore")));
					}
					if (chiave.equals("sensor.pulsante") && !rs.getString("valore").equals("")) {
						// The "sensor.pulsante" key expects a device of type SensoreSwitch.
						ca.setListaSensorePulsante((SensoreSwitch) dd.getDispositivoByName(rs.getString("valore")));
					}
					if (chiave.equals("sensor.presenza") && !rs.getString("valore").equals("")) {
						ca.setListaSensorePresenza((SensorePresenza) dd.getDispositivoByName(rs.getString("valore")));
					}
					if (chiave.equals("light.colore.temperatura") && !rs.getString("valore").equals("")) {
						ca.setTemperaturaColoreUfficio(Integer.parseInt(rs.getString("valore")));
					}
					if (chiave.equals("notifica.alert") && !rs.getString("valore").equals("")) {
						ca.setIntervalloNotificaAlert(Integer.parseInt(rs.getString("valore")));
					}
					if (chiave.equals("tempo.spegnimentoCorto") && !rs.getString("valore").equals("")) {
						ca.setIntervalloSpegnimentoCorto(Integer.parseInt(rs.getString("valore")));
					}
					if (chiave.equals("tempo.spegnimentoLungo") && !rs.getString("valore").equals("")) {
						ca.setIntervalloSpegnimentoLungo(Integer.parseInt(rs.getString("valore")));
					}
					if (chiave.equals("tempo.spegnimentoDoppio") && !rs.getString("valore").equals("")) {
						ca.setIntervalloSpegnimentoDoppio(Integer.parseInt(rs.getString("valore")));
					}
					if (chiave.equals("tempo.durataMovimento") && !rs.getString("valore").equals("")) {
						ca.setIntervalloAggiornamentoMovimento(Integer.parseInt(rs.getString("valore")));
					}
				}
			}
			rs.close();
			st.close();
			conn.close();

			scriviLogDebug("A fare il getDbValueDispAmbienteControlloAccessi in Commands ho impiegato: "
					+ (System.currentTimeMillis() - dataInizio));
			return valore;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (rs != null) {
					rs.close();
				}
				if (st != null) {
					st.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException es) {
				es.printStackTrace();
			}
			Commands.scriviLogError("Conessione non riuscita con il DataBase | " + e.getMessage()
					+ " | Method: getDbValueDispAmbienteControlloAccessi | Class: Commands");
			return null;
		}

	}

	/**
	 * Same loading pattern for a ControlloTensione logic, with one device key and two integer
	 * interval keys.
	 */
	public static String getDbValueDispAmbienteControlloTensione(Ambiente ambiente, DeviceDiscover dd)
			throws ClassNotFoundException, IOException {
		long dataInizio = System.currentTimeMillis();
		Statement st = null;
		ResultSet rs = null;
		Class.forName("com.mysql.cj.jdbc.Driver");
		Connection conn = null;
		try {
			conn = DriverManager.getConnection(url + "?user=" + user + "&password=" + password);
			st = conn.createStatement();
			rs = st.executeQuery(
					"SELECT * FROM zigbee_configurazioneAmbienteDispositivo WHERE ext_id_ambiente = " + ambiente.getKey());
			String valore = null;
			String chiave = "";
			ControlloTensione ct = (ControlloTensione) ambiente.getLogica();
			ct.resetArray();
			while (rs.next()) {
				chiave = rs.getString("chiave");
				if (chiave.equals("light.interruttore") && !rs.getString("valore").equals("")) {
					ct.setListaInterruttore((Interruttore) dd.getDispositivoByName(rs.getString("valore")));
				}
				if (chiave.equals("notifica.tensione") && !rs.getString("valore").equals("")) {
					ct.setIntervalloNotificaTensione(Integer.parseInt(rs.getString("valore")));
				}
				if (chiave.equals("notifica.alert") && !rs.getString("valore").equals("")) {
					ct.setIntervalloNotificaAlert(Integer.parseInt(rs.getString("valore")));
				}
			}
			rs.close();
			st.close();
			conn.close();

			scriviLogDebug("A fare il getDbValueDispAmbienteControlloTensione in Commands ho impiegato: "
					+ (System.currentTimeMillis() - dataInizio));
			return valore;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (rs != null) {
					rs.close();
				}
				if (st != null) {
					st.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException es) {
				es.printStackTrace();
			}
			Commands.scriviLogError("Conessione non riuscita con il DataBase | " + e.getMessage()
					+ " | Method: getDbValueDispAmbienteControlloTensione | Class: Commands");
			return null;
		}

	}

	/**
	 * Same loading pattern for an InterruttoreTemporizzato logic. The two time values and the
	 * state-change setting are passed on as raw strings, without parsing.
	 */
	public static String getDbValueDispAmbienteInterruttoreTempo(Ambiente ambiente, DeviceDiscover dd)
			throws ClassNotFoundException, IOException {
		long dataInizio = System.currentTimeMillis();
		Statement st = null;
		ResultSet rs = null;
		Class.forName("com.mysql.cj.jdbc.Driver");
		Connection conn = null;
		try {
			conn = DriverManager.getConnection(url + "?user=" + user + "&password=" + password);
			st = conn.createStatement();
			rs = st.executeQuery(
					"SELECT * FROM zigbee_configurazioneAmbienteDispositivo WHERE ext_id_ambiente = " + ambiente.getKey());
			String valore = null;
			String chiave = "";
			InterruttoreTemporizzato it = (InterruttoreTemporizzato) ambiente.getLogica();
			it.resetArray();
			while (rs.next()) {
				chiave = rs.getString("chiave");
				if (chiave.equals("light.interruttore") && !rs.getString("valore").equals("")) {
					it.setListaInterruttore((Interruttore) dd.getDispositivoByName(rs.getString("valore")));
				}
				if (chiave.equals("ora1.generale") && !rs.getString("valore").equals("")) {
					it.setStrOraGenerale1(rs.getString("valore"));
				}
				if (chiave.equals("ora2.generale") && !rs.getString("valore").equals("")) {
					it.setStrOraGenerale2(rs.getString("valore"));
				}
				if (chiave.equals("notifica.cambioStato") && !rs.getString("valore").equals("")) {
					it.setNotificaCambioStato(rs.getString("valore"));
				}

			}
			rs.close();
			st.close();
			conn.close();

			scriviLogDebug("A fare il getDbValueDispAmbienteInterruttoreTemporizzato in Commands ho impiegato: "
					+ (System.currentTimeMillis() - dataInizio));
			return valore;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (rs != null) {
					rs.close();
				}
				if (st != null) {
					st.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException es) {
				es.printStackTrace();
			}
			Commands.scriviLogError("Conessione non riuscita con il DataBase | " + e.getMessage()
					+ " | Method: getDbValueDispAmbienteInterruttoreTempo | Class: Commands");
			return null;
		}

	}

	/**
	 * Same loading pattern for a ControlloLuciEsterne logic: brightness sensors, lights, a minimum
	 * lux level and an alert interval.
	 */
	public static String getDbValueDispAmbienteControlloLuciEsterne(Ambiente ambiente, DeviceDiscover dd)
			throws ClassNotFoundException, IOException {
		long dataInizio = System.currentTimeMillis();
		Statement st = null;
		ResultSet rs = null;
		Class.forName("com.mysql.cj.jdbc.Driver");
		Connection conn = null;
		try {
			conn = DriverManager.getConnection(url + "?user=" + user + "&password=" + password);
			st = conn.createStatement();
			rs = st.executeQuery(
					"SELECT * FROM zigbee_configurazioneAmbienteDispositivo WHERE ext_id_ambiente = " + ambiente.getKey());
			String valore = null;
			String chiave = "";
			ControlloLuciEsterne cle = (ControlloLuciEsterne) ambiente.getLogica();
			cle.resetArray();
			while (rs.next()) {
				chiave = rs.getString("chiave");
				if (chiave.equals("sensor.luminosita") && !rs.getString("valore").equals("")) {
					cle.setListaSensoreLuminosita((SensoreLuminosita) dd.getDispositivoByName(rs.getString("valore")));
				}
				if (chiave.equals("light.luce") && !rs.getString("valore").equals("")) {
					cle.setListaLuce((Luce) dd.getDispositivoByName(rs.getString("valore")));
				}
				if (chiave.equals("livello.MinimoLux") && !rs.getString("valore").equals("")) {
					cle.setLivelloMinimoLux(Integer.parseInt(rs.getString("valore")));
				}
				if (chiave.equals("notifica.alert") && !rs.getString("valore").equals("")) {
					cle.setIntervalloNotificaAlert(Integer.parseInt(rs.getString("valore")));
				}
			}
			rs.close();
			st.close();
			conn.close();

			scriviLogDebug("A fare il getDbValueDispAmbienteControlloTensione in Commands ho impiegato: "
					+ (System.currentTimeMillis() - dataInizio));
			return valore;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (rs != null) {
					rs.close();
				}
				if (st != null) {
					st.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException es) {
				es.printStackTrace();
			}
			Commands.scriviLogError("Conessione non riuscita con il DataBase | " + e.getMessage()
					+ " | Method: getDbValueDispAmbienteControlloLuciEsterne | Class: Commands");
			return null;
		}

	}

	/**
	 * Returns the position stored for a device name. Returns "" when no row matches and null on
	 * any failure. If several rows match, the last one read wins.
	 */
	public static String selectPosizioneDisp(String nomeDisp) throws ClassNotFoundException, IOException {
		long dataInizio = System.currentTimeMillis();
		Statement st = null;
		ResultSet rs = null;
		Class.forName("com.mysql.cj.jdbc.Driver");
		Connection conn = null;
		try {
			conn = DriverManager.getConnection(url + "?user=" + user + "&password=" + password);
			PreparedStatement ps = conn.prepareStatement(
					"SELECT Posizione FROM zigbee_configurazioneDispositivo zcd WHERE nome_dispositivo = ?");
			st = ps;
			ps.setString(1, nomeDisp);
			rs = ps.executeQuery();
			String posizione = "";
			while (rs.next()) {
				// JDBC column labels are case-insensitive, so "posizione" reads the selected
				// Posizione column.
				posizione = rs.getString("posizione");
			}
			rs.close();
			st.close();
			conn.close();
			scriviLogDebug(
					"A fare il selectPosizioneDisp in Commands ho impiegato: " + (System.currentTimeMillis() - dataInizio));
			return posizione;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (rs != null) {
					rs.close();
				}
				if (st != null) {
					st.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException es) {
				es.printStackTrace();
			}
			Commands.scriviLogError("Conessione non riuscita con il DataBase | " + e.getMessage()
					+ " | Method: selectPosizioneDisp | Class: Commands");
			return null;
		}

	}

	/**
	 * Returns "true" when a time slot for the environment covers the current time, "false" when
	 * none does, and null when no device row matches or the query fails. It also sets the switch's
	 * manual state: stato_manuale 1 gives "true", 0 gives "false", and any other value or NULL
	 * gives null.
	 */
	public static String selectControlloFasciaOraria(Ambiente ambiente, String idOrario, Interruttore interruttore)
			throws ClassNotFoundException, IOException {
		long dataInizio = System.currentTimeMillis();
		Statement st = null;
		ResultSet rs = null;
		Class.forName("com.mysql.cj.jdbc.Driver");
		Connection conn = null;
		String acceso = null;
		try {
			conn = DriverManager.getConnection(url + "?user=" + user + "&password=" + password);
			try {
				// NOW() is evaluated on the database server, so the slot check uses its clock and
				// time zone. LIMIT 1 keeps a single row, so the loop below runs at most once; the
				// joined slot is NULL only when none covers the current time.
				String query = "SELECT " +
						"IF(oa.id_ambiente IS NOT NULL, 'true', 'false') AS AZIONE, " +
						"IF(stato_manuale = 0, 'false', IF(stato_manuale = 1, 'true', NULL)) AS ACCESO_MANUALMENTE FROM zigbee_configurazioneDispositivo cd "
						+
						"LEFT JOIN interruttoreTemporizzato_orariAttivazione oa ON id_ambiente = " + ambiente.getKey()
						+ " " +
						"AND NOW() BETWEEN oa.data_start AND oa.data_stop " +
						"WHERE cd.id_dispositivo = ? " +
						"AND cd.tipo_dispositivo = ? " +
						"ORDER BY oa.ordinamento, oa.data_giorno, oa.data_start, oa.data_stop " +
						"LIMIT 1";

				PreparedStatement ps = conn.prepareStatement(query);
				st = ps;
				// Device id and device type are bound as parameters. Only the environment key is
				// placed in the SQL text itself.
				ps.setString(1, interruttore.getId());
				ps.setString(2, interruttore.getDeviceType());
				rs = ps.executeQuery();

				while (rs.next()) {
					acceso = rs.getString("AZIONE");
					// Only one row can arrive, so this sets the manual state at most once. With no
					// row, the switch keeps its previous manual state.
					interruttore.setAccesoManualmente(rs.getString("ACCESO_MANUALMENTE"));
				}
				rs.close();
				st.close();
				conn.close();
			} catch (Exception e) {
				// If closing here throws, control passes to the outer catch, which closes whatever
				// is non-null and logs the connection message instead.
				rs.close();
				st.close();
				conn.close();

				e.printStackTrace();
				Commands.scriviLogError("Errore durante l'esecuzione della query | " + e.getMessage()
						+ " | Method: selectControlloFasciaOraria | Class: Commands");
				scriviLogDebug("A fare il selectPosizioneDisp in Commands ho impiegato: "
						+ (System.currentTimeMillis() - dataInizio));
				return null;
			}
			// Reached only when the inner try succeeds, so acceso is still null if no row matched.
			return acceso;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (rs != null) {
					rs.close();
				}
				if (st != null) {
					st.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException es) {
				es.printStackTrace();
			}
			Commands.scriviLogError("Conessione non riuscita con il DataBase | " + e.getMessage()
					+ " | Method: selectControlloFasciaOraria | Class: Commands");
			return null;
		}

	}

	/**
	 * Sets the light's manual state from stato_manuale using the same mapping as
	 * selectControlloFasciaOraria, without the time-slot join. With no matching row, the light is
	 * left unchanged. Errors are logged and never thrown or returned.
	 */
	public static void selectControlloLuceManuale(Luce luce) throws ClassNotFoundException, IOException {
		long dataInizio = System.currentTimeMillis();
		Statement st = null;
		ResultSet rs = null;
		Class.forName("com.mysql.cj.jdbc.Driver");
		Connection conn = null;
		try {
			conn = DriverManager.getConnection(url + "?user=" + user + "&password=" + password);
			try {
				String query = "SELECT " +
						"IF(stato_manuale = 0, 'false', IF(stato_manuale = 1, 'true', NULL)) AS ACCESO_MANUALMENTE FROM zigbee_configurazioneDispositivo cd "
						+
						"WHERE cd.id_dispositivo = ? " +
						"AND cd.tipo_dispositivo = ?";

				PreparedStatement ps = conn.prepareStatement(query);
				st = ps;
				ps.setString(1, luce.getId());
				ps.setString(2, luce.getDeviceType());
				rs = ps.executeQuery();

				while (rs.next()) {
					luce.setAccesoManualmente(rs.getString("ACCESO_MANUALMENTE"));
				}
				rs.close();
				st.close();
				conn.close();
			} catch (Exception e) {
				rs.close();
				st.close();
				conn.close();

				e.printStackTrace();
				Commands.scriviLogError("Errore durante l'esecuzione della query | " + e.getMessage()
						+ " | Method: selectControlloFasciaOraria | Class: Commands");
			}
			scriviLogDebug(
					"A fare il selectPosizioneDisp in Commands ho impiegato: " + (System.currentTimeMillis() - dataInizio));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (rs != null) {
					rs.close();
				}
				if (st != null) {
					st.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException es) {
				es.printStackTrace();
			}
			Commands.scriviLogError("Conessione non riuscita con il DataBase | " + e.getMessage()
					+ " | Method: selectControlloFasciaOraria | Class: Commands");
		}

	}

	/**
	 * Sets refresh_program to 0 in every row of the general configuration table. The static
	 * refresh_program field is not touched, and a failed update is only logged by
	 * dbInsertUpdateZigbee.
	 */
	public static void changeRefreshValue() throws SQLException, ClassNotFoundException {
		String sqlCommand = "UPDATE zigbee_configurazioneGenerale SET refresh_program = 0";

		dbInsertUpdateZigbee(sqlCommand);
	}

	/**
	 * Writes "1" for true and "0" for false into the device's stato column, both bound as strings.
	 * No matching id leaves every row unchanged without any error. Failures are logged, not
	 * thrown.
	 */
	public void updateStatoDispositivo(String id, boolean stato) throws SQLException, ClassNotFoundException {
		String statoStr = "0";
		if (stato == true) {
			statoStr = "1";
		}
		else {
			statoStr = "0";
		}
		long dataInizio = System.currentTimeMillis();
		Connection conn = null;
		PreparedStatement st = null;
		try {
			Class.forName("com.mysql.cj.jdbc.Driver");
			conn = DriverManager.getConnection(url + "?user=" + user + "&password=" + password);
			st = conn.prepareStatement("UPDATE zigbee_configurazioneDispositivo SET stato = ? WHERE id_dispositivo = ?");
			st.setString(1, statoStr);
			st.setString(2, id);
			st.execute();
			st.close();
			conn.close();
			scriviLogDebug("A fare il updateStatoDispositivo in Commands ho impiegato: "
					+ (System.currentTimeMillis() - dataInizio));
		} catch (Exception e) {
			e.printStackTrace();

			// On failure the connection is closed before the statement; any error while closing is
			// only printed.
			try {
				if (conn != null) {
					conn.close();
				}
				if (st != null) {
					st.close();
				}
			} catch (SQLException es) {
				es.printStackTrace();
			}

			Commands.scriviLogError("Conessione non riuscita con il DataBase | " + e.getMessage()
					+ " | Method: updateStatoDispositivo | Class: Commands");
		}

	}

}
