#!/bin/sh
# Starts the portal server stand-in on 127.0.0.1:8080 (data root: a fresh copy of server-root in
# target/portal-data) and opens a page in the page host: portal.html (default) or index.html.
cd "$(dirname "$0")"
PAGE=${1:-portal.html}
PORT=${PORT:-8080}
JAVA="java --limit-modules java.se -cp target/classes"
$JAVA portalserver.PortalServer -port $PORT &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT INT TERM
sleep 1
$JAVA -Djava.security.policy=stubs/pagehost/portal.policy pagehost.PageHost http://127.0.0.1:$PORT/$PAGE
