#!/usr/bin/env bash
# Démarre Dorvemex dans son hôte, Robolectric, face au serveur de remplacement (stubs/serveur) sur
# 127.0.0.1, et affiche les textes de l'écran que le lanceur du manifeste ouvre.
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-8765}
mvn -B -q test-compile
java -cp target/test-classes app.serveur.ServeurDorvemex "$PORT" stubs/serveur/donnees.xml &
SERVEUR=$!
trap 'kill $SERVEUR 2>/dev/null' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/"$PORT") 2>/dev/null; do sleep 0.2; done
mkdir -p /data/data/app.dorvemex
mvn -B -q surefire:test -Dtest=Demarrage -Dsurefire.failIfNoSpecifiedTests=false \
    -Ddorvemex.ws.url="http://127.0.0.1:$PORT/ws_service/server.php"
