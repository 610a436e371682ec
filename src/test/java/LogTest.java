/*
 * Checks the four log writers of Commands: each writes to its own file as a "date time message"
 * line, and the info and error writers drop a message equal to the one just before it.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LogTest extends Impianto {

	@Test
	void ogniLogHaIlSuoFile() throws Exception {
		Commands.scriviLogDisp("riga disp");
		Commands.scriviLogLogica("riga logica");
		Commands.scriviLogInfo("riga info");
		Commands.scriviLogError("riga error");

		for (String nome : new String[] { "disp", "logica", "info", "error" }) {
			String log = log(nome);
			assertTrue(log.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d riga " + nome + "\\R"), nome + ": " + log);
		}
	}

	@Test
	void infoEdErrorScartanoIlMessaggioUgualeAlPrecedente() throws Exception {
		for (String messaggio : new String[] { "uno", "uno", "due", "uno" }) {
			Commands.scriviLogInfo(messaggio);
			Commands.scriviLogError(messaggio);
		}

		for (String nome : new String[] { "info", "error" }) {
			// The regex keeps only the message field of each line; "uno uno due uno" leaves "uno
			// due uno", because only the repeat right after the same message is dropped.
			assertEquals("uno due uno", log(nome).replaceAll("\\S+ \\S+ (\\S+)\\R", "$1 ").trim(), nome);
		}
	}
}
