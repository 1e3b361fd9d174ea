#!/usr/bin/env bash
# Starts the backend stand-in on 127.0.0.1 and runs MainActivity under Robolectric (the host runner
# AppSession), driven by commands on stdin. Extra arguments go to the backend stand-in.
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${PORT:-8787}
mvn -q -B test-compile
python3 stubs/backend/backend.py --port "$PORT" "$@" > target/backend.log 2>&1 &
BACKEND=$!
trap 'kill $BACKEND 2>/dev/null; echo "--- backend stand-in log:"; cat target/backend.log' EXIT
for _ in $(seq 50); do (echo > "/dev/tcp/127.0.0.1/$PORT") 2>/dev/null && break; sleep 0.1; done
# The first endpoint is dead on purpose, so the app falls back to the mirror.
MAVEN_OPTS="--add-opens=java.base/java.io=ALL-UNNAMED" mvn -q -B exec:java -Dexec.classpathScope=test \
    "-Dfastnet.endpoints=http://127.0.0.1:9/|Основной,http://127.0.0.1:$PORT/|Резервный"
