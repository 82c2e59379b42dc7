#!/usr/bin/env bash
# Runs Maven on the Temurin 25 JDK: `bash build.sh test` builds and runs every test,
# `bash build.sh start` starts the program under Robolectric and saves what the screen shows.
set -euo pipefail
cd "$(dirname "$0")"
JAVA_HOME=""
for d in "/usr/lib/jvm/temurin-25-jdk-$(dpkg --print-architecture 2>/dev/null || echo amd64)" \
         /usr/lib/jvm/temurin-25-jdk-amd64 /usr/lib/jvm/temurin-25-jdk-arm64 /usr/lib/jvm/temurin-25-jdk*; do
  if [ -x "$d/bin/javac" ]; then JAVA_HOME="$d"; break; fi
done
[ -n "$JAVA_HOME" ] || { echo "no Temurin 25 JDK under /usr/lib/jvm" >&2; exit 1; }
export JAVA_HOME PATH="$JAVA_HOME/bin:$PATH"
export MAVEN_OPTS="${MAVEN_OPTS:-} --sun-misc-unsafe-memory-access=allow"
case "${1:-test}" in
  test)  shift || true; mvn -B -ntp test "$@" ;;
  start) shift; mvn -B -ntp test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false -Dstart.program=true "$@" ;;
  *) echo "usage: build.sh test|start" >&2; exit 2 ;;
esac
