/*
 * Runs the server-room logic for one environment. Each eseguiLogica pass first refreshes device
 * values, the current hour and battery alerts. Then, for every temperature sensor, it weighs the
 * reading against the tempMin–tempMax band and the contact sensors to switch the switch and lights
 * and to pick the light colour, and it sounds the sirens at tempAlta. Device lists are filled by
 * the appending setters and emptied by resetArray. Every mail goes through Commands.invioMail with
 * one of six per-kind timestamp fields, each read before the call and replaced by its result.
 */
import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.internet.AddressException;

import org.json.simple.parser.ParseException;

public class SalaServer extends Logica
{
	//Date per l'invio delle mail periodiche
	private long dataMailOk=0;
	/**
	 * Each SalaServer instance keeps its own timestamps: a mail from one environment does not
	 * count for the same kind of mail from the others.
	 */
	private long dataMailAlert=0;
	/**
	 * Every ALERT mail of this environment (missing sensor, unreachable switch, light or siren,
	 * open door in working hours) reads and replaces dataMailAlert, so those causes share one
	 * stored value.
	 */
	private long dataMailAlarm=0;
	private long dataMailEnd=0;
	/**
	 * Battery1 serves every temperature sensor and Battery2 every contact sensor, so low batteries
	 * on two sensors of one kind pass through the same stored value.
	 */
	private long dataMailBattery1=0;
	private long dataMailBattery2=0;
		
	//Setto il vettore degli array per salvarmi i valori delle variabili
	private ArrayList<Luce> listaLuce = new ArrayList<Luce>();
	/**
	 * These lists are filled only through the setters below and cleared by resetArray;
	 * eseguiLogica and the helpers iterate them directly.
	 */
	private ArrayList<Interruttore> listaInterruttore = new ArrayList<Interruttore>();
	private ArrayList<SensoreTemperatura> listaSensoreTemperatura = new ArrayList<SensoreTemperatura>();
	private ArrayList<SensoreContatto> listaSensoreContatto = new ArrayList<SensoreContatto>();
	private ArrayList<Sirena> listaSirena = new ArrayList<Sirena>();
	
	//Define configuration
	private double tempMax;
	/**
	 * Readings strictly above tempMax or strictly below tempMin leave the band, and both bounds
	 * count as inside it; tempAlta is checked on its own with >=.
	 */
	private double tempMin;
	private double tempAlta;
	
	/**
	 * Colour values handed to gestioneLuce: coloreRosso when the switch ends up on, coloreBlu when
	 * it is off or when no switch entry is named.
	 */
	private int coloreRosso;
	private int coloreBlu;
	
	//Intervallo di invio notifiche
	private int intervalloNotificaOk;
	/**
	 * Intervals are in milliseconds as passed to invioMail. Only Ok, Alert, Alarm and End have
	 * setters; the two battery intervals keep their constructor values.
	 */
	private int intervalloNotificaAlert;
	private int intervalloNotificaAlarm;
	private int intervalloNotificaEnd;
	private int intervalloNotificaBattery1;
	private int intervalloNotificaBattery2;
	
	//Orario lavoro
	private int orarioInizioLavoro;
	/**
	 * Compared inclusively at both ends with orarioAttuale, so with 8 and 12 the hours 8, 9, 10,
	 * 11 and 12 count as working time.
	 */
	private int orarioFineLavoro;
	
	/**
	 * Shared scratch fields: every notification overwrites both just before its invioMail call.
	 */
	private String corpoMail;
	private String oggettoMail;
	private String corpoLog;
	/**
	 * Both are set at the start of each eseguiLogica by refreshConf. The open-door branch tests
	 * orarioAttuale, while tempMax and tempMin use the negated controlloRangeLavoro.
	 */
	private int orarioAttuale;
	private boolean controlloRangeLavoro;
	private String nomeAmbiente;
	
	private Commands com = new Commands();
	private Config conf = new Config();
	
	public double getTempMax()
	{
		return tempMax;
	}

	public void setTempMax(double tempMax)
	{
		this.tempMax = tempMax;
	}

	public double getTempMin()
	{
		return tempMin;
	}

	public void setTempMin(double tempMin)
	{
		this.tempMin = tempMin;
	}

	public double getTempAlta()
	{
		return tempAlta;
	}

	public void setTempAlta(double tempAlta)
	{
		this.tempAlta = tempAlta;
	}
	
	public int getOrarioInizioLavoro()
	{
		return orarioInizioLavoro;
	}

	public void setOrarioInizioLavoro(int orarioInizioLavoro)
	{
		this.orarioInizioLavoro = orarioInizioLavoro;
	}

	public int getOrarioFineLavoro()
	{
		return orarioFineLavoro;
	}

	public void setOrarioFineLavoro(int orarioFineLavoro)
	{
		this.orarioFineLavoro = orarioFineLavoro;
	}

	/**
	 * Returns the list itself, so changes made through the result affect this logic's next pass.
	 */
	public ArrayList<Luce> getListaLuce()
	{
		return listaLuce;
	}

	/**
	 * Appends rather than replaces; adding the same light twice makes every pass handle it twice.
	 */
	public void setListaLuce(Luce luce)
	{
		this.listaLuce.add(luce);
	}

	public ArrayList<Interruttore> getListaInterruttore()
	{
		return listaInterruttore;
	}
	
	public void setListaInterruttore(Interruttore interruttore)
	{
		this.listaInterruttore.add(interruttore);
	}

	public ArrayList<SensoreTemperatura> getListaSensoreTemperatura()
	{
		return listaSensoreTemperatura;
	}

	public void setListaSensoreTemperatura(SensoreTemperatura sensoreTemperatura)
	{
		this.listaSensoreTemperatura.add(sensoreTemperatura);
	}

	public ArrayList<SensoreContatto> getListaSensoreContatto()
	{
		return listaSensoreContatto;
	}

	public void setListaSensoreContatto(SensoreContatto sensoreContatto)
	{
		this.listaSensoreContatto.add(sensoreContatto);
	}
	
	public ArrayList<Sirena> getListaSirena()
	{
		return listaSirena;
	}

	public void setListaSirena(Sirena sirena)
	{
		this.listaSirena.add(sirena);
	}
	
	/**
	 * Empties all five device lists at once, so the setters can refill them from scratch.
	 */
	public void resetArray()
	{
		this.listaLuce.clear();
		this.listaInterruttore.clear();
		this.listaSensoreTemperatura.clear();
		this.listaSensoreContatto.clear();
		this.listaSirena.clear();
	}

	public int getColoreRosso()
	{
		return coloreRosso;
	}

	public void setColoreRosso(int coloreRosso)
	{
		this.coloreRosso = coloreRosso;
	}

	public int getColoreBlu()
	{
		return coloreBlu;
	}

	public void setColoreBlu(int coloreBlu)
	{
		this.coloreBlu = coloreBlu;
	}

	public int getIntervalloNotificaOk()
	{
		return intervalloNotificaOk;
	}

	public void setIntervalloNotificaOk(int intervalloNotificaOk)
	{
		this.intervalloNotificaOk = intervalloNotificaOk;
	}

	public int getIntervalloNotificaAlert()
	{
		return intervalloNotificaAlert;
	}

	public void setIntervalloNotificaAlert(int intervalloNotificaAlert)
	{
		this.intervalloNotificaAlert = intervalloNotificaAlert;
	}

	public int getIntervalloNotificaAlarm()
	{
		return intervalloNotificaAlarm;
	}

	public void setIntervalloNotificaAlarm(int intervalloNotificaAlarm)
	{
		this.intervalloNotificaAlarm = intervalloNotificaAlarm;
	}

	public int getIntervalloNotificaEnd()
	{
		return intervalloNotificaEnd;
	}

	public void setIntervalloNotificaEnd(int intervalloNotificaEnd)
	{
		this.intervalloNotificaEnd = intervalloNotificaEnd;
	}

	/**
	 * The environment name is cached for mail subjects and log lines; thresholds, colours,
	 * intervals and hours get fixed defaults here.
	 */
	public SalaServer(Ambiente ambiente) throws IOException, MalformedURLException, ParseException, AddressException, MessagingException, SQLException, ClassNotFoundException, Exception
	{
		super(ambiente, DeviceDiscover.getDeviceDiscover());
		
		this.nomeAmbiente = ambiente.getNome();
		
		this.tempMax = 28;
		this.tempMin = 24;
		this.tempAlta = 30;
		this.coloreRosso = 400;
		this.coloreBlu = 30000;
		
		// 60 * 60 * 1000 = 3,600,000 ms, one hour for the four alert kinds; 12 * 60 * 60 * 1000 =
		// 43,200,000 ms, twelve hours for the battery mails.
		this.intervalloNotificaOk = 60 * 60 * 1000;
		this.intervalloNotificaAlert = 60 * 60 * 1000;
		this.intervalloNotificaAlarm = 60 * 60 * 1000;
		this.intervalloNotificaEnd = 60 * 60 * 1000;
		this.intervalloNotificaBattery1 = 12 * 60 * 60 * 1000;
		this.intervalloNotificaBattery2 = 12 * 60 * 60 * 1000;
		
		this.orarioInizioLavoro = 8;
		this.orarioFineLavoro = 12;
	}
	
	@Override
	public void refreshConf()
	{
		// Any failure, including in the device query or a battery mail, is logged and swallowed,
		// so eseguiLogica goes on with whatever values the fields still hold.
		try
		{
			long dataInizio = System.currentTimeMillis();
			
			// Runs first, so the hour and battery checks below work on the values just read.
			this.com.getDbValueDispAmbienteSalaServer(ambiente, this.getDd());
			this.orarioAttuale = this.conf.getOrarioAttuale();
			this.controlloRangeLavoro = this.getDd().checkOrarioLavoro(orarioInizioLavoro, orarioFineLavoro);
			
			//Controllo le batterie dei sensori
			for(SensoreTemperatura sensoreTemperatura : listaSensoreTemperatura)
			{
				// Every sensor is checked on every pass; invioMail is called each time a battery
				// is low, with the shared timestamp.
				controlloBatteriaSensTemp(sensoreTemperatura);
			}
			for(SensoreContatto sensoreContatto : listaSensoreContatto)
			{
				controlloBatteriaContatto(sensoreContatto);
			}
			
			com.scriviLogDebug("A fare il refreshConf della SalaServer ha impiegato: " +  (System.currentTimeMillis() - dataInizio));
		}
		catch(Exception e)
		{
			com.scriviLogError("Errore logica SalaServer | " + e.getMessage() + " | Metodo refreshConf");
		}
	}
	
	@Override
	public void eseguiLogica() throws IOException, AddressException, MessagingException, NoSuchProviderException
	{
		long dataInizio = System.currentTimeMillis();
		
		this.refreshConf();
		         	
       	//Ciclo con for each sui sensori temperatura, sensori contatti, luci e interruttori
      	for(SensoreTemperatura sensoreTemperatura : listaSensoreTemperatura) 
       	{
       		// A null entry makes the pass send the no-sensor ALERT instead of acting; other
       		// sensors in the list are still handled.
       		if(sensoreTemperatura != null)
       		{
       			// Temperature actions run only inside this loop. With no contact sensors the
       			// switch and lights are never driven and only the tempAlta check below runs. With
       			// several contacts the same reading is acted on once per contact.
       			for(SensoreContatto sensoreContatto : listaSensoreContatto)
       			{
       				//Controllo contatto
       				if(controlloContatto(sensoreContatto))
        			{
       				
       					// The three checks are separate but exclusive for one reading. With 24 and
       					// 28, a reading of 28.5 goes to tempMax, 23.9 goes to tempMin, and 28.0
       					// goes to tempCompresa.
       					if(sensoreTemperatura.getTemperatura() > tempMax) 
       					{	
       						try
       						{
       							//La temperatura è oltre il max del range
       							tempMax(sensoreTemperatura);
             				}
       						catch(Exception e)
       						{
       							com.scriviLogError("Errore logica SalaServer TempMax | " + e.getMessage() + " | Metodo eseguilogica");
       						}
       					}
       					if(sensoreTemperatura.getTemperatura() < tempMin)
       					{
       						
       						try
       						{
       							//La temperatura è sotto il min del range
       							tempMin(sensoreTemperatura);
              				}
           					catch(Exception e)
           					{
           						com.scriviLogError("Errore logica SalaServer TempMin | " + e.getMessage() + " | Metodo eseguilogica");
           					}
       					}
       					if(sensoreTemperatura.getTemperatura() >= tempMin && sensoreTemperatura.getTemperatura() <= tempMax)
       					{
       						
       						try
       						{
       							//La temperatura è compresa nel range, tempMin - tempMax
       							tempCompresa(sensoreTemperatura);
            				}
       						catch(Exception e)
       						{
       							com.scriviLogError("Errore logica SalaServer TempMin | " + e.getMessage() + " | Metodo eseguilogica");
       						}
       					}
        			}
        			else
        			{
        					
        				// Reached when controlloContatto is false. Mode 0 turns a named, reachable
        				// switch off, and accendiLuce false then turns its lights off, whatever
        				// the temperature.
        				try
        				{
        					//Se qualcuno apre la porta o la finestra, spengo l'interruttore o le luci, dipende cosa ho
        					//Invio una richesta di spegnimento
        					gestioneInterruttore(0, false, sensoreTemperatura);
        				}
            			catch(Exception e)
            			{
            				com.scriviLogError("Errore logica SalaServer gestioneInterruttore | " + e.getMessage() + " | Metodo eseguilogica");
            			}
       						
        				//Dentro l'orario lavorativo
       					if(orarioAttuale >= orarioInizioLavoro && orarioAttuale <= orarioFineLavoro)
       					{
      						// Inside working hours the ALERT needs the reading at or above
      						// tempMax, so 28.0 alerts here although it counts as inside the band
      						// when the door is closed.
      						if(sensoreTemperatura.getTemperatura() >= tempMax)
        					{
        						notificaLogica(true);
      						}
      					}
       					// The empty branch leaves only the else, so END is sent at any temperature
       					// in every hour outside the inclusive range.
       					if(orarioAttuale >= orarioInizioLavoro && orarioAttuale <= orarioFineLavoro) {}
        				else
        				{
        					//Fuori dagli orari di lavoro
        					notificaLogica(false);
        				}
        			}
       			}
    			// Checked once per sensor whether or not the door is open. At 30 or above, the
    			// ALARM mail and sirens come on top of the tempMax handling above.
    			if(sensoreTemperatura.getTemperatura() >= tempAlta)
    			{
    				//La SalaServer ha raggiunto la tempAlta
    				tempAlta();
    			}
       		}
       		else
       		{
       			// The ALERT is sent through the shared interval, so one null entry does not
       			// produce a mail on every pass.
       			corpoMail = "Non ho sensori di temperatura da monitorare, \nho finito il mio lavoro.";
    			oggettoMail = "ALERT - " + nomeAmbiente;
    			dataMailAlert = com.invioMail(dataMailAlert, intervalloNotificaAlert, oggettoMail, corpoMail, com.mail_warning);			
       		}
       	}
      	
      	com.scriviLogDebug("A eseguire la logica SalaServer ha impiegato: " +  (System.currentTimeMillis() - dataInizio));
	}
	
	/**
	 * Errors are logged here. tempMin and tempCompresa let theirs reach the try in eseguiLogica
	 * instead.
	 */
	public void tempMax(SensoreTemperatura sensoreTemperatura) throws IOException, MessagingException, AddressException, NoSuchProviderException, SQLException, ClassNotFoundException
	{	
		try
		{
			//Accendo l'interruttore o le luci con lo specifico colore
			gestioneInterruttore(1, true, sensoreTemperatura);
			// The negation means the OK mail goes out only when the working-hours check returns
			// false.
			notificaControlloLavoro(!controlloRangeLavoro);
		}
		catch(Exception e)
		{
			com.scriviLogError("Errore logica SalaServer | " + e.getMessage() + " | Metodo tempMax");
		}
	}
	
	public void tempMin(SensoreTemperatura sensoreTemperatura) throws IOException, MessagingException, AddressException, NoSuchProviderException, SQLException, ClassNotFoundException
	{		
		//Spengo l'interruttore o le luci
		gestioneInterruttore(0, true, sensoreTemperatura);
		notificaControlloLavoro(!controlloRangeLavoro);
	}
	
	public void tempCompresa(SensoreTemperatura sensoreTemperatura) throws IOException, MessagingException, AddressException, NoSuchProviderException, SQLException, ClassNotFoundException
	{		
		//Gestisco l'interruttore o le luci in base al suo stato
		gestioneInterruttore(2, true, sensoreTemperatura);
	}
	
	/**
	 * The ALARM mail is attempted before any siren. A reachable siren that is off is switched on.
	 * An unreachable one only logs and sends an ALERT when getChanged is true.
	 */
	public void tempAlta() throws IOException, MessagingException
	{
		corpoMail = "Ho raggiunto i " + tempAlta + " gradi ATTENZIONE.";
		oggettoMail = "ALARM - " + nomeAmbiente;
		dataMailAlarm = com.invioMail(dataMailAlarm, intervalloNotificaAlarm, oggettoMail, corpoMail, com.mail_warning);
		
		for(Sirena sirena : listaSirena)
		{
			//Accendo la sirena
			if(sirena.getReachable())
			{
				if(!sirena.getStato())
				{
					sirena.accendiSirena();
					com.scriviLogLogica(ambiente.getNome() + " " + sirena.getStringLog());
				}
			}
			else
			{
				if(sirena.getChanged())
				{
					com.scriviLogLogica("Ho provato ad accendere la sirena ma non è online: " + sirena.getName());
					corpoMail = "Ho provato a impostare la sirena ma non è online";
					oggettoMail = "ALERT - " + nomeAmbiente;
					dataMailAlert = com.invioMail(dataMailAlert, intervalloNotificaAlert, oggettoMail, corpoMail, com.mail_warning);
				}
			}
		}
	}

	/**
	 * For each switch entry the mode is applied, and then the colour follows the switch state read
	 * after that attempt: on gives coloreRosso, off gives coloreBlu. gestioneLuce walks every
	 * light, so with two switches the lights are set twice and the last entry decides the colour.
	 * An empty switch list leaves the lights untouched.
	 */
	public void gestioneInterruttore(int accendiInterruttore, boolean accendiLuce, SensoreTemperatura sensoreTemperatura) throws AddressException, MessagingException, NoSuchProviderException, IOException, SQLException, ClassNotFoundException
	{		
		try
		{
			for(Interruttore interruttore : listaInterruttore)
			{
				if(presenzaInterruttore(interruttore))
				{
					if(interruttore.getReachable())
					{
						//accendiInterruttore == 0 -> Spengo l'interruttore
						//accendiInterruttore == 1 -> Accendo l'interruttore perché ho raggiunto un massimo della temperatura (TempMax)
						//accendiInterruttore == 2 -> Gestisco l'interruttore perché la temperatura è compresa tra il range (TempMin - TempMax)
						
			        	if(accendiInterruttore <= 1) //accendiInterruttore == 0 oppure 1
			        	{
			        		if(accendiInterruttore == 1) //accendiInterruttore == 1
			        		{
			        			if(!interruttore.getStato())
				    			{
			        				interruttore.accendi();
			        				com.scriviLogLogica(ambiente.getNome() + " " + interruttore.getStringLog());
				    			}
			        		}
			        		if(accendiInterruttore == 0) //accendiInterruttore == 0
			        		{
			        			if(interruttore.getStato())
				    			{
			        				interruttore.spegni();
			        				com.scriviLogLogica(ambiente.getNome() + " " + interruttore.getStringLog());
				    			}
			        		}
			        		
			        		// The state is read after the accendi or spegni attempt, so the colour
			        		// follows the switch as it now reports itself.
			        		if(interruttore.getStato())
			        		{	
			        			//Se l'interruttore deve rimanere acceso, controllo lo stato delle luci
			        			gestioneLuce(accendiLuce, coloreRosso);
			        		}
			        		else
			        		{
			        			//L'interruttore è spento, gestisco le luci con il colore blu
			        			gestioneLuce(accendiLuce, coloreBlu);
			        		}
			        	}
			        	else    //accendiInterruttore == 2
			        	{	
			        		// Mode 2 never changes the switch; only the colour is chosen from its
			        		// current state.
			        		if(interruttore.getStato()) 
			        		{
			        			//Se l'interruttore è acceso, controllo lo stato delle luci
			        			gestioneLuce(accendiLuce, coloreRosso);
			        		}
			        		else
			        		{	
			        			//Gestisco le luci perché la temperatura è compresa tra il range (TempMin - TempMax) ne accendo ne spengo l'interruttore
			        			gestioneLuce(accendiLuce, coloreBlu);
			        		}
			        	}
					}
					else
					{
						// The log and ALERT mail are sent only when getChanged is true, not on
						// every pass the switch stays offline.
						if(interruttore.getChanged())
						{
							com.scriviLogLogica("Ho provato ad accendere l'interruttore ma non è online: " + interruttore.getName());
							oggettoMail = "ALERT - " + nomeAmbiente;
							corpoMail = "Ho provato ad accendere l'interruttore ma non è online: " + interruttore.getName();
							dataMailAlert = com.invioMail(dataMailAlert, intervalloNotificaAlert, oggettoMail, corpoMail, com.mail_warning);
						}
					}
				}
				else
				{
					// A null or unnamed switch entry makes the lights follow the temperature
					// alone: at or above tempMax they get coloreRosso, otherwise coloreBlu.
					// accendiLuce is not used here, so the lights are asked on even from the
					// open-door path.
					if(sensoreTemperatura.getTemperatura() >= tempMax)
	        		{
	        			//Controllo lo stato delle luci
						gestioneLuce(true, coloreRosso);
	        		}
					else
					{	
	        			//Controllo lo stato delle luci
						gestioneLuce(true, coloreBlu);
					}
				}
			}
		}
		catch(Exception e)
		{
			// Failures in any switch or light stop the remaining entries for this call; they are
			// only logged.
			com.scriviLogError("Errore logica SalaServer | " + e.getMessage() + " | Metodo gestioneInterruttore");
		}
	}
	
	public void gestioneLuce(boolean accendiLuce, int coloreLuce) throws AddressException, MessagingException, NoSuchProviderException, IOException, SQLException, ClassNotFoundException
	{	
		// A light is switched on if it was off. Its colour is then changed only when it is on, the
		// target is non-zero and the colour differs.
		for(Luce luce : listaLuce)
		{
			if(presenzaLuce(luce))
			{
				if(luce.getReachable())
				{
					if(accendiLuce) //Controllo sull'accensione o non accensione della luce
					{
						//Accendo la luce e cambio il colore
						if(!luce.getStato())
			        	{
							luce.accendi();
							com.scriviLogLogica(ambiente.getNome() + " " + luce.getStringLog());
			        	}
				    	// A colour of 0 skips the change. A real change resets dataMailOk to 0, so
				    	// the next OK mail call starts from a zero timestamp.
				    	if(luce.getStato() && coloreLuce != 0 && luce.getColor() != coloreLuce)
		        		{
				    		luce.cambiaColore(coloreLuce);
				    		dataMailOk = 0;
				    		com.scriviLogLogica(ambiente.getNome() + " " + luce.getStringLog());
		        		}
					}
					else
					{
						//Spengo la luce
						if(luce.getStato())
			        	{
							luce.spegni();
							com.scriviLogLogica(ambiente.getNome() + " " + luce.getStringLog());
			        	}
					}
				}
				else
				{
					// An unreachable light sends its log and ALERT only when getChanged is true,
					// whether the call was turning it on or off.
					if(luce.getChanged())
					{
						com.scriviLogLogica("Ho provato ad accendere la luce ma non è online: " + luce.getName());
						corpoMail = "Ho provato a spegnere la luce ma non è online: " + luce.getName();
						oggettoMail = "ALERT - " + nomeAmbiente;
						dataMailAlert = com.invioMail(dataMailAlert, intervalloNotificaAlert, oggettoMail, corpoMail, com.mail_warning);
					}
				}
			}
		}
	}
	
	public boolean presenzaInterruttore(Interruttore interruttore)
	{
		// An empty name counts as no device, the same as null.
		if(interruttore != null && !interruttore.getName().equals(""))
		{
			return true;
		}
        return false;
	}
	
	public boolean presenzaLuce(Luce luce)
	{
		if(luce != null && !luce.getName().equals(""))
		{
			return true;
		}
        return false;
	}
	
	public boolean controlloContatto(SensoreContatto sensoreContatto)
	{
		// Returns false only for a present contact whose getContatto is true. A null or absent
		// contact returns true and lets the temperature logic run.
		boolean contattoPresente = presenzaContatto(sensoreContatto);
		if(contattoPresente && sensoreContatto.getContatto())
		{
			return false;
		}
		return true;
	}
	
	public boolean presenzaContatto(SensoreContatto sensoreContatto)
	{
		// A contact is present if it is non-null and either named or unreachable. So an unnamed
		// unreachable sensor still counts, while an unnamed reachable one does not.
		if(sensoreContatto != null && (!sensoreContatto.getName().equals("") || !sensoreContatto.getReachable()))
		{
			return true;
		}
		return false;
	}
	
	public void controlloBatteriaSensTemp(SensoreTemperatura sensoreTemperatura) throws AddressException, MessagingException, NoSuchProviderException, IOException, ClassNotFoundException
	{
		// The threshold is inclusive: a battery at 10% triggers the mail, one at 11% does not. The
		// position text comes from selectPosizioneDisp, looked up by device name.
		if(sensoreTemperatura.getBattery() <= 10)
		{
			String posizioneDisp = com.selectPosizioneDisp(sensoreTemperatura.getName());
			corpoMail = "La batteria del dispositivo: " + sensoreTemperatura.getName() + " è scarica (" + sensoreTemperatura.getBattery() + "%)\n" 
					+ "Il dispostivo si trova: " + posizioneDisp;
			oggettoMail = "BATTERY - " + nomeAmbiente;
			dataMailBattery1 = com.invioMail(dataMailBattery1, intervalloNotificaBattery1, oggettoMail, corpoMail, com.mail_warning);
		}
	}
	
	public void controlloBatteriaContatto(SensoreContatto sensoreContatto) throws AddressException, MessagingException, NoSuchProviderException, IOException, ClassNotFoundException
	{
		if(sensoreContatto.getBattery() <= 10)
		{
			String posizioneDisp = com.selectPosizioneDisp(sensoreContatto.getName());
			corpoMail = "La batteria del dispositivo: " + sensoreContatto.getName() + " è scarica (" + sensoreContatto.getBattery() + "%)\n" 
					+ "Il dispostivo si trova: " + posizioneDisp;
			oggettoMail = "BATTERY - " + nomeAmbiente;
			dataMailBattery2 = com.invioMail(dataMailBattery2, intervalloNotificaBattery2, oggettoMail, corpoMail, com.mail_warning);
		}
	}

	/**
	 * range is true outside working hours: the temperature left the tempMin - tempMax band and the
	 * switch and lights were set, so an OK mail reports it.
	 */
	public void notificaControlloLavoro(boolean range) throws IOException, MessagingException 
	{
		if(range)
		{
			// The only mail sent to mail_info; all the others here go to mail_warning.
			corpoMail = "La temperatura è uscita dal range " + tempMin + " - " + tempMax + " gradi fuori dall'orario di lavoro, ho impostato l'interruttore e le luci.";
			oggettoMail = "OK - " + nomeAmbiente;
			dataMailOk = com.invioMail(dataMailOk, intervalloNotificaOk, oggettoMail, corpoMail, com.mail_info);
		}
	}
	
	/**
	 * true: the door is open with the temperature at or above tempMax (ALERT). false: the door was
	 * opened outside working hours and the switch was turned off (END).
	 */
	public void notificaLogica(boolean sceltaNotifica) throws MessagingException, IOException
	{
		if(sceltaNotifica)
		{
			corpoMail = "La porta è aperta e la temperatura ha raggiunto i " + tempMax + " gradi.";
			oggettoMail = "ALERT - " + nomeAmbiente;
			dataMailAlert = com.invioMail(dataMailAlert, intervalloNotificaAlert, oggettoMail, corpoMail, com.mail_warning);
		}
		else
		{
			corpoMail = "La porta è stata aperta fuori dall'orario di lavoro, ho spento l'interruttore.";
			// END keeps its own timestamp, so it does not share a value with the ALERT mails.
			oggettoMail = "END - " + nomeAmbiente;
			dataMailEnd = com.invioMail(dataMailEnd, intervalloNotificaEnd, oggettoMail, corpoMail, com.mail_warning);
		}
	}

}
