-- Configurazione di esempio: un ambiente per ognuna delle cinque logiche, legato ai dispositivi
-- di stubs/dispositivi.json (il sostituto della centrale). Da caricare dopo schema.sql.

INSERT INTO zigbee_configurazioneAmbiente (id, nomeAmbiente, ext_id_logica, attivo) VALUES
	(1, 'Sala server', 1, 1),
	(2, 'Ufficio', 2, 1),
	(3, 'Corrente ufficio', 3, 1),
	(4, 'Luci esterne', 4, 1),
	(5, 'Presa temporizzata', 5, 1);

INSERT INTO zigbee_configurazioneAmbienteDispositivo (ext_id_ambiente, chiave, valore) VALUES
	(1, 'sensor.temperatura', 'temperatura-Temperatura'),
	(1, 'sensor.contatto', 'contatto-Porta'),
	(1, 'light.interruttore', 'interruttore-Presa'),
	(1, 'light.luce', 'luce-Luce'),
	(1, 'light.sirena', 'sirena-Sirena'),
	(1, 'sensor.temperatura.Min', '24'),
	(1, 'sensor.temperatura.Max', '28'),
	(1, 'sensor.temperatura.Alta', '30'),
	(1, 'orario.inizioLavoro', '8'),
	(1, 'orario.fineLavoro', '18'),
	(2, 'sensor.presenza', 'presenza-Movimento'),
	(2, 'sensor.contatto', 'contatto-Porta'),
	(2, 'sensor.pulsante', 'switch-Pulsante'),
	(2, 'light.luce', 'luce-Luce'),
	(2, 'light.colore.temperatura', '233'),
	(2, 'tempo.durataMovimento', '120'),
	(2, 'tempo.spegnimentoCorto', '600000'),
	(3, 'light.interruttore', 'interruttore-Presa'),
	(4, 'sensor.luminosita', 'luminosita-Luminosita'),
	(4, 'light.luce', 'luce-Luce'),
	(4, 'livello.MinimoLux', '50'),
	(5, 'light.interruttore', 'interruttore-Presa'),
	(5, 'ora1.generale', '08:00;18:00'),
	(5, 'notifica.cambioStato', 'si');

INSERT INTO interruttoreTemporizzato_orariAttivazione (id_ambiente, ordinamento, data_start, data_stop) VALUES
	(5, 1, '2026-01-01 00:00:00', '2036-12-31 23:59:59');

-- Posizione dei sensori a batteria, citata nelle mail BATTERY
INSERT INTO zigbee_configurazioneDispositivo (id_dispositivo, tipo_dispositivo, Posizione) VALUES
	('4', 'sensors', 'Sala server, rack 1'),
	('7', 'sensors', 'Porta della sala server'),
	('8', 'sensors', 'Ufficio, soffitto'),
	('9', 'sensors', 'Ufficio, ingresso')
	ON DUPLICATE KEY UPDATE Posizione = VALUES(Posizione);
