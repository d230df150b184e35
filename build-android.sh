#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources): args are the build directory, java.home and
# the framework-res.apk that aapt links against.
# - unpacks the AARs that maven-dependency-plugin copied into $target/aars: their classes go into
#   target/classes (androidx.test's, which only tests use, into target/test-classes);
# - runs aapt on the manifest, src/main/res, every AAR's res and src/main/assets: R.java for this
#   package and each AAR's package, and the resource package that Robolectric loads;
# - builds the native stand-in stubs/native/detectjni.c into $target/native;
# - writes Robolectric's test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
target=$1
java_home=$2
framework=$3

mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/aar-unpacked" \
    "$target/generated-sources/r" "$target/native"

res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar-unpacked/$name"
    classes="$target/classes"
    case "$name" in
        androidx.test.*) classes="$target/test-classes" ;;
    esac
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then
                unzip -q -o "$jar" -x 'META-INF/*' -d "$classes"
            fi
        done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -n "$package" ]; then
        packages+=("$package")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$target/resources.ap_"

gcc -O2 -Wall -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/libdetectjni.so" "$base/stubs/native/detectjni.c"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.huawei.hms.mlplugin.productvisionsearch
EOF
