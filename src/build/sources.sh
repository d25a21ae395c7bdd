#!/usr/bin/env bash
# Copies the app's sources into the build, less the files listed in excluded.txt (paths under
# src/main/java, one a line; a line ending in / names a folder; # starts a comment).
set -euo pipefail
src="$1"; list="$2"; out="$3"
rm -rf "$out"; mkdir -p "$out"
cp -r "$src"/. "$out"/
sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$list" | while read -r p; do
  if [ -n "$p" ]; then rm -rf "${out:?}/$p"; fi
done
exit 0
