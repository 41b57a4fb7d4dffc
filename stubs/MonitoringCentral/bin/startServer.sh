#!/bin/sh
# Stand-in for Monitoring Central's start script: starts the OpManager stand-in server (port $OPM_PORT, default 8060) in the background, writes its pid, returns.
cd "$(dirname "$0")" || exit 1
if [ -f opm.pid ] && kill -0 "$(cat opm.pid)" 2>/dev/null; then
  echo "Monitoring Central stand-in already running (pid $(cat opm.pid))"
  exit 0
fi
mkdir -p ../logs
JAVA="${JAVA_HOME:+$JAVA_HOME/bin/}java"
nohup "$JAVA" -cp "$(cat ../conf/classpath)" com.me.standin.opm.OpmStandInServer "${OPM_PORT:-8060}" ../conf/opm-data.json >> ../logs/opm.log 2>&1 &
echo $! > opm.pid
