#!/usr/bin/env python3
"""Stand-in for the restaurant's servers (orders, menu, app backend, payments) and the directions
web service, which can't be reached from here. It answers the paths the app calls over HTTPS on
127.0.0.1:443, whatever Host is asked, computing each answer from the request and data.json; what
the app sends is kept in memory. The card charge is a billing service: it is declined unless a
test turns approval on. Paths under /stand-in/ are the restaurant's tablet and the tests' view.

Run: python3 stubs/backend.py   (stops by itself when the process that started it ends)
"""
import json
import math
import os
import ssl
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, unquote_plus, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "data.json")) as f:
    DATA = json.load(f)

LOCK = threading.Lock()
STATE = {"orders": {}, "reservations": {}, "tokens": [], "transactions": [], "charges": [],
         "approvePayments": False, "failing": []}


def decoded(value):
    """The app URL-encodes the strings inside the order JSON; read them back."""
    if isinstance(value, dict):
        return {k: decoded(v) for k, v in value.items()}
    return unquote_plus(value) if isinstance(value, str) else value


def miles_between(a, b):
    lat1, lng1, lat2, lng2 = map(math.radians, a + b)
    h = math.sin((lat2 - lat1) / 2) ** 2 + math.cos(lat1) * math.cos(lat2) * math.sin((lng2 - lng1) / 2) ** 2
    return 2 * 3958.8 * math.asin(math.sqrt(h))


def point(text):
    lat, lng = (float(x) for x in text.split(","))
    return [lat, lng]


class Handler(BaseHTTPRequestHandler):

    def log_message(self, *args):
        pass

    def reply(self, body, status=200, kind="text/plain"):
        data = body if isinstance(body, bytes) else (body if isinstance(body, str) else json.dumps(body)).encode()
        if not isinstance(body, (bytes, str)):
            kind = "application/json"
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.route({k: v[0] for k, v in parse_qs(urlsplit(self.path).query).items()})

    def do_POST(self):
        length = int(self.headers.get("Content-Length", 0))
        self.route({k: v[0] for k, v in parse_qs(self.rfile.read(length).decode()).items()})

    def route(self, q):
        url = urlsplit(self.path)
        name = url.path.rsplit("/", 1)[-1]
        if url.path.startswith("/images/"):
            path = os.path.join(HERE, "img", os.path.basename(url.path))
            if not os.path.isfile(path):
                return self.reply("no such image", 404)
            with open(path, "rb") as img:
                return self.reply(img.read(), kind="image/png")
        handler = getattr(self, "do_" + name.replace(".php", "").replace("-", "_"), None)
        if handler is None:
            return self.reply("unknown path " + url.path, 404)
        if name in STATE["failing"]:
            return self.reply("service unavailable", 503)
        with LOCK:
            handler(q, url)

    # menu-service.example
    def do_getMenu(self, q, url):
        self.reply(DATA["menus"].get(q.get("restoId", ""), []))

    def do_getDeliveryFee(self, q, url):
        self.reply(DATA["areas"].get(q.get("restoId", ""), []))

    # app-backend.example
    def do_getEvents(self, q, url):
        if not q.get("cat_id", "").isdigit():
            return self.reply("cat_id must be a number", 400)
        self.reply(DATA["events"].get(q["cat_id"], []))

    # orders.example
    def customer(self, key, value):
        return next((c for c in DATA["customers"] if c[key].lower() == value.lower()), None)

    def do_login(self, q, url):
        c = self.customer("email", q.get("email", ""))
        if c is None or c["password"] != q.get("password"):
            return self.reply("Invalid email or password.")
        self.reply({k: c[k] for k in ("customer_id", "fname", "lname", "email", "telephone", "street")})

    def do_getReferals(self, q, url):
        referred = [c["fname"] + " " + c["lname"] for c in DATA["customers"] if c["referredBy"] == q.get("custId")]
        self.reply(", ".join(referred))

    def do_checkBalance(self, q, url):
        c = self.customer("customer_id", q.get("meId", ""))
        self.reply([c["points"] if c else "0"])

    def do_create_order_android(self, q, url):
        raw = url.query[len("json="):] if url.query.startswith("json=") else ""
        try:
            order = json.loads(raw if raw.startswith("{") else unquote(raw))
            customer, delivery = order.pop("customer"), order.pop("delivery")
        except (ValueError, KeyError):
            return self.reply("Error: the order could not be read.")
        increment = str(100000001 + len(STATE["orders"]))
        STATE["orders"][increment] = {"increment": increment, "status": "pending", "products": decoded(order),
                                      "customer": decoded(customer), "delivery": decoded(delivery)}
        self.reply(increment)

    def do_getOrderStatus(self, q, url):
        order = STATE["orders"].get(q.get("inc", ""))
        self.reply(order["status"] if order else "unknown order")

    def do_invoiceCk305Order(self, q, url):
        order = STATE["orders"].get(q.get("increment", ""))
        if order is None:
            return self.reply("unknown order", 404)
        order["status"] = "processing"
        self.reply("OK")

    def do_recordCKTransaction(self, q, url):
        STATE["transactions"].append(q)
        self.reply("OK")

    def do_registerNotificationToken(self, q, url):
        STATE["tokens"].append({k: q.get(k, "") for k in ("email", "token", "app_id")})
        self.reply("OK")

    def do_createReservationAndroid(self, q, url):
        if not q.get("date", "").strip() or not q.get("partyOf", "").isdigit():
            return self.reply("Error: a date and a party size are needed.")
        rid = len(STATE["reservations"]) + 1
        STATE["reservations"][str(rid)] = dict(q, id=rid, status="1")
        self.reply(str(rid))

    def do_reservationConfirmed(self, q, url):
        reservation = STATE["reservations"].get(q.get("id", ""))
        self.reply(reservation["status"] if reservation else "unknown reservation")

    # payments.example
    def do_ck_charge(self, q, url):
        try:
            amount = float(q.get("amount", ""))
        except ValueError:
            amount = 0
        charge = {"nonce": q.get("payment_method_nonce", ""), "amount": q.get("amount", "")}
        if amount <= 0:
            answer = {"success": False, "message": "The amount to charge is not valid."}
        elif not STATE["approvePayments"]:
            answer = {"success": False, "message": "The payment was declined."}
        else:
            answer = {"success": True, "transaction": {"id": "txn%04d" % (len(STATE["charges"]) + 1)}}
        STATE["charges"].append(dict(charge, success=answer["success"]))
        self.reply(answer)

    # maps.googleapis.com
    def do_json(self, q, url):
        try:
            miles = miles_between(point(q["origin"]), point(q["destination"]))
        except (KeyError, ValueError):
            return self.reply({"status": "NOT_FOUND", "routes": []})
        minutes = max(1, round(miles * 2))
        # like the service's imperial texts: feet under a tenth of a mile, thousands separated
        text = "%d ft" % round(miles * 5280) if miles < 0.1 else "{:,.1f} mi".format(miles)
        leg = {"distance": {"text": text, "value": round(miles * 1609.34)},
               "duration": {"text": "%d min%s" % (minutes, "" if minutes == 1 else "s"), "value": minutes * 60}}
        self.reply({"status": "OK", "routes": [{"legs": [leg]}]})

    # the restaurant's tablet, and the tests' view of what was sent
    def do_reservation(self, q, url):
        reservation = STATE["reservations"].get(q.get("id", ""))
        if reservation is None or q.get("answer") not in ("accept", "decline"):
            return self.reply("unknown reservation or answer", 404)
        reservation["status"] = "0" if q["answer"] == "accept" else "2"
        self.reply("OK")

    def do_order_accepted(self, q, url):
        self.order_status(q, "complete")

    def do_order_ready(self, q, url):
        self.order_status(q, "ready")

    def order_status(self, q, status):
        order = STATE["orders"].get(q.get("inc", ""))
        if order is None:
            return self.reply("unknown order", 404)
        order["status"] = status
        self.reply("OK")

    def do_approve_payments(self, q, url):
        STATE["approvePayments"] = q.get("on") == "1"
        self.reply("OK")

    def do_fail(self, q, url):
        """An outage of one of the servers' paths (named as its last part), on=1 until on=0."""
        path = q.get("path", "")
        STATE["failing"] = [p for p in STATE["failing"] if p != path] + ([path] if q.get("on") == "1" else [])
        self.reply("OK")

    def do_sent(self, q, url):
        self.reply(STATE)


def exit_with_parent():
    parent = os.getppid()
    while os.getppid() == parent:
        time.sleep(1)
    os._exit(0)


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(HERE, "server.pem"))
    server.socket = context.wrap_socket(server.socket, server_side=True)
    threading.Thread(target=exit_with_parent, daemon=True).start()
    server.serve_forever()
