#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars, puts their classes on the class paths,
# compiles src/main/res with aapt into R classes and a resources apk, and writes what Robolectric
# and the stub server read: test_config.properties, a hosts file and a self-signed key.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
res=() pkgs=()
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
for aar in "$t"/aars/*.aar; do
    d=${aar%.aar}
    if [ ! -d "$d" ]; then
        unzip -q -o "$aar" -d "$d.tmp" && mv "$d.tmp" "$d"
        case $(basename "$d") in monitor-*|tracing-*) dest=$t/test-classes ;; *) dest=$t/classes ;; esac
        [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$dest"
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
rm -f "$t/resources.apk"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$t/generated-sources/r" -F "$t/resources.apk" \
    2>&1 | grep -v 'Invalid ID 0x00000000' || true
[ -f "$t/resources.apk" ] || exit 1
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.apk
android_custom_package=net.quatevik.rock_classic_music_radio_psychedelic_progressive
PROPS
printf '127.0.0.1 localhost radio.example api.example media.example\n' > "$t/hosts"
[ -f "$t/stub-server.p12" ] || keytool -genkeypair -keystore "$t/stub-server.p12" -storetype PKCS12 \
    -storepass changeit -keypass changeit -alias stub -keyalg RSA -dname CN=radio.example \
    -ext san=dns:radio.example,dns:api.example,dns:media.example -validity 365 >/dev/null 2>&1
