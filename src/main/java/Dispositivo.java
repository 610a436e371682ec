/*
 * Base for devices read from a REST gateway. It holds id, name, type, device type and last-seen
 * time, and fetches the device's JSON with an HTTP GET. When a subclass reports a change, it
 * writes a log line and inserts a row into zigbee_dati. refreshJson drives the cycle:
 * getJsonObject, then lastseen, then the subclass parseJson, which may set the changed flag;
 * writeLog clears that flag again.
 */
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.sql.SQLException;
import java.time.OffsetDateTime;
import java.util.Scanner;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public abstract class Dispositivo {
	
	private String id;
	
	private String type;
	
	private String deviceType;
	
	private String name;
	
	/**
	 * Raised by subclasses on a state change; refreshJson uses it to decide whether to log and
	 * store, and writeLog resets it.
	 */
	private boolean isChanged;
	
	private OffsetDateTime dataLastSeen;
	
	private DeviceDiscover dd;
	
	private boolean eseguito;
	
	Commands com = new Commands();
	
	public Dispositivo(JSONObject obj, DeviceDiscover dd, String deviceType, String id)   {
		this.dd = dd;
		this.id = id;
		this.deviceType = deviceType;
		this.isChanged = false;
        // These casts expect string values or missing keys; a missing lastseen leaves dataLastSeen
        // null.
        setName((String) obj.get("name"));
        setType((String) obj.get("type")); 
        setLastSeen((String) obj.get("lastseen"));
	}
	
	public void setLastSeen(String ls_dispositivo) {
		if(ls_dispositivo == null) {
			this.dataLastSeen = null;
		}else {
			this.dataLastSeen = com.ConvertDateShort(ls_dispositivo);
		}
	}
	public OffsetDateTime getLastSeen() {
		return dataLastSeen;
	}
		
	//GETTER & SETTER
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	public DeviceDiscover getCmd() {
		return dd;
	}
	public void setChanged(boolean changed) {
        this.isChanged = changed;
    }
    public boolean getChanged() {
        return isChanged;
    }
	public JSONObject getJsonObject(String ipAddress, long interalPort, String apiKey) throws MalformedURLException, ProtocolException, IOException, ParseException {
		JSONObject obj;	
		String mode = "GET";
		String resp = "";
	    // For deviceType lights and id 3, the path ends in /api/, then the key, then /lights/3 on
	    // the given host and port.
	    String strCommand = "http://" + ipAddress + ":" + interalPort + "/api/" + apiKey + "/" +  getDeviceType() + "/" + getId();
	    URL url = new URL(strCommand);
	    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	    conn.setRequestMethod(mode);
	    conn.connect();
	    int responsecode = conn.getResponseCode();
	    conn.getResponseMessage();
	    // Only a 200 reply is read, through a second stream opened from the URL; on any other code
	    // resp stays empty and that empty text goes to the parser.
	    if(responsecode == 200) {
	        Scanner scan = new Scanner(url.openStream());
	        while(scan.hasNext()) { 
	            // nextLine drops line breaks, so the body is joined into one string before
	            // parsing.
	            resp = resp + scan.nextLine();
	        }
	        scan.close();
	    }
	    JSONParser parse = new JSONParser();
	    obj = (JSONObject)parse.parse(resp);
	    return obj;
	}
	
	public void refreshJson(String ipAddress, long interalPort, String apiKey) throws Exception {		
		JSONObject o = getJsonObject(ipAddress, interalPort, apiKey);
		// lastseen is updated on every fetch, even when parseJson finds nothing changed.
		setLastSeen((String) o.get("lastseen"));
		parseJson(o);
		// writeLog clears the flag before the insert, so an exception from getNewjest does not
		// leave the flag set for the next refresh.
		if(getChanged()) {
			writeLog();
			getNewjest();
		}
	}	
	
	public abstract void parseJson(JSONObject obj);

	public abstract String getLog();

	public abstract String getStringNewjest();

	public abstract String getIotType();
	
	public void writeLog() {
		com.scriviLogDisp(getStringLog());
		setChanged(false);		
	}
	public String getNewjestSensorData() {
		String ambienteQuery = "INSERT INTO zigbee_dati (device_type, iot_type, device_name, device_id, device_data)" + " VALUES(?, ?, ?, ?, ?)";
		return ambienteQuery;
	}
	public String getStringLog() {
		String stringaLog = "Dispositivo=" + getDeviceType() + " Nome=" + getName() + " Id=" + getId() + " " + getLog();
		return stringaLog;
	}
	public void getNewjest() throws IOException, MalformedURLException, ParseException, SQLException, ClassNotFoundException {
		String strLogJest = getNewjestSensorData();
		// The order matches the five INSERT columns: device type, IoT type, name, id and the data
		// text.
		String[] valori = { getDeviceType(), getIotType(), getName(), getId(), getStringNewjest() };
		eseguito = com.dbInsertUpdateZigbee(strLogJest, valori);
		// A false result gets exactly one retry, and the second result is not checked.
		if(eseguito == false) {
			com.dbInsertUpdateZigbee(strLogJest, valori);
		}
	}
}
