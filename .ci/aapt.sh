#!/usr/bin/env bash
# Android step of the Maven build (adapted from the build recipe), run by exec-maven-plugin in generate-sources (cwd = project basedir).
# usage: aapt.sh BUILD_DIR CLASSES_DIR TEST_CLASSES_DIR APP_PACKAGE
#   APP_PACKAGE: the application package (applicationId); classes and R stay in the manifest's package
#   -> BUILD_DIR/AndroidManifest.xml  the manifest with package APP_PACKAGE and full class names
#   BUILD_DIR/aar-files/*.aar   (put there by dependency:copy-dependencies)
#   -> BUILD_DIR/aar/<name>/    each AAR unzipped
#   -> CLASSES_DIR              every AAR's classes.jar + libs/*.jar unzipped (javac, kotlinc, surefire see them)
#   -> BUILD_DIR/generated-sources/r   R.java for the app package and every AAR package with a non-empty R.txt
#   -> BUILD_DIR/resources.ap_         compiled resources + manifest, loaded by Robolectric (binary resources)
#   -> TEST_CLASSES_DIR/com/android/tools/test_config.properties
set -euo pipefail
build=$1 classes=$2 test_classes=$3 app=$4
namespace=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -n1)
manifest=$build/AndroidManifest.xml
framework=/usr/share/android-framework-res/framework-res.apk   # Debian android-framework-res (API 29)
missing=()
command -v aapt >/dev/null || missing+=(aapt)
[ -f "$framework" ] || missing+=(android-framework-res)
command -v unzip >/dev/null || missing+=(unzip)
if [ ${#missing[@]} -gt 0 ]; then apt-get update -qq && apt-get install -y -qq "${missing[@]}"; fi
gen=$build/generated-sources/r apk=$build/resources.ap_
res_args=() asset_args=() pkgs=(com.draravel.sdk.android)   # the ad SDK shares the app's resource table
if [ -d src/main/assets ]; then asset_args+=(-A src/main/assets); fi
mkdir -p "$classes" "$gen" "$test_classes/com/android/tools"
sed -e "s#android:name=\"\.#android:name=\"$namespace.#g" -e "s#$namespace\.firebaseinitprovider#$app.firebaseinitprovider#" \
  -e "s#package=\"$namespace\"#package=\"$app\"#" src/main/AndroidManifest.xml > "$manifest"
for f in "$build"/aar-files/*.aar; do
  d=$build/aar/$(basename "$f" .aar)
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$f" -d "$d"
  # AAPT2-only syntax -> aapt v1 (no-ops for the pinned versions; needed from appcompat 1.3 / lifecycle 2.3 /
  # constraintlayout 2.0 / material 1.3-1.4 on): <id name=../>, <attr format=.. name="android:..">, forward "@id/"
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$classes"; fi
  done
  if [ -d "$d/res" ]; then res_args+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then asset_args+=(-A "$d/assets"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
rm -f "$apk"
( set -x
  aapt package -f -m --auto-add-overlay -M "$manifest" -I "$framework" \
    -S src/main/res "${res_args[@]}" "${asset_args[@]}" \
    --custom-package "$namespace" --extra-packages "$extra" \
    -J "$gen" -F "$apk" )
cat > "$test_classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$apk
android_custom_package=$namespace
PROPS
