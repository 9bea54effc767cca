"""Shared by the stand-ins in stubs/: a self-signed certificate for loopback, made at start.

make_certificate(run_dir) writes cert.pem, key.pem and truststore.p12 (password "changeit", for a
JVM's -Djavax.net.ssl.trustStore) into run_dir, or reuses those already there, so stand-ins started
with the same run_dir share one certificate and one trust store. The certificate names localhost,
127.0.0.1 and the fixed service names the wizard apps use, which a run points at this machine.
"""
import os
import subprocess

NAMES = ["localhost", "service.vendor.example", "tcs.example"]


def make_certificate(run_dir):
    os.makedirs(run_dir, exist_ok=True)
    cert, key, trust = (os.path.join(run_dir, n) for n in ("cert.pem", "key.pem", "truststore.p12"))
    if all(os.path.exists(p) for p in (cert, key, trust)):
        return cert, key, trust
    san = ",".join(["DNS:" + n for n in NAMES] + ["IP:127.0.0.1"])
    subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "30", "-keyout", key, "-out", cert,
                    "-subj", "/CN=localhost", "-addext", "subjectAltName=" + san],
                   check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "stand-in", "-file", cert, "-keystore", trust,
                    "-storetype", "PKCS12", "-storepass", "changeit"], check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    return cert, key, trust


def wrap(server, run_dir):
    """Serves https on the server's socket with a new certificate; returns the trust store path."""
    import ssl
    cert, key, trust = make_certificate(run_dir)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    return trust
