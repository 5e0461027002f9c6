#!/usr/bin/env bash
# The start command (README): builds, then runs the app under Robolectric, its host here, with the
# stand-in server; reads a user's steps from standard input and prints each screen (AppHost).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile < /dev/null
mvn -q -B dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt < /dev/null
CP=$(cat target/test-classpath.txt)
ALL=$(tr ':' '\n' < target/test-classpath.txt | grep '/android-all-' | head -1)
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.offline=true \
  -Drobolectric.dependency.dir="$(dirname "$ALL")" \
  -cp "target/test-classes:target/classes:$CP" org.junit.runner.JUnitCore com.rentetia.tec.host.AppHost
