#!/usr/bin/env python3
"""Stand-in for the OData v2 support service that 002_b1's wizard apps talk to.

A plain replacement, not the real service: http on loopback, Basic authentication (any user with
a password), an x-csrf-token handed out on GET and checked on POST, the $metadata document kept in
metadata.xml, and an in-memory store per system number that the entity sets answer from.

    python3 stubs/odata2/server.py [--port 50001] [--root /odata] [--current-version 1.0.0] [--sendlog LEVEL]
                                   [--link-down] [--tls [--run-dir stubs/run]]

For the SAProuter installation it also records the router and public address of a system, makes
the certificate request, keeps the certificate it is sent, builds the router's configuration zip
and serves the files it lists for download (from files/), over https with --tls.
"""
import argparse
import base64
import binascii
import io
import json
import os
import re
import subprocess
import sys
import tarfile
import tempfile
import threading
import uuid
import zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, unquote_plus, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
sys.path.insert(0, os.path.dirname(HERE))
import tls  # noqa: E402  (stubs/tls.py)

# The files UrlsSet lists: name, title, and what it holds (a file of files/, or a tar of some).
DOWNLOADS = [
    ("SAPCAR.EXE", "SAPCAR", ["SAPCAR.EXE"]),
    ("SAPCRYPTOLIBP.SAR", "SAPCRYPTOLIBP", ["sapgenpse"]),
    ("saprouter.SAR", "SAProuter", ["saprouter.exe"]),
]
CLOSED = "20150101010100"
# The services a system can book: number, long name, URL service or not, and (port label, default).
SERVICES = [
    ("038", "SAP HANA Database", False, [("SAPStartSrv Port", "50013"), ("JDBC Port", "30015"), ("XS Engine Port", "4300")]),
    ("039", "JDBC/ODBC Connection", False, [("Port", "1433")]),
    ("590", "Windows Terminal Server", False, [("Port", "3389")]),
    ("591", "WTS Connect with NLA", False, [("Port", "3389")]),
    ("035", "Windows Remote Debug", False, [("Default Port", "4018"), ("x86 on x64 Port", "4019")]),
    ("585", "HTTP Connect - URLAccess", True, []),
    ("599", "GoToAssist Full Control", False, []),
]
HOSTNAMES = {"038": "B1HANA", "039": "B1MSSQL", "590": "B1WTS", "591": "B1WTSNLA", "035": "B1WDG", "585": "B1HTTP"}


def parse_key(text):
    """"Sysnr='1',Name='RCIW'" to a dict; each value is URL-decoded as the client encodes it."""
    key = {}
    for name, quoted, bare in re.findall(r"(\w+)=(?:'((?:[^']|'')*)'|([^,]*))", text):
        key[name] = unquote_plus(quoted.replace("''", "'")) if bare == "" else bare
    return key


class Store:
    """What the stand-in keeps, per system number."""

    def __init__(self):
        self.lock = threading.Lock()
        self.logs = {}
        self.systems = {}

    def system(self, sysnr):
        """A system number seen for the first time starts with every service unbooked."""
        if sysnr not in self.systems:
            services = {}
            for number, name, http, ports in SERVICES:
                row = {"Service": number, "Servtext": name, "Booked": "", "Http": ""}
                for i in range(4):
                    row["Portname%d" % (i + 1)] = ports[i][0] if i < len(ports) else ""
                    row["Port%d" % (i + 1)] = ports[i][1] if i < len(ports) else ""
                services[number] = row
            self.systems[sysnr] = {"services": services, "hosts": {}, "open": {}, "routerpw": ""}
        return self.systems[sysnr]


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        sys.stderr.write("odata2 stand-in: " + (fmt % args) + "\n")

    def reply(self, status, body=b"", content_type="application/json", headers=()):
        data = body if isinstance(body, bytes) else json.dumps(body).encode("utf-8")
        self.send_response(status)
        for name, value in headers:
            self.send_header(name, value)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def error(self, status, message):
        self.reply(status, {"error": {"code": str(status), "message": {"lang": "en", "value": message}}})

    def entry(self, entity_set, values):
        uri = "%s/%s" % (self.server.root, entity_set)
        return {"d": dict({"__metadata": {"id": uri, "uri": uri, "type": self.server.types[entity_set]}}, **values)}

    def feed(self, entity_set, rows):
        return {"d": {"results": [self.entry(entity_set, r)["d"] for r in rows]}}

    def authorized(self):
        auth = self.headers.get("Authorization", "")
        if not auth.startswith("Basic "):
            return False
        user, _, password = base64.b64decode(auth[6:]).decode("utf-8", "replace").partition(":")
        return bool(user) and bool(password)

    def handle_any(self, method):
        url = urlsplit(self.path)
        if not url.path.startswith(self.server.root + "/"):
            return self.error(404, "Unknown service root")
        if not self.authorized():
            return self.reply(401, b"Unauthorized", "text/plain", [("WWW-Authenticate", 'Basic realm="stand-in"')])
        resource = url.path[len(self.server.root) + 1:]
        if method == "GET" and resource.startswith("files/"):
            return self.download(resource[len("files/"):])
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length) if length else b""
        if method == "GET":
            token = [("x-csrf-token", self.server.token)] if self.headers.get("X-CSRF-Token") == "Fetch" else []
            if resource == "$metadata":
                with open(os.path.join(HERE, "metadata.xml"), "rb") as f:
                    return self.reply(200, f.read(), "application/xml", token)
            m = re.match(r"^(\w+)(?:\((.*)\))?/?$", resource)
            if not m:
                return self.error(404, "Resource not found")
            handler = getattr(self, "get_" + m.group(1), None)
            if handler is None:
                return self.error(404, "Resource not found for segment '" + m.group(1) + "'")
            with self.server.store.lock:
                status, result = handler(parse_key(m.group(2) or ""), unquote(url.query))
            return self.reply(status, result, headers=token)
        if method == "POST":
            if self.headers.get("X-CSRF-Token") != self.server.token:
                return self.reply(403, b"CSRF token validation failed", "text/plain", [("x-csrf-token", "Required")])
            handler = getattr(self, "post_" + resource.strip("/"), None)
            if handler is None:
                return self.error(405, "Method not allowed")
            with self.server.store.lock:
                payload = json.loads(body or b"{}")
                status, result = handler(payload.get("d", payload))
            return self.reply(status, result)
        return self.error(405, "Method not allowed")

    def do_GET(self):
        self.handle_any("GET")

    def do_POST(self):
        self.handle_any("POST")

    # --- entity sets ---------------------------------------------------------------------
    def filtered_system(self, query):
        """The system number of a "$filter=Sysnr eq '...'" query, and what is stored for it."""
        m = re.search(r"Sysnr eq '((?:[^']|'')*)'", query)
        sysnr = m.group(1).replace("''", "'") if m else ""
        return sysnr, self.server.store.system(sysnr)

    def get_ServicesListSet(self, key, query):
        sysnr, system = self.filtered_system(query)
        return 200, self.feed("ServicesListSet", [dict(r, Sysnr=sysnr) for r in system["services"].values()])

    def get_SystemDataHostIPListSet(self, key, query):
        sysnr, system = self.filtered_system(query)
        rows = [{"Sysnr": sysnr, "Hostname": h, "Ipaddress": ip} for h, ip in system["hosts"].items()]
        return 200, self.feed("SystemDataHostIPListSet", rows)

    def get_SystemDataHostIPSet(self, key, query):
        system = self.server.store.system(key.get("Sysnr", ""))
        hostname, ip = key.get("Hostname", ""), key.get("Ipaddress", "")
        if hostname not in HOSTNAMES.values() and not hostname.startswith("B1"):
            return 200, self.entry("SystemDataHostIPSet", dict(key, Rc="E"))
        if ip:
            system["hosts"][hostname] = ip
        else:
            system["hosts"].pop(hostname, None)
        return 200, self.entry("SystemDataHostIPSet", dict(key, Rc="X"))

    def get_ServiceUpdateSet(self, key, query):
        system = self.server.store.system(key.get("Sysnr", ""))
        row = system["services"].get(key.get("Service"))
        answer = {"Sysnr": key.get("Sysnr", ""), "Service": key.get("Service", ""), "Booked": "", "Http": "",
                  "Port1": 0, "Port2": 0, "Port3": 0, "Port4": 0}
        if row is None:
            return 200, self.entry("ServiceUpdateSet", dict(answer, Rc="E"))
        row["Booked"] = "X" if key.get("Booked", "").upper() == "X" else ""
        if row["Booked"]:
            row["Http"] = key.get("Http", "")
            for i in range(1, 5):
                if row["Portname%d" % i] and int(key.get("Port%d" % i, "0") or 0):
                    row["Port%d" % i] = str(int(key["Port%d" % i]))
        else:
            system["open"].pop(row["Service"], None)
        answer.update({"Booked": row["Booked"], "Http": row["Http"]})
        answer.update({"Port%d" % i: int(row["Port%d" % i] or 0) for i in range(1, 5)})
        return 200, self.entry("ServiceUpdateSet", dict(answer, Rc="X"))

    def get_ServiceOpenListSet(self, key, query):
        sysnr, system = self.filtered_system(query)
        rows = [dict(w, Sysnr=sysnr, Service=number, Servicename=system["services"][number]["Servtext"], Routerpw=system["routerpw"])
                for number, w in system["open"].items()]
        if not rows and system["routerpw"]:
            rows = [{"Sysnr": sysnr, "Service": "-1", "Servicename": "", "Serviceuser": "", "Servicepw": "",
                     "Routerpw": system["routerpw"], "Vondatum": CLOSED, "Bisdatum": CLOSED}]
        return 200, self.feed("ServiceOpenListSet", rows)

    def get_ServiceOpenSet(self, key, query):
        system = self.server.store.system(key.get("Sysnr", ""))
        number = key.get("Service", "")
        if key.get("Routerpw"):
            system["routerpw"] = key["Routerpw"]
        if number != "-1":
            if number not in system["services"] or not system["services"][number]["Booked"]:
                return 200, self.entry("ServiceOpenSet", dict(key, Rc="E"))
            system["open"][number] = {k: key.get(k, "") for k in ("Vondatum", "Bisdatum", "Serviceuser", "Servicepw")}
        return 200, self.entry("ServiceOpenSet", dict({k: key.get(k, "") for k in
                                                      ("Sysnr", "Service", "Vondatum", "Bisdatum", "Serviceuser", "Servicepw", "Routerpw")}, Rc="X"))

    def get_SetSaprouterSet(self, key, query):
        system = self.server.store.system(key.get("Sysnr", ""))
        system["router"] = key.get("Routername", "")
        if key.get("Password"):
            system["routerpw"] = key["Password"]
        return 200, self.entry("SetSaprouterSet", {"Sysnr": key.get("Sysnr", ""), "Routername": system["router"], "Password": "", "Rc": "X"})

    def get_E2ECheckSet(self, key, query):
        system = self.server.store.system(key.get("Sysnr", ""))
        up = system.get("router") == key.get("Routername") and not self.server.link_down
        result = "X" if up else "SAProuter " + key.get("Routername", "") + " not reachable"
        return 200, self.entry("E2ECheckSet", dict(key, Result=result))

    # --- SAProuter installation -----------------------------------------------------------
    def get_CheckCryptolibSet(self, key, query):
        base = self.server.base_url + "/files/"
        return 200, self.entry("CheckCryptolibSet", {"Sysnr": key.get("Sysnr", ""), "Rc": "X",
                                                     "Cryptolib": base + "SAPCRYPTOLIBP.SAR", "Saprouter": base + "saprouter.SAR"})

    def get_CheckEXTIPSet(self, key, query):
        sysnr, extip = key.get("Sysnr", ""), key.get("Extip", "")
        taken = any(n != sysnr and system.get("extip") == extip for n, system in self.server.store.systems.items())
        if not taken:
            self.server.store.system(sysnr)["extip"] = extip
        return 200, self.entry("CheckEXTIPSet", dict(key, Rc="E" if taken else "X"))

    def get_CertificateRequestSet(self, key, query):
        sysnr = key.get("Sysnr", "")
        system = self.server.store.system(sysnr)
        answer = {"Sysnr": sysnr, "Certificaterequest": "", "Distinguishedname": "", "Psefile": ""}
        if system.get("router"):
            customer = re.sub(r"\D", "", sysnr)[-10:].rjust(10, "0")
            dn = "CN=%s, OU=%s, OU=SAProuter, O=SAP, C=DE" % (system["router"], customer)
            subject = "/C=DE/O=SAP/OU=SAProuter/OU=%s/CN=%s" % (customer, system["router"])
            with tempfile.TemporaryDirectory() as tmp:
                csr = subprocess.run(["openssl", "req", "-new", "-newkey", "rsa:2048", "-nodes", "-keyout", os.path.join(tmp, "key.pem"),
                                      "-subj", subject], check=True, capture_output=True, text=True).stdout
            answer.update({"Certificaterequest": csr, "Distinguishedname": dn, "Psefile": "local.pse"})
        return 200, self.entry("CertificateRequestSet", answer)

    def post_CertSet(self, data):
        system = self.server.store.system(data.get("Sysnr", ""))
        body = unquote_plus(data.get("Certificate", "")).strip()
        system["certificate"] = "-----BEGIN CERTIFICATE-----\n" + body + "\n-----END CERTIFICATE-----\n" if body else ""
        return 201, self.entry("CertSet", {k: data.get(k, "") for k in ("Sysnr", "Certificate", "UserDomain", "Psefile")})

    def get_DownloadZipCarSet(self, key, query):
        """The router's configuration: its PSE (here the certificate with its names) and route table."""
        system = self.server.store.system(key.get("Sysnr", ""))
        zipped = io.BytesIO()
        with zipfile.ZipFile(zipped, "w") as z:
            if system.get("certificate"):
                names = subprocess.run(["openssl", "x509", "-noout", "-subject", "-issuer"], input=system["certificate"],
                                       check=True, capture_output=True, text=True).stdout
                names = names.replace("subject=", "Subject: ").replace("issuer=", "Issuer: ")
                z.writestr(unquote_plus(key.get("Psefile", "local.pse")), names + system["certificate"])
            z.writestr("saprouttab", "P * * 3299\n")
        return 200, self.entry("DownloadZipCarSet", dict(key, Zip=binascii.hexlify(zipped.getvalue()).decode().upper()))

    get_DownloadZipSet = get_DownloadZipCarSet

    def get_UrlsSet(self, key, query):
        sysnr, _ = self.filtered_system(query)
        rows = [{"Sysnr": sysnr, "Objname": name, "Title": title, "UrlDirectDownload": self.server.base_url + "/files/" + name}
                for name, title, _ in DOWNLOADS]
        return 200, self.feed("UrlsSet", rows)

    def download(self, name):
        for objname, _, content in DOWNLOADS:
            if objname == name:
                if name.endswith(".SAR"):
                    packed = io.BytesIO()
                    with tarfile.open(fileobj=packed, mode="w") as tar:
                        for f in content:
                            tar.add(os.path.join(HERE, "files", f), arcname=f)
                    return self.reply(200, packed.getvalue(), "application/octet-stream")
                with open(os.path.join(HERE, "files", content[0]), "rb") as f:
                    return self.reply(200, f.read(), "application/octet-stream")
        return self.error(404, "No such file")

    def get_B1VersionSet(self, key, query):
        return 200, self.entry("B1VersionSet", dict(key, CurrentVersion=self.server.current_version, Sendlog=self.server.sendlog))

    def post_LogupdateSet(self, data):
        self.server.store.logs[(data.get("Sysnr", ""), data.get("Tool", ""))] = unquote_plus(data.get("Log", ""))
        return 201, self.entry("LogupdateSet", {k: data.get(k, "") for k in ("Sysnr", "Tool", "Log")})

    def get_LogupdateSet(self, key, query):
        log = self.server.store.logs.get((key.get("Sysnr"), key.get("Tool")))
        if log is None:
            return 404, {"error": {"code": "404", "message": {"lang": "en", "value": "No log uploaded"}}}
        return 200, self.entry("LogupdateSet", dict(key, Log=log))


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=50001)
    parser.add_argument("--root", default="/odata")
    parser.add_argument("--current-version", default="1.0.0", help="the app version the service requires")
    parser.add_argument("--sendlog", default="", help="log level the service asks the apps to upload their log at")
    parser.add_argument("--link-down", action="store_true", help="E2ECheckSet reports every SAProuter link down")
    parser.add_argument("--tls", action="store_true", help="serve https (stubs/tls.py), as the downloads need")
    parser.add_argument("--run-dir", default=os.path.join(os.path.dirname(HERE), "run"), help="where the https certificate is kept")
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.root = "/" + args.root.strip("/")
    server.current_version = args.current_version
    server.sendlog = args.sendlog
    server.link_down = args.link_down
    server.token = uuid.uuid4().hex
    server.store = Store()
    with open(os.path.join(HERE, "metadata.xml"), encoding="utf-8") as f:
        server.types = dict(re.findall(r'<EntitySet Name="(\w+)" EntityType="([\w.]+)"', f.read()))
    scheme = "https" if args.tls else "http"
    server.base_url = "%s://127.0.0.1:%d%s" % (scheme, server.server_address[1], server.root)
    if args.tls:
        tls.wrap(server, args.run_dir)
    print("odata2 stand-in listening on " + server.base_url, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
