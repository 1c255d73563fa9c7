#!/bin/bash
# Run by Maven (generate-sources). Unpacks each AAR's classes (classes.jar and libs/*.jar) into target/classes
# (javac, tests) and target/aar-classes (the Kotlin -cp); gathers the app's sources (src/main/java and the
# replacement libraries in stubs/lib) into target/build-src less the entries of build/excluded.txt; merges all
# res/ folders with one aapt run, writing R.java for com.garvilix.player, tv.vhx and every library package;
# and tells Robolectric where the manifest and the resource apk are.
set -e
T=target; FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar-classes $T/generated-sources/r $T/test-classes/com/android/tools
RES=(); PKGS=(tv.vhx)
for a in $T/aar/*.aar; do d=$T/aar/$(basename $a .aar); [ -d $d ] || unzip -qo $a -d $d; done
for d in $T/aar/*/; do d=${d%/}
  if [ ! -f "$d/.unpacked" ]; then
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*' && unzip -qo "$j" -d $T/aar-classes -x 'META-INF/*'
      [ -f "$j" ] && { unzip -qo "$j" 'META-INF/*.kotlin_module' -d $T/aar-classes 2>/dev/null || true; }
    done
    touch "$d/.unpacked"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A $d/res)" ]; then RES+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && PKGS+=("$p")
done
rm -rf $T/build-src && mkdir -p $T/build-src
cp -r src/main/java/. $T/build-src/
[ -d stubs/lib ] && cp -r stubs/lib/. $T/build-src/
shopt -s globstar nullglob
while read -r line; do
  line=${line%%#*}; line=${line%"${line##*[![:space:]]}"}
  [ -n "$line" ] && for f in $T/build-src/$line; do rm -rf "$f"; done
done < build/excluded.txt
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I $FW -J $T/generated-sources/r --extra-packages "$EXTRA" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.garvilix.player
P
