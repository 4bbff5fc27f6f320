#!/usr/bin/env bash
# Unpacks each AAR to <aars>/<name>/, puts its classes.jar (and libs/*.jar) into <classes>, fixes its res/ for aapt v1.
set -euo pipefail
src=$1 aars=$2 classes=$3
mkdir -p "$aars" "$classes"
for d in "$aars"/*/; do [ -e "$src/$(basename "$d").aar" ] || rm -rf "$d"; done
for f in "$src"/*.aar; do
  name=$(basename "$f" .aar) dir="$aars/$name"
  [ "$dir/.done" -nt "$f" ] && continue
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "$f")
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd "$classes" && jar xf "$j" && rm -rf META-INF/MANIFEST.MF)
  done
  touch "$dir/.done"
done
java "$(dirname "$0")/AarResFix.java" "$aars"
