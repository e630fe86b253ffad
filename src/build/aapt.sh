#!/bin/bash
# Run by Maven in generate-sources. Unpacks the AARs that Maven copied to target/aar (their classes onto the class
# path, the test ones onto the test class path), then runs Debian's aapt on the app's and the libraries' resources:
# it writes R for the app and each library, and the resource apk that Robolectric reads through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/../.."
base=$PWD
mkdir -p target/classes target/test-classes/com/android/tools target/generated-sources/aapt
res=()
packages=()
for aar in target/aar/*.aar; do
    dir=target/unpacked/$(basename "$aar" .aar)
    rm -rf "$dir"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$base/$aar")
    case $aar in
        *androidx.test*) classes=target/test-classes ;;
        *) classes=target/classes ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then (cd "$classes" && jar xf "$base/$jar"); fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"); fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/aapt -F target/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.droid.tales\n' \
    "$base/src/main/AndroidManifest.xml" "$base/target/resources.ap_" > target/test-classes/com/android/tools/test_config.properties
