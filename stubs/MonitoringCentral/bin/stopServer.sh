#!/bin/sh
# Stand-in for Monitoring Central's stop script: stops the OpManager stand-in server started by startServer.sh.
cd "$(dirname "$0")" || exit 1
[ -f opm.pid ] || exit 0
kill "$(cat opm.pid)" 2>/dev/null
rm -f opm.pid
