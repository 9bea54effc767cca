#!/usr/bin/env python3
"""Stand-in for the OData v4 business service that 001_dalrilio's connector talks to.

A plain replacement, not the real system: HTTPS on loopback with a self-signed certificate made
at start, a Login that opens a session (no licence check), the $metadata document kept in
metadata.xml, and an in-memory store, seeded with a few entities, that answers the entity,
action and function requests the connector sends.

    python3 stubs/odata4/server.py [--port 50000] [--root /odata] [--page-size 20]

At start it writes run/cert.pem, run/key.pem and run/truststore.p12 (password "changeit") beside
this file (stubs/tls.py); a JVM trusts the stand-in with
-Djavax.net.ssl.trustStore=stubs/odata4/run/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit
"""
import argparse
import copy
import json
import os
import re
import sys
import threading
import uuid
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit, parse_qsl

HERE = os.path.dirname(os.path.abspath(__file__))
sys.path.insert(0, os.path.dirname(HERE))
import tls  # noqa: E402  (stubs/tls.py)
EDM = "{http://docs.oasis-open.org/odata/ns/edm}"
ACCURACY = {"Sum": 2, "Price": 2, "Rate": 4, "Quantity": 3, "Percent": 4, "Measure": 3}
SEED = {
    "BusinessPartners": [
        {"CardCode": "C20000", "CardName": "Norte Distribuciones", "CardType": "cCustomer", "Phone1": "555-0100", "EmailAddress": "ventas@norte.example"},
        {"CardCode": "P30037", "CardName": "Papelera del Sur", "CardType": "cSupplier", "Phone1": "555-0137", "EmailAddress": "compras@sur.example"},
        {"CardCode": "P30040", "CardName": "Aceros Unidos", "CardType": "cSupplier", "Phone1": "555-0140", "EmailAddress": None},
    ],
    "UnitOfMeasurements": [
        {"AbsEntry": 1, "Code": "Unidad", "Name": "Unidad", "InternationalSymbol": "EA"},
        {"AbsEntry": 2, "Code": "Caja", "Name": "Caja x 12", "InternationalSymbol": "BX"},
        {"AbsEntry": 3, "Code": "Kg", "Name": "Kilogramo", "InternationalSymbol": "KGM"},
    ],
    "UnitOfMeasurementGroups": [
        {"AbsEntry": 1, "Code": "Cajas", "Name": "Unidades y cajas", "BaseUoM": 1,
         "UoMGroupDefinitionCollection": [{"AlternateUoM": 1, "AlternateQuantity": 1.0, "BaseQuantity": 1.0},
                                          {"AlternateUoM": 2, "AlternateQuantity": 1.0, "BaseQuantity": 12.0}]},
    ],
    "AlertManagements": [
        {"Code": 1, "Name": "Stock bajo", "Active": "tYES"},
        {"Code": 2, "Name": "Facturas vencidas", "Active": "tNO"},
    ],
    "Projects": [{"Code": "PRJ01", "Name": "Proyecto inicial", "Active": "tYES"}],
    "BudgetScenarios": [{"Numerator": 1, "Name": "Main Budget", "InitialRatioPercentage": 100.0,
                         "StartofFiscalYear": "2026-01-01T00:00:00Z", "BasicBudget": 1, "Project": ""}],
    "PurchaseDeliveryNotes": [
        {"DocEntry": 1, "DocNum": 1, "CardCode": "P30037", "Letter": "R", "PointOfIssueCode": "0001", "FolioNumberFrom": 7, "FolioNumberTo": 7,
         "DocumentLines": [{"LineNum": 0, "ItemCode": "A001", "Quantity": 10.0, "UnitPrice": 2.5, "RemainingOpenQuantity": 10.0},
                           {"LineNum": 1, "ItemCode": "A002", "Quantity": 4.0, "UnitPrice": 12.0, "RemainingOpenQuantity": 4.0}]},
    ],
    "PurchaseInvoices": [
        {"DocEntry": 1, "DocNum": 1, "CardCode": "P30037", "Letter": "A", "PointOfIssueCode": "0001", "FolioNumberFrom": 100, "FolioNumberTo": 100,
         "DocumentLines": [{"LineNum": 0, "ItemCode": "A001", "Quantity": 1.0, "UnitPrice": 2.5, "RemainingOpenQuantity": 0.0}]},
    ],
}


class Schema:
    """Entity sets, their key and property types, navigation and operations, read from the EDMX."""

    def __init__(self, path):
        root = ET.parse(path).getroot()
        schema = root.find(".//" + EDM + "Schema")
        self.namespace = schema.get("Namespace")
        types = {}
        for et in schema.findall(EDM + "EntityType"):
            types[et.get("Name")] = {
                "key": et.find(EDM + "Key/" + EDM + "PropertyRef").get("Name"),
                "props": {p.get("Name"): p.get("Type") for p in et.findall(EDM + "Property")},
            }
        self.sets = {}
        self.nav = {}
        for es in schema.findall(EDM + "EntityContainer/" + EDM + "EntitySet"):
            self.sets[es.get("Name")] = types[es.get("EntityType").split(".")[-1]]
            for b in es.findall(EDM + "NavigationPropertyBinding"):
                self.nav[(es.get("Name"), b.get("Path"))] = b.get("Target")

    def convert(self, entity_set, name, raw):
        """A literal from a URL, typed as the property is."""
        kind = self.sets[entity_set]["props"].get(name, "Edm.String")
        if raw == "null":
            return None
        if raw.startswith("'"):
            return raw[1:-1].replace("''", "'")
        if kind in ("Edm.Int32", "Edm.Int64", "Edm.Int16"):
            return int(raw)
        if kind in ("Edm.Double", "Edm.Decimal"):
            return float(raw)
        if raw in ("true", "false"):
            return raw == "true"
        return raw


class Store:
    def __init__(self, schema):
        self.schema = schema
        self.lock = threading.Lock()
        self.data = {name: {} for name in schema.sets}
        for name, rows in SEED.items():
            key = schema.sets[name]["key"]
            for row in rows:
                self.data[name][row[key]] = copy.deepcopy(row)

    def key_of(self, entity_set, text):
        """'(123)', "('A')" or '(Key=123)' to the stored key."""
        key = self.schema.sets[entity_set]["key"]
        text = text.strip()
        if "=" in text and not text.startswith("'"):
            text = text.split("=", 1)[1]
        return self.schema.convert(entity_set, key, text)


def coerce(kind, value):
    """A sent value as the type its property declares (a number sent as text, say)."""
    if isinstance(value, list):
        return [coerce(None, v) for v in value]
    if isinstance(value, dict):
        return {k: coerce(None, v) for k, v in value.items() if "@" not in k}
    if value is None:
        return value
    if kind in ("Edm.Int32", "Edm.Int64", "Edm.Int16"):
        return int(float(value))
    if kind in ("Edm.Double", "Edm.Decimal"):
        return float(value)
    return value


def split_and(text):
    """Splits a $filter on ' and ' outside quoted literals."""
    parts, current, quoted, i = [], "", False, 0
    while i < len(text):
        if text[i] == "'":
            quoted = not quoted
        if not quoted and text.startswith(" and ", i):
            parts.append(current)
            current, i = "", i + 5
            continue
        current += text[i]
        i += 1
    parts.append(current)
    return parts


def matches(schema, entity_set, row, condition):
    m = re.match(r"\s*(\w+)\s+eq\s+(.+?)\s*$", condition)
    if not m:
        raise ValueError("Unsupported filter: " + condition)
    return row.get(m.group(1)) == schema.convert(entity_set, m.group(1), m.group(2))


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        sys.stderr.write("odata4 stand-in: " + (fmt % args) + "\n")

    # --- replies -----------------------------------------------------------------------------
    def reply(self, status, body=None, content_type="application/json;odata.metadata=minimal", headers=()):
        data = b""
        if body is not None:
            data = body if isinstance(body, bytes) else (body if isinstance(body, str) else json.dumps(body)).encode("utf-8")
        self.send_response(status)
        for name, value in headers:
            self.send_header(name, value)
        if status != 204:
            self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def error(self, status, message):
        self.reply(status, {"error": {"code": str(status), "message": message}})

    # --- dispatch ----------------------------------------------------------------------------
    def handle_any(self, method):
        server = self.server
        url = urlsplit(self.path)
        path = unquote(url.path)
        if not path.startswith(server.root + "/"):
            return self.error(404, "Unknown service root")
        resource = path[len(server.root) + 1:]
        body = self.read_body()
        if method == "POST" and resource == "Login":
            return self.login(body)
        cookies = dict(c.strip().split("=", 1) for c in (self.headers.get("Cookie") or "").split(";") if "=" in c)
        company = server.sessions.get(cookies.get("SESSIONID"))
        if company is None:
            return self.error(401, "Invalid session or session already timeout.")
        if resource == "Logout":
            server.sessions.pop(cookies.get("SESSIONID"), None)
            return self.reply(204)
        if method == "GET" and resource == "$metadata":
            with open(server.metadata_path, "rb") as f:
                return self.reply(200, f.read(), "application/xml")
        try:
            payload = json.loads(body) if body else {}
            query = dict(parse_qsl(url.query, keep_blank_values=True))
            return self.resource(method, resource, query, payload, company)
        except (ValueError, KeyError) as e:
            return self.error(400, str(e))

    def read_body(self):
        """The request body, sent with a length or in chunks."""
        if self.headers.get("Transfer-Encoding", "").lower() == "chunked":
            body = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    while self.rfile.readline().strip():
                        pass
                    return body
                body += self.rfile.read(size)
                self.rfile.readline()
        length = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(length) if length else b""

    def do_GET(self):
        self.handle_any("GET")

    def do_POST(self):
        self.handle_any("POST")

    def do_PATCH(self):
        self.handle_any("PATCH")

    def do_DELETE(self):
        self.handle_any("DELETE")

    def login(self, body):
        credential = json.loads(body or b"{}")
        session = str(uuid.uuid4())
        self.server.sessions[session] = credential.get("CompanyDB") or ""
        self.reply(200, {"SessionId": session, "Version": "1000000", "SessionTimeout": self.server.timeout_minutes},
                   headers=[("Set-Cookie", "SESSIONID=" + session + "; Path=/; Secure; HttpOnly")])

    def resource(self, method, resource, query, payload, company):
        store = self.server.store
        schema = store.schema
        m = re.match(r"^([A-Za-z_]\w*)(?:\((.*?)\))?(?:/(.+))?$", resource)
        if not m:
            return self.error(404, "Resource not found for the segment '" + resource + "'")
        name, key_text, rest = m.group(1), m.group(2), m.group(3)
        if name == "CompanyService_RoundDecimal" and method == "POST":
            data = payload.get("DecimalData") or {}
            digits = ACCURACY[str(data.get("Context", "rcSum"))[2:]]
            return self.reply(200, {"@odata.context": "$metadata#Edm.Double", "value": round(float(data.get("Value", 0)), digits)})
        if name == "CompanyService_GetAdminInfo" and method == "GET":
            info = {"CompanyName": company, "LocalCurrency": self.server.currency, "SystemCurrency": self.server.currency}
            info.update({k + "Accuracy": v for k, v in zip(("Totals", "Price", "Rate", "Quantity", "Percentage", "Measuring"), ACCURACY.values())})
            return self.reply(200, dict({"@odata.context": "$metadata#" + schema.namespace + ".AdminInfo"}, **info))
        if name == "SBOBobService_Format_MoneyToString" and method == "GET":
            params = dict((k.strip(), v.strip()) for k, v in (p.split("=", 1) for p in (key_text or "").split(",") if "=" in p))
            params.update({k.lstrip("@"): v for k, v in query.items()})
            params = {k: (query.get(v, v) if v.startswith("@") else v) for k, v in params.items()}
            money = float(params["InMoney"])
            precision = params["InPrecision"].strip("'").split("'")[-1].replace(schema.namespace + ".MoneyPrecisionTypes", "")
            digits = ACCURACY[precision.split("_", 1)[1]]
            return self.reply(200, {"@odata.context": "$metadata#Edm.String", "value": f"{money:,.{digits}f}"})
        if name not in schema.sets:
            return self.error(404, "Resource not found for the segment '" + name + "'")
        rows = store.data[name]
        key_name = schema.sets[name]["key"]
        with store.lock:
            if key_text is None:
                if rest == "GetAlertManagementList" and method == "POST":
                    return self.reply(200, {"value": [{"Code": r["Code"], "Name": r["Name"]} for r in rows.values()]})
                if rest == "$count" and method == "GET":
                    return self.reply(200, str(len(self.select_rows(name, rows.values(), query))), "text/plain")
                if rest is None and method == "GET":
                    return self.collection(name, rows.values(), query)
                if rest is None and method == "POST":
                    return self.create(name, rows, key_name, payload)
                return self.error(405, "Method not allowed")
            key = store.key_of(name, key_text)
            if key not in rows:
                return self.error(404, "No matching records found (ODBC -2028)")
            if rest is None and method == "GET":
                return self.reply(200, dict({"@odata.context": "$metadata#" + name + "/$entity"}, **rows[key]))
            if rest is None and method == "PATCH":
                rows[key].update({k: v for k, v in payload.items() if not k.startswith("@") and k in schema.sets[name]["props"] and k != key_name})
                return self.reply(204)
            if rest is None and method == "DELETE":
                del rows[key]
                return self.reply(204)
            if method == "GET" and (name, rest) in schema.nav:
                target = schema.nav[(name, rest)]
                related = [g for g in store.data[target].values()
                           if g.get("BaseUoM") == key or any(d.get("AlternateUoM") == key for d in g.get("UoMGroupDefinitionCollection", []))]
                return self.collection(target, related, query)
            return self.error(404, "Resource not found for the segment '" + rest + "'")

    def select_rows(self, name, rows, query):
        schema = self.server.store.schema
        rows = list(rows)
        if query.get("$filter"):
            for condition in split_and(query["$filter"]):
                rows = [r for r in rows if matches(schema, name, r, condition)]
        return rows

    def collection(self, name, rows, query):
        rows = self.select_rows(name, rows, query)
        if query.get("$orderby"):
            for part in reversed(query["$orderby"].split(",")):
                field, _, direction = part.strip().partition(" ")
                rows.sort(key=lambda r: (r.get(field) is None, r.get(field)), reverse=direction.strip() == "desc")
        skip = int(query.get("$skip") or 0)
        top = int(query["$top"]) if query.get("$top") else None
        page = rows[skip:]
        result = {"@odata.context": "$metadata#" + name}
        if top is not None:
            page = page[:top]
        elif len(page) > self.server.page_size:
            page = page[:self.server.page_size]
            result["@odata.nextLink"] = name + "?" + "&".join(
                [k + "=" + v for k, v in query.items() if k != "$skip"] + ["$skip=" + str(skip + self.server.page_size)])
        if query.get("$select"):
            fields = [f.strip() for f in query["$select"].split(",")]
            page = [{f: r.get(f) for f in fields} for r in page]
        result["value"] = [copy.deepcopy(r) for r in page]
        return self.reply(200, result)

    def create(self, name, rows, key_name, payload):
        props = self.server.store.schema.sets[name]["props"]
        entity = {p: None for p in props}
        entity.update({k: coerce(props[k], v) for k, v in payload.items() if not k.startswith("@") and k in props})
        if entity.get(key_name) is None:
            if props[key_name] != "Edm.Int32":
                return self.error(400, "Property '" + key_name + "' is required")
            entity[key_name] = max(list(rows) + [0]) + 1
            if "DocNum" in props and entity.get("DocNum") is None:
                entity["DocNum"] = entity[key_name]
        if entity[key_name] in rows:
            return self.error(400, "This entry already exists in the following tables (ODBC -2035)")
        rows[entity[key_name]] = entity
        return self.reply(201, dict({"@odata.context": "$metadata#" + name + "/$entity"}, **entity),
                          headers=[("Location", name + "(" + json.dumps(entity[key_name]).replace('"', "'") + ")")])


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=50000)
    parser.add_argument("--root", default="/odata")
    parser.add_argument("--page-size", type=int, default=20)
    parser.add_argument("--currency", default="ARS")
    parser.add_argument("--run-dir", default=os.path.join(HERE, "run"))
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.root = "/" + args.root.strip("/")
    server.page_size = args.page_size
    server.currency = args.currency
    server.timeout_minutes = 30
    server.sessions = {}
    server.metadata_path = os.path.join(HERE, "metadata.xml")
    server.store = Store(Schema(server.metadata_path))
    trust = tls.wrap(server, args.run_dir)
    print("odata4 stand-in listening on https://localhost:%d%s truststore=%s" % (server.server_address[1], server.root, trust), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
