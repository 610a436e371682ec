-- Schema del database di monitoraggio (MariaDB / MySQL)

CREATE TABLE zigbee_configurazioneLogica (
	id INT AUTO_INCREMENT PRIMARY KEY,
	nomeLogica VARCHAR(50) NOT NULL
);

CREATE TABLE zigbee_configurazioneAmbiente (
	id INT AUTO_INCREMENT PRIMARY KEY,
	nomeAmbiente VARCHAR(100) NOT NULL,
	ext_id_logica INT NOT NULL,
	attivo TINYINT NOT NULL DEFAULT 1
);

CREATE TABLE zigbee_configurazioneAmbienteDispositivo (
	id INT AUTO_INCREMENT PRIMARY KEY,
	ext_id_ambiente INT NOT NULL,
	chiave VARCHAR(100) NOT NULL,
	valore VARCHAR(255) NOT NULL DEFAULT ''
);

CREATE TABLE zigbee_configurazioneDispositivo (
	id INT AUTO_INCREMENT PRIMARY KEY,
	id_dispositivo VARCHAR(50) NOT NULL,
	nome_dispositivo VARCHAR(100),
	tipo_dispositivo VARCHAR(20) NOT NULL,
	tipo_iot VARCHAR(20),
	Posizione VARCHAR(255) NOT NULL DEFAULT '',
	stato TINYINT,
	stato_manuale TINYINT,
	UNIQUE KEY dispositivo (id_dispositivo, tipo_dispositivo)
);

CREATE TABLE zigbee_configurazioneGenerale (
	id INT AUTO_INCREMENT PRIMARY KEY,
	internalipaddress VARCHAR(50),
	internalport INT,
	macaddress VARCHAR(50),
	publicipaddress VARCHAR(50),
	api_key VARCHAR(100),
	mail_username VARCHAR(255) NOT NULL DEFAULT '',
	mail_password VARCHAR(255) NOT NULL DEFAULT '',
	mail_host VARCHAR(255) NOT NULL DEFAULT '',
	mail_smtp_port VARCHAR(10) NOT NULL DEFAULT '',
	mail_smtp_auth VARCHAR(10) NOT NULL DEFAULT '',
	mail_to VARCHAR(255) NOT NULL DEFAULT '',
	mail_from VARCHAR(255) NOT NULL DEFAULT '',
	nome_azienda VARCHAR(255) NOT NULL DEFAULT '',
	mail_info TINYINT NOT NULL DEFAULT 0,
	mail_warning TINYINT NOT NULL DEFAULT 0,
	mail_error TINYINT NOT NULL DEFAULT 0,
	mail_start TINYINT NOT NULL DEFAULT 0,
	mail_general TINYINT NOT NULL DEFAULT 0,
	refresh_program TINYINT NOT NULL DEFAULT 0
);

CREATE TABLE zigbee_dati (
	id INT AUTO_INCREMENT PRIMARY KEY,
	device_type VARCHAR(20),
	iot_type VARCHAR(20),
	device_name VARCHAR(100),
	device_id VARCHAR(50),
	device_data TEXT
);

CREATE TABLE interruttoreTemporizzato_orariAttivazione (
	id INT AUTO_INCREMENT PRIMARY KEY,
	id_ambiente INT NOT NULL,
	ordinamento INT NOT NULL DEFAULT 0,
	data_giorno DATE,
	data_start DATETIME NOT NULL,
	data_stop DATETIME NOT NULL
);

INSERT INTO zigbee_configurazioneLogica (nomeLogica) VALUES
	('SalaServer'), ('ControlloAccessi'), ('ControlloTensione'), ('ControlloLuciEsterne'), ('InterruttoreTemporizzato');

-- Indirizzo della centrale e api_key vuoti: al primo avvio vengono cercati e salvati
INSERT INTO zigbee_configurazioneGenerale () VALUES ();
