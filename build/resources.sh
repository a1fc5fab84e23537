#!/bin/bash
# Unpacks the AAR dependencies that Maven copied to target/aar (their classes into target/classes
# or, for those that only the tests bring, target/aar-test-classes) and runs Debian's aapt once
# over the app's and the AARs' resources: R for every package in target/generated-sources/r, and
# the resource apk target/resources.ap_ that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
rm -rf "$target/aar/unpacked" "$target/generated-sources/r"
mkdir -p "$target/aar/unpacked" "$target/classes" "$target/aar-test-classes" "$target/generated-sources/r"
resources=()
packages=()
for scope in main test; do
    classes="$target/classes"
    [ "$scope" = test ] && classes="$target/aar-test-classes"
    for aar in "$target/aar/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        [ "$scope" = test ] && [ -e "$target/aar/main/$(basename "$aar")" ] && continue
        unpacked="$target/aar/unpacked/$(basename "$aar" .aar)"
        unzip -qo "$aar" -d "$unpacked"
        [ -f "$unpacked/classes.jar" ] && unzip -qo "$unpacked/classes.jar" -d "$classes"
        [ "$scope" = main ] || continue
        if [ -d "$unpacked/res" ]; then
            # aapt v1 takes no <id name="x"/> shorthand.
            find "$unpacked/res" -path '*/values*' -name '*.xml' \
                -exec sed -i 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' {} +
            resources+=(-S "$unpacked/res")
        fi
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$unpacked/AndroidManifest.xml" | head -1)")
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
