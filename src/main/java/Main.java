/*
 * Starts the monitoring program. It loads the device and general configuration through
 * DeviceDiscover and reads every configured environment, with its logic name, from the database.
 * It mails that list, then starts one LancioThread per logic type, each over the environments of
 * that type. The main thread then loops, refreshing devices and configuration until a refresh is
 * requested; at that point it interrupts the five workers, calls main again on a new thread and
 * returns. Any exception that escapes is printed and mailed with its full stack trace.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class Main
{
	/**
	 * Main principale della funzionalità del programma
	 *
	 * @param args
	 * @throws IOException
	 * @throws MalformedURLException
	 * @throws Exception 
	 */
    public static void main(String[] args) throws IOException, MalformedURLException, Exception
    {
    	try
    	{
    		long dataInizio = System.currentTimeMillis();
    		
    		// A new Commands is built on every main call, so a restart gets a fresh one; the loop
    		// below reads refresh_program through it after each configuration refresh.
    		Commands com = new Commands();
    		
    		//Carico la configurazione generale (centrale, mail) e i dispositivi
    		DeviceDiscover.getDeviceDiscover();
    		
			//Prendo gli ambienti configurati con la rispettiva logica
    		
    		boolean settato = true;
    		
    		// The inner join keeps only environments whose ext_id_logica matches a logic row, so
    		// an environment without a logic is neither mailed nor run.
    		String sqlCommandAmbiente = "SELECT zca.id, zca.nomeAmbiente, zcl.nomeLogica, zca.attivo "
					+ "FROM zigbee_configurazioneAmbiente zca "
					+ "INNER JOIN zigbee_configurazioneLogica zcl ON zcl.id = zca.ext_id_logica";
			ArrayList<Ambiente> listaAmbienti = com.dbSelectConfigurazioneAmbiente(sqlCommandAmbiente);
			String corpoMail = "";
    		String oggettoMail = "";
    		
    		// With no environments an error mail goes to the start recipients and no thread is
    		// started; control falls through to the timing log.
    		if(!listaAmbienti.isEmpty())
    		{
				ArrayList<Ambiente> listAmbienteSalaServer = new ArrayList<Ambiente>();;
				ArrayList<Ambiente> listAmbienteAccessi = new ArrayList<Ambiente>();;
				ArrayList<Ambiente> listAmbienteTensione = new ArrayList<Ambiente>();;
				ArrayList<Ambiente> listAmbienteControlloLuciEsterne = new ArrayList<Ambiente>();;
				ArrayList<Ambiente> listAmbienteInterruttoreTemporizzato = new ArrayList<Ambiente>();;
				
				oggettoMail = "START - MONITORAGGIO AMBIENTI";
				corpoMail = "\n\nDi seguito ti elenco gli ambienti che hai inserito nel tuo programma: \n\n"
						+ "Ambiente - Tipo Logica - Attivo \n\n";
				// Each environment goes into the list whose logic name it equals exactly. The five
				// names differ, so it joins at most one list. One with any other name still
				// appears in the mail but runs in no thread. Inactive environments are still
				// added; here the active flag only changes the mail text.
				for(Ambiente a : listaAmbienti)
				{
					if(a.getTipoLogica().equals("SalaServer"))
					{
						listAmbienteSalaServer.add(a);
					}
					if(a.getTipoLogica().equals("ControlloAccessi"))
					{
						listAmbienteAccessi.add(a);
					}
					if(a.getTipoLogica().equals("ControlloTensione"))
					{
						listAmbienteTensione.add(a);
					}
					if(a.getTipoLogica().equals("ControlloLuciEsterne"))
					{
						listAmbienteControlloLuciEsterne.add(a);
					}
					if(a.getTipoLogica().equals("InterruttoreTemporizzato"))
					{
						listAmbienteInterruttoreTemporizzato.add(a);
					}
					if(a.getAttivo())
					{
						corpoMail = corpoMail + a.getNome() + " - " + a.getTipoLogica() + " - ATTIVO\n\n";
					}
					else
					{	
						corpoMail = corpoMail + a.getNome() + " - " + a.getTipoLogica() + " - NON ATTIVO\n\n";
					}
				} 
				
				// The value returned by invioMail is not kept here, unlike the per-kind timestamps
				// the logic classes store between calls.
				com.invioMail(1000, 1000, oggettoMail, corpoMail, com.mail_start);
				
				// All five threads are created and started even when their list is empty, so the
				// restart path can interrupt each one without checks.
				Thread threadSalaServer = new Thread(new LancioThread(listAmbienteSalaServer));
				Thread threadControlloAccessi = new Thread(new LancioThread(listAmbienteAccessi));
				Thread threadControlloTensione = new Thread(new LancioThread(listAmbienteTensione));
				Thread threadControlloLuciEsterne = new Thread(new LancioThread(listAmbienteControlloLuciEsterne));
				Thread threadInterruttoreTemporizzato = new Thread(new LancioThread(listAmbienteInterruttoreTemporizzato));
				
				threadSalaServer.start();
				threadControlloAccessi.start();
				threadControlloTensione.start();
				threadControlloLuciEsterne.start();
				threadInterruttoreTemporizzato.start();
				
				/**
				 * Aggiorno periodicamente dispositivi e configurazione;
				 * se viene richiesto un refresh, interrompo i thread e riavvio il main
	    		 */
	    		while(settato && !com.refresh_program)
	    		{	        		
	    			//Aggiorno lo stato dei dispositivi
	    			DeviceDiscover.getDeviceDiscover().RefreshDevices();
	    			
	    			//Refresh conf, mi servirà per determinare se riavviare il programma
	    			DeviceDiscover.refreshConfigurazione();
	    			// The flag is cleared and changeRefreshValue called before the threads are
	    			// interrupted; main then starts again in a new thread, which reloads environments
	    			// from the database and starts new threads, and this call ends.
	    			if(com.refresh_program)
	    			{
	    				// Order matters: the flag is cleared before the new main starts, otherwise
	    				// the fresh loop would see it set and restart again at once.
	    				com.scriviLogInfo("Restart del main, refresh di tutti gli ambienti, logiche e dispositivi. (Method: main, Class: Main, Line: 104)");
	    				com.refresh_program = false;
	    				com.changeRefreshValue();
	    				threadSalaServer.interrupt();
	    				threadControlloAccessi.interrupt();
	    				threadControlloTensione.interrupt();
	    				threadControlloLuciEsterne.interrupt();
	    				threadInterruttoreTemporizzato.interrupt();
	    				new Thread(() -> {
	    					try {
	    						main(args);
	    					} catch (Exception e) {
	    						e.printStackTrace();
	    					}
	    				}).start();
	    				// Returning here skips the timing log at the end; the new main call writes
	    				// its own.
	    				return;
	    			}
	    			// The flag is rechecked after a 5 ms pause, on top of the time each refresh
	    			// takes.
	    			Thread.sleep(5);
	    		}
    		}
    		else
    		{
    			com.scriviLogError("Non hai inserito nessun ambiente nel tuo programma! Ho terminato il mio lavoro");
    			corpoMail = "Non hai inserito nessun ambiente nel tuo programma! Ho terminato il mio lavoro";
    			oggettoMail = "ERROR - PROGRAMMA";
    			com.invioMail(1000, 1000, oggettoMail, corpoMail, com.mail_start);
    		}
    		
    		// Elapsed milliseconds since dataInizio, logged at debug level.
    		com.scriviLogDebug("Ho terminato il main in: " +  (System.currentTimeMillis() - dataInizio));
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		
    		// The stack trace is written into a StringWriter so it can be appended to the mail
    		// body as text.
    		StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			
    		String corpoMail = "Attenzione il tuo programma si è interrotto per un errore. \n" + sw.toString();
			String oggettoMail = "ERROR - PROGRAMMA";
			long dataMailAlert = 0;
			// 15 * 60 * 1000 = 900000 ms, a 15-minute interval. com is declared inside the try and
			// is out of scope here, so the static Commands members are used. The timestamp starts
			// at 0 on every failure.
			int intervalloNotificaAlert = (15 * (60 * 1000)); 
			dataMailAlert = Commands.invioMail(dataMailAlert, intervalloNotificaAlert, oggettoMail, corpoMail, Commands.mail_error);
			
			System.out.println("Attenzione! Il tuo programma è in errore");
    	}
	} 
}
