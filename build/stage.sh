#!/bin/sh
# Stages src/main/java into $1 without the files that README.md lists under
# "Files kept out of the build" (lines of the form "- `path`"), so that Kotlin and javac
# compile the same files.
set -e
out="$1"
rm -rf "$out"; mkdir -p "$out"
cp -r src/main/java/. "$out"/
sed -n '/^## Files kept out of the build/,/^## /p' README.md | sed -n 's/^- `\([^`]*\)`.*/\1/p' | while read -r f; do
  rm -rf "$out/$f"
done
