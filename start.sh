#!/usr/bin/env bash
# The start: builds what it needs, starts the stand-in game server and runs PhaseOutGame under Robolectric,
# reading commands from standard input (see README).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/start.cp >&2
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED -cp "target/test-classes:target/classes:$(cat target/start.cp)" \
	com.bridetia.phaseout.start.Start
