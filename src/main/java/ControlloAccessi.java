/*
 * Drives the lights of one environment from motion sensors, door contacts and wall buttons, and
 * sends mail alerts for unreachable devices and low batteries. eseguiLogica is the entry point of
 * each cycle. It first calls refreshConf, which reloads device values through Commands, syncs
 * motion durations, checks batteries and reads each light's manual flag. It then picks one branch
 * from which device kinds are present, combining gestioneMovimento, gestionePulsante and
 * gestioneContatto, and every decision ends in gestioneLuce, which sets each light's state and
 * colour temperature. State that lasts between cycles is kept in fields: the button hold, the last
 * button update handled, and the mail timestamps that invioMail receives and returns.
 */
import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.SQLException;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;

import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.internet.AddressException;

import org.json.simple.parser.ParseException;

/**
 * ambiente, used throughout, is not declared here, so it comes from Logica. The constructor passes
 * it to Logica together with the shared DeviceDiscover.
 */
public class ControlloAccessi extends Logica {
	/**
	 * Each environment keeps its own timestamps, so a mail sent for one environment does not hold
	 * back the mails of the others.
	 */
	private long dataMailAlert = 0, dataMailBattery1 = 0, dataMailBattery2 = 0, dataMailBattery3 = 0;
	/**
	 * One interval per battery check, passed to invioMail with the matching dataMailBattery
	 * timestamp. All three get the same value in the constructor.
	 */
	private int intervalloNotificaBattery1, intervalloNotificaBattery2, intervalloNotificaBattery3;
	private Config conf;
	/**
	 * corpoMail and oggettoMail are overwritten just before each invioMail call. nomeAmbiente is
	 * copied once from ambiente and goes into every mail subject.
	 */
	private String corpoMail, oggettoMail, corpoLog, nomeAmbiente;
	
	/**
	 * The four device lists are filled through the setLista methods. Whether each list is empty
	 * decides which branch eseguiLogica takes.
	 */
	private ArrayList<Luce> listaLuce = new ArrayList<>();
	private ArrayList<SensoreContatto> listaSensoreContatto = new ArrayList<>();
	private ArrayList<SensoreSwitch> listaPulsante = new ArrayList<>();
	private ArrayList<SensorePresenza> listaSensorePresenza = new ArrayList<>();
	
	/**
	 * The three spegnimento intervals are compared with a millisecond difference in
	 * gestioneContatto. A value of 0 turns off the timed switch-off for its button value.
	 */
	private int intervalloNotificaAlert, intervalloSpegnimentoCorto, intervalloSpegnimentoLungo, intervalloSpegnimentoDoppio,
				temperaturaColoreUfficio, intervalloAggiornamentoMovimento;
	/**
	 * Holds the etag of the last button update handled in gestionePulsante.
	 */
	private String strEtag;
	/**
	 * Stays null until refreshConf first sees a button. After that it holds the lastUpdate of the
	 * last button event already handled, so each update is acted on once.
	 */
	private OffsetDateTime dataLastUpdate;
	/**
	 * Set to true when a new button press is handled. It is set back to false by a closed contact,
	 * a manual "true" light, or a switch-off in gestioneContatto. While true, most branches in
	 * eseguiLogica do not switch the lights off.
	 */
	private boolean pulsanteAttivo;
	/**
	 * Start of the current button hold, which gestioneContatto measures against.
	 */
	private OffsetDateTime dataPulsanteOn;
	private Commands com = new Commands();
	
	/**
	 * Returns the live list, so changes made through it affect the next cycle.
	 */
	public ArrayList<Luce> getListaLuce() {
		return listaLuce;
	}

	/**
	 * Appends rather than replaces, with no duplicate check. A light added twice is handled twice
	 * per cycle.
	 */
	public void setListaLuce(Luce luce) {
		this.listaLuce.add(luce);
	}


	public ArrayList<SensoreContatto> getListaSensoreContatto() {
		return listaSensoreContatto;
	}

	public void setListaSensoreContatto(SensoreContatto sensoreContatto) {
		this.listaSensoreContatto.add(sensoreContatto);
	}

	public ArrayList<SensoreSwitch> getListaSensorePulsante() {
		return listaPulsante;
	}

	public void setListaSensorePulsante(SensoreSwitch sensoreSwitch) {
		this.listaPulsante.add(sensoreSwitch);
	}
	

	public ArrayList<SensorePresenza> getListaSensorePresenza() {
		return listaSensorePresenza;
	}

	public void setListaSensorePresenza(SensorePresenza sensorePresenza) {
		this.listaSensorePresenza.add(sensorePresenza);
	}
	
	/**
	 * After this every presenza method returns false, so eseguiLogica matches no branch until the
	 * lists are filled again.
	 */
	public void resetArray() {
		listaLuce.clear();
		listaSensoreContatto.clear();
		listaPulsante.clear();
		listaSensorePresenza.clear();
	}


	public int getIntervalloNotificaAlert() {
		return intervalloNotificaAlert;
	}


	public void setIntervalloNotificaAlert(int intervalloNotificaAlert) {
		this.intervalloNotificaAlert = intervalloNotificaAlert;
	}


	public int getIntervalloSpegnimentoCorto() {
		return intervalloSpegnimentoCorto;
	}


	public void setIntervalloSpegnimentoCorto(int intervalloSpegnimentoCorto) {
		this.intervalloSpegnimentoCorto = intervalloSpegnimentoCorto;
	}


	public int getIntervalloSpegnimentoLungo() {
		return intervalloSpegnimentoLungo;
	}


	public void setIntervalloSpegnimentoLungo(int intervalloSpegnimentoLungo) {
		this.intervalloSpegnimentoLungo = intervalloSpegnimentoLungo;
	}


	public int getIntervalloSpegnimentoDoppio() {
		return intervalloSpegnimentoDoppio;
	}


	public void setIntervalloSpegnimentoDoppio(int intervalloSpegnimentoDoppio) {
		this.intervalloSpegnimentoDoppio = intervalloSpegnimentoDoppio;
	}


	public int getTemperaturaColoreUfficio() {
		return temperaturaColoreUfficio;
	}


	public void setTemperaturaColoreUfficio(int temperaturaColoreUfficio) {
		this.temperaturaColoreUfficio = temperaturaColoreUfficio;
	}


	public int getIntervalloAggiornamentoMovimento() {
		return intervalloAggiornamentoMovimento;
	}


	public void setIntervalloAggiornamentoMovimento(int intervalloAggiornamentoMovimento) {
		this.intervalloAggiornamentoMovimento = intervalloAggiornamentoMovimento;
	}

	/**
	 * Only sets defaults. The device lists stay empty until callers fill them through the setLista
	 * methods.
	 */
	public ControlloAccessi(Ambiente ambiente) throws AddressException, MessagingException, NoSuchProviderException, IOException, MalformedURLException, ParseException, SQLException, ClassNotFoundException, Exception {
		super(ambiente, DeviceDiscover.getDeviceDiscover());
		conf = new Config();
		this.nomeAmbiente = ambiente.getNome();
		this.intervalloNotificaAlert = 3600000;
		this.temperaturaColoreUfficio = 233;
		this.strEtag = "";
		
		// With all three intervals at 0, a held button is never released by timeout until a setter
		// gives a positive value.
		this.intervalloSpegnimentoCorto = 0;
		this.intervalloSpegnimentoLungo = 0;
		this.intervalloSpegnimentoDoppio = 0;
		
		// refreshConf pushes this value to every motion sensor whose duration differs from it.
		this.intervalloAggiornamentoMovimento = 60;
		
		this.pulsanteAttivo = false;
		// Starts at construction time, so the diff in gestioneContatto is defined before any
		// button press.
		this.dataPulsanteOn = OffsetDateTime.now();

		this.intervalloNotificaBattery1 = 43200000;
		this.intervalloNotificaBattery2 = 43200000;
		this.intervalloNotificaBattery3 = 43200000;
		

	}
	
	@Override
	public void refreshConf() {
		try {
			long dataInizio = System.currentTimeMillis();
			com.getDbValueDispAmbienteControlloAccessi(ambiente, this.getDd());
				
				if (listaSensorePresenza.size() > 0) {
					// Calls cambiaDurata only when the duration differs, so unchanged sensors are
					// not reconfigured every cycle.
					for (SensorePresenza sensorePresenza : listaSensorePresenza) {

						//REFRESH INTERVALLO AGGIORNAMENTO MOVIMENTO
						if (sensorePresenza.getDuration() != intervalloAggiornamentoMovimento) {
							sensorePresenza.cambiaDurata(intervalloAggiornamentoMovimento);
						}
						
						//REFRESH BATTERIA SENSORE PRESENZA
						controlloBatteriaSensorePresenza(sensorePresenza);
					}
				}
				
				if (listaSensoreContatto.size() > 0) {
					for (SensoreContatto sensoreContatto : listaSensoreContatto) {
						controlloBatteriaSensoreContatto(sensoreContatto);	
					}
				}
				if (listaPulsante.size() > 0) {
					for (SensoreSwitch sensorePulsante : listaPulsante) {
						//prima lettura del lastUpdate come riferimento
						if(dataLastUpdate == null) {
							dataLastUpdate = sensorePulsante.getLastUpdate();
						}
						//REFRESH BATTERIA SENSORE PULSANTE
						controlloBatteriaPulsante(sensorePulsante);	
					}
				}
				
				if (listaLuce.size() > 0) {
					for (Luce luce : listaLuce) {
						// selectControlloLuceManuale loads the light's manual flag. A manual
						// "true" drops the button hold, so the manual state takes over from the
						// button.
						com.selectControlloLuceManuale(luce);
						if(luce.getAccesoManualmente()!= null) {
							if (luce.getAccesoManualmente().equals("true")) {
								pulsanteAttivo = false;
							}
						}
					}
				}	

			com.scriviLogDebug("A fare il refreshConf di: " + ambiente.getNome() + " ha impiegato: " + (System.currentTimeMillis() - dataInizio));
			

		} catch (Exception e) {
			com.scriviLogError("Ambiente: [" + ambiente.getNome() + "] | Logica: [" + ambiente.getTipoLogica() + "] | " + e.getMessage() + " | Method: [refreshConf]");
		}
	}

	@Override
	public void eseguiLogica() throws MessagingException, AddressException, NoSuchProviderException, IOException {
		try {
		refreshConf();
		
		long dataInizio = System.currentTimeMillis();
		//motion on |  interrutore on o porta on | luce on
		if(presenzaSensoreMovimento() && (presenzaPulsante() || presenzaContatto()) && presenzaLuce()) {
			// Called once per motion sensor. The first call records the new lastUpdate, so later
			// calls in the same cycle no longer see the press as new, unless there is more than
			// one button.
			for (SensorePresenza sensorePresenza : listaSensorePresenza) {
				gestionePulsante(sensorePresenza.getPresence());
			}

			// Order sets precedence: motion, then contact, then the button hold. gestioneContatto
			// has side effects, so it runs only when no motion is seen.
			if(gestioneMovimento()) {
				gestioneLuce(true, temperaturaColoreUfficio);
			}
			else if(gestioneContatto()) {
				gestioneLuce(true, temperaturaColoreUfficio);
			} else {
				if(pulsanteAttivo == false) {
					gestioneLuce(false, temperaturaColoreUfficio);
				}
			}
			
		}
		
		//motion off |  interrutore on | porta off | luce on
		if(presenzaSensoreMovimento() == false && presenzaPulsante() && presenzaContatto() == false && presenzaLuce()) {
			// Without motion sensors, a press on a lit light always switches it off.
			gestionePulsante(false);
			if(pulsanteAttivo == false) {
				gestioneLuce(false, temperaturaColoreUfficio);
			}
			
		}
		
		//motion off |  interrutore on | porta on | luce on
		if(presenzaSensoreMovimento() == false && presenzaPulsante() && presenzaContatto() == true && presenzaLuce()) {
			// As in the previous branch, the press is handled as if there were no motion.
			gestionePulsante(false);
			// As in the first branch, an open contact keeps the lights on and gestioneContatto
			// applies the timed button switch-off.
			if(gestioneContatto()) {
				gestioneLuce(true, temperaturaColoreUfficio);
			} else if(pulsanteAttivo == false) {
				gestioneLuce(false, temperaturaColoreUfficio);
			}
			
		}
		
		//motion off |  interrutore off | porta on | luce on
		if(presenzaSensoreMovimento() == false && presenzaPulsante() == false && presenzaContatto() == true && presenzaLuce()) {
			// Only contacts decide here. No button hold is checked, so the lights follow the
			// contact state directly.
			if(gestioneContatto()) {
				gestioneLuce(true, temperaturaColoreUfficio);
			} else {
				gestioneLuce(false, temperaturaColoreUfficio);
			}
			
		}
		
		//motion on |  interrutore off | porta off | luce on
		if(presenzaSensoreMovimento() == true && presenzaPulsante() == false && presenzaContatto() == false && presenzaLuce()) {
			// Only motion decides here, so the lights switch off as soon as no reachable sensor
			// reports presence.
			if(gestioneMovimento()) {
				gestioneLuce(true, temperaturaColoreUfficio);
			} else {
				gestioneLuce(false, temperaturaColoreUfficio);
			}
			
		}
		
		com.scriviLogDebug("A eseguire la logica: " + ambiente.getNome() + " ha impiegato: " + (System.currentTimeMillis() - dataInizio));
		}catch (Exception e){
			com.scriviLogError("Errore logica ControlloAccessi" + " | " + e.getMessage() + " | Metodo eseguiLogica"); 
		}
	}

	/**
	 * Unreachable sensors never count as motion. They only trigger an alert mail, and only when
	 * getChanged is true. The mail shares the dataMailAlert timestamp with the button and light
	 * alerts.
	 */
	public boolean gestioneMovimento() throws AddressException, MessagingException, NoSuchProviderException, IOException {
		boolean movimento = false;


					for (SensorePresenza sensorePresenza : listaSensorePresenza) {
							// Basta un sensore che rileva movimento: gli altri non lo annullano
							if (sensorePresenza.getReachable()) {
									if (sensorePresenza.getPresence()) {
										movimento = true;
									}
								// SE IL sensorePresenza.getReachable() RITORNA FALSO
								// invio una mail che dice che quel sensore non e' nella rete
							} else {
								
								if (sensorePresenza.getChanged()) {
									com.scriviLogLogica("Ho provato a leggere il sensore movimento ma non è online: " + sensorePresenza.getName());
									corpoMail = "Ho provato a leggere il sensore movimento ma non è online: " + sensorePresenza.getName();
									oggettoMail = "ALERT - " + nomeAmbiente;
									dataMailAlert = com.invioMail(dataMailAlert, intervalloNotificaAlert, oggettoMail, corpoMail, com.mail_warning);
								}
							}
					}
		
		return movimento;
	}

	/**
	 * Each new lastUpdate toggles every reachable light that has no manual flag. Example: a light
	 * that is on with presenzaMov false is switched off. A light that is on with presenzaMov true
	 * stays on. A light that is off is switched on with temperaturaColoreUfficio.
	 */
	public boolean gestionePulsante(boolean presenzaMov) throws AddressException, MessagingException, NoSuchProviderException, IOException, SQLException, ClassNotFoundException {
		boolean pulsantePremuto = false;
		long dataInizio = System.currentTimeMillis();
		boolean prima = false;
					for (SensoreSwitch pulsante : listaPulsante) {
						if (dataLastUpdate != null) {
							// This is recomputed for each button against dataLastUpdate. If the
							// value was set by an earlier button in this loop, a later button
							// counts only if its update is newer still.
							prima = dataLastUpdate.isBefore(pulsante.getLastUpdate());
						}
						// CHECK SE IL PULSANTE E' RAGGIUNGIBILE
						if (pulsante.getReachable()) {
							// ogni update del lastUpdate corrisponde a una nuova lettura
							if (prima) {
								dataLastUpdate = pulsante.getLastUpdate();
								for (Luce luce : listaLuce) {
									// Lights with a manual flag are skipped, so a press never
									// overrides a manual state.
									if (presenzaLuce()) {
										if (luce.getReachable()) {
											//SE NON CI SONO LETURE MANUALI
											if(luce.getAccesoManualmente() == null) {
												//SE LO STATO DELLA LUCE E' ACCESO
												if (luce.getStato()) {
													//SE NON C'E' MOVIMENTO
													if(presenzaMov == false) {
														luce.spegni();
														com.scriviLogLogica(ambiente.getNome() + " " + luce.getStringLog());
													}
												} else {
													//SE LO STATO DELLA LUCE E' SPENTO
													luce.accendi();
													luce.cambiaTemperatura(temperaturaColoreUfficio);
													com.scriviLogLogica(ambiente.getNome() + " " + luce.getStringLog());
												}
											}
										} else {
											if (luce.getChanged()) {
												com.scriviLogLogica("Ho provato ad accendere la luce ma non è online" + luce.getName());
												corpoMail = "Ho provato a spegnere la luce ma non è online: " + luce.getName();
												oggettoMail = "ALERT - " + nomeAmbiente;
												dataMailAlert = com.invioMail(dataMailAlert, intervalloNotificaAlert, oggettoMail, corpoMail, com.mail_warning);
											}
										}
									}
								}
								//Poni a TRUE il booleano in modo da segnalare che sono stati premuti i pulsanti interruttore
								strEtag = pulsante.getEtag();
								// The hold is set even when the press switched the lights off.
								// Until gestioneContatto releases it, the branches that would
								// switch the lights off skip doing so.
								pulsanteAttivo = true;
								dataPulsanteOn = pulsante.getLastUpdate();
								pulsantePremuto = true;
								
							} else {
								// pulsantePremuto is overwritten for each button, so the result
								// reflects the last button in the list.
								pulsantePremuto = false;
							}
							// SE IL pulsante.getReachable() RITORNA FALSO
							// invio una mail che dice che quel pulsante non e' nella rete
						} else {
							if(pulsante.getChanged()) {
							com.scriviLogLogica("Ho provato a leggere il pulsante ma non è online: " + pulsante.getName());
							corpoMail = "Ho provato a leggere il pulsante ma non è online: " + pulsante.getName();
							oggettoMail = "ALERT - " + nomeAmbiente;
							dataMailAlert = com.invioMail(dataMailAlert, intervalloNotificaAlert, oggettoMail, corpoMail, com.mail_warning);
							}
							pulsantePremuto = false;
						}
					}
					com.scriviLogDebug("A eseguire il metodo gestionePulsante" + " di: " + ambiente.getNome() + " ho impieato: " + (System.currentTimeMillis()-dataInizio));

		return pulsantePremuto;
	}
	
	/**
	 * Returns true if any contact sensor reports getContatto. When none does, it may also switch
	 * the lights off according to the button hold and the intervals.
	 */
	public boolean gestioneContatto() throws MessagingException, AddressException, NoSuchProviderException, IOException, SQLException, ClassNotFoundException{
		boolean contatto = false;
		// Basta un contatto per tenere accese le luci: lo cerco prima, cosi' gli altri sensori
		// non le spengono nello stesso giro
		for (SensoreContatto sensoreContatto : listaSensoreContatto) {
			// Scanning all sensors first means that, when any contact is true, sensors reporting
			// false skip the switch-off branch below.
			contatto = contatto || sensoreContatto.getContatto();
		}
			

					for (SensoreContatto sensoreContatto : listaSensoreContatto) {
						if (presenzaContatto()) {
							if (sensoreContatto.getContatto()) {
								// A true contact ends any button hold and restarts its timer from
								// now.
								contatto = true;
								
								dataPulsanteOn = OffsetDateTime.now();
								pulsanteAttivo = false;	
							} else if (!contatto) {
								//Controllo per vedere quanto tempo è passato dall'ultima accensione del pulsante, nel caso 
								//la luce fosse stata accesa con un interrutore
								long diff = ChronoUnit.MILLIS.between(this.dataPulsanteOn, OffsetDateTime.now());
								
								if(presenzaPulsante()) {
									for (SensoreSwitch pulsante : listaPulsante) {
										// PULSANTE PRINCIPALE = 1002
										if (pulsante.getValorePulsante() == 1002.00) {
											//se l'interruttore NON è acceso oppure se (l'interruttore è acceso && interrvallo puslante spento > interv spegnimento corto)
											 if(pulsanteAttivo == false 
													|| (pulsanteAttivo == true && intervalloSpegnimentoCorto > 0 && diff > intervalloSpegnimentoCorto)) {
												 
												//SPEGNI LUCE
												gestioneLuce(false, temperaturaColoreUfficio);
												
												// Resets the hold so the next timeout is measured
												// from this switch-off.
												this.dataPulsanteOn = OffsetDateTime.now();
												pulsanteAttivo = false;
											}
										}
										// PULSANTE PRINCIPALE = 1003	
										if (pulsante.getValorePulsante() == 1003.00) {		
											if(pulsanteAttivo == false 
													|| (pulsanteAttivo == true && intervalloSpegnimentoLungo > 0 && diff > intervalloSpegnimentoLungo)) {
												
												//SPEGNI LUCE
												gestioneLuce(false, temperaturaColoreUfficio);
												

												this.dataPulsanteOn = OffsetDateTime.now();
												pulsanteAttivo = false;
											}
										}
										// PULSANTE PRINCIPALE = 1004
										if (pulsante.getValorePulsante() == 1004.00) {					
											if(pulsanteAttivo == false 
													|| (pulsanteAttivo == true && intervalloSpegnimentoDoppio > 0 && diff > intervalloSpegnimentoDoppio)) {
												
												//SPEGNI LUCE
												gestioneLuce(false, temperaturaColoreUfficio);
												
												this.dataPulsanteOn = OffsetDateTime.now();
												pulsanteAttivo = false;
											}
										}
									}
								}
							}
						} else {
							contatto = false;
						}
					}
		return contatto;
	}
	
	/**
	 * Lights that are unreachable or have a manual flag ignore accendiLuce, and a manual flag that
	 * is neither "true" nor "false" leaves the light untouched. Only the light's state and colour
	 * temperature are changed.
	 */
	public void gestioneLuce(boolean accendiLuce, int temperaturaColoreLuce) throws AddressException, MessagingException, NoSuchProviderException, IOException, SQLException, ClassNotFoundException {
		
		long dataInizio = System.currentTimeMillis();
		
					for(Luce luce: listaLuce) {
						if (presenzaLuce()) {
							if (luce.getReachable()) {
								//SE NON CI SONO LETTURE MANUALI
								if (luce.getAccesoManualmente() == null) {
									if(accendiLuce) {
										if(luce.getStato() == false) {
											luce.accendi();
											luce.cambiaTemperatura(temperaturaColoreLuce);
											com.scriviLogLogica(ambiente.getNome() + " " + luce.getStringLog());
										}
									} else {
										if(luce.getStato()) {
											luce.spegni();
											com.scriviLogLogica(ambiente.getNome() + " " + luce.getStringLog());
										}
									}
								}
								//SE CI SONO LETTURE MANUALI
								if (luce.getAccesoManualmente() != null)
								 {
									if (luce.getAccesoManualmente() != null) {
										if (luce.getAccesoManualmente().equals("true")) {
											if (luce.getStato() == false) {
												luce.accendi();
												luce.cambiaTemperatura(temperaturaColoreLuce);
												
												com.scriviLogLogica(ambiente.getNome() + " " + luce.getStringLog());
											}
										}
										// A manual "false" switches a lit light off and clears the
										// stored flag through resetStatoManuale. The flag is
										// cleared only when the light was on.
										if (luce.getAccesoManualmente().equals("false")) {
											if (luce.getStato() == true) {
												luce.spegni();
												
												resetStatoManuale(luce);
												
												com.scriviLogLogica(ambiente.getNome() + " " + luce.getStringLog());
											}
										}
									}
								}
							}
							else {
								// Sends an alert only when getChanged is true. The mail text says
								// "spegnere" even on a switch-on request.
								if (luce.getChanged()) {
									com.scriviLogLogica("Ho provato ad accendere la luce ma non è online" + luce.getName());
									corpoMail = "Ho provato a spegnere la luce ma non è online: " + luce.getName();
									oggettoMail = "ALERT - " + nomeAmbiente;
									dataMailAlert = com.invioMail(dataMailAlert, intervalloNotificaAlert, oggettoMail, corpoMail, com.mail_warning);
								}
							}
						}
					}
		
		com.scriviLogDebug("A eseguire il metodo gestioneLuce" + " di: " + ambiente.getNome() + "ho impieato: " + (System.currentTimeMillis()-dataInizio));

	}

	
	
	/**
	 * The presenza methods report whether the matching list is non-empty. They are used both to
	 * choose the branch and as guards inside the loops.
	 */
	public boolean presenzaLuce() {
		boolean presenzaLuce = false;
		
		if (listaLuce.size() > 0) {
			presenzaLuce = true;
		} else {
			presenzaLuce = false;
		}
		return presenzaLuce;
	}
	
	public boolean presenzaContatto() {
		if (listaSensoreContatto.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean presenzaPulsante() {
		if (listaPulsante.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean presenzaSensoreMovimento() {
		if (listaSensorePresenza.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * Mails when the battery is at or below 10. All buttons share dataMailBattery1 and
	 * intervalloNotificaBattery1, and the two motion and contact checks below follow the same
	 * pattern with their own pair.
	 */
	public void controlloBatteriaPulsante(SensoreSwitch sensorePulsante) throws AddressException, MessagingException, NoSuchProviderException, IOException, ClassNotFoundException {
		
		//BATTERY ----------------------------------		
		if (sensorePulsante.getBattery() <= 10) {
			String posizioneDisp = com.selectPosizioneDisp(sensorePulsante.getName());
			corpoMail = "La batteria del dispositivo: " + sensorePulsante.getName()
					  + " è scarica (" + sensorePulsante.getBattery() + "%)" + "\nIl dispostivo si trova: " + posizioneDisp;
			oggettoMail = "BATTERY - " + nomeAmbiente;
			dataMailBattery1 = com.invioMail(dataMailBattery1, intervalloNotificaBattery1, oggettoMail, corpoMail, com.mail_warning);
		}
		//BATTERY ----------------------------------
		
	}
	
	/**
	 * Uses dataMailBattery2 and intervalloNotificaBattery2.
	 */
	public void controlloBatteriaSensorePresenza(SensorePresenza sensorePresenza) throws AddressException, MessagingException, NoSuchProviderException, IOException, ClassNotFoundException {

		//BATTERY ----------------------------------		
		if (sensorePresenza.getBattery() <= 10) {
			String posizioneDisp = com.selectPosizioneDisp(sensorePresenza.getName());
			corpoMail = "La batteria del dispositivo: " + sensorePresenza.getName()
					  + " è scarica (" + sensorePresenza.getBattery() + "%)" + "\nIl dispostivo si trova: " + posizioneDisp;
			oggettoMail = "BATTERY - " + nomeAmbiente;
			dataMailBattery2 = com.invioMail(dataMailBattery2, intervalloNotificaBattery2, oggettoMail, corpoMail, com.mail_warning);
		}
		//BATTERY ----------------------------------
		
	}

	/**
	 * Uses dataMailBattery3 and intervalloNotificaBattery3.
	 */
	public void controlloBatteriaSensoreContatto(SensoreContatto sensoreContatto) throws AddressException, MessagingException, NoSuchProviderException, IOException, ClassNotFoundException {

		//BATTERY ----------------------------------		
		if (sensoreContatto.getBattery() <= 10) {
			String posizioneDisp = com.selectPosizioneDisp(sensoreContatto.getName());
			corpoMail = "La batteria del dispositivo: " + sensoreContatto.getName()
					  + " è scarica (" + sensoreContatto.getBattery() + "%)" + "\nIl dispostivo si trova: " + posizioneDisp;
			oggettoMail = "BATTERY - " + nomeAmbiente;
			dataMailBattery3 = com.invioMail(dataMailBattery3, intervalloNotificaBattery3, oggettoMail, corpoMail, com.mail_warning);
		}
		//BATTERY ----------------------------------
	}
	
	/**
	 * Sets stato_manuale to NULL in zigbee_configurazioneDispositivo for the row matching this
	 * light's id and device type.
	 */
	private void resetStatoManuale(Luce luce) throws SQLException, ClassNotFoundException {
		com.dbInsertUpdateZigbee("UPDATE zigbee_configurazioneDispositivo SET stato_manuale = NULL WHERE id_dispositivo = " + luce.getId() + " AND tipo_dispositivo = '"+luce.getDeviceType()+"'");
	}
	
	
}
