#!/usr/bin/env bash
# The start command (README): builds, then runs the app under Robolectric, its host here, with the
# stand-in server; reads a user's steps from standard input and prints each screen (AppHost).
# BUILD_DIR (default target) builds into another folder (-Dbuild.dir).
set -euo pipefail
cd "$(dirname "$0")/.."
B=$(realpath -m "${BUILD_DIR:-target}")
mvn -q -B test-compile -Dbuild.dir="$B" < /dev/null
mvn -q -B dependency:build-classpath -Dbuild.dir="$B" -Dmdep.includeScope=test -Dmdep.outputFile="$B/test-classpath.txt" < /dev/null
CP=$(cat "$B/test-classpath.txt")
ALL=$(tr ':' '\n' < "$B/test-classpath.txt" | grep '/android-all-' | head -1)
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.offline=true \
  -Drobolectric.dependency.dir="$(dirname "$ALL")" -Dhost.pictures="$B/screens" \
  -cp "$B/test-classes:$B/classes:$CP" org.junit.runner.JUnitCore com.rentetia.tec.host.AppHost
