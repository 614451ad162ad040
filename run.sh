#!/bin/sh
# Builds History Flow and starts cue.diff.viz.HistoryGUI from the repo root, with the classes, the
# run-time jars and plugins/Tidy.jar on the JVM's class path and stubs/ first on PATH.
cd "$(dirname "$0")" || exit 1
mvn -q -DskipTests compile || exit 1
mkdir -p plugins
PATH="$PWD/stubs:$PATH" exec java \
  -Djavax.xml.catalog.files=file:///etc/xml/catalog -Djavax.xml.catalog.resolve=continue \
  -cp "target/classes:target/lib/*:plugins/Tidy.jar" cue.diff.viz.HistoryGUI "$@"
