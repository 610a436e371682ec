import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class MainTest extends Impianto {

	@Test
	void senzaAmbientiTerminaConErrore_conAmbientiMandaStartEAvviaLeLogiche() throws Exception {
		Main.main(new String[0]);

		assertTrue(log("error").contains("Non hai inserito nessun ambiente nel tuo programma!"));
		assertTrue(mail().contains("ERROR - PROGRAMMA"));

		esegui(Commands.url, Files.readString(Path.of("../../stubs/configurazione_esempio.sql")));
		avviaMain();

		aspetta(() -> mail().contains("START - MONITORAGGIO AMBIENTI"));
		String mail = mail();
		for (String riga : new String[] { "Sala server - SalaServer", "Ufficio - ControlloAccessi",
				"Corrente ufficio - ControlloTensione", "Luci esterne - ControlloLuciEsterne",
				"Presa temporizzata - InterruttoreTemporizzato" }) {
			assertTrue(mail.contains(riga + " - ATTIVO"), riga);
		}
		// i thread delle logiche comandano i dispositivi e il main continua a leggerli
		aspetta(() -> log("logica").contains("Presa temporizzata Dispositivo=lights Nome=Presa Id=2 Stato=true"));
		aspetta(() -> log("disp").contains("Nome=Presa Id=2 Stato=true"));
	}

	/** Avvia il programma in un thread, come da riga di comando; si ferma con la JVM del test. */
	static Thread avviaMain() {
		Thread main = new Thread(() -> {
			try {
				Main.main(new String[0]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		main.setDaemon(true);
		main.start();
		return main;
	}
}
