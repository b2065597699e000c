#!/usr/bin/env bash
# Build step run by the pom (generate-sources): unpacks the AARs that maven-dependency-plugin
# copied into target/aar-files, puts their classes on target/classes, and runs Debian's aapt over
# the app's and the AARs' resources to make the R classes and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/aars" "$T/classes" "$T/generated-sources/r"

for aar in "$T"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aars/$name"
    [ -d "$dir" ] && continue
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../../../$aar")
    # aapt1 reads an older resource syntax than the AARs are written in.
    if [ -d "$dir/res" ]; then
        find "$dir/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])$' -exec rm -rf {} +
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
            -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
        find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$T/classes" && jar xf "../../$jar")
    done
done

apk="$T/resources.ap_"
if [ -f "$apk" ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml "$T/aar-files" -newer "$apk" -print -quit 2>/dev/null)" ]; then
    exit 0
fi

args=()
[ -d src/main/assets ] && args+=(-A src/main/assets)
packages=com.selrano.android.player
for dir in "$T"/aars/*/; do
    [ -d "$dir/res" ] || continue
    args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages="$packages:$pkg"
done

rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$packages" \
    -J "$T/generated-sources/r" -F "$apk" \
    -S src/main/res "${args[@]}"
