/*
 * Holds a humidity sensor's reading parsed from a JSON sensor object under the "sensors" kind,
 * with the same flow as the temperature sensor. parseJson scales the raw state value, then copies
 * update time, battery, power and reachability. getLog and getStringNewjest format the snapshot.
 */
import java.time.OffsetDateTime;

import org.json.simple.JSONObject;

public class SensoreUmidita extends Dispositivo {
	private double umidita;
	private int battery;
	private OffsetDateTime data_last_update;
	private String iotType;
	private boolean deviceOn;
	private boolean reachable;
	Commands comm = new Commands();

	public SensoreUmidita(JSONObject obj, DeviceDiscover cmd, String id) 
			{
		super(obj,cmd,"sensors",id);
		parseJson(obj);
		this.setIotType("umidita");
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

	public void setUmidita(double umidita) {
		// Compares truncated tenths. Going from 45.67 to 45.61 (456 both) is not a change, but
		// going from 45.67 to 45.70 (456 vs 457) is.
		if((int) (10.0 * this.getUmidita()) != (int) (10.0 * umidita)) {
			this.setChanged(true);
		}
		this.umidita = umidita;
	}

	public double getUmidita() {
		return umidita;
	}

	public void setLastUpdate(String lu_umidita) {
		data_last_update = comm.ConvertDate(lu_umidita);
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

	public void setIotType(String iotType) {
		this.iotType = iotType;
	}

	public String getIotType() {
		return iotType;
	}

	@Override
	public void parseJson(JSONObject sensor) 
	{
		JSONObject stateObj  = (JSONObject) sensor.get("state");
		Object n_umidita_update = stateObj.get("humidity");
		String str_umidita_update = n_umidita_update.toString();
		// humidity arrives in hundredths, e.g. 4567 becomes 45.67.
		this.setUmidita(Integer.parseInt(str_umidita_update)/(double)100);
		this.setLastUpdate((String)stateObj.get("lastupdated"));
		JSONObject config = (JSONObject) sensor.get("config");
		Object Objbattery = config.get("battery");
		// battery must be present, since there is no default of 100 as in some other sensors.
		this.setBattery(Integer.parseInt(Objbattery.toString()));
		this.setDeviceOn((boolean) config.get("on"));
		this.setReachable((boolean) config.get("reachable"));	
	}

	@Override
	public String getLog() {
		return "Umidita=" + this.getUmidita() + " " +
				"Aggiornato=" + getLastUpdate() + " " +
				"Reachable=" + this.getReachable() + " " +
				"Battery=" + this.getBattery() + " " + 
				"DeviceOn=" +  this.getDeviceOn();
	}
	@Override
	public String getStringNewjest() {
		// Same as getLog, with semicolons as separators.
		return "Umidita=" + this.getUmidita() + ";" +
				"Aggiornato=" + getLastUpdate() + ";" +
				"Reachable=" + this.getReachable() + ";" +
				"Battery=" + this.getBattery() + ";" + 
				"DeviceOn=" +  this.getDeviceOn();
	}




}
