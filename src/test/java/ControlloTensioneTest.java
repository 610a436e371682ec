/*
 * Checks that ControlloTensione reads an unreachable plug as a power cut: after the hub marks
 * lights/2 unreachable, a single run must send an ALARM mail and log the plug with
 * Reachable=false.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ControlloTensioneTest extends Impianto {

	@Test
	void presaIrraggiungibileVuolDireCorrenteSaltata() throws Exception {
		ambiente("Corrente", "ControlloTensione", "light.interruttore", "interruttore-Presa");
		Logica corrente = logica("Corrente");

		centrale("lights/2/state", "{\"reachable\": false}");
		corrente.run();

		assertTrue(mail().contains("ALARM - Corrente\nSalve, Azienda di prova\n\nNel tuo ufficio è saltata la corrente"));
		assertTrue(log("logica").contains("Corrente Dispositivo=lights Nome=Presa Id=2 Stato=false Reachable=false"));
	}
}
