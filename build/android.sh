#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here: unpacks the support library AARs onto the
# class path, generates the AIDL interfaces with Debian's aidl and R with Debian's aapt, and writes
# the Robolectric configuration that points at the packaged resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar-x" "$T/generated-sources/aidl" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes" "$T/generated-sources/aidl" "$T/generated-sources/r"

res_args=()
packages="com.calbenia:com.sydeto"
for scope in aar aar-test; do
  dest="$T/classes"; [ "$scope" = aar-test ] && dest="$T/test-classes"
  for aar in "$T/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$T/aar-x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    # an AAR without classes (support-v4) gives unzip code 11, "nothing matched"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$dest" || [ $? = 11 ]; fi
    if [ "$scope" = aar ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      packages="$packages:$pkg"
    fi
  done
done

find src/main/aidl -name '*.aidl' | while read -r f; do
  grep -q '^parcelable' "$f" || aidl -Isrc/main/aidl -o"$T/generated-sources/aidl" "$f"
done

aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=free.vpn.unblock.proxy.hellovpn
PROPS
