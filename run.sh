#!/bin/sh
# Starts the portal server stand-in on 127.0.0.1:8080 (data root: a fresh copy of server-root in
# target/portal-data) and opens a page in the page host: portal.html (default) or index.html.
# REMOTE=1 also starts a second server on 127.0.0.2, same port (data target/portal-data2), the
# remote server the first one finds (127.0.0.2 needs a host name in /etc/hosts, see README).
cd "$(dirname "$0")"
PAGE=${1:-portal.html}
PORT=${PORT:-8080}
JAVA="java --limit-modules java.se -cp target/classes"
$JAVA portalserver.PortalServer -port $PORT -peers 127.0.0.2 &
SERVER=$!
if [ "$REMOTE" = 1 ]; then
	$JAVA portalserver.PortalServer -port $PORT -bind 127.0.0.2 -data target/portal-data2 -peers 127.0.0.1 &
	SERVER="$SERVER $!"
fi
trap 'kill $SERVER 2>/dev/null' EXIT INT TERM
sleep 1
$JAVA -Djava.security.policy=stubs/pagehost/portal.policy pagehost.PageHost http://127.0.0.1:$PORT/$PAGE
