import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class InvioMailTest extends Impianto {

	@BeforeEach
	void impostazioniDiPosta() throws Exception {
		sql("UPDATE zigbee_configurazioneGenerale SET mail_general = 1, mail_host = ?", "127.0.0.1");
		DeviceDiscover.refreshConfigurazione();
	}

	@Test
	void inviaLaMailSuSmtps() throws Exception {
		long inviata = Commands.invioMail(0, 60000, "INFO - Prova", "Messaggio di prova", true);

		assertTrue(inviata > 0);
		// The body starts with the greeting built from nome_azienda, followed by the message.
		assertEquals("INFO - Prova\nSalve, Azienda di prova\nMessaggio di prova\n", mail());
		assertEquals("responsabile@localhost", posta.getReceivedMessages()[0].getAllRecipients()[0].toString());
	}

	@Test
	void unaMailPerIntervallo() throws Exception {
		long inviata = Commands.invioMail(0, 60000, "INFO - Prima", "uno", true);

		// Passing the time just returned, with a 60000 interval, falls inside the interval, so the
		// same value comes back and nothing is sent; inviata - 61000 is already past the interval,
		// so the third call sends.
		assertEquals(inviata, Commands.invioMail(inviata, 60000, "INFO - Seconda", "due", true));
		assertTrue(Commands.invioMail(inviata - 61000, 60000, "INFO - Terza", "tre", true) > inviata - 61000);
		assertEquals(2, posta.getReceivedMessages().length);
		assertFalse(mail().contains("INFO - Seconda"));
	}

	@Test
	void nienteMailSenzaLivelloMailGeneralOHost() throws Exception {
		// With the last argument false nothing is delivered, yet the returned value still moves
		// past 5.
		assertTrue(Commands.invioMail(5, 60000, "INFO - Livello spento", "uno", false) > 5);

		sql("UPDATE zigbee_configurazioneGenerale SET mail_general = 0");
		DeviceDiscover.refreshConfigurazione();
		// With mail_general at 0 the timestamp 5 comes back unchanged.
		assertEquals(5, Commands.invioMail(5, 60000, "INFO - Generale spento", "due", true));

		sql("UPDATE zigbee_configurazioneGenerale SET mail_general = 1, mail_host = ?", "");
		DeviceDiscover.refreshConfigurazione();
		assertTrue(Commands.invioMail(5, 60000, "INFO - Senza host", "tre", true) > 5);

		// il certificato del server di posta e' per 127.0.0.1, non per localhost
		sql("UPDATE zigbee_configurazioneGenerale SET mail_host = ?", "localhost");
		DeviceDiscover.refreshConfigurazione();
		// The connection to localhost fails; the failure goes to error.log rather than raising,
		// and the returned value still exceeds 5.
		assertTrue(Commands.invioMail(5, 60000, "INFO - Certificato di un altro host", "quattro", true) > 5);
		assertTrue(log("error").contains("Could not connect to SMTP host: localhost"));

		// None of the four calls in this test delivered a message.
		assertEquals(0, posta.getReceivedMessages().length);
	}
}
