#!/usr/bin/env bash
# Starts the app under Robolectric: opens the screen named by the first argument (none: the
# launcher) and writes its screenshot to target/screens/<name>.png. The second argument names the
# seeded user to sign in as (tutor, student, parent or caretaker; default tutor), served by the
# stub API server (stubs/host) that the run starts.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test -Dtest=launcher.StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dscreen="${1:-}" -Duser="${2:-tutor}"
