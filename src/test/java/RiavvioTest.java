/*
 * Starts Main from the example configuration, then adds an environment and sets refresh_program
 * together with a new company name. The restart must send a new START mail with the new name and
 * the new environment, set refresh_program back to 0, log the restart, and let the first main
 * thread end.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class RiavvioTest extends Impianto {

	@Test
	void refreshProgramRicaricaImpostazioniERiparteDalDatabase() throws Exception {
		esegui(Commands.url, Files.readString(Path.of("../../stubs/configurazione_esempio.sql")));
		Thread main = MainTest.avviaMain();
		aspetta(() -> mail().contains("START - MONITORAGGIO AMBIENTI"));

		ambiente("Magazzino", "ControlloTensione", "light.interruttore", "interruttore-Presa");
		sql("UPDATE zigbee_configurazioneGenerale SET nome_azienda = ?, refresh_program = 1", "Nuova azienda");

		// A mail greeting the new company name shows that the settings were reloaded.
		aspetta(() -> mail().contains("Salve, Nuova azienda"));
		assertTrue(mail().contains("Magazzino - ControlloTensione - ATTIVO"));
		assertEquals("0", valore("SELECT refresh_program FROM zigbee_configurazioneGenerale"));
		assertTrue(log("info").contains("Restart del main, refresh di tutti gli ambienti, logiche e dispositivi."));
		// il main riparte in un nuovo thread e la chiamata di prima termina, senza annidarsi
		aspetta(() -> !main.isAlive());
	}
}
