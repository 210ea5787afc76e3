#!/usr/bin/env bash
# Run by Maven (generate-sources): puts each AAR's classes into target/classes, makes R with
# Debian's aapt from src/main/res and the AARs' resources, packs target/resources.ap_, and tells
# Robolectric where they are.  Arguments: target dir, AAR dir, generated sources dir.
set -e
out=$1 aars=$2 gen=$3
mkdir -p "$out/classes" "$out/aar" "$gen"
res=() pkgs=()
for a in "$aars"/*.aar; do
  d=$out/aar/$(basename "$a" .aar)
  mkdir -p "$d" && unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out/classes" -x 'META-INF/*'
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$out/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
t=$out/test-classes/com/android/tools
mkdir -p "$t"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.yella.driver\n' \
  "$out/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$t/test_config.properties"
