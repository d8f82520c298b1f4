#!/usr/bin/env bash
# Run by the build (generate-resources): builds each folder stubs/native/<name> of C sources into
# target/native/lib<name>.so, the JNI stand-ins that the tests load through java.library.path.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/native
mkdir -p "$out"
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for dir in stubs/native/*/; do
  [ -d "$dir" ] || continue
  name=$(basename "$dir")
  libs=""
  [ -f "$dir/libs" ] && libs=$(cat "$dir/libs")
  gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$out/lib$name.so" "$dir"*.c $libs
done
