#!/usr/bin/env bash
# Build step (called by Maven at generate-sources): unpacks the AARs that Maven copied to
# target/aars, makes R for the app and every library with Debian's aapt, puts the AARs' classes
# on the class path and tells Robolectric where the resources and the manifest are.
set -euo pipefail
top=$(pwd)
t=$top/target
rm -rf "$t/aar" "$t/generated-sources/r" && mkdir -p "$t/aar" "$t/generated-sources/r" "$t/classes" \
    "$t/test-classes/com/android/tools"
res=() pkgs=()
for a in "$t"/aars/*.aar; do
    d=$t/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$t/classes"
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" $([ -d src/main/assets ] && echo -A src/main/assets) \
    -F "$t/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$t/resources.ap_" \
    "$top/src/main/AndroidManifest.xml" > "$t/test-classes/com/android/tools/test_config.properties"
