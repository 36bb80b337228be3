#!/usr/bin/env bash
# Starts the app under Robolectric: opens the screen named by the first argument (none: the
# launcher) and writes its screenshot to target/screens/<name>.png.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test -Dtest=launcher.StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dscreen="${1:-}"
