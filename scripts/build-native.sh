#!/usr/bin/env bash
# Run by the build (generate-resources): builds each folder stubs/native/<name> of C sources into
# target/native/lib<name>.so, the JNI stand-ins that the tests load through java.library.path. The system libraries
# a folder links (-l flags in its `libs`) are linked into target/native too, for Java code that loads them by name.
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
  for flag in $libs; do
    case "$flag" in
      -l*)
        lib=$(readlink -f "$(gcc -print-file-name="lib${flag#-l}.so")")
        if [ "$(head -c 4 "$lib" 2>/dev/null | tail -c 3)" = "ELF" ]; then ln -sf "$lib" "$out/lib${flag#-l}.so"; fi
        ;;
    esac
  done
done
