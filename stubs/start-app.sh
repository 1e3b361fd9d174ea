#!/usr/bin/env bash
# Starts the backend stand-in on 127.0.0.1 and runs MainActivity under Robolectric (the host runner
# AppSession), driven by commands on stdin. Extra arguments go to the backend stand-in.
# The stand-in offers an update: this app's APK at version 14, signed at run time with a key made
# here (UPDATE_KEY=other signs it with a second key, which the installed app does not have).
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${PORT:-8787}
UPD=target/update
mvn -q -B test-compile
mkdir -p "$UPD"
for key in app other; do
    [ -f "$UPD/$key.jks" ] || keytool -genkeypair -keystore "$UPD/$key.jks" -storepass fastnet -keypass fastnet \
        -alias "$key" -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=FastNet $key" -noprompt 2>/dev/null
done
keytool -exportcert -rfc -keystore "$UPD/app.jks" -storepass fastnet -alias app -file "$UPD/app.pem" 2>/dev/null
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $(printf -- '-S %s ' target/res-libs/*) \
    -I /usr/share/android-framework-res/framework-res.apk --version-code 14 --version-name 1.34 --replace-version \
    -F "$UPD/unsigned.apk"
zipalign -f 4 "$UPD/unsigned.apk" "$UPD/aligned.apk"
apksigner sign --ks "$UPD/${UPDATE_KEY:-app}.jks" --ks-pass pass:fastnet --v4-signing-enabled false \
    --out "$UPD/app.apk" "$UPD/aligned.apk"
python3 stubs/backend/backend.py --port "$PORT" --latest-version 14 --apk "$UPD/app.apk" "$@" > target/backend.log 2>&1 &
BACKEND=$!
trap 'kill $BACKEND 2>/dev/null; echo "--- backend stand-in log:"; cat target/backend.log' EXIT
for _ in $(seq 50); do (echo > "/dev/tcp/127.0.0.1/$PORT") 2>/dev/null && break; sleep 0.1; done
# The first endpoint is dead on purpose, so the app falls back to the mirror.
MAVEN_OPTS="--add-opens=java.base/java.io=ALL-UNNAMED" mvn -q -B exec:java -Dexec.classpathScope=test \
    "-Dfastnet.endpoints=http://127.0.0.1:9/|Основной,http://127.0.0.1:$PORT/|Резервный" \
    "-Dfastnet.signer.cert=$UPD/app.pem"
