#!/usr/bin/env bash
# Makes the Android build work under plain Maven (no SDK, no Gradle):
#  1. classes.jar (and libs/*.jar) of every AAR copied by maven-dependency-plugin
#     -> target/classes (main AARs) or target/test-classes (test-only AARs);
#  2. Debian's aapt (API 29 framework-res) compiles the app's res and every AAR's res into
#     target/resources.ap_ and R.java for the app package and every AAR package;
#  3. writes com/android/tools/test_config.properties for Robolectric.
# Usage: android-res.sh <basedir> <build-dir>
set -euo pipefail
BASE=${1:?basedir}; OUT=${2:?build dir}
MANIFEST="$BASE/src/main/AndroidManifest.xml"
RES="$BASE/src/main/res"
ASSETS="$BASE/src/main/assets"
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
GEN="$OUT/generated-sources/aapt"
APK="$OUT/resources.ap_"

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

pkg_of() { # package attribute of an AndroidManifest.xml
  tr '\n' ' ' < "$1" | grep -o 'package="[^"]*"' | head -1 | sed 's/package="\(.*\)"/\1/'
}

mkdir -p "$OUT/classes" "$OUT/test-classes/com/android/tools" "$GEN"

res_args=(); extra=()
for kind in main test; do
  dest="$OUT/classes"; [ "$kind" = test ] && dest="$OUT/test-classes"
  [ -d "$OUT/aar/$kind" ] || continue
  for a in "$OUT/aar/$kind"/*.aar; do
    [ -f "$a" ] || continue
    d="$OUT/aar/exploded/$(basename "$a" .aar)"
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$dest"; fi
    done
    if [ "$kind" = main ] && [ -f "$d/AndroidManifest.xml" ]; then
      p=$(pkg_of "$d/AndroidManifest.xml")
      if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        # AAR values are written in aapt2 syntax; aapt 1 needs <item type="id" .../> for <id .../>
        find "$d/res" -path '*/values*' -name '*.xml' -exec \
          sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$d/res")
        extra+=("$p")
      fi
    fi
  done
done

app_pkg=$(pkg_of "$MANIFEST")
extra_csv=$(printf '%s\n' "${extra[@]}" | grep -v -x -e "$app_pkg" -e '' | sort -u | paste -sd: - || true)
opt_args=()
[ -d "$ASSETS" ] && opt_args+=(-A "$ASSETS")
[ -n "$extra_csv" ] && opt_args+=(--extra-packages "$extra_csv")

rm -rf "$GEN"; mkdir -p "$GEN"
cmd=(aapt package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FRAMEWORK"
     -S "$RES" "${res_args[@]}" "${opt_args[@]}" -J "$GEN" -F "$APK")
"${cmd[@]}"

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$app_pkg
PROPS
