#!/usr/bin/env bash
# Unpacks the AARs Maven fetched, puts their classes on the class path and makes R and the
# resource package Robolectric reads with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/aar-classes $T/aar-test-classes $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=() pkgs=(com.quareto.tschat)
for f in target/aar/*.aar; do
  d=target/aar/$(basename "$f" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qqo "$f" -d "$d"
    out=target/aar-classes; case "$f" in */androidx.test*) out=target/aar-test-classes;; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qqo "$j" -d $out -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; fi
    done
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
[ "${2:-}" = r ] || { cp -rn target/aar-classes/. $T/classes/; cp -rn target/aar-test-classes/. $T/test-classes/; }
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F $T/app.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$(realpath $T/app.ap_)" "$PWD/src/main/AndroidManifest.xml" \
  > $T/test-classes/com/android/tools/test_config.properties
