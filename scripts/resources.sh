#!/usr/bin/env bash
# Unpacks the AAR libraries that Maven copied to target/aar and runs Debian's aapt once over the
# app's and the libraries' resources: it writes every R class and the resource table that
# Robolectric reads (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/aar
# Dagger (through kapt) writes no factory that it finds on the classpath, and target/classes is
# on it: drop the injection code of the last build so that it is made whole again.
rm -rf target/generated-sources/kapt target/kaptStubs
[ -d target/classes ] && find target/classes \( -name 'Dagger*.class' -o -name '*_*Factory*.class' -o -name '*_MembersInjector*.class' \) -delete
mkdir -p target/classes target/generated-sources/r
res_args=()
packages=()
for aar in "$out"/*.aar; do
    dir="$out/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
        # aapt 1 takes no <id> tag in a library's values: write them as <item type="id">.
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
        fi
    fi
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d target/classes -x 'META-INF/MANIFEST.MF'
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}"):com.otpless
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_ \
    --extra-packages "$extra"
