/*
 * Models a contact sensor built from a JSON sensor object. The constructor hands the object to
 * Dispositivo under the "sensors" kind, then parseJson copies the state and config fields into
 * this object. A new open/closed value raises the inherited changed flag, refreshes the text label
 * and passes the id and state to updateStatoDispositivo on the inherited com. getLog and
 * getStringNewjest render the same snapshot with different separators.
 */
import java.sql.SQLException;
import java.time.OffsetDateTime;

import org.json.simple.JSONObject;

public class SensoreContatto extends Dispositivo {
	private boolean contatto;
	private boolean tampered;
	private boolean lowerbattery;
	private OffsetDateTime data_last_update;
	private String iotType;
	private int battery;
	private boolean deviceOn;
	private boolean reachable;
	private String statoContattoToString;
	/**
	 * Used only to turn the lastupdated string into an OffsetDateTime; the state update goes
	 * through the inherited com instead.
	 */
	Commands comm = new Commands();

	public SensoreContatto(JSONObject obj,DeviceDiscover cmd,String id) {
		super(obj,cmd,"sensors",id);
		parseJson(obj);
		setIotType("contatto");
	}
	public String getStatoContattoToString() {
		return statoContattoToString;
	}

	/**
	 * Maps true to "aperta" and false to "chiusa", then reports the state. The label is set before
	 * the call, so it is already current if the update throws.
	 */
	public void setStatoContattoToString() 
			throws SQLException, ClassNotFoundException {
		if(contatto) {
			statoContattoToString = "aperta";
		}else {
			statoContattoToString = "chiusa";
		}	
		com.updateStatoDispositivo(getId(),contatto);
	}

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) 	{
		this.battery = battery;
	}

	public boolean getDeviceOn() {
		return deviceOn;
	}

	public void setDeviceOn(boolean deviceOn) {
		this.deviceOn = deviceOn;
	}

	public boolean getReachable() {
		return reachable;
	}

	public void setReachable(boolean reachable) {
		this.reachable = reachable;
	}

	/**
	 * The changed flag is only raised here, never cleared. The field is written before the label
	 * and update run, so the new value is kept even if those throw.
	 */
	public void setContatto(boolean contatto) 
			throws SQLException, ClassNotFoundException {
		if(this.getContatto() != contatto) {
			this.setChanged(true);
		}

		this.contatto = contatto;

		this.setStatoContattoToString();
	}

	public boolean getContatto() {
		return contatto;
	}

	public void setLastUpdate(String lu_conattto) {
		data_last_update = comm.ConvertDate(lu_conattto);
	}

	public OffsetDateTime getLastUpdate() {
		return data_last_update;
	}
	public boolean isTampered() {
		return tampered;
	}

	public void setTampered(boolean tampered) {
		this.tampered = tampered;
	}
	public boolean getLowerbattery() {
		return lowerbattery;
	}

	public void setLowerbattery(boolean lowerbattery) {
		this.lowerbattery = lowerbattery;
	}

	public String getIotType() {
		return iotType;
	}
	public void setIotType(String iotType) {
		this.iotType = iotType;
	}

	@Override
	public void parseJson(JSONObject sensor) {
		// Expects state.open, lowbattery and tampered as booleans and state.lastupdated as a
		// string. A missing boolean fails on unboxing with a NullPointerException.
		JSONObject stateObj = (JSONObject) sensor.get("state");
		Boolean stateOpen = (Boolean) stateObj.get("open");
		if(this.getContatto() != stateOpen.booleanValue()) {
			this.setChanged(true);
		}
		
		// Errors from the state update are logged and swallowed, so the remaining fields are still
		// read.
		try {
			setContatto(stateOpen.booleanValue());	
		}catch(Exception e) {
			Commands.scriviLogError("Errore setStato Contatto | " + e.getMessage()
					+ " | Method: parseJson | Class: Contatto");
		}
			this.setLowerbattery((boolean) stateObj.get("lowbattery"));
			this.setTampered((boolean) stateObj.get("tampered"));
			this.setLastUpdate((String) stateObj.get("lastupdated"));

			JSONObject configObj = (JSONObject) sensor.get("config");
			// A missing battery entry defaults to 100. Otherwise the number's text is parsed, e.g.
			// a Long 85 becomes 85.
			Object battery = configObj.get("battery");

			if(battery != null) {
				this.setBattery(Integer.parseInt(battery.toString()));
			}
			else {
				this.setBattery(Integer.parseInt("100"));
			}

			this.setDeviceOn((boolean) configObj.get("on"));
			this.setReachable((boolean) configObj.get("reachable"));
		}
		public String getLog() {
			return "Stato=" + this.getContatto() + " " +
					"Aggiornato=" + getLastUpdate() + " " +
					"Reachable="  + this.getReachable() + " " +
					"Battery="    + this.getBattery() + " " + 
					"LowerBattery=" + this.getLowerbattery()+ " " +
					"DeviceOn=" +  this.getDeviceOn();
		}
		/**
		 * Same fields as getLog, joined with semicolons, e.g.
		 * "Stato=true;...;Battery=100;LowerBattery=false;DeviceOn=true". The tampered flag appears
		 * in neither string.
		 */
		public String getStringNewjest() {
			return "Stato=" + this.getContatto() + ";" +
					"Aggiornato=" + getLastUpdate() + ";" +
					"Reachable="  + this.getReachable() + ";" +
					"Battery="    + this.getBattery() + ";" + 
					"LowerBattery=" + this.getLowerbattery()+ ";" +
					"DeviceOn=" +  this.getDeviceOn();
		}



}
