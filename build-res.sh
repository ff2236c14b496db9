#!/bin/bash
# Unpacks the AARs that target/aars.txt lists (maven-dependency-plugin:list) into target/classes or
# target/test-classes by scope, then runs Debian's aapt once to make R and target/resources.ap_.
set -e
cd "$(dirname "$0")"
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
res=() pkgs=()
while IFS=: read -r g a type v scope path; do
    [ "$type" = aar ] || continue
    d=$T/aar/$a
    unzip -qo "$path" -d "$d"
    out=$T/classes; [ "$scope" = test ] && out=$T/test-classes
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*'; done
    if [ -d "$d/res" ] && [ "$scope" != test ]; then
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$d/res")
    fi
    [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done < <(sed 's/^ *//' $T/aars.txt)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/r -F $T/resources.ap_
