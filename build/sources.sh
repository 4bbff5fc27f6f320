#!/usr/bin/env bash
# Gathers the main sources that compile: src/main/java and the stand-ins of stubs/ (its server/ is test code),
# less the files of the build's list of files that don't compile yet (paths under src/main/java).
set -euo pipefail
out=$1 java=$2 stubs=$3; shift 3
rm -rf "$out" && mkdir -p "$out"
cp -r "$java"/. "$out"/
[ -d "$stubs" ] && tar -C "$stubs" --exclude=./server -cf - . | tar -C "$out" -xf -
for f in $*; do rm -f "$out/$f"; done
