/*
 * Finds a gateway over HTTP, keeps its LAN address, port and API key, and builds a table of device
 * objects from the gateway's JSON state. getDeviceDiscover creates the one shared instance on its
 * first call. It loads stored settings and mail options from zigbee_configurazioneGenerale, runs
 * getDiscover and getApiCode only when stored values are missing, then passes a fresh
 * getDeviceList response to each set... method. Each set... method keeps entries whose "type" text
 * matches, stores a wrapper in the dispositivo table under a prefixed name, and upserts a row in
 * zigbee_configurazioneDispositivo. RefreshDevices, CommandLuce and CommandMovimento build their
 * URLs from the address, port and key fields, so that setup must have run first.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Scanner;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class DeviceDiscover
{

	//privati
	private String strInternalipaddress = "";
	private String strMacaddress = "";
	/**
	 * Kept as Long rather than long so null can mean no port is known yet. getDeviceDiscover
	 * checks for this null after discovery before saving anything.
	 */
	private Long internalport = null;
	private String strPublicipaddress = "";
	/**
	 * Key returned by getApiCode or read from the database. Requests append it after "/api/".
	 */
	private String strApikey = "";
	/**
	 * Shared with the Luce and Interruttore wrappers and used for the device upserts in the set...
	 * methods.
	 */
	private Commands comm = new Commands();
	/**
	 * Keyed by a kind prefix plus the device name, e.g. "luce-Kitchen". Two devices of the same
	 * kind and name share one key, so the later put replaces the earlier object.
	 */
	public Hashtable<String, Dispositivo> dispositivo = new Hashtable<String, Dispositivo>();
	/**
	 * The single instance created by getDeviceDiscover. getApiCode also reads it to build its
	 * update query.
	 */
	private static DeviceDiscover dd = null;

	/**
	 * Prefix for every connection error written to the log by this class.
	 */
	private String connectionFailed = "Conessione non riuscita. Controllare il deCONZ";

	//metodi
	public String getApikey() {
		return strApikey;
	}

	public void setApikey(String in_apikey) {
		this.strApikey = in_apikey;
	}

	public String getIpAddress() {
		return strInternalipaddress;
	}

	public void setIpAddress(String ipAddress) {
		this.strInternalipaddress = ipAddress;
	}

	public String getMacaddress() {
		return strMacaddress;
	}

	public void setMacaddress(String macaddress) {
		this.strMacaddress = macaddress;
	}

	public Long getInternalport() {
		return internalport;
	}

	/**
	 * A primitive parameter, so a null Long passed in is unboxed and throws NullPointerException.
	 * In getDiscover that lands in its catch block and leaves the port null.
	 */
	public void setInternalport(long internalport) {
		this.internalport = internalport;
	}

	public String getPublicipaddress() {
		return strPublicipaddress;
	}

	public void setPublicipaddress(String pubIpAddress) {
		this.strPublicipaddress = pubIpAddress;
	}

	/**
	 * Metodo costruttore.
	 * */
	public DeviceDiscover() throws IOException
	{}

	/**
	 * Ricerca la centrale deCONZ sulla rete tramite il servizio di discover indicato in config.properties (discover.url)
	 * e ne memorizza indirizzi e porta.
	 **/
	public void getDiscover() throws MalformedURLException, IOException, ParseException
	{
		String mode = "GET";
		// The discovery service address comes from the discover.url property, read through Config.
		String strCommand = new Config().getPropertyValue("discover.url");
		URL url = new URL(strCommand);
		HttpURLConnection	conn = (HttpURLConnection)url.openConnection();
		conn.setRequestMethod(mode);
		String jsonResp = null;
		try{
			conn.connect();
			int responsecode = conn.getResponseCode();
			// Serves as the fallback text to parse when the status is not 200. In that case the
			// status message itself reaches the parser.
			jsonResp = conn.getResponseMessage();
			if(responsecode == 200)
			{
				String resp = "";
				// The body is read through a second stream opened on the URL, not from conn. Lines
				// are joined with their line breaks dropped.
				Scanner scan = new Scanner(url.openStream());
				while(scan.hasNext())
					resp += scan.nextLine();
				scan.close();
				jsonResp = resp;
			}
			//tratto il json
			JSONParser parse = new JSONParser();
			Object obj = parse.parse(jsonResp);
			JSONArray jsonarray = (JSONArray)obj;
			
			// Every element overwrites the same four fields, so with several gateways the last one
			// wins. An empty array leaves all fields unchanged and the port null.
			for (int i = 0; i < jsonarray.size(); i++)
		    {
				JSONObject jsonObject = (JSONObject)jsonarray.get(i);
		    	this.setIpAddress((String)jsonObject.get("internalipaddress"));
			    this.setMacaddress((String)jsonObject.get("macaddress"));
			    // json-simple returns integer numbers as Long, which is why this cast works for
			    // "internalport".
			    this.setInternalport((Long)jsonObject.get("internalport"));
				this.setPublicipaddress((String)jsonObject.get("publicipaddress"));		    	
		    }
			
		}
		catch(Exception e)
		{
			// Failures inside the try (network, parse, cast) are logged, not rethrown. Callers
			// detect them through getInternalport() still being null.
			Commands.scriviLogError(connectionFailed + " (" + e.getMessage() + ") | Metodo: getDiscover, Classe: DeviceDiscover, Line: 102");
		}
	}

	/**
	 * Leggo il codice API
	 * */
	public void getApiCode() throws MalformedURLException, IOException, ParseException
	{
		try{
			String mode = "POST";
			// Built from the address and port fields, so discovery or the stored values must
			// already be in place.
			String strCommand = "http://" + this.getIpAddress() + ":" + this.getInternalport() + "/api";
			String body = "{ \"devicetype\":  \"my application\" }";
			final byte[]	bodyBytes = body.getBytes("UTF-8");
			URL url = new URL(strCommand);
			HttpURLConnection	conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod(mode);
			conn.setRequestProperty("Content-Type", "application/json");
			// Must be set before getOutputStream, or the body cannot be written.
			conn.setDoOutput(true);
			conn.connect();
			OutputStream	os = conn.getOutputStream();
			os.write(bodyBytes);
			os.flush();
			// Sends the request and waits for the gateway's reply status.
			int	responsecode = conn.getResponseCode();
			conn.getResponseMessage();
			if(responsecode == 200)
			{
				final InputStream	is = conn.getInputStream();
				byte[]	res = is.readAllBytes();
				String resp = new String(res, "UTF-8");
				//tratto il json
				JSONParser parse = new JSONParser();
				Object obj = parse.parse(resp);
				// A successful reply looks like [{"success":{"username":"ABC123"}}], and the
				// "username" value becomes the key.
				JSONArray jsonarray = (JSONArray)obj;
				
				// With several elements, the last key wins. An element without "success" yields
				// null, and reading from it throws; the catch at the end logs that.
				for (int i = 0; i < jsonarray.size(); i++)
			    {
				    JSONObject jsonObject = (JSONObject)jsonarray.get(i);
			    	JSONObject jsonObjectSuccess = (JSONObject)jsonObject.get("success");
			    	this.setApikey((String)jsonObjectSuccess.get("username"));
				   
			    }
				
				Commands.scriviLogInfo("Apicode impostato correttamente (Method: getDeviceDiscover, Class: DeviceDiscover, Line: 152)");
				//sostituisco i dati nel database
				String sqlCommand = "UPDATE zigbee_configurazioneGenerale SET "+ dd.setPropertiesDiscover("apikey");
				Commands.dbInsertUpdateZigbee(sqlCommand);
			}
			
			// A status other than 200 or 403 leaves the key unchanged and logs nothing.
			if(responsecode == 403)
			{
				Commands.scriviLogError("Errore Apicode, mancata autorizzazione (Method: getDeviceDiscover, Class: DeviceDiscover, Line: 152)");
				System.out.println("Questo errore ha terminato il programma, controlla error.log per maggiori dettagli");
				// The whole process ends here with exit status 1, so callers never see a return
				// after a 403.
				System.exit(1);
			}
		}
		
		catch(Exception e)
		{
			// Errors are only logged. The key keeps its previous value, possibly empty.
			Commands.scriviLogError(connectionFailed + " (" + e.getMessage() + ")");
		}
	}

	/**
	 * Recupera la lista dei dispositivi
	 * */
	public String getDeviceList() throws MalformedURLException, IOException, ParseException
	{
		String mode = "GET";
		String resp = "";
		// GET /api/<key> returns the whole gateway state. The set... methods read its "lights" and
		// "sensors" objects.
		String strCommand = "http://" + this.getIpAddress() + ":" + this.getInternalport() + "/api/" + this.getApikey();
		URL url = new URL(strCommand);
		HttpURLConnection	conn = (HttpURLConnection)url.openConnection();
		conn.setRequestMethod(mode);
		try{
			conn.connect();
			int responsecode = conn.getResponseCode();
			conn.getResponseMessage();
			// A non-200 status returns the empty string. Only an exception returns null, which the
			// set... methods log as a failed connection.
			if(responsecode == 200)
			{
				// Opens a new stream on the URL to read the body, as getDiscover does, and joins
				// the lines without separators.
				Scanner scan = new Scanner(url.openStream());
				while(scan.hasNext())
					resp += scan.nextLine();
				scan.close();
			//La risposta per il momento la trasmetto a chi l'ha ichiesta
			}			
		}
		catch(Exception e)
		{
			Commands.scriviLogError(connectionFailed + " (" + e.getMessage() + ") | Metodo: getDeviceList, Classe: DeviceDiscover");
			return null;
		}
		return resp;
	}

	/**
	 *Richiedo l'aggiornamento di tutti i dati di tutti gli oggetti
	 * */
	public void RefreshDevices() throws Exception
	{
		try{
			long dataInizio = System.currentTimeMillis();
			// Walks the Hashtable keys, and each device refreshes its own JSON using the current
			// address, port and key.
			Enumeration<String> keys = dispositivo.keys();
			while(keys.hasMoreElements())
			{
				Object key = keys.nextElement();
				Dispositivo value = dispositivo.get(key);
				value.refreshJson(this.getIpAddress(), this.getInternalport(), this.getApikey());
			}
			Commands.scriviLogDebug("A fare il RefreshDevices in DeviceDiscover ho impiegato: " + (System.currentTimeMillis() - dataInizio));
		}
		
		catch(Exception e)
		{
			// An exception from one device ends the loop, so devices after it are skipped in that
			// call. The elapsed-time debug line is not written then.
			Commands.scriviLogError(connectionFailed + " (" + e.getMessage() + ") | Metodo: RefreshDevices, Classe: DeviceDiscover");
		}
	}

	/**
	 * Raddoppia apici e backslash per inserire il testo in una stringa SQL
	 * */
	private static String sqlText(Object value)
	{
		// Doubles backslashes, then single quotes, so the text stays inside a quoted SQL literal.
		// For example, O'Brien\x becomes O''Brien\\x. A null value becomes the text "null" through
		// String.valueOf.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 *Creo la lista delle luci
	 * */
	@SuppressWarnings("unchecked")
	public void setLuci(String resp, String deviceT) throws ParseException, IOException, SQLException, ClassNotFoundException
	{
		// A null resp means getDeviceList hit an exception; that case is only logged.
		if(resp != null)
		{
			JSONParser parse = new JSONParser();
			Object obj = parse.parse(resp);
			JSONObject jsonObj = (JSONObject)obj;

			// deviceT names the top-level section, "lights" here. A missing section gives null,
			// and keySet then throws NullPointerException to the caller, since this method has no
			// catch.
			JSONObject lights= (JSONObject) jsonObj.get(deviceT);
			
			
			// The section's keys are gateway device ids, e.g. "3". Each one is passed to the
			// wrapper as its id.
			Iterator itr = lights.keySet().iterator();
			while (itr.hasNext())
			{
			      Object k = itr.next();
			      /* get entry Key from Set */
			      String id = (String) k;
				  JSONObject light = (JSONObject) lights.get(k);
				  String type = (String) light.get("type");
				  // Keeps types containing "light" but not "on/off", case-insensitively. "Extended
				  // color light" passes, while "On/Off light" and "On/Off plug-in unit" do not. An
				  // entry without "type" throws on toLowerCase.
				  if(type.toLowerCase().contains("light") && !type.toLowerCase().contains("on/off"))
				  {
						Luce luce = new Luce(light, this, id, this.comm);
						dispositivo.put("luce-" + luce.getName(), luce);

						// Inserts the device, or updates its name and types when the row's unique
						// key already exists. Every text value goes through sqlText.
						String dispositivoAmbienteQuery1 = "INSERT INTO zigbee_configurazioneDispositivo (id_dispositivo, nome_dispositivo, tipo_dispositivo, tipo_iot) VALUES('"+sqlText(luce.getId())+"','" +sqlText(luce.getName()) + "','" +sqlText(luce.getDeviceType()) + "','" +sqlText(luce.getIotType()) + "') ON DUPLICATE KEY UPDATE nome_dispositivo = '"+sqlText(luce.getName()) + "', tipo_dispositivo = '"+sqlText(luce.getDeviceType()) + "',tipo_iot = '" +sqlText(luce.getIotType()) + "'";
						comm.dbInsertUpdateZigbee(dispositivoAmbienteQuery1);
						
				   }
			 }
		}
		else
		{
			Commands.scriviLogError(connectionFailed + " | Metodo: SetLuci, Classe: DeviceDiscover");
		}
	}
	
	/**
	 * Metodo per creare la lista di Interruttori
	 * */
	@SuppressWarnings("unchecked")
	public void setInterruttori(String resp, String deviceT) throws ParseException, IOException, SQLException, ClassNotFoundException
	{
		if(resp != null)
		{
			JSONParser parse = new JSONParser();
			Object obj = parse.parse(resp);
			JSONObject jsonObj = (JSONObject)obj;

			JSONObject lights= (JSONObject) jsonObj.get(deviceT);
			
			
			Iterator itr = lights.keySet().iterator();
			while (itr.hasNext())
			{
			      Object k = itr.next();
			      /* get entry Key from Set */
			      String id = (String) k;
				  JSONObject light = (JSONObject) lights.get(k);
				  String type = (String) light.get("type");
				  // The mirror of setLuci's filter on the same "lights" section: only types
				  // containing "on/off" are kept, such as "On/Off plug-in unit".
				  if(type.toLowerCase().contains("on/off"))
				  {
						Interruttore interr = new Interruttore(light, this, id, this.comm);
						// The "interruttore-" prefix keeps these keys apart from lights with the
						// same name.
						dispositivo.put("interruttore-" + interr.getName(), interr);
						
						String dispositivoAmbienteQuery1 = "INSERT INTO zigbee_configurazioneDispositivo (id_dispositivo, nome_dispositivo, tipo_dispositivo, tipo_iot) VALUES('"+sqlText(interr.getId())+"','" +sqlText(interr.getName()) + "','" +sqlText(interr.getDeviceType()) + "','" +sqlText(interr.getIotType()) + "') ON DUPLICATE KEY UPDATE nome_dispositivo = '"+sqlText(interr.getName()) + "', tipo_dispositivo = '"+sqlText(interr.getDeviceType()) + "',tipo_iot = '" +sqlText(interr.getIotType()) + "'";
						comm.dbInsertUpdateZigbee(dispositivoAmbienteQuery1);
				   }
			 }
		}
		else
		{
			Commands.scriviLogError(connectionFailed + " | Metodo: SetInterruttori, Classe: DeviceDiscover");
		}
	}
	

	/**
	 * Metodo per creare la lista dei sensori
	 * */
	@SuppressWarnings("unchecked")
	public void setSensoriTemperatura(String resp, String deviceT) throws ParseException, SQLException, ClassNotFoundException
	{
		// A null resp means getDeviceList failed; it is only logged here.
		if(resp != null)
		{
			
			JSONParser parse = new JSONParser();
			Object obj = parse.parse(resp);
			JSONObject jsonObj = (JSONObject)obj;

			// Reads the "sensors" section. A missing section makes keySet throw to the caller.
			JSONObject sensors= (JSONObject) jsonObj.get(deviceT);
			
			
			Iterator itr = sensors.keySet().iterator();
			while (itr.hasNext())
			{
			      Object k = itr.next();
			      /* get entry Key from Set */
			      String id = (String) k;
				  JSONObject sensor = (JSONObject) sensors.get(k);
				  String type = (String) sensor.get("type");
				  // Matches any type containing "temperature" in any letter case.
				  if(type.toLowerCase().contains("temperature"))
				  {
						// Unlike the light wrappers, sensor wrappers are not given the Commands
						// instance.
						SensoreTemperatura sens = new SensoreTemperatura(sensor, this, id);
						dispositivo.put("temperatura-" + sens.getName(), sens);
						
						String dispositivoAmbienteQuery1 = "INSERT INTO zigbee_configurazioneDispositivo (id_dispositivo, nome_dispositivo, tipo_dispositivo, tipo_iot) VALUES('"+sqlText(sens.getId())+"','" +sqlText(sens.getName()) + "','" +sqlText(sens.getDeviceType()) + "','" +sqlText(sens.getIotType()) + "') ON DUPLICATE KEY UPDATE nome_dispositivo = '"+sqlText(sens.getName()) + "', tipo_dispositivo = '"+sqlText(sens.getDeviceType()) + "',tipo_iot = '" +sqlText(sens.getIotType()) + "'";
						comm.dbInsertUpdateZigbee(dispositivoAmbienteQuery1);

						
				   }
			 }
		}else
		{
			Commands.scriviLogError(connectionFailed + " (Method: setSensoriTemperatura, Class: DeviceDiscover, Line: 316)");
		}

	}
	
	/**
	 * Metodo per creare la lista dei sensori di umidità
	 * */
	@SuppressWarnings("unchecked")
	public void setSensoriUmidita(String resp, String deviceT) throws ParseException, SQLException, ClassNotFoundException
	{
		if(resp != null)
		{
			
			JSONParser parse = new JSONParser();
			Object obj = parse.parse(resp);
			JSONObject jsonObj = (JSONObject)obj;

			// Same section handling as setSensoriTemperatura, with a different type filter.
			JSONObject sensors= (JSONObject) jsonObj.get(deviceT);
			
			
			Iterator itr = sensors.keySet().iterator();
			while (itr.hasNext())
			{
			      Object k = itr.next();
			      /* get entry Key from Set */
			      String id = (String) k;
				  JSONObject sensor = (JSONObject) sensors.get(k);
				  String type = (String) sensor.get("type");
				  // Matches types containing "humidity". A sensor whose type matched the
				  // temperature filter is not matched here unless it also contains this word.
				  if(type.toLowerCase().contains("humidity"))
				  {
						SensoreUmidita sens = new SensoreUmidita(sensor, this, id);
						// The "umidita-" prefix separates these keys from temperature sensors with
						// the same name.
						dispositivo.put("umidita-" + sens.getName(), sens);
						
						String dispositivoAmbienteQuery1 = "INSERT INTO zigbee_configurazioneDispositivo (id_dispositivo, nome_dispositivo, tipo_dispositivo, tipo_iot) VALUES('"+sqlText(sens.getId())+"','" +sqlText(sens.getName()) + "','" +sqlText(sens.getDeviceType()) + "','" +sqlText(sens.getIotType()) + "') ON DUPLICATE KEY UPDATE nome_dispositivo = '"+sqlText(sens.getName()) + "', tipo_dispositivo = '"+sqlText(sens.getDeviceType()) + "',tipo_iot = '" +sqlText(sens.getIotType()) + "'";
						comm.dbInsertUpdateZigbee(dispositivoAmbienteQuery1);
						
				   }
			 }
		}else
		{
			Commands.scriviLogError(connectionFailed + " (Method: setSensoriUmidita, Class: DeviceDiscover, Line: 346)");
		}

	}
	
	/**
	 * Metodo per creare la lista dei sensori contatto
	 * */
	@SuppressWarnings("unchecked")
	public void setSensoriContatto(String resp, String deviceT) throws ParseException, SQLException, ClassNotFoundException
	{
		if(resp != null)
		{
			JSONParser parse = new JSONParser();
			Object obj = parse.parse(resp);
			JSONObject jsonObj = (JSONObject)obj;

			// Reads the "sensors" section, like the other sensor methods.
			JSONObject sensors= (JSONObject) jsonObj.get(deviceT);
			
			
			Iterator itr = sensors.keySet().iterator();
			while (itr.hasNext())
			{
			      Object k = itr.next();
			      /* get entry Key from Set */
			      String id = (String) k;
				  JSONObject sensor = (JSONObject) sensors.get(k);
				  String type = (String) sensor.get("type");
				  // Matches types containing "openclose", i.e. contact sensors.
				  if(type.toLowerCase().contains("openclose"))
				  {
						SensoreContatto contatto = new SensoreContatto(sensor, this, id);
						dispositivo.put("contatto-" + contatto.getName(), contatto);
						String dispositivoAmbienteQuery1 = "INSERT INTO zigbee_configurazioneDispositivo (id_dispositivo, nome_dispositivo, tipo_dispositivo, tipo_iot) VALUES('"+sqlText(contatto.getId())+"','" +sqlText(contatto.getName()) + "','" +sqlText(contatto.getDeviceType()) + "','" +sqlText(contatto.getIotType()) + "') ON DUPLICATE KEY UPDATE nome_dispositivo = '"+sqlText(contatto.getName()) + "', tipo_dispositivo = '"+sqlText(contatto.getDeviceType()) + "',tipo_iot = '" +sqlText(contatto.getIotType()) + "'";
						comm.dbInsertUpdateZigbee(dispositivoAmbienteQuery1);

				   }
			 }
		}else
		{
			Commands.scriviLogError(connectionFailed + " (Method: setSensoriContatto, Class: DeviceDiscover, Line: 377)");
		}

	}
	

	/**
	 * Metodo per creare la lista dei sensori presenza
	 * */
	@SuppressWarnings("unchecked")
	public void setSensoriPresenza(String resp, String deviceT) throws ParseException, SQLException, ClassNotFoundException
	{
		if(resp != null)
		{
			JSONParser parse = new JSONParser();
			Object obj = parse.parse(resp);
			JSONObject jsonObj = (JSONObject)obj;

			// Reads the "sensors" section, like the other sensor methods.
			JSONObject sensors= (JSONObject) jsonObj.get(deviceT);
			
			
			Iterator itr = sensors.keySet().iterator();
			while (itr.hasNext())
			{
			      Object k = itr.next();
			      /* get entry Key from Set */
			      String id = (String) k;
				  JSONObject sensor = (JSONObject) sensors.get(k);
				  String type = (String) sensor.get("type");
				  // Matches types containing "presence".
				  if(type.toLowerCase().contains("presence"))
				  {
						SensorePresenza presenza = new SensorePresenza(sensor, this, id);
						dispositivo.put("presenza-" + presenza.getName(), presenza);
						String dispositivoAmbienteQuery1 = "INSERT INTO zigbee_configurazioneDispositivo (id_dispositivo, nome_dispositivo, tipo_dispositivo, tipo_iot) VALUES('"+sqlText(presenza.getId())+"','" +sqlText(presenza.getName()) + "','" +sqlText(presenza.getDeviceType()) + "','" +sqlText(presenza.getIotType()) + "') ON DUPLICATE KEY UPDATE nome_dispositivo = '"+sqlText(presenza.getName()) + "', tipo_dispositivo = '"+sqlText(presenza.getDeviceType()) + "',tipo_iot = '" +sqlText(presenza.getIotType()) + "'";
						comm.dbInsertUpdateZigbee(dispositivoAmbienteQuery1);

				   }
			 }
		}
		else
		{
			Commands.scriviLogError(connectionFailed + " (Method: setSensoriPresenza, Class: DeviceDiscover, Line: 408)");
		}

	}
	
	

	/**
	 * Metodo per creare la Sirena
	 * */
	@SuppressWarnings("unchecked")
	public void setSirena(String resp, String deviceT) throws ParseException, IOException, SQLException, ClassNotFoundException
	{
		if(resp != null)
		{
			JSONParser parse = new JSONParser();
			Object obj = parse.parse(resp);
			JSONObject jsonObj = (JSONObject)obj;

			// Sirens come from the "lights" section, not "sensors".
			JSONObject lights= (JSONObject) jsonObj.get(deviceT);
			
			Iterator itr = lights.keySet().iterator();
			while (itr.hasNext())
			{
			      Object k = itr.next();
			      /* get entry Key from Set */
			      String id = (String) k;
				  JSONObject light = (JSONObject) lights.get(k);
				  String type = (String) light.get("type");
				  // Matches types containing "warning". Such a type without "light" in it is also
				  // skipped by setLuci.
				  if(type.toLowerCase().contains("warning"))
				  {
						Sirena sirena = new Sirena(light, this, id);
						dispositivo.put("sirena-" + sirena.getName(), sirena);
						String dispositivoAmbienteQuery1 = "INSERT INTO zigbee_configurazioneDispositivo (id_dispositivo, nome_dispositivo, tipo_dispositivo, tipo_iot) VALUES('"+sqlText(sirena.getId())+"','" +sqlText(sirena.getName()) + "','" +sqlText(sirena.getDeviceType()) + "','" +sqlText(sirena.getIotType()) + "') ON DUPLICATE KEY UPDATE nome_dispositivo = '"+sqlText(sirena.getName()) + "', tipo_dispositivo = '"+sqlText(sirena.getDeviceType()) + "',tipo_iot = '" +sqlText(sirena.getIotType()) + "'";
						comm.dbInsertUpdateZigbee(dispositivoAmbienteQuery1);

				   }
			 }
		}
		else
		{
			Commands.scriviLogError(connectionFailed + " (Method: setSirena, Class: DeviceDiscover, Line: 438)");
		}

	}

	/**
	 * Metodo per creare la lista dei sensori luminosità
	 * */
	@SuppressWarnings("unchecked")
	public void setSensoriLuminosita(String resp, String deviceT) throws ParseException, SQLException, ClassNotFoundException
	{
		if(resp != null)
		{
			
			JSONParser parse = new JSONParser();
			Object obj = parse.parse(resp);
			JSONObject jsonObj = (JSONObject)obj;

			// Reads the "sensors" section, like the other sensor methods.
			JSONObject sensors= (JSONObject) jsonObj.get(deviceT);
			
			
			Iterator itr = sensors.keySet().iterator();
			while (itr.hasNext())
			{
			      Object k = itr.next();
			      /* get entry Key from Set */
			      String id = (String) k;
				  JSONObject sensor = (JSONObject) sensors.get(k);
				  String type = (String) sensor.get("type");
				  // Matches "lightlevel". This does not clash with setLuci, because that method
				  // reads the "lights" section instead.
				  if(type.toLowerCase().contains("lightlevel"))
				  {
						SensoreLuminosita sens = new SensoreLuminosita(sensor, this, id);
						dispositivo.put("luminosita-" + sens.getName(), sens);
						
						String dispositivoAmbienteQuery1 = "INSERT INTO zigbee_configurazioneDispositivo (id_dispositivo, nome_dispositivo, tipo_dispositivo, tipo_iot) VALUES('"+sqlText(sens.getId())+"','" +sqlText(sens.getName()) + "','" +sqlText(sens.getDeviceType()) + "','" +sqlText(sens.getIotType()) + "') ON DUPLICATE KEY UPDATE nome_dispositivo = '"+sqlText(sens.getName()) + "', tipo_dispositivo = '"+sqlText(sens.getDeviceType()) + "',tipo_iot = '" +sqlText(sens.getIotType()) + "'";
						comm.dbInsertUpdateZigbee(dispositivoAmbienteQuery1);

				   }
			 }
		}
		else
		{
			Commands.scriviLogError(connectionFailed + " (Method: setSensoriLuminosita, Class: DeviceDiscover, Line: 469)");
		}


	}
	
	
	/**
	 * Crea una lista di sensori switch
	 * */
	@SuppressWarnings("unchecked")
	public void setSensoriSwitch(String resp, String deviceT) throws ParseException, SQLException, ClassNotFoundException
	{
		if(resp != null)
		{
			JSONParser parse = new JSONParser();
			Object obj = parse.parse(resp);
			JSONObject jsonObj = (JSONObject)obj;

			// Reads the "sensors" section, like the other sensor methods.
			JSONObject sensors= (JSONObject) jsonObj.get(deviceT);
			
			
			Iterator itr = sensors.keySet().iterator();
			while (itr.hasNext())
			{
			      Object k = itr.next();
			      /* get entry Key from Set */
			      String id = (String) k;
				  JSONObject sensor = (JSONObject) sensors.get(k);
				  String type = (String) sensor.get("type");
				  // Matches any type containing "switch", in any letter case.
				  if(type.toLowerCase().contains("switch"))
				  {
					    SensoreSwitch sensSwitch = new SensoreSwitch(sensor, this, id);
						dispositivo.put("switch-" + sensSwitch.getName(), sensSwitch);
						String dispositivoAmbienteQuery1 = "INSERT INTO zigbee_configurazioneDispositivo (id_dispositivo, nome_dispositivo, tipo_dispositivo, tipo_iot) VALUES('"+sqlText(sensSwitch.getId())+"','" +sqlText(sensSwitch.getName()) + "','" +sqlText(sensSwitch.getDeviceType()) + "','" +sqlText(sensSwitch.getIotType()) + "') ON DUPLICATE KEY UPDATE nome_dispositivo = '"+sqlText(sensSwitch.getName()) + "', tipo_dispositivo = '"+sqlText(sensSwitch.getDeviceType()) + "',tipo_iot = '" +sqlText(sensSwitch.getIotType()) + "'";
						comm.dbInsertUpdateZigbee(dispositivoAmbienteQuery1);

				   }
			 }
		
		}
		else
		{
			Commands.scriviLogError(connectionFailed + " (Method: setSensoriSwitch, Class: DeviceDiscover, Line: 499)");
		}
	}
	
	
	
	
	
	
	/**
	 * Ritorno l'oggetto di un dispositivo
	 * */
	public Dispositivo getDispositivoByName(String nomeDispositivo)
	{
		// The name must carry its kind prefix, e.g. "sirena-Hall". An unknown name returns null,
		// and a null name makes Hashtable throw NullPointerException.
		return dispositivo.get(nomeDispositivo);
	}
 
	/**
	 * Invia i comandi alle luci
	 * */
	public boolean CommandLuce(String mode, String url, String body)
	{
		try {
			// A null body throws here and is caught below, so the method returns false.
			final byte[] bodyBytes = body.getBytes("UTF-8");
			// Like getDeviceList, the request goes to internalport. The url argument is appended
			// after the key and must start with "/", as in "/lights/3/state".
			URL urlObj = new URL("http://" + strInternalipaddress + ":" + internalport + "/api/" + strApikey + url);
			HttpURLConnection	conn = (HttpURLConnection)urlObj.openConnection();
			// mode is the HTTP method sent to the gateway, e.g. "PUT".
			conn.setRequestMethod(mode);
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setDoOutput(true);
			conn.connect();
			OutputStream	os = conn.getOutputStream();
			os.write(bodyBytes);
			os.flush();
			int	responsecode = conn.getResponseCode();
			conn.getResponseMessage();
			boolean boolRisp = false;
			// Only status 200 counts as success. The reply is parsed as a JSON array but not used
			// otherwise. A reply that is not an array throws ClassCastException, and the catch
			// then returns false.
			if(responsecode == 200)
			{
				boolRisp = true;
				//invece se mi arriva la risposta quese sono i dati che mi restituisce
				final InputStream	is = conn.getInputStream();
				byte[]	res = is.readAllBytes();
				String resp = new String(res, "UTF-8");
				//tratto il json
				JSONParser parse = new JSONParser();
				Object obj = parse.parse(resp);
				JSONArray jsonArray = (JSONArray)obj;
			}
			return boolRisp;
		} catch (Exception myExc)
		{
			// Failures are printed to standard error, not written to the log file.
			myExc.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Invio comando al sensore di movimento presenza
	 * */
	public boolean CommandMovimento(String mode, String url, String body)
	{
		try {
			// A null body throws here and is caught, so the method returns false.
			final byte[] bodyBytes = body.getBytes("UTF-8");
			// Same rules as CommandLuce: internalport, and url must begin with "/".
			URL urlObj = new URL("http://" + strInternalipaddress + ":" + internalport + "/api/" + strApikey + url);
			HttpURLConnection	conn = (HttpURLConnection)urlObj.openConnection();
			conn.setRequestMethod(mode);
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setDoOutput(true);
			conn.connect();
			OutputStream	os = conn.getOutputStream();
			os.write(bodyBytes);
			os.flush();
			int	responsecode = conn.getResponseCode();
			conn.getResponseMessage();
			boolean boolRisp = false;
			// As in CommandLuce, only 200 is success, and a reply that is not a JSON array ends in
			// the catch with false.
			if(responsecode == 200)
			{
				boolRisp = true;
				//invece se mi arriva la risposta quese sono i dati che mi restituisce
				final InputStream	is = conn.getInputStream();
				byte[]	res = is.readAllBytes();
				String resp = new String(res, "UTF-8");
				//tratto il json
				JSONParser parse = new JSONParser();
				Object obj = parse.parse(resp);
				JSONArray jsonArray = (JSONArray)obj;
			}
			return boolRisp;
		} catch (Exception myExc)
		{
			// Printed to standard error only.
			myExc.printStackTrace();
			return false;
		}
	}
	
	
	/**
	 * Imposto i parametri di discover all'interno del query per l'update del database
	 * */
	public String setPropertiesDiscover(String propertyType) throws IOException, SQLException, ClassNotFoundException
	{
		String sqlCommand = "";
		if(propertyType.equals("discover"))
		{
			sqlCommand = "internalipaddress = '"+sqlText(this.getIpAddress()) + "', internalport = " + this.getInternalport() + ", macaddress = '" + sqlText(this.getMacaddress()) + "', publicipaddress = '" + sqlText(this.getPublicipaddress()) + "'";
		}
		
		// "apikey" gives api_key = '<key>'. Any other propertyType returns the empty string.
		if(propertyType.equals("apikey"))
		{
			sqlCommand = "api_key = '" + sqlText(this.getApikey()) + "'";
		}
		
		return sqlCommand;
	}
	
	
	
	/**
	 * Verifico che la fascia oraria sia di avvisare l'utente o meno
	 * */
	public boolean checkOrarioLavoro(int h_inizio, int h_fine)
	{
		// Current local hour, from 0 to 23.
		int orarioAttuale = Integer.parseInt(new SimpleDateFormat("HH").format(Calendar.getInstance().getTime()));
		
		boolean bLavoro = false;
		// Both bounds are inclusive. With 8 and 18, 18:59 counts (hour 18) but 19:00 does not. A
		// range across midnight such as 22 to 6 never matches, since no hour is both at least 22
		// and at most 6.
		if(orarioAttuale >= h_inizio && orarioAttuale <= h_fine)
		{
			bLavoro = true;
		}else
		{
			bLavoro = false;
		}


		return bLavoro;
	}
	
	/**
	 * Restituisce l'ora del sistema
	 * */
	public static int oraAttuale()
	{
		// The same hour computation as checkOrarioLavoro, available without an instance.
		String orario = new SimpleDateFormat("HH").format(Calendar.getInstance().getTime());
		int ora = Integer.parseInt(orario);
		return ora;
	}
	
	/**
	 * Restituisco l'istanza unica di DeviceDiscover, creandola e configurandola al primo utilizzo
	 * */
	public static DeviceDiscover getDeviceDiscover() throws Exception
	{
		long dataInizio = System.currentTimeMillis();
		// Only the first call runs setup. Later calls return the same instance, even if parts of
		// setup failed.
		if(dd == null)
		{
			// Assigned before setup so that getApiCode, which reads dd, works on this object.
			dd = new DeviceDiscover();
			String localIpAddress = "";
			// 0 marks a missing port and forces discovery below.
			long localPort = 0;
			String localMacAddress = "";
			String localPublicIpAddress = "";
			String apiKey = "";
			
			// With several rows the last row's values win. With none, the defaults remain, and
			// discovery and a key request follow.
			String sqlCommand = "SELECT * FROM zigbee_configurazioneGenerale";
			Statement st = null;
			ResultSet rs = null;
			
			Class.forName("com.mysql.cj.jdbc.Driver");
			Connection conn = null;
			
			//mi collego al database
			try{
				// The connection string is built from static fields of Commands.
				conn = DriverManager.getConnection(Commands.url + "?user=" + Commands.user + "&password=" + Commands.password);
				
				st = conn.createStatement();
				rs = st.executeQuery(sqlCommand);
				while(rs.next())
				{
					localIpAddress = rs.getString("internalipaddress");
					// A null column leaves the port at 0, which triggers discovery.
					if(rs.getString("internalport") != null)
					{
						localPort = Long.parseLong(rs.getString("internalport"));
					}else
					{
						localPort = 0;
					}
					
					localMacAddress = rs.getString("macaddress");
					localPublicIpAddress = rs.getString("publicipaddress");
					apiKey = rs.getString("api_key");
					
					// Mail settings are copied into static fields of Commands for use elsewhere.
					Commands.username = rs.getString("mail_username");
					Commands.passwordMail = rs.getString("mail_password");
					Commands.host = rs.getString("mail_host");
					Commands.porta = rs.getString("mail_smtp_port");
					Commands.auth = rs.getString("mail_smtp_auth");
					Commands.destinatario = rs.getString("mail_to");
					Commands.mittente = rs.getString("mail_from");
					Commands.nomeAzienda = rs.getString("nome_azienda");
					
					// A flag is true only for the text "1". A null column throws
					// NullPointerException, which the catch below logs before setup continues.
					if(rs.getString("mail_info").equals("1"))
					{
						Commands.mail_info = true;
					}else
					{
						Commands.mail_info = false;
					}
					
					if(rs.getString("mail_warning").equals("1"))
					{
						Commands.mail_warning = true;
					}else
					{
						Commands.mail_warning = false;
					}
					
					if(rs.getString("mail_error").equals("1"))
					{
						Commands.mail_error = true;
					}else
					{
						Commands.mail_error = false;
					}
					
					if(rs.getString("mail_start").equals("1"))
					{
						Commands.mail_start = true;
					}else
					{
						Commands.mail_start = false;
					}
					
					if(rs.getString("refresh_program").equals("1"))
					{
						Commands.refresh_program = true;
					}else
					{
						Commands.refresh_program = false;
					}
					
					if(rs.getString("mail_general").equals("1"))
					{
						Commands.mail_general = true;
					}else
					{
						Commands.mail_general = false;
					}
					
				}

				//fine operazioni e chiusura
				rs.close();
				st.close();
				conn.close(); 
				
			}catch(Exception e)
			{
				// Database failures are logged, and setup goes on with whatever values were read
				// before the failure.
				e.printStackTrace();
				
				try{
					if(conn!=null) conn.close(); 
					if(rs!=null) rs.close();
					if(st!=null) st.close();
				}catch(SQLException es){
					es.printStackTrace();
				}
				Commands.scriviLogError("Conessione non riuscita con il DataBase (" + e.getMessage() + ")");
			}
			
			// The defaults are "" rather than null, so when no row was read, discovery is
			// triggered by the port being 0.
			if(localIpAddress == null || localPort == 0 || localMacAddress == null || localPublicIpAddress == null)
			{
				dd.getDiscover();
				// Saves what discovery found. After a failed discovery the port is still null and
				// the stored values are left as they are.
				if(dd.getInternalport() != null)
				{
					sqlCommand = "UPDATE zigbee_configurazioneGenerale SET "+ dd.setPropertiesDiscover("discover");
					Commands.dbInsertUpdateZigbee(sqlCommand);
				}
				
			}else
			{
				// Stored values are used as they are, with no contact to the gateway.
				dd.setIpAddress(localIpAddress);
				dd.setInternalport(localPort);
				dd.setMacaddress(localMacAddress);
				dd.setPublicipaddress(localPublicIpAddress);
			}
			
			// A missing or empty key asks the gateway for a new one. A 403 reply there ends the
			// process.
			if(apiKey == null || apiKey.equals(""))
			{
				dd.getApiCode();
			}else
			{
				dd.setApikey(apiKey);
			}
			long dataInizio1 = System.currentTimeMillis();
			// Each call fetches a fresh device list, so setup makes nine such requests. Lights,
			// switches and sirens read "lights", and the other methods read "sensors".
			dd.setLuci(dd.getDeviceList(), "lights");
			dd.setInterruttori(dd.getDeviceList(), "lights");
			dd.setSensoriTemperatura(dd.getDeviceList(), "sensors");
			dd.setSensoriUmidita(dd.getDeviceList(), "sensors");
			dd.setSensoriLuminosita(dd.getDeviceList(), "sensors");
			dd.setSensoriContatto(dd.getDeviceList(), "sensors");
			dd.setSensoriPresenza(dd.getDeviceList(), "sensors");
			dd.setSirena(dd.getDeviceList(), "lights");
			dd.setSensoriSwitch(dd.getDeviceList(), "sensors");
			Commands.scriviLogDebug("A fare il set dei dispositivi in DeviceDiscover ho impiegato: " + (System.currentTimeMillis() - dataInizio1));
		}
		// On the first call this includes all setup time. On later calls it is close to zero.
		Commands.scriviLogDebug("A fare il set dei dispositivi in DeviceDiscover ho impiegato: " + (System.currentTimeMillis() - dataInizio));
		return dd;
	}
	
	/**
	 * Aggiorno la configurazioa generale
	 * */
	public static void refreshConfigurazione() throws Exception
	{
		long dataInizio = System.currentTimeMillis();
		
		// Rereads only the mail fields and the mail_general and refresh_program flags. The
		// address, port, key and other mail flags stay as loaded by getDeviceDiscover.
		String sqlCommand = "SELECT * FROM zigbee_configurazioneGenerale";
		Statement st = null;
		ResultSet rs = null;
		
		Class.forName("com.mysql.cj.jdbc.Driver");
		Connection conn = null;
		
		//mi collego al database
		try{
			conn = DriverManager.getConnection(Commands.url + "?user=" + Commands.user + "&password=" + Commands.password);
			
			st = conn.createStatement();
			rs = st.executeQuery(sqlCommand);
			while(rs.next())
			{
				Commands.username = rs.getString("mail_username");
				Commands.passwordMail = rs.getString("mail_password");
				Commands.host = rs.getString("mail_host");
				Commands.porta = rs.getString("mail_smtp_port");
				Commands.auth = rs.getString("mail_smtp_auth");
				Commands.destinatario = rs.getString("mail_to");
				Commands.mittente = rs.getString("mail_from");
				Commands.nomeAzienda = rs.getString("nome_azienda");
				
				if(rs.getString("mail_general").equals("1"))
				{
					Commands.mail_general = true;
				}else
				{
					Commands.mail_general = false;
				}
				
				if(rs.getString("refresh_program").equals("1"))
				{
					Commands.refresh_program = true;
				}else
				{
					Commands.refresh_program = false;
				}
				
			}

			//fine operazioni e chiusura
			rs.close();
			st.close();
			conn.close(); 
			
		}catch(Exception e)
		{
			e.printStackTrace();
			
			try{
				if(conn!=null) conn.close(); 
				if(rs!=null) rs.close();
				if(st!=null) st.close();
			}catch(SQLException es){
				es.printStackTrace();
			}
			// Values assigned before a failure stay in place, and the rest keep their previous
			// contents.
			Commands.scriviLogError("Conessione non riuscita con il DataBase (" + e.getMessage() + ")");
		}

		Commands.scriviLogDebug("A fare il refreshConfigurazione in DeviceDiscover ho impiegato: " + (System.currentTimeMillis() - dataInizio));
	}

}
