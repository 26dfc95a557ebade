#!/bin/bash
# Unpacks the AARs that copy-dependencies put in target/aar/<scope>/ onto the class paths, runs aapt
# once over the app's res/ and theirs (R for the app and each library), and writes Robolectric's config.
set -e
cd "$(dirname "$0")"
t=target
rm -rf $t/aar-x && mkdir -p $t/aar-x $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=() pkgs=()
for a in $t/aar/*/*.aar; do
  d=$t/aar-x/$(basename "$a" .aar) out=$t/classes
  [ "$(basename "$(dirname "$a")")" = test ] && out=$t/test-classes
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
  if [ $out = $t/classes ] && [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.cr.takemehome
P
