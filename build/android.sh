#!/usr/bin/env bash
# Build step (called by pom.xml): unpacks the AARs that Maven copied to target/aar, puts their
# classes on the class path (target/classes), makes R for the app and every library package with
# Debian's aapt, packages the resource APK that Robolectric reads, and builds the native stand-in.
set -euo pipefail
target=$1 framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/aars" "$target/classes" "$target/generated-sources/r" "$target/native"
res=() packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar) dir="$target/aars/$name"
  if [ ! -e "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    # Debian's aapt (v1) knows neither <id name=".."/> in values, nor an attribute named twice
    # in one styleable, nor a new format for an android: attribute; both are aapt2 leniencies that the AARs rely on.
    for xml in "$dir"/res/values*/*.xml; do
      [ -f "$xml" ] || continue
      sed -i -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
        -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' "$xml"
      awk '/<declare-styleable/ {delete seen} /<attr name="[^"]*"[^>]*\/>/ {
        match($0, /name="[^"]*"/); key = substr($0, RSTART, RLENGTH); if (key in seen) next; seen[key] = 1 } 1' \
        "$xml" > "$xml.tmp" && mv "$xml.tmp" "$xml"
    done
    # aapt (v1) takes a forward reference to an id only as @+id.
    find "$dir/res" -path '*/values*' -prune -o -name '*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} + 2>/dev/null || true
    touch "$dir/.done"
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$package" ] && packages+=("$package")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" \
  "${res[@]}" "${assets[@]}" -I "$framework" -J "$target/generated-sources/r" \
  --extra-packages "$extra" -F "$target/resources.ap_"
if [ -d "$root/stubs/native" ]; then
  java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
  gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/libflavourmodule.so" "$root"/stubs/native/*.c
fi
