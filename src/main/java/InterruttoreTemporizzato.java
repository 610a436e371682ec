/*
 * Runs a set of switches on two daily time bands, letting a manual override win until it matches
 * the band. Each call to eseguiLogica first runs refreshConf, which splits the stored band strings
 * into on and off times and asks the database whether each band is active. It then decides for
 * each reachable switch whether to turn it on, turn it off or clear its manual state. The mail
 * fields are shared across all switches, and each send stores its returned value back in
 * dataMailAlert.
 */
import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.internet.AddressException;

import org.json.simple.parser.ParseException;

/**
 *
 *  Un array di interruttori accesi o spenti in base a due fasce orarie e all'eventuale stato manuale.
 *  Quando lo stato manuale coincide con quello previsto dalla fascia oraria viene effettuato un reset dell'attivazione manuale.
 *
 */
public class InterruttoreTemporizzato extends Logica {
	
	/**
	 * Created in the constructor; not read anywhere in the code shown.
	 */
	private Config conf;
	
	//Variabile per l'invio di mail
	private String corpoMail;
	/**
	 * Subject and body are overwritten before every invioMail call; they only carry the text of
	 * the current message.
	 */
	private String oggettoMail;
	private String nomeAmbiente;
	private Commands com = new Commands();
	/**
	 * Passed to each invioMail call and replaced by its return value, so one value is shared by
	 * alert and info mails.
	 */
	private long dataMailAlert = 0;

	/**
	 * Set to 3600000 for alert mails about unreachable or missing switches, and 0 for state-change
	 * mails.
	 */
	private int intervalloNotificaAlert;
	private int intervalloNotificaOk;
	
	private ArrayList<Interruttore> listaInterruttore = new ArrayList<Interruttore>();
	
	/**
	 * Filled by refreshConf from strOraGenerale1/2; the off times also gate gestioneInterruttore,
	 * which never switches off while both are null.
	 */
	private String oraAccensione1;
	private String oraSpegnimento1;
	private String oraAccensione2;
	private String oraSpegnimento2;
	/**
	 * Expected as "on;off", for example "08:00;20:00", which refreshConf splits into
	 * oraAccensione1 "08:00" and oraSpegnimento1 "20:00".
	 */
	private String strOraGenerale1,strOraGenerale2;
	/**
	 * Compared with "si" to send change mails when Commands.mail_info is off; defaults to "no".
	 */
	private String notificaCambioStato;
	/**
	 * Single fields shared by all switches; each pass of the refreshConf loop overwrites them with
	 * the current switch's result.
	 */
	private boolean bOrario1;
	private boolean bOrario2;

	public String getNotificaCambioStato() {
		return notificaCambioStato;
	}

	public void setNotificaCambioStato(String strNotificaCambioStato) {
		this.notificaCambioStato = strNotificaCambioStato;
	}
	
	public String getStrOraGenerale1() {
		return strOraGenerale1;
	}

	public void setStrOraGenerale1(String strOraGenerale1) {
		this.strOraGenerale1 = strOraGenerale1;
	}

	public String getStrOraGenerale2() {
		return strOraGenerale2;
	}

	public void setStrOraGenerale2(String strOraGenerale2) {
		this.strOraGenerale2 = strOraGenerale2;
	}

	public boolean getbOrario1() {
		return bOrario1;
	}
	
	public void setbOrario1(boolean bOrario1) {
		this.bOrario1 = bOrario1;
		
	}
	
	public boolean getbOrario2() {
		return bOrario2;
	}
	
	public void setbOrario2(boolean bOrario2) {
		this.bOrario2 = bOrario2;
		
	}
	

	public ArrayList<Interruttore> getListaInterruttore() {
		return listaInterruttore;
	}
	
	/**
	 * Appends the switch instead of replacing the list; use resetArray to empty it first.
	 */
	public void setListaInterruttore(Interruttore interruttore) {
		this.listaInterruttore.add(interruttore);
	}
	
	public void resetArray() {
		this.listaInterruttore.clear();
	}
	
	public String getOraAccensione1() {
		return oraAccensione1;
	}	
	
	public void setOraAccensione1(String oraAccensione1) {
		this.oraAccensione1 = oraAccensione1;
	}


	public String getOraSpegnimento1() {
		return oraSpegnimento1;
	}


	public void setOraSpegnimento1(String oraSpegnimento1) {
		this.oraSpegnimento1 = oraSpegnimento1;
	}


	public String getOraAccensione2() {
		return oraAccensione2;
	}


	public void setOraAccensione2(String oraAccensione2) {
		this.oraAccensione2 = oraAccensione2;
	}


	public String getOraSpegnimento2() {
		return oraSpegnimento2;
	}


	public void setOraSpegnimento2(String oraSpegnimento2) {
		this.oraSpegnimento2 = oraSpegnimento2;
	}


	public InterruttoreTemporizzato(Ambiente ambiente) throws AddressException, MessagingException, 
	NoSuchProviderException, IOException, MalformedURLException, ParseException, SQLException, ClassNotFoundException, Exception {
	
		// The DeviceDiscover passed up comes from DeviceDiscover.getDeviceDiscover(), and
		// refreshConf later hands it on through getDd().
		super(ambiente, DeviceDiscover.getDeviceDiscover());
		conf = new Config();
		
		//Inizializzazione variabili mail
		this.nomeAmbiente = ambiente.getNome(); 
		this.intervalloNotificaAlert = 3600000;
		this.intervalloNotificaOk = 0;
		this.notificaCambioStato = "no";
	}
	
	
	@Override
	public void refreshConf() {
		
		// Any failure here, including a band string without ";" that makes orario1[1] go out of
		// bounds, is logged and leaves the previous times and flags unchanged.
		try {
			com.getDbValueDispAmbienteInterruttoreTempo(ambiente,getDd());
			String[] orario1 = null;
			String[] orario2 = null;
			// An empty or null band string is skipped, so the earlier on and off times are kept.
			if(this.strOraGenerale1 != null && !this.strOraGenerale1.equals("")) {
				orario1 = this.strOraGenerale1.split(";");
				setOraAccensione1(orario1[0]);
				setOraSpegnimento1(orario1[1]);
			}
			if(this.strOraGenerale2 != null && !this.strOraGenerale2.equals("")) {
				orario2 = this.strOraGenerale2.split(";");
				setOraAccensione2(orario2[0]);
				setOraSpegnimento2(orario2[1]);
			}
			long dataInizio = System.currentTimeMillis();			
			String strFasciaOrario1 = "";
			String strFasciaOrario2 = "";
			for (Interruttore interruttore : listaInterruttore) {
				// Boolean.parseBoolean gives true only for "true" in any case; "1", null or any
				// other text count as outside the band.
				strFasciaOrario1 = Commands.selectControlloFasciaOraria(ambiente,"1",interruttore);
				strFasciaOrario2 = Commands.selectControlloFasciaOraria(ambiente,"2",interruttore);
				this.setbOrario1(Boolean.parseBoolean(strFasciaOrario1));
				this.setbOrario2(Boolean.parseBoolean(strFasciaOrario2));
			}
			Commands.scriviLogDebug("A fare il refreshConf di InterruttoreTemporizzato ha impiegato: "+(System.currentTimeMillis() - dataInizio));
		} catch (Exception e) {
			e.printStackTrace();
			Commands.scriviLogError("Errore logica InterruttoreTemporizzato | " + e.getMessage() + " | Metodo refreshConf");
		}
		
	}
	

	@Override
	public void eseguiLogica() throws IOException, AddressException, MessagingException, NoSuchProviderException {
		long dataInizio = System.currentTimeMillis();
		// Refreshed before the loop so the decisions below use the current band flags.
		this.refreshConf();
		
		for (Interruttore interruttore : listaInterruttore) {
			if (interruttore.getReachable()) {
				// Inside a band: no manual state turns the switch on, a manual "true" agrees with
				// the band and is cleared, and any other manual value holds the switch off.
				if (this.getbOrario1() || this.getbOrario2()) {
					if(interruttore.getAccesoManualmente()==null) {
						try {
							// Each action has its own try, so a failure on one switch is logged
							// and the loop goes on to the next.
							gestioneInterruttore(1, interruttore);						
						}catch(Exception e) {
							Commands.scriviLogError("Errore logica InterruttoreTemporizzato | " + e.getMessage() + " | Metodo eseguiLogica");
						}
					}else if(interruttore.getAccesoManualmente().equals("true")){
						try {
							resetStatoManuale(interruttore);
						}catch(Exception e) {
							Commands.scriviLogError("Errore logica InterruttoreTemporizzato | " + e.getMessage() + " | Metodo resetStatoManuale");
						}		
					}else {
						try {
							gestioneInterruttore(0, interruttore);
						}catch(Exception e) {
							Commands.scriviLogError("Errore logica InterruttoreTemporizzato | " + e.getMessage() + " | Metodo eseguiLogica");
						}
					}
				} else {
					if(interruttore.getAccesoManualmente()==null) {
						try {
							gestioneInterruttore(0, interruttore);
						}catch(Exception e) {
							Commands.scriviLogError("Errore logica InterruttoreTemporizzato | " + e.getMessage() + " | Metodo eseguiLogica");
						}
					}else if(interruttore.getAccesoManualmente().equals("false")){
						try {
							resetStatoManuale(interruttore);
						}catch(Exception e) {
							Commands.scriviLogError("Errore logica InterruttoreTemporizzato | " + e.getMessage() + " | Metodo resetStatoManuale");
						}
					}else {
						try {
							gestioneInterruttore(1, interruttore);
						}catch(Exception e) {
							Commands.scriviLogError("Errore logica InterruttoreTemporizzato | " + e.getMessage() + " | Metodo eseguiLogica");
						}
					}
				}
			}else {
				// Unreachable switches are never commanded; they only produce an alert mail sent
				// with the one-hour alert interval.
				corpoMail = "Il dispositivo: " + interruttore.getName() + " non è raggiungibile.";
				oggettoMail = "ALERT - " + nomeAmbiente;
				dataMailAlert = com.invioMail(dataMailAlert, intervalloNotificaAlert, oggettoMail, corpoMail, Commands.mail_warning);
			}
		}
		
		Commands.scriviLogDebug("A eseguire la logica InterruttoreTemporizzato ha impiegato: "+(System.currentTimeMillis() - dataInizio));
	}
	
	public void gestioneInterruttore(int accendiInterruttore, Interruttore interruttore) throws AddressException, MessagingException, NoSuchProviderException, IOException, SQLException, ClassNotFoundException {
		// Agisce solo sull'interruttore deciso dal chiamante: gli altri seguono il proprio stato manuale
		if(presenzaInterruttore(interruttore)) {
			// Only 0 and 1 act; a negative value passes this check but matches neither branch
			// below, so nothing happens.
			if (accendiInterruttore <= 1) {
				// Turns on only when the switch is off, so repeated cycles in the same band send
				// no command and no mail.
				if(accendiInterruttore == 1 && !interruttore.getStato()) {
					interruttore.accendi();
					com.scriviLogLogica(ambiente.getNome()+" "+interruttore.getStringLog());
					
					// When Commands.mail_info is true the global setting sends the mail; otherwise
					// it goes out only if this environment has notificaCambioStato set to "si".
					if(Commands.mail_info) {
						corpoMail = "Ho acceso l'interruttore '"+interruttore.getName()+"'";
						oggettoMail = "INFO - " + nomeAmbiente;
						dataMailAlert = com.invioMail(dataMailAlert, intervalloNotificaOk, oggettoMail, corpoMail, Commands.mail_info);
					}else if(notificaCambioStato.equals("si")) {
						corpoMail = "Ho acceso l'interruttore '"+interruttore.getName()+"'";
						oggettoMail = "INFO - " + nomeAmbiente;
						dataMailAlert = com.invioMail(dataMailAlert, intervalloNotificaOk, oggettoMail, corpoMail, true);							
					}
				}
				// Switching off also needs at least one off time to be set.
				if(accendiInterruttore == 0 && interruttore.getStato() && (this.oraSpegnimento1 != null || this.oraSpegnimento2 != null)) {
					interruttore.spegni();
					com.scriviLogLogica(ambiente.getNome()+" "+interruttore.getStringLog());
					if(Commands.mail_info) {
						corpoMail = "Ho spento l'interruttore '"+interruttore.getName()+"'";
						oggettoMail = "INFO - " + nomeAmbiente;
						dataMailAlert = com.invioMail(dataMailAlert, intervalloNotificaOk, oggettoMail, corpoMail, Commands.mail_info);
					}else if(notificaCambioStato.equals("si")) {
						corpoMail = "Ho spento l'interruttore '"+interruttore.getName()+"'";
						oggettoMail = "INFO - " + nomeAmbiente;
						dataMailAlert = com.invioMail(dataMailAlert, intervalloNotificaOk, oggettoMail, corpoMail, true);
					}
				}
			}
		}else {
			corpoMail = "Non ho trovato un interruttore da monitorare, \nho finito il mio lavoro.";
			oggettoMail = "ALERT - " + nomeAmbiente;
			dataMailAlert = com.invioMail(dataMailAlert, intervalloNotificaAlert, oggettoMail, corpoMail, Commands.mail_warning);
		}
	}
	
	private void resetStatoManuale(Interruttore interruttore) throws SQLException, ClassNotFoundException {
		// Clears the manual state in the database for this device id and type, so a later cycle
		// can find it with no manual override.
		com.dbInsertUpdateZigbee("UPDATE zigbee_configurazioneDispositivo SET stato_manuale = NULL "
				+ "WHERE id_dispositivo = " + interruttore.getId() +" "
						+ "AND tipo_dispositivo = '" + interruttore.getDeviceType() + "'");
	}
	
	public boolean presenzaInterruttore(Interruttore interruttore) {
		// A switch counts as present only if it is non-null and its name is not empty.
		if(interruttore!=null && !interruttore.getName().equals("")) {
			return true;
		}
		return false;
	}


}
