/*
 * Drives a siren reached through the "lights" endpoints. parseJson only reads state.reachable,
 * while accendiSirena and spegniSirena send alert commands through getCmd().CommandLuce and then
 * record the on/off state locally. When the changed flag is set and the new reachability is false,
 * a line is written to the device log.
 */
import java.io.IOException;

import javax.mail.MessagingException;

import org.json.simple.JSONObject;

public class Sirena extends Dispositivo 
{
	/**
	 * Starts false and changes only through accendiSirena and spegniSirena; parseJson never
	 * touches it.
	 */
	protected boolean stato = false;
	/**
	 * Null until the first parseJson, which setReachable handles specially.
	 */
	protected Boolean reachable;
	private String iotType;
	private DeviceDiscover dd;

	public Sirena(JSONObject obj, DeviceDiscover cmd, String id) 
			throws IOException 
	{
		super(obj,cmd,"lights",id);
		this.parseJson(obj);
		this.setIotType("sirena");
		this.dd = dd;
	}

	public boolean getStato() {
		return stato;
	}

	public void setStato(boolean stato) {
		if(this.getStato() != stato) {
			this.setChanged(true);
		}
		this.stato = stato;
	}

	public Boolean getReachable() {
		return reachable;
	}

	public void setReachable(Boolean reachable) {
		// On the first call the stored null becomes true, so a siren first seen offline counts
		// as a change.
		if(this.getReachable() == null) {
			this.reachable = true;
			this.setChanged(true);
		}
		if(this.getReachable() != reachable) {
			this.setChanged(true);
		}
		// The offline check reads the new value, which is stored only at the end.
		if(this.getChanged()) {
			// This class never clears the changed flag, so a flag left over from an earlier change
			// also lets an offline value be logged here.
			if(!reachable) {
				ReachableControl();
			}
		}
		this.reachable = reachable;
	}

	public void setIotType(String iotType) {
		this.iotType = iotType;
	}

	public String getIotType() {
		return iotType;
	}

	/**
	 * Sends PUT to "/lights/<id>/state" with alert "select". stato is set only after CommandLuce
	 * returns, so a thrown exception leaves it unchanged.
	 */
	public void accendiSirena() 
			throws IOException, MessagingException {
		String mode = "PUT";
		String url = "/lights/" + this.getId() + "/state"; 
		String body = "{ \"alert\":  " + "\"select\"" + " }";
		getCmd().CommandLuce(mode, url, body);
		this.setStato(true);
	}

	public void spegniSirena() 
			throws IOException, MessagingException 
	{
		String mode = "PUT";
		String url = "/lights/" + this.getId() + "/state"; 
		// Same request with alert "none", followed by stato false.
		String body = "{ \"alert\":  " + "\"none\"" + " }";
		getCmd().CommandLuce(mode, url, body);
		this.setStato(false);
	}

	@Override
	public void parseJson(JSONObject light) {
		JSONObject stateObj  = (JSONObject) light.get("state");
		Boolean reachableOn = (Boolean) stateObj.get("reachable");
		this.setReachable(reachableOn);
	}

	public void ReachableControl() 
	{
		// Writes an offline notice with the device name to the device log via
		// Commands.scriviLogDisp.
		Commands.scriviLogDisp("l dispositivo " + this.getName() + " \u00e8 offline.");
	}
	
	@Override
	public String getLog() {
		return 
				"Stato=" + this.getStato() + " " +
				"Reachable=" + this.getReachable();
	}

	public String getStringNewjest() {
		return 
				"Stato=" + this.getStato() + ";" +
				"Reachable=" + this.getReachable();
	}
}
