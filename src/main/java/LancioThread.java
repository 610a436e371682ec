/*
 * Runs every environment's logic in rounds until stopped: each round starts one thread per
 * environment, waits for all of them with join, clears the list and pauses 50 ms.
 */
import java.util.ArrayList;

public class LancioThread implements Runnable {

    private ArrayList<Thread> listThread;
    
    private ArrayList<Ambiente> listAmbiente;
    /**
     * Volatile so the change made by stop on another thread is seen; it is checked only between
     * rounds, so the current round finishes first.
     */
    private volatile boolean exit = false;
        
    public LancioThread (ArrayList<Ambiente> listaAmbiente){
    	this.exit = false;
    	this.listThread = new ArrayList<Thread>();
    	this.listAmbiente = listaAmbiente;
    }
    
	@Override
	public void run() {
		try {
			while(!exit) {
				//creo i thread per ogni ambiente e li lancio
				for(Ambiente a: listAmbiente){
					Thread t = new Thread(a.getLogica());
					t.start();
					listThread.add(t);
				}
				for (int i=0; i<listThread.size(); i++)
				{
					listThread.get(i).join();
				}
				listThread.clear();
				Thread.sleep(50);
				}
			} catch (Exception e) {
				Commands.scriviLogError("Thread interrotto: "+e.getMessage());
		}
	}
	
	public void stop() {
		this.exit = true;
	}

}
