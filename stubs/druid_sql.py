#!/usr/bin/env python3
"""A stand-in for a Druid broker's SQL endpoint, not Druid itself: the driver talks to it here.

POST /druid/v2/sql takes {"query": "..."} and runs the SQL on an in-memory sqlite3 database loaded
from the JSON data files given on the command line (a file's name is its table). It answers 200 with
a JSON array of row objects, or 400 with {"error": ..., "errorMessage": ...}.

  python3 stubs/druid_sql.py PORT stubs/wikipedia.json [--cert PEM [--ca PEM]]

--cert serves HTTPS with the certificate and key in PEM; --ca besides requires a client certificate
that PEM vouches for.
"""
import argparse
import json
import os
import sqlite3
import ssl
from http.server import BaseHTTPRequestHandler, HTTPServer


def quote(name):
    return '"' + name.replace('"', '""') + '"'


def load(database, path):
    table = os.path.splitext(os.path.basename(path))[0]
    with open(path, encoding='utf-8') as f:
        rows = json.load(f)
    columns = list(rows[0].keys())
    database.execute('CREATE TABLE %s (%s)' % (quote(table), ', '.join(map(quote, columns))))
    database.executemany(
        'INSERT INTO %s VALUES (%s)' % (quote(table), ', '.join('?' * len(columns))),
        [[row.get(column) for column in columns] for row in rows])


class Handler(BaseHTTPRequestHandler):
    database = None

    def answer(self, status, body):
        data = json.dumps(body).encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        if self.path.split('?')[0] != '/druid/v2/sql':
            self.answer(404, {'error': 'Not found', 'errorMessage': self.path + ' is not served'})
            return
        body = self.rfile.read(int(self.headers.get('Content-Length', 0)))
        try:
            query = json.loads(body.decode('utf-8'))['query']
        except (ValueError, KeyError, TypeError) as e:
            self.answer(400, {'error': 'Malformed query', 'errorMessage': repr(e)})
            return
        try:
            cursor = self.database.execute(query)
            columns = [column[0] for column in cursor.description or []]
            self.answer(200, [dict(zip(columns, row)) for row in cursor.fetchall()])
        except sqlite3.Error as e:
            self.answer(400, {'error': 'SQL error', 'errorMessage': str(e)})


def main():
    parser = argparse.ArgumentParser(description='Stand-in for a Druid SQL endpoint.')
    parser.add_argument('port', type=int)
    parser.add_argument('data', nargs='*', help='JSON files, each an array of row objects')
    parser.add_argument('--cert', help='PEM with the server certificate and key: serve HTTPS')
    parser.add_argument('--ca', help='PEM of the CA that client certificates must come from')
    args = parser.parse_args()

    Handler.database = sqlite3.connect(':memory:')
    for path in args.data:
        load(Handler.database, path)
    server = HTTPServer(('127.0.0.1', args.port), Handler)
    if args.cert:
        context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        context.load_cert_chain(args.cert)
        if args.ca:
            context.load_verify_locations(args.ca)
            context.verify_mode = ssl.CERT_REQUIRED
        server.socket = context.wrap_socket(server.socket, server_side=True)
    print('Serving /druid/v2/sql on %s://127.0.0.1:%d' % ('https' if args.cert else 'http', args.port),
          flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
