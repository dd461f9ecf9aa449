#!/usr/bin/env bash
# Does for the Maven build what Android's own build tools would: unpacks the AARs that Maven copied
# to target/aar/<classes dir>, puts their classes on the class paths, compiles the app's and the
# libraries' resources and the assets with Debian's aapt into target/app.ap_, writes R for the app
# and for each library, and writes the config that Robolectric reads to find them.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
res=(-S src/main/res)
pkgs=()
for aar in "$t"/aar/*/*.aar; do
  d=${aar%.aar}
  dest=$(basename "$(dirname "$aar")")
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d "$t/$dest"
  if [ -d "$d/res" ] && [ "$dest" = classes ]; then
    # aapt of Android 10 knows ids only as <item type="id" .../>.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's#<id \(name="[^"]*"\) */>#<item type="id" \1/>#g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/app.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/app.ap_
android_custom_package=net.ralrilin.cleaner2020
CONF
