/*
 * Tracks a switch sensor built from a JSON sensor object under the "sensors" kind. parseJson reads
 * the last button event, the update time, the object's etag, battery, power and reachability. A
 * new button value or a new etag raises the inherited changed flag.
 */
import java.time.OffsetDateTime;

import org.json.simple.JSONObject;

public class SensoreSwitch extends Dispositivo {
	private int valorePulsante;
	private int battery;
	private OffsetDateTime data_last_update;
	private String iotType;
	private boolean deviceOn;
	private boolean reachable;
	private String etag;

	Commands com = new Commands();

	public SensoreSwitch(JSONObject obj, DeviceDiscover cmd, String id){
		super(obj,cmd,"sensors",id);
		parseJson(obj);
		this.setIotType("switch");
	}

	/**
	 * Returns "" instead of null, so setEtag can compare before any etag has been stored. The
	 * first non-empty etag therefore counts as a change.
	 */
	public String getEtag() {
		if(etag != null) {
			return etag;
		}
		return "";
	}

	public void setEtag(String etag) {
		if(!this.getEtag().equals(etag)) {
			this.setChanged(true);
		}
		this.etag = etag;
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

	public void setValorePulsante(int valore) {
		if(this.getValorePulsante() != valore) {
			this.setChanged(true);
		}
		valorePulsante = valore;
	}

	/**
	 * Widens the stored int to double, so the logs print e.g. "ButtonEvent=1002.0".
	 */
	public double getValorePulsante() {
		return valorePulsante;
	}

	public void setLastUpdate(String lu_pulsante) {
		data_last_update = com.ConvertDate(lu_pulsante);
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
		Object n_val_update = stateObj.get("buttonevent");
		// A missing buttonevent keeps the previous value and leaves the flag untouched.
		if(n_val_update != null) {
			String str_val_update = n_val_update.toString();
			this.setValorePulsante(Integer.parseInt(str_val_update));
		}
		this.setLastUpdate((String) stateObj.get("lastupdated"));
		// The etag is read from the top-level object, not from state, and must be present.
		Object etagObj = sensor.get("etag");
		this.setEtag(etagObj.toString());
		JSONObject config = (JSONObject) sensor.get("config");
		Object battery = config.get("battery");
		// Battery defaults to 100 when absent.
		if(battery == null)
			this.setBattery(Integer.parseInt("100"));
		else
			this.setBattery(Integer.parseInt(battery.toString()));

		this.setDeviceOn((boolean) config.get("on"));
		this.setReachable((boolean) config.get("reachable"));
	}

	public String getLog()
	{	
		return "ButtonEvent=" + this.getValorePulsante() + " " +
				"Aggiornato=" + getLastUpdate() + " " +
				"Reachable=" + this.getReachable() + " " +
				"Battery=" + this.getBattery() + " " + 
				"DeviceOn=" +  this.getDeviceOn();
	}
	/**
	 * Same as getLog, with semicolons as separators.
	 */
	public String getStringNewjest()
	{	
		return "ButtonEvent=" + this.getValorePulsante() + ";" +
				"Aggiornato=" + getLastUpdate() + ";" +
				"Reachable=" + this.getReachable() + ";" +
				"Battery=" + this.getBattery() + ";" + 
				"DeviceOn=" +  this.getDeviceOn() ;
	}
}
