#!/bin/bash
# Puts the AARs' classes on the class paths and makes R (app and libraries) with Debian's aapt.
# Args: target dir, compile-scope AAR path list, test-scope AAR path list (colon separated).
set -e
T=$1; MAIN=$2; TEST=$3; BASE=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$T/aars" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
RES=(); PKGS=(); n=0
for aar in ${MAIN//:/ }; do
  n=$((n+1)); d="$T/aars/$n"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"; done
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res"); PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for aar in ${TEST//:/ }; do
  case ":$MAIN:" in *":$aar:"*) continue;; esac
  d="$T/aars/test-$(basename "$aar" .aar)-$RANDOM"
  if [ ! -f "$T/test-classes/.aars-$(basename "$aar")" ]; then
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/test-classes"; done
    touch "$T/test-classes/.aars-$(basename "$aar")"
  fi
done
EXTRA=$(printf "%s\n" "${PKGS[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${RES[@]}" \
  -A "$BASE/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --extra-packages "$EXTRA" -F "$T/stylo.ap_"
