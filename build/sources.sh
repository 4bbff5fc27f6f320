#!/usr/bin/env bash
# Gathers the main sources: src/main/java and the stand-ins of stubs/ (its server/ is test code).
set -euo pipefail
out=$1 java=$2 stubs=$3
rm -rf "$out" && mkdir -p "$out"
cp -r "$java"/. "$out"/
[ -d "$stubs" ] && tar -C "$stubs" --exclude=./server -cf - . | tar -C "$out" -xf -
