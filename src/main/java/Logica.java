/*
 * Abstract base for environment logic, holding the environment and the DeviceDiscover. When run as
 * a thread it calls eseguiLogica only if the environment is active, and logs IOException and
 * MessagingException. AddressException is a subclass of MessagingException and is caught with it;
 * unchecked exceptions still leave run.
 */
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;

public abstract class Logica implements Runnable {	
	private DeviceDiscover dd;
	Ambiente ambiente;
	
	
	public Logica(Ambiente ambiente, DeviceDiscover dd) {
		this.ambiente = ambiente;
		this.dd = dd;
	}

	public DeviceDiscover getDd() {
		return dd;
	}

	/*
	* metodo astratto per inserire la logica che in ogni classe che implementa deve essere per forza scritta.
	*/
	public abstract void eseguiLogica() throws IOException, AddressException, MessagingException;

	public abstract void refreshConf();
	
	@Override
	public void run() {
		try {
			if(this.ambiente.getAttivo()) {
				this.eseguiLogica();
			}
		} catch (IOException ex) {
			Logger.getLogger(Logica.class.getName()).log(Level.SEVERE, null, ex);
		} catch (MessagingException ex) {
			Logger.getLogger(Logica.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
}
