/*
 * Exercises the ControlloAccessi logic by writing sensor states to the stub hub, calling run() on
 * a Logica loaded from the database, and then reading the light back from the hub and from
 * logica.log. The "Ufficio" environment is inserted once in @BeforeAll, which JUnit runs after the
 * base class has rebuilt the database. Its Logica is reused by several tests, so each of those
 * tests first sets the sensor states it depends on. Tests that need other sensor combinations
 * insert an environment of their own.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ControlloAccessiTest extends Impianto {

	/**
	 * Shared by the tests that use Ufficio, so any state the logic keeps between run() calls
	 * carries over from one test to the next.
	 */
	private static Logica ufficio;

	@BeforeAll
	static void configura() throws Exception {
		// Arguments are key, value pairs; a key such as sensor.presenza may repeat to attach
		// several devices to one environment.
		ambiente("Ufficio", "ControlloAccessi", "sensor.presenza", "presenza-Movimento", "sensor.contatto", "contatto-Porta",
				"sensor.pulsante", "switch-Pulsante", "light.luce", "luce-Luce", "light.colore.temperatura", "250",
				"tempo.durataMovimento", "120", "tempo.spegnimentoCorto", "1500");
		ufficio = logica("Ufficio");
	}

	@Test
	void presenzaAccendeLaLuceEDurataPassaAlSensore() throws Exception {
		// centrale(path, json) PUTs the change and then refreshes DeviceDiscover, so the logic
		// sees the new presence on the following run().
		centrale("sensors/8/state", "{\"presence\": true}");
		ufficio.run();

		assertEquals(true, centrale("lights/1", "state", "on"));
		assertEquals(250L, centrale("lights/1", "state", "ct"));
		// The 120 configured as tempo.durataMovimento has to reach the sensor's config on the hub.
		assertEquals(120L, centrale("sensors/8", "config", "duration"));
		assertTrue(log("logica").contains("Ufficio Dispositivo=lights Nome=Luce Id=1 Stato=true"));

		centrale("sensors/8/state", "{\"presence\": false}");
		ufficio.run();
		assertEquals(false, centrale("lights/1", "state", "on"));
	}

	@Test
	void pulsanteAccendeELaLuceSiSpegneDopoIlTempo() throws Exception {
		// Presence is cleared first, so the light starts off and only the button can turn it on.
		centrale("sensors/8/state", "{\"presence\": false}");
		ufficio.run();
		assertEquals(false, centrale("lights/1", "state", "on"));

		centrale("sensors/9/state", "{\"buttonevent\": 1002}");
		ufficio.run();
		assertEquals(true, centrale("lights/1", "state", "on"));
		// A second run shortly after the button press must keep the light on.
		ufficio.run();
		assertEquals(true, centrale("lights/1", "state", "on"));

		// Sleeping 2000 goes past the 1500 configured as tempo.spegnimentoCorto, so the next run
		// switches the light off.
		Thread.sleep(2000);
		ufficio.run();
		assertEquals(false, centrale("lights/1", "state", "on"));
	}

	@Test
	void dueSensoriDiPresenzaSenzaPulsanteBastaIlPrimo() throws Exception {
		ambiente("Corridoio", "ControlloAccessi", "sensor.presenza", "presenza-Movimento", "sensor.presenza",
				"presenza-Movimento corridoio", "sensor.contatto", "contatto-Porta", "light.luce", "luce-Luce");
		// The light is forced off first, so a light that is on afterwards can only come from this
		// run.
		centrale("lights/1/state", "{\"on\": false}");
		centrale("sensors/8/state", "{\"presence\": true}");

		logica("Corridoio").run();

		assertEquals(true, centrale("lights/1", "state", "on"));
	}

	@Test
	void senzaPresenzaUnContattoApertoTieneAccesaLaLuce() throws Exception {
		ambiente("Ingresso", "ControlloAccessi", "sensor.pulsante", "switch-Pulsante", "sensor.contatto", "contatto-Porta",
				"sensor.contatto", "contatto-Finestra", "light.luce", "luce-Luce");
		Logica ingresso = logica("Ingresso");
		// Only the door (sensor 7) is opened; the window contact stays closed.
		centrale("sensors/7/state", "{\"open\": true}");

		ingresso.run();
		ingresso.run();
		assertEquals(true, centrale("lights/1", "state", "on"));
		// la finestra chiusa non spegne la luce che la porta aperta tiene accesa
		assertFalse(log("logica").contains("Ingresso Dispositivo=lights Nome=Luce Id=1 Stato=false"));

		centrale("sensors/7/state", "{\"open\": false}");
		ingresso.run();
		assertEquals(false, centrale("lights/1", "state", "on"));
	}

	@Test
	void statoManualePrevaleEFalseVieneAzzerato() throws Exception {
		centrale("sensors/8/state", "{\"presence\": false}");
		String manuale = "UPDATE zigbee_configurazioneDispositivo SET stato_manuale = ? WHERE id_dispositivo = '1'";

		// With no presence, stato_manuale 1 must still keep the light on.
		sql(manuale, 1);
		ufficio.run();
		assertEquals(true, centrale("lights/1", "state", "on"));

		sql(manuale, 0);
		ufficio.run();
		assertEquals(false, centrale("lights/1", "state", "on"));
		// Once the manual 0 has been applied, the column is expected to be set back to NULL.
		assertNull(valore("SELECT stato_manuale FROM zigbee_configurazioneDispositivo WHERE id_dispositivo = '1'"));
	}
}
