#!/usr/bin/env bash
# Builds the Android resources with Debian's aapt (v1): unpacks each AAR that Maven listed, patches
# the resource XML that aapt v1 rejects, packages the app's and the AARs' resources into
# resources.ap_, and writes the R classes of the app and of every library package.
# Usage: android-res.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aar
gen=$target/generated-sources/r

# Test-only AARs are those of the test list that the main list lacks.
# target/aar/<scope>/<group>/<artifact>/ from a path in ~/.m2/repository/<group path>/<artifact>/<ver>/x.aar
unpack() {
    local scope=$1 list=$2 aar ver art grp dir
    [ -f "$list" ] || return 0
    tr ':' '\n' < "$list" | while IFS= read -r aar || [ -n "$aar" ]; do
        [ -n "$aar" ] || continue
        [ "$scope" = test ] && tr ':' '\n' < "$target/aar-main.txt" | grep -qxF "$aar" && continue
        ver=$(basename "$(dirname "$aar")")
        art=$(basename "$(dirname "$(dirname "$aar")")")
        grp=$(dirname "$(dirname "$(dirname "$aar")")")
        grp=${grp#*/.m2/repository/}
        grp=${grp//\//.}
        dir=$aars/$scope/$grp/$art
        if [ ! -f "$dir/.done" ]; then
            rm -rf "$dir"
            mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
            patch_res "$dir/res"
            touch "$dir/.done"
        fi
        echo "$dir"
    done
}

# Library XML that aapt v1 does not read.
patch_res() {
    local res=$1
    [ -d "$res" ] || return 0
    find "$res" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -0pi -e \
        's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g; s/(<attr\s+)format="[^"]*"\s+(name="android:[^"]*")/$1$2/g; s/(<attr\s+name="android:[^"]*")\s+format="[^"]*"/$1/g'
    find "$res" -path '*/layout*/*.xml' -print0 | xargs -0 -r perl -pi -e 's/"\@id\//"\@+id\//g'
}

mkdir -p "$aars" "$gen"
main_dirs=$(unpack main "$target/aar-main.txt")
unpack test "$target/aar-test.txt" > /dev/null

res_args=(-S "$base/src/main/res")
for dir in $main_dirs; do
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done
asset_args=()
[ -d "$base/src/main/assets" ] && asset_args=(-A "$base/src/main/assets")

rm -rf "$gen"
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I "$framework" \
    "${res_args[@]}" "${asset_args[@]}" \
    -J "$gen" --output-text-symbols "$target" \
    -F "$target/resources.ap_"

# Each library's R: its own symbols (from its R.txt) with the app's final ids (target/R.txt).
for dir in $main_dirs; do
    [ -s "$dir/R.txt" ] || continue
    pkg=$(perl -ne 'if (/package="([^"]+)"/) { print $1; exit }' "$dir/AndroidManifest.xml")
    [ -n "$pkg" ] && [ "$pkg" != "com.lorrilio.background" ] || continue
    out=$gen/${pkg//.//}
    [ -f "$out/R.java" ] && continue
    mkdir -p "$out"
    awk -v pkg="$pkg" '
        FNR == NR { key = $2 " " $3; line[key] = $0; next }
        { key = $2 " " $3; if (key in line && !(key in seen)) { seen[key] = 1; n[$2]++; sym[$2, n[$2]] = line[key]; if (!($2 in order)) { order[$2] = ++types; tname[types] = $2 } } }
        END {
            print "package " pkg ";"
            print "public final class R {"
            for (t = 1; t <= types; t++) {
                type = tname[t]
                print "    public static final class " type " {"
                for (i = 1; i <= n[type]; i++) {
                    split(sym[type, i], f, " ")
                    value = substr(sym[type, i], index(sym[type, i], f[3] " ") + length(f[3]) + 1)
                    if (f[1] == "int[]") print "        public static final int[] " f[3] " = " value ";"
                    else print "        public static final int " f[3] " = " value ";"
                }
                print "    }"
            }
            print "}"
        }' "$target/R.txt" "$dir/R.txt" > "$out/R.java"
done
