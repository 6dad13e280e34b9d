#!/usr/bin/env bash
# The start: builds the program, then launches it under Robolectric (stubs/start/org/cocos2dx/lib/GameStart.java),
# which reads script-bridge calls from standard input, one a line: "class method arg...". START_JAVA_OPTS adds JVM
# options, e.g. -Drobolectric.logging=stdout to print Android's log.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/start-classpath.txt >&2
exec java -Drobolectric.usePreinstrumentedJars=false ${START_JAVA_OPTS:-} \
    -cp "target/test-classes:target/classes:$(cat target/start-classpath.txt)" org.cocos2dx.lib.GameStart
