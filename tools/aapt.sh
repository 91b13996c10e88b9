#!/bin/bash
# Packages app res + all AAR res with Debian's aapt (v1) into target/resources.ap_, writes R.java
# for every library package that has resources (app's own R.java is committed and kept), and the
# test_config.properties that tells Robolectric where the manifest and resource apk are.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t=${1:-$root/target}
aars=$t/aar
gen=$t/generated-sources/aapt
tmp=$t/aapt-r
cfg=$t/generated-test-resources/aapt/com/android/tools
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$root/src/main/AndroidManifest.xml" | head -1)
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }

# aapt v1 lacks aapt2's <id name="x"/> shorthand (lifecycle, savedstate, activity, core-viewtree)
grep -lZ '<id ' "$aars"/*/res/values*/*.xml 2>/dev/null | xargs -0 -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' || true
# Debian's framework-res.apk is API 29: resources for API 30+ name platform attrs it lacks
# (android:windowSplashScreen*, ...). Drop those qualifier dirs from the extracted copies.
for d in "$aars"/*/res/*-v3[0-9]*; do [ -d "$d" ] && { echo "aapt: pruned ${d#$aars/}"; rm -rf "$d"; }; done
# ...and androidx.core's <declare-styleable ColorStateListItem> names android:lStar (API 31)
grep -lZ 'android:lStar' "$aars"/*/res/values*/*.xml 2>/dev/null | xargs -0 -r sed -i -E '/<attr name="android:lStar"[^>]*\/>/d' || true
res_args=(-S "$root/src/main/res")
pkgs=()
for d in "$aars"/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  # R classes only for libraries that declare resources (non-empty R.txt)
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$app_pkg" ] && pkgs+=("$p")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

rm -rf "$gen" "$tmp"; mkdir -p "$gen" "$tmp" "$cfg"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" \
  -I "$framework" \
  -A "$root/src/main/assets" \
  "${res_args[@]}" \
  --extra-packages "$extra" \
  -J "$tmp" \
  -F "$t/resources.ap_"
# keep library R classes; the app's R.java is committed in src/main/java
app_dir=$tmp/$(echo "$app_pkg" | tr . /)
cp -r "$tmp"/. "$gen"/
rm -f "$gen/$(echo "$app_pkg" | tr . /)/R.java"
cat > "$cfg/test_config.properties" <<EOT
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=$app_pkg
EOT
echo "aapt: $(( ${#res_args[@]} / 2 )) res dirs, ${#pkgs[@]} library R packages"
