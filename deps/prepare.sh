#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to $1/aar, merges their classes into $1/android-libs.jar, and runs
# Debian's aapt over the app's and the AARs' resources: R.java for every package into $1/generated-sources/r,
# the resource APK $1/resources.ap_, and Robolectric's test_config.properties into $1/test-config.
set -euo pipefail
out=$(readlink -f "$1"); main=$(readlink -f "$2")
rm -rf "$out/unpacked" "$out/classes" "$out/generated-sources/r"
mkdir -p "$out/unpacked" "$out/classes" "$out/generated-sources/r" "$out/test-config/com/android/tools"
res_args=(); packages=()
for aar in "$out"/aar/*.aar; do
  dir="$out/unpacked/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    # exit 11: a jar that holds nothing but META-INF (support-v4)
    [ -f "$jar" ] && { unzip -qqo "$jar" -d "$out/classes" -x "META-INF/*" || [ $? = 11 ]; }
  done
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
(cd "$out/classes" && rm -f "$out/android-libs.jar" && zip -qr "$out/android-libs.jar" .)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$out/generated-sources/r" -M "$main/AndroidManifest.xml" -S "$main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay --extra-packages "$extra" \
  -F "$out/resources.ap_"
cat > "$out/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$main/AndroidManifest.xml
android_custom_package=com.obnotro
PROPS
