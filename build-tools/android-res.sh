#!/usr/bin/env bash
# Unpacks each AAR in target/aar (its classes.jar into target/classes, the rest beside it), then runs Debian's aapt
# over the app's resources and those of the AARs: it writes R for the app and for each library that has resources,
# and the resource table that Robolectric loads.
set -euo pipefail
target=$1
framework=$2
cd "$target"/..
mkdir -p "$target"/classes "$target"/generated-sources/r
res=(-S src/main/res)
packages=()
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir"/classes.jar ]; then
        (cd "$target"/classes && jar xf "$dir"/classes.jar)
    fi
    if [ -d "$dir"/res ] && [ -n "$(ls -A "$dir"/res)" ]; then
        res+=(-S "$dir"/res)
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir"/AndroidManifest.xml | head -1)")
    fi
done
rm -rf "$target"/classes/META-INF
extra=()
if [ ${#packages[@]} -gt 0 ]; then
    extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
aapt package -f -m --auto-add-overlay --no-version-vectors "${extra[@]}" \
    -J "$target"/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" \
    -I "$framework" -F "$target"/resources.ap_
