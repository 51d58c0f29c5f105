#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied under target/aar, makes R with Debian's aapt
# and writes the resources apk and test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
t=target
res_args=() packages=()
for kind in main test; do
    classes=$t/classes; [ $kind = test ] && classes=$t/test-classes
    mkdir -p "$classes"
    for aar in $t/aar/$kind/*/*.aar; do
        dir=${aar%.aar}
        [ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
        if [ $kind = main ] && [ -d "$dir/res" ]; then
            # aapt v1 takes no <id name="x"/> in values files.
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
packages+=(com.tortavio.gdpr_lib)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.tortavio.ghostdetector
PROPS
