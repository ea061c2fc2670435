#!/bin/bash
# Points the host names that the app's code calls at this machine, where the stub server
# (stubs/server) listens: a hosts file and a self-signed keystore for its https side.
# The JVM reads them through the settings in surefire's argLine (see pom.xml).
set -euo pipefail
cd "$(dirname "$0")/../.."
H="app.sample.example events.example media.example conference.example web.conference.example"
mkdir -p target
echo "127.0.0.1 localhost $H" > target/hosts
if [ ! -f target/stub.p12 ]; then
  keytool -genkeypair -keystore target/stub.p12 -storetype PKCS12 -storepass stubpass -keypass stubpass \
    -alias stub -keyalg RSA -dname CN=stub -validity 3650 -ext "SAN=$(printf 'dns:%s,' $H | sed 's/,$//')" >/dev/null 2>&1
fi
