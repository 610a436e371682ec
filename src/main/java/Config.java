/*
 * Holds connection settings and logic-type names in plain fields. It also reads single values on
 * demand from config.properties in the working directory. The current-time value is refreshed from
 * DeviceDiscover.oraAttuale on every read, and each property lookup logs its duration.
 */
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Config {

	
	// Metodi get per ritornare dei valori specifici
	private String internalipaddress;
	private long internalport;
	private String macaddress; 
	private String publicipaddress;
	private String apikey;
	private String salaServer;
	private String controlloAccessi;
	private String controlloCorrente;
	private int orarioAttuale;
	
	public String getSalaServer() {
		return salaServer;
	}
	public void setSalaServer(String salaServer) {
		this.salaServer = salaServer;
	}
	public String getControlloAccessi() {
		return controlloAccessi;
	}
	public void setControlloAccessi(String controlloAccessi) {
		this.controlloAccessi = controlloAccessi;
	}
	public String getControlloCorrente() {
		return controlloCorrente;
	}
	public void setControlloCorrente(String controlloCorrente) {
		this.controlloCorrente = controlloCorrente;
	}
		
	public String getInternalipaddress() {
		return internalipaddress;
	}
	public void setInternalipaddress(String internalipaddress) {
		this.internalipaddress = internalipaddress;
	}
	public long getInternalport() {
		return internalport;
	}
	public void setInternalport(long internalport) {
		this.internalport = internalport;
	}
	public String getMacaddress() {
		return macaddress;
	}
	public void setMacaddress(String macaddress) {
		this.macaddress = macaddress;
	}
	public String getPublicipaddress() {
		return publicipaddress;
	}
	public void setPublicipaddress(String publicipaddress) {
		this.publicipaddress = publicipaddress;
	}
	public String getApikey() {
		return apikey;
	}
	public void setApikey(String apikey) {
		this.apikey = apikey;
	}
	/**
	 * Refreshes the stored value before returning it, so the field set by a setter is never
	 * returned stale.
	 */
	public int getOrarioAttuale() {
		setOrarioAttuale();
		return orarioAttuale;
		
		
		
	}
	public void setOrarioAttuale() {
		this.orarioAttuale = DeviceDiscover.oraAttuale();
	}
	
	
	
	//Leggo dal file di configurazione il valore associato alla chiave indicata
	public String getPropertyValue (String propertyKey) {
		// Start time for the elapsed milliseconds written to the debug log below.
		long dataInizio = System.currentTimeMillis();

			
			// Stays "" only when the file cannot be opened or read. A key missing from a readable
			// file yields null from getProperty instead.
			String valore="";
			// The file is reopened and parsed on every call, with nothing cached.
			// Try-with-resources closes the stream even when load throws.
			try (InputStream input = new FileInputStream("./config.properties")) {
				Properties prop = new Properties();
				
				prop.load(input);
				// Carico il file di configurazione e riempio l'oggetto properties
				// Successivamente vado a recuperare i valori tramite il property key.
				valore = prop.getProperty(propertyKey);
			}
			
			catch (IOException ex) {
				ex.printStackTrace();
		    }
			// Runs on both the success and the failure path, so the timing is logged either way.
			Commands.scriviLogDebug("A fare il getPropertyValue in Config "
					+ "ho impiegato: "+ (System.currentTimeMillis() - dataInizio));
			return valore;
	}
}
