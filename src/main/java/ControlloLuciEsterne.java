/*
 * Switches the outdoor lights of one Ambiente on or off from light-sensor readings. When a sensor
 * entry is missing or has no name, it falls back to a night-time window instead. It also mails
 * alerts for offline devices and for low sensor batteries. eseguiLogica first calls refreshConf,
 * which reloads device data through Commands, reads the current hour from Config and checks every
 * sensor battery. It then walks the sensor list and hands an on/off decision to gestioneLuce,
 * which only touches lights whose state differs. Each stored mail date is fed back into
 * Commands.invioMail with its interval, and the returned value is kept for the next run.
 */
import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.internet.AddressException;

import org.json.simple.parser.ParseException;

public class ControlloLuciEsterne extends Logica {

	/**
	 * Date returned by the last alert mail, shared by the sensor-offline and light-offline paths,
	 * so both feed the same stored value back to invioMail.
	 */
	private long dataMailAlert = 0;
	
	/**
	 * A single date for battery mails, shared by every sensor in the list.
	 */
	private long dataMailBattery = 0; 
	
	/**
	 * Scratch text that is overwritten right before each invioMail call; nothing is carried from
	 * one mail to the next.
	 */
	private String corpoMail, oggettoMail;
	
	/**
	 * Hour read from Config on each refreshConf and compared against the night window 20 to 23 and
	 * 0 to 6 in eseguiLogica.
	 */
	private int orarioAttuale;
	
	private String nomeAmbiente;
	
	private Commands com;
	
	private Config conf;
	
	/**
	 * Filled one element at a time by setListaLuce and emptied by resetArray; the setter appends,
	 * so adding the same light twice makes gestioneLuce visit it twice.
	 */
	private ArrayList<Luce> listaluce = new ArrayList<Luce>();
	
	private ArrayList<SensoreLuminosita> listaSensoreLuminosita = new ArrayList<SensoreLuminosita>();
		
	/**
	 * Readings at or below this value count as dark: with the default 50, a reading of 50 turns
	 * the lights on and 51 turns them off.
	 */
	private int livelloMinimoLux;
	
	private int intervalloNotificaAlert;
	
	private int intervalloNotificaBattery;
	
	public ArrayList<Luce> getListaLuce() {
		return listaluce;
	}
	public void setListaLuce(Luce luce) {
		listaluce.add(luce);
	}

	public ArrayList<SensoreLuminosita> getListaSensoreLuminosita() {
		return listaSensoreLuminosita;
	}
	public void setListaSensoreLuminosita(SensoreLuminosita sensoreLuminosita) {
		listaSensoreLuminosita.add(sensoreLuminosita);
	}
	
	public void resetArray() {
		listaluce.clear();
		listaSensoreLuminosita.clear();
	}
	
	public int getLivelloMinimoLux() {
		return livelloMinimoLux;
	}
	public void setLivelloMinimoLux(int livelloMinimoLux) {
		this.livelloMinimoLux = livelloMinimoLux;
	}
	
	public int getIntervalloNotificaAlert() {
		return intervalloNotificaAlert;
	}
	public void setIntervalloNotificaAlert(int intervalloNotificaAlert) {
		this.intervalloNotificaAlert = intervalloNotificaAlert;
	}
	
	public ControlloLuciEsterne(Ambiente ambiente) throws IOException, MalformedURLException, ParseException, AddressException, MessagingException, SQLException, ClassNotFoundException, Exception {
		super(ambiente, DeviceDiscover.getDeviceDiscover());
		this.com = new Commands();
		this.conf = new Config();
		this.nomeAmbiente = ambiente.getNome();
		this.livelloMinimoLux = 50;
		// Counted in milliseconds, the unit of System.currentTimeMillis used in this class,
		// 3600000 is one hour and 43200000 is twelve hours.
		this.intervalloNotificaAlert = 3600000;
		this.intervalloNotificaBattery = 43200000;
	}
	@Override
	public void refreshConf() {
		try {
		long dataInizio;
			dataInizio = System.currentTimeMillis();
			// Device data is reloaded before every run, so the lists and reachability used
			// afterwards reflect this call.
			com.getDbValueDispAmbienteControlloLuciEsterne(ambiente, getDd());
			orarioAttuale = conf.getOrarioAttuale();
	        // The battery check runs on every refresh; how often a mail actually goes out depends
	        // on the dataMailBattery value handed to invioMail.
	        for(SensoreLuminosita sensoreLuminosita : listaSensoreLuminosita) {
	        	controlloBatteria(sensoreLuminosita);       
	        }
			Commands.scriviLogDebug("A fare il refreshConf di ControlloLuciEsterne ha impiegato: " + (System.currentTimeMillis()-dataInizio));
		} catch (Exception e) {
			// Any failure is only logged, so eseguiLogica goes on with whatever the lists already
			// hold.
			Commands.scriviLogError("Errore logica ControlloLuciEsterne | " + e.getMessage() + " | Metodo refreshConf");
		}
	}
	@Override
	public void eseguiLogica() throws IOException, AddressException, MessagingException, NoSuchProviderException {
		refreshConf();		
		// Each sensor's verdict is applied to every light, so with several sensors a later one can
		// reverse an earlier one in the same pass. An empty list leaves the lights untouched,
		// because the time fallback only runs for entries that are null or unnamed.
		for(SensoreLuminosita sensoreLuminosita : listaSensoreLuminosita) {
        		if(presenzaSensoreLuminosita(sensoreLuminosita)) {
        			if(sensoreLuminosita.getReachable()) {
        				if(sensoreLuminosita.getLuminosita() <= livelloMinimoLux) {
        					try {
        						gestioneLuce(true);			
        					} catch (Exception e) {
        						Commands.scriviLogError("Errore logica InterruttoreTemporizzato | " + e.getMessage() + " | Metodo eseguiLogica");
        					}
        				}else {
        					try {
        						gestioneLuce(false);
        					} catch (Exception e) {
        						Commands.scriviLogError("Errore logica InterruttoreTemporizzato | " + e.getMessage() + " | Metodo eseguiLogica");
        					}
        				}
        			}else {        				
        				com.scriviLogLogica("Il sensore di luminosita non è online: " + sensoreLuminosita.getName());
        				this.corpoMail = "Il sensore di luminosita non è online: " + sensoreLuminosita.getName();
        				this.oggettoMail = "ALERT - " + nomeAmbiente;
        				// An unreachable sensor changes no light; only this alert path runs.
        				dataMailAlert = com.invioMail(dataMailAlert, intervalloNotificaAlert, oggettoMail, corpoMail, com.mail_warning);            				   				
            		}
        		}else {
        			// senza sensore le luci seguono la fascia oraria notturna
        			if((orarioAttuale>=20 & orarioAttuale<=23) | 
                            (orarioAttuale>=00 & orarioAttuale<=06)) {
                        try {
                            gestioneLuce(true);
                        } catch (Exception e) {
                            Commands.scriviLogError("Errore logica InterruttoreTemporizzato | " + e.getMessage() + " | Metodo eseguiLogica");
                        }
                    }else{
                        try {
                            gestioneLuce(false);
                        } catch (Exception e) {
                            Commands.scriviLogError("Errore logica InterruttoreTemporizzato | " + e.getMessage() + " | Metodo eseguiLogica");
                        }
                    }
        		}
        }
	}
	public void gestioneLuce(boolean accendiLuce) throws AddressException, MessagingException, NoSuchProviderException, IOException, SQLException, ClassNotFoundException {
		// A light is commanded only when its state differs from the wanted one, so repeated runs
		// send no command and write no log.
		for(Luce luce : listaluce) {
				if(presenzaLuce(luce)) {
					if(luce.getReachable()) {
						if(accendiLuce) {
							if(!luce.getStato()) {
								luce.accendi();
								com.scriviLogLogica(ambiente.getNome() + " " + luce.getStringLog());
							}
						}else {
							if(luce.getStato()) {
								luce.spegni();	
								com.scriviLogLogica(ambiente.getNome() + " " + luce.getStringLog());
							}
						}						
					}else {						
						// Mails only when getChanged reports a change, not on every pass over an
						// offline light.
						if(luce.getChanged()) {
							com.scriviLogLogica("Ho provato ad accendere la luce ma non è online: " + luce.getName());
							this.corpoMail = "Ho provato a spegnere la luce ma non è online: " + luce.getName();
							this.oggettoMail = "ALERT - " + nomeAmbiente;
							dataMailAlert = com.invioMail(dataMailAlert, intervalloNotificaAlert, oggettoMail, corpoMail, com.mail_warning);							
						}						
					}
				}			
		}
	}
	public boolean presenzaLuce(Luce luce) {
		// A null light or an empty name counts as absent, and gestioneLuce skips it;
		// presenzaSensoreLuminosita applies the same test to sensors.
		if(luce == null || luce.getName().equals("")) {
			return false;
		}else{
			return true;
		}
	}
	public boolean presenzaSensoreLuminosita(SensoreLuminosita sensoreLuminosita) {
		if(sensoreLuminosita == null || sensoreLuminosita.getName().equals("")) {
			return false;
		}else{
			return true;
		}
	}
	public void controlloBatteria(SensoreLuminosita sensoreLuminosita) throws AddressException, MessagingException, NoSuchProviderException, IOException, ClassNotFoundException {
		// The threshold is inclusive: a battery at 10% takes the mail path, while 11% does not.
		if(sensoreLuminosita.getBattery() <= 10) {		
			// The device position is looked up by name only when a mail is being prepared.
			String posizioneDisp = com.selectPosizioneDisp(sensoreLuminosita.getName());
			this.corpoMail = "La batteria del dispositivo: " + sensoreLuminosita.getName() + " è scarica (" + sensoreLuminosita.getBattery() + "%)" + "\n" + "Il dispostivo si trova: " + posizioneDisp;
			this.oggettoMail = "BATTERY - " + nomeAmbiente;				
			dataMailBattery = com.invioMail(dataMailBattery, intervalloNotificaBattery, oggettoMail, corpoMail, com.mail_warning);
		}
    }
}
