/*
 * Watches the switches of one Ambiente and treats an unreachable switch as a power cut, mailing an
 * alarm. A null or unnamed list entry instead produces an alert that there is nothing to monitor.
 * eseguiLogica reloads device data through refreshConf first and then scans the list, passing each
 * stored mail date and its interval to Commands.invioMail and keeping the returned value. Both
 * phases log how long they took.
 */
import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.internet.AddressException;

import org.json.simple.parser.ParseException;

public class ControlloTensione extends Logica {
	
	/**
	 * Date for power-cut alarms, kept apart from dataMailAlert so the two kinds of mail are paced
	 * independently.
	 */
	private long dataMailTensione = 0;
	
	private long dataMailAlert = 0;
	
	private ArrayList<Interruttore> listaInterruttore = new ArrayList<Interruttore>();
	
	private Interruttore interruttore;
	
	/**
	 * With the constructor value of 3600000, this is one hour in milliseconds.
	 */
	private double intervalloNotificaTensione;
	
	private double intervalloNotificaAlert;
	
	private Config conf;
	
	private String corpoMail, oggettoMail;
	
	private String nomeAmbiente;
	
	private Commands com;
	
	public ArrayList<Interruttore> getListaInterruttore() {
		return listaInterruttore;
	}
	public void setListaInterruttore(Interruttore interruttore) {
		listaInterruttore.add(interruttore);
	}
	
	public void resetArray() {
		listaInterruttore.clear();
	}
	
	public double getIntervalloNotificaTensione() {
		return intervalloNotificaTensione;
	}
	public void setIntervalloNotificaTensione(double intervalloNotificaTensione) {
		this.intervalloNotificaTensione = intervalloNotificaTensione;
	}
	
	public double getIntervalloNotificaAlert() {
		return intervalloNotificaAlert;
	}
	public void setIntervalloNotificaAlert(double intervalloNotificaAlert) {
		this.intervalloNotificaAlert = intervalloNotificaAlert;
	}
	
	public ControlloTensione(Ambiente ambiente) throws AddressException, MessagingException, NoSuchProviderException, IOException, MalformedURLException, ParseException, SQLException, ClassNotFoundException, Exception {
		super(ambiente, DeviceDiscover.getDeviceDiscover());
		this.com = new Commands();
		this.conf = new Config();
		this.nomeAmbiente = ambiente.getNome();
		this.intervalloNotificaTensione = 3600000;
		this.intervalloNotificaAlert = 3600000;
	}
		
	@Override
	public void refreshConf() {
		try {
			long dataInizio;
			dataInizio = System.currentTimeMillis();
			com.getDbValueDispAmbienteControlloTensione(ambiente, getDd());
			Commands.scriviLogDebug("A fare il refreshConf di ControlloTensione ha impiegato: " + (System.currentTimeMillis()-dataInizio));
		} catch (Exception e) {
			// Failures are only logged, so the scan below still runs on the current list.
			Commands.scriviLogError("Errore logica ControlloTensione | " + e.getMessage() + " | Metodo refreshConf");
		}
	}
	
	@Override
	public void eseguiLogica() throws IOException, AddressException, MessagingException {
		long dataInizio = System.currentTimeMillis();
		refreshConf();		
		// An empty list sends nothing; reachable, named switches are passed over silently.
		for(Interruttore interruttore : listaInterruttore) {
				if(interruttore == null || interruttore.getName().equals("")) {
					this.corpoMail = "Non ho dispositivi da monitorare, " + "\n" + "ho finito il mio lavoro.";
					this.oggettoMail = "ALERT - " + nomeAmbiente;
					dataMailAlert = com.invioMail(dataMailAlert, intervalloNotificaAlert, oggettoMail, corpoMail, com.mail_warning);				
				}else if(!interruttore.getReachable()) {
					// interruttore non raggiungibile: si presume assenza di corrente
					this.corpoMail = "\n" + "Nel tuo ufficio è saltata la corrente, " + "\n" + "Vai a controllare al più presto.";
					this.oggettoMail = "ALARM - " + nomeAmbiente;
					dataMailTensione = com.invioMail(dataMailTensione, intervalloNotificaTensione, oggettoMail, corpoMail, com.mail_warning);	
					// This log line is written on every pass that finds the switch unreachable,
					// whatever invioMail returns.
					com.scriviLogLogica(ambiente.getNome() + " " + interruttore.getStringLog());		
			}
		}
		// The elapsed time includes refreshConf, since dataInizio is taken before it.
		Commands.scriviLogDebug("A eseguire la logica ControlloTensione ha impiegato: " + (System.currentTimeMillis()-dataInizio));
	}
}
