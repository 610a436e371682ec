/*
 * Checks what DeviceDiscover.RefreshDevices does with changed readings: lines in disp.log, rows in
 * zigbee_dati, the stato column, offline messages, temperature changes by tenths, a default for a
 * missing battery and null data. @BeforeAll takes one reading first, and every centrale PUT then
 * triggers another refresh, so each change is compared with the previous reading.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.time.Instant;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DispositivoTest extends Impianto {

	private static DeviceDiscover dd;

	@BeforeAll
	static void primaLettura() throws Exception {
		dd = DeviceDiscover.getDeviceDiscover();
		// The first refresh records the initial state that later readings are compared against.
		dd.RefreshDevices();
	}

	private static String righeDati(String id) throws Exception {
		return valore("SELECT COUNT(*) FROM zigbee_dati WHERE device_id = ?", id);
	}

	@Test
	void cambiLettiScrivonoLogDatiEStato() throws Exception {
		centrale("sensors/4/state", "{\"temperature\": 2750}");
		// The hub gives temperature in hundredths of a degree, so 2750 is logged as 27.5.
		assertTrue(log("disp").contains("Dispositivo=sensors Nome=Temperatura Id=4 Temperatura=27.5"));
		// The LIKE pattern matches a data string that starts with "Temperatura=27.5;".
		assertEquals("1", valore("SELECT COUNT(*) FROM zigbee_dati WHERE device_id = '4' AND device_data LIKE ?",
				"Temperatura=27.5;%"));

		centrale("sensors/7/state", "{\"open\": true}");
		assertEquals("1", valore("SELECT stato FROM zigbee_configurazioneDispositivo WHERE id_dispositivo = '7'"));
		centrale("lights/1/state", "{\"on\": true}");
		assertEquals("1", valore("SELECT stato FROM zigbee_configurazioneDispositivo WHERE id_dispositivo = '1'"));

		// un nome con l'apostrofo arriva intatto nei dati; lastseen della centrale letto
		assertEquals("Umidita dell'archivio", valore("SELECT device_name FROM zigbee_dati WHERE device_id = '5' LIMIT 1"));
		// Comparing as an Instant makes the check independent of the time zone of the returned
		// date.
		assertEquals(Instant.parse("2026-12-01T08:00:00Z"), dd.getDispositivoByName("luce-Luce").getLastSeen().toInstant());
	}

	@Test
	void luceESirenaOfflineScrivonoIlLogSoloQuandoVannoOffline() throws Exception {
		centrale("lights/1/state", "{\"reachable\": false}");
		centrale("lights/3/state", "{\"reachable\": false}");
		assertTrue(log("disp").contains("il dispositivo Luce è offline"));
		assertTrue(log("disp").contains("l dispositivo Sirena è offline."));

		// The logs are cleared so the checks below see only the lines written on the way back
		// online.
		cancellaLog();
		centrale("lights/1/state", "{\"reachable\": true}");
		centrale("lights/3/state", "{\"reachable\": true}");
		assertTrue(log("disp").contains("Nome=Sirena Id=3 Stato=false Reachable=true"));
		assertFalse(log("disp").contains("offline"));
	}

	@Test
	void temperaturaCambiaSoloPerDecimi() throws Exception {
		centrale("sensors/4/state", "{\"temperature\": 2600}");
		String righe = righeDati("4");

		centrale("sensors/4/state", "{\"temperature\": 2609}");
		// 2609 still falls in 26.0 once the hundredths are dropped, so no row is added; 2611 moves
		// to 26.1 and adds exactly one.
		assertEquals(righe, righeDati("4"));

		centrale("sensors/4/state", "{\"temperature\": 2611}");
		assertEquals(String.valueOf(Integer.parseInt(righe) + 1), righeDati("4"));
	}

	@Test
	void batteriaMancanteValeCento() throws Exception {
		// A null battery on the hub reads as 100 for both sensor types.
		centrale("sensors/6/config", "{\"battery\": null}");
		assertEquals(100, ((SensoreLuminosita) dd.getDispositivoByName("luminosita-Luminosita")).getBattery());

		centrale("sensors/7/config", "{\"battery\": null}");
		assertEquals(100, ((SensoreContatto) dd.getDispositivoByName("contatto-Porta")).getBattery());
	}

	@Test
	void dataNoneDiventaNull() throws Exception {
		// Sensor 5 has a row containing Aggiornato=null, while the first row of sensor 4 does not.
		assertNotNull(valore("SELECT device_data FROM zigbee_dati WHERE device_id = '5' AND device_data LIKE ?",
				"%Aggiornato=null;%"));
		assertFalse(valore("SELECT device_data FROM zigbee_dati WHERE device_id = '4' ORDER BY id LIMIT 1")
				.contains("Aggiornato=null;"));
	}
}
