#!/usr/bin/env python3
"""Stand-in for the certificate form service and the certificate service the SAProuter
installation (002_b1's SIW) talks to at fixed addresses (https://service.vendor.example/~form/...
and https://tcs.example/invoke/tc/srcert). A run points those names at this machine (a JVM's
-Djdk.net.hosts.file) and trusts this stand-in's certificate (stubs/tls.py).

    python3 stubs/certservice/server.py [--port 443] [--run-dir stubs/run]

GET  /~form/handler      the form page (the installer's connection test)
POST /~form/certificate  takes the certificate request, answers the form with its SAPSCR field
POST /invoke/tc/srcert   takes SAPSCR, answers a certificate for that request, signed by a
                         certificate authority this stand-in makes at start
"""
import argparse
import os
import subprocess
import sys
import tempfile
import threading
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
sys.path.insert(0, os.path.dirname(HERE))
import tls  # noqa: E402  (stubs/tls.py)


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        sys.stderr.write("certservice stand-in: " + (fmt % args) + "\n")

    def reply(self, status, text, content_type="text/html"):
        data = text.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def form(self):
        length = int(self.headers.get("Content-Length") or 0)
        return {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode("utf-8")).items()}

    def do_GET(self):
        if urlsplit(self.path).path.endswith("/~form/handler"):
            return self.reply(200, "<html><body><form method=\"post\" action=\"certificate\">"
                                   "<input name=\"CERTREQ\"/></form></body></html>")
        self.reply(404, "Not found", "text/plain")

    def do_POST(self):
        path = urlsplit(self.path).path
        if path.endswith("/~form/certificate"):
            request = self.form().get("CERTREQ", "")
            if "BEGIN CERTIFICATE REQUEST" not in request:
                return self.reply(400, "<html><body>No certificate request</body></html>")
            token = uuid.uuid4().hex
            with self.server.lock:
                self.server.requests[token] = request
            return self.reply(200, "<html><body><form><INPUT TYPE=\"hidden\" NAME=\"SAPSCR\" value =\"" + token
                                   + "\"></form></body></html>")
        if path.endswith("/invoke/tc/srcert"):
            with self.server.lock:
                request = self.server.requests.get(self.form().get("SAPSCR", ""))
            if request is None:
                return self.reply(403, "Unknown SAPSCR", "text/plain")
            return self.reply(200, self.server.sign(request), "text/plain")
        self.reply(404, "Not found", "text/plain")


class CertificateAuthority:
    def __init__(self, folder):
        self.key, self.cert = os.path.join(folder, "ca-key.pem"), os.path.join(folder, "ca.pem")
        subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "30", "-keyout", self.key,
                        "-out", self.cert, "-subj", "/C=DE/O=SAP/CN=Stand-in SAProuter CA"],
                       check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)

    def sign(self, request):
        with tempfile.TemporaryDirectory() as tmp:
            csr = os.path.join(tmp, "req.pem")
            with open(csr, "w") as f:
                f.write(request)
            return subprocess.run(["openssl", "x509", "-req", "-in", csr, "-CA", self.cert, "-CAkey", self.key,
                                   "-CAcreateserial", "-CAserial", os.path.join(tmp, "serial"), "-days", "30"],
                                  check=True, capture_output=True, text=True).stdout


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=443)
    parser.add_argument("--run-dir", default=os.path.join(os.path.dirname(HERE), "run"))
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.lock = threading.Lock()
    server.requests = {}
    ca_folder = tempfile.mkdtemp(prefix="certservice-")
    server.sign = CertificateAuthority(ca_folder).sign
    trust = tls.wrap(server, args.run_dir)
    print("certservice stand-in listening on https://127.0.0.1:%d truststore=%s" % (server.server_address[1], trust), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
