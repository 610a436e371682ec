/*
 * Tests ControlloLuciEsterne in three cases: lux readings against the livello.MinimoLux threshold,
 * the hour-of-day rule used when the configured sensor is not on the hub, and a BATTERY mail for a
 * low sensor battery.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ControlloLuciEsterneTest extends Impianto {

	@Test
	void luciAccesePerLuxFinoAllaSogliaSpenteSopra() throws Exception {
		ambiente("Esterno", "ControlloLuciEsterne", "sensor.luminosita", "luminosita-Luminosita", "light.luce", "luce-Luce",
				"livello.MinimoLux", "50");
		Logica esterno = logica("Esterno");

		// A lux value equal to the threshold, 50, counts as dark and turns the light on; 51 is
		// above it and turns the light off.
		centrale("sensors/6/state", "{\"lux\": 50}");
		esterno.run();
		assertEquals(true, centrale("lights/1", "state", "on"));
		assertTrue(log("logica").contains("Esterno Dispositivo=lights Nome=Luce Id=1 Stato=true"));

		centrale("sensors/6/state", "{\"lux\": 51}");
		esterno.run();
		assertEquals(false, centrale("lights/1", "state", "on"));
	}

	@Test
	void senzaSensoreLeLuciSeguonoLeOreNotturne() throws Exception {
		ambiente("Giardino", "ControlloLuciEsterne", "sensor.luminosita", "luminosita-Assente", "light.luce", "luce-Luce");
		int ora = DeviceDiscover.oraAttuale();
		// Night is any hour from 20 to 6 as given by oraAttuale; the light is first set to the
		// opposite state, so the run has to change it.
		boolean notte = ora >= 20 || ora <= 6;
		centrale("lights/1/state", "{\"on\": " + !notte + "}");

		logica("Giardino").run();

		assertEquals(notte, centrale("lights/1", "state", "on"));
	}

	@Test
	void batteriaScaricaDelSensoreAvvisa() throws Exception {
		ambiente("Cortile", "ControlloLuciEsterne", "sensor.luminosita", "luminosita-Luminosita", "light.luce", "luce-Luce");
		Logica cortile = logica("Cortile");
		// A battery at 7 must produce a mail that names the device and gives the percentage.
		centrale("sensors/6/config", "{\"battery\": 7}");

		cortile.run();

		assertTrue(mail().contains("BATTERY - Cortile\nSalve, Azienda di prova\nLa batteria del dispositivo: Luminosita è scarica (7%)"));
	}
}
