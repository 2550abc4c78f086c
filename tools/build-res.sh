#!/usr/bin/env bash
# Run by Maven (generate-sources). Prepares what a Gradle Android build would:
#  1. the compiled source tree target/src-main: src/main/java less the files listed in
#     tools/excluded-files.txt and the numbered pieces (A.2.java) that are merged into A;
#  2. the AARs' classes unzipped into target/classes (compile and test class path);
#  3. R.java for the app and every AAR package, and the resources apk, made by Debian's aapt
#     from src/main/res and the AARs' res folders (patched for aapt v1 by tools/patchres.py);
#  4. test_config.properties telling Robolectric where the manifest and resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "build-res: needs Debian's aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2; exit 1; }

# 1. sources
rm -rf "$T/src-main"; mkdir -p "$T"
cp -al src/main/java "$T/src-main"
find "$T/src-main" -regextype posix-extended -regex '.*\.[0-9]+\.(java|kt)' -delete
{ grep -v '^\s*\(#\|$\)' tools/excluded-files.txt || true; } | sed 's/\s.*//' | (cd "$T/src-main" && xargs -r rm -f)

# 2. AAR classes and resources
mkdir -p "$T/aars" "$T/classes"
for aar in "$T"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aars/$name"
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qq -o "$jar" 2>/dev/null -d "$T/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF'
    done
    touch "$dir/.done"
  fi
done
python3 tools/patchres.py "$T/aars"
[ -f "$T/fwx/fw-extras.apk" ] || python3 tools/fwextras.py "$T/fwx"

# 3. aapt
resdirs=(-S src/main/res)
pkgs=()
for dir in "$T"/aars/*/; do
  [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -d "$dir/res" ] && pkgs+=("$p")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
rm -rf "$T/r-new"; mkdir -p "$T/r-new" "$T/assets"
[ -d src/main/assets ] && cp -a src/main/assets/. "$T/assets/"
aapt package -f -m -M src/main/AndroidManifest.xml "${resdirs[@]}" -A "$T/assets" \
  -I "$FW" -I "$T/fwx/fw-extras.apk" -F "$T/resources.ap_.new" -J "$T/r-new" \
  --auto-add-overlay --no-version-vectors --extra-packages "$extra" > "$T/aapt.log" 2>&1 && rc=0 || rc=$?
grep -v -e 'entryCount' -e 'entry count' -e 'resource #01' "$T/aapt.log" || true
[ $rc = 0 ] || { echo "build-res: aapt failed" >&2; exit 1; }
# R and the apk are replaced only when aapt succeeds, so a failed run leaves the last good ones.
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources"; mv "$T/r-new" "$T/generated-sources/r"
mv "$T/resources.ap_.new" "$T/resources.ap_"

# 4. Robolectric
cfg="$T/generated-test-resources/robolectric/com/android/tools"
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.quarivo.mobilepro
EOF
