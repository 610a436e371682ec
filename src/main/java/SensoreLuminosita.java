/*
 * Holds the readings of a light sensor parsed from a JSON sensor object and registered with
 * Dispositivo under the "sensors" kind. parseJson fills lux, darkness, daylight, light level and
 * thresholds from state and config. Only a change in the lux value raises the inherited changed
 * flag, so updates to the other fields leave that flag alone. getLog and getStringNewjest report
 * lux, update time, reachability, battery and power only.
 */
import java.time.OffsetDateTime;

import org.json.simple.JSONObject;

public class SensoreLuminosita extends Dispositivo {
		private int luminosita;
		private int battery;
		private OffsetDateTime data_last_update;
		private String iotType;
		private boolean deviceOn;
		private boolean reachable;
		private boolean dark;
		private boolean daylight;
		private long lightLevel;
		private long tholddark;
		private long tholdoffset;
		/**
		 * Used only to convert the lastupdated string into an OffsetDateTime.
		 */
		Commands com = new Commands();

		public SensoreLuminosita(JSONObject obj, DeviceDiscover cmd, String id){
			super(obj,cmd,"sensors",id);
			parseJson(obj);			
			this.setIotType("luminosita");
			}
		

		public long getTholddark() {
			return tholddark;
		}


		public void setTholddark(long tholddark) {
			this.tholddark = tholddark;
		}


		public long getTholdoffset() {
			return tholdoffset;
		}


		public void setTholdoffset(long tholdoffset) {
			this.tholdoffset = tholdoffset;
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
		 * The old value is compared before the write. A reading of 120 followed by 120 leaves the
		 * flag as it was, while 120 followed by 130 sets it.
		 */
		public void setLuminosita(int luminosita) {
			if(this.getLuminosita() != luminosita) {
				this.setChanged(true);
			}
			this.luminosita = luminosita;
		}

		public int getLuminosita() {
			return luminosita;
		}

		public void setLastUpdate(String lu_luminosita) {
			data_last_update = com.ConvertDate(lu_luminosita);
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
		
		public boolean getDark() {
			return dark;
		}

		public void setDark(boolean dark) {
			this.dark = dark;
		}

		public boolean getDaylight() {
			return daylight;
		}

		public void setDaylight(boolean daylight) {
			this.daylight = daylight;
		}

		public long getLightLevel() {
			return lightLevel;
		}

		public void setLightLevel(long lightLevel) {
			this.lightLevel = lightLevel;
		}
		
		@Override
		public void parseJson(JSONObject sensor) 
		{
			JSONObject stateObj  = (JSONObject) sensor.get("state");

			// lux must be present, and its text form must parse as an int.
			Object n_objLumi = stateObj.get("lux");
			String strLuminosita = n_objLumi.toString();
			this.setLuminosita(Integer.parseInt(strLuminosita));

			this.setLastUpdate((String) stateObj.get("lastupdated"));
			this.setDark((boolean) stateObj.get("dark"));
			this.setDaylight((boolean)stateObj.get("daylight"));
			// These raw casts need lightlevel, and later tholddark and tholdoffset, to arrive as
			// integral JSON numbers (Long). A decimal or a missing entry throws.
			this.setLightLevel((long)stateObj.get("lightlevel"));

			JSONObject config = (JSONObject) sensor.get("config");

			// Battery falls back to 100 when the config has no entry.
			Object battery = config.get("battery");

			if(battery != null)
				this.setBattery(Integer.parseInt(battery.toString()));
			else
				this.setBattery(Integer.parseInt("100"));
			this.setDeviceOn((boolean) config.get("on"));
			this.setReachable((boolean) config.get("reachable"));
			
			this.setTholddark((long) config.get("tholddark"));
			this.setTholdoffset((long) config.get("tholdoffset"));

		}

		public String getLog()
		{	
			return 	"Luminosita=" + this.getLuminosita() + " " +
					"Aggiornato=" + getLastUpdate() + " " +
					"Reachable=" + this.getReachable() + " " +
					"Battery=" + this.getBattery() + " " + 
					"DeviceOn=" +  this.getDeviceOn();
		}
		
		/**
		 * Same content as getLog, with semicolons in place of spaces.
		 */
		public String getStringNewjest()
		{	
			return 	"Luminosita=" + this.getLuminosita() + ";" +
					"Aggiornato=" + getLastUpdate() + ";" +
					"Reachable=" + this.getReachable() + ";" +
					"Battery=" + this.getBattery() + ";" + 
					"DeviceOn=" +  this.getDeviceOn() ;
		}

		public void setIotType(String iotType) {
			this.iotType = iotType;
		}

		public String getIotType() {
			return iotType;
		}

}
