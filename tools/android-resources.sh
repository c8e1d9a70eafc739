#!/usr/bin/env bash
# Android build steps that Maven cannot do, without the Android SDK. Run by Maven
# (exec-maven-plugin, generate-sources) after maven-dependency-plugin has copied the AAR
# dependencies to target/aars (compile/runtime scope) and target/test-aars (test scope).
#  1. unpacks every AAR into target/aar/<name>; its classes.jar (and libs/*.jar) go to
#     target/classes (test AARs: target/test-classes), since Maven puts no AAR on a class path;
#  2. adapts the AARs' value resources to Debian's aapt (Android 10's aapt1);
#  3. runs aapt: R.java for the app and for every AAR package -> target/generated-sources/r
#     (a source root, see pom.xml); compiled resources + assets -> target/resources.ap_,
#     which Robolectric loads (src/test/resources/com/android/tools/test_config.properties).
# Needs: aapt, android-framework-res (.ci/install-android-tools.sh), unzip, perl.
set -euo pipefail
cd "${1:-.}"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt not found: run .ci/install-android-tools.sh" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: run .ci/install-android-tools.sh" >&2; exit 1; }

rm -rf "$T/aar" "$T/generated-sources/r" "$T/aapt-ids"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/aapt-ids/values"

unpack() { # aar classes-dir -> unpacked dir on stdout
  local dir="$T/aar/$(basename "$1" .aar)" jar
  unzip -qq -o "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$2"; fi
  done
  echo "$dir"
}

res=(); assets=(); packages=()
for aar in "$T"/aars/*.aar; do
  [ -f "$aar" ] || continue
  dir=$(unpack "$aar" "$T/classes")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt1 knows neither <id name=".."/> nor a format on a re-declared android: attribute
    find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -pi -e '
      s#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g;
      s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="$1"#g;
      s#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="$1"#g' {} +
    res+=(-S "$dir/res")
  fi
  if [ -d "$dir/assets" ]; then assets+=(-A "$dir/assets"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
for aar in "$T"/test-aars/*.aar; do
  if [ -f "$aar" ]; then unpack "$aar" "$T/test-classes" >/dev/null; fi
done

# aapt1 rejects @id/x used before the @+id/x that declares it: declare every such id up front
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' src/main/res "$T"/aar/*/res 2>/dev/null \
    | sed 's#@+id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$T/aapt-ids/values/ids.xml"

if [ -d src/main/assets ]; then assets=(-A src/main/assets "${assets[@]}"); fi
# InfoScreen and the WelcomeScreen base use it.android.demi.elettronica.pro.R
extra=$(printf '%s\n' "${packages[@]}" it.android.demi.elettronica.pro | grep . | sort -u | paste -sd: -)

# The first -S wins a conflict: the app's res, then the AARs, then the id declarations.
set -x
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK" \
  -S src/main/res "${res[@]}" -S "$T/aapt-ids" \
  "${assets[@]}" \
  --extra-packages "$extra" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"
