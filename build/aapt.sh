#!/usr/bin/env bash
# One aapt v1 call: R.java for the app and every AAR package, the resource APK, and Robolectric's test_config.properties.
# Arguments: the repo's src/main folder, the folder of unpacked AARs, the app module's target folder.
set -euo pipefail
main=$(cd "$1" && pwd) aars=$2 target=$3
framework=/usr/share/android-framework-res/framework-res.apk
res=(-S "$main/res") packages=()
for d in "$aars"/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  res+=(-S "$d/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p "$target/generated-sources/r" "$target/aapt" "$target/generated-test-resources/aapt/com/android/tools"
assets=()
[ -d "$main/assets" ] && assets=(-A "$main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$main/AndroidManifest.xml" -I "$framework" \
  "${res[@]}" "${assets[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/aapt/resources.ap_"
cp "$main/AndroidManifest.xml" "$target/aapt/AndroidManifest.xml"
cat > "$target/generated-test-resources/aapt/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$target/aapt/AndroidManifest.xml
android_merged_resources=$main/res
android_merged_assets=$main/assets
android_resource_apk=$target/aapt/resources.ap_
android_custom_package=ir.obleren
PROPS
