/*
 * Holds a temperature sensor's reading parsed from a JSON sensor object under the "sensors" kind.
 * parseJson converts the raw state value to degrees and copies update time, battery, power and
 * reachability. setTemperatura raises the inherited changed flag only when the value differs in
 * its first decimal.
 */
import java.time.OffsetDateTime;

import org.json.simple.JSONObject;

public class SensoreTemperatura extends Dispositivo {
	private double temperature;
	private int battery;
	private OffsetDateTime data_last_update;
	private String iotType;
	private boolean deviceOn;
	private boolean reachable;

	
	/**
	 * Used only to convert the lastupdated string.
	 */
	Commands com = new Commands();

	public SensoreTemperatura(JSONObject obj,DeviceDiscover cmd,String id){
		super(obj,cmd,"sensors",id);
		parseJson(obj);
		this.setIotType("temperatura");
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

	public void setTemperatura(double temperatura) {
		// Values are compared in truncated tenths. 21.54 and 21.59 both give 215, so that is no
		// change, while 21.60 gives 216 and sets the flag.
		if((int) (10.0 * this.getTemperatura()) != (int) (10.0 * temperatura)) {
			this.setChanged(true);
		}
		
		temperature = temperatura;
	}
	
	public double getTemperatura() {
		return temperature;
	}
	
	public void setLastUpdate(String lu_temperatura) {
		data_last_update = com.ConvertDate(lu_temperatura);
	}
	
	public OffsetDateTime getLastUpdate() {
		return data_last_update;
	}
	
	public int getBattery() {
		return battery;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	@Override
	public void parseJson(JSONObject sensor) 
	{	
		JSONObject stateObj  = (JSONObject) sensor.get("state");
		Object n_temp_update = stateObj.get("temperature");
		String str_temp_update = n_temp_update.toString();		
		// The raw value is in hundredths, e.g. 2154 becomes 21.54.
		this.setTemperatura(Integer.parseInt(str_temp_update)/(double)100);
		this.setLastUpdate((String) stateObj.get("lastupdated"));
		
		JSONObject config = (JSONObject) sensor.get("config");
	
		Object battery = config.get("battery");
		// There is no battery default here, so a missing entry throws a NullPointerException.
		this.setBattery(Integer.parseInt(battery.toString()));
		this.setDeviceOn((boolean) config.get("on"));
		this.setReachable((boolean) config.get("reachable"));
	}
	@Override
	public String getLog() {
		return "Temperatura=" + this.getTemperatura() + " " +
				"Aggiornato=" + getLastUpdate() + " " +
				"Reachable=" + this.getReachable() + " " +
				"Battery="   + this.getBattery() + " " + 
				"DeviceOn=" +  this.getDeviceOn();
	}
	/**
	 * Same as getLog, separated by semicolons.
	 */
	public String getStringNewjest() {
		return "Temperatura=" + this.getTemperatura() + ";" +
				"Aggiornato=" + getLastUpdate() + ";" +
				"Reachable=" + this.getReachable() + ";" +
				"Battery="   + this.getBattery() + ";" + 
				"DeviceOn=" +  this.getDeviceOn();
	}
	public void setIotType(String iotType) {
		this.iotType = iotType;
	}
	
	public String getIotType() {
		return iotType;
	}

}
