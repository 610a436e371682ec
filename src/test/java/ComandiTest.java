/*
 * Drives each actuator type directly through its command methods and checks the result in two
 * places: on the stub hub, read back with centrale, and in the stato column of
 * zigbee_configurazioneDispositivo. Devices come from the shared DeviceDiscover singleton and are
 * looked up by "type-Name" keys, so every command goes to the hub that the base class started.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ComandiTest extends Impianto {

	@Test
	void laLuceEsegueIComandiSullaCentrale() throws Exception {
		Luce luce = (Luce) DeviceDiscover.getDeviceDiscover().getDispositivoByName("luce-Luce");

		luce.accendi();
		// centrale returns the raw parsed JSON value, so a boolean field comes back as a Boolean
		// and is compared with true, not with "true".
		assertEquals(true, centrale("lights/1", "state", "on"));
		assertTrue(luce.getStato());
		assertEquals("1", valore("SELECT stato FROM zigbee_configurazioneDispositivo WHERE id_dispositivo = '1'"));

		luce.cambiaColore(1000);
		luce.cambiaBrightness(100);
		luce.cambiaTemperatura(300);
		// json-simple parses JSON integers as Long, so the expected numbers need the L suffix to
		// be equal.
		assertEquals(1000L, centrale("lights/1", "state", "hue"));
		assertEquals(100L, centrale("lights/1", "state", "bri"));
		assertEquals(300L, centrale("lights/1", "state", "ct"));

		luce.startColorLoop();
		// The colour loop changes the hue over time on the hub, so the test polls, for up to 20
		// seconds, until hue leaves 1000 instead of asserting once.
		aspetta(() -> !centrale("lights/1", "state", "hue").equals(1000L));
		luce.stopColorLoop();

		luce.spegni();
		assertEquals(false, centrale("lights/1", "state", "on"));
		assertEquals("0", valore("SELECT stato FROM zigbee_configurazioneDispositivo WHERE id_dispositivo = '1'"));
	}

	@Test
	void presaSirenaESensorePresenzaEseguonoIComandi() throws Exception {
		DeviceDiscover dd = DeviceDiscover.getDeviceDiscover();
		Interruttore presa = (Interruttore) dd.getDispositivoByName("interruttore-Presa");
		Sirena sirena = (Sirena) dd.getDispositivoByName("sirena-Sirena");

		presa.accendi();
		assertEquals(true, centrale("lights/2", "state", "on"));
		presa.spegni();
		assertEquals(false, centrale("lights/2", "state", "on"));
		assertFalse(presa.getStato());

		sirena.accendiSirena();
		assertEquals("select", centrale("lights/3", "state", "alert"));
		assertTrue(sirena.getStato());
		sirena.spegniSirena();
		assertEquals("none", centrale("lights/3", "state", "alert"));

		((SensorePresenza) dd.getDispositivoByName("presenza-Movimento")).cambiaDurata(90);
		// The sensor's duration is read under "config", not under "state" as the light fields are.
		assertEquals(90L, centrale("sensors/8", "config", "duration"));
	}
}
