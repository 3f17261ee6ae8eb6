#!/usr/bin/env bash
# The Android build steps Maven has no plugin for, run in generate-sources:
# each AAR's classes.jar is unpacked onto the class path (main AARs into target/classes, the test
# ones into target/test-classes), aapt builds R for the app, com.library.framework and every AAR's
# package from the app's resources and the AARs' resources, and writes the resource apk that
# Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
out=$base/target
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # unpack <aar dir> <classes dir>
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$out/aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" "$2"
    (cd "$dir" && jar xf "$aar")
    [ -f "$dir/classes.jar" ] && (cd "$2" && jar xf "$dir/classes.jar")
    rm -rf "$2/META-INF"
  done
}
unpack "$out/aars" "$out/classes"
unpack "$out/test-aars" "$out/test-classes"

res=(-S "$base/src/main/res")
packages=com.library.framework
for aar in "$out"/aars/*.aar; do
  dir=$out/aar/$(basename "$aar" .aar)
  [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res+=(-S "$dir/res")
  packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
done

mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -I "$framework" \
  -J "$out/generated-sources/r" -F "$out/ushow.apk"

config=$out/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$out/ushow.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.dorvetro.ushow
PROPS
