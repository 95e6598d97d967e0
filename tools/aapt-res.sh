#!/bin/bash
# Android build step for a plain Maven build (no Gradle, no SDK), run in generate-sources.
#  1. unzip each AAR copied by maven-dependency-plugin (target/aar-files/*.aar) into target/aars/<name>/
#  2. put each AAR's classes.jar + libs/*.jar into target/classes (test-only AARs into target/test-classes)
#  3. aapt v1: app res first (wins), each AAR's res as overlay -> R.java for app + every AAR package, and target/resources.ap_
# The app also reads R of the Spotlight stand-in (stubs/), so its package is added too.
# Usage: aapt-res.sh <basedir> <build dir>
set -euo pipefail
BASE=$1; OUT=$2
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

explode() { # <aar dir> <aar unpack root> <classes dest>
  local src=$1 root=$2 dest=$3
  mkdir -p "$dest"
  for aar in "$src"/*.aar; do
    [ -e "$aar" ] || continue
    local d="$root/$(basename "$aar" .aar)"
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -q -o "$j" -d "$dest"; fi
    done
  done
}
explode "$OUT/aar-files" "$OUT/aars" "$OUT/classes"
explode "$OUT/test-aar-files" "$OUT/test-aars" "$OUT/test-classes"

args=(-S "$BASE/src/main/res")
pkgs=()
for d in "$OUT"/aars/*/; do
  if [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ]; then
    args+=(-S "${d}res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -n1)")
  fi
done
if [ -d "$BASE/src/main/assets" ]; then args+=(-A "$BASE/src/main/assets"); fi
mkdir -p "$OUT/generated-sources/r"
pkgs+=(com.wooplr.spotlight)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" "${args[@]}" \
  -I "$FRAMEWORK" \
  -J "$OUT/generated-sources/r" -F "$OUT/resources.ap_" \
  --extra-packages "$extra"
