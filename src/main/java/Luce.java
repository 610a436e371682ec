/*
 * Models a light, reading its state from a JSON object and keeping local copies of on/off, hue,
 * brightness, colour temperature and reachability. The setters mark the device as changed, and
 * setStato also writes the state to the database through Commands. Commands go out as PUT requests
 * built here and sent by getCmd().CommandLuce, and the local value is updated before or after each
 * request. A Timer can cycle random hues until it is stopped.
 */
import java.io.IOException;
import java.sql.SQLException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.mail.MessagingException;

import org.json.simple.JSONObject;

/*
Luce comandata tramite richieste PUT su /lights/{id}/state (accensione, colore, luminosita, temperatura).
 */
public class Luce extends Dispositivo {

	private Timer t;
	protected Boolean stato;
	private int color;
	private int luceTemperature;
	private int brightness;
	protected Boolean reachable;
	private String iotType;
	private DeviceDiscover dd;
	private String statoToString;
	private String colorToString;
	private String accesoManualmente;
	/**
	 * Hue values mapped to the names "rossa" and "blu" by setColorToString.
	 */
	private int coloreRosso = 400;
	private int coloreBlu = 42500;
	private Commands com;

	public Luce(JSONObject obj, DeviceDiscover dd , String id,Commands cm) throws IOException {
		super(obj, dd,"lights",id);
		// Assigned before parseJson, because parseJson calls setStato, which uses com to update
		// the database.
		com = cm;
		parseJson(obj);
		setIotType("luce");
		this.dd = dd;
	}

	
	
	public Boolean getStato() {
		return stato;
	}
	
	public void setStato(Boolean stato) throws SQLException, ClassNotFoundException {
		// Marks the change before storing, then refreshes the text form and saves the new state to
		// the database.
		if(getStato() != stato)
			setChanged(true);
		
		this.stato = stato;
		setStatoToString();
		com.updateStatoDispositivo(this.getId(), stato);
	}
	
	public String getStatoToString() {
		return statoToString;
	}
	
	public void setStatoToString() {
		if(stato)
			statoToString = "accesa";
		else
			statoToString ="spenta";
	}
	
	public int getLuceTemperature() {
		return luceTemperature;
	}

	public void setLuceTemperature(int luceTemperature) {
		this.luceTemperature = luceTemperature;
	}

	public String getAccesoManualmente() {
		return accesoManualmente;
	}



	public void setAccesoManualmente(String accesoManualmente) {
		this.accesoManualmente = accesoManualmente;
	}




	public void setIotType(String iotType) {
		this.iotType = iotType;
	}
	
	@Override
	public String getIotType() {
		return iotType;
	}
	
	public Boolean getReachable() {
		return reachable;
	}
	
	public void setReachable(Boolean reachable) {
		
		// On the first call reachable is null, so it is set to true and marked changed. For
		// example, a first call with false then differs, logs the device as offline and stores
		// false.
		if(getReachable() == null){
			this.reachable = true;
			setChanged(true);
		}
			
		if(getReachable() != reachable)
			setChanged(true);
		
		if(getChanged() && !reachable)
			ReachableError();
		
		this.reachable = reachable;
	}
	
	public int getColor() {
		return color;
	}
	
	public void setColor(int colore) {
		if(getColor() != colore)
			setChanged(true);
		
		this.color = colore;
		setColorToString();
	}
	
	public String getColorToString() {
		return colorToString;
	}
	
	public void setColorToString() {
		if(color == coloreRosso)
			colorToString = "rossa";
		else if(color == coloreBlu)
			colorToString = "blu";
		else
			colorToString = null;
	}
	
	public int getBrightness() {
		return brightness;
	}
	
	public void setBrightness(int bri) {
		if(getBrightness() != bri)
			setChanged(true);
		
		this.brightness = bri;
	}

	public void accendi() throws IOException, MessagingException, SQLException, ClassNotFoundException {
		// The request is sent before setStato, so the local and database state change only if
		// CommandLuce returns without throwing.
		String mode = "PUT";
		String url = "/lights/"+getId()+"/state";
		String body = "{ \"on\":  true}";
		getCmd().CommandLuce(mode, url, body);
		this.setStato(true);
	}
	
	public void spegni() throws IOException, MessagingException, SQLException, ClassNotFoundException {
		String mode = "PUT";
		String url = "/lights/"+getId()+"/state";
		String body = "{ \"on\":  false}";
		getCmd().CommandLuce(mode, url, body);
		this.setStato(false);
		
	}
	
	public void cambiaColore(int colore) throws IOException, MessagingException, SQLException, ClassNotFoundException {
		// Turns the light on first, then stores the new hue so the request body below carries the
		// new value.
		if(!getStato())
			accendi();

		setColor(colore);
		
		String mode = "PUT";
		String url = "/lights/"+getId()+"/state";
		String body = "{ \"hue\":  "+getColor()+" }";
		getCmd().CommandLuce(mode, url, body);
		
	}
	
	public void cambiaBrightness(int brightness) throws IOException, MessagingException, SQLException, ClassNotFoundException {
		if(!getStato())
			accendi();

		
		setBrightness(brightness);
		
		String mode = "PUT";
		String url = "/lights/"+getId()+"/state";
		String body = "{ \"bri\":  "+getBrightness()+" }";
		getCmd().CommandLuce(mode, url, body);
		
	}
	
	public void cambiaTemperatura(int ct) throws IOException, MessagingException, SQLException, ClassNotFoundException {
		if(!getStato())
			accendi();
		
		setLuceTemperature(ct);
		
		String mode = "PUT";
		String url = "/lights/"+getId()+"/state";
		String body = "{ \"ct\":  "+getLuceTemperature()+" }";
		getCmd().CommandLuce(mode, url, body);
		
	}
	
	public void startColorLoop() {
		// Starts only one Timer; while one is running, a second call does nothing.
		if(t == null) {
			t = new Timer();
			t.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// Every 1500 ms, after a first delay of 1500 ms, picks a hue from 0 to 65534.
					// Errors are caught and logged so the Timer thread keeps running.
					int colore = new Random().nextInt(65535);
					try {
						cambiaColore(colore);
					}catch(Exception e) {
						Commands.scriviLogError("Errore cambiaColore Luce | "+e.getMessage() + " | Method: startColorLoop | Class: Luce");
					}
				}
			}, 1500, 1500);
		}
	
	}
	
	public void stopColorLoop() {
		if(t != null) {
			t.cancel();
		}
		// Cleared so a later startColorLoop can create a new Timer.
		t = null;
	}

	@Override
	public  void parseJson(JSONObject light) {
    	
		JSONObject stateObj = (JSONObject)light.get("state");
	
		Boolean stateOn = (Boolean)stateObj.get("on");

	
		Boolean Breachable = (Boolean)stateObj.get("reachable");
		
		// A failure in setStato is logged so reachability, hue, brightness and temperature are
		// still read.
		try {
			setStato(stateOn);
		}catch(Exception e) {
			Commands.scriviLogError("Errore setStato Luce | "+e.getMessage() + " | Method: parseJson | Class: Luce");
		}
		
		setReachable(Breachable);
		// Hue and ct are optional and left as they were when absent; bri must be present, because
		// Integer.parseInt is applied to it directly.
		Object hue = stateObj.get("hue");
		if(hue != null)
			setColor(Integer.parseInt(hue.toString()));
	
		Object bri = stateObj.get("bri");
		setBrightness(Integer.parseInt(bri.toString()));

    	Object objCt = stateObj.get("ct");
    	if(objCt != null)
    		setLuceTemperature(Integer.parseInt(objCt.toString()));

    }
	
	/*
	 * log relativi all'aggiornameto dello statu reachable dei dispositivi
	 */
	public void ReachableError() {
		Commands.scriviLogDisp("il dispositivo "+getName()+" è offline");
		
	}
	
    @Override
    public String getLog() {
        return "Stato="+getStato() + " Colore=" + getColor() + " Luminosita=" +getBrightness() + " ColorTemperature=" + getLuceTemperature() + " Reachable="+getReachable();
    }
    
	@Override
    public String getStringNewjest() {
    	// Same values as getLog, but separated by semicolons instead of spaces.
    	return "Stato="+getStato() + ";Colore=" + getColor() + ";Luminosita=" +getBrightness() + ";ColorTemperature=" + getLuceTemperature() + ";Reachable="+getReachable();
    }
}
