#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aar, puts its classes in target/classes, and has
# aapt write R.java for the app and every AAR package, and target/resources.ap_ for Robolectric.
set -eu
cd "$(dirname "$0")/.."
mkdir -p target/classes target/generated-sources/r
res=(); pkgs=()
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"; unzip -q "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d target/classes; fi
  done
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_
