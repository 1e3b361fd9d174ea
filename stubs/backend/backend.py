"""Stand-in for the app's backend server -- NOT the real server.

A small local replacement for developing and testing the Android app.  It keeps
all state in memory (lost on restart), computes every answer from what the app
sent, and its billing never answers "paid": invoices stay "pending" until they
expire.  Python 3 standard library only.

    python3 backend.py --port 8787 [--apk app.apk] [...]   (see --help)
"""
import argparse
import json
import threading
import time
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, urlparse

GB = 1024 ** 3
VLESS_PORT = 443
# id: (name, host, country_code, is_premium, base load %, capacity in devices)
SERVERS = {
    1: ("Нидерланды #1", "nl1.fastnet.example", "NL", False, 35, 50),
    2: ("Германия #1", "de1.fastnet.example", "DE", False, 20, 50),
    3: ("Финляндия Premium", "fi1.fastnet.example", "FI", True, 10, 20),
    4: ("Польша #1", "pl1.fastnet.example", "PL", False, 99, 10),
}
# id: (name, duration_days, price RUB, price USD)
TARIFFS = {1: ("FREE", 30, 0, 0.0), 2: ("Premium", 30, 199, 2.99),
           3: ("Premium 90", 90, 499, 7.99)}
METHODS = {
    "usdt_trc20": {"code": "usdt_trc20", "title": "USDT (TRC-20)",
                   "subtitle": "Криптоперевод", "ui_type": "crypto_transfer"},
    "card_link": {"code": "card_link", "title": "Банковская карта",
                  "subtitle": "Оплата по ссылке", "ui_type": "external_url"},
}
PAY_PAGE = ("<html><body><h1>Оплата</h1><p>This is the pay page of the backend "
            "stand-in. Its billing always answers unpaid.</p></body></html>")

OPTS = None
LOCK = threading.Lock()   # guards everything below
DEVICES = {}              # device_uuid -> dict
ACCOUNTS = {}             # login -> {password, tariff_id, tariff_ends_at, device}
INVOICES = {}             # invoice_id -> {device, tariff_id, created}
CONNECTED = {sid: set() for sid in SERVERS}   # server_id -> device uuids
COUNTERS = {"user": 0, "invoice": 1000}


class ApiError(Exception):
    def __init__(self, code, detail):
        self.code, self.detail = code, detail


def country_of(d):
    return d["manual"] or OPTS.detected_country


def is_rub(d):
    return country_of(d) in ("RU", "BY")


def limit_bytes(tariff_id):
    return OPTS.free_traffic_gb * GB if tariff_id == 1 else 0


def load(sid):
    base, cap = SERVERS[sid][4:6]
    return min(100, base + 100 * len(CONNECTED[sid]) // cap)


def device(uid):
    d = DEVICES.get(uid)
    if d is None:
        raise ApiError(404, "Устройство не найдено")
    return d


def detach(uid):
    for members in CONNECTED.values():
        members.discard(uid)


def seconds_left(inv):
    return int(inv["created"] + OPTS.invoice_seconds - time.time())


def paid_tariff(raw, missing_code):
    tid = int(raw) if str(raw).isdigit() else None
    if tid not in TARIFFS:
        raise ApiError(missing_code, "Тариф не найден")
    if tid == 1:
        raise ApiError(400, "Бесплатный тариф не требует оплаты")
    return tid


# Handlers: fn(uid, body, query, ctx) -> JSON-able answer, None (empty body) or
# (content_type, bytes).  ctx has "host", "path" and may get a log "note".

def api_auth(uid, body, q, ctx):
    if not uid:
        raise ApiError(400, "Не указан device_uuid")
    d = DEVICES.get(uid)
    if d is None:
        if OPTS.registration_closed:
            raise ApiError(403, "Регистрация временно закрыта")
        COUNTERS["user"] += 1
        d = DEVICES[uid] = {"user_id": COUNTERS["user"], "tariff_id": 1,
                            "ends_at": None, "login": None, "moved": False,
                            "used": OPTS.traffic_used_bytes, "manual": None}
        ctx["note"] = "new"
    tid = d["tariff_id"]
    return {"status": "ok", "user_id": d["user_id"], "tariff_id": tid,
            "tariff_name": TARIFFS[tid][0], "tariff_ends_at": d["ends_at"],
            "message": OPTS.notice or "Authenticated successfully",
            "traffic_used_bytes": d["used"], "traffic_limit_bytes": limit_bytes(tid),
            "is_booster_enabled": False, "has_account": d["login"] is not None,
            "login": d["login"], "country": country_of(d),
            "is_country_manual": d["manual"] is not None}


def api_tariffs(uid, body, q, ctx):
    rub = is_rub(device(uid))
    return [{"id": tid, "name": name, "price": float(rub_p if rub else usd_p),
             "currency": "₽" if rub else "$", "duration_days": days,
             "traffic_limit_gb": OPTS.free_traffic_gb if tid == 1 else 0,
             "has_ads": tid == 1, "speed_limit_mbps": 10 if tid == 1 else 0}
            for tid, (name, days, rub_p, usd_p) in TARIFFS.items()]


def api_servers(uid, body, q, ctx):
    device(uid)
    return [{"id": sid, "name": s[0], "ip_address": s[1], "port": VLESS_PORT,
             "country_code": s[2], "current_load": load(sid), "is_premium": s[3]}
            for sid, s in SERVERS.items()]


def api_connect(uid, body, q, ctx):
    d = device(uid)
    if d["moved"]:
        d["moved"] = False
        raise ApiError(404, "Аккаунт используется на другом устройстве")
    sid = body.get("server_id")
    s = SERVERS.get(sid) if isinstance(sid, int) else None
    if s is None:
        raise ApiError(404, "Сервер не найден")
    if s[3] and d["tariff_id"] == 1:
        raise ApiError(403, "Сервер доступен только на Premium")
    limit = limit_bytes(d["tariff_id"])
    if limit > 0 and d["used"] >= limit:
        raise ApiError(403, "Лимит трафика исчерпан")
    detach(uid)
    CONNECTED[sid].add(uid)
    ctx["note"] = f"load {load(sid)}%"
    client = str(uuid.uuid5(uuid.NAMESPACE_URL, uid))
    return {"status": "ok", "client_uuid": client, "client_country": country_of(d),
            "vless_link": f"vless://{client}@{s[1]}:{VLESS_PORT}?encryption=none"
                          f"&security=tls&type=tcp#{quote(s[0])}"}


def api_disconnect(uid, body, q, ctx):
    detach(uid)
    return {}


def api_pulse(uid, body, q, ctx):
    device(uid)["last_pulse"] = time.time()
    return {}


def api_region(uid, body, q, ctx):
    d = device(uid)
    country = body.get("country")
    d["manual"] = str(country).upper() if body.get("is_manual") and country else None
    ctx["note"] = f"country={country_of(d)} manual={d['manual'] is not None}"
    return {"status": "ok", "country": country_of(d),
            "is_country_manual": d["manual"] is not None}


def bind(login, uid):
    """Bind the account to this device; a previous other device is marked moved."""
    acc, d, note = ACCOUNTS[login], DEVICES[uid], ""
    old = acc["device"]
    if old and old != uid and old in DEVICES:
        DEVICES[old].update(login=None, moved=True, tariff_id=1, ends_at=None)
        detach(old)
        note = f"moved from {old[:8]}"
    if d["login"] and d["login"] != login:
        ACCOUNTS[d["login"]]["device"] = None
    acc["device"] = uid
    d.update(login=login, moved=False, tariff_id=acc["tariff_id"],
             ends_at=acc["tariff_ends_at"])
    return note


def api_register(uid, body, q, ctx):
    device(uid)
    login = str(body.get("email") or "").strip().lower()
    if login in ACCOUNTS:
        raise ApiError(409, "Логин уже занят")
    ACCOUNTS[login] = {"password": str(body.get("password") or ""), "tariff_id": 1,
                       "tariff_ends_at": None, "device": None}
    bind(login, uid)
    ctx["note"] = f"login={login}"
    return None


def api_login(uid, body, q, ctx):
    login = str(body.get("email") or "").strip().lower()
    acc = ACCOUNTS.get(login)
    if acc is None or acc["password"] != str(body.get("password") or ""):
        raise ApiError(401, "Неверный логин или пароль")
    d = device(uid)
    ctx["note"] = f"login={login} " + bind(login, uid)
    return {"status": "ok", "message": "Вход выполнен", "user_id": d["user_id"],
            "tariff_id": acc["tariff_id"], "tariff_ends_at": acc["tariff_ends_at"]}


def api_methods(uid, body, q, ctx):
    tid = paid_tariff(q.get("tariff_id"), 404)
    return {"methods": list(METHODS.values()), "support_contact": OPTS.support_contact,
            "crypto_price_usd": TARIFFS[tid][3]}


def api_create(uid, body, q, ctx):
    d = DEVICES.get(uid)
    if d is None or d["login"] is None:
        raise ApiError(403, "Сначала зарегистрируйтесь")
    tid = paid_tariff(body.get("tariff_id"), 400)
    method = METHODS.get(body.get("method_code"))
    if method is None:
        raise ApiError(400, "Неизвестный способ оплаты")
    COUNTERS["invoice"] += 1
    iid = COUNTERS["invoice"]
    inv = INVOICES[iid] = {"device": uid, "tariff_id": tid, "created": time.time()}
    name, _, rub_p, usd_p = TARIFFS[tid]
    crypto = method["code"] == "usdt_trc20"
    if crypto:
        currency, amount = "USDT", f"{usd_p:.2f}"
    elif is_rub(d):
        currency, amount = "RUB", str(rub_p)
    else:
        currency, amount = "USD", f"{usd_p:.2f}"
    ctx["note"] = f"invoice={iid} tariff={tid} method={method['code']}"
    return {"invoice_id": iid, "status": "pending", "method_code": method["code"],
            "ui_type": method["ui_type"], "tariff_name": name,
            "amount_usd": float(usd_p), "pay_currency": currency, "pay_amount": amount,
            "pay_address": OPTS.crypto_address if crypto else None,
            "pay_memo": f"FN-{iid}" if crypto else None,
            # crypto: a wallet link to the address; otherwise the stand-in's pay page
            "pay_url": (f"tron:{OPTS.crypto_address}?amount={amount}" if crypto
                        else f"http://{ctx['host']}/pay/{iid}"),
            "confirmations": 0, "expires_in_seconds": max(0, seconds_left(inv)),
            "support_contact": OPTS.support_contact}


def api_status(uid, body, q, ctx):
    iid = ctx["path"].rsplit("/", 1)[1]
    inv = INVOICES.get(int(iid)) if iid.isdigit() else None
    if inv is None or inv["device"] != uid:
        raise ApiError(404, "Счёт не найден")
    left = seconds_left(inv)
    ctx["note"] = status = "pending" if left > 0 else "expired"
    return {"invoice_id": int(iid), "status": status, "confirmations": 0,
            "tx_hash": None, "expires_in_seconds": max(0, left)}


def api_update(uid, body, q, ctx):
    return {"latest_version": OPTS.latest_version,
            "download_url": f"http://{ctx['host']}/download/app.apk"}


def pay_page(uid, body, q, ctx):
    return "text/html; charset=utf-8", PAY_PAGE.encode("utf-8")


def download(uid, body, q, ctx):
    try:
        with open(OPTS.apk or "", "rb") as f:
            return "application/vnd.android.package-archive", f.read()
    except OSError:
        raise ApiError(404, "Файл обновления не найден")


ROUTES = {
    ("POST", "/api/auth"): ("AUTH", api_auth),
    ("GET", "/api/tariffs"): ("TARIFFS", api_tariffs),
    ("GET", "/api/servers"): ("SERVERS", api_servers),
    ("POST", "/api/connect"): ("CONNECT", api_connect),
    ("POST", "/api/disconnect"): ("DISCONNECT", api_disconnect),
    ("POST", "/api/pulse"): ("PULSE", api_pulse),
    ("POST", "/api/region"): ("REGION", api_region),
    ("POST", "/api/register"): ("REGISTER", api_register),
    ("POST", "/api/login"): ("LOGIN", api_login),
    ("GET", "/api/payments/methods"): ("METHODS", api_methods),
    ("POST", "/api/payments/create"): ("INVOICE", api_create),
    ("GET", "/api/payments/status/"): ("STATUS", api_status),   # + invoice id
    ("GET", "/api/app/update"): ("UPDATE", api_update),
    ("GET", "/pay/"): ("PAYPAGE", pay_page),                      # + invoice id
    ("GET", "/download/app.apk"): ("DOWNLOAD", download),
}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        pass  # dispatch() prints its own line per request

    def do_GET(self):
        self.dispatch("GET")

    def do_POST(self):
        self.dispatch("POST")

    def dispatch(self, method):
        url = urlparse(self.path)
        path = url.path.rstrip("/") or "/"
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        size = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(size) if size else b""
        ctx = {"host": self.headers.get("Host") or f"127.0.0.1:{OPTS.port}",
               "path": path}
        prefix = path.rsplit("/", 1)[0] + "/"
        name, fn = ROUTES.get((method, path)) or ROUTES.get((method, prefix)) \
            or (f"{method} {path}", None)
        uid, body = str(q.get("device_uuid") or ""), {}
        ctype = "application/json; charset=utf-8"
        try:
            if method == "POST" and raw.strip():
                try:
                    body = json.loads(raw)
                except ValueError:
                    body = None
                if not isinstance(body, dict):
                    body = {}
                    raise ApiError(400, "Некорректный JSON")
                uid = str(body.get("device_uuid") or "")
            if fn is None:
                raise ApiError(404, "Not found")
            with LOCK:
                data = fn(uid, body, q, ctx)
            code = 200
            if isinstance(data, tuple):
                ctype, out = data
            else:
                out = b"" if data is None else json.dumps(data, ensure_ascii=False).encode()
        except ApiError as e:
            code, ctx["note"] = e.code, e.detail
            out = json.dumps({"detail": e.detail}, ensure_ascii=False).encode()
        line = name + (f" device={uid[:8]}" if uid else "")
        if "server_id" in body:
            line += f" server={body['server_id']}"
        note = (ctx.get("note") or "").strip()
        print(f"{line} -> {code}" + (f" ({note})" if note else ""), flush=True)
        self.send_response(code)
        if out:
            self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(out)))
        self.end_headers()
        self.wfile.write(out)


def main():
    global OPTS
    p = argparse.ArgumentParser(description="In-memory stand-in for the app's backend.")
    p.add_argument("--port", type=int, default=8787)
    p.add_argument("--detected-country", default="RU")
    p.add_argument("--notice", default=None)
    p.add_argument("--registration-closed", action="store_true")
    p.add_argument("--latest-version", type=int, default=13)
    p.add_argument("--apk", default=None)
    p.add_argument("--free-traffic-gb", type=int, default=10)
    p.add_argument("--traffic-used-bytes", type=int, default=0)
    p.add_argument("--invoice-seconds", type=int, default=900)
    p.add_argument("--support-contact", default="@fastnet_support")
    p.add_argument("--crypto-address", default="TStandInWalletAddress0000000000000")
    OPTS = p.parse_args()
    OPTS.detected_country = OPTS.detected_country.upper()
    server = ThreadingHTTPServer(("127.0.0.1", OPTS.port), Handler)
    server.daemon_threads = True
    print(f"backend stand-in on http://127.0.0.1:{OPTS.port}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
