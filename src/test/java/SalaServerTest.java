/*
 * Tests the SalaServer logic through giro, which sets working hours, temperature and door state
 * and then runs the logic once. The thresholds are Min 24, Max 28 and Alta 30. The shared "Sala
 * server" environment is created once in @BeforeAll, and tests that need other devices insert an
 * environment of their own.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SalaServerTest extends Impianto {

	private static Logica sala;

	@BeforeAll
	static void configura() throws Exception {
		ambiente("Sala server", "SalaServer", "sensor.temperatura", "temperatura-Temperatura",
				"sensor.contatto", "contatto-Porta", "light.interruttore", "interruttore-Presa", "light.luce", "luce-Luce",
				"light.sirena", "sirena-Sirena", "sensor.temperatura.Min", "24", "sensor.temperatura.Max", "28",
				"sensor.temperatura.Alta", "30", "notifica.ok", "0", "notifica.alert", "0", "notifica.alarm", "0",
				"notifica.end", "0", "orario.inizioLavoro", "0", "orario.fineLavoro", "23");
		sala = logica("Sala server");
	}

	/** Imposta temperatura, porta e orario di lavoro, poi fa un giro della logica. */
	private static void giro(double gradi, boolean portaAperta, boolean inOrario) throws Exception {
		// Setting both the start and the end of working time to the hour 12 hours from now puts
		// the current hour outside working time.
		String fuoriOrario = String.valueOf((DeviceDiscover.oraAttuale() + 12) % 24);
		// The UPDATE matches on the key alone, so it changes those keys in every environment that
		// has them.
		String chiave = "UPDATE zigbee_configurazioneAmbienteDispositivo SET valore = ? WHERE chiave = ?";
		sql(chiave, inOrario ? "0" : fuoriOrario, "orario.inizioLavoro");
		sql(chiave, inOrario ? "23" : fuoriOrario, "orario.fineLavoro");
		// Degrees are stored in hundredths as the hub uses them, so 26 becomes 2600.
		centrale("sensors/4/state", "{\"temperature\": " + Math.round(gradi * 100) + "}");
		centrale("sensors/7/state", "{\"open\": " + portaAperta + "}");
		sala.run();
	}

	@Test
	void portaApertaFuoriOrarioSpegnePresaELuciEAvvisaEnd() throws Exception {
		centrale("lights/2/state", "{\"on\": true}");
		centrale("lights/1/state", "{\"on\": true}");

		giro(26, true, false);

		assertEquals(false, centrale("lights/2", "state", "on"));
		assertEquals(false, centrale("lights/1", "state", "on"));
		assertTrue(mail().contains("END - Sala server"));
		assertTrue(log("logica").contains("Sala server Dispositivo=lights Nome=Presa Id=2 Stato=false"));
	}

	@Test
	void fasceDiTemperaturaComandanoPresaEColore() throws Exception {
		// 29 is above Max 28, so the plug goes on and hue becomes 400; 23 is below Min 24, so the
		// plug goes off and hue becomes 30000.
		giro(29, false, true);
		assertEquals(true, centrale("lights/2", "state", "on"));
		assertEquals(400L, centrale("lights/1", "state", "hue"));

		giro(23, false, true);
		assertEquals(false, centrale("lights/2", "state", "on"));
		assertEquals(30000L, centrale("lights/1", "state", "hue"));

		// nel range la presa resta com'e' e il colore segue il suo stato
		centrale("lights/2/state", "{\"on\": true}");
		// 26 is inside the 24 to 28 range.
		giro(26, false, true);
		assertEquals(true, centrale("lights/2", "state", "on"));
		assertEquals(400L, centrale("lights/1", "state", "hue"));
		assertFalse(mail().contains("OK - "));
	}

	@Test
	void fuoriRangeFuoriOrarioAvvisaOk() throws Exception {
		giro(29, false, false);

		assertTrue(mail().contains("OK - Sala server"));
	}

	@Test
	void portaApertaInOrarioConTemperaturaMassimaAvvisaAlert() throws Exception {
		// 28 is exactly Max; with the door open during working hours the result is an ALERT mail.
		giro(28, true, true);

		assertTrue(mail().contains("ALERT - Sala server\nSalve, Azienda di prova\nLa porta è aperta"));
	}

	@Test
	void temperaturaAltaAccendeLaSirenaEAvvisaAlarm() throws Exception {
		// 31 is above Alta 30, so the siren's alert becomes "select" and an ALARM mail is sent.
		giro(31, false, true);

		assertEquals("select", centrale("lights/3", "state", "alert"));
		assertTrue(mail().contains("ALARM - Sala server"));
	}

	@Test
	void contattoNonTrovatoSullaCentraleNonFermaLaLogica() throws Exception {
		// contatto-Assente does not exist on the hub, yet the logic still acts on the temperature
		// of 29 and turns the plug on.
		ambiente("Sala senza porta", "SalaServer", "sensor.temperatura", "temperatura-Temperatura", "sensor.contatto",
				"contatto-Assente", "light.interruttore", "interruttore-Presa");
		centrale("lights/2/state", "{\"on\": false}");
		centrale("sensors/4/state", "{\"temperature\": 2900}");

		logica("Sala senza porta").run();

		assertEquals(true, centrale("lights/2", "state", "on"));
	}

	@Test
	void batterieScaricheAvvisanoConLaPosizione() throws Exception {
		// The Posizione values are expected in the battery mails as the device's location.
		sql("UPDATE zigbee_configurazioneDispositivo SET Posizione = ? WHERE id_dispositivo = ?", "Rack 1", "4");
		sql("UPDATE zigbee_configurazioneDispositivo SET Posizione = ? WHERE id_dispositivo = ?", "Porta nord", "7");
		centrale("sensors/4/config", "{\"battery\": 5}");
		centrale("sensors/7/config", "{\"battery\": 10}");

		// Batteries at 5% and 10% must each produce a BATTERY mail.
		sala.run();

		String mail = mail();
		assertTrue(mail.contains("BATTERY - Sala server\nSalve, Azienda di prova\nLa batteria del dispositivo: Temperatura è scarica (5%)\nIl dispostivo si trova: Rack 1"), mail);
		assertTrue(mail.contains("Porta è scarica (10%)\nIl dispostivo si trova: Porta nord"), mail);
	}
}
