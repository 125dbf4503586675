#!/bin/sh
# Maven does not read AARs: unpack the AARs that Maven copied to target/aar (the app's libraries)
# and target/test-aar (Robolectric's), put their classes into target/classes and
# target/test-classes, and let Debian's aapt build R and the resource package from the app's and
# the libraries' resources and assets.
set -e
cd "$(dirname "$0")"
mkdir -p target/generated-sources/r
res=""
for aar in target/aar/*.aar target/test-aar/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    case "$aar" in target/test-aar/*) unzip -q -o "$dir/classes.jar" -d target/test-classes; continue ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d target/classes
    done
    [ -d "$dir/res" ] && res="$res -S $dir/res"
    [ -d "$dir/assets" ] && res="$res -A $dir/assets"
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/app.ap_ \
    --extra-packages android.support.v7.appcompat:com.codetroopers.betterpickers
