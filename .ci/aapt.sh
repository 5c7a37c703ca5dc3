#!/usr/bin/env bash
# Makes the R classes (the app's, the names that --extra-packages gives it, and each AAR's) and the
# resource APK that Robolectric reads, with Debian's aapt. Called by pom.xml: aapt.sh AAR_DIR BUILD_DIR
set -euo pipefail
aars=$1; out=$2
cd "$(dirname "$0")/.."
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] || { echo "aapt.sh: install aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2; exit 1; }
packages=com.evririo.magazinesdk:com.facebook:com.yahoo.mobile.client.sdk.search
res=()
[ -d src/main/res ] && res+=(-S src/main/res)
for dir in "$aars"/*/; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf "$out/generated-sources/r"
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" -I "$framework" \
  --extra-packages "$packages" -J "$out/generated-sources/r" -F "$out/resources.ap_"
