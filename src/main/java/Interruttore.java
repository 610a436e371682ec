/*
 * Represents a gateway light switch. It keeps the on/off state and reachability parsed from its
 * JSON and writes every state it sets to the database through Commands.updateStatoDispositivo. It
 * turns the switch on or off with a PUT through DeviceDiscover.CommandLuce. Both setters raise the
 * inherited changed flag on a transition, which refreshJson then uses to log and store a row.
 */
import java.io.IOException;
import java.sql.SQLException;

import javax.mail.MessagingException;

import org.json.simple.JSONObject;

public class Interruttore extends Dispositivo {
		
	protected Boolean stato;

	protected Boolean reachable;
	
	private String iotType;
	
	private DeviceDiscover dd;
	
	private String statoToString;
	
	private String accesoManualmente;
	
	private Commands com;
	
	public Interruttore(JSONObject obj, DeviceDiscover cmd, String id, Commands cm) throws IOException {		
		// deviceType is fixed to lights, so fetches and commands use the /lights/ path; com is
		// assigned before parseJson because setStato needs it.
		super(obj, cmd, "lights", id);	
		com = cm;
        parseJson(obj);
        setIotType("interruttore");
        this.dd = dd;
	}
	
	public Boolean getStato() {
		return stato;
	}
	
	public void setStato(Boolean stato) throws SQLException, ClassNotFoundException {
        // Every call writes to the database, even when the value is unchanged; only a differing
        // value raises the changed flag.
        if(getStato() != stato) {
            setChanged(true);
        }
        this.stato = stato;
        this.setStatoToString();
        com.updateStatoDispositivo(getId(), stato);
    }
	
	public String getStatoToString() {
		return statoToString;
	}
	
	public void setStatoToString() {
		if(this.stato == true) {
			this.statoToString = "acceso";
		}else {
			this.statoToString = "spento";
		}		
	}

	public Boolean getReachable() {
		return reachable;
	}

	public void setReachable(Boolean reachable) {
        // The first call, with nothing stored yet, seeds reachable as true and marks a change, so
        // an initial false reading still counts as a transition.
        if(getReachable() == null) {
            this.reachable = true;
            setChanged(true);
        }
        if(this.getReachable() != reachable) {
            setChanged(true);
        }
        // Tests the whole changed flag, which setStato may already have raised, so the offline
        // message is logged whenever any change is seen while the reading is false.
        if(this.getChanged()) {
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
		
	public String getAccesoManualmente() {
		return accesoManualmente;
	}
	
	public void setAccesoManualmente(String accesoManualmente) {
		this.accesoManualmente = accesoManualmente;
	}
	
	public void accendi() throws IOException, MessagingException, SQLException, ClassNotFoundException {
		String mode = "PUT", url = "/lights/" + this.getId() + '/' + "state", body = "{ \"on\":  true }";		
		// The local state is updated only after CommandLuce returns without throwing.
		this.getCmd().CommandLuce(mode, url, body);		
		this.setStato(true);		
	}
	
	public void spegni() throws IOException, MessagingException, SQLException, ClassNotFoundException {
		String mode = "PUT", url = "/lights/" + this.getId() + '/' + "state", body = "{ \"on\":  false }";
		this.getCmd().CommandLuce(mode, url, body);
		this.setStato(false);		
	}
			
	public void parseJson(JSONObject light) {
		JSONObject stateObj = (JSONObject) light.get("state");
		Boolean stateOn = (Boolean) stateObj.get("on");
		Boolean Breachable = (Boolean) stateObj.get("reachable");
		// A setStato failure is only logged, so reachability is still parsed.
		try {
			setStato(stateOn);
		} catch (Exception e) {
			Commands.scriviLogError("Errore setStato Interruttore | " + e.getMessage() + " | Method: parseJson | Class: Interruttore");
		}
		setReachable(Breachable);
	}
	
	public String getLog() {
		return "Stato=" + this.getStato() + " Reachable=" + this.getReachable();
	}

	public String getStringNewjest() {
		// Fields are separated by semicolons, for example Stato=true;Reachable=false, and stored
		// as device_data.
		return "Stato=" + this.getStato() + ";" + "Reachable=" + this.getReachable();
	}
	
	public void ReachableControl() {		
		com.scriviLogDisp("Il dispositivo " + this.getName() + " è offline.");		
	}	
}
