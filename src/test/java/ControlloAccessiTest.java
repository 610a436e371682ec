import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ControlloAccessiTest extends Impianto {

	private static Logica ufficio;

	@BeforeAll
	static void configura() throws Exception {
		ambiente("Ufficio", "ControlloAccessi", "sensor.presenza", "presenza-Movimento", "sensor.contatto", "contatto-Porta",
				"sensor.pulsante", "switch-Pulsante", "light.luce", "luce-Luce", "light.colore.temperatura", "250",
				"tempo.durataMovimento", "120", "tempo.spegnimentoCorto", "1500");
		ufficio = logica("Ufficio");
	}

	@Test
	void presenzaAccendeLaLuceEDurataPassaAlSensore() throws Exception {
		centrale("sensors/8/state", "{\"presence\": true}");
		ufficio.run();

		assertEquals(true, centrale("lights/1", "state", "on"));
		assertEquals(250L, centrale("lights/1", "state", "ct"));
		assertEquals(120L, centrale("sensors/8", "config", "duration"));
		assertTrue(log("logica").contains("Ufficio Dispositivo=lights Nome=Luce Id=1 Stato=true"));

		centrale("sensors/8/state", "{\"presence\": false}");
		ufficio.run();
		assertEquals(false, centrale("lights/1", "state", "on"));
	}

	@Test
	void pulsanteAccendeELaLuceSiSpegneDopoIlTempo() throws Exception {
		centrale("sensors/8/state", "{\"presence\": false}");
		ufficio.run();
		assertEquals(false, centrale("lights/1", "state", "on"));

		centrale("sensors/9/state", "{\"buttonevent\": 1002}");
		ufficio.run();
		assertEquals(true, centrale("lights/1", "state", "on"));
		ufficio.run();
		assertEquals(true, centrale("lights/1", "state", "on"));

		Thread.sleep(2000);
		ufficio.run();
		assertEquals(false, centrale("lights/1", "state", "on"));
	}

	@Test
	void statoManualePrevaleEFalseVieneAzzerato() throws Exception {
		centrale("sensors/8/state", "{\"presence\": false}");
		String manuale = "UPDATE zigbee_configurazioneDispositivo SET stato_manuale = ? WHERE id_dispositivo = '1'";

		sql(manuale, 1);
		ufficio.run();
		assertEquals(true, centrale("lights/1", "state", "on"));

		sql(manuale, 0);
		ufficio.run();
		assertEquals(false, centrale("lights/1", "state", "on"));
		assertNull(valore("SELECT stato_manuale FROM zigbee_configurazioneDispositivo WHERE id_dispositivo = '1'"));
	}
}
