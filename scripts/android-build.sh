#!/bin/sh
# Android build steps Maven has no plugin for here: unpacks the AARs that maven-dependency-plugin
# copied, makes R (Debian's aapt) and the resource apk, and points Robolectric at them.
set -e
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar/x
packages=""
resdirs=""
for kind in main test; do
    [ -d $T/aar/$kind ] || continue
    for aar in $T/aar/$kind/*.aar; do
        [ -f "$aar" ] || continue
        name=$(basename "$aar" .aar)
        dir=$T/aar/x/$name
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            (cd "$dir" && jar xf "../../$kind/$name.aar")
        fi
        out=$T/classes
        [ $kind = test ] && out=$T/test-classes
        for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$j" ] && (cd $out && jar xf "$OLDPWD/$j")
        done
        [ $kind = test ] && continue
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && packages="$packages:$pkg"
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            resdirs="$resdirs -S $dir/res"
        fi
    done
done
rm -f $T/classes/META-INF/MANIFEST.MF $T/test-classes/META-INF/MANIFEST.MF
aapt package -f -m --auto-add-overlay --extra-packages "${packages#:}" \
    -M src/main/AndroidManifest.xml -I $FW -J $T/generated-sources/r \
    -F $T/resources.ap_ -S src/main/res $resdirs -A src/main/assets
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/$T/resources.ap_
android_custom_package=com.sellarel.feifeinote
PROPS
