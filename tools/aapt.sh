#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes, their res and the
# app's res are compiled by aapt into target/resources.ap_, with R.java for the app and each library package.
set -e
cd "$(dirname "$0")/.."
top=$PWD
out=${1:-$top/target}
args=(); pkgs=()
mkdir -p "$out"/classes "$out"/generated-sources/r
for f in "$out"/aar/*.aar; do
  d=${f%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$f")
  [ -f "$d/classes.jar" ] && (cd "$out"/classes && jar xf "$d/classes.jar")
  [ -d "$d/res" ] && args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
# Several AARs (ACRA's plug-ins) ship the same META-INF/services file: classes/ gets the lines of all of them.
for d in "$out"/aar/*/; do [ -f "$d/classes.jar" ] && (mkdir -p "$d/jar" && cd "$d/jar" && jar xf ../classes.jar META-INF/services); done
for n in $(ls "$out"/aar/*/jar/META-INF/services/ 2>/dev/null | grep -v -e ':$' -e '^$' | sort -u); do
  awk NF "$out"/aar/*/jar/META-INF/services/"$n" > "$out/classes/META-INF/services/$n"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out"/generated-sources/r -F "$out"/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
mkdir -p "$out"/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' "$out/resources.ap_" \
  "$top/src/main/AndroidManifest.xml" com.torberix.gofly.beta > "$out"/test-classes/com/android/tools/test_config.properties
