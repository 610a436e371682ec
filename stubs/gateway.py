#!/usr/bin/env python3
"""Sostituto della centrale Zigbee (REST API): non e' la centrale vera.

Tiene in memoria i dispositivi di dispositivi.json e risponde alle chiamate che il programma fa:
discover, richiesta della api key, lista e lettura dei dispositivi, comandi PUT.
Uso: python3 stubs/gateway.py   (ascolta su 127.0.0.1, porta 80)
     python3 stubs/gateway.py 127.0.0.2 8080   (su un altro indirizzo e porta)
"""
import json, os, secrets, sys, threading
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

INDIRIZZO, PORTA = (sys.argv[1], int(sys.argv[2])) if len(sys.argv) > 2 else ("127.0.0.1", 80)
with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "dispositivi.json")) as f:
    dispositivi = json.load(f)
blocco = threading.Lock()


class Centrale(BaseHTTPRequestHandler):
    def rispondi(self, codice, dati):
        corpo = json.dumps(dati).encode()
        self.send_response(codice)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(corpo)))
        self.end_headers()
        self.wfile.write(corpo)

    def parti(self):
        return [p for p in self.path.split("?")[0].split("/") if p]

    def do_GET(self):
        p = self.parti()
        with blocco:
            if p == ["discover"]:
                return self.rispondi(200, [{"internalipaddress": INDIRIZZO, "macaddress": "00:21:2e:ff:ff:00:00:01",
                                            "internalport": PORTA, "publicipaddress": INDIRIZZO}])
            if len(p) == 2 and p[0] == "api":
                return self.rispondi(200, dispositivi)
            if len(p) == 4 and p[0] == "api" and p[3] in dispositivi.get(p[2], {}):
                return self.rispondi(200, dispositivi[p[2]][p[3]])
        self.rispondi(404, [{"error": {"address": self.path, "description": "resource not available"}}])

    def do_POST(self):
        self.rfile.read(int(self.headers.get("Content-Length", 0)))
        if self.parti() == ["api"]:
            return self.rispondi(200, [{"success": {"username": secrets.token_hex(5).upper()}}])
        self.rispondi(404, [{"error": {"address": self.path, "description": "resource not available"}}])

    def do_PUT(self):
        corpo = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        p = self.parti()
        with blocco:
            if len(p) == 5 and p[0] == "api" and p[3] in dispositivi.get(p[2], {}) and p[4] in ("state", "config"):
                dispositivo = dispositivi[p[2]][p[3]]
                dispositivo.setdefault(p[4], {}).update(corpo)
                if p[2] == "sensors" and p[4] == "state":
                    ora = datetime.now(timezone.utc).strftime("%Y-%m-%dT%H:%M:%S.%f")[:-3]
                    dispositivo["state"]["lastupdated"] = ora
                    dispositivo["etag"] = secrets.token_hex(16)
                return self.rispondi(200, [{"success": {"/%s/%s/%s/%s" % (p[2], p[3], p[4], k): v}} for k, v in corpo.items()])
        self.rispondi(404, [{"error": {"address": self.path, "description": "resource not available"}}])

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    ThreadingHTTPServer((INDIRIZZO, PORTA), Centrale).serve_forever()
