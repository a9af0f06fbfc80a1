#!/usr/bin/env bash
# Puts each AAR's classes on the class path (target/classes) and links every resource (the AARs'
# and src/main/res) with Debian's aapt2 into R classes and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-$PWD/target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# The project's R packages that have no R.java in the tree: aapt2 writes the app's R into each.
PROJECT_R="jeez.pms.mobilesys com.norbelia.zxsdk com.norbelia.rx_base hik.ebg.livepreview com.calnonia.face com.rx.bluetooth"

mkdir -p "$T/classes" "$T/aar" "$T/aapt" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
extra="$PROJECT_R"
libs=()
for aar in "$T"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*' 'module-info.class'
    for jar in "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$T/classes" -x 'META-INF/*' 'module-info.class'
    done
    # framework-res here is API 29: drop the resource folders of later APIs
    find "$dir/res" -maxdepth 1 -type d -name '*-v3[0-9]*' -exec rm -rf {} + 2>/dev/null || true
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      aapt2 compile --dir "$dir/res" -o "$T/aapt/lib-$name.zip"
    fi
    touch "$dir/.done"
  fi
  [ -f "$T/aapt/lib-$name.zip" ] && libs+=(-R "$T/aapt/lib-$name.zip")
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    extra="$extra $pkg"
  fi
done

rm -f "$T/aapt/app.zip"
aapt2 compile --dir src/main/res -o "$T/aapt/app.zip"
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  "${libs[@]}" -R "$T/aapt/app.zip" --java "$T/generated-sources/r" -o "$T/resources.ap_" \
  --extra-packages "$(echo $extra | tr ' ' ':')"

# the R classes are compiled here, so the build's source list needs none of them
find "$T/generated-sources/r" -name R.java > "$T/aapt/r-sources.txt"
javac -nowarn -encoding UTF-8 --release 8 -d "$T/classes" @"$T/aapt/r-sources.txt" 2>&1 | grep -v '^warning' || true
[ -f "$T/classes/jeez/pms/mobilesys/R.class" ] || { echo "R classes failed to compile" >&2; exit 1; }

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
PROPS
