/*
 * Tests InterruttoreTemporizzato with two plugs and activation slots in
 * interruttoreTemporizzato_orariAttivazione. A plug is switched on inside a slot and off outside
 * it, with an INFO mail on each change. stato_manuale is handled per plug and cleared once it
 * matches what the slot asks for. Before each test all slots are deleted and every stato_manuale
 * is set to NULL; an active slot is a row that spans one hour either side of NOW().
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class InterruttoreTemporizzatoTest extends Impianto {

	private static String id;
	private static Logica presa;
	private static String sqlMode;

	@BeforeAll
	static void configura() throws Exception {
		// raggruppamento stretto, come il sql_mode predefinito di MySQL
		sqlMode = valore("SELECT @@GLOBAL.sql_mode");
		// SET GLOBAL applies only to new connections, and every helper call opens a new
		// connection, so everything after this line runs with ONLY_FULL_GROUP_BY.
		esegui(Commands.url, "SET GLOBAL sql_mode = CONCAT(@@GLOBAL.sql_mode, ',ONLY_FULL_GROUP_BY')");
		id = ambiente("Presa temporizzata", "InterruttoreTemporizzato", "light.interruttore", "interruttore-Presa",
				"light.interruttore", "interruttore-Presa stampante", "ora1.generale", "08:00;18:00",
				"notifica.cambioStato", "si");
		presa = logica("Presa temporizzata");
	}

	@AfterAll
	static void ripristina() throws Exception {
		sql("SET GLOBAL sql_mode = ?", sqlMode);
	}

	@BeforeEach
	void senzaFasce() throws Exception {
		sql("DELETE FROM interruttoreTemporizzato_orariAttivazione");
		sql("UPDATE zigbee_configurazioneDispositivo SET stato_manuale = NULL");
	}

	private static void fasciaAttiva() throws Exception {
		// Both bounds come from the database's NOW(), so the slot is active by the server's own
		// clock.
		sql("INSERT INTO interruttoreTemporizzato_orariAttivazione (id_ambiente, ordinamento, data_start, data_stop) "
				+ "VALUES (?, 1, NOW() - INTERVAL 1 HOUR, NOW() + INTERVAL 1 HOUR)", id);
	}

	private static void manuale(Integer stato) throws Exception {
		sql("UPDATE zigbee_configurazioneDispositivo SET stato_manuale = ? WHERE id_dispositivo = '2'", stato);
	}

	private static String manuale() throws Exception {
		return valore("SELECT stato_manuale FROM zigbee_configurazioneDispositivo WHERE id_dispositivo = '2'");
	}

	@Test
	void accendeNellaFasciaESpegneFuori() throws Exception {
		centrale("lights/2/state", "{\"on\": false}");
		fasciaAttiva();
		presa.run();
		assertEquals(true, centrale("lights/2", "state", "on"));
		assertTrue(mail().contains("INFO - Presa temporizzata\nSalve, Azienda di prova\nHo acceso l'interruttore 'Presa'"));

		senzaFasce();
		presa.run();
		assertEquals(false, centrale("lights/2", "state", "on"));
		assertTrue(mail().contains("Ho spento l'interruttore 'Presa'"));
	}

	@Test
	void statoManualeRispettatoEAzzeratoQuandoCoincide() throws Exception {
		fasciaAttiva();
		centrale("lights/2/state", "{\"on\": true}");
		// Inside an active slot, a manual 0 wins: the plug goes off, and the value stays "0"
		// because it differs from what the slot asks for.
		manuale(0);
		presa.run();
		assertEquals(false, centrale("lights/2", "state", "on"));
		assertEquals("0", manuale());

		manuale(1);
		presa.run();
		// A manual 1 inside an active slot matches the slot, so it is cleared to NULL.
		assertNull(manuale());

		senzaFasce();
		// Outside any slot, a manual 1 keeps the plug on and is kept as it is.
		manuale(1);
		presa.run();
		assertEquals(true, centrale("lights/2", "state", "on"));
		assertEquals("1", manuale());

		manuale(0);
		presa.run();
		assertNull(manuale());
	}

	@Test
	void ogniInterruttoreSegueIlProprioStatoManuale() throws Exception {
		fasciaAttiva();
		centrale("lights/2/state", "{\"on\": false}");
		centrale("lights/10/state", "{\"on\": true}");
		// Only plug 10 gets a manual 0; plug 2 must still follow the slot and plug 10 its own
		// value.
		sql("UPDATE zigbee_configurazioneDispositivo SET stato_manuale = 0 WHERE id_dispositivo = '10'");

		presa.run();

		assertEquals(true, centrale("lights/2", "state", "on"));
		assertEquals(false, centrale("lights/10", "state", "on"));
	}
}
