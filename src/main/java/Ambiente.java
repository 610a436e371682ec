/**
 * Holds one environment's key, name, active flag and the logic object built from a type name. It
 * also stores the DeviceDiscover given to the constructor. Callers set the type through
 * setTipoLogica and then read the resulting logic with getLogica.
 */
public class Ambiente {
	
	private String key="";
	private String nome="";
	private String tipoLogica;
	private Logica logica;
	private boolean attivo;
	private DeviceDiscover dd;
	
	public Ambiente(DeviceDiscover dd) {
		this.dd = dd;
	}
	
	public String getTipoLogica(){
		return tipoLogica;
	}
	
	/**
	 * Each recognised name replaces logica with a new instance bound to this environment. An
	 * unrecognised name still updates tipoLogica but leaves the previous logica, or null, in
	 * place. A null argument throws NullPointerException at the first equals.
	 */
	public void setTipoLogica(String tipoLogica) throws Exception{
		this.tipoLogica=tipoLogica;
		if(this.tipoLogica.equals("SalaServer"))
			logica = new SalaServer(this);
		if(this.tipoLogica.equals("ControlloAccessi"))
			logica = new ControlloAccessi(this);
		if(this.tipoLogica.equals("ControlloTensione"))
			logica = new ControlloTensione(this);
		if(this.tipoLogica.equals("ControlloLuciEsterne"))
			logica = new ControlloLuciEsterne(this);
		if(this.tipoLogica.equals("InterruttoreTemporizzato"))
			logica = new InterruttoreTemporizzato(this);
	}
	public String getKey() {
		return key;
	}
	
	public void setKey(String key) {
		this.key=key;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome=nome;
	}
	
	public Logica getLogica() {
		return logica;
	}
	
	public void setAttivo(boolean attivo) {
		this.attivo=attivo;
	}
	
	public boolean getAttivo() {
		return attivo;
	}

}
