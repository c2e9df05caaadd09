#!/usr/bin/env python3
"""Stand-in for every server the app talks to, on 127.0.0.1:443, told apart by the Host header.

- android.appsite.example: the app's API (/api/*.php), state in memory, seeded from data/.
- portal.example: the site's sign-in bridge (sso.php), uploaded avatars, images from images/.
- *.api.radio-browser.info: the station directory over data/stations.json.
- translate.googleapis.com: a word-by-word translator over data/words.tsv.
- /__stub/fail {"path": "apps.php"}: for tests only, the next request to that path fails.
Usage: server.py CERT KEY (stubs/run starts it).
"""
import base64, json, os, secrets, ssl, sys, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlencode, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
REWARD_COINS = 5
REWARD_PERIOD = 3600  # seconds between two reading rewards


def load(name):
    with open(os.path.join(HERE, "data", name), encoding="utf-8") as f:
        return json.load(f)


lock = threading.Lock()
users = {u["username"]: dict(u, pins=[], favorites=[], rewarded_at=0) for u in load("users.json")}
apps = load("apps.json")
news = load("news.json")
stations = load("stations.json")
words = {}
with open(os.path.join(HERE, "data", "words.tsv"), encoding="utf-8") as f:
    for line in f:
        ar, en = line.rstrip("\n").split("\t")
        words[("ar", ar)] = en
        words[("en", en.lower())] = ar
tokens, codes, avatars, failures = {}, {}, {}, set()


def public(u):
    return {k: u.get(k) for k in ("username", "coins", "vip_active", "avatar", "email", "email_verified")}


class Handler(BaseHTTPRequestHandler):
    def setup(self):
        self.request = self.server.tls.wrap_socket(self.request, server_side=True)
        super().setup()

    def log_message(self, *args):
        pass

    def reply(self, status, body, ctype="application/json; charset=utf-8", headers=()):
        data = body if isinstance(body, bytes) else json.dumps(body, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        for k, v in headers:
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(data)

    def ok(self, **fields):
        self.reply(200, dict(fields, ok=True))

    def error(self, status, message):
        self.reply(status, {"ok": False, "error": message})

    def body(self):
        try:
            return json.loads(self.data or b"{}")
        except ValueError:
            return {}

    def do_GET(self):
        self.route()

    def do_POST(self):
        self.route()

    def route(self):
        # Read every request's body, so that closing the connection never resets it under the client.
        self.data = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        url = urlparse(self.path)
        self.query = {k: v[0] for k, v in parse_qs(url.query).items()}
        host = (self.headers.get("Host") or "").split(":")[0]
        if url.path == "/__stub/fail":
            failures.add(self.body().get("path"))
            return self.ok()
        name = url.path.rsplit("/", 1)[-1]
        with lock:
            if name in failures:
                failures.discard(name)
                return self.error(500, "عطل مؤقت في الخادم")
            if host == "android.appsite.example" and url.path.startswith("/api/"):
                return self.api(name)
            if host == "portal.example":
                return self.portal(url.path)
            if host.endswith(".api.radio-browser.info"):
                return self.radio(url.path)
            if host == "translate.googleapis.com" and url.path == "/translate_a/single":
                return self.translate()
        self.reply(404, b"not found", "text/plain")

    # ---- the app's API
    def user(self):
        auth = self.headers.get("Authorization", "")
        name = tokens.get(auth[7:]) if auth.startswith("Bearer ") else None
        return users.get(name)

    def api(self, name):
        action = self.query.get("action", "")
        if name == "auth.php" and action in ("login", "register"):
            return self.auth(action, self.body())
        if name == "apps.php":
            return self.ok(apps=apps)
        u = self.user()
        if u is None:
            return self.error(401, "انتهت الجلسة")
        if name == "auth.php" and action == "logout":
            tokens.pop(self.headers["Authorization"][7:], None)
            return self.ok()
        if name == "me.php":
            if action == "upload":
                return self.upload(u, self.body().get("image", ""))
            return self.ok(user=public(u))
        if name == "pins.php":
            if action == "set":
                u["pins"] = [str(p) for p in self.body().get("urls", [])]
            return self.ok(urls=u["pins"])
        if name == "favorites.php":
            if action == "set":
                u["favorites"] = list(self.body().get("stations", []))
            return self.ok(stations=u["favorites"])
        if name == "sso.php":
            code = secrets.token_hex(8)
            codes[code] = u["username"]
            return self.ok(code=code)
        if name == "news.php":
            return self.news(u)
        self.error(404, "غير موجود")

    def auth(self, action, b):
        name, password = str(b.get("username", "")).strip(), str(b.get("password", ""))
        if action == "register":
            if len(name) < 3 or len(password) < 6 or "@" not in str(b.get("email", "")):
                return self.error(400, "بيانات التسجيل غير صالحة")
            if name in users:
                return self.error(409, "اسم المستخدم مستخدم من قبل")
            users[name] = {"username": name, "password": password, "email": b["email"], "email_verified": False,
                           "coins": 0, "vip_active": False, "avatar": "", "pins": [], "favorites": [], "rewarded_at": 0}
        elif name not in users or users[name]["password"] != password:
            return self.error(403, "اسم المستخدم أو كلمة المرور غير صحيحة")
        token = secrets.token_hex(16)
        tokens[token] = name
        self.ok(token=token, user=public(users[name]))

    def upload(self, u, image):
        try:
            data = base64.b64decode(image, validate=True)
        except ValueError:
            data = b""
        if not data.startswith(b"\xff\xd8\xff"):
            return self.error(400, "الصورة ليست بصيغة JPEG")
        file = "%s-%s.jpg" % (u["username"], secrets.token_hex(4))
        avatars[file] = data
        u["avatar"] = file
        self.ok(user=public(u))

    def news(self, u):
        out = {"news": news}
        now = time.time()
        if not u["email_verified"]:
            out["needs_verification"] = True
        elif now - u["rewarded_at"] >= REWARD_PERIOD:
            u["rewarded_at"] = now
            u["coins"] += REWARD_COINS
            out["granted"] = True
        else:
            out["wait"] = int(REWARD_PERIOD - (now - u["rewarded_at"]))
        out["user"] = public(u)
        self.ok(**out)

    # ---- the site
    def portal(self, path):
        if path == "/sso.php":
            name = codes.pop(self.query.get("code", ""), None)
            nxt = self.query.get("next", "/")
            if name is None or not nxt.startswith("/"):
                return self.reply(400, b"invalid code", "text/plain")
            return self.reply(302, b"", "text/plain", [("Location", "https://portal.example" + nxt)])
        if path.startswith("/uploads/avatars/") and path[17:] in avatars:
            return self.reply(200, avatars[path[17:]], "image/jpeg")
        file = os.path.join(HERE, "images", os.path.basename(path))
        if path.startswith("/img/") and os.path.isfile(file):
            with open(file, "rb") as f:
                return self.reply(200, f.read(), "image/png")
        self.reply(200 if path in ("/", "/forgot.php", "/verify.php") else 404,
                   ("<html><body>%s</body></html>" % path).encode(), "text/html; charset=utf-8")

    # ---- the station directory
    def radio(self, path):
        found = sorted(stations, key=lambda s: s["clickcount"], reverse=True)
        if path.startswith("/json/stations/topclick/"):
            return self.reply(200, found[:int(path.rsplit("/", 1)[1])])
        if path == "/json/stations/search":
            name = self.query.get("name", "").lower()
            found = [s for s in found if name in s["name"].lower()]
            if self.query.get("reverse") != "true":
                found.reverse()
            return self.reply(200, found[:int(self.query.get("limit", 100))])
        self.reply(404, [])

    # ---- the translator
    def translate(self):
        sl, text = self.query.get("sl", "auto"), self.query.get("q", "")
        out = " ".join(words.get((sl, w.lower() if sl == "en" else w), w) for w in text.split())
        self.reply(200, [[[out, text, None, None]], None, sl])


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, client_address):
        pass  # a client that closes before the TLS handshake (stubs/run's readiness probe)


def main():
    server = Server(("127.0.0.1", 443), Handler)
    server.tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    server.tls.load_cert_chain(sys.argv[1], sys.argv[2])
    server.serve_forever()


if __name__ == "__main__":
    main()
