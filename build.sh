#!/usr/bin/env bash
# Builds the app and runs its tests under Robolectric, with the server stand-in of stubs/ started
# by the tests. Installs Debian's aapt and Android framework resources first when they are missing.
# Extra arguments go to Maven, e.g. `bash build.sh -q -Dtest=StartApp` starts the app.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update
  apt-get install -y aapt android-framework-res
fi
exec mvn -B test "$@"
