/*
 * Checks device discovery in three cases. The singleton created by the base setup stores the hub's
 * address, port and API key in zigbee_configurazioneGenerale and registers every device type. A
 * DeviceDiscover created with new can target a second hub on another port and send commands there.
 * A port where nothing answers makes getDeviceList return null and write to error.log.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DeviceDiscoverTest extends Impianto {

	@Test
	void registraCentraleChiaveEDispositivi() throws Exception {
		DeviceDiscover dd = DeviceDiscover.getDeviceDiscover();

		assertEquals("127.0.0.1", valore("SELECT internalipaddress FROM zigbee_configurazioneGenerale"));
		assertEquals("80", valore("SELECT internalport FROM zigbee_configurazioneGenerale"));
		String chiave = valore("SELECT api_key FROM zigbee_configurazioneGenerale");
		assertFalse(chiave == null || chiave.isEmpty());
		assertEquals(chiave, dd.getApikey());
		// GROUP_CONCAT with DISTINCT and ORDER BY turns the registered types into one sorted,
		// comma-joined string.
		assertEquals("contatto,interruttore,luce,luminosita,presenza,sirena,switch,temperatura,umidita",
				valore("SELECT GROUP_CONCAT(DISTINCT tipo_iot ORDER BY tipo_iot) FROM zigbee_configurazioneDispositivo"));
		assertTrue(dd.getDispositivoByName("luce-Luce") instanceof Luce);
	}

	@Test
	void centraleSuUnAltraPortaChiaveEComandi() throws Exception {
		Process altra = avviaCentrale("127.0.0.2", 8080);
		try {
			DeviceDiscover dd = new DeviceDiscover();
			dd.setIpAddress("127.0.0.2");
			dd.setInternalport(8080);

			// The key is fetched from this hub before its device lists are read and its devices
			// are commanded.
			dd.getApiCode();
			assertFalse(dd.getApikey().isEmpty());

			dd.setLuci(dd.getDeviceList(), "lights");
			dd.setSensoriPresenza(dd.getDeviceList(), "sensors");
			((Luce) dd.getDispositivoByName("luce-Luce")).accendi();
			((SensorePresenza) dd.getDispositivoByName("presenza-Movimento")).cambiaDurata(30);
			assertEquals(true, centrale("127.0.0.2:8080", "lights/1", "state", "on"));
			assertEquals(30L, centrale("127.0.0.2:8080", "sensors/8", "config", "duration"));
		} finally {
			altra.destroy();
		}
	}

	@Test
	void centraleIrraggiungibileScriveErrore() throws Exception {
		DeviceDiscover dd = new DeviceDiscover();
		dd.setIpAddress("127.0.0.1");
		// Nothing is expected to listen on port 9 locally, so the connection fails.
		dd.setInternalport(9);

		assertNull(dd.getDeviceList());
		assertTrue(log("error").contains("Conessione non riuscita. Controllare il deCONZ"));
	}
}
