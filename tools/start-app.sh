#!/usr/bin/env bash
# The README's start command: starts the stand-in back-end (stubs/server) if it isn't running, then starts the
# app under Robolectric from its manifest's launcher and shows each screen (texts, ids to tap or type into, and a
# PNG in target/screens/ where native graphics run here). Steps, separated by ';':
#   type:ID=TEXT   tap:ID-OR-TEXT   back   wait:SECONDS   (dialogs, toasts, tap:TEXT#N, done, stroke:, permissions, pickers, finger, browser:, date: see AppStart.java)
# Example: tools/start-app.sh "type:accessCodeInput=DEMO;tap:submitButton;wait:2"
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${STANDIN_PORT:-18080}
if ! curl -sf "http://127.0.0.1:$PORT/papi/languages" >/dev/null 2>&1; then
  mkdir -p target
  java stubs/server/StandInServer.java "$PORT" > target/standin.log 2>&1 &
  trap "kill $! 2>/dev/null || true" EXIT
  for _ in $(seq 1 60); do
    curl -sf "http://127.0.0.1:$PORT/papi/languages" >/dev/null 2>&1 && break
    sleep 0.5
  done
fi
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false \
  -Dmobilepro.tenant.root="http://127.0.0.1:$PORT" -Dstart.steps="${1:-}" \
  -Dstart.argLine="--add-opens=java.base/java.io=ALL-UNNAMED"
