#!/usr/bin/env bash
# The start: builds the program, then launches it under Robolectric (stubs/start/org/cocos2dx/lib/GameStart.java),
# which reads script-bridge calls from standard input, one a line: "class method arg...".
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/start-classpath.txt >&2
exec java -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:$(cat target/start-classpath.txt)" org.cocos2dx.lib.GameStart
