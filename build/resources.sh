#!/bin/bash
# Links the app's resources with those of its Android libraries (AARs) through Debian's aapt,
# which writes R for the app package and for each library package, puts each AAR's classes on
# the class path, and makes the files that the stand-in server and the app's JVM share: a hosts
# file that points the servers' names at this machine and a trust store for its certificate.
set -e
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf $target/aar-unpacked $target/generated-sources/r
mkdir -p $target/aar-unpacked $target/generated-sources/r $target/classes $target/test-classes/com/android/tools $target/stub

resources=()
packages=()
for aar in $target/aars/*.aar; do
    dir=$target/aar-unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    # Test-only libraries (androidx.test) go on the test class path alone.
    classes=$target/classes
    case "$(basename "$aar")" in androidx.test*) classes=$target/test-classes ;; esac
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$classes"; fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resources+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" \
    -I $framework -J $target/generated-sources/r -F $target/app.ap_ --extra-packages "$extra"

cat > $target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$target/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=danidaniels.dani.daniels.wallpapers.photo
PROPS

# The servers' host names, read from the app's requests and settings, all lead to 127.0.0.1.
echo "127.0.0.1 localhost www.youtube.com img.youtube.com" > $target/stub/hosts
if [ ! -f $target/stub/keystore.p12 ]; then
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=www.youtube.com \
        -ext SAN=dns:www.youtube.com,dns:localhost -keystore $target/stub/keystore.p12 \
        -storetype PKCS12 -storepass changeit -keypass changeit -noprompt
    keytool -exportcert -alias stub -keystore $target/stub/keystore.p12 -storepass changeit -file $target/stub/stub.cer
    keytool -importcert -alias stub -file $target/stub/stub.cer -keystore $target/stub/truststore.p12 \
        -storetype PKCS12 -storepass changeit -noprompt
fi
