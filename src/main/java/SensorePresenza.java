/*
 * Represents a presence sensor built from a JSON sensor object under the "sensors" kind. parseJson
 * copies presence, update time, power, reachability, battery and duration. setPresence raises the
 * changed flag on a new value and hands the id and value to updateStatoDispositivo on the
 * inherited com. cambiaDurata pushes a new duration back to the device through getCmd().
 */
import java.io.IOException;
import java.sql.SQLException;
import java.time.OffsetDateTime;

import javax.mail.MessagingException;

import org.json.simple.JSONObject;

public class SensorePresenza extends Dispositivo {
	private boolean presence;
	private OffsetDateTime data_last_update;
	private String iotType;
	private int battery;
	private int duration;
	private boolean deviceOn;
	private boolean reachable;
	Commands comm = new Commands();

	public SensorePresenza(JSONObject obj, DeviceDiscover cmd, String id){
		super(obj,cmd,"sensors",id);
		parseJson(obj);
		setIotType("presenza");
	}
	
	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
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
	 * The field is stored before the update call, so the new presence stays in place even if the
	 * call fails.
	 */
	public void setPresence(boolean presence) throws SQLException, ClassNotFoundException {
		if(this.getPresence() != presence) {
			this.setChanged(true);
		}
		this.presence = presence;
		com.updateStatoDispositivo(getId(), presence);
	}

	public boolean getPresence() {
		return presence;
	}

	public void setLastUpdate(String lu_presenza) {
		data_last_update = comm.ConvertDate(lu_presenza);
	}

	public OffsetDateTime getLastUpdate() {
		return data_last_update;
	}

	public String getIotType() {
		return iotType;
	}
	public void setIotType(String iotType) {
		this.iotType = iotType;
	}

	@Override
	public void parseJson(JSONObject sensor) {
		JSONObject stateObj = (JSONObject) sensor.get("state");
		Boolean statePresence = (Boolean) stateObj.get("presence");
		if(this.getPresence() != statePresence.booleanValue()) {
			this.setChanged(true);
		}
		// A failed state update is logged, and parsing continues with the remaining fields.
		try {
			setPresence(statePresence.booleanValue());	
		}catch(Exception e) {
			Commands.scriviLogError("Errore setStato Presenza | " + e.getMessage()
					+ " | Method: parseJson | Class: SensorePresenza");
		}
		this.setLastUpdate((String) stateObj.get("lastupdated"));

		JSONObject configObj = (JSONObject) sensor.get("config");
		
		Object Objbattery = configObj.get("battery");
		Object Objduration = configObj.get("duration");
		
		this.setDeviceOn((boolean) configObj.get("on"));
		this.setReachable((boolean) configObj.get("reachable"));
		
		// There is no default here. Battery and duration must both be present, or toString throws
		// a NullPointerException.
		this.setBattery(Integer.parseInt(Objbattery.toString()));
		this.setDuration(Integer.parseInt(Objduration.toString()));
			
	}
	
	/**
	 * The request is always sent, even when the duration is unchanged. For id "5" and durata 60 it
	 * issues PUT to "/sensors/5/config" with body { "duration":  60 } via CommandMovimento.
	 */
	public void cambiaDurata(int durata) 
			throws IOException, MessagingException {
		if(this.getDuration() != durata) {
			this.setDuration(durata);
		}
		String mode = "PUT";
		String url = "/sensors/" + getId() + "/config";
		String body = "{ \"duration\":  " + getDuration() + " }";
		getCmd().CommandMovimento(mode,url,body);
	}

	

	@Override
	public String getLog() {
		return "Stato=" + this.getPresence() + " " +
				"Aggiornato=" + getLastUpdate() + " " +
				"Reachable="  + this.getReachable() + " " +
				"Battery="    + this.getBattery() + " " + 
				"DeviceOn=" +  this.getDeviceOn();
	}
	
	@Override
	public String getStringNewjest() {
		// Semicolon-separated version of getLog. Duration is printed in neither string.
		return "Stato=" + this.getPresence() + ";" +
				"Aggiornato=" + getLastUpdate() + ";" +
				"Reachable="  + this.getReachable() + ";" +
				"Battery="    + this.getBattery() + ";" + 
				"DeviceOn=" +  this.getDeviceOn();
	}
}
