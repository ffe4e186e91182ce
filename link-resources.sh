#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the classes of the AARs that copy-dependencies put in
# target/aars into target/classes, and those that only the tests need (in target/test-aars, not in
# target/aars) into target/test-classes; then links the resources of target/aars and src/main/res with
# Debian's aapt2. Every resource keeps the id that src/main/java/com/obraro/network/R.java gives it.
set -euo pipefail
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/generated-sources/r $t/classes $t/test-classes
res=()
packages=()
for kind in aars test-aars; do
    out=$t/classes
    [ $kind = test-aars ] && out=$t/test-classes
    for aar in $t/$kind/*.aar; do
        [ $kind = test-aars ] && [ -f $t/aars/$(basename "$aar") ] && continue
        dir=$t/aar/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d $out
        done
        [ $kind = aars ] || continue
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
        [ "$package" = androidx.appcompat ] || packages+=("$package")
        if [ -d "$dir/res" ]; then
            aapt2 compile --dir "$dir/res" -o "$dir.zip"
            res+=(-R "$dir.zip")
        fi
    done
done
awk '/static final class/ { type = $5 }
     /public static int/ { name = $4; if (type == "style") gsub("_", ".", name)
                           printf "com.obraro.network:%s/%s = 0x%08x\n", type, name, $6 }' \
    src/main/java/com/obraro/network/R.java > $t/aar/stable-ids.txt
aapt2 compile --dir src/main/res -o $t/aar/app.zip
aapt2 link -I /usr/share/android-framework-res/framework-res.apk \
    --manifest src/main/AndroidManifest.xml --auto-add-overlay "${res[@]}" -R $t/aar/app.zip \
    --stable-ids $t/aar/stable-ids.txt --java $t/generated-sources/r \
    --custom-package androidx.appcompat --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -o $t/resources.ap_
