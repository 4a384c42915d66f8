#!/usr/bin/env python3
"""A stand-in for Nevo's icon server, which can't be had here (the README names it).

Written from what IconUploadService sends:
  POST /iconT1  JSON {"unique_string", "icons": [{"app_package", ..., "file", "unique_id"}]}, signed by its
                X-mac header (the hex HMAC-SHA256 of the body). Answers {"code": 0, "data": {"auth_code",
                "list"}}: list names the unique_ids whose image (by its "file" hash) the server lacks.
  POST /iconT2  a multipart form: "auth_code", then the images, each part named by its unique_id. Keeps each
                image whose MD5 is its "file" hash as FOLDER/<file>.png.
A bad mac or auth code is refused (HTTP 403, code 1).

Run: python3 stubs/icon_server.py PORT FOLDER [KEY]   (port 0 takes a free one; it prints "listening on PORT")
"""
import hashlib
import hmac
import json
import os
import secrets
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

port, folder = int(sys.argv[1]), sys.argv[2]
key = (sys.argv[3] if len(sys.argv) > 3 else "nevo-icon-server").encode()
pending = {}    # auth_code -> {unique_id: file}


class Handler(BaseHTTPRequestHandler):

    def do_POST(self):
        body = self.rfile.read(int(self.headers["Content-Length"]))
        if self.path == "/iconT1":
            self.describe(body)
        elif self.path == "/iconT2":
            self.upload(body)
        else:
            self.reply(404, {"code": 1, "msg": "not found"})

    def describe(self, body):
        mac = hmac.new(key, body, hashlib.sha256).hexdigest()
        if not hmac.compare_digest(mac, self.headers.get("X-mac", "")):
            return self.reply(403, {"code": 1, "msg": "bad mac"})
        missing = {icon["unique_id"]: icon["file"] for icon in json.loads(body)["icons"]
                   if icon.get("file") and not os.path.exists(os.path.join(folder, icon["file"] + ".png"))}
        auth_code = secrets.token_hex(16)
        pending[auth_code] = missing
        self.reply(200, {"code": 0, "data": {"auth_code": auth_code, "list": list(missing)}})

    def upload(self, body):
        boundary = self.headers.get_param("boundary").encode()
        parts = {}
        for part in body.split(b"--" + boundary)[1:-1]:
            head, _, data = part[2:-2].partition(b"\r\n\r\n")
            parts[head.split(b'name="')[1].split(b'"')[0].decode()] = data
        expected = pending.pop(parts.pop("auth_code", b"").decode(), None)
        if expected is None:
            return self.reply(403, {"code": 1, "msg": "bad auth code"})
        for unique_id, data in parts.items():
            file = expected.get(unique_id)
            if file and hashlib.md5(data).hexdigest() == file:
                with open(os.path.join(folder, file + ".png"), "wb") as out:
                    out.write(data)
        self.reply(200, {"code": 0})

    def reply(self, status, answer):
        data = json.dumps(answer).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


os.makedirs(folder, exist_ok=True)
server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
print("listening on", server.server_port, flush=True)
server.serve_forever()
