import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Security;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.DummySSLSocketFactory;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * Base dei test: il database di config.properties (zigbee_test) ricreato da schema.sql con la posta
 * verso GreenMail, il sostituto della centrale (stubs/gateway.py) avviato per la classe di test.
 * Surefire usa una JVM per classe, quindi ogni classe parte da un DeviceDiscover nuovo.
 */
abstract class Impianto {
	static {
		// javax.mail apre SMTPS con la SSLSocketFactory di default: deve fidarsi di GreenMail
		Security.setProperty("ssl.SocketFactory.provider", DummySSLSocketFactory.class.getName());
		// e controlla che il certificato sia intestato all'host della posta: GreenMail usa uno per 127.0.0.1
		try {
			if (!Files.exists(Path.of("posta.p12"))) {
				new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
						"-alias", "posta", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-validity", "3650", "-keystore",
						"posta.p12", "-storepass", "segreta").inheritIO().start().waitFor();
			}
		} catch (IOException | InterruptedException e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("greenmail.tls.keystore.file", "posta.p12");
		System.setProperty("greenmail.tls.keystore.password", "segreta");
		System.setProperty("greenmail.tls.key.password", "segreta");
	}

	@RegisterExtension
	static GreenMailExtension posta = new GreenMailExtension(ServerSetupTest.SMTPS)
			.withConfiguration(GreenMailConfiguration.aConfig().withUser("monitor@localhost", "segreta"));

	@BeforeAll
	static void prepara() throws Exception {
		new Commands();
		String server = Commands.url.substring(0, Commands.url.lastIndexOf('/') + 1);
		String database = Commands.url.substring(Commands.url.lastIndexOf('/') + 1);
		esegui(server, "DROP DATABASE IF EXISTS " + database + "; CREATE DATABASE " + database);
		esegui(Commands.url, Files.readString(Path.of("schema.sql")));
		sql("UPDATE zigbee_configurazioneGenerale SET mail_host = ?, mail_smtp_port = ?, mail_smtp_auth = ?, "
				+ "mail_username = ?, mail_password = ?, mail_to = ?, mail_from = ?, nome_azienda = ?, mail_info = 1, "
				+ "mail_warning = 1, mail_error = 1, mail_start = 1, mail_general = 1", "127.0.0.1",
				String.valueOf(ServerSetupTest.SMTPS.getPort()), "true", "monitor@localhost", "segreta",
				"responsabile@localhost", "monitor@localhost", "Azienda di prova");

		if (inAscolto("127.0.0.1", 80)) {
			throw new IllegalStateException("Porta 80 occupata: fermare l'altra centrale prima dei test");
		}
		avviaCentrale("127.0.0.1", 80);
	}

	/** Avvia il sostituto della centrale su indirizzo e porta; si ferma con la JVM del test. */
	static Process avviaCentrale(String indirizzo, int porta) throws Exception {
		Process centrale = new ProcessBuilder("python3", "../../stubs/gateway.py", indirizzo, String.valueOf(porta))
				.inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			centrale.destroy();
			centrale.onExit().join();
		}));
		for (int i = 0; !inAscolto(indirizzo, porta); i++) {
			if (!centrale.isAlive() || i > 100) {
				throw new IllegalStateException("Il sostituto della centrale non parte");
			}
			Thread.sleep(100);
		}
		return centrale;
	}

	private static boolean inAscolto(String indirizzo, int porta) {
		try (Socket s = new Socket(indirizzo, porta)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@BeforeEach
	void cancellaLog() throws IOException {
		for (String nome : new String[] { "disp", "logica", "info", "error" }) {
			Files.deleteIfExists(Path.of(nome + ".log"));
		}
	}

	static void esegui(String url, String comandi) throws SQLException {
		try (Connection c = DriverManager.getConnection(url + "?user=" + Commands.user + "&password="
				+ Commands.password + "&allowMultiQueries=true"); Statement st = c.createStatement()) {
			st.execute(comandi);
		}
	}

	static Connection connessione() throws SQLException {
		return DriverManager.getConnection(Commands.url + "?user=" + Commands.user + "&password=" + Commands.password);
	}

	static void sql(String comando, Object... valori) throws SQLException {
		try (Connection c = connessione(); PreparedStatement ps = c.prepareStatement(comando)) {
			for (int i = 0; i < valori.length; i++) {
				ps.setObject(i + 1, valori[i]);
			}
			ps.execute();
		}
	}

	/** Prima colonna della prima riga, null se non ci sono righe. */
	static String valore(String query, Object... valori) throws SQLException {
		try (Connection c = connessione(); PreparedStatement ps = c.prepareStatement(query)) {
			for (int i = 0; i < valori.length; i++) {
				ps.setObject(i + 1, valori[i]);
			}
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** Inserisce un ambiente attivo con le sue coppie chiave, valore; ritorna il suo id. */
	static String ambiente(String nome, String logica, String... chiaviValori) throws SQLException {
		sql("INSERT INTO zigbee_configurazioneAmbiente (nomeAmbiente, ext_id_logica, attivo) "
				+ "SELECT ?, id, 1 FROM zigbee_configurazioneLogica WHERE nomeLogica = ?", nome, logica);
		String id = valore("SELECT id FROM zigbee_configurazioneAmbiente WHERE nomeAmbiente = ?", nome);
		for (int i = 0; i < chiaviValori.length; i += 2) {
			sql("INSERT INTO zigbee_configurazioneAmbienteDispositivo (ext_id_ambiente, chiave, valore) VALUES (?, ?, ?)",
					id, chiaviValori[i], chiaviValori[i + 1]);
		}
		return id;
	}

	/** La logica dell'ambiente, caricata come la carica Main. */
	static Logica logica(String nome) throws Exception {
		for (Ambiente a : Commands.dbSelectConfigurazioneAmbiente("SELECT zca.id, zca.nomeAmbiente, zcl.nomeLogica, zca.attivo "
				+ "FROM zigbee_configurazioneAmbiente zca "
				+ "INNER JOIN zigbee_configurazioneLogica zcl ON zcl.id = zca.ext_id_logica")) {
			if (a.getNome().equals(nome)) {
				return a.getLogica();
			}
		}
		throw new IllegalStateException("Ambiente non trovato: " + nome);
	}

	/** Cambia un dispositivo sulla centrale (PUT su /api/prova/percorso) e rilegge i dispositivi. */
	static void centrale(String percorso, String json) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1/api/prova/" + percorso).openConnection();
		conn.setRequestMethod("PUT");
		conn.setDoOutput(true);
		try (OutputStream os = conn.getOutputStream()) {
			os.write(json.getBytes(StandardCharsets.UTF_8));
		}
		conn.getInputStream().readAllBytes();
		DeviceDiscover.getDeviceDiscover().RefreshDevices();
	}

	/** Un campo dello stato di un dispositivo sulla centrale, per esempio ("lights/1", "state", "on"). */
	static Object centrale(String dispositivo, String parte, String campo) throws Exception {
		return centrale("127.0.0.1", dispositivo, parte, campo);
	}

	/** Lo stesso, dalla centrale a un altro indirizzo, per esempio "127.0.0.2:8080". */
	static Object centrale(String indirizzo, String dispositivo, String parte, String campo) throws Exception {
		String json = new String(new URL("http://" + indirizzo + "/api/prova/" + dispositivo).openStream().readAllBytes(),
				StandardCharsets.UTF_8);
		return ((JSONObject) ((JSONObject) new JSONParser().parse(json)).get(parte)).get(campo);
	}

	static String log(String nome) throws IOException {
		Path file = Path.of(nome + ".log");
		return Files.exists(file) ? Files.readString(file) : "";
	}

	interface Condizione {
		boolean vera() throws Exception;
	}

	/** Attende al massimo 20 secondi che la condizione diventi vera. */
	static void aspetta(Condizione condizione) throws Exception {
		for (int i = 0; !condizione.vera(); i++) {
			if (i > 400) {
				throw new AssertionError("Condizione non raggiunta in 20 secondi");
			}
			Thread.sleep(50);
		}
	}

	/** Oggetto e testo delle mail ricevute. */
	static String mail() throws Exception {
		StringBuilder testo = new StringBuilder();
		for (var m : posta.getReceivedMessages()) {
			testo.append(m.getSubject()).append('\n').append(m.getContent()).append('\n');
		}
		return testo.toString().replace("\r\n", "\n");
	}
}
